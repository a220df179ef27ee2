/*
 * Android service that creates and starts a single HotspotCheck on its first start command;
 * START_STICKY asks the system to recreate the service after it is killed, and binding is not
 * supported.
 */
package com.np.sharable.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that keeps the hotspot check ({@link HotspotCheck}) running.
 *
 */
public class HotSpotCheckService extends Service {

	private HotspotCheck hotspotCheck;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Later start commands find the existing check and do not start a second one.
		if (hotspotCheck == null) {
			hotspotCheck = new HotspotCheck(this);
			hotspotCheck.start();
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
