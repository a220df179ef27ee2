/*
 * Mutable counters for a directory's files, folders, items and byte size, each starting at zero.
 */
package com.np.sharable.transfer;

public class DirectoryInfo
{
    public int    fileCount     = 0;
    public int    folderCount  	= 0;
    public long   size       	= 0;
    public int	  itemCount		= 0;
    
    public DirectoryInfo()
    {
    	
    }
}
