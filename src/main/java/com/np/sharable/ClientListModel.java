/*
 * Keeps the client list in RemoteDeviceActivity.clientlistModel in step with the database and the
 * favorites store. process() finds a client by equals and skips the local device. It then either
 * replaces the listed entry, updating or re-adding its DB row, or adds the client to the DB and
 * appends it. processClientFavorite() records a favorite flag through FavoriteClientManager and
 * keeps or drops the listed entry by online status. Call getInstance with a context first, because
 * every DB and favorites call uses the static context saved on first creation.
 */
package com.np.sharable;

import android.content.Context;
import android.util.Log;

import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;
import com.np.sharable.server.FavoriteClientManager;
import com.np.sharable.util.ObelixUtil;

import java.io.IOException;

public class ClientListModel 
{
	private Logger logger;

	/**
	 * Lazily created single instance, and only the first caller's context is kept in myContext.
	 */
	private static ClientListModel cl = null;
	
	static Context myContext;

	private ClientListModel()
	{
		 try {
			// If this throws IOException the logger stays null and is passed as null to every
			// printLog call.
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}
	}

	public static ClientListModel getInstance(Context context) 
	{
		if (cl == null) 
		{
			cl = new ClientListModel();
			myContext = context;
		}
		return cl;
	}

	/**
	 * Linear search by equals that returns the first matching position, or -1 when nothing matches
	 * or the list is empty.
	 */
	public synchronized int getClientIndex(ObelixClient client) 
	{
		int index = -1;

		int len = RemoteDeviceActivity.clientlistModel.size();
		for (int i = 0; i < len; i++) 
		{
			if (RemoteDeviceActivity.clientlistModel.get(i).equals(client)) 
			{
				index = i;
				break;
			}
		}
		return index;
	}
	private final Object lock =new Object();
	/**
	 * Flag 2 adds the UUID to favorites and 3 removes it, while any other value only sets the
	 * listed client's status. The index is looked up before taking the lock.
	 */
	public void processClientFavorite(ObelixClient client, int flag)
	{
		int index = getClientIndex(client);
		synchronized (lock) 
		{
			Log.d("test"," With in synchronized block :: " + index);
			if (index >= 0) 
			{
				ObelixClient oldClient = RemoteDeviceActivity.clientlistModel.get(index);
				oldClient.setFavoriteStatus(flag);
				
				if(flag == 2)
				{
					FavoriteClientManager.getInstance(myContext).addClientToFavorite(oldClient.getUUID());
					
				}
				else if(flag == 3)
				{
					FavoriteClientManager.getInstance(myContext).removeFavorite(oldClient.getUUID());
				}
				
				// An online client stays at its index and an offline one is removed, then
				// observers are notified.
				if (client.isOnline()) 
				{
					RemoteDeviceActivity.clientlistModel.set(index, oldClient);
				} 
				else 
				{
					RemoteDeviceActivity.clientlistModel.remove(index);
				}
				ObelixUtil.notifyChangeRemoteDevice();
			} 
			else
			{
				// A client not in the list still has its favorite state recorded by UUID.
				if(flag == 2)
				{
					FavoriteClientManager.getInstance(myContext).addClientToFavorite(client.getUUID());
					
				}
				else if(flag == 3)
				{
					FavoriteClientManager.getInstance(myContext).removeFavorite(client.getUUID());

				}
				
			}

		}
	}
	
	// Returns the platform name of the listed client with the given UUID
	public String getClientPlatformName(String UUID)
	{
		// Stays null when no listed client has this UUID, and a null UUID argument cannot be used
		// since equals is called on it.
		String strDeviceName = null;
		
		int len = RemoteDeviceActivity.clientlistModel.size();
		for (int i = 0; i < len; i++) 
		{
			ObelixClient finalClient = RemoteDeviceActivity.clientlistModel.get(i);
			if(UUID.equals(finalClient.getUUID()))
			{
				strDeviceName = finalClient.getPlatformName();
				break;
			}
		}
		return strDeviceName;
	}
	
	public synchronized void process(ObelixClient client) 
	{
		int pos = getClientIndex(client);
		ObelixUtil.printLog(logger, "Index.." + pos);

		// Local Client
		/**
		 * Added to avoid the DB access for local client!
		 */
		if(client.getUUID().equals(DataSource.getInstance(myContext).getUserProfile().UUID)||
				client.getAddress().equals(ImageConstants.MY_IP))
			return; 
		
		// The same UUID only updates the DB row. A different UUID at the same address replaces the
		// row by removing it and then adding it. In every case the list slot gets the new object.
		if (pos >= 0) 
		{
			ObelixUtil.printLog(logger, "Client Already on UI.."+ client.getAddress());
			if(client.getUUID().equals(RemoteDeviceActivity.clientlistModel.get(pos).getUUID()))
			{
				DataSource.getInstance(myContext).updateClientDetails(client);
			}
			else
			{
				if(client.getAddress().equals(RemoteDeviceActivity.clientlistModel.get(pos).getAddress()))
				{
					DataSource.getInstance(myContext).removeClient(client);
					DataSource.getInstance(myContext).addClient(client);
					
				}
				
			}
			RemoteDeviceActivity.clientlistModel.set(pos, client);
		} 
		else 
		{
		    ObelixUtil.printLog(logger, "client.."+client.toString());
		    ObelixUtil.printLog(logger, "User.."+DataSource.getInstance(myContext).getUserProfile().NAME+"..."+DataSource.getInstance(myContext).getUserProfile().UUID);
			// The client is appended to the list even when the DB insert reports false.
			boolean dbresult = DataSource.getInstance(myContext).addClient(client);
			ObelixUtil.printLog(logger, "dbresult.."+dbresult);
			String name=getClass().getName();
			ObelixUtil.printLog(logger, name
					+ "..Add to list.." + client);
			RemoteDeviceActivity.clientlistModel.add(client);
			ObelixUtil.printLog(logger, "Client "+(dbresult?"":"not ")+"Added to DB");
		}
		ObelixUtil.printLog(logger, "clientlistModel Size.."+RemoteDeviceActivity.clientlistModel.size());
	}
}
