package com.np.sharable.server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.np.sharable.ImageConstants;
import com.np.sharable.R;
import com.np.sharable.RemoteDeviceActivity;
import com.np.sharable.SplashActivity;
import com.np.sharable.bean.ProfileBean;
import com.np.sharable.db.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Two devices on loopback for the network tests (jobs 6, 7, 13 of ../shared/jobs.md): the app under test
 * takes APP from its Wi-Fi connection info and serves TCP 32187 with ServerThread, the app's server that
 * binds its own address (ServerChannel's GlobalServer binds every address, which would leave no room for
 * a second device on this machine); the peer device is the test's own sockets on PEER, speaking the app's XML.
 */
public class Loopback {

	public static final String APP = "127.0.0.2";
	public static final String PEER = "127.0.0.3";
	public static final String PEER_UUID = "peer-uuid";
	public static final int PORT = 32187;

	private static ServerThread server;

	/** A registered app ("Me", no profile image, its files table built, as the registration leaves them) on a Wi-Fi connection at APP. */
	public static void freshApp(Context context) throws Exception {
		DataSource.dataSource = null;
		ReflectionHelpers.setStaticField(DataSource.class, "myContext", null);
		ReflectionHelpers.setStaticField(DataSource.class, "dbHelper", null);
		ProfileBean profile = new ProfileBean();
		profile.UUID = "my-uuid";
		profile.NAME = "Me";
		profile.imageNo = 3;
		profile.platefrom = "Android Phone";
		DataSource.getInstance(context).createProfile(profile);
		DataSource.getInstance(context).startThread();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !DataSource.getInstance(null).getRefreshLOF().isAlive();
			}
		}, 10000);
		RemoteDeviceActivity.clientlistModel.clear();
		RemoteDeviceActivity.remoteHandler = null;
		ImageConstants.MY_IP = "";

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(info).setInetAddress(InetAddress.getByName(APP));
		Shadows.shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** The user opens the app's home screen (SplashActivity) and taps "receive": the list of devices. */
	public static RemoteDeviceActivity openRemoteDevices() {
		SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		home.findViewById(R.id.receive_imv).performClick();
		Intent next = Shadows.shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(RemoteDeviceActivity.class, next).setup().get();
	}

	/** Starts the app's TCP server; it takes MY_IP from the Wi-Fi connection info. */
	public static void startServer(Context context) throws Exception {
		server = new ServerThread(context);
		new Thread(server).start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.serverSocketChannel != null && server.serverSocketChannel.socket().isBound();
			}
		}, 5000);
	}

	public static void stopServer() {
		if (server != null) {
			server.closeServerSocket();
			server = null;
		}
	}

	/** Polls (running the main looper) until the condition holds, at most timeoutMs. */
	public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Sends one XML message (ended by a zero byte, as ServerUtilities does) to a device's TCP server. */
	public static void send(String host, String xml) throws IOException {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, PORT), 5000);
			write(socket.getOutputStream(), xml);
		} finally {
			socket.close();
		}
	}

	public static void write(OutputStream out, String xml) throws IOException {
		out.write(xml.getBytes("UTF-8"));
		out.write(0);
		out.flush();
	}

	/** Reads one message, up to its zero byte or the end of the stream. */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int b = in.read(); b > 0; b = in.read())
			buf.write(b);
		return buf.toString("UTF-8");
	}

	/** What the peer device does with a message it receives: reply on the same connection, or nothing. */
	public interface Answer {
		void answer(String message, OutputStream out) throws Exception;
	}

	/** The peer device's TCP server on PEER:32187; every message received is kept in order. */
	public static class Peer implements Closeable {
		private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		private final ServerSocket serverSocket = new ServerSocket();
		private final Thread thread;

		public Peer(final Answer answer) throws IOException {
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(PEER, PORT));
			thread = new Thread(new Runnable() {
				public void run() {
					while (!serverSocket.isClosed()) {
						try {
							Socket socket = serverSocket.accept();
							try {
								socket.setSoTimeout(5000);
								String message = read(socket.getInputStream());
								received.add(message);
								answer.answer(message, socket.getOutputStream());
							} finally {
								socket.close();
							}
						} catch (Exception e) {
						}
					}
				}
			});
			thread.start();
		}

		/** The next message the peer received, waiting at most 10 s (running the main looper meanwhile). */
		public String next() throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			String message = null;
			while (message == null && System.currentTimeMillis() < end) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				message = received.poll(20, TimeUnit.MILLISECONDS);
			}
			assertNotNull("the peer received nothing", message);
			return message;
		}

		public void close() throws IOException {
			serverSocket.close();
			try {
				thread.join(5000);
			} catch (InterruptedException e) {
			}
		}
	}
}
