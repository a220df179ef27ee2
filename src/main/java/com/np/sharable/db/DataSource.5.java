package com.np.sharable.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import com.np.sharable.SharedItem;
import com.np.sharable.TransferDetailsByPhotosAndVideosActivity;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.fragment.PublicFilesGridViewDetailFragment;
import com.np.sharable.logger.Logger;
import com.np.sharable.util.Mime;
import com.np.sharable.util.ObelixUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class DataSource implements DatabaseConstants {
	
	private Logger logger;
	
	private SQLiteDatabase database;
	private static SQLiteHelper dbHelper;
	private static Context myContext;
	
	private synchronized boolean updateSharedTable( SharedItem[] files, int ACTION_CODE ){
		boolean result = false;
		SQLiteHelper dbHelper = new SQLiteHelper(myContext);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		switch( ACTION_CODE ){
		case 1:
			try{
				SharedItem file = files[0];
				ObelixUtil.printLog(logger, "Make Public file.getAssetURL().."
						+ file.getAssetURL()
						+ " ..File Parent.." + file.getFileParent());
				ContentValues values = new ContentValues();
				values.put( "BASE_FILE_ID", file.getBaseFileId() );
				values.put( "FILE_TYPE", file.getFileTypeId() );
				values.put( "NAME", file.getFileName() );
				values.put( "TYPE", file.getFileExt() );
				values.put( "PARENT_PATH", file.getFileParent() );
				values.put( "ASSET_URL", file.getAssetURL() );
				values.put( "IS_FILE", file.isFile()? "Y": "N" );
				values.put( "ACCESS_LEVEL", file.getAccess_leavel() );
				values.put( "LAST_MODIFIED", file.getLastModified() );
				values.put( "SIZE", file.getFileSize() );
				values.put( "CLOCK_STAMP",  System.currentTimeMillis() );
				long insertId = database.insert( "MY_LOF" , null,
						values);
				ObelixUtil.printLog(logger, "Add File::"+insertId);
				result = true;
			} catch( SQLException sqle ){
				ObelixUtil.printLog(logger, "" + sqle);
			} catch (Exception e) {
				ObelixUtil.printLog(logger, "" + e);
			}
			break;
		case 2:
			break;
		case 3:
			SQLiteDatabase db1 = dbHelper.getWritableDatabase();
			try{
				final SharedItem file = files[0];
				String whereClause = "FILE_ID = " 
						+  file.getFileId();
				db1.delete( "MY_LOF" , whereClause, null);
				result = true;
			} catch( SQLException sqle ){
				logger.println("" + sqle);
			}
			break;
		case 4:
			break;
		}
		return result;
	}
	
	public void getMyLOF(){
		database = dbHelper.getReadableDatabase();
		try{
			Cursor cursor = database.query("MY_LOF", null, null, null, null, null, null);
			cursor.moveToFirst();
			while( !cursor.isAfterLast() ){
				ObelixUtil.printLog(logger, "Name::"+ cursor.getString( cursor.getColumnIndex( "NAME" ) ));
				ObelixUtil.printLog(logger, "Parent Path::"+ cursor.getString( cursor.getColumnIndex( "PARENT_PATH") ));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
		}
		
	}
	
	private void listDirectory( File dir, int parentFileId, int accessLevel, int accessLevelForChild ){
		SharedItem item = null;
		if (dir.isDirectory()) {
			String fileName = null;
			if( "".equals(dir.getName()) ){
				fileName = dir.getAbsolutePath();
			} else {
				fileName = dir.getName();
			}
			if( parentFileId == 1 ) {
				String parentPath = dir.getParent();
				parentPath = (parentPath == null)? "" : parentPath;
				item = new SharedItem(fileName, parentPath, false, dir.lastModified(), 0L);
				item.setBaseFileId(1);
			} else {
				item = new SharedItem(fileName,
						parentFileId, false, dir.lastModified(), 0L);
			}
			item.setAccess_leavel(accessLevel);
			addPublicFile(item);
			int baseFileId = getCurrentFileId();
			File []files = dir.listFiles();
			// listFiles() returns null when the directory cannot be read
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				if( !files[i].isHidden() ){
					ObelixUtil.printLog(logger, "subFiles[i].."+ files[i].getName());
					listDirectory(files[i], baseFileId, accessLevelForChild);
				}
			}
		}
	}

	private void listDirectory(File dir, int baseFileId,
			int accessLevel) {
		SharedItem item = null;
		if (dir.isDirectory()) {
			String fileName = null;
			if( "".equals(dir.getName()) ){
				fileName = dir.getAbsolutePath();
			} else {
				fileName = dir.getName();
			}
			if( baseFileId == 1 ) {
				String parentPath = dir.getParent();
				parentPath = (parentPath == null)? "" : parentPath;
				item = new SharedItem(fileName, parentPath, false, dir.lastModified(), 0L);
				item.setBaseFileId(1);
			} else {
				String parentPath = dir.getParent();
				item = new SharedItem(fileName, parentPath,
						baseFileId, false, dir.lastModified(), 0L);
			}
			item.setAccess_leavel(accessLevel);
			addPublicFile(item);
			if (dir.isDirectory()) {
				int currentFileId = getCurrentFileId();
				File []files = dir.listFiles();
				// listFiles() returns null when the directory cannot be read
				if (files == null) {
					return;
				}
				for (int i = 0; i < files.length; i++) {
					if( !files[i].isHidden() ){
						ObelixUtil.printLog(logger, "Child subFiles[i].."
								+ files[i].getName());
						listDirectory(files[i], currentFileId, accessLevel);
					}
				}
			}
		} else {
			SharedItem file = null;
			if( baseFileId == 0 ){
				String parentPath = dir.getParent();
				parentPath = (parentPath == null)? "" : parentPath;
				file = new SharedItem(dir.getName(), parentPath,
						true, dir.lastModified(), dir.length());
			} else {
				String parentPath = dir.getParent();
				file = new SharedItem(dir.getName(), parentPath,
						baseFileId, true, dir.lastModified(), dir.length());
			}
			file.setAccess_leavel(accessLevel);
			ObelixUtil.printLog(logger, "Item.." + file.toString());
			addPublicFile(file);
		}
	}
	
	synchronized public int getCurrentFileId(){
		int baseFileId = 0;
		try{
			String listBaseFileId = "select MAX( FILE_ID) from MY_LOF";
			Cursor cursor = database.rawQuery( listBaseFileId, null );
			if( cursor.moveToFirst() ){
				baseFileId =  cursor.getInt(0);
				cursor.close();
			}
		}catch( SQLException sqle ){
			ObelixUtil.printLog(logger,  ""+sqle );
		}
		return baseFileId;
	}

	public void removeAllPublicChild(final SharedItem file) {
		SharedItem duplicate = new SharedItem(file);
		String parentPath = duplicate.getFileParent();
		if( parentPath.startsWith( "Device Memory/" ) ){
			parentPath = parentPath.substring(parentPath.indexOf("/"), parentPath.length());
			parentPath = Environment.getExternalStorageDirectory().getPath() + parentPath;
		}
		if( parentPath.endsWith( File.separator ) )
			duplicate.setFileParent( parentPath.substring(
					0, parentPath.length() - 1) );
		final long startTime  = System.currentTimeMillis();
		ObelixUtil.printLog(logger, "Started Removing Public Child of Folder : "
				+ duplicate + "..startTime" +startTime	);
		removePublicChild(duplicate );
		ObelixUtil.printLog(logger, "Finished Removing Public Child of Folder : "
				+ duplicate + "...Time Taken" + (System.currentTimeMillis() - startTime));
	}

	private void removePublicChild(final SharedItem file){
		if( !file.isFile() ){ //Directory
			String fileParent = file.getFileParent() + File.separator
					+	file.getFileName();
			removePublicChild( fileParent );
			if( file.getFileId() != 0 ){
				List<SharedItem> files = getSharedFiles(file.getFileId());
				for( SharedItem item : files ){
					item.setFileParent( fileParent );
					removePublicChild( item );
				}
			} else {
				final List<SharedItem> files = ObelixUtil.getSharedItemListfromDisk( file.getAssetURL() );
				for( SharedItem item : files ){
					item.setFileParent( fileParent );
					removePublicChild( item );
				}
			}
		}
	}

	private void removePublicChild(final String parentPath) {
		removePublicFiles( parentPath );
		database = dbHelper.getWritableDatabase();
		for( int chilFileId : getMyPublicChildDirsId( parentPath ) ){
			removeFileTree( chilFileId );
		}
	}

	private void removePublicFiles(String parentPath) {
		database = dbHelper.getWritableDatabase();
		try {
			final String whereClause = "PARENT_PATH=? and IS_FILE=? and ACCESS_LEVEL=?" ;
			final String []args = new String[3];
			args[0] = parentPath; args[1] = "Y"; args[2] = String.valueOf(2);
			database.delete("MY_LOF", whereClause, args);
		} catch (SQLException sqle) {
			ObelixUtil.printLog(logger,  "removePublicFiles SQLException::" + sqle );
		} catch (Exception e) {
			ObelixUtil.printLog(logger, "removePublicFiles Exception::" +e);
		}
	}
	
	private boolean removeFileTree( int fileId ){
		ObelixUtil.printLog(logger,  "fileId.." + fileId);
		removeChildFiles( fileId );
		for( int childFileId : getSharedFilesId( fileId ) ){
			removeFileTree( childFileId );
		}
		return removeFile( fileId );
	}
	
	private boolean removeChildFiles( int fileId ){
		boolean result = false;
		try{
			String whereClause = "BASE_FILE_ID = " + fileId + " and IS_FILE = 'Y'";
			if( !database.isOpen() )database = dbHelper.getWritableDatabase();
			int del_result = database.delete( "MY_LOF", whereClause, null);
			ObelixUtil.printLog(logger, "removeChildFiles result::" + del_result );
			result = true;
		} catch( SQLException sqle ){
			ObelixUtil.printLog(logger, "removeChildFiles" + sqle );
		} catch (Exception e) {
			ObelixUtil.printLog(logger, "removeChildFiles Exception " + e );
		}
		return result;
	}

	private boolean removeFile( int fileId ){
		boolean result = false;
		try{
			String whereClause = "FILE_ID = " + fileId;
			if( !database.isOpen() )database = dbHelper.getWritableDatabase();
			database.delete( "MY_LOF", whereClause, null);
			result = true;
		} catch( SQLException sqle ){
			ObelixUtil.printLog(logger, "removeFile" + sqle );
		}
		return result;
	}

	private List<SharedItem> getSharedFiles(int baseFileId) {
		final List<SharedItem> files = new LinkedList<SharedItem>();
		database = dbHelper.getReadableDatabase();
		try{
			final String selection = "BASE_FILE_ID=?";
			final String selectionArgs[] = new String[1];
			selectionArgs[0] = String.valueOf( baseFileId );
			Cursor cursor = database.query("MY_LOF", null,
						selection, selectionArgs, null, null, null);
			cursor.moveToNext();
			if( !cursor.isAfterLast() ){
				do {
					final String isFileString = cursor.getString(
							cursor.getColumnIndex( "IS_FILE" ));
					final boolean isFile = "Y".equals( isFileString ) ;
					SharedItem item = new SharedItem( 
							cursor.getInt( cursor.getColumnIndex( "FILE_ID" ) ),
							cursor.getString( cursor.getColumnIndex( "NAME" ) ), 
							cursor.getString( cursor.getColumnIndex( "PARENT_PATH" ) ),
							cursor.getString( cursor.getColumnIndex( "ASSET_URL" ) ),
							cursor.getInt( cursor.getColumnIndex( "BASE_FILE_ID" ) ), 
							isFile, 
							cursor.getInt( cursor.getColumnIndex( "ACCESS_LEVEL"	) ),
							cursor.getLong( cursor.getColumnIndex( "LAST_MODIFIED" ) ),
							cursor.getLong( cursor.getColumnIndex( "SIZE" ) ),
							"");
					files.add( item ); 
				} while (cursor.moveToNext());
			}
			cursor.close();
		}catch( SQLException sqle ){
			ObelixUtil.printLog(logger,  ""+sqle );
		}
		return files;
	}
	
	public LinkedHashMap<String, ArrayList<TransfersScreenBean>> getAllTransferredItemDate(final String clientName, final String fileType, final int noOfItemInGroup) {
		LinkedHashMap<String, ArrayList<TransfersScreenBean>> listAllTransferDate = new LinkedHashMap <String, ArrayList<TransfersScreenBean>>();
		int groupingCount = 0;
		int tempBeanCounter = 1;
		database = dbHelper.getReadableDatabase();
		try {
			Cursor cursor =  database.rawQuery("SELECT * FROM TRANSFER"
					+ " where "
					+ "STATUS=4 and "
					+ "BASE_TRANSFER_ID!= 0 and CLIENT_NAME=? and FILE_TYPE=?",
					new String[] { String.valueOf(clientName), String.valueOf(fileType) });
			cursor.moveToNext();
			if (!cursor.isAfterLast()) {
				do {
					
					TransfersScreenBean bean = new TransfersScreenBean();
					
					bean.clientName = cursor.getString(cursor
							.getColumnIndex("CLIENT_NAME"));
					bean.clockStampTime = cursor.getLong(cursor
							.getColumnIndex("CLOCK_STAMP"));
					bean.fileType = cursor.getString(cursor
							.getColumnIndex("FILE_TYPE"));
					bean.status = cursor.getInt(cursor
							.getColumnIndex("STATUS"));
					bean.fileName = cursor.getString(cursor
							.getColumnIndex("FILE_NAME"));
					bean.filePath = cursor.getString(cursor
							.getColumnIndex("PARENT_PATH"));
					bean.transferType = cursor.getInt(cursor
							.getColumnIndex("TYPE"));
					String isFileStr = cursor.getString(cursor
							.getColumnIndex("IS_FILE"));
					boolean isFile = "Y".equals(isFileStr);
					bean.file = isFile;
					
					// Get the file type string from the file's extension
					if (isFile) {
						String filesType = Mime.getInstance(myContext)
								.getFileTypeString(bean.fileType, 1);
						bean.filesType = filesType;
					}

					long dateInMillisecond = cursor.getLong(cursor
							.getColumnIndex("CLOCK_STAMP"));
					String shareDate = ObelixUtil
							.convertMiliSecondToDate(dateInMillisecond);
					if (listAllTransferDate.containsKey(shareDate) ) {
						
						if(listAllTransferDate.get(shareDate).size() >= noOfItemInGroup)
						{
							if(listAllTransferDate.containsKey(shareDate+"("+groupingCount+")"))
							{
							   if(listAllTransferDate.get(shareDate+"("+groupingCount+")").size() < noOfItemInGroup)
							   {
									listAllTransferDate.get(shareDate+"("+groupingCount+")").add(bean);
							   }
							 else
							   {
								   ArrayList<TransfersScreenBean> newuri=new ArrayList<TransfersScreenBean>();
								   newuri.add(bean);
								   listAllTransferDate.put(shareDate+"("+ (++groupingCount)+")",newuri);
								   
							   }
							}
							else 
							{
								ArrayList<TransfersScreenBean> newuri=new ArrayList<TransfersScreenBean>();
								newuri.add(bean);
								listAllTransferDate.put(shareDate+"("+groupingCount+")",newuri);
								 
							}
						}
						else
						{
							listAllTransferDate.get(shareDate).add(bean);
						}
						
						TransferDetailsByPhotosAndVideosActivity.imageCountMap.put(shareDate, tempBeanCounter++);
					} else {
						ArrayList<TransfersScreenBean> newuri=new ArrayList<TransfersScreenBean>();
						newuri.add(bean);
						listAllTransferDate.put(shareDate, newuri);
						tempBeanCounter = 1;
						TransferDetailsByPhotosAndVideosActivity.imageCountMap.put(shareDate, tempBeanCounter++);
					}
					
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			ObelixUtil.printLog(logger, "" + e);
		}
		return listAllTransferDate;
	}
	
	public LinkedHashMap <String, ArrayList<SharedItem>> getAllShareItemDate(final int fileTypeId, final int noOfItemInGroup) {
		LinkedHashMap <String, ArrayList<SharedItem>> listAllShareDate = new LinkedHashMap <String, ArrayList<SharedItem>>();
		int groupingCount = 0;
		int tempBeanCounter = 1;
		database = dbHelper.getReadableDatabase();
		try {
			final String where_filetype = "FILE_TYPE=?";
			final String where_arguments[] = new String[1];
			where_arguments[0] = String.valueOf( fileTypeId );
			Cursor cursor =  database.query( "MY_LOF", null, where_filetype, where_arguments, null, null, null);
			cursor.moveToNext();
			if (!cursor.isAfterLast()) {
				do {
					String isFileStr = cursor.getString(cursor
							.getColumnIndex("IS_FILE"));
					boolean isFile = "Y".equals(isFileStr);
					SharedItem sharedItem = new SharedItem( 
							cursor.getInt( cursor.getColumnIndex( "FILE_ID" ) ),
							cursor.getString( cursor.getColumnIndex( "NAME" ) ), 
							cursor.getString( cursor.getColumnIndex( "PARENT_PATH" ) ),
							cursor.getString( cursor.getColumnIndex( "ASSET_URL" ) ),
							cursor.getInt( cursor.getColumnIndex( "BASE_FILE_ID" ) ), 
							isFile, 
							cursor.getInt( cursor.getColumnIndex( "ACCESS_LEVEL"	) ),
							cursor.getLong( cursor.getColumnIndex( "LAST_MODIFIED" ) ),
							cursor.getLong( cursor.getColumnIndex( "SIZE" ) ),
							new StringBuilder().toString());

					long dateInMillisecond = cursor.getLong(cursor
							.getColumnIndex("CLOCK_STAMP"));
					
					
					if (sharedItem.getFileName().equals("Public") 
							&& sharedItem.getBaseFileId() !=1) {
						;
					} 
					String shareDate = ObelixUtil
							.convertMiliSecondToDate(dateInMillisecond);
					if (listAllShareDate.containsKey(shareDate)) {
						
						if(listAllShareDate.get(shareDate).size() >= noOfItemInGroup)
						{
							if(listAllShareDate.containsKey(shareDate+"("+groupingCount+")"))
							{
							   if(listAllShareDate.get(shareDate+"("+groupingCount+")").size() < noOfItemInGroup)
							   {
									listAllShareDate.get(shareDate+"("+groupingCount+")").add(sharedItem);
							   }
							 else
							   {
								   ArrayList<SharedItem> newuri=new ArrayList<SharedItem>();
								   newuri.add(sharedItem);
								   listAllShareDate.put(shareDate+"("+ (++groupingCount)+")",newuri);
								   
							   }
							}
							else 
							{
								ArrayList<SharedItem> newuri=new ArrayList<SharedItem>();
								newuri.add(sharedItem);
								listAllShareDate.put(shareDate+"("+groupingCount+")",newuri);
								 
							}
							
						}
						
						
						else
						{
							listAllShareDate.get(shareDate).add(sharedItem);
						}
						
						
						
						PublicFilesGridViewDetailFragment.imageCountMap.put(shareDate, tempBeanCounter++);
					} else {
						ArrayList<SharedItem> newuri=new ArrayList<SharedItem>();
						newuri.add(sharedItem);
						listAllShareDate.put(shareDate, newuri);
						tempBeanCounter = 1;
						PublicFilesGridViewDetailFragment.imageCountMap.put(shareDate, tempBeanCounter++);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			ObelixUtil.printLog(logger,  ""+e );
		}
		Log.d("test", "dateSharedItemList :: "+listAllShareDate.size());
		return listAllShareDate;
	}

}
