package com.np.sharable;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.np.sharable.bean.ActiveTransferBean;
import com.np.sharable.bean.ProfileBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.db.SQLiteHelper;
import com.np.sharable.transfer.FileTransferServiceManager;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The tests' own remote device on a loopback address (127.0.0.3): it speaks the app's XML over
 * TCP 32187, each message ending with a zero byte. Every wait is bounded.
 */
class RemoteDevice implements Closeable {

	static final String ADDRESS = "127.0.0.3";
	static final String UUID = "remote-uuid";
	static final int PORT = 32187;
	static final int TIMEOUT = 20000;

	private ServerSocket server;

	/** The app as it stands after its start on 127.0.0.2: a profile, no transfers, storage mounted. */
	static void setUpApp() throws Exception {
		for (String name : new String[] { "dataSource", "myContext", "dbHelper" }) {
			Field field = DataSource.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		Context app = RuntimeEnvironment.getApplication();
		ProfileBean profile = new ProfileBean();
		profile.UUID = "my-uuid";
		profile.NAME = "Me";
		DataSource.getInstance(app).createProfile(profile);
		// as the launcher and SplashActivity leave them
		SplashActivity.dataToDisplayTransfer = DataSource.getInstance(app);
		ActiveTransfersActivity.ActiveTransfersListData = new Vector<ActiveTransferBean>();
		UiUtilities.ACTIVE_TRANSFERS_COUNT = 0;
		FileTransferServiceManager.getInstance().cancelTransfer.clear();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ImageConstants.MY_IP = "127.0.0.2";
		// a server thread an earlier test stopped leaves its flag set, which would keep ServerChannel from starting one
		Field threadStatus = Class.forName("com.np.sharable.server.GlobalServer").getField("threadStatus");
		threadStatus.setAccessible(true);
		threadStatus.set(null, false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ObelixUtil.createDownloadsDirectory();
	}

	/** The STATUS of a row of the app's TRANSFER table. */
	static int transferStatus(int transferId) {
		SQLiteDatabase db = new SQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor row = db.rawQuery("select STATUS from TRANSFER where TRANSFER_ID=" + transferId, null);
		row.moveToFirst();
		int status = row.getInt(0);
		row.close();
		db.close();
		return status;
	}

	/** Runs the main looper until done answers true, within 20 s. */
	static void until(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		while (!done.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Connects from 127.0.0.3 to the app's server, retrying until it listens. */
	static Socket connectToApp() throws Exception {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			try {
				return connect("127.0.0.2");
			} catch (ConnectException e) {
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	/** Listens on 127.0.0.3:32187, as the remote device's own server. */
	void listen() throws Exception {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		server = new ServerSocket();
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
		server.setSoTimeout(TIMEOUT);
	}

	Socket accept() throws IOException {
		Socket socket = server.accept();
		socket.setSoTimeout(TIMEOUT);
		return socket;
	}

	/** Accepts a connection if one comes within the given time, else null. */
	Socket acceptWithin(int millis) throws IOException {
		server.setSoTimeout(millis);
		try {
			return accept();
		} catch (SocketTimeoutException e) {
			return null;
		} finally {
			server.setSoTimeout(TIMEOUT);
		}
	}

	/** Opens a connection from 127.0.0.3 to the app's server. */
	static Socket connect(String address) throws IOException {
		Socket socket = new Socket();
		socket.bind(new InetSocketAddress(ADDRESS, 0));
		socket.connect(new InetSocketAddress(address, PORT), 5000);
		socket.setSoTimeout(TIMEOUT);
		return socket;
	}

	/** Reads one message (up to its zero byte, or the end of the stream). */
	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) > 0) {
			buf.write(b);
		}
		return buf.toString("UTF-8");
	}

	static void send(OutputStream out, String xml) throws IOException {
		out.write(xml.getBytes("UTF-8"));
		out.write(0);
		out.flush();
	}

	static String attr(String xml, String name) {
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
		if (!"2".equals(attr(resTransfer, "type"))) {
			throw new AssertionError(resTransfer);
		}
		byte[] received = new byte[Integer.parseInt(attr(resTransfer, "bytescount"))];
		new DataInputStream(transfer.getInputStream()).readFully(received);
		send(transfer.getOutputStream(), "<ack_transfer ip=\"" + ADDRESS + "\" type=\"50\" constfid=\"" + constfid
				+ "\" prodtfid=\"" + prodtfid + "\" chunkno=\"1\" totalchunks=\"1\" />");
		transfer.close();
		return received;
	}

	/** True when nothing more comes on the connection within 1.5 s. */
	static boolean nothingMore(Socket socket) throws IOException {
		socket.setSoTimeout(1500);
		try {
			return socket.getInputStream().read() == -1;
		} catch (SocketTimeoutException nothingCame) {
			return true;
		}
	}

	@Override
	public void close() throws IOException {
		if (server != null) {
			server.close();
		}
	}
}
