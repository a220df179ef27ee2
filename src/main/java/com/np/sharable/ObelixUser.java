/*
 * Holds a user's identity and profile: a UUID string, a name, an image, an image id and two
 * revision counters that both start at 0, with accessors and a one-line toString.
 */
package com.np.sharable;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.UUID;

public class ObelixUser implements Serializable {

	private String name;
	/**
	 * Public, so subclasses and other code read and write it directly as well as through getUUID
	 * and setUUID.
	 */
	public String uUID;

	protected int profileRevisionNo;
	protected int revisionNo;
	private Bitmap image;
	public int imageId;

	public ObelixUser(String name, Bitmap image) {
		// Generates a random UUID string when none is given.
		this(UUID.randomUUID().toString(), name, image);
	}

	/**
	 * Keeps the given UUID as is, null included; ObelixClient relies on this and sets the UUID
	 * itself afterwards.
	 */
	public ObelixUser(String uUID, String name, Bitmap image) {
		super();
		this.uUID = uUID;
		this.name = name;
		this.image = image;
		this.profileRevisionNo = 0;
		this.revisionNo = 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUUID() {
		return uUID;
	}

	public void setUUID(String uUID) {
		this.uUID = uUID;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public int getProfileRevisionNo() {
		return profileRevisionNo;
	}

	public void setProfileRevisionNo(int profileRevisionNo) {
		this.profileRevisionNo = profileRevisionNo;
	}

	public int getRevisionNo() {
		return revisionNo;
	}

	public void setRevisionNo(int revisionNo) {
		this.revisionNo = revisionNo;
	}

	public int getImageId() {
		return imageId;
	}
	
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Description : Obelix User");
		builder.append(" {UUID="); builder.append(uUID);
		builder.append(", Name="); builder.append(name);
		builder.append(", Profile Revision No.="); builder.append(profileRevisionNo);
		builder.append(", LOF Revision No.="); builder.append(revisionNo);
		builder.append("}");
		return builder.toString();
	}

}
