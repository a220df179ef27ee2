/*
 * Immutable record of one file within a transfer: its sequence position, name, parent path,
 * last-modified time and chunk progress. The shorter constructors all delegate to the full one and
 * fill missing values with zero, so a record can be built before its id, transfer id or chunk
 * counts are known.
 */
package com.np.sharable.transfer;

public class Transaction 
{
	private int id;
	private int transferId;
	private int fileSequenceNo;
	private String fileName;
	private String fileParent;
	private long fileLastModified;
	/**
	 * Chunk progress is a pair of plain counts, e.g. 4 of 10 received; no ratio or check against
	 * totalChunks is kept here.
	 */
	private int receivedChunks;
	private int totalChunks;
	
	/**
	 * Leaves id, transfer id, last-modified time and both chunk counts at zero.
	 */
	public Transaction(int fileSequenceNo, String fileName, String fileParent)
	{
		this(0, 0, fileSequenceNo, fileName, fileParent, 0, 0, 0);
	}
	
	public Transaction(int transferId, int fileSequenceNo, String fileName, String fileParent, long fileLastModified)
	{
		this(0, transferId, fileSequenceNo, fileName, fileParent, fileLastModified, 0, 0);
	}
	
	public Transaction(int transferId, int fileSequenceNo, String fileName, String fileParent, long fileLastModified,
			int receivedChunks, int totalChunks) 
	{
		this(0, transferId, fileSequenceNo, fileName, fileParent, fileLastModified, receivedChunks, totalChunks);
	}
	
	public Transaction(int id, int transferId, int fileSequenceNo, String fileName, String fileParent, 
			long fileLastModified, int receivedChunks, int totalChunks) 
	{		
		this.id = id;
		this.transferId = transferId;
		this.fileSequenceNo = fileSequenceNo;
		this.fileName = fileName;
		this.fileParent = fileParent;
		this.fileLastModified = fileLastModified;
		this.receivedChunks = receivedChunks;
		this.totalChunks = totalChunks;
	}
	
	public int getId() 
	{
		return id;
	}
	
	public int getTransferId() 
	{
		return transferId;
	}
	
	public int getFileSequenceNo() 
	{
		return fileSequenceNo;
	}
	
	public String getFileName() 
	{
		return fileName;
	}
	
	public String getFileParent() 
	{
		return fileParent;
	}
	
	public long getFileLastModified() 
	{
		return fileLastModified;
	}
	
	public int getReceivedChunks() 
	{
		return receivedChunks;
	}
	public int getTotalChunks()
	{
		return totalChunks;
	}
}
