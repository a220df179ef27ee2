/*
 * Mutable holder for one contact's id, name and number plus a selected flag; the number has a
 * setter but no getter, and selected starts false until setSelected is called.
 */
package com.np.sharable.bean;

/**
 * Holds a contact of the device contact list
 */
public class ContactsBean {

	String id;
	String contact_name;
	String contact_number;
	boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public void setContact_number(String contact_number) {
		this.contact_number = contact_number;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
