/*
 * Describes a remote peer. It extends ObelixUser with a network address, an adapter, platform
 * details, a version, a chunk size, favourite state, a selection flag, an online flag and a
 * timestamp. Every convenience constructor delegates to the thirteen-argument constructor and
 * fills omitted values with 0 or null, so that constructor is the one place fields are set at
 * creation. Two clients are equal by UUID when this one has one, otherwise by address plus
 * adapter.
 */
package com.np.sharable;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ObelixClient extends ObelixUser implements Serializable {
	/**
	 * Values meant for favoriteStatus; setFavoriteStatus stores any int without checking that it
	 * is one of these.
	 */
	public final static int NOT_FAVORITE = 0;
	public final static int PARTIAL_FAVORITE = 1;
	public final static int FAVORITE = 2;
	public final static int UNFAVORITE = 3;

	private int favoriteStatus;

	private Bitmap imageBitmap;

	private boolean selected;

	private long timeStamp;

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	private boolean online;

	public int getFavoriteStatus() {
		return favoriteStatus;
	}

	public void setFavoriteStatus(int favoriteStatus) {
		this.favoriteStatus = favoriteStatus;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public ObelixClient(String address, String fromAdapter) {
		// Minimal form: client id, image number, chunk size, timestamp and revision are all 0, and
		// the UUID and the other strings are null.
		this(0, address, fromAdapter, null, null, null, 0, null, null, null, 0,
				0, 0);
	}

	public ObelixClient(String address, String fromAdapter, String uuid) {
		this(0, address, fromAdapter, uuid, null, null, 0, null, null, null, 0,
				0, 0);
	}

	public ObelixClient(String address, String fromAdapter, String uuid,
			String name, Bitmap image, String platform, String version,
			long chunkSize) {
		// The Bitmap goes to ObelixUser's image, and imageNo stays 0.
		this(0, address, fromAdapter, uuid, name, image, 0, platform, null,
				version, chunkSize, 0, 0);
	}

	public ObelixClient(String address, String fromAdapter, String uuid,
			String name, int imageNo, String platform, String platformName,
			String version, long chunkSize, long timeStamp,
			int profile_revision_no) {
		// The only convenience form that carries a timestamp and a profile revision number
		// through.
		this(0, address, fromAdapter, uuid, name, null, imageNo, platform,
				platformName, version, chunkSize, timeStamp,
				profile_revision_no);
	}

	public ObelixClient(String address, String fromAdapter, String uuid,
			String name, long chunkSize) {
		this(0, address, fromAdapter, uuid, name, null, 0, null, null, null,
				chunkSize, 0, 0);
	}

	public ObelixClient(String address, String fromAdapter, String uuid,
			String name, int imageNo, String platform) {
		// The same platform string fills both platform and platformName.
		this(0, address, fromAdapter, uuid, name, null, imageNo, platform,
				platform, null, 0, 0, 0);
	}

	public ObelixClient(int clientId, String address, String fromAdapter,
			String uuid, String name, Bitmap image, int imageNo,
			String platform, String platformName, String version,
			long chunkSize, long timeStamp, int profile_revision_no) {
		// Passing a null UUID selects the three-argument ObelixUser constructor, so no random UUID
		// is generated; uUID is then set to the given uuid, which may itself be null.
		super(null, name, image);
		this.clientId = clientId;
		this.uUID = uuid;
		this.address = address;
		this.fromAdapter = fromAdapter;
		this.imageNo = imageNo;
		this.profileRevisionNo = profile_revision_no;
		// Both revision counters start from the same profile_revision_no.
		this.revisionNo = profile_revision_no;
		this.platform = platform;
		this.platformName = platformName;
		this.version = version;
		this.chunkSize = chunkSize;
		this.timeStamp = timeStamp;
	}

	private String platformName;

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public int getImageNo() {
		return imageNo;
	}

	public void setImageNo(int imageNo) {
		this.imageNo = imageNo;
	}

	private int imageNo;

	public String getFromAdapter() {
		return fromAdapter;
	}

	public void setFromAdapter(String fromAdapter) {
		this.fromAdapter = fromAdapter;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getChunkSize() {
		return chunkSize;
	}

	public void setChunkSize(long chunkSize) {
		this.chunkSize = chunkSize;
	}

	private long chunkSize;

	private int clientId;
	private String address;
	private String fromAdapter;
	private String platform;
	private String version;

	@Override
	public boolean equals(Object obj) {

		// Matches when this client's UUID is non-null and equals the other's. Otherwise, including
		// when both UUIDs are set but differ, it matches when address and fromAdapter are both
		// equal. For example, UUIDs "a" and "b" with the same address and adapter still compare
		// equal.
		boolean result = false;
		if (obj != null && obj instanceof ObelixClient) {
			ObelixClient objIn = (ObelixClient) obj;
			if (uUID != null && uUID.equals(objIn.uUID)) {
				result = true;
			} else if (address.equals(objIn.address)
					&& fromAdapter.equals(objIn.fromAdapter)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		// Lists the id, address, adapter, UUID, name, both revision numbers, platform, version and
		// chunk size; favourite, online, selection and timestamp are left out.
		StringBuilder builder = new StringBuilder();
		builder.append("Description : Obelix Client");
		builder.append(" {Client Id=" + clientId);
		builder.append(", Remote Address=" + address);
		builder.append(", From Adapter=" + fromAdapter);
		builder.append(", UUID=" + uUID);
		builder.append(", Name=" + getName());
		builder.append(", Profile Revision No.=" + profileRevisionNo);
		builder.append(", LOF Revision No.=" + revisionNo);
		builder.append(", Plateform.=" + platform);
		builder.append(", Version.=" + version);
		builder.append(", Chunk Size.=" + chunkSize);
		builder.append("}");

		return builder.toString();
	}

}
