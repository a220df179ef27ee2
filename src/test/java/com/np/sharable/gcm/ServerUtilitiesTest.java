/*
 * Starts SplashActivity so it runs its push-service registration, then serves a loopback HTTP
 * endpoint at SERVER_URL plus "/register". The handler records the request method and body, so the
 * test can check how ServerUtilities.register encodes the registration id. It then calls register
 * again after the server has stopped and expects false, showing a failed post is reported.
 */
package com.np.sharable.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.np.sharable.ReceivedTransfer;
import com.np.sharable.SplashActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;

/**
 * Job 19 of ../shared/jobs.md: SplashActivity's push-service registration, and the registration id
 * posted to the app's server (sharable.server.url, set to loopback in pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerUtilitiesTest {

	@Test
	public void splashRegistersAndServerTakesTheId() throws Exception {
		// Resets the app so the splash starts from a fresh install state.
		ReceivedTransfer.resetApp();
		// GCM's stand-in gives no registration id, so the start asks GCMRegistrar.register and ends
		Robolectric.buildActivity(SplashActivity.class).setup().destroy();

		assertTrue(SplashActivity.SERVER_URL.startsWith("http://127.0.0.1:"));
		URL url = new URL(SplashActivity.SERVER_URL);
		Context context = RuntimeEnvironment.getApplication();
		final StringBuilder posted = new StringBuilder();
		// Binding to the port taken from SERVER_URL lets register's post reach this server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
		server.createContext(url.getPath() + "/register", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[256];
				// The loop reads until read returns -1 at the end of the body.
				for (int n; (n = in.read(buffer)) > 0;) body.write(buffer, 0, n);
				posted.append(exchange.getRequestMethod()).append(' ').append(body.toString("UTF-8"));
				// A length of -1 sends the 200 status with no response body.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
		try {
			assertTrue(ServerUtilities.register(context, "reg id/1"));
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			server.stop(0);
		}
		// The id is form-encoded: the space becomes + and the slash becomes %2F.
		assertEquals("POST regId=reg+id%2F1", posted.toString());

		// With the server stopped the post cannot connect, so register must return false.
		assertFalse(ServerUtilities.register(context, "reg id/1"));
	}
}
