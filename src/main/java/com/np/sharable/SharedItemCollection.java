/*
 * A Serializable holder for a list of SharedItem entries, which are read and replaced as a whole
 * through its getter and setter.
 */
package com.np.sharable;

import java.io.Serializable;
import java.util.ArrayList;

public class SharedItemCollection implements Serializable {
	ArrayList<SharedItem> sharedItem;
	public ArrayList<SharedItem> getSharedItem() {
		return sharedItem;
	}

	public void setSharedItem(ArrayList<SharedItem> sharedItem) {
		this.sharedItem = sharedItem;
	}

}
