package com.np.sharable.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import com.np.sharable.SharedItem;
import com.np.sharable.logger.Logger;
import com.np.sharable.transfer.DirectoryInfo;
import com.np.sharable.util.ObelixUtil;
import java.io.File;

public class DataSource implements DatabaseConstants {
	// Database fields
	private SQLiteDatabase database;
	private static SQLiteHelper dbHelper;
	private static Context myContext;
	private Logger logger;

	// getting current transfer id
	private int getCurrentTransferId() {
		int currentId = 0;
		database = dbHelper.getReadableDatabase();
		try {
			String query = "SELECT MAX(TRANSFER_ID) as CURRENT_TRANSFER_ID FROM TRANSFER";
			Cursor rs = database.rawQuery(query, null);
			rs.moveToFirst();
			currentId = rs.getInt(0);
			rs.close();
		} catch (SQLException sqle) {
			ObelixUtil.printLog(logger, "getCurrentTransferId:" + sqle);
		} catch (Exception e) {
		}
		return currentId;
	}

	public boolean updateConsumerTransfer(int transferId, int clientTransferId) {
		boolean result = false;
		SQLiteHelper dbHelper = new SQLiteHelper(myContext);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("CLIENT_TRANSFER_ID", clientTransferId);
			database.update("TRANSFER", values, "TRANSFER_ID = " + transferId,
					null);
			result = true;
		} catch (SQLException sqle) {
			ObelixUtil.printLog(logger, "updateConsumerTransfer" + sqle);
		}
		return result;
	}

	public boolean updateConsumerTransfer(int transferId, DirectoryInfo obj) {
		boolean result = false;
		SQLiteHelper dbHelper = new SQLiteHelper(myContext);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("NO_OF_FOLDERS", obj.folderCount);
			values.put("FILE_NO_OR_CHUNK_NO", obj.fileCount);
			values.put("TOTAL_SIZE", obj.size);
			database.update("TRANSFER", values, "TRANSFER_ID= " + transferId,
					null);
			result = true;
		} catch (SQLException sqle) {
			ObelixUtil.printLog(logger, "updateConsumerTransfer exception dirInfo:" +sqle);
		}
		return result;
	}

	// builds the full parent path of a file by walking up its base file ids
	public SharedItem getRequestedFileDetails(int id) {
		SharedItem fileReq = null;
		SharedItem tempFileReq = null;
		int baseId = id;
		int prevId = id;
		database = dbHelper.getReadableDatabase();
		try {
			do {
				if (tempFileReq == null) {
					fileReq = getMyFileById(id);
					tempFileReq = fileReq;
				} else {
					baseId = tempFileReq.getBaseFileId();
					tempFileReq = getMyFileById(baseId);
					if (tempFileReq.getFileName().endsWith(File.separator)) {
						fileReq.setFileParent(tempFileReq.getFileName()
								+ fileReq.getFileParent());
					} else {
						fileReq.setFileParent(tempFileReq.getFileName()
								+ File.separator + fileReq.getFileParent());
					}
				}
			} while (tempFileReq.getBaseFileId() != 0);
			if (prevId != baseId) {
				if (!"".equals(tempFileReq.getFileParent())) {
					fileReq.setFileParent(tempFileReq.getFileParent()
							+ File.separator + fileReq.getFileParent());
				}
			} else {
				if (!"".equals(tempFileReq.getFileParent())) {
					fileReq.setFileParent(tempFileReq.getFileParent()
							+ File.separator);
				}
			}
		} catch (SQLException sqle) {
			ObelixUtil.printLog(logger, "" + sqle);
		} catch (Exception e) {
			ObelixUtil.printLog(logger, "" + e);
		}
		return fileReq;
	}

	public SharedItem getMyFileById(int id) {
		SharedItem file = null;
		database = dbHelper.getReadableDatabase();
		try {
			Cursor rs = database.query("MY_LOF", null, "FILE_ID=?",
					new String[] { String.valueOf(id) }, null, null, null);
			rs.moveToFirst();
			String fileType = rs.getString(rs.getColumnIndex("IS_FILE"));
			boolean isFile = false;
			if ("Y".equals(fileType)) {
				isFile = true;
			} else {
				isFile = false;
			}

			file = new SharedItem(rs.getInt(rs.getColumnIndex("FILE_ID")),
					rs.getString(rs.getColumnIndex("NAME")),
					rs.getString(rs.getColumnIndex("PARENT_PATH")),
					rs.getString(rs.getColumnIndex("ASSET_URL")),
					rs.getInt(rs.getColumnIndex("BASE_FILE_ID")), isFile,
					rs.getInt(rs.getColumnIndex("ACCESS_LEVEL")),
					rs.getLong(rs.getColumnIndex("LAST_MODIFIED")),
					rs.getLong(rs.getColumnIndex("SIZE")), "");
			String tempParentPath = file.getFileParent();
			ObelixUtil.printLog(logger, "AssetUrl::" + rs.getString(rs.getColumnIndex("ASSET_URL")));
			ObelixUtil.printLog(logger, "Parent Path.." + rs.getString(rs.getColumnIndex("PARENT_PATH")));
			if (tempParentPath.startsWith("Device Memory/")) {
				tempParentPath = tempParentPath.substring(
						tempParentPath.indexOf("/"), tempParentPath.length());
				tempParentPath = Environment.getExternalStorageDirectory()
						.getPath() + tempParentPath;
				file.setFileParent(tempParentPath);
			} else {
				if (file.getAssetURL().endsWith(file.getFileName())) {
					String tempPath = file.getAssetURL();
					tempPath = tempPath.substring(0,
							tempPath.lastIndexOf(File.separator));
					file.setFileParent(tempPath);
				} else {
					file.setFileParent(file.getAssetURL());
				}
			}
			ObelixUtil.printLog(logger, "getMyFileById::" + file.toString());
			rs.close();
		} catch (SQLException e) {
			ObelixUtil.printLog(logger, "getMyFileById SQLException" +e);
		} catch (Exception e) {
			ObelixUtil.printLog(logger, "Ex getMyFileById" +e);
		}
		return file;
	}

	
	public SharedItem getFileDetailsToMakePublicIfNotExist(int id) {
		SharedItem fileReq = null;
		SharedItem tempFileReq = null;
		int baseId = id;
		int prevId = id;
		String tempFileParent = "";
		database = dbHelper.getReadableDatabase();
		getAllPublicFiles();
		try {
			do {
				if (tempFileReq == null) {
					fileReq = getMyFileById(id);
					tempFileReq = fileReq;
				} else {
					baseId = tempFileReq.getBaseFileId();
					tempFileReq = getMyFileById(baseId);
					if (tempFileReq.getFileName().endsWith(File.separator)) {
						fileReq.setFileParent(tempFileReq.getFileName()
								+ fileReq.getFileParent());
					} else {
						fileReq.setFileParent(tempFileReq.getFileName()
								+ File.separator + fileReq.getFileParent());
					}
				}
			} while (tempFileReq.getBaseFileId() != 0);
			if (prevId != baseId) {
				if (!"".equals(tempFileReq.getFileParent())) {
					tempFileParent = tempFileReq.getFileParent();
					fileReq.setFileParent(tempFileReq.getFileParent()
							+ File.separator + fileReq.getFileParent());
				} else {
					tempFileParent = Environment.getExternalStorageDirectory()
							.getPath();
				}
			} else {
				if (!"".equals(tempFileReq.getFileParent())) {
					tempFileParent = tempFileReq.getFileParent();
					fileReq.setFileParent(tempFileReq.getFileParent()
							+ File.separator);
				}
			}
			ObelixUtil.printLog(logger, "tempFileParent::" + tempFileParent);
			tempFileReq = new SharedItem(fileReq.getFileName(),
					fileReq.getFileParent(), fileReq.isFile());
			String fileParent = tempFileReq.getFileParent();
			if (fileParent.startsWith("Device Memory/")) {
				fileParent = fileParent.substring(fileParent.indexOf("/"),
						fileParent.length());
				fileParent = Environment.getExternalStorageDirectory()
						.getPath() + fileParent;
	
				tempFileReq.setFileParent(fileParent);
				tempFileParent = tempFileParent.substring(
						tempFileParent.indexOf("/"), tempFileParent.length());
				tempFileParent = Environment.getExternalStorageDirectory()
						.getPath() + tempFileParent;
			}
	
			if (fileParent.endsWith(File.separator)) {
				fileParent = fileParent.substring(0, fileParent.length() - 1);
				tempFileReq.setFileParent(fileParent);
			}
	
			// checking direct file parent in Shared table
			boolean isExist = checkPublicEntry(tempFileReq, 0);
			if (isExist)
				return null;
			// checking indirect file parent in Shared table
			ObelixUtil.printLog(logger, "Check Indirect::" + fileParent);
			int index = -1;
			while (true) {
				index = fileParent.lastIndexOf(File.separatorChar);
				if (index == -1 || tempFileParent.equals(fileParent))
					break;
				fileParent = fileParent.substring(0, index);
				ObelixUtil.printLog(logger, "in While FileParent::" + fileParent);
				tempFileReq.setFileParent(fileParent);
				fileParent = tempFileReq.getFileParent();
				if (fileParent.startsWith("Device Memory/")) {
					fileParent = fileParent.substring(fileParent.indexOf("/"),
							fileParent.length());
					fileParent = Environment.getExternalStorageDirectory()
							.getPath() + fileParent;
					tempFileReq.setFileParent(fileParent);
				}
				ObelixUtil.printLog(logger, "Check Indirect tempItem" + tempFileReq.getFileParent());
				isExist = checkPublicEntry(tempFileReq, 1);
				if (isExist)
					return null;
			}
		} catch (SQLException e) {
			ObelixUtil.printLog(logger, "" +  e);
		} catch (Exception e) {
			ObelixUtil.printLog(logger ,"Exception" +e.getMessage());
		}
		return fileReq;
	}

	public SharedItem getFileDetailsToMakePublicIfNotExist(SharedItem temp) {
		SharedItem fileReq = temp;
		try {
			if (temp.getFileId() != 0) {
				SharedItem myFile = getMyFileById(temp.getFileId());
				database = dbHelper.getReadableDatabase();
				String whereClause = "NAME=? and ASSET_URL=? and ACCESS_LEVEL>=?";
				String whereArgs[] = {
						myFile.getFileName(),
						myFile.getAssetURL(),
						String.valueOf(2) };
				Cursor cs = database.query("MY_LOF", null, whereClause, whereArgs,
						null, null, null);

				ObelixUtil.printLog(logger, "row count.." + cs.getCount());
				if (cs.moveToFirst()) {
					fileReq = null;
				} else {
					fileReq = myFile;
				}
				cs.close();
			} else {
				database = dbHelper.getReadableDatabase();
				String whereClause = "NAME=? and PARENT_PATH=? and ACCESS_LEVEL=?";
				String whereArgs1[] = {
						temp.getFileName(),
						temp.getFileParent(),
						String.valueOf(2) };
				Cursor cs1 = database.query("MY_LOF", null, whereClause,
						whereArgs1, null, null, null);
				if (cs1.moveToFirst()) {
					fileReq = null;
					cs1.close();
				} else {
					String fileParent = temp.getFileParent();
					String whereClause2 = "NAME=? and PARENT_PATH=? and ACCESS_LEVEL>=?";
					String whereArgs2[] = {
							temp.getFileName(),
							temp.getFileParent(),
							String.valueOf(2) };
					while (fileParent.length() > 0) {
						ObelixUtil.printLog(logger, "Parent Path....." + fileParent);
						Cursor cs2 = database.query("MY_LOF", null,
								whereClause2, whereArgs2, null, null, null);

						ObelixUtil.printLog(logger, "Row.." + cs2.getCount());
						if (cs2.moveToNext()) {
							fileReq = null;
							cs2.close();
							break;
						}
						int index = fileParent.lastIndexOf(File.separator);
						fileParent = fileParent.substring(0, index);
					}
				}
			}
		} catch (SQLException sqle) {
			ObelixUtil.printLog(logger, "" + sqle);
		} catch (Exception e) {
			ObelixUtil.printLog(logger, "Exception " + e.getMessage());
		}
		return fileReq;
	}

	private boolean checkPublicEntry(SharedItem temp, int type) {
		ObelixUtil.printLog(logger, "checkPublicEntry : " + temp.toString());
		boolean isExist = false;
		Cursor cs;
		String filepath = temp.getFileParent();
		
		if (filepath.startsWith("Device Memory/")) {
			filepath = filepath.substring(filepath.indexOf("/"),
					filepath.length());
			filepath = Environment.getExternalStorageDirectory().getPath()
					+ filepath;
			temp.setFileParent(filepath);
		}

		switch (type) {
		case 0: { // checking for the item itself as a public entry
			database = dbHelper.getReadableDatabase();
			try {
				String whereClause = "NAME=? and PARENT_PATH=? and IS_FILE=? and ACCESS_LEVEL=?";
				String whereArgs[] = {
						temp.getFileName(),
						temp.getFileParent(),
						temp.isFile() ? "Y" : "N" ,
						String.valueOf(2) };
				cs = database.query("MY_LOF", null, whereClause, whereArgs, null,
						null, null);
				if (cs.moveToFirst()) {
					isExist = true;
					cs.close();
				}
			} catch (SQLException sqle) {
			}
			break;
		}
		case 1: { // checking for any public entry under the file parent
			database = dbHelper.getReadableDatabase();
			ObelixUtil.printLog(logger, "file parent::" + temp.getFileParent());
			try {
				String whereClause2 = "PARENT_PATH=? and ACCESS_LEVEL=?";
				String whereArgs2[] = { temp.getFileParent(),
						String.valueOf(2) };
				cs = database.query("MY_LOF", null, whereClause2, whereArgs2,
						null, null, null);
				if (cs.moveToFirst()) {
					isExist = true;
					cs.close();
				}
			} catch (SQLException e) {
				ObelixUtil.printLog(logger, "" + e);
			}
			break;
		}
		default:break;
		}
		return isExist;
	}

	public boolean makeFilePublic(SharedItem temp) {
		boolean isDone = false;
		ObelixUtil.printLog(logger, "makeFilePublic : " + temp.toString());
		if (!temp.isFile()) {
			try {
				String parent = "";
				if (temp.getFileParent().startsWith(
						Environment.getExternalStorageDirectory().getPath())) {
					parent = temp.getAssetURL();
				} else {
					parent = temp.getFileParent() + File.separator
							+ temp.getFileName();
					parent = parent.substring(parent.indexOf("/"),
							parent.length());
				}
	
				ObelixUtil.printLog(logger, "Public root folder Path : " + parent);
				File file = new File(parent);
				if (file.exists()) {
					database = dbHelper.getWritableDatabase();
					listDirectory(file, 1, 2, 3);
				}
			} catch (SQLException sqle) {
				ObelixUtil.printLog(logger, "makeFilePublic : "+sqle);
			} catch(Exception e){
				ObelixUtil.printLog(logger, "makeFilePublic Exception : " + e);
			}
		} else {
			String assetUrl = "";
			if (temp.getFileParent().endsWith(File.separator)) {
				assetUrl = temp.getFileParent() + temp.getFileName();
			} else {
				assetUrl = temp.getFileParent() + File.separator
						+ temp.getFileName();
			}
			ObelixUtil.printLog(logger, "Public root folder Path : " + assetUrl);

			ObelixUtil.printLog(logger, "filePath::" + assetUrl);
			File file = new File(assetUrl);
			// check if selected file still exist in file system
			if (file.exists()) {
				String tempParent = temp.getFileParent();
				if (tempParent.startsWith("Device Memory/")) {
					tempParent = tempParent.substring(
							tempParent.indexOf("/"), tempParent.length());
					tempParent = Environment.getExternalStorageDirectory()
							.getPath() + tempParent;
					temp.setFileParent(tempParent);
				}

				if (tempParent.endsWith(File.separator)) {
					tempParent = tempParent.substring(0, tempParent.length() - 1);
					temp.setFileParent(tempParent);
				}
				temp.setLastModified(file.lastModified());
				temp.setFileSize(file.length());
				temp.setBaseFileId(1);
				temp.setAccess_leavel(2);
				addFile(temp);

			}
		}
		return isDone;
	}

	public void addPublicFile(SharedItem temp) {
		ContentValues values;
		long val = 0;
		try {
			ObelixUtil.printLog(logger, "Make Public file.getAssetURL().." + temp.getAssetURL()
							+ " ..File Parent.." + temp.getFileParent()
							+ "....File Name.." + temp.getFileName());
			values = new ContentValues();
			values.put("BASE_FILE_ID", temp.getBaseFileId());
			values.put("NAME", temp.getFileName());
			values.put("TYPE", temp.getFileExt());
			values.put("PARENT_PATH", temp.getFileParent());
			values.put("ASSET_URL", temp.getAssetURL());
			values.put("IS_FILE", temp.isFile() ? "Y" : "N");
			values.put("ACCESS_LEVEL", temp.getAccess_leavel());
			values.put("LAST_MODIFIED", temp.getLastModified());
			values.put("SIZE", temp.getFileSize());
			values.put("CLOCK_STAMP", System.currentTimeMillis());
			if (!database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
			val = database.insert("MY_LOF", null, values);
			ObelixUtil.printLog(logger, "addPublicFile Add File::" + val);
		} catch (SQLException sqle) {
			ObelixUtil.printLog(logger, "addPublicFile SQLException" +  sqle);
		} catch (Exception e) {
			ObelixUtil.printLog(logger, "addPublicFile Exception" +  e);
		}
	}

	// adds a single item to the shared table
	public boolean addFile(SharedItem temp) {
		boolean isDone = false;
		isDone = updateSharedTable(new SharedItem[] { temp }, 1);
		return isDone;
	}

}
