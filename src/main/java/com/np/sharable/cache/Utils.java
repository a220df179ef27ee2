/*
 * Reports whether the device runs API level 16 (Jelly Bean) or newer.
 */
package com.np.sharable.cache;

import android.os.Build;

public class Utils {

	private Utils() {
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
