/*
 * Checks single rules under Robolectric: how LigneLoader fills in a line's type, how StationLoader
 * turns a departures answer into a message and stores stop areas, how StationService marks stored
 * stop areas, and which icon SpinnerAdapter shows. Two tests start an HTTP server on the
 * http.proxyPort port so that the loaders' requests reach it, and stop it in a finally block so
 * the port is free for the next test.
 */
package org.syviro.nexttisseo;

import android.content.Context;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.syviro.nexttisseo.bean.Ligne;
import org.syviro.nexttisseo.bean.Station;
import org.syviro.nexttisseo.beanloader.LigneLoader;
import org.syviro.nexttisseo.beanloader.StationLoader;
import org.syviro.nexttisseo.services.StationService;

import stubs.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules and branches that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aLineWithoutTransportModeIsABus() throws IOException {
		HttpServer stub = ApiStub.start( Integer.getInteger( "http.proxyPort" ) );
		try {
			List<Ligne> lignes = new LigneLoader( context ).getLignes();
			// ApiStub leaves transportMode out for a line whose mode is empty; the sixth line, NC,
			// must then come back as bus.
			assertEquals( "métro", lignes.get( 0 ).getType() );
			assertEquals( "NC", lignes.get( 5 ).getLibelleCourt() );
			assertEquals( "bus", lignes.get( 5 ).getType() );
		} finally {
			stub.stop( 0 );
		}
	}

	@Test
	public void departuresKeepOnePerDestinationDateOtherDaysAndWhatPrecedesABrokenAnswer() throws IOException {
		SimpleDateFormat json = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		Date today = new Date();
		// One day is 24 * 3600 * 1000 = 86 400 000 ms; the L makes the product a long.
		Date tomorrow = new Date( today.getTime() + 24 * 3600 * 1000L );
		String answer = "{\"departures\":{\"departure\":["
				+ departure( json.format( today ), "14", "SA10", "Marengo" ) + ","
				+ departure( json.format( today ), "A", "SA10", "Marengo" ) + ","
				+ departure( json.format( tomorrow ), "T1", "SA07", "Zénith" ) + ","
				+ "{\"line\":{\"shortName\":\"L1\"}},"
				+ departure( json.format( today ), "L1", "SA06", "Balma-Gramont" ) + "]}}";
		// Every path gets this same answer, and the port must be free, with no ApiStub running.
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", Integer.getInteger( "http.proxyPort" ) ), 0 );
		server.createContext( "/", exchange -> {
			byte[] bytes = answer.getBytes( StandardCharsets.UTF_8 );
			exchange.sendResponseHeaders( 200, bytes.length );
			try (OutputStream out = exchange.getResponseBody()) {
				out.write( bytes );
			}
		} );
		server.start();
		try {
			Station station = new StationLoader( context ).getTempsAttente( new Station( "SA05", "Jean Jaurès" ) );
			// Today's departure shows the time alone, tomorrow's the date and the time.
			assertEquals( "14 Marengo : " + new SimpleDateFormat( "HH:mm:ss" ).format( today ) + "\n"
							+ "T1 Zénith : " + new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss" ).format( tomorrow ),
					station.getLastMessage() );
		} finally {
			server.stop( 0 );
		}
	}

	/**
	 * Values go in unescaped, so none may contain a quote or a backslash.
	 */
	private static String departure(String dateTime, String line, String destinationId, String destination) {
		return "{\"dateTime\":\"" + dateTime + "\",\"line\":{\"shortName\":\"" + line + "\"},"
				+ "\"destination\":[{\"id\":\"" + destinationId + "\",\"name\":\"" + destination + "\"}]}";
	}

	@Test
	public void aStopAreaIsStoredOncePerId() {
		StationLoader loader = new StationLoader( context );
		loader.insertStation( new Station( "SA07", "Zénith" ) );
		// Same id with another name: the second insert must not add a row.
		loader.insertStation( new Station( "SA07", "Zenith" ) );
		assertEquals( 1, loader.getStationSelectionnees().size() );
	}

	@Test
	public void storedStationsAreMatchedById() {
		List<Station> stations = Arrays.asList( new Station( "SA03", "Arènes" ), new Station( "SA04", "Capitole" ) );
		// SA04 is stored under another name, so only the id can make Capitole match.
		new StationService().getStationsSelectionnees( stations, Arrays.asList( new Station( "SA04", "Capitole (ancien nom)" ) ) );
		assertFalse( stations.get( 0 ).isSelectionnee() );
		assertTrue( stations.get( 1 ).isSelectionnee() );
	}

	@Test
	public void spinnerIconsFollowTheTransportModeAndLLines() {
		List<Ligne> lignes = Arrays.asList( ligne( "A", "métro" ), ligne( "T1", "tramway" ), ligne( "14", "bus" ),
				ligne( "L1", "bus" ), ligne( "106", "transport à la demande" ), ligne( "N", "navette" ) );
		// L1 gets the lineo icon although its type is bus, and the navette line gets it too.
		int[] icons = {R.drawable.metro, R.drawable.tramway, R.drawable.bus, R.drawable.lineo, R.drawable.tad, R.drawable.lineo};
		SpinnerAdapter adapter = new SpinnerAdapter( context, lignes );
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = adapter.getView( i, null, null ).findViewById( R.id.imageViewIcon );
			// The shadow tells which resource the drawable was made from; the short name labels a
			// failure.
			assertEquals( lignes.get( i ).getLibelleCourt(), icons[i], shadowOf( icon.getDrawable() ).getCreatedFromResId() );
		}
	}

	private static Ligne ligne(String libelleCourt, String type) {
		return new Ligne( "", libelleCourt, "", type, "#000000", "#FFFFFF" );
	}
}
