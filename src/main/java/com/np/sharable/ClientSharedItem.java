/*
 * A SharedItem tied to a remote client id whose list() asks DataSource for the names of files that
 * client shares under this item's file id. Every constructor chains to the nine-argument one,
 * defaulting date, and size where not given, to 0.
 */
package com.np.sharable;

import android.content.Context;

import com.np.sharable.db.DataSource;

public class ClientSharedItem extends SharedItem 
{
	private int clientId;
	Context context;
	

	public ClientSharedItem(int clientId,String name, Context context) 
	{
		this(clientId, 0, name, 0, false,0,0,"",context);
	}

	/**
	 * Built with a null context, so list() on this item passes null to DataSource.getInstance.
	 */
	public ClientSharedItem(ClientSharedItemView item) 
	{
		this(item.getClientId(), item.getId(), item.getName(), item.getBaseId(), 
				item.isFile(),0,0,"",null);
	}
	
	public ClientSharedItem(int cleitnid, int id, String name, int baseId, boolean flag ,Context context  ) 
	{
		this(cleitnid,id, name, baseId, flag,0,0,"",context);
	}
	
	public ClientSharedItem(int cleitnid, int id, String name, int baseId, boolean flag ,long size, Context context ) 
	{
		this(cleitnid,id, name, baseId, flag,0,size,"",context);
	}

	public ClientSharedItem(int cleitnid, int id, String name, int baseId, boolean flag,long date,long size , String subDir, Context context) 
	{
		super(id, name, baseId, flag,date,size,subDir);
		clientId = cleitnid;
		this.context = context;
	}

	public int getClientId() 
	{
		return clientId;
	}

	@Override
	public String[] list()
	{
		return DataSource.getInstance(context).getClientSharedFilesName(
				clientId, super.getFileId());
	}
	
	

	@Override
	public String toString() 
	{
		return "Description : Client Shared Item {clientId=" + clientId + ", "
				+ super.getString() + "}";
	}
}
