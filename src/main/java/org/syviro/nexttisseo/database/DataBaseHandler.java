package org.syviro.nexttisseo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Classe DataBaseHandler
 *
 */
public class DataBaseHandler extends SQLiteOpenHelper {
 
    /**
     * Instancie une base de données locale.
     *
     * @param context the context
     * @param name the name
     * @param factory the factory
     * @param version the version
     */
    public DataBaseHandler(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        // SQLiteOpenHelper creates or opens the file lazily, on the first getWritableDatabase().
        super(context, name, factory, version);
    }
 
    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("debug", "onCreate db");
        // Runs only when the database file does not exist yet. ID has no key constraint;
        // StationLoader.insertStation checks for an existing ID itself.
        String query = "CREATE TABLE IF NOT EXISTS STATION (ID TEXT,LIBELLE TEXT);";
        db.execSQL(query);
    }
 
    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The schema is left as is, so the STATION table and its saved stations survive a VERSION
        // change.
        Log.d("debug", "onUpgrade db=" + oldVersion + "->" + newVersion);
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onDowngrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade. The
        // schema stays unchanged.
        Log.d("debug", "downgrade db=" + oldVersion + "->" + newVersion);
    }
}
