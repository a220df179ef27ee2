/*
 * Background thread that keeps the Context given at construction and whose run loop sleeps in
 * one-minute steps without end.
 */
package com.np.sharable.util;

import android.content.Context;

import com.np.sharable.logger.Logger;

import java.io.IOException;

class HotspotCheck extends Thread {

	/**
	 * The logger.
	 */
	private static Logger logger;

	static {
		// If the logger cannot be opened, the field stays null.
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}
	}

	Context context;
	boolean status = false;

	public HotspotCheck(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		while (true) {
			try {
				sleep(60000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
