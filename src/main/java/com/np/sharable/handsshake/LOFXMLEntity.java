/*
 * Holds one record of an adapter name, address, uUID, revision number and file id, set only by the
 * constructor and read back through getters, since the class has no setters.
 */
package com.np.sharable.handsshake;

public class LOFXMLEntity {

	private String fromAdapter;
	private String address;
	private String uUID;
	private int revisionNo;
	private int fileId;

	public LOFXMLEntity(String fromAdapter, String address, String uUID,
			int revisionNo, int fileId) {
		this.fromAdapter = fromAdapter;
		this.address = address;
		this.uUID = uUID;
		this.revisionNo = revisionNo;
		this.fileId = fileId;
	}

	public String getAddress() {
		return address;
	}

	public String getFromAdapter() {
		return fromAdapter;
	}

	public int getRevisionNo() {
		return revisionNo;
	}

	public String getUUID() {
		return uUID;
	}
	
	public int getFileId(){
		return fileId;
	}
	
	@Override
	public String toString() {
		// The text lists every field except fileId, so entities differing only in file id print
		// identically.
		return "Description : LOF XML Entity {" + "fromAdapter="
				+ fromAdapter + ", " + "address=" + address + ", " + "uUID=" + uUID + ", "
				+ "revisionNo=" + revisionNo + "}";
	}
}
