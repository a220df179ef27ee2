/*
 * Android service that, while it lives, keeps the CPU and Wi-Fi awake and runs one ServerThread on
 * a daemon thread to accept client connections. onCreate registers the push receiver, takes a
 * partial wake lock and a full Wi-Fi lock, then starts the server unless one is already marked
 * running; onDestroy undoes these steps. The receiver turns each BROADCAST_FILE_PUSHED broadcast
 * into a PushOptionActivity launch carrying that broadcast's extras.
 */
package com.np.sharable.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.np.sharable.PushOptionActivity;
import com.np.sharable.logger.Logger;
import com.np.sharable.logger.LoggerConstants;
import com.np.sharable.util.ObelixUtil;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * This service runs {@link ServerThread} to receive requests from clients
 * 
 *
 */
public class ServerChannel extends Service implements ServerConstants, LoggerConstants {

	/** Reference variables **/
	ServerThread th;
	
	Thread thread = null;

	PowerManager.WakeLock wakeLock;

	WifiManager.WifiLock wifiLock;

	Intent intent;

	private Logger logger;

	/** Broadcast action for LOF **/
	public static final String BROADCAST_ACTION_LOF = "com.np.obelix.service.lof";

	/** Broadcast action for Transfer **/
	public static final String BROADCAST_ACTION_TRANSFER = "com.np.sharable.trasfer";

	/** Broadcast action for File Push **/
	public static final String BROADCAST_FILE_PUSHED = "com.np.sharable.filepushed";

	/** Broadcast action for File Push Abort **/
	public static final String BROADCAST_FILE_PUSH_ABORT = "com.np.obelix.fileabort";

	/**
	 * ServerThread broadcasts this same action string, with a "msg" extra, when its server socket
	 * could not be opened.
	 */
	public static final String BROADCAST_TRANSFER_STATUS = "com.np.sharable.toastMessage";

	/** Asks the user (PushOptionActivity) whether to accept a push that ServerService announces */
	BroadcastReceiver filePushedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent pushed) {
			intent = new Intent(context, PushOptionActivity.class);
			intent.putExtras(pushed);
			// Needed because startActivity is called from a service context that has no task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};

	@Override
	public void onCreate() {
		
		super.onCreate();
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {

		}

		ObelixUtil.printLog(logger, "In service Create");
		registerReceiver(filePushedReceiver, new IntentFilter(BROADCAST_FILE_PUSHED));

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyPowerWakeLock");
		wakeLock.acquire();

		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
		wifiLock.acquire();

		// ServerThread.threadStatus is static and set by a running accept loop, so this check
		// keeps a second server from binding while one is live.
		if (thread == null && !ServerThread.threadStatus) {

			/**
			 * START : Start the server on SERVER_PORT
			 */
			try {
				th = new ServerThread(this);
				thread = new Thread(th);

				// Mark the thread as Daemon thread to make sure it will not
				// affect App exiting process for Server.
				thread.setDaemon(true);
				thread.start();
			} catch (UnknownHostException uhe) {
				ObelixUtil.printLog(logger, String.valueOf(this.getClass()) + ".." + uhe);
			} catch (IOException ioe) {
				ObelixUtil.printLog(logger, String.valueOf(this.getClass()) + ".." + ioe);
			} catch (Exception e) {
				ObelixUtil.printLog(logger, String.valueOf(this.getClass()) + ".." + e);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound, so binding clients get no interface.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(filePushedReceiver);
		// Cleared before stopping the thread so a later onCreate may start a new server even if
		// the old thread is slow to exit.
		ServerThread.threadStatus = false;
		
		try {
			thread.interrupt();
			// Closing the channel makes a blocked accept() throw, which ends ServerThread's loop.
			// If onCreate started no thread, thread is null here and the NullPointerException
			// falls to the generic catch, so the locks below are still released.
			th.serverSocketChannel.close();
			thread=null;
		} catch (IOException ioe) {
			ObelixUtil.printLog(logger, "In service Destroy.." + ioe);
		} catch (Exception e) {
			ObelixUtil.printLog(logger, "In service Destroy.." + e);
		}

		if (wakeLock != null) {
			wakeLock.release();			
		}

		if (wifiLock != null) {
			wifiLock.release();
		}

		ObelixUtil.printLog(logger, "In service Destroy");
	}
}
