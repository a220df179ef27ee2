package com.np.sharable.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import com.np.sharable.ObelixClient;
import com.np.sharable.SharedItem;
import com.np.sharable.TransferDetailsByMusicAndContactsActivity;
import com.np.sharable.bean.ProfileBean;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.fragment.PublicFileListViewDetailFragment;
import com.np.sharable.logger.Logger;
import com.np.sharable.util.ObelixUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/*
 * Database helpers that read and update shared file lists, transfers,
 * adapters, handshakes and the user profile.
 */
public class DataSource implements DatabaseConstants {
	
	private Logger logger;
	
	private static SQLiteHelper dbHelper;
	private SQLiteDatabase database;
	private static Context myContext;
	
	
	/**
	 * Returns all music and contacts files of the given file type in MY_LOF table,
	 * grouped by date; a date group is split into further groups of at most
	 * noOfItemInGroup items
	 * @return
	 */
	public LinkedHashMap<String, ArrayList<SharedItem>> getAllMusicAndContactsPublicFiles(int fileTypeId,int noOfItemInGroup) {
		LinkedHashMap<String, ArrayList<SharedItem>> dateSharedItemList = new LinkedHashMap<String, ArrayList<SharedItem>>();
		ArrayList<SharedItem> itemList = null;
		SharedItem item = null;
		int gridItemCount = noOfItemInGroup;
		int setCount = 0;
		int i = 1;
		database = dbHelper.getReadableDatabase();
		try {
			String whereClause = "FILE_TYPE" + "=?";
			String[] arg = { String.valueOf(fileTypeId)};
			Cursor cur = database.query("MY_LOF", null, whereClause, arg,
					null, null, null);
			long id; 
			String isFile, uri;
			boolean file;
			String absolutePath;

			cur.moveToNext();
			while (!cur.isAfterLast()) {
				isFile = cur.getString(cur.getColumnIndex("IS_FILE"));
				file = ("Y".equals(isFile)) ? true : false;
				absolutePath = "";
				item = new SharedItem(cur.getInt(cur.getColumnIndex("FILE_ID")),
						cur.getString(cur.getColumnIndex("NAME")),
						cur.getString(cur.getColumnIndex("PARENT_PATH")),
						cur.getString(cur.getColumnIndex("ASSET_URL")), 
						cur.getInt(cur.getColumnIndex("BASE_FILE_ID")),
						file, 
						cur.getInt(cur.getColumnIndex("ACCESS_LEVEL")),
						cur.getLong(cur.getColumnIndex("LAST_MODIFIED")),
						cur.getLong(cur.getColumnIndex("SIZE")), 
						absolutePath);
				id = cur.getLong(cur.getColumnIndex("CLOCK_STAMP"));
				
				if(item.getFileName().equals("Public")){
					item.getBaseFileId();
				}
				uri = ObelixUtil.convertMiliSecondToDate(id);
				if(dateSharedItemList.containsKey(uri)){
					
					if(dateSharedItemList.get(uri).size() >= gridItemCount){
						if(dateSharedItemList.containsKey(uri+"("+setCount+")")){
							if(dateSharedItemList.get(uri+"("+setCount+")").size() < gridItemCount){
								dateSharedItemList.get(uri+"("+setCount+")").add(item);
						}else{
							itemList = new ArrayList<SharedItem>();
							itemList.add(item);
							setCount++;
							dateSharedItemList.put(uri+"("+setCount+")",itemList);
						}
						}else{
							itemList = new ArrayList<SharedItem>();
							itemList.add(item);
							dateSharedItemList.put(uri+"("+setCount+")",itemList);
						}
					}else{
						dateSharedItemList.get(uri).add(item);
					}
					
					PublicFileListViewDetailFragment.imageCountMap.put(uri, i++);
					
				}else{
					
					itemList = new ArrayList<SharedItem>();
					itemList.add(item);
					dateSharedItemList.put(uri, itemList);
					// a new date restarts the image count
					i = 1;
					PublicFileListViewDetailFragment.imageCountMap.put(uri, i++);
				}
			
				cur.moveToNext();
				}
			cur.close();
		} catch (SQLException e) {
			ObelixUtil.printLog(logger, "" + e);
		}
		return dateSharedItemList;
	}
	
