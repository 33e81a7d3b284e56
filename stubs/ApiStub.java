/*
 * Stand-in for the transport web API that the app reads, which can't be reached here. It serves
 * lines.json, stop_areas.json and stops_schedules.json, computed from stubs/network.txt and the
 * request: the next departures come from each line's first departure and headway, two minutes
 * between stop areas. The app reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>), so requests come in proxy form and the app's URLs stay as written.
 *
 * Run from the project's root: java stubs/ApiStub.java <port>
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class ApiStub {

	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern( "yyyy-MM-dd HH:mm:ss" );
	private static final int MINUTES_BETWEEN_STOPS = 2;

	record Line(String id, String shortName, String name, String mode, String bgColor, String fgColor,
	            int firstMinute, int headway, List<String> stopAreas) {
	}

	record Departure(LocalDateTime time, Line line, String terminus) {
	}

	private final Map<String, String> stopAreaNames = new HashMap<>();
	private final List<Line> lines = new ArrayList<>();

	public ApiStub(Path data) throws IOException {
		for (String row : Files.readAllLines( data, StandardCharsets.UTF_8 )) {
			String[] f = row.split( "\\|", -1 );
			if (f[0].equals( "arret" )) {
				stopAreaNames.put( f[1], f[2] );
			} else if (f[0].equals( "ligne" )) {
				String[] hour = f[7].split( ":" );
				lines.add( new Line( f[1], f[2], f[3], f[4], f[5], f[6],
						Integer.parseInt( hour[0] ) * 60 + Integer.parseInt( hour[1] ),
						Integer.parseInt( f[8] ), Arrays.asList( f[9].split( "," ) ) ) );
			}
		}
	}

	/**
	 * Starts the stand-in on 127.0.0.1:port, serving the data of stubs/network.txt.
	 */
	public static HttpServer start(int port) throws IOException {
		ApiStub stub = new ApiStub( Path.of( "stubs", "network.txt" ) );
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
		server.createContext( "/", exchange -> {
			String body = stub.answer( exchange.getRequestURI() );
			byte[] bytes = body == null ? new byte[0] : body.getBytes( StandardCharsets.UTF_8 );
			exchange.getResponseHeaders().set( "Content-Type", "application/json; charset=utf-8" );
			exchange.sendResponseHeaders( body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length );
			try (OutputStream out = exchange.getResponseBody()) {
				out.write( bytes );
			}
		} );
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start( Integer.parseInt( args[0] ) );
		System.out.println( "Web API stand-in listening on 127.0.0.1:" + args[0] );
	}

	/**
	 * The JSON document for a request, or null for an unknown path.
	 */
	String answer(URI uri) {
		Map<String, String> query = new HashMap<>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split( "&" )) {
				String[] kv = pair.split( "=", 2 );
				query.put( kv[0], kv.length > 1 ? URLDecoder.decode( kv[1], StandardCharsets.UTF_8 ) : "" );
			}
		}
		switch (uri.getPath()) {
			case "/v1/lines.json":
				return "{\"lines\":{\"line\":" + linesJson() + "}}";
			case "/v1/stop_areas.json":
				return "{\"stopAreas\":{\"stopArea\":" + stopAreasJson( query.getOrDefault( "lineId", "" ) ) + "}}";
			case "/v1/stops_schedules.json":
				int number = Integer.parseInt( query.getOrDefault( "number", "10" ) );
				return "{\"departures\":{\"departure\":"
						+ departuresJson( query.getOrDefault( "stopAreaId", "" ), number, LocalDateTime.now() ) + "}}";
			default:
				return null;
		}
	}

	private String linesJson() {
		StringJoiner array = new StringJoiner( ",", "[", "]" );
		for (Line line : lines) {
			String mode = line.mode().isEmpty() ? "" : ",\"transportMode\":{\"name\":" + quote( line.mode() ) + "}";
			array.add( "{\"id\":" + quote( line.id() ) + ",\"shortName\":" + quote( line.shortName() )
					+ ",\"name\":" + quote( line.name() ) + mode + ",\"bgXmlColor\":" + quote( line.bgColor() )
					+ ",\"fgXmlColor\":" + quote( line.fgColor() ) + "}" );
		}
		return array.toString();
	}

	private String stopAreasJson(String lineId) {
		StringJoiner array = new StringJoiner( ",", "[", "]" );
		for (Line line : lines) {
			if (line.id().equals( lineId )) {
				for (String stopArea : line.stopAreas()) {
					array.add( stopAreaJson( stopArea ) );
				}
			}
		}
		return array.toString();
	}

	/**
	 * The next departures after now at a stop area, of every line that stops there, towards each
	 * terminus but the stop area itself, in time order.
	 */
	private String departuresJson(String stopAreaId, int number, LocalDateTime now) {
		List<Departure> departures = new ArrayList<>();
		for (Line line : lines) {
			int index = line.stopAreas().indexOf( stopAreaId );
			int last = line.stopAreas().size() - 1;
			if (index >= 0 && index < last) {
				addDepartures( departures, line, line.stopAreas().get( last ), index, now );
			}
			if (index > 0) {
				addDepartures( departures, line, line.stopAreas().get( 0 ), last - index, now );
			}
		}
		departures.sort( Comparator.comparing( Departure::time ) );
		StringJoiner array = new StringJoiner( ",", "[", "]" );
		for (Departure departure : departures.subList( 0, Math.min( number, departures.size() ) )) {
			array.add( "{\"dateTime\":" + quote( departure.time().format( DATE_TIME ) )
					+ ",\"line\":{\"shortName\":" + quote( departure.line().shortName() ) + "}"
					+ ",\"destination\":[" + stopAreaJson( departure.terminus() ) + "]}" );
		}
		return array.toString();
	}

	/**
	 * Adds the departures of today and tomorrow after now, for a stop area that the vehicles reach
	 * stopsFromStart stop areas after leaving their first terminus.
	 */
	private void addDepartures(List<Departure> departures, Line line, String terminus, int stopsFromStart,
	                           LocalDateTime now) {
		for (int day = 0; day <= 1; day++) {
			LocalDateTime midnight = now.toLocalDate().plusDays( day ).atStartOfDay();
			for (int minute = line.firstMinute(); minute < 24 * 60; minute += line.headway()) {
				LocalDateTime time = midnight.plusMinutes( minute + stopsFromStart * MINUTES_BETWEEN_STOPS );
				if (time.isAfter( now )) {
					departures.add( new Departure( time, line, terminus ) );
				}
			}
		}
	}

	private String stopAreaJson(String id) {
		return "{\"id\":" + quote( id ) + ",\"name\":" + quote( stopAreaNames.getOrDefault( id, id ) ) + "}";
	}

	private static String quote(String text) {
		return "\"" + text.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ) + "\"";
	}
}
