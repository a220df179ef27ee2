/*
 * Base for runnable transfer jobs: subclasses take a command through setCommand and can reset
 * their socket channel. The log helpers forward messages to a logger obtained at construction.
 */
package com.np.sharable.transfer;

import com.np.sharable.logger.Logger;
import com.np.sharable.util.ObelixUtil;

import java.io.IOException;

public abstract class FileTransferService implements Runnable 
{
	private Logger logger = null;		
	protected int baseTransferId;	
	
	public FileTransferService()
	{
		// logger
		try 
		{
			logger = Logger.getInstance(true);					
		} 
		catch (IOException e) { }
	}	
	
	protected void log(String log)
	{
		// Messages of 5120 characters or more are dropped without any output.
		if (log.length()<5*1024)
		{
			ObelixUtil.printLog(logger,log);
		}		
	}
	
	protected void log(int serviceType, String log)
	{
		if (log.length()<5*1024)
		{
			// The service type number is prefixed straight onto the message, with no separator.
			ObelixUtil.printLog(logger,new StringBuilder().append(serviceType).append(log).toString());
		}		
	}

	public int getBaseTransferId() {
		return baseTransferId;
	}

	public void setBaseTransferId(int baseTransferId) {
		this.baseTransferId = baseTransferId;
	}	
	
	public abstract void setCommand(int reqType, int resType, boolean doRunSync);
	public void run() { }
	
	public abstract void resetSocketChannel();
}
