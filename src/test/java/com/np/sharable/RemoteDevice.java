package com.np.sharable;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.np.sharable.bean.ProfileBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.db.SQLiteHelper;
import com.np.sharable.server.ServerChannel;
import com.np.sharable.util.ObelixUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Two devices on loopback for the network tests: the app under test on APP (127.0.0.2, its Wi-Fi
 * connection's address), whose ServerChannel runs ServerThread on that address, TCP 32187; and the tests'
 * own remote device on ADDRESS (127.0.0.3), which speaks the app's XML over TCP 32187, each message
 * ending with a zero byte. Every wait is bounded.
 */
public class RemoteDevice implements Closeable {

	public static final String APP = "127.0.0.2";
	public static final String ADDRESS = "127.0.0.3";
	public static final String UUID = "remote-uuid";
	public static final int PORT = 32187;
	static final int TIMEOUT = 20000;

	private ServerSocket server;
	private Thread answering;
	/**
	 * Messages served by listen(Answer), in arrival order. next() takes them from here.
	 */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	private ServiceController<ServerChannel> appServer;

	/** What the remote device does with a message it receives: reply on the same connection, or nothing. */
	public interface Answer {
		void answer(String message, OutputStream out) throws Exception;
	}

	/**
	 * The app as it stands after its start on APP: registered ("Me", no profile image, its files table
	 * built), no transfers, on a Wi-Fi connection at APP, storage mounted.
	 */
	public static void setUpApp() throws Exception {
		// Runs first, so no static state from an earlier test leaks into this one.
		ReceivedTransfer.resetApp();
		final Context app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage shows all 100000 blocks free and available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ObelixUtil.createDownloadsDirectory();
		ProfileBean profile = new ProfileBean();
		profile.UUID = "my-uuid";
		profile.NAME = "Me";
		profile.imageNo = 3;
		profile.platefrom = "Android Phone";
		DataSource.getInstance(app).createProfile(profile);
		// Builds the files table on a thread of its own. Wait for that thread to end before tests
		// use the list.
		DataSource.getInstance(app).startThread();
		until(() -> !DataSource.getInstance(app).getRefreshLOF().isAlive());
		// as the launcher and SplashActivity leave them: MY_IP is read from the Wi-Fi connection info
		SplashActivity.dataToDisplayTransfer = DataSource.getInstance(app);
		LauncherActivityTest.setWifi(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(info).setInetAddress(InetAddress.getByName(APP));
		Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// Must equal the Wi-Fi address, APP, since ServerThread binds MY_IP.
		ImageConstants.MY_IP = APP;
	}

	/** The user opens the app's home screen (SplashActivity) and taps "receive": the list of devices. */
	public static RemoteDeviceActivity openRemoteDevices() {
		SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		home.findViewById(R.id.receive_imv).performClick();
		// Robolectric only records the started activity, so it is built from that intent.
		Intent next = Shadows.shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(RemoteDeviceActivity.class, next).setup().get();
	}

	/** Starts the app's server as the program does: the ServerChannel service, whose ServerThread binds MY_IP. */
	public void startAppServer() throws Exception {
		appServer = Robolectric.buildService(ServerChannel.class).create();
		// Null here means create() started no ServerThread, for instance when threadStatus was
		// left true.
		final Object serverThread = ReflectionHelpers.getField(appServer.get(), "th");
		assertNotNull("ServerChannel started no ServerThread", serverThread);
		// ServerThread binds on its own thread. Wait until its channel is bound.
		until(() -> {
			ServerSocketChannel channel = ReflectionHelpers.getField(serverThread, "serverSocketChannel");
			return channel != null && channel.socket().isBound();
		});
	}

	/** The revision of the app's list of public files, which a device that browsed it has from res_lof. */
	static int lofRevision() {
		return DataSource.getInstance(RuntimeEnvironment.getApplication()).getUserProfile().LOF_REVISION_NO;
	}

	/** The STATUS of a row of the app's TRANSFER table. */
	static int transferStatus(int transferId) {
		// A fresh helper, closed after the read. The row must exist: on an empty cursor getInt
		// throws.
		SQLiteDatabase db = new SQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor row = db.rawQuery("select STATUS from TRANSFER where TRANSFER_ID=" + transferId, null);
		row.moveToFirst();
		int status = row.getInt(0);
		row.close();
		db.close();
		return status;
	}

	/** Runs the main looper until done answers true, within 20 s (background work runs on real threads). */
	public static void until(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			// Posted main-thread work runs before each check, or a result that depends on it would
			// never appear.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Connects from ADDRESS to the app's server, retrying until it listens. */
	public static Socket connectToApp() throws Exception {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			try {
				// Only a refused connection is retried, until the app binds. Other errors
				// propagate at once.
				return connect(APP);
			} catch (ConnectException e) {
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	/** Sends one message to the app's server on a connection of its own (as ServerUtilities does). */
	public static void sendToApp(String xml) throws Exception {
		Socket socket = connectToApp();
		try {
			send(socket.getOutputStream(), xml);
		} finally {
			socket.close();
		}
	}

	/** Listens on ADDRESS:32187, as the remote device's own server; the test accepts its connections. */
	public void listen() throws Exception {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		server = new ServerSocket();
		// Set before bind, where it takes effect. It lets the port be rebound while connections of
		// a closed server linger.
		server.setReuseAddress(true);
		while (true) {
			try {
				server.bind(new InetSocketAddress(ADDRESS, PORT));
				break;
			} catch (BindException e) {
				// a server just closed may not have let go of the port yet
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
		// Every accept waits at most TIMEOUT.
		server.setSoTimeout(TIMEOUT);
	}

	/** Listens on ADDRESS:32187 and answers each message on a thread of its own; next() gives them in order. */
	public void listen(final Answer answer) throws Exception {
		listen();
		answering = new Thread(new Runnable() {
			public void run() {
				// close() closes the server. The blocked accept then throws, this check ends the
				// loop, and close() joins the thread.
				while (!server.isClosed()) {
					try {
						Socket socket = accept();
						try {
							String message = read(socket.getInputStream());
							// The message is queued before answering, so next() sees it even when
							// the answer fails.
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
		answering.start();
	}

	/** The next message the remote device received, waiting at most 10 s (running the main looper meanwhile). */
	public String next() throws InterruptedException {
		// 10 s, half of TIMEOUT.
		long end = System.currentTimeMillis() + 10000;
		String message = null;
		while (message == null && System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			message = received.poll(20, TimeUnit.MILLISECONDS);
		}
		assertNotNull("the remote device received nothing", message);
		return message;
	}

	Socket accept() throws IOException {
		Socket socket = server.accept();
		socket.setSoTimeout(TIMEOUT);
		return socket;
	}

	/** Accepts a connection if one comes within the given time, else null. */
	Socket acceptWithin(int millis) throws IOException {
		// A shorter wait for this accept only. finally restores TIMEOUT even when accept throws.
		server.setSoTimeout(millis);
		try {
			return accept();
		} catch (SocketTimeoutException e) {
			return null;
		} finally {
			server.setSoTimeout(TIMEOUT);
		}
	}

	/** Opens a connection from ADDRESS to a device's server. */
	static Socket connect(String address) throws IOException {
		Socket socket = new Socket();
		// Binding to ADDRESS on any free port makes the app see the connection coming from
		// 127.0.0.3.
		socket.bind(new InetSocketAddress(ADDRESS, 0));
		socket.connect(new InetSocketAddress(address, PORT), 5000);
		socket.setSoTimeout(TIMEOUT);
		return socket;
	}

	/** Reads one message (up to its zero byte, or the end of the stream). */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		// Stops at the zero byte, which is consumed and not returned, or at end of stream (-1).
		// From "<a/>\0<b/>" it returns "<a/>" and leaves "<b/>" unread.
		while ((b = in.read()) > 0) {
			buf.write(b);
		}
		return buf.toString("UTF-8");
	}

	public static void send(OutputStream out, String xml) throws IOException {
		out.write(xml.getBytes("UTF-8"));
		// The zero byte that ends every message.
		out.write(0);
		out.flush();
	}

	static String attr(String xml, String name) {
		// The leading \s keeps "fid" from matching inside "prodtfid". Only the first match counts,
		// and null means the attribute is absent.
		Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** Answers a consumer's req_transfer as the producer does: res_transfer with one chunk, then its bytes. */
	static String serveFile(Socket socket, String request, String name, byte[] data) throws Exception {
		return sendChunk(socket, request, name, 1, 1, data);
	}

	/**
	 * Sends chunk chunkNo of total as the producer does (the first inside res_transfer), the raw bytes
	 * following the message, and answers the consumer's acknowledgement.
	 */
	static String sendChunk(Socket socket, String request, String name, int chunkNo, int total, byte[] bytes)
			throws Exception {
		String fileData = "<file_data type=\"0\" name=\"" + name + "\" chunkno=\"" + chunkNo + "\" totalchunks=\""
				+ total + "\" md5=\"\" bytes=\"\" bytescount=\"" + bytes.length + "\" />";
		// Only the first chunk is wrapped in res_transfer, which echoes the request's constfid and
		// prodtfid.
		if (chunkNo == 1) {
			fileData = "<res_transfer ip=\"" + ADDRESS + "\" uuid=\"" + UUID + "\" type=\"2\" constfid=\""
					+ attr(request, "constfid") + "\" prodtfid=\"" + attr(request, "prodtfid") + "\">" + fileData
					+ "</res_transfer>";
		}
		send(socket.getOutputStream(), fileData);
		// the producer waits a moment before the raw bytes follow the message
		Thread.sleep(200);
		socket.getOutputStream().write(bytes);
		socket.getOutputStream().flush();
		// The consumer's acknowledgement of the chunk.
		return read(socket.getInputStream());
	}

	/**
	 * Asks the app's server for a file with req_transfer of the given type (4: pull, 3: push) as a
	 * consumer does, acknowledges its single chunk and answers the bytes received.
	 */
	static byte[] pullFromApp(String type, String constfid, String prodtfid) throws Exception {
		Socket transfer = connectToApp();
		send(transfer.getOutputStream(), "<req_transfer ip=\"" + ADDRESS + "\" uuid=\"" + UUID + "\" type=\"" + type
				+ "\" constfid=\"" + constfid + "\" prodtfid=\"" + prodtfid + "\" />");
		String resTransfer = read(transfer.getInputStream());
		// Any answer other than type 2 fails the test with the answer's text.
		if (!"2".equals(attr(resTransfer, "type"))) {
			throw new AssertionError(resTransfer);
		}
		// readFully blocks until bytescount bytes arrive, or throws at end of stream.
		byte[] received = new byte[Integer.parseInt(attr(resTransfer, "bytescount"))];
		new DataInputStream(transfer.getInputStream()).readFully(received);
		send(transfer.getOutputStream(), "<ack_transfer ip=\"" + ADDRESS + "\" type=\"50\" constfid=\"" + constfid
				+ "\" prodtfid=\"" + prodtfid + "\" chunkno=\"1\" totalchunks=\"1\" />");
		transfer.close();
		return received;
	}

	/** True when nothing more comes on the connection within 1.5 s, or the app has closed it. */
	static boolean nothingMore(Socket socket) throws IOException {
		// -1 means the app closed the connection. A timeout or reset also counts as nothing more.
		socket.setSoTimeout(1500);
		try {
			return socket.getInputStream().read() == -1;
		} catch (SocketTimeoutException | SocketException nothingCameOrClosed) {
			return true;
		}
	}

	/** Stops the remote device's server and the app's (ServerChannel), waiting for their threads to end. */
	@Override
	public void close() throws IOException {
		if (server != null) {
			// Closed first, so the answering thread's accept fails and its loop ends before the
			// join.
			server.close();
		}
		try {
			if (answering != null) {
				answering.join(5000);
			}
			if (appServer != null) {
				Thread serverThread = ReflectionHelpers.getField(appServer.get(), "thread");
				appServer.destroy();
				// Cleared so a second close() does not destroy the service again.
				appServer = null;
				if (serverThread != null) {
					serverThread.join(5000);
				}
			}
		} catch (InterruptedException e) {
		}
	}
}
