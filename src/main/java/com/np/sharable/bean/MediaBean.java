package com.np.sharable.bean;

/**
 * Holds a media file as read from the media store
 */
public class MediaBean {

	public String path;
	public String name;
	public String size;
	public String lastmodifiedDate;

}
