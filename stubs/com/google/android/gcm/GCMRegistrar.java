package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for Google's GCM client library (com.google.android.gcm.GCMRegistrar), which no
 * registry serves. It carries only the calls that SplashActivity makes and registers nothing:
 * the device never gets a registration id, so getRegistrationId answers "".
 */
public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void register(Context context, String... senderIds) {
	}

	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}

	public static void unregister(Context context) {
	}

	public static void onDestroy(Context context) {
	}
}
