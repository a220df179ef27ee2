/*
 * Loads database settings from a classpath resource, defaulting to property/db.properties, and
 * keeps them in one Properties object that getProperties loads on first use.
 */
package com.np.sharable.db;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DatabaseProperties {

	private Properties properties = null;

	public void loadProperties() throws IOException {
		loadProperties("");
	}

	public void loadProperties(String fileName) throws IOException {
		String filePath = "";
		if (fileName.length() == 0) {
			filePath = "property/db.properties";
		} else {
			filePath = fileName;
		}
		ClassLoader loader = DatabaseProperties.class.getClassLoader();
		InputStream inFile = loader.getResourceAsStream(filePath);
		if (inFile == null) {
			throw new IOException("Resource not found: " + filePath);
		}
		// Replaced only after the resource is found, so a missing file keeps any earlier settings.
		properties = new Properties();
		properties.load(inFile);
		inFile.close();
	}

	public Properties getProperties() {
		// Returns null if the default resource can't be loaded.
		if (properties == null) {
			try {
				loadProperties();
			} catch (IOException ex) {
			}
		}
		return properties;
	}
}
