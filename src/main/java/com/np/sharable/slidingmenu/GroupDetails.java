package com.np.sharable.slidingmenu;

import android.widget.TextView;

import java.util.ArrayList;

public class GroupDetails {
	String name;
	ArrayList<ChildDetails> itemsList = new ArrayList<ChildDetails>();

	TextView headerView;

	TextView countertView;

	/**
	 * Gets the countert view.
	 * 
	 * @return the countert view
	 */
	public TextView getCountertView() {
		return countertView;
	}

	/**
	 * Sets the countert view.
	 * 
	 * @param counertView
	 *            the new countert view
	 */
	public void setCountertView(TextView counertView) {
		this.countertView = counertView;
	}

	/**
	 * Gets the header view.
	 * 
	 * @return the header view
	 */
	public TextView getHeaderView() {
		return headerView;
	}

	/**
	 * Sets the header view.
	 * 
	 * @param headerView
	 *            the new header view
	 */
	public void setHeaderView(TextView headerView) {
		this.headerView = headerView;
	}

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the items list.
	 * 
	 * @return the items list
	 */
	public ArrayList<ChildDetails> getItemsList() {
		return itemsList;
	}

	/**
	 * Sets the items list.
	 * 
	 * @param itemsList
	 *            the new items list
	 */
	public void setItemsList(ArrayList<ChildDetails> itemsList) {
		this.itemsList = itemsList;
	}

}
