/*
 * Combines two jobs: reading a line's stop areas and a stop area's next departures from the web
 * service, and keeping the user's selected stations in the local STATION table. The database
 * methods each call open(), which sets the shared mDb field, run a single query or change on it,
 * then call close(). The web methods turn JSON into Station objects. Lists come back sorted by
 * label through a TreeMap. getTempsAttente writes its result into the station it receives and
 * returns that same object.
 */
package org.syviro.nexttisseo.beanloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.syviro.nexttisseo.bean.Ligne;
import org.syviro.nexttisseo.bean.Station;
import org.syviro.nexttisseo.database.DAOBase;
import org.syviro.nexttisseo.services.WSGetterService;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class de chargement des stations
 *
 */
public class StationLoader extends DAOBase implements StationLoaderI {
	
	/**
	 * The Constant URL_SERVICE_STATIONS.
	 */
	private final String URL_SERVICE_STATIONS = "http://api.tisseo.fr/v1/stop_areas.json?key=API_KEY&lineId=";
	
	/**
	 * The Constant URL_SERVICE_STATION_TEMPS_ATTENTE.
	 */
	private final String URL_SERVICE_STATION_TEMPS_ATTENTE = "http://api.tisseo.fr/v1/stops_schedules.json?key=API_KEY&number=50&stopAreaId=";
	
	/**
	 * Instantiates a new station loader.
	 *
	 * @param context the context
	 */
	public StationLoader(Context context) {
		 super(context);
	}
	
	/* (non-Javadoc)
	 * @see org.syviro.nexttisseo.beanloader.StationLoaderI#getStationsByLigne(org.syviro.nexttisseo.bean.Ligne)
	 */
	@Override
	public ArrayList<Station> getStationsByLigne(Ligne ligne) {
		ArrayList<Station> stations = new ArrayList<Station>();
		// Keyed by label, so stations come out in ascending String order. If several stop areas
		// share a name, the last one put wins: for ids A and B with the same name, only B is kept.
		Map<String,Station> map = new TreeMap<String,Station>();
		// ligne must not be null; its id is appended to the URL as is.
		String jsonWs = WSGetterService.getStringFromWS(URL_SERVICE_STATIONS+ligne.getId());
		try {
			JSONObject jsonObject = new JSONObject(jsonWs).getJSONObject("stopAreas");
			JSONArray jsonArray = jsonObject.getJSONArray("stopArea");
			for (int i = 0; i < jsonArray.length(); i++) {
				// A missing id or name throws and stops the loop, but stations already put in the
				// map are still returned.
				Station station = new Station(jsonArray.getJSONObject(i).getString("id"), jsonArray.getJSONObject(i).getString("name"));
				map.put(station.getLibelle(), station);
			}
		} catch (JSONException e) {
			Log.d("StationLoader=", e.getMessage());
		}
		// Copies the map's values into the result list in label order.
		Object[] values = map.values().toArray();
		for (int j=0;j<values.length;j++) {
            stations.add((Station)values[j]);
		}

		return stations;
	}
	
