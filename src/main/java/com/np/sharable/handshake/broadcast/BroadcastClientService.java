/*
 * Android service that keeps the CPU awake and Wi-Fi fully on while BroadcastClient and isAlive
 * run on their own threads. onCreate acquires a partial wake lock and a full Wi-Fi lock, then
 * starts each runnable once. onDestroy sets both runnables' status flags false so their loops can
 * end, and releases the locks.
 */
package com.np.sharable.handshake.broadcast;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.np.sharable.logger.Logger;
import com.np.sharable.logger.LoggerConstants;
import com.np.sharable.util.ObelixUtil;

import java.io.IOException;

public class BroadcastClientService extends Service implements LoggerConstants{
	Thread 				clientThread 		= null;
	Thread 				isAliveThread		= null;
	BroadcastClient 	broadCastClient 	= null;
	isAlive 			live 				= null;
	private static  Logger logger;
    
	static {
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		} 
	}
    
	
	WifiManager.WifiLock 		wifiLock;
	PowerManager.WakeLock 		wakeLock;
	
	

	@Override
	public void onCreate() {
		super.onCreate();
		ObelixUtil.printLog(logger,"BroadcastClientService started..");
		PowerManager pManager=(PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock=pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
		wakeLock.acquire();
		WifiManager wManager    =(WifiManager) 			getSystemService(Context.WIFI_SERVICE);
		wifiLock 			= wManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
		wifiLock.acquire();
		// The null checks keep a second client or isAlive thread from being started by this
		// instance.
		if (clientThread == null) {
			broadCastClient 	= new BroadcastClient(this);
			clientThread 		= new Thread(broadCastClient);
			clientThread.start();
		}

		if (isAliveThread == null) {
			live 			= new isAlive(this);
			isAliveThread 	= new Thread(live);
			isAliveThread.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("obelix","In BroadcastClientService destroy");
		// Relies on onCreate having created both runnables; the client thread exits only after its
		// current sleep of up to DATAGRAM_RESEND ms.
		broadCastClient.status = false;
		live.status 		   = false;
		if(wakeLock!=null)
			wakeLock.release();
		if(wifiLock!=null)
			wifiLock.release();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started and stopped.
		return null;
	}

}
