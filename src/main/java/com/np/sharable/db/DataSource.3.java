package com.np.sharable.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import com.np.sharable.ClientSharedItem;
import com.np.sharable.ObelixClient;
import com.np.sharable.SharedItem;
import com.np.sharable.logger.Logger;
import com.np.sharable.transfer.FileTransferServiceInfo;
import com.np.sharable.util.ObelixUtil;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class DataSource implements DatabaseConstants {
	
	private SQLiteDatabase database;
	private Logger logger;
	
	
	private static SQLiteHelper dbHelper;
	private static Context myContext;
		
	public Vector<SharedItem> getSharedItemList(int fileTypeId){
		SQLiteHelper dbHelper=new SQLiteHelper(myContext);
		database=dbHelper.getReadableDatabase();
		Vector<SharedItem> itemLIst=new Vector<SharedItem>();
		Cursor cursor = null;
		try{
			cursor= database.query("MY_LOF", null,
					"FILE_TYPE=?", new String[]{String.valueOf(fileTypeId)},
					null, null, null);
			
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					boolean isFile = false;
					String fileType = cursor.getString(cursor
							.getColumnIndex("IS_FILE"));
					if ("Y".equals(fileType)) {
						isFile = true;
					}
					StringBuilder dirCount = new StringBuilder();
					SharedItem item = new SharedItem(cursor.getInt(cursor
							.getColumnIndex("FILE_ID")), cursor.getString(cursor
							.getColumnIndex("NAME")), cursor.getString(cursor
							.getColumnIndex("PARENT_PATH")), cursor
							.getString(cursor.getColumnIndex("ASSET_URL")),
							cursor.getInt(cursor.getColumnIndex("BASE_FILE_ID")),
							isFile,
							cursor.getInt(cursor.getColumnIndex("ACCESS_LEVEL")),
							cursor.getLong(cursor.getColumnIndex("LAST_MODIFIED")),
							cursor.getLong(cursor.getColumnIndex("SIZE")),
							dirCount.toString());
				
					// the root "Public" entry itself is not listed
					if(!item.getFileName().equals("Public") || item.getBaseFileId()!=0){
						itemLIst.add(item);	
					}
					cursor.moveToNext();
				}
			}
		}catch (Exception e) {
			ObelixUtil.printLog(logger, "getSharedItemList Exception.."+e);
		}finally{
			if(cursor!=null){
				cursor.close();
			}	
		}
		return itemLIst;
	}
	
	public int getShareFilesTypeCount(int basId){
		SQLiteHelper dbHelper=new SQLiteHelper(myContext);
		database=dbHelper.getReadableDatabase();
		Cursor cursor = null;
		int count=0;
		try {
			cursor = database.query("MY_LOF", null,
					"FILE_TYPE=?", new String[] { String.valueOf(basId) },
					null, null, null);
			count=cursor.getCount();
			
		} catch (Exception e) {
			ObelixUtil.printLog(logger, "getSharedItemList Exception.." + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;	
	}
	
	public Vector<SharedItem>getClinetSharedItemList(int basId,int clientId){
		database=dbHelper.getReadableDatabase();
		Vector<SharedItem> itemLIst = new Vector<SharedItem>();
		Cursor cursor = null;
		try {
			cursor = database
					.rawQuery(
							"select * from CLIENTS_LOF where BASE_FILE_ID = "
									+ basId
									+ " and CLIENT_ID = " + clientId,
							null);

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				boolean isFile = false;
				String fileType = cursor.getString(cursor
						.getColumnIndex("IS_FILE"));
				if ("Y".equals(fileType)) {
					isFile = true;
				}

				SharedItem item = new SharedItem(cursor.getInt(cursor
						.getColumnIndex("FILE_ID")), cursor.getString(cursor
						.getColumnIndex("NAME")), cursor.getString(cursor
						.getColumnIndex("PARENT_PATH")), cursor.getInt(cursor
						.getColumnIndex("BASE_FILE_ID")), isFile,
						cursor.getLong(cursor.getColumnIndex("LAST_MODIFIED")),
						cursor.getLong(cursor.getColumnIndex("SIZE")), "");

				itemLIst.add(item);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {

		}
		return itemLIst;
	}
	
	
	public int getMyBaseID(int fileID,int clientId){
		int baseId = 0;
		String sql = "";
		// clientId -1 means the local list of files
		if (clientId == -1) {
			sql = "select BASE_FILE_ID from MY_LOF where FILE_ID = " + fileID;
		} else {
			sql = "select BASE_FILE_ID from CLIENTS_LOF where FILE_ID = " + fileID
					+ " and CLIENT_ID = " + clientId;
		}
		database=dbHelper.getReadableDatabase();
		try{
			Cursor cursor=database.rawQuery(sql, null);
			cursor.moveToNext();
			baseId=cursor.getInt(0);
			cursor.close();
		}catch(Exception e){
			
		}
		return baseId;
	}
	
	public ObelixClient getClientDesc(ObelixClient client){
		ObelixClient newClient =null;
		ObelixUtil.printLog(logger, "In get client Decs client.getAddress()::"+client.getAddress());
		database=dbHelper.getReadableDatabase();
		String []projection={"CLIENT_ID","UUID","NAME","LOF_REVISION_NO","PLATFORM","VERSION","CHUNK_SIZE"};
		String selection="IPV4_ADDRESS=?";
		String [] selectionArgs={client.getAddress()};
		try{
			Cursor cursor=database.query("HANDSHAKE", projection, selection, selectionArgs, null, null, null);
			ObelixUtil.printLog(logger, "Row  Count::"+cursor.getCount());
			ObelixUtil.printLog(logger, "Client.."+client);
			cursor.moveToFirst();
			newClient=client;
			newClient.setClientId(cursor.getInt(cursor.getColumnIndex("CLIENT_ID")));
			newClient.setUUID(cursor.getString(cursor.getColumnIndex("UUID")));
			newClient.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			newClient.setRevisionNo(cursor.getInt(cursor.getColumnIndex("LOF_REVISION_NO")));
			newClient.setPlatform(cursor.getString(cursor.getColumnIndex("PLATFORM")));
			newClient.setVersion(cursor.getString(cursor.getColumnIndex("VERSION")));
			newClient.setChunkSize(cursor.getLong(cursor.getColumnIndex("CHUNK_SIZE")));
			ObelixUtil.printLog(logger, "newClient.."+newClient);
			cursor.close();
		}catch(SQLException sqle){
			ObelixUtil.printLog(logger, "getClientDesc exception::"+sqle);
		}catch(Exception e){
			ObelixUtil.printLog(logger, "Exception here::"+e.getMessage());
		}
		return newClient;
	}
	
	
	public  boolean addClientFile(ClientSharedItem file){
		return updateClientsLOFTable(new ClientSharedItem[]{file}, 1);
	}
	
	private synchronized boolean updateClientsLOFTable(ClientSharedItem[] files,int updateType){
		boolean isDone = false;
		database=dbHelper.getWritableDatabase();
		switch (updateType) {
		case 1:
			ClientSharedItem file=files[0];
			try{
				ContentValues values=new ContentValues();
				values.put("CLIENT_ID", file.getClientId());
				values.put("FILE_ID", file.getFileId());
				values.put("BASE_FILE_ID", file.getBaseFileId());
				values.put("NAME", file.getFileName());
				values.put("TYPE", file.getFileExt());
				values.put("PARENT_PATH", file.getFileParent());
				values.put("IS_FILE", (file.isFile()?"Y":"N"));
				values.put("LAST_MODIFIED",file.getLastModified());
				values.put("SIZE", file.getFileSize());
				database.insert("CLIENTS_LOF", null, values);
				isDone = true;
			}catch(SQLException sqle){
				ObelixUtil.printLog(logger, ""+sqle);
			}
			
			
			break;
		default:
			break;
		}
		return isDone;
	}
	
	
	
	
	public String[] getClientSharedFilesName(int clientId,int baseFileId){
		List<String> itemList=new LinkedList<String>();
		database=dbHelper.getReadableDatabase();
		try{
			String []projection={"NAME"};
			String selection="CLIENT_ID=? and BASE_FILE_ID=?";
			String []selectionArgs={String.valueOf(clientId),String.valueOf(baseFileId)};
			Cursor cursor=database.query("CLIENTS_LOF", projection, selection, selectionArgs, null, null, null);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				String fileName = cursor.getString(0);
				itemList.add(fileName);
			}
			cursor.close();
		}catch(SQLException sqle){
			ObelixUtil.printLog(logger, "getClientSharedFilesName.."+sqle);
		}
		
		String [] filesNameArray = new String [0];
		filesNameArray = itemList.toArray(filesNameArray);
		return filesNameArray;
	}
	
	public Vector<ClientSharedItem> getClientSharedFilesList(int clientId, int baseFileId) {
		Vector<ClientSharedItem> itemLIst = new Vector<ClientSharedItem>();
		database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
		String sql = "Select * from CLIENTS_LOF where CLIENT_ID = "+clientId+" and BASE_FILE_ID = " + baseFileId;
		ObelixUtil.printLog(logger, "sql" + sql);
		cursor = database.rawQuery(sql, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			StringBuffer dirCount = new StringBuffer();

			boolean isFile = false;
			String fileType = cursor.getString(cursor.getColumnIndex("IS_FILE"));
			if ("Y".equals(fileType)) {
				isFile = true;
			}
		

			// for folders, describe how many subfolders and files they hold
			if (!isFile) {
				String sql1="select count(*) from CLIENTS_LOF where BASE_FILE_ID = " +
								cursor.getInt(cursor.getColumnIndex("FILE_ID")) + " and CLIENT_ID = " + clientId +
								" and IS_FILE = 'N'";
				Cursor c = database.rawQuery(sql1, null);
				c.moveToFirst();
				int count = c.getInt(0);
				dirCount.append(count+" folders");
				c.close();
				sql1="select count(*) from CLIENTS_LOF where BASE_FILE_ID = " +
						cursor.getInt(cursor.getColumnIndex("FILE_ID")) + " and CLIENT_ID = " + clientId +
						" and IS_FILE = 'Y'";
				c = database.rawQuery(sql1, null);
				c.moveToFirst();
				count = c.getInt(0);
				dirCount.append(" and "+count+" files");
				ObelixUtil.printLog(logger, "Dir Count::"+dirCount.toString());
				c.close();
			}

			ClientSharedItem item = new ClientSharedItem(clientId, 
					cursor.getInt(cursor.getColumnIndex("FILE_ID")),
					cursor.getString(cursor.getColumnIndex("NAME")),
					cursor.getInt(cursor.getColumnIndex("BASE_FILE_ID")),
					isFile,
					cursor.getLong(cursor.getColumnIndex("LAST_MODIFIED")),
					cursor.getLong(cursor.getColumnIndex("SIZE")),
					dirCount.toString(),
					myContext);

			itemLIst.add(item);

			cursor.moveToNext();
			
		}
	}catch (Exception e) {
		ObelixUtil.printLog(logger, "getClientSharedFilesName.." + e);
		}finally{
			cursor.close();
		}
		return itemLIst;
	}
	
	public int getClientLOFRevisionNo(int clientId){
		int revisionNo=0;
		database=dbHelper.getReadableDatabase();
		String []projection={"LOF_REVISION_NO"};
		String selection="CLIENT_ID=?";
		String []selectionargs={String.valueOf(clientId)};
		try{
			Cursor cursor=database.query("HANDSHAKE", projection, selection, selectionargs, null, null, null);
			cursor.moveToFirst();
			revisionNo=cursor.getInt(0);
			cursor.close();
		}catch(Exception e){
			
		}
		return revisionNo;
	}
	
	public int getClientLOFRevisionNobyUUID(String uuid){
		int revisionNo=0;
		database=dbHelper.getReadableDatabase();
		String []projection={"LOF_REVISION_NO"};
		String selection="UUID=?";
		String []selectionargs={uuid};
		try{
			Cursor cursor=database.query("HANDSHAKE", projection, selection, selectionargs, null, null, null);
			cursor.moveToFirst();
			revisionNo=cursor.getInt(0);
			cursor.close();
		}catch(Exception e){
			
		}
		return revisionNo;
	}
	
	
	public boolean hasAlreadyMadeTransferRequest(ObelixClient client,ClientSharedItem item){
		return false;
	}
	
	
	public boolean hasAlreadyMadeTransferRequest(ObelixClient client, SharedItem item) {
		return false;
	}
	
	
	public  synchronized int addTransferAndGetTransferId(FileTransferServiceInfo transferServiceInfo){
		switch (transferServiceInfo.getServiceType()) {
		case 10:
			if( updateTransfersTable(transferServiceInfo, 1)){
				return getCurrentTransferId();
			}
			break;
		case 20:
		case 21:
			if( updateTransfersTable(transferServiceInfo, 2)){
				return getCurrentTransferId();
			}
			break;
		default:
			break;
		}
		return 0;
	}
	
	
	private synchronized boolean updateTransfersTable(FileTransferServiceInfo transferServiceInfo,int updateType){
		boolean isDone = false;
		SQLiteHelper dbHelper=new SQLiteHelper(myContext);
		SQLiteDatabase database=dbHelper.getWritableDatabase();
		switch (updateType) {
		case 1 :
			try{
			SharedItem item=transferServiceInfo.getItem();
			ContentValues values=new ContentValues();
			values.put("TYPE", transferServiceInfo.getServiceType());
			values.put("CLIENT_UUID", transferServiceInfo.getClient().getUUID());
			values.put("CLIENT_NAME", transferServiceInfo.getClient().getName());
			values.put("CLIENT_CHUNK_SIZE", transferServiceInfo.getClient().getChunkSize());
			values.put("FILE_ID", transferServiceInfo.getItem().getFileId());
			values.put("FILE_NAME", transferServiceInfo.getItem().getFileName());
			String fileType=item.getFileExt();
			if(fileType.matches("")){
				fileType=transferServiceInfo.getFilesType();
			}
			values.put("FILE_TYPE", fileType);
			values.put("STATUS",transferServiceInfo.getTransferstatus());
			values.put("IS_FILE", (transferServiceInfo.getItem().isFile()?"Y":"N"));
			
			values.put("CLOCK_STAMP",System.currentTimeMillis());
			values.put("BASE_TRANSFER_ID", transferServiceInfo.getBaseTransferId());
			values.put("CLIENT_TRANSFER_ID", item.transferId);
			values.put("TOTAL_SIZE", item.getFileSize());
			
			if(transferServiceInfo.getBaseTransferId()==0){
				values.put("NO_OF_FILES_OR_NO_OF_CHUNKS", transferServiceInfo.getDirInfo().itemCount);
			}
			database.insert("TRANSFER", null, values);
			isDone = true;
			}catch(SQLException sqle){
				ObelixUtil.printLog(logger, "updateTransfersTable ADD_CONSUMER_TRANSFER:"+sqle);
			}catch(Exception e){
				ObelixUtil.printLog(logger, "updateTransfersTable.."+e);
			}
			break;
			
		case 2:
			try{
				SharedItem item=transferServiceInfo.getItem();
				
				// map a "Public/" parent path onto the external storage directory
				if(item.getFileParent().startsWith("Public/"))
				{
					String changeParent = transferServiceInfo.getItem().getFileParent();
					changeParent = changeParent.substring(item.getFileParent().indexOf("/")+1, item.getFileParent().length());
					ObelixUtil.printLog(logger, "Change Parent::"+changeParent);
					if(!changeParent.startsWith(Environment.getExternalStorageDirectory().getPath()) )
					{
						if(!changeParent.startsWith(File.separator) )
							changeParent = Environment.getExternalStorageDirectory().getPath()+File.separator+changeParent;
						else
							changeParent = Environment.getExternalStorageDirectory().getPath()+changeParent;
					}
					item.setFileParent(changeParent+"/");
				}
			
				ObelixUtil.printLog(logger, "itemParentPath...."+item.getFileParent());
				
				String itemParentPath="";
				if(item.getFileParent().startsWith("Images/") || 
						item.getFileParent().startsWith("Audio/") || transferServiceInfo.getItem().getFileParent().startsWith("Video/")){
					ObelixUtil.printLog(logger, "item.getAssetURL().."+item.getAssetURL());
					itemParentPath=item.getAssetURL();
					
				}else{
					itemParentPath=item.getFileParent();
				}
				
				ObelixUtil.printLog(logger, "itemParentPath."+itemParentPath);
				ContentValues values=new ContentValues();
				values.put("TYPE", transferServiceInfo.getServiceType());
				values.put("CLIENT_TRANSFER_ID", transferServiceInfo.getClientTransferId());
				values.put("CLIENT_UUID", transferServiceInfo.getClient().getUUID());
				values.put("CLIENT_NAME", transferServiceInfo.getClient().getName());
				values.put("CLIENT_CHUNK_SIZE", transferServiceInfo.getClient().getChunkSize());
				values.put("FILE_ID", transferServiceInfo.getItem().getFileId());
				values.put("FILE_NAME", transferServiceInfo.getItem().getFileName());
				values.put("FILE_TYPE", transferServiceInfo.getItem().getFileExt());
				values.put("STATUS",transferServiceInfo.getTransferstatus());
				values.put("IS_FILE", (transferServiceInfo.getItem().isFile()?"Y":"N"));
				values.put("PARENT_PATH", itemParentPath);
				values.put("LOF_REVISION_NO", transferServiceInfo.getMyLOFRevisionNo());
				
				
				if(item.isFile()){
					values.put("NO_OF_FOLDERS", 0);
					values.put("FILE_NO_OR_CHUNK_NO", 0);
					values.put("TOTAL_SIZE",item.getFileSize());
				}else{
					values.put("NO_OF_FOLDERS", transferServiceInfo.getDirInfo().folderCount);
					values.put("FILE_NO_OR_CHUNK_NO", transferServiceInfo.getDirInfo().fileCount);
					values.put("TOTAL_SIZE",transferServiceInfo.getDirInfo().size);
				}
				
				values.put("CLOCK_STAMP",System.currentTimeMillis());
				values.put("BASE_TRANSFER_ID", transferServiceInfo.getBaseTransferId());
				
				
				if(transferServiceInfo.getBaseTransferId()==0){
					values.put("NO_OF_FILES_OR_NO_OF_CHUNKS", transferServiceInfo.getDirInfo().itemCount);
				}
				database.insert("TRANSFER", null, values);
				isDone = true;
			}catch(SQLException sqle){
				ObelixUtil.printLog(logger, "updateTransfersTable ADD_PRODUCER_TRANSFER:"+sqle);
			}catch(Exception e){
				ObelixUtil.printLog(logger, "updateTransfersTable.."+e);
			}
			break;
		
		default:
			break;
		}
		return isDone;
	}
}
