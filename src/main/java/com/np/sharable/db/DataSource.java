package com.np.sharable.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import com.np.sharable.SharedItem;
import com.np.sharable.bean.ProfileBean;
import com.np.sharable.logger.Logger;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UtilitiesConstants;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

// Handles the local database: opening and closing it, storing the user profile,
// and building the table of shared files.
public class DataSource implements DatabaseConstants {

	class MyThread extends Thread {
		@SuppressWarnings("unused")
		@Override
		public void run() {
			Date start = new Date();
			DataSource.this.refreshMyCompleteLOF(true);
		}
	}

	private static Context myContext;
	public static DataSource dataSource = null;
 
	private static SQLiteHelper dbHelper;
	private SQLiteDatabase database;
	public MyThread mm;

	private ProfileBean user = null;
	private Logger logger = null;

	public DataSource() {
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}
	}

	public static DataSource getInstance(Context context) {
		if (dataSource == null) {

			dataSource = new DataSource();
		}
		if (myContext == null) {
			myContext = context;
		}
		if (dbHelper == null) {
			dbHelper = new SQLiteHelper(context);
		}
		return dataSource;
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		database.close();
	}

	public void createProfile(ProfileBean profile) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("UUID", profile.UUID);
			values.put("NAME", profile.NAME);
			values.put("IMAGE", profile.IMAGE);
			values.put("PROFILE_IMAGE_PATH", profile.PROFILE_IMAGE_PATH);
			values.put("IMAGE_NO", profile.imageNo);
			values.put("PLATFROM_NAME", profile.platefrom);
			values.put("PROFILE_REVISION_NO", profile.PROFILE_REVISION_NO);
			values.put("LOF_REVISION_NO", profile.LOF_REVISION_NO);
			database.insert("PROFILE", null, values);
			user = profile;
		} catch (Exception e) {
		}
	}

	public boolean isRegister() {
		boolean status = false;
		database = dbHelper.getReadableDatabase();
		try {
			String countQuery = "select count(*) from PROFILE";
			Cursor cursor = database.rawQuery(countQuery, null);

			cursor.moveToFirst();

			int userCount = cursor.getInt(0);
			cursor.close();
			if (userCount > 0) {

				status = true;
				Cursor cursor2 = database.query("PROFILE", null, null, null,
						null, null, null);
				cursor2.moveToFirst();
				user = getUserProfile();
				cursor2.close();
			}
		} catch (Exception e) {
		}
		return status;

	}

	public void refreshMyCompleteLOF(boolean updateRevision) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			database.execSQL("DROP TABLE IF EXISTS MY_TEMP_LOF");
			createMyTempLOF(database);
			StringBuilder myupdate = new StringBuilder();
			StringBuilder buffer = new StringBuilder();
			buffer.append("insert into ");
			buffer.append("MY_TEMP_LOF");
			buffer.append(" (");
			buffer.append("BASE_FILE_ID");
			buffer.append(",");
			buffer.append("NAME");
			buffer.append(",");
			buffer.append("TYPE");
			buffer.append(",");
			buffer.append("FILE_TYPE");
			buffer.append(",");
			buffer.append("PARENT_PATH");
			buffer.append(",");
			buffer.append("ASSET_URL");
			buffer.append(",");
			buffer.append("IS_FILE");
			buffer.append(",");
			buffer.append("ACCESS_LEVEL");
			buffer.append(",");
			buffer.append("LAST_MODIFIED");
			buffer.append(",");
			buffer.append("SIZE");
			buffer.append(") ");
			buffer.append(" values(?,?,?,?,?,?,?,?,?,?);");

			ObelixUtil.printLog(logger,"buffer.toString().."+buffer.toString());
			boolean isOpen = database.isOpen();
			if (!isOpen) {
				database = dbHelper.getWritableDatabase();
			} 
			SQLiteStatement prepStat = database.compileStatement(buffer
					.toString());
			createMyDefaultLOF(prepStat);
			ObelixUtil.printLog(logger,"After createMyDefaultLOF");
			reScanPublicLOF(prepStat, database);
			dropMyLof(database);
			ObelixUtil.printLog(logger,"After dropMyLof");
			alterMyTempLof(database);
			ObelixUtil.printLog(logger,"After alterMyTempLof");
			if (updateRevision) {
				this.updateLOFRevisionNo();
			} 

		} catch (Exception e) {
			ObelixUtil.printLog(logger,"refreshMyCompleteLOF exception.."+e.getMessage());
			e.printStackTrace();

		}

	}

	private void reScanPublicLOF(SQLiteStatement prepStat, SQLiteDatabase db) {
		String filePaths[] = getMyPublicFiles(db);
		ObelixUtil.printLog(logger,"filePaths::"+filePaths.length);
		for (String filePath : filePaths) {
			ObelixUtil.printLog(logger,"In For Loop"+filePath);
			File file = new File(filePath);
			if (file.exists()) {
				listDirectoryMyTempLOF(prepStat, file, 1, 2, 3, db);
			} 
		} 
	}

	public String[] getMyPublicFiles(SQLiteDatabase database) {
		List<String> lst = new LinkedList<String>();
		try {
			String myquery = "select NAME, PARENT_PATH, ASSET_URL from MY_LOF"
					+ " where BASE_FILE_ID IN (select FILE_ID from MY_LOF"
					+ " where BASE_FILE_ID = 0 and ACCESS_LEVEL = 0"
					+ " and NAME = 'Public' )";
			ObelixUtil.printLog(logger,"get Public Files::"+myquery);
			Cursor cursor = database.rawQuery(myquery, null);
			ObelixUtil.printLog(logger,"cursor::"+cursor);
			if (cursor.moveToFirst()) {
				do {

					String parentPathname = null;
					String myFilePath = cursor.getString(cursor
							.getColumnIndex("PARENT_PATH"));
					if (myFilePath != null && !"".equals(myFilePath)) {
						parentPathname = myFilePath + File.separator
								+ cursor.getString(cursor
										.getColumnIndex("NAME"));
					} else {
						parentPathname = cursor.getString(cursor
								.getColumnIndex("NAME"));
					}
					ObelixUtil.printLog(logger,"Asset_URL::"+cursor.getString(cursor
							.getColumnIndex("ASSET_URL")));
					if (parentPathname.startsWith("Audio/")
							|| parentPathname.startsWith("Images/")
							|| parentPathname.startsWith("Video/")) {
						parentPathname = cursor.getString(cursor
								.getColumnIndex("ASSET_URL"));
					} 
					lst.add(parentPathname);
				} while (cursor.moveToNext());

			}
			cursor.close();
		} catch (SQLException sqle) {

			ObelixUtil.printLog(logger,"getMyOtherFiles : " + sqle);
		} catch (Exception e) {

			ObelixUtil.printLog(logger,"getMyPublicFiles exception::"+e.getMessage());
		}

		return lst.toArray(new String[0]);
	}

	private void listDirectoryMyTempLOF(SQLiteStatement prepStat,
			File directory, int fileId, int access_level, int children_access_level, SQLiteDatabase db) {
		listDirectoryMyTempLOF(prepStat, directory, fileId, access_level,
				children_access_level, null, db);
	}

	private void listDirectoryMyTempLOF(SQLiteStatement prepStat,
			File directory, int fileId, int access_level, int children_access_level,
			String defaultFileName, SQLiteDatabase db) {
		if (directory.isDirectory()) {

			String fileName = "";
			if ("".equals(directory.getName())) {
				fileName = directory.getAbsolutePath();
			} else {
				fileName = directory.getName();
			} 
			SharedItem myFile = null;
			if (fileId == 0) {
				String fileparent = directory.getParent();
				if (fileparent == null) {
					fileparent = "";
				} 
				myFile = new SharedItem(fileName, fileparent, false,
						directory.lastModified(), 0L);
			} else if (fileId == 1) {
				String fileparent = directory.getParent();
				if (fileparent == null) {
					fileparent = "";
				} 
				myFile = new SharedItem(fileName, fileparent, false,
						directory.lastModified(), 0L);
				myFile.setBaseFileId(1);
			} else {
				myFile = new SharedItem(fileName, fileId, false,
						directory.lastModified(), 0L);
			} 
			myFile.setAccess_leavel(access_level);
			addTempFile(prepStat, myFile, db);

			int new_file_id = getCurrentTempFileId();
			boolean isOpen = db.isOpen();
			if (!isOpen) {
				db = dbHelper.getWritableDatabase();
			}
			db = dbHelper.getWritableDatabase();
			if (access_level == 0) {
				// full path of the directory; the result is not used
				String myname = myFile.getFileParent();
				if (myname.endsWith(File.separator)) {
					myname += myFile.getFileName();
				} else {
					myname += File.separator + myFile.getFileName();
				}
			}
			File[] entries = directory.listFiles();
			for (int i = 0; i < entries.length; i++) {
				if (!entries[i].isHidden()) {
					listDirectoryMyTempLOF(prepStat, entries[i], new_file_id,
							children_access_level, db);
				} 
			} 
		} else {
			if (fileId == 1) {
				listDirectoryMyTempLOF(prepStat, directory, fileId,
						access_level, db);
			} else {
				listDirectoryMyTempLOF(prepStat, directory, fileId,
						children_access_level, db);
			}

		} 

	}

	public boolean addTempFile(SQLiteStatement prepStat, SharedItem newTempFile, SQLiteDatabase db) {

		ObelixUtil.printLog(logger,"In Add Temp File");
		boolean isOpen = db.isOpen();
		if (!isOpen) {
			db = dbHelper.getWritableDatabase();
		}
		db = dbHelper.getWritableDatabase();
		boolean status = false;
		try {
			ContentValues values = new ContentValues();
			values.put("BASE_FILE_ID", newTempFile.getBaseFileId());
			values.put("NAME", newTempFile.getFileName());
			values.put("TYPE", newTempFile.getFileExt());
			values.put("PARENT_PATH", newTempFile.getFileParent());
			values.put("ASSET_URL", newTempFile.getAssetURL());
			values.put("IS_FILE", newTempFile.isFile() ? "Y" : "N");
			values.put("ACCESS_LEVEL", newTempFile.getAccess_leavel());
			values.put("LAST_MODIFIED", newTempFile.getLastModified());
			values.put("SIZE", newTempFile.getFileSize());
			db.insert("MY_TEMP_LOF", null, values);
			status = true;
		} catch (SQLException sqle) {
			ObelixUtil.printLog(logger,"addTempFile : " + sqle);
		} catch (Exception e) {
			ObelixUtil.printLog(logger," Exception addTempFile : " + e.getMessage());
		} 
		return status;
	}

	public synchronized int getCurrentTempFileId() {
		int currentFileId = 0;
		database = dbHelper.getReadableDatabase();
		try {
			String mymax_file_id = "select MAX( FILE_ID) from MY_TEMP_LOF";
			Cursor cursor = database.rawQuery(mymax_file_id, null);
			if (cursor.moveToFirst()) {
				// the result column is named after the MAX expression, so read it by position
				currentFileId = cursor.getInt(0);
			} 
			cursor.close();
		} catch (SQLException sqle) {
			ObelixUtil.printLog(logger,"getCurrentTempFileId : " + sqle);
		} 

		return currentFileId;
	}

	private void listDirectoryMyTempLOF(SQLiteStatement prepStat,
			File directory, int fileId, int access_level, SQLiteDatabase db) {
		if (directory.isDirectory()) {

			String fileName = "";
			if ("".equals(directory.getName())) {
				fileName = directory.getAbsolutePath();
			} else {
				fileName = directory.getName();
			} 
			SharedItem myFile = null;
			if (fileId == 0 || fileId == 1) {
				String fileparent = directory.getParent();
				if (fileparent == null) {
					fileparent = "";
				} 
				myFile = new SharedItem(fileName, fileparent, false,
						directory.lastModified(), 0L);
				if (fileId == 1) {
					myFile.setBaseFileId(1);
				} 
			} else {
				myFile = new SharedItem(fileName, fileId, false,
						directory.lastModified(), 0L);
			} 
			myFile.setAccess_leavel(access_level);
			addTempFile(prepStat, myFile, db);

			int new_file_id = getCurrentTempFileId();
			boolean isOpen = db.isOpen();
			if (!isOpen) {
				db = dbHelper.getWritableDatabase();
			} 
			File[] entries = directory.listFiles();
			for (int i = 0; i < entries.length; i++) {
				if (!entries[i].isHidden()) {
					listDirectoryMyTempLOF(prepStat, entries[i], new_file_id,
							access_level, db);
				} 
			} 
		} else {
			SharedItem myFile = null;
			if (fileId == 0 || fileId == 1) {
				String fileparent = directory.getParent();
				if (fileparent == null) {
					fileparent = "";
				} 
				myFile = new SharedItem(directory.getName(), fileparent, true,
						directory.lastModified(), directory.length());
				if (fileId == 1) {
					myFile.setBaseFileId(1);
				} 
			} else {
				myFile = new SharedItem(directory.getName(), fileId, true,
						directory.lastModified(), directory.length());
			} 

			myFile.setAccess_leavel(access_level);
			addTempFile(prepStat, myFile, db);

		} 

	} 

	public void createMyTempLOF(SQLiteDatabase database) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("create table if not exists ");
		buffer.append("MY_TEMP_LOF");
		buffer.append("( ");
		buffer.append("FILE_ID");
		buffer.append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		buffer.append("BASE_FILE_ID");
		buffer.append(" INTEGER NULL,");
		buffer.append("NAME");
		buffer.append(" VARCHAR(250) NULL,");
		buffer.append("TYPE");
		buffer.append(" VARCHAR(10) NULL,");
		buffer.append("FILE_TYPE");
		buffer.append(" INTEGER NULL,");
		buffer.append("PARENT_PATH");
		buffer.append(" VARCHAR(2500) NULL,");
		buffer.append("ASSET_URL");
		buffer.append(" VARCHAR(2500) NULL,");
		buffer.append("IS_FILE");
		buffer.append(" VARCHAR(5) NULL,");
		buffer.append("ACCESS_LEVEL");
		buffer.append(" INTEGER NULL,");
		buffer.append("LAST_MODIFIED");
		buffer.append(" NUMBER(18) NULL,");
		buffer.append("SIZE");
		buffer.append(" NUMBER(18) NULL,");
		buffer.append("REVISION_NO");
		buffer.append(" NUMBER(9) NULL,");
		buffer.append("CLOCK_STAMP");
		buffer.append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL");
		buffer.append(");");
		boolean isOpen = database.isOpen();
		if (!isOpen) {
			database = dbHelper.getWritableDatabase();
		} 
		database.execSQL(buffer.toString());
	}

	public void dropMyLof(SQLiteDatabase database) {
		ObelixUtil.printLog(logger,"In Drop My LOF");
		database.execSQL("DROP TABLE IF EXISTS MY_LOF");
	}

	public void alterMyTempLof(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE MY_TEMP_LOF RENAME TO MY_LOF");
	}

	public void updateLOFRevisionNo() {
		try {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			String[] str = { "LOF_REVISION_NO" };
			Cursor cursor = database.query("PROFILE", str, null, null,
					null, null, null);
			cursor.moveToFirst();
			int revisionNumber = cursor.getInt(0);
			revisionNumber += 1;
			cursor.close();
			String where = "id = 1";
			ContentValues values = new ContentValues();
			values.put("LOF_REVISION_NO", revisionNumber);
			int val = database.update("PROFILE", values, where, null);
			ObelixUtil.printLog(logger,"In updateLOFRevisionNo.."+revisionNumber+"..val.."+val);
		} catch (Exception e) {
			ObelixUtil.printLog(logger,"In updateLOFRevisionNo exception "+e.getMessage());
		}
	}

	public void createMyDefaultLOF(SQLiteStatement prepStat) {
		SharedItem publicFolder = new SharedItem("Public", "", 0, false, 0,
				System.currentTimeMillis(), 0L);
		SharedItem SONGsFolder = new SharedItem("Audio", "", 0, false, 0,
				System.currentTimeMillis(), 0L);
		SharedItem IMGaFolder = new SharedItem("Images", "", 0, false, 0,
				System.currentTimeMillis(), 0L);
		SharedItem videoFolder = new SharedItem("Video", "", 0, false, 0,
				System.currentTimeMillis(), 0L);
		SharedItem otherFolder = new SharedItem("Device Memory", "", 0, false, 0,
				System.currentTimeMillis(), 0L);

		long publicFilesId = insertToMyLOF(prepStat, publicFolder);
		UtilitiesConstants.idMap.put("Public", publicFilesId);
		long SONGsId = insertToMyLOF(prepStat, SONGsFolder);
		UtilitiesConstants.idMap.put("Audio", SONGsId);
		long IMGsId = insertToMyLOF(prepStat, IMGaFolder);
		UtilitiesConstants.idMap.put("Images", IMGsId);
		long videoId = insertToMyLOF(prepStat, videoFolder);
		UtilitiesConstants.idMap.put("Video", videoId);
		long otherFilesId = insertToMyLOF(prepStat, otherFolder);
		UtilitiesConstants.idMap.put("Device Memory", otherFilesId);
	}

	public long insertToMyLOF(SQLiteStatement prepStat, SharedItem sharedItem) {
		prepStat.bindLong(1, sharedItem.getBaseFileId());
		prepStat.bindString(2, sharedItem.getFileName());
		prepStat.bindString(3, sharedItem.getFileExt());
		prepStat.bindString(4, sharedItem.getFileParent());
		prepStat.bindString(5, sharedItem.getAssetURL());
		prepStat.bindString(6, sharedItem.isFile() ? "Y" : "N");
		prepStat.bindLong(7, sharedItem.getAccess_leavel());
		prepStat.bindLong(8, sharedItem.getLastModified());
		prepStat.bindLong(9, sharedItem.getFileSize());
		return prepStat.executeInsert();
	}
 
}
