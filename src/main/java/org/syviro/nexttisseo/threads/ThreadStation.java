/*
 * Loads the stations of one line on a background thread, combines them with the loader's selected
 * stations through StationService, and stores the result in the preferences activity. A handler
 * created in the constructor then closes the progress dialog and redraws the list view.
 */
package org.syviro.nexttisseo.threads;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.syviro.nexttisseo.PrefsActivity;
import org.syviro.nexttisseo.bean.Ligne;
import org.syviro.nexttisseo.bean.Station;
import org.syviro.nexttisseo.beanloader.StationLoader;
import org.syviro.nexttisseo.beanloader.StationLoaderI;
import org.syviro.nexttisseo.services.StationService;

public class ThreadStation extends Thread {

	private Handler handler;

	private PrefsActivity prefsActivity;

	private Ligne ligne;

	public ThreadStation(PrefsActivity prefsActivity, Ligne ligne) {
		super();
		this.prefsActivity = prefsActivity;
		this.ligne = ligne;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// If dismissing the dialog throws IllegalArgumentException, the list view redraw
				// is skipped and the error is ignored.
				try {
					prefsActivity.getProgressDialog().dismiss();
					prefsActivity.dessineListView();
				} catch (IllegalArgumentException ae) {
					// Pb avec la prgbar
				}
			}
		};

	}

	public void run() {

		// Clears the activity's station list before loading begins.
		prefsActivity.setListeStations(new ArrayList<Station>());
		StationLoaderI statloader = new StationLoader(prefsActivity);
		List<Station> listAll = statloader.getStationsByLigne(ligne);
		StationService ss = new StationService();
		List<Station> list = ss.getStationsSelectionnees(listAll, statloader.getStationSelectionnees());

		prefsActivity.setListeStations((ArrayList<Station>) list);

		handler.sendEmptyMessage(0);

	}
}