	/* (non-Javadoc)
	 * @see org.syviro.nexttisseo.beanloader.StationLoaderI#getTempsAttente(org.syviro.nexttisseo.bean.Station)
	 */
	@Override
	public Station getTempsAttente(Station station) {
		// Records destination ids already handled, so only the first departure listed for each
		// destination is kept.
		List<String> destinationsDone = new ArrayList<String>();
		String jsonWs = WSGetterService.getStringFromWS(URL_SERVICE_STATION_TEMPS_ATTENTE+station.getId());
        // Messages are both key and value, so the lines come out sorted alphabetically and
        // identical messages are merged.
        Map<String,String> map = new TreeMap<String,String>();
        try {
			JSONObject jsonObject = new JSONObject(jsonWs).getJSONObject("departures");
			JSONArray jsonArray = jsonObject.getJSONArray("departure");
			for (int i = 0; i < jsonArray.length(); i++) {
				if(!destinationsDone.contains(jsonArray.getJSONObject(i).getJSONArray("destination").getJSONObject(0).getString("id"))) {
                    // New formatters on each pass; they use the device's default locale and time
                    // zone.
                    SimpleDateFormat simpleDateFormatJson = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat simpleDateFormatDateString = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    SimpleDateFormat simpleDateFormatHourString = new SimpleDateFormat("HH:mm:ss");

                    // A dateTime not in "yyyy-MM-dd HH:mm:ss" form throws ParseException, caught
                    // below, which ends the loop.
                    Date dateObj = simpleDateFormatJson.parse(jsonArray.getJSONObject(i).getString("dateTime"));
                    Date dateJour = new Date();
                    String dateAff = simpleDateFormatHourString.format(dateObj);
                    // Date.getDay() gives the day of the week (0–6), so the date is added only
                    // when the weekday differs from today's; otherwise just HH:mm:ss is shown.
                    if(dateObj.getDay() != dateJour.getDay()) {
                        dateAff = simpleDateFormatDateString.format(dateObj);
                    }

					// Each entry starts with the station's current lastMessage. With an empty
					// message, line "L1", destination "Centre" and time "14:05:00" give "L1 Centre
					// : 14:05:00".
					String lastmessage = station.getLastMessage() + jsonArray.getJSONObject(i).getJSONObject("line").getString("shortName") + " " + jsonArray.getJSONObject(i).getJSONArray("destination").getJSONObject(0).getString("name") + " : " + dateAff;
					map.put(lastmessage, lastmessage);
					// Recorded after building the message, so later departures to the same
					// destination fail the contains check above.
					destinationsDone.add(jsonArray.getJSONObject(i).getJSONArray("destination").getJSONObject(0).getString("id"));
				}
			}
		} catch (JSONException | ParseException e) {
		    Log.d("StationLoader=", e.getMessage());
        }
        // Adds the sorted messages to lastMessage one per line, putting a newline first only when
        // the message is already non-empty, so an empty start gets no leading newline.
        Object[] values = map.values().toArray();
		for (int j=0;j<values.length;j++) {
			if(station.getLastMessage().length() > 0) {
				station.setLastMessage(station.getLastMessage() + "\n");
			}
			station.setLastMessage(station.getLastMessage() + values[j]);
		}
		return station;
	}
	
	/* (non-Javadoc)
	 * @see org.syviro.nexttisseo.beanloader.StationLoaderI#getStationSelectionnees()
	 */
	@Override
	public ArrayList<Station> getStationSelectionnees() {
	    // Keyed by label, so two saved rows with the same LIBELLE collapse to one. The TreeMap
	    // also re-sorts using Java String order on top of the query's ORDER BY LIBELLE.
	    Map<String,Station> map = new TreeMap<String,Station>();

        // Must come before the query because open() is what assigns mDb.
        open();

        String[] columns = new String[] {"ID","LIBELLE"};
	    Cursor c = mDb.query("STATION", columns,  null,  null,  null,  null,  "LIBELLE",  null);
	    while (c.moveToNext()) {
	        Station station = new Station(c.getString(c.getColumnIndex("ID")), c.getString(c.getColumnIndex("LIBELLE")));
            map.put(station.getLibelle(), station);
        }

        c.close();
		close();

		// Returns a new list built from the map's values in label order.
		return new ArrayList<>(map.values());
	}
	
	/* (non-Javadoc)
	 * @see org.syviro.nexttisseo.beanloader.StationLoaderI#insertStation(org.syviro.nexttisseo.bean.Station)
	 */
	@Override
	public void insertStation(Station station) {

        open();

        // Looks up the id first, because the table has no unique constraint and a second insert
        // would add a duplicate row.
        Cursor c = mDb.query("STATION", new String[] {"ID"}, "ID=?", new String[]{station.getId()}, null, null, null);
        if(c.getCount()==0) {
            ContentValues values = new ContentValues();
            values.put("ID", station.getId());
            values.put("LIBELLE", station.getLibelle());
            // The insert's return value is ignored, so a failed insert goes unreported.
            mDb.insert("STATION", null, values);
        }

        c.close();
		close();
	}
	
	/* (non-Javadoc)
	 * @see org.syviro.nexttisseo.beanloader.StationLoaderI#deleteStation(org.syviro.nexttisseo.bean.Station)
	 */
	@Override
	public void deleteStation(Station station) {
		open();

        // Removes every row with this id; it does nothing if there is none.
        mDb.delete("STATION", "ID=?",new String[]{station.getId()});

		close();
	}
}
