package org.syviro.nexttisseo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Classe DAOBase
 *
 */
public class DAOBase {
    /** La constante VERSION. */
    protected final static int VERSION = 4;
    
    /** La constante NOM. */
    protected final static String NOM = "database.db";
 
    /** La variable mDB. */
    protected SQLiteDatabase mDb = null;
    
    /** La variable mhandler. */
    protected DataBaseHandler mHandler = null;
    
    /** La constante SUCCESS. */
    public final static int SUCCESS = 1;
    
    /** La constante ERROR. */
    public final static int ERROR = -1;
 
    /**
     * Crée une base de données.
     *
     * @param pContext la contexte
     */
    public DAOBase(Context pContext) {
        // Each DAO instance creates its own helper on database.db. Raising VERSION triggers
        // DataBaseHandler.onUpgrade.
        this.mHandler = new DataBaseHandler(pContext, NOM, null, VERSION);
    }
 
    /**
     * Ouvre la base de données en écriture et la retourne.
     *
     * @return la base de donnée
     */
    public SQLiteDatabase open() {
        // Replaces mDb on every call, so each open() must be paired with a close().
        mDb = mHandler.getWritableDatabase();
        return mDb;
    }
 
    /**
     * Ferme l'accès à la base de données.
     */
    public void close() {
        // Throws NullPointerException if open() was never called.
        mDb.close();
    }
}
