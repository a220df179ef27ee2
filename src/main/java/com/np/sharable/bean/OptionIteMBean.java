package com.np.sharable.bean;

/**
 * Holds an option of the my device list: its name and icon
 */
public class OptionIteMBean {

	String itemName;
	int itemResourceId;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getItemResourceId() {
		return itemResourceId;
	}

	public void setItemResourceId(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

}
