/*
 * Downloads the full list of lines from the lines web service and turns each JSON entry into a
 * Ligne. getLignes goes through WSGetterService and JSON parsing only; it never opens the database
 * inherited from DAOBase. Parsing problems are only logged, so callers get an empty or shortened
 * list instead of an exception.
 */
package org.syviro.nexttisseo.beanloader;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.syviro.nexttisseo.bean.Ligne;
import org.syviro.nexttisseo.database.DAOBase;
import org.syviro.nexttisseo.services.WSGetterService;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class de LigneLoader
 *
 */
public class LigneLoader extends DAOBase implements LigneLoaderI {

    /**
     * The Constant URL_SERVICE_LIGNES.
     */
    private final String URL_SERVICE_LIGNES = "http://api.tisseo.fr/v1/lines.json?key=API_KEY";

    /**
     * Instantiates a new ligne loader.
     * @param context
     */
    public LigneLoader(Context context) {
        super(context);
    }

    /* (non-Javadoc)
     * @see org.syviro.nexttisseo.beanloader.LigneLoaderI#getLignes()
     */
    @Override
    public ArrayList<Ligne> getLignes() {
        // Created before the request so the method can still return a list, possibly empty, on any
        // JSON failure.
        ArrayList<Ligne> lignes = new ArrayList<Ligne>();
        // If the request fails, getStringFromWS returns "", so the JSONObject constructor below
        // throws and an empty list is returned.
        String jsonWs = WSGetterService.getStringFromWS(URL_SERVICE_LIGNES);
        try {
            // The expected response shape is {"lines":{"line":[...]}}; a missing key throws
            // JSONException.
            JSONObject jsonObject = new JSONObject(jsonWs).getJSONObject("lines");
            JSONArray jsonArray = jsonObject.getJSONArray("line");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Defaults to "bus" and is replaced by transportMode.name only when the entry has
                // a transportMode object.
                String type = "bus";
                if(jsonArray.getJSONObject(i).has("transportMode")) {
                    type = jsonArray.getJSONObject(i).getJSONObject("transportMode").getString("name");
                }
                // getString throws if any of the five keys is missing, which ends the loop: lines
                // added before that entry are kept and later ones are dropped.
                lignes.add(new Ligne(jsonArray.getJSONObject(i).getString("id"), jsonArray.getJSONObject(i).getString("shortName"), jsonArray.getJSONObject(i).getString("name"), type, jsonArray.getJSONObject(i).getString("bgXmlColor"), jsonArray.getJSONObject(i).getString("fgXmlColor")));
            }
        } catch (JSONException e) {
            // Errors are logged at debug level only, so the caller cannot tell a failure from a
            // short list.
            Log.d("LigneLoader=", e.getMessage());
        }
        return lignes;
    }
}
