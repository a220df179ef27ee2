/*
 * Sends the device's registration id to SplashActivity.SERVER_URL + "/register" as a URL-encoded
 * POST form and reports success only for HTTP 200. The logger is fetched once, when the class
 * loads.
 */
package com.np.sharable.gcm;

import android.content.Context;

import com.np.sharable.SplashActivity;
import com.np.sharable.logger.Logger;
import com.np.sharable.util.ObelixUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers the device's push-service registration id with the application's server.
 *
 */
public final class ServerUtilities {

	private static Logger logger;
	static {
		try {
			// An IOException here is swallowed, leaving logger null when it is passed to printLog.
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}
	}

	/**
	 * Posts the registration id to the server ({@link SplashActivity#SERVER_URL}/register).
	 *
	 * @return whether the server took the registration
	 */
	public static boolean register(Context context, String regId) {
		HttpURLConnection connection = null;
		try {
			// E.g. regId "a b" becomes the body "regId=a+b"; the byte length must be known before
			// connecting, for fixed-length streaming.
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(SplashActivity.SERVER_URL + "/register").openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			ObelixUtil.printLog(logger, "GCM server registration failed " + e);
			return false;
		} finally {
			if (connection != null) {
				// Runs on every path, failure included, so the connection is released.
				connection.disconnect();
			}
		}
	}
}
