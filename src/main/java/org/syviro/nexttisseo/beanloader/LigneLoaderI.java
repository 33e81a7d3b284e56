package org.syviro.nexttisseo.beanloader;

import java.util.ArrayList;

import org.syviro.nexttisseo.bean.Ligne;

/**
 * Interface pour la récupération des lignes
 *
 */
public interface LigneLoaderI {
	
	/**
	 * Gets les lignes.
	 *
	 * @return les lignes
	 */
	public ArrayList<Ligne> getLignes();
}
