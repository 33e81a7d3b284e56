package org.syviro.nexttisseo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start of the app, as the README runs it (surefire with -Dtest=Launcher; it is out of the test
 * run): the host's part under Robolectric and no more. It launches the activity that the manifest
 * declares MAIN/LAUNCHER, lets its download finish and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws InterruptedException {
		Activity activity = launch().get();
		System.out.println( "=== " + ((Toolbar) activity.findViewById( R.id.toolbar )).getTitle() + " ===" );
		System.out.println( "[" + ((Button) activity.findViewById( R.id.buttonRefresh )).getText() + "]" );
		ListView list = activity.findViewById( R.id.listViewStations );
		int rows = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
		for (int i = 0; i < rows; i++) {
			View row = list.getAdapter().getView( i, null, list );
			System.out.println( ((TextView) row.findViewById( android.R.id.text1 )).getText() );
			System.out.println( "    " + ((TextView) row.findViewById( android.R.id.text2 )).getText().toString().replace( "\n", "\n    " ) );
		}
		if (rows == 0) {
			System.out.println( "(no stop area chosen: the list is empty)" );
		}
	}

	/**
	 * Launches the activity that the manifest declares MAIN/LAUNCHER and waits for its download.
	 */
	public static ActivityController<? extends Activity> launch() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
		Class<? extends Activity> type;
		try {
			type = Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class );
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException( e );
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity( type, intent ).setup();
		idleUntil( Launcher::noDialogShowing );
		return controller;
	}

	public static boolean noDialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing();
	}

	/**
	 * Runs the main looper, where the downloads' threads post their results, until done holds.
	 */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 20 ) );
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep( 10 );
		} while (System.currentTimeMillis() < end);
		throw new AssertionError( "still waiting after 20 s" );
	}
}
