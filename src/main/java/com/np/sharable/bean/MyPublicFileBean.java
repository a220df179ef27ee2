package com.np.sharable.bean;

/**
 * Holds an item of the public files list: its name, count and icon
 */
public class MyPublicFileBean {

	String itemName;
	String count;
	int itemResourceId;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getItemResourceId() {
		return itemResourceId;
	}

	public void setItemResourceId(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

}
