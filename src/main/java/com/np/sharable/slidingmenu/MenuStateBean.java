package com.np.sharable.slidingmenu;

/**
 * Holds the expanded state of a sliding menu item
 * 
 * 
 */
public class MenuStateBean {

	boolean isExpanded;

	/**
	 * Gets the isExpanded state of the menu
	 * 
	 * @return the expanded state
	 */
	public boolean isExpanded() {
		return isExpanded;
	}

	/**
	 * Sets menu as expanded.
	 * 
	 * @param isExpanded
	 *            the new state
	 */
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
};
