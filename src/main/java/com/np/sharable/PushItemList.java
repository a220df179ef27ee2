/*
 * Serializable holder for a vector of shared items, stored and returned by reference.
 */
package com.np.sharable;

import java.io.Serializable;
import java.util.Vector;

public class PushItemList implements Serializable
{
	/**
	 * Null until the setter is called.
	 */
	Vector<SharedItem> sharedList=null;

	public Vector<SharedItem> getSharedList()
	{
		return sharedList;
	}

	public void setSharedList(Vector<SharedItem> sharedItemsList)
	{
		this.sharedList = sharedItemsList;
	}

}
