package org.syviro.nexttisseo.services;

import java.util.List;

import org.syviro.nexttisseo.bean.Station;

/**
 * Interface de gestion des stations
 *
 */
public interface StationServiceI {
    /**
     * Gets les stations selectionnees.
     *
     * @param stations the stations
     * @param stationsSelectionnees the stations selectionnees
     * @return les stations selectionnees
     */
    public List<Station> getStationsSelectionnees(List<Station> stations, List<Station> stationsSelectionnees);

}
