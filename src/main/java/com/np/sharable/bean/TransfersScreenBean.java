package com.np.sharable.bean;

/**
 * Holds one row of the transfers screens (a transfer or a group of transfers)
 */
public class TransfersScreenBean {

	public int transferId;
	public int clientTransferId;
	public int groupTransferId;
	public int noOfTransfers;
	public String clientName;
	public String clientUUID;
	public String clientaddress;
	public long clockStampTime;
	public long date;
	public String fileName;
	public String filePath;
	public String fileType;
	public String filesType;
	public boolean file;
	public int status;
	public int transferType;

}
