package com.np.sharable.slidingmenu;

/**
 * To keep details about the items in the drawer
 * 
 * 
 */
public class ChildDetails {
	String name;

	/**
	 * Get name
	 * 
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * set name
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

}
