/*
 * Loads lines on a background thread, stores them in the preferences activity, then signals a
 * handler that closes the progress dialog and redraws the spinner.
 */
package org.syviro.nexttisseo.threads;

import android.os.Handler;
import android.os.Message;

import org.syviro.nexttisseo.PrefsActivity;
import org.syviro.nexttisseo.beanloader.LigneLoader;

public class ThreadLigne extends Thread {

	private Handler handler;

	private PrefsActivity prefsActivity;

	public ThreadLigne(PrefsActivity prefsActivity) {
		super();
		this.prefsActivity = prefsActivity;
		// This handler is bound to the constructing thread's looper, so the thread must be
		// constructed on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				prefsActivity.getProgressDialog().dismiss();
				prefsActivity.dessineSpinner();
			}
		};

	}

	public void run() {

		LigneLoader liloader = new LigneLoader(prefsActivity);

		prefsActivity.setListeLignes(liloader.getLignes());

		handler.sendEmptyMessage(0);
	}
}