	/**
	 * Returns all music and contacts transferred files in TRANSFER table,
	 * grouped by date
	 * @param fileTypeId 
	 * @param noOfItemInGroup
	 * @return
	 */
	public LinkedHashMap<String, ArrayList<TransfersScreenBean>> getAllMusicAndContactsTransferredFiles(int fileTypeId,int noOfItemInGroup) {
		LinkedHashMap<String,ArrayList<TransfersScreenBean>> dateSharedItemList = new LinkedHashMap<String, ArrayList<TransfersScreenBean>>();
		ArrayList<TransfersScreenBean> itemList = null;
		TransfersScreenBean item = null;
		int gridItemCount = noOfItemInGroup;
		int setCount = 0;
		int i = 1;
		database = dbHelper.getReadableDatabase();
		try {
			String whereClause = "FILE_NAME" + "=?";
			String[] arg = { String.valueOf(fileTypeId)};
			Cursor cur = database.query("TRANSFER", null, whereClause, arg,
					null, null, null);
			long id; 
			String uri;
			cur.moveToNext();
			while (!cur.isAfterLast()) {
				
				item = new TransfersScreenBean();
				
				item.fileName = cur.getString(cur.getColumnIndex("FILE_NAME"));
				id = cur.getLong(cur.getColumnIndex("CLOCK_STAMP"));
				
				uri = ObelixUtil.convertMiliSecondToDate(id);
				
				if(dateSharedItemList.containsKey(uri)){
					
					if(dateSharedItemList.get(uri).size() >= gridItemCount){
						if(dateSharedItemList.containsKey(uri+"("+setCount+")")){
							if(dateSharedItemList.get(uri+"("+setCount+")").size() < gridItemCount){
								dateSharedItemList.get(uri+"("+setCount+")").add(item);
						}else{
							itemList = new ArrayList<TransfersScreenBean>();
							itemList.add(item);
							setCount++;
							dateSharedItemList.put(uri+"("+setCount+")",itemList);
						}
						}else{
							itemList = new ArrayList<TransfersScreenBean>();
							itemList.add(item);
							dateSharedItemList.put(uri+"("+setCount+")",itemList);
						}
					}else{
						dateSharedItemList.get(uri).add(item);
					}
					
					TransferDetailsByMusicAndContactsActivity.imageCountMap.put(uri, i++);
					
				}else{
					
					itemList = new ArrayList<TransfersScreenBean>();
					itemList.add(item);
					dateSharedItemList.put(uri, itemList);
					// a new date restarts the image count
					i = 1;
					TransferDetailsByMusicAndContactsActivity.imageCountMap.put(uri, i++);
				}
				
				cur.moveToNext();
				}
			cur.close();
		} catch (SQLException e) {
			ObelixUtil.printLog(logger, "" + e);
		}
		return dateSharedItemList;		
	}
	
	/**
	 * Returns all selected items based on id, leaving out the
	 * root "Public" directory
	 * @return
	 */
	public ArrayList<SharedItem> getAllSelectedItems(int itemId) {
		ArrayList<SharedItem> dateSharedItemList = new ArrayList<SharedItem>();
		database = dbHelper.getReadableDatabase();
		try {
			String whereClause = "FILE_ID" + "=?";
			String[] arg = { String.valueOf(itemId)};
			Cursor cur = database.query("MY_LOF", null, whereClause, arg,
					null, null, null);
			long id; 
			String isFile;
			boolean file;
			String absolutePath;
			SharedItem item;

			cur.moveToNext();
			while (!cur.isAfterLast()) {
				isFile = cur.getString(cur.getColumnIndex("IS_FILE"));
				file = ("Y".equals(isFile)) ? true : false;
				absolutePath = "";
				item = new SharedItem(cur.getInt(cur.getColumnIndex("FILE_ID")),
						cur.getString(cur.getColumnIndex("NAME")),
						cur.getString(cur.getColumnIndex("PARENT_PATH")),
						cur.getString(cur.getColumnIndex("ASSET_URL")), 
						cur.getInt(cur.getColumnIndex("BASE_FILE_ID")),
						file, 
						cur.getInt(cur.getColumnIndex("ACCESS_LEVEL")),
						cur.getLong(cur.getColumnIndex("LAST_MODIFIED")),
						cur.getLong(cur.getColumnIndex("SIZE")), 
						absolutePath);
				id = cur.getLong(cur.getColumnIndex("CLOCK_STAMP"));
				
				if(!item.getFileName().equals("Public") || item.getBaseFileId() != 0){
					dateSharedItemList.add(item);
				}
				ObelixUtil.convertMiliSecondToDate(id);
				cur.moveToNext();
				}
			cur.close();
		} catch (SQLException e) {
			ObelixUtil.printLog(logger, "" + e);
		}
		return dateSharedItemList;
	}
	
