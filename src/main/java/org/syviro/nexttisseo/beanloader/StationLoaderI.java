package org.syviro.nexttisseo.beanloader;

import java.util.List;

import org.syviro.nexttisseo.bean.Ligne;
import org.syviro.nexttisseo.bean.Station;

/**
 * Interface de loader de station
 */
public interface StationLoaderI {
	
	/**
	 * Gets les stations by ligne.
	 *
	 * @param ligne la ligne
	 * @return les stations by ligne
	 */
	public List<Station> getStationsByLigne(Ligne ligne);
	
	/**
	 * Gets le temps attente.
	 *
	 * @param station la station
	 * @return le temps attente
	 */
	public Station getTempsAttente(Station station);
	
	/**
	 * Gets les stations selectionnees.
	 *
	 * @return les stations selectionnees
	 */
	public List<Station> getStationSelectionnees();
	
	/**
	 * Insert station.
	 *
	 * @param station la station
	 */
	public void insertStation(Station station);
	
	/**
	 * Delete station.
	 *
	 * @param station la station
	 */
	public void deleteStation(Station station);
}
