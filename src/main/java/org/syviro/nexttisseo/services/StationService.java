/*
 * Sets the selected flag on each station in the first list whose id appears in the second list,
 * then returns that same first list, changed in place. Ids are gathered once, then each station is
 * checked against them.
 */
package org.syviro.nexttisseo.services;

import java.util.ArrayList;
import java.util.List;

import org.syviro.nexttisseo.bean.Station;

/**
 * Class service de gestion des stations
 *
 */
public class StationService implements StationServiceI {

    /* (non-Javadoc)
     * @see org.syviro.nexttisseo.services.StationServiceI#getStationsSelectionnees(java.util.List, java.util.List)
     */
    @Override
    public List<Station> getStationsSelectionnees(List<Station> stations, List<Station> stationsSelectionnees){
        // Comparing by id lets separately built Station objects for the same stop match.
        List<String> idStationSelectionnees = new ArrayList<String>();
        for(Station station : stationsSelectionnees) {
            idStationSelectionnees.add(station.getId());
        }
        for(Station station : stations) {
            // List.contains is a linear scan. Stations with no match keep whatever selection flag
            // they already had.
            if(idStationSelectionnees.contains(station.getId())) {
                station.setSelectionnee(true);
            }
        }
        return stations;
    }
}
