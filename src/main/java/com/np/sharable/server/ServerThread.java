/*
 * Binds a blocking ServerSocketChannel to the device's IPv4 address and SERVER_PORT, waits for any
 * running DataSource refresh thread, then loops accepting connections and handing each socket to a
 * new ServerService thread. ServerChannel creates it, runs it on a daemon thread, and stops it by
 * interrupting that thread and closing serverSocketChannel. The static threadStatus tells
 * ServerChannel whether a loop is already running, and done controls the loop.
 */
package com.np.sharable.server;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.np.sharable.ImageConstants;
import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;
import com.np.sharable.logger.LoggerConstants;
import com.np.sharable.util.ObelixUtil;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Date;

/**
 * This server is responsible for reading and writing messages between client
 * and server
 * 
 * 
 */
class ServerThread implements Runnable, LoggerConstants, ServerConstants {

	/** Field which indicates the run statsus of the socket server **/
	public boolean done = true;
	/** Field which is set when the thread is running correctly **/
	public static boolean threadStatus = false;

	/** Port on which the server would be started **/
	private int serverPort;

	ServerSocketChannel serverSocketChannel;
	/** Field used to notify server state to the user in notification bar **/
	public static int SIMPLE_NOTFICATION_SERVER_NOT_STARTED = 2;
	/** Field used to control notifications on notification bar **/
	public NotificationManager mNotificationManager;

	private Logger logger;

	SocketChannel socketClient = null;

	Context context;

	/**
	 * Default constructor, which will use SERVER_PORT for the socket server
	 * 
	 * @throws IOException
	 * @throws NumberFormatException
	 * @throws UnknownHostException
	 * 
	 * @param context
	 */
	public ServerThread(Context context) throws IOException, UnknownHostException, NumberFormatException {

		this.context = context;
		try {
			logger = Logger.getInstance(true);
		} catch (IOException ioe) {
		}

		Log.i("obelix", "Server Thread constructor");

		serverPort = SERVER_PORT;
	}

	/**
	 * This method initializes server
	 * 
	 * @throws IOException
	 * @throws NumberFormatException
	 */
	public void init() throws IOException, NumberFormatException {

		serverSocketChannel = ServerSocketChannel.open();

		Log.i("obelix", "Server ImageConstants.MY_IP" + ImageConstants.MY_IP);

		// The address is looked up only when MY_IP is empty; on the Wi-Fi path the result is
		// stored in ImageConstants for later calls.
		if (ImageConstants.MY_IP == null || ImageConstants.MY_IP.length() < 1) {

			if (ObelixUtil.getWifiStatus(context)) {
				// WIFI
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int ip = wifiInfo.getIpAddress();

				String ipString = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));

				ImageConstants.MY_IP = ipString;
				ImageConstants.NETWORK_SSID = wifiInfo.getSSID();
			} else {

				ObelixUtil.scanNetworkAdapter();
			}
		}

		// Bound to that one address rather than all interfaces, with up to BACKLOG pending
		// connections.
		serverSocketChannel.socket().bind(
				new InetSocketAddress(Inet4Address.getByAddress(ObelixUtil.getIPByteArray(ImageConstants.MY_IP)), serverPort), BACKLOG);

		Log.i("obelix", "Inet4Address.getLocalHost()" + Inet4Address.getLocalHost().toString());
		Log.i("obelix..", "In Sefver Thread .." + Inet4Address.getByAddress(ObelixUtil.getIPByteArray(ImageConstants.MY_IP)).getHostAddress());
	}

	public void run() {

		try {
			// Failures are only printed; if open() failed, serverSocketChannel stays null and the
			// broadcast below tells the user.
			init();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (NumberFormatException e) {
		}

		if (DataSource.getInstance(context).getRefreshLOF() != null) {
			// Accepting waits until the refresh thread ends, polled once a second; interrupts
			// during this wait are swallowed.
			while (DataSource.getInstance(context).getRefreshLOF().isAlive()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}

		if (serverSocketChannel != null) {
			try {
				ObelixUtil.printLog(logger, "Server successfully started at : " + ImageConstants.MY_IP + "\ton port : " + serverPort);
			} catch (Exception e) {
			}
		} else {
			Intent intent = new Intent("com.np.sharable.toastMessage");
			intent.putExtra("msg", "Sever not started Successfully.Please force close Sharable and restart.");
			context.sendBroadcast(intent);
		}

		while (done) {
			// Checked between accepts; an interrupt during accept() itself closes the
			// interruptible channel and surfaces through the catch below.
			if (Thread.currentThread().isInterrupted()) {
				done = false;
				threadStatus = false;
				break;
			}

			try {
				socketClient = serverSocketChannel.accept();

				if (socketClient != null) {
					ObelixUtil.printLog(logger, "Joined at : " + socketClient.socket().getInetAddress().getHostAddress() + "\ton : " + new Date().toString());
					// Each client gets its own ServerService thread, so the loop goes back to
					// accept() at once.
					new ServerService(socketClient.socket(), context).start();
				}
			} catch (Exception e) {
				try {
					ObelixUtil.printLog(logger, this.getClass().toString() + "..." + "Exception : " + e);
					// Any accept failure ends the loop, including the channel being closed by
					// ServerChannel or closeServerSocket, or a NullPointerException when the
					// channel was never opened.
					done = false;
					if (socketClient!=null) {
						socketClient.close();
					}
				} catch (Exception ex) {
					ObelixUtil.printLog(logger, "ERROR CLOSING SOCKET : " + ex);
				}
			}
			// Set after each pass, so it turns true once the first accept returns or fails; the
			// exit path below resets it to false.
			threadStatus = true;
		}
		if (!done) {
			if (socketClient != null) {
				try {
					socketClient.close();
				} catch (IOException e) {
				}
			}
			threadStatus = false;
		}
	}

	@Override
	protected void finalize() throws Throwable {

		try {
			threadStatus = false;
			serverSocketChannel.close();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Lets another thread stop the loop: clearing done and closing the channel makes the pending
	 * accept() throw, and the catch then ends the loop.
	 */
	public void closeServerSocket() {
		done = false;
		threadStatus = false;
		try {
			serverSocketChannel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
