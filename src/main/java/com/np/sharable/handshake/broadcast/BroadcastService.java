/*
 * Android service that runs BroadcastServer on a background thread while holding a full Wi-Fi lock
 * and a multicast lock. The multicast lock lets the Wi-Fi radio pass multicast packets through to
 * the app. onCreate takes both locks and starts the server thread once; onDestroy releases
 * whichever locks were taken.
 */
package com.np.sharable.handshake.broadcast;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.np.sharable.logger.Logger;
import com.np.sharable.util.ObelixUtil;

import java.io.IOException;

public class BroadcastService extends Service {
	Thread 					serverThread 		= null;
	Thread 					isAliveThread		= null;
	Thread 					clientThread 		= null;
	WifiManager.WifiLock 		wifiLock;
	WifiManager.MulticastLock 	mutliCastLock;


	private static  Logger logger;
	static {
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Locks are acquired and the thread started only on the first creation of this instance.
		if (serverThread == null) {
			PowerManager pManager=(PowerManager) getSystemService(Context.POWER_SERVICE);
			ObelixUtil.printLog(logger,"In BroadcastService Create..");
			WifiManager wManager    =(WifiManager) 			getSystemService(Context.WIFI_SERVICE);
			wifiLock 			= wManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
			wifiLock.acquire();
			mutliCastLock =wManager.createMulticastLock("MyMutliCastLock");
			mutliCastLock.acquire();
			serverThread = new Thread(new BroadcastServer(this));
			serverThread.start();
		}


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null checks cover the case where onCreate did not create the locks.
		if(wifiLock!=null)
			wifiLock.release();
		if(mutliCastLock!=null)
			mutliCastLock.release();

		ObelixUtil.printLog(logger,"In BroadcastService Destroy..");

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
