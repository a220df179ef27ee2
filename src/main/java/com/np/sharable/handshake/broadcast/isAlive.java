/*
 * Sweeps the shared RemoteDeviceActivity.clientlistModel every DATAGRAM_ISALIVE milliseconds and
 * drops clients whose last announcement is older than that interval. Favorites (status 2) stay
 * listed but are marked offline.
 */
package com.np.sharable.handshake.broadcast;

import android.content.Context;

import com.np.sharable.ObelixClient;
import com.np.sharable.RemoteDeviceActivity;
import com.np.sharable.logger.Logger;
import com.np.sharable.util.ObelixUtil;

import java.io.IOException;

public class isAlive implements Runnable {

	/**
	 * Setting it false ends run() after the current sleep and sweep.
	 */
	public boolean status 		= true;
	Context context;
	private Logger logger;

	public isAlive(Context context) {
		this.context 	   = context;

		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}
	}

	public void run() {
		try {
			while (status) {
				Thread.sleep(HandshakeConstants.DATAGRAM_ISALIVE);

				try {
				int len = RemoteDeviceActivity.clientlistModel.size();

				// Iterates backwards so that remove(i) only shifts entries already visited.
				for (int i = len - 1; i >= 0; i--) {
					ObelixClient data = RemoteDeviceActivity.clientlistModel.get(i);
					long diff = System.currentTimeMillis() - data.getTimeStamp();

					if (diff > HandshakeConstants.DATAGRAM_ISALIVE) {
						if(data.getFavoriteStatus()!=2)
							RemoteDeviceActivity.clientlistModel.remove(i);
						else{
							data.setOnline(false);
							RemoteDeviceActivity.clientlistModel.set(i, data);
						}

						ObelixUtil.notifyChangeRemoteDevice();
					}
				}
				} catch (Exception e) {
				}
			}
		} catch(Exception e){

		}
	}
}
