/*
 * A plain holder of four public, mutable string fields, with no behaviour of its own.
 */
package com.np.sharable.contacts;

public class ContactDataBean {
	
	public String parent;
	public String type;
	public String value;
	public String customLabel;

}
