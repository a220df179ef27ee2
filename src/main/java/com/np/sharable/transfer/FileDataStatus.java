/*
 * Pairs a file with a flag telling whether it contains data.
 */
package com.np.sharable.transfer;

import java.io.File;

public class FileDataStatus
{
	public File file 				= null;
	public boolean isContainsData	= false;
	
	public FileDataStatus()
	{
		
	}
}
