package com.np.sharable.bean;

/**
 * Holds an item of the settings list
 */
public class SettingScreenListItems {

	String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
