/*
 * Drives the app's screens under Robolectric as a user would, with ApiStub started once for the
 * class on the port given by the http.proxyPort system property, so that the app's HTTP requests
 * reach it. Each test opens the main screen with Launcher.launch, which waits until no dialog is
 * showing. It then stores stop areas through StationLoader, clicks menu items, rows, boxes and the
 * spinner, and reads row texts back from the adapters. The static server is shared by all tests,
 * so a test that stops it or adds a context to it puts it back in a finally block.
 */
package org.syviro.nexttisseo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.syviro.nexttisseo.bean.Station;
import org.syviro.nexttisseo.beanloader.StationLoader;

import stubs.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the app, one test each, as a user does them on the screens, with the web API
 * stand-in of stubs/ as the JVM's HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * One line of a departures message: a short line name, a space, the destination, " : " and a
	 * time, with a dd/MM/yyyy date before the time only for another day. For example "A Basso
	 * Cambo : 14:02:00" matches, and its destination is "Basso Cambo".
	 */
	private static final Pattern DEPARTURE = Pattern.compile( "\\S+ .+ : (\\d\\d/\\d\\d/\\d{4} )?\\d\\d:\\d\\d:\\d\\d" );

	/**
	 * Shared by every test; one test stops it and starts a new one in its place, and
	 * holdDepartures adds a context that its callers remove.
	 */
	private static HttpServer stub;

	@BeforeClass
	public static void startStub() throws IOException {
		// The property must be set: Integer.getInteger returns null otherwise, and unboxing that
		// null for start's int parameter throws NullPointerException.
		stub = ApiStub.start( Integer.getInteger( "http.proxyPort" ) );
	}

	@AfterClass
	public static void stopStub() {
		stub.stop( 0 );
	}

	@Test
	public void mainScreenListsTheStoredStopAreasByNameWithOneDeparturePerDestination() throws Exception {
		// With nothing stored, the list still gets an adapter, holding no rows.
		assertEquals( 0, list( Launcher.launch().get() ).getAdapter().getCount() );

		// These are stored in the reverse of the expected order, so the check below shows that
		// rows are sorted by name and not by insertion.
		store( "SA04", "Capitole" );
		store( "SA03", "Arènes" );
		ListView list = list( Launcher.launch().get() );
		assertEquals( Arrays.asList( "Arènes", "Capitole" ), texts( list, android.R.id.text1 ) );
		Set<String> destinations = new HashSet<>();
		// Row 1 is Capitole. Each line of its message must match DEPARTURE, and the text between
		// the first space and " : " is its destination. HashSet.add returns false for a repeat, so
		// a second departure to the same destination fails the test.
		for (String departure : texts( list, android.R.id.text2 ).get( 1 ).split( "\n" )) {
			assertTrue( departure, DEPARTURE.matcher( departure ).matches() );
			assertTrue( departure, destinations.add( departure.substring( departure.indexOf( ' ' ) + 1, departure.indexOf( " : " ) ) ) );
		}
		// ApiStub gives a stop area departures towards each terminus of its line other than
		// itself, so both termini are expected here.
		assertTrue( destinations.toString(), destinations.containsAll( Arrays.asList( "Basso Cambo", "Balma-Gramont" ) ) );
	}

	@Test
	public void refreshDownloadsAgainAndRedrawsTheList() throws Exception {
		// The launch finds nothing stored; Zénith is stored afterwards, so only the refresh can
		// bring it onto the screen.
		Activity main = Launcher.launch().get();
		store( "SA07", "Zénith" );
		main.findViewById( R.id.buttonRefresh ).performClick();
		// Waiting until the download's dialog closes means the list has been redrawn.
		Launcher.idleUntil( Launcher::noDialogShowing );
		assertEquals( Arrays.asList( "Zénith" ), texts( list( main ), android.R.id.text1 ) );
	}

	@Test
	public void tappingARowShowsTheStopAreaAndItsWholeMessage() throws Exception {
		store( "SA07", "Zénith" );
		ListView list = list( Launcher.launch().get() );
		list.performItemClick( list.getAdapter().getView( 0, null, list ), 0, 0 );
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals( "Zénith", text( dialog.findViewById( android.support.v7.appcompat.R.id.alertTitle ) ) );
		assertEquals( texts( list, android.R.id.text2 ).get( 0 ), text( dialog.findViewById( android.R.id.message ) ) );
		dialog.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		// Runs whatever the click posted to the main looper before isShowing is checked.
		shadowOf( Looper.getMainLooper() ).idle();
		assertFalse( dialog.isShowing() );

		// The rows on screen still answer while a refresh, its dialog cancelled, goes on.
		CountDownLatch arrived = new CountDownLatch( 1 ), release = new CountDownLatch( 1 );
		// From here the refresh's departures request blocks in the server until release counts
		// down.
		HttpContext held = holdDepartures( arrived, release );
		try {
			list.getRootView().findViewById( R.id.buttonRefresh ).performClick();
			// Once the request has arrived, the download is under way; 20 s bounds the wait.
			assertTrue( arrived.await( 20, TimeUnit.SECONDS ) );
			// Cancelling the progress dialog lets the list take a tap while the request is still
			// held.
			ShadowDialog.getLatestDialog().cancel();
			shadowOf( Looper.getMainLooper() ).idle();
			list.performItemClick( list.getAdapter().getView( 0, null, list ), 0, 0 );
			assertEquals( "Zénith", text( ShadowDialog.getLatestDialog().findViewById( android.support.v7.appcompat.R.id.alertTitle ) ) );
		} finally {
			// Releasing first lets the held handler answer and end; removing the context then
			// sends later departures requests back to ApiStub's own handler. Both run even when an
			// assertion fails.
			release.countDown();
			stub.removeContext( held );
		}
	}

	@Test
	public void settingsListsTheLinesOnTheirColours() throws Exception {
		Spinner spinner = spinner( openSettings( Launcher.launch().get() ).get() );
		assertEquals( 6, spinner.getAdapter().getCount() );
		View row = spinner.getAdapter().getView( 0, null, spinner );
		TextView shortName = row.findViewById( R.id.textViewNoLigne );
		assertEquals( "A", text( shortName ) );
		// The short name is drawn on the line's background colour, with its foreground colour as
		// the text colour.
		assertEquals( Color.parseColor( "#E3007A" ), ((ColorDrawable) shortName.getBackground()).getColor() );
		assertEquals( Color.WHITE, shortName.getCurrentTextColor() );
		assertEquals( "Basso Cambo / Balma-Gramont", text( row.findViewById( R.id.textViewTextLigne ) ) );
	}

	@Test
	public void settingsShowsTheNoNetworkRowWhenTheApiCantBeReached() throws Exception {
		Activity main = Launcher.launch().get();
		// The server is stopped after the main screen has loaded, so only the settings screen's
		// requests go unanswered.
		stub.stop( 0 );
		try {
			// openSettings waits for the list to get an adapter, so even with no answer the screen
			// must set one, or the wait fails after 20 s.
			PrefsActivity prefs = openSettings( main ).get();
			Spinner spinner = spinner( prefs );
			assertEquals( 1, spinner.getAdapter().getCount() );
			View row = spinner.getAdapter().getView( 0, null, spinner );
			assertEquals( prefs.getString( R.string.message_no_network ), text( row.findViewById( R.id.textViewTextLigne ) ) );
			assertEquals( 0, list( prefs ).getAdapter().getCount() );
			assertFalse( prefs.isFinishing() );
		} finally {
			// Restarts on the same port, since the static field is shared with the tests that
			// follow.
			startStub();
		}
	}

	@Test
	public void choosingALineListsItsStopAreasByNameWithTheStoredOnesTicked() throws Exception {
		// SA07 is stored before settings opens, so its box must come up ticked.
		store( "SA07", "Zénith" );
		PrefsActivity prefs = openSettings( Launcher.launch().get() ).get();
		assertEquals( Arrays.asList( "Arènes", "Balma-Gramont", "Basso Cambo", "Capitole", "Jean Jaurès", "Mirail Université" ),
				texts( list( prefs ), R.id.checkBoxStation ) );

		chooseLine( prefs, 1 );
		ListView list = list( prefs );
		// Arènes comes before Aéroconstellation, which is the order that comparing char codes
		// gives, since 'r' (U+0072) is below 'é' (U+00E9).
		assertEquals( Arrays.asList( "Arènes", "Aéroconstellation", "Zénith" ), texts( list, R.id.checkBoxStation ) );
		for (int i = 0; i < 3; i++) {
			// Only index 2, Zénith, is ticked: the boxes follow what is stored.
			assertEquals( i == 2, checkBox( list, i ).isChecked() );
		}
	}

	@Test
	public void tickingABoxStoresTheStopAreaAndUntickingRemovesIt() throws Exception {
		ListView list = list( openSettings( Launcher.launch().get() ).get() );
		// Index 3 of the first line is Capitole, whose id is SA04.
		CheckBox box = checkBox( list, 3 );
		box.performClick();
		// A new StationLoader reads what was stored, not the screen's own list.
		List<Station> stored = new StationLoader( RuntimeEnvironment.getApplication() ).getStationSelectionnees();
		assertEquals( 1, stored.size() );
		assertEquals( "SA04", stored.get( 0 ).getId() );
		box.performClick();
		assertTrue( new StationLoader( RuntimeEnvironment.getApplication() ).getStationSelectionnees().isEmpty() );
	}

	@Test
	public void backFromSettingsDownloadsAgainOnlyWhenTheStoredChoiceChanged() throws Exception {
		Activity main = Launcher.launch().get();
		// receiveResult needs this intent to find the request it answers.
		Intent settings = settingsIntent( main );

		store( "SA07", "Zénith" );
		// The stored choice changed from empty to Zénith, so coming back must start a download.
		backFrom( main, settings );
		assertEquals( Arrays.asList( "Zénith" ), texts( list( main ), android.R.id.text1 ) );

		// Deleting and storing another stop area changes the choice again.
		new StationLoader( main ).deleteStation( new Station( "SA07", "Zénith" ) );
		store( "SA03", "Arènes" );
		backFrom( main, settings );
		assertEquals( Arrays.asList( "Arènes" ), texts( list( main ), android.R.id.text1 ) );

		// Coming back with the choice unchanged must not open a new dialog.
		Dialog download = ShadowDialog.getLatestDialog();
		shadowOf( main ).receiveResult( settings, Activity.RESULT_OK, null );
		assertSame( download, ShadowDialog.getLatestDialog() );
	}

	@Test
	public void aboutShowsTheVersionAndTheUpArrowClosesIt() throws Exception {
		Activity main = Launcher.launch().get();
		shadowOf( main ).clickMenuItem( R.id.action_about );
		AboutActivity about = Robolectric.buildActivity( AboutActivity.class, shadowOf( main ).getNextStartedActivity() ).setup().get();
		assertEquals( "Version : " + BuildConfig.VERSION_NAME, text( about.findViewById( R.id.textViewVersion ) ) );
		shadowOf( about ).clickMenuItem( android.R.id.home );
		assertTrue( about.isFinishing() );
	}

	@Test
	public void turningTheDeviceKeepsTheListsWithoutDownloadingAgain() throws Exception {
		store( "SA07", "Zénith" );
		ActivityController<? extends Activity> main = Launcher.launch();
		List<String> shown = texts( list( main.get() ), android.R.id.text2 );
		Dialog download = ShadowDialog.getLatestDialog();
		main.recreate();
		// The 500 ms let anything the recreated screen posted run, including the dialog of any new
		// download.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 500 ) );
		assertEquals( shown, texts( list( main.get() ), android.R.id.text2 ) );
		// The same latest dialog means the recreated screen did not download again.
		assertSame( download, ShadowDialog.getLatestDialog() );

		// Turned during its download, the main screen downloads again.
		CountDownLatch arrived = new CountDownLatch( 1 ), release = new CountDownLatch( 1 );
		HttpContext held = holdDepartures( arrived, release );
		try {
			// Built without Launcher.launch, which would wait for a dialog that can't close while
			// the request is held.
			main = Robolectric.buildActivity( MainActivity.class ).setup();
			// The recreate must come while the request is still held.
			assertTrue( arrived.await( 20, TimeUnit.SECONDS ) );
			main.recreate();
		} finally {
			release.countDown();
			stub.removeContext( held );
		}
		// After the release, the recreated screen's own download must finish and close its dialog.
		Launcher.idleUntil( Launcher::noDialogShowing );
		assertEquals( Arrays.asList( "Zénith" ), texts( list( main.get() ), android.R.id.text1 ) );

		ActivityController<PrefsActivity> prefs = openSettings( main.get() );
		chooseLine( prefs.get(), 2 );
		// The dialog of the line's download, to compare after the recreate.
		download = ShadowDialog.getLatestDialog();
		prefs.recreate();
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 500 ) );
		// The spinner keeps the chosen line across the recreate.
		assertEquals( 2, spinner( prefs.get() ).getSelectedItemPosition() );
		assertEquals( Arrays.asList( "Arènes", "Basso Cambo", "Jean Jaurès", "Marengo", "Saint-Cyprien" ),
				texts( list( prefs.get() ), R.id.checkBoxStation ) );
		assertSame( download, ShadowDialog.getLatestDialog() );
	}

	private static void store(String id, String libelle) {
		new StationLoader( RuntimeEnvironment.getApplication() ).insertStation( new Station( id, libelle ) );
	}

	/**
	 * Makes the stand-in's departures requests wait for release, each answered with no departure.
	 */
	private static HttpContext holdDepartures(CountDownLatch arrived, CountDownLatch release) {
		// HttpServer picks the context with the longest matching path, so this one takes the
		// departures requests from ApiStub's "/" context until it is removed.
		return stub.createContext( "/v1/stops_schedules.json", exchange -> {
			// Signals the test before the handler blocks.
			arrived.countDown();
			try {
				// Blocks the server thread for this exchange until release counts down.
				release.await();
			} catch (InterruptedException e) {
				// A handler may only throw IOException, so the interruption is wrapped in one.
				throw new IOException( e );
			}
			byte[] bytes = "{\"departures\":{\"departure\":[]}}".getBytes( StandardCharsets.UTF_8 );
			exchange.sendResponseHeaders( 200, bytes.length );
			try (OutputStream out = exchange.getResponseBody()) {
				out.write( bytes );
			}
		} );
	}

	private static Intent settingsIntent(Activity main) {
		shadowOf( main ).clickMenuItem( R.id.action_settings );
		// Settings is only requested for a result here; the caller builds the activity from this
		// intent.
		return shadowOf( main ).getNextStartedActivityForResult().intent;
	}

	private static void backFrom(Activity main, Intent settings) throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf( main ).receiveResult( settings, Activity.RESULT_OK, null );
		// A different latest dialog means the return started a download; the wait below lets it
		// finish.
		assertFalse( before == ShadowDialog.getLatestDialog() );
		Launcher.idleUntil( Launcher::noDialogShowing );
	}

	/**
	 * Opens Settings from the menu of the main screen and waits for the lines and the first
	 * line's stop areas.
	 */
	private static ActivityController<PrefsActivity> openSettings(Activity main) throws InterruptedException {
		ActivityController<PrefsActivity> prefs = Robolectric.buildActivity( PrefsActivity.class, settingsIntent( main ) ).setup();
		// The list gets its adapter only once the first line's stop areas arrive.
		Launcher.idleUntil( () -> list( prefs.get() ).getAdapter() != null && Launcher.noDialogShowing() );
		return prefs;
	}

	private static void chooseLine(PrefsActivity prefs, int position) throws InterruptedException {
		ListAdapter before = list( prefs ).getAdapter();
		spinner( prefs ).setSelection( position );
		// Relies on each download setting a new adapter; if the old one is kept, this waits 20 s
		// and fails.
		Launcher.idleUntil( () -> list( prefs ).getAdapter() != before && Launcher.noDialogShowing() );
	}

	private static ListView list(Activity activity) {
		return activity.findViewById( R.id.listViewStations );
	}

	private static Spinner spinner(Activity activity) {
		return activity.findViewById( R.id.spinnerLignes );
	}

	private static CheckBox checkBox(ListView list, int position) {
		return list.getAdapter().getView( position, null, list ).findViewById( R.id.checkBoxStation );
	}

	/**
	 * The text of the view with this id in each row of the list.
	 */
	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built from the adapter with no view to reuse, so the texts come from the
			// adapter's data whether or not the row is on screen.
			texts.add( text( list.getAdapter().getView( i, null, list ).findViewById( id ) ) );
		}
		return texts;
	}

	private static String text(View view) {
		// The view must be a TextView; a CheckBox is one, so box labels can be read this way too.
		return ((TextView) view).getText().toString();
	}
}
