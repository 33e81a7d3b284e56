package org.syviro.nexttisseo.services;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class de récupération des données WebService
 *
 */
public class WSGetterService {

	/**
	 * Gets la reponse en JSON.
	 *
	 * @param wsurl l'url du WS
	 * @return le string reponse du WS
	 */
	public static String getStringFromWS(String wsurl) {
		// An empty string is returned on any network error. Callers then fail to parse it as JSON.
		String line = "";
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(wsurl);
			urlConnection = (HttpURLConnection) url.openConnection();
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			// Les octets sont accumulés avant décodage pour ne pas couper un caractère multi-octets
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] rawData = new byte[128];
			int read;
			while ((read = in.read(rawData)) != -1) {
				data.write(rawData, 0, read);
			}
			// toString() decodes with the platform default charset, which is UTF-8 on Android.
			line = data.toString();
		}catch (MalformedURLException malformedURLException) {
			Log.d("WSGetterService", malformedURLException.getCause() + "," + malformedURLException.getMessage());
		}catch (IOException ioException) {
			Log.d("WSGetterService", ioException.getCause() + "," + ioException.getMessage());
		} finally {
			if (urlConnection != null) {
				// The connection is released on both success and failure.
				urlConnection.disconnect();
			}
		}
		return line;
	}
}
