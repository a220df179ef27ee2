/*
 * Bundles what is known about one transfer: the client it is with, the item being moved, and its
 * identifiers and counters. Values fixed at construction have only getters, while status, base
 * transfer id, type string and file flag can be changed later through setters.
 */
package com.np.sharable.transfer;

import com.np.sharable.ObelixClient;
import com.np.sharable.SharedItem;

public class FileTransferServiceInfo
{
	private ObelixClient 	client = null;
	private SharedItem 		item = null;
	/**
	 * Status code given by the caller and changed through setTransferstatus; its meaning is not
	 * defined in this class.
	 */
	private int				transferstatus;
	private int 			serviceType;
	private int 			clientTransferId;
	private int 			baseTransferId;
	private int 			myLOFRevisionNo;
	private DirectoryInfo 	dirInfo = null;
	private String			filesType;
	private boolean			isFile;
	
	/**
	 * baseTransferId, filesType and isFile are not set here, so they start as 0, null and false.
	 */
	public FileTransferServiceInfo(ObelixClient client, SharedItem sharedItem, int clientTransferId,
			int myLOFRevisionNo, DirectoryInfo dirInfo, int serviceType, int transferstatus)
	{
		this.client 		= client;
		this.item			= sharedItem;
		this.clientTransferId 	= clientTransferId;
		this.myLOFRevisionNo= myLOFRevisionNo;
		this.dirInfo		= dirInfo;
		this.serviceType	= serviceType;
		this.transferstatus	= transferstatus;		
	}
	
	/**
	 * Shortcut for transfers with no client transfer id, revision number or directory info, which
	 * default to 0, 0 and null.
	 */
	public FileTransferServiceInfo(ObelixClient client, SharedItem sharedItem, int serviceType, int transferstatus)
	{
		this(client, sharedItem, 0, 0, null,serviceType,transferstatus);		
	}
	
	public ObelixClient getClient() 
	{
		return client;
	}
	
	public int getClientTransferId() 
	{
		return clientTransferId;
	}
	
	public DirectoryInfo getDirInfo() 
	{
		return dirInfo;
	}
	
	public SharedItem getItem() 
	{
		return item;
	}	
	
	public int getMyLOFRevisionNo() 
	{
		return myLOFRevisionNo;
	}
	
	public int getServiceType() 
	{
		return serviceType;
	}	
	
	public int getTransferstatus() 
	{
		return transferstatus;
	}

	public void setTransferstatus(int transferstatus) 
	{
		this.transferstatus = transferstatus;
	}

	public int getBaseTransferId() 
	{
		return baseTransferId;
	}

	public void setBaseTransferId(int baseTransferId) 
	{
		this.baseTransferId = baseTransferId;
	}

	public String getFilesType() {
		return filesType;
	}

	public void setFilesType(String filesType) {
		this.filesType = filesType;
	}

	public boolean isFile() {
		return isFile;
	}

	public void setFile(boolean isFile) {
		this.isFile = isFile;
	}	
}