	/**
	 * Returns all child sub-directories id present directly under the given parent path
	 * @param parentPath
	 * @return
	 */
	private List<Integer> getMyPublicChildDirsId(String parentPath) {
		List<Integer> itemList = new LinkedList<Integer>();
		database = dbHelper.getReadableDatabase();
		try {
			String[] columns = { "FILE_ID" };
			String whereClause = "PARENT_PATH" 
					+ "=? and " +  "IS_FILE" + "=? and "
					+ "ACCESS_LEVEL" +"=?";
			String[] args = { parentPath, "N",
					String.valueOf(2) };
			Cursor cur = database.query("MY_LOF", columns, whereClause, args,
					null, null, null);
			if (cur.moveToFirst()) {
				do {
					itemList.add(cur.getInt(0));
				} while (cur.moveToNext());
			}
			cur.close();
		} catch (SQLException e) {
			ObelixUtil.printLog(logger, "" + e);
		}
		return itemList;
	}
	
	/**
	 * returns the file IDs of all shared files with base id as baseFileID
	 * @param baseFileId
	 * @return
	 */
	public List<Integer> getSharedFilesId(int baseFileId) {
		List<Integer> itemList = new LinkedList<Integer>();
		try {
			String[] columns = { "FILE_ID" };
			String whereClause = "BASE_FILE_ID" + "=?";
			String[] args = { String.valueOf(baseFileId)};
			
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}			
			Cursor cur = database.query("MY_LOF", columns, whereClause, args,
					null, null, null);
			if (cur.moveToFirst()) {
				while(!cur.isAfterLast()) {
					itemList.add(cur.getInt(0));
					cur.moveToNext();
				} //end of while				
			}//end of if
			cur.close();
		} catch (SQLException e) {
			ObelixUtil.printLog(logger, "" + e);
		}
		return itemList;
	}
	
	/**
	 * Refreshes MY_LOF by updating its revision number
	 */
	public void refreshMyLOF(){
		updateLOFRevisionNo();
	}
	
	/**
	 * Removes a file record, or a whole directory tree, from MY_LOF
	 * @param file
	 * @return
	 */
	public boolean removeFile(SharedItem file) {
		boolean success;
		
		if (file.isFile()) {
			success = updateSharedTable(new SharedItem[]{file}, 3);
		} else {
			success = false;
			try{
				database = dbHelper.getWritableDatabase();
				success = removeFileTree(file.getFileId());
			} catch (Exception e) {
				ObelixUtil.printLog(logger, "Exception in removeFile::"+e);
			}
		}
		return success;
	}
	
		
	
	/**
	 * returns producer transfer type for the given producer transfer id
	 * @param prodTransferId
	 * @return
	 */
	public int getProducerTransferType(int prodTransferId) {
		int prodTransferType = 0;
		
		database = dbHelper.getReadableDatabase();
		try {
			String[] columns = { "TYPE" };
			String whereClause = "TRANSFER_ID" + "=?";
			String[] args = { String.valueOf(prodTransferId) };
			Cursor cur = database.query("TRANSFER", columns, whereClause, args,
					null, null, null);
			if (cur.moveToFirst()) {
				prodTransferType = cur.getInt(cur.getColumnIndex("TYPE"));
			}//if ends
			cur.close();
		} catch (SQLException e) {
			ObelixUtil.printLog(logger, "" + e);
		}
		return prodTransferType;
	}
	
	
	/**
	 * returns the client information - like UUID, Name and chunk size
	 * for the given transferId
	 * @param transferId
	 * @param client
	 * @return
	 */
	public ObelixClient getTransferClientInfo(int transferId, ObelixClient client) {
		SQLiteHelper dbHelper = new SQLiteHelper(myContext);
			database = dbHelper.getReadableDatabase();
		
		try {
			String[] columns = { "CLIENT_UUID", "CLIENT_NAME", "CLIENT_CHUNK_SIZE" };
			String whereClause = "TRANSFER_ID" + "=?";
			String[] args = { String.valueOf(transferId) };
			Cursor cur = database.query("TRANSFER", columns, whereClause, args,
					null, null, null);
			if (cur.moveToFirst()) {
				client.setUUID(cur.getString(cur.getColumnIndex("CLIENT_UUID")));
				client.setName(cur.getString(cur.getColumnIndex("CLIENT_NAME")));
				client.setChunkSize(cur.getLong(cur.getColumnIndex("CLIENT_CHUNK_SIZE")));			
			}//if ends			
			cur.close();
		} catch (SQLException e) {
			ObelixUtil.printLog(logger, "" + e);
		}
		return client;
	}

	public String[] getNetworkSSId()
	    {
	        Cursor c = null;
	        String result[]= new String[2];
			database = dbHelper.getReadableDatabase();
	        try
	        {
	             c = database.query("ADAPTERS",new String[] { "IPV4_ADDRESS","NETWORK_SSID" },null,null,null,null,null);
	            ObelixUtil.printLog(logger, "adpt count.."+c.getCount());
	            if(c.moveToFirst())
	            {
	                result[0] = c.getString(0);
	                result[1] = c.getString(1);
	            }
	        }
	        catch(Exception exception) { }
	        finally {
	            database.close();
	        }
	        return result;
	    }
	
	public ArrayList<String> getHandshakeClientIP()
	    {
	        Cursor c = null;
	        ArrayList<String> data = new ArrayList<String>();
			database = dbHelper.getReadableDatabase();
	        try
	        {
	             c = database.query("HANDSHAKE",new String[] { "IPV4_ADDRESS" },null,null,null,null,null);
				c.moveToFirst();
	            while(!c.isAfterLast()){
	            	data.add(c.getString(0));
	            	ObelixUtil.printLog(logger, "Handshake IP::"+c.getString(0));
	            	c.moveToNext();
	            }
	            c.close();
	            return data;
	        }
	        catch(Exception exception) { }
	        return data;
	    }
	
	public void updateProfile(ProfileBean bean) {
		SQLiteDatabase database  = dbHelper.getWritableDatabase();
		try {
			ContentValues value = new ContentValues();
			value.put("NAME", bean.NAME);
			value.put("PROFILE_REVISION_NO", bean.PROFILE_REVISION_NO);
			value.put("IMAGE", bean.IMAGE);
			value.put("PROFILE_IMAGE_PATH", bean.PROFILE_IMAGE_PATH);
			value.put("IMAGE_NO", bean.imageNo);
			database.update("PROFILE", value, "UUID"+"=?", new String[]{bean.UUID});
			ObelixUtil.deleteProfileDirectory();
			ObelixUtil.printLog(logger, "profile Updated.."+bean.imageNo);
		} catch(Exception exception){}
	}
	
	public String getClientUUID(String clientAddress){
		String clientUUID = null;
		database = dbHelper.getReadableDatabase();
		try {
			Cursor c = database.query("HANDSHAKE", new String[]{"UUID"}, "IPV4_ADDRESS"+"=?", new String[] {clientAddress}, null, null, null);
			if (c.moveToFirst()){
				clientUUID = c.getString(0);
			}
			c.close();
		} catch (Exception exception) {}
		return clientUUID;
	}
	
	public void updateTransferTable(String UUid, int status){
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try{
			ContentValues values = new ContentValues();
			values.put("STATUS", status);
			int val =database.update("TRANSFER", values, "CLIENT_UUID"+"=? and "+"STATUS"+"=?",  
					new String[]{UUid,"0"});
			ObelixUtil.printLog(logger, "IsAlive Transfer Update Value::"+val);
		} catch(Exception exception) {}
	}
	
	public void clearDownloadScreen(ArrayList<Integer> clearList){
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try{
			int transferId = clearList.get(0);
			String query = "DELETE FROM "+"TRANSFER"+" WHERE "+"BASE_TRANSFER_ID"+"="+transferId+
					" AND "+"STATUS"+"!="+4;
			database.execSQL(query);
			ContentValues value = new ContentValues();
			value.put("STATUS", 320);
			database.update("TRANSFER", value, "TRANSFER_ID"+"=?", new String[]{String.valueOf(transferId)});
		} catch(Exception exception){}
	}
	
	public String getTransferFileParentPath(int transferId){
		String parentPath = null;
		database = dbHelper.getReadableDatabase();
		try {
			Cursor c = database.query("TRANSFER", new String[]{"PARENT_PATH"}, "TRANSFER_ID"+"=?", new String[] {String.valueOf(transferId)}, null, null, null);
			if (c.moveToFirst()){
				parentPath = c.getString(0);
			}
			c.close();
		} catch (Exception exception) {}
		return parentPath;
	}
	
	
	public void updateTransferFileParentName(String fileParent, int consumerTransferId){
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try{
			ContentValues values = new ContentValues();
			values.put("PARENT_PATH",Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ).getPath() 
					+ File.separator + "Sharable" + File.separator+fileParent);
			database.update("TRANSFER", values,"TRANSFER_ID" + "=?",  new String[]{String.valueOf(consumerTransferId)});
			Thread.sleep(100);
		} catch(Exception exception) {}		
	}
	
	public int getBaseDirectoryId(String dirName, int baseId){
		int id = 0;
		database = dbHelper.getReadableDatabase();
		try{
			Cursor cur = database.query("MY_LOF", new String[]{"FILE_ID"}, "NAME"+"=? and "+"BASE_FILE_ID"+"=?",  
					new String[]{dirName,String.valueOf(baseId)}, null, null, null);
			ObelixUtil.printLog(logger, "cur.."+cur.getCount());
			if(cur.moveToFirst()){
				id = cur.getInt(0);
			}
			cur.close();
		} catch(Exception exception){
			ObelixUtil.printLog(logger, "getBaseDirectoryId ex.."+exception);
		}		
		return id;
	}
	
	public List<Integer> getAllChildId(int fileId){
		List<Integer> resultList = new ArrayList<Integer>();
		database = dbHelper.getReadableDatabase();
		try{
			Cursor cur = database.query("MY_LOF", new String[]{"FILE_ID"}, "BASE_FILE_ID"+"=?",  
					new String[]{String.valueOf(fileId)}, null, null, null);
			if(cur.moveToFirst()){
				while(!cur.isAfterLast()){
					resultList.add(cur.getInt(0));
					cur.moveToNext();
				}
			}
			cur.close();
		} catch(Exception exception){}
		return resultList;
	}
	
	public void deleteFileEntryMyLOF(int fileId){
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try{
			database.delete("MY_LOF", "FILE_ID"+"=?",  new String[]{String.valueOf(fileId)});
		} catch(Exception exception){}
	}
	
	public void getAllPublicFiles(){
		database = dbHelper.getReadableDatabase();
		try{
			Cursor cur = database.query("MY_LOF", new String[]{"NAME","PARENT_PATH","ASSET_URL","BASE_FILE_ID"}, "ACCESS_LEVEL"+">=?",  
					new String[]{String.valueOf(2)}, null, null, null);
			if(cur.moveToFirst()){
				while(!cur.isAfterLast()){
					ObelixUtil.printLog(logger, "Name.."+cur.getString(0)+"....Parent Path.."+cur.getString(1)+"..Asset URL.."+cur.getString(2)
							+"..Base ID.."+cur.getInt(3));
					cur.moveToNext();
				}
			}
			cur.close();
		} catch(Exception exception){
			ObelixUtil.printLog(logger, "In get public files"+exception);
		}
	}
	
}
