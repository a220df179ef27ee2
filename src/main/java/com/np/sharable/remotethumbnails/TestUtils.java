/*
 * Logs every entry of a string map at info level under the TestUtils tag, one "key = value" line
 * per entry.
 */
package com.np.sharable.remotethumbnails;

import android.util.Log;

import java.util.Map;

public class TestUtils {

	static String TAG = "TestUtils";

	private TestUtils() {
	}

	public static void printMap(Map<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			Log.i(TAG, entry.getKey() + " = " + entry.getValue());
		}
	}
}
