package com.np.sharable.api.usagemetrics;

/**
 * A bean implementation class for defining transfer metrics data.
 *
 *
 */
public class TransferMetricsItem {

	// File extension string
	private String fileExt;
	
	// Number of files transferred
	private int fileCount;
	
	// Total size
	private long totalSize;
	
	/**
	 * Constructor.
	 *
	 * @param fileExt
	 * @param fileCount
	 * @param totalSize
	 */
	public TransferMetricsItem(String fileExt, int fileCount, long totalSize) {
		this.fileExt = fileExt;
		this.fileCount = fileCount;
		this.totalSize = totalSize;
	}

	/**
	 * Getter method for fileCount.
	 * 
	 * @return the fileCount
	 */
	public int getFileCount() {
		return fileCount;
	}
	
	/**
	 * Getter method for fileExt.
	 * 
	 * @return the fileExt
	 */
	public String getFileExt() {
		return fileExt;
	}	
	
	/**
	 * Getter method for totalSize.
	 * 
	 * @return the totalSize
	 */
	public long getTotalSize() {
		return totalSize;
	}	
	
	/**
	 * Setter method for fileCount.
	 * 
	 * @param fileCount the fileCount to set
	 */
	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}	
	
	/**
	 * Setter method for totalSize.
	 * 
	 * @param totalSize the totalSize to set
	 */
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}		
	
}
