/*
 * Static helpers that compare the running Android API level with fixed version codes and rescale
 * bitmaps; the private constructor keeps the class from being instantiated.
 */
package com.np.sharable.remotethumbnails;

import android.graphics.Bitmap;
import android.os.Build;

public class Utils {

	private Utils() {
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	/**
	 * Scales the bitmap to the requested width and height.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		// Passing true turns on filtering, which smooths the scaled pixels.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
