/*
 * Holds process-wide transfer size limits, platform strings, a logging level and a usage flag in a
 * lazily created singleton, and loads properties from a file on request. The size limits are set
 * once, in the private constructor, from the device API level.
 */
package com.np.sharable;

import android.os.Build;

import com.np.sharable.db.DatabaseProperties;
import com.np.sharable.logger.Logger;

import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class Application {
	/**
	 * Created on the first getInstance call and kept for the rest of the process.
	 */
	private static Application application = null;

	public long MAX_SIZE_CHUNK;
	public long MAX_SIZE_RECEIVING;
	public long MAX_RECEIVING_SIZE;
	public String PLATFORM;
	public String VERSION;
	public String LANGUAGE;
	public String PLATFORM_NAME = "";

	private int loggingLevel = 0;

	 public boolean usageDataRequiredToSend = true;
	
	private Set<String> clientsList = new HashSet<String>();

	private Application() {
		setDataLimit();
	}

	private void setDataLimit() {
		// API levels above 10 get a 2 MiB chunk of 2097152 bytes; level 10 and below get 1 MiB.
		if (Build.VERSION.SDK_INT > 10)
			MAX_SIZE_CHUNK = 2097152;
		else
			MAX_SIZE_CHUNK = 1048576;
		
		// Room for two chunks plus 512 bytes: 2097152 * 2 + 512 = 4194816 on newer devices and
		// 2097664 on older ones. The next field gets the same value.
		MAX_SIZE_RECEIVING = (MAX_SIZE_CHUNK) * 2 + 512;
		MAX_RECEIVING_SIZE = (MAX_SIZE_CHUNK) * 2 + 512;
		PLATFORM = "Android";
		VERSION = "1.2.8";
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two instances.
	 */
	public synchronized static Application getInstance() {
		if (application == null) {
			application = new Application();
		}
		return application;
	}

	public int getLoggingLevel() {
		return loggingLevel;
	}

	public void setLoggingLevel(int loggingLevel) {
		this.loggingLevel = loggingLevel;
	}

	public static void setLooksAndFeel(String lookAndFeelClassName) {
		try {
			// Calls Logger.getInstance(true) and drops any IOException it throws.
			Logger.getInstance(true);
		} catch (IOException ioex) {
		}
	}

	public Properties getApplicationProperties() {
		DatabaseProperties databaseProperties = new DatabaseProperties();
		String filePath = "obelix.properties";
		boolean isPropertyLoaded = true;
		try {
			databaseProperties.loadProperties(filePath);
		} catch (IOException ioException) {
			isPropertyLoaded = false;
		}
		// Returns null rather than an empty Properties when loading fails, so callers must check
		// for null.
		return isPropertyLoaded ? databaseProperties.getProperties() : null;
	}
}
