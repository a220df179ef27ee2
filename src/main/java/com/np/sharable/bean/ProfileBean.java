package com.np.sharable.bean;

/**
 * Holds the user profile (the row of the PROFILE table)
 */
public class ProfileBean {

	public String UUID;
	public String NAME;
	public byte[] IMAGE;
	public int imageNo;
	public String PROFILE_IMAGE_PATH;
	public String platefrom;
	public int PROFILE_REVISION_NO;
	public int LOF_REVISION_NO;
	public long CLOCK_STAMP;

}
