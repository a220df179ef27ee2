/*
 * Wraps the app's SQLite database behind one process-wide instance, whose Context and SQLiteHelper
 * are static; most methods reassign the shared database field before using it.
 * refreshMyCompleteLOF, usually run on MyThread, rebuilds the local shared-file list in
 * MY_TEMP_LOF, drops MY_LOF, renames the temp table over it and bumps the profile's LOF revision.
 * createLOFResponseDocument turns the shared rows into an XML document stored per adapter, and
 * addClientLOF parses a peer's document into static UI lists. Transfer rows form groups through
 * BASE_TRANSFER_ID; status updates count finished members on the group row and broadcast a message
 * once the group closes.
 */
package com.np.sharable.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import com.np.sharable.ActiveTransfersActivity;
import com.np.sharable.ClientSharedItem;
import com.np.sharable.ObelixClient;
import com.np.sharable.R;
import com.np.sharable.RemoteDevieFileViewActivity;
import com.np.sharable.SharedItem;
import com.np.sharable.TransferDetailsByMusicAndContactsActivity;
import com.np.sharable.TransferDetailsByPhotosAndVideosActivity;
import com.np.sharable.bean.ActiveTransferBean;
import com.np.sharable.bean.CancelledTransfer;
import com.np.sharable.bean.ProfileBean;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.fragment.PublicFileListViewDetailFragment;
import com.np.sharable.fragment.PublicFilesGridViewDetailFragment;
import com.np.sharable.handsshake.XMLPullParser;
import com.np.sharable.logger.Logger;
import com.np.sharable.transfer.DirectoryInfo;
import com.np.sharable.transfer.FileTransferServiceInfo;
import com.np.sharable.transfer.Transaction;
import com.np.sharable.util.Mime;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.RemoteDeviceConstants;
import com.np.sharable.util.UiUtilities;
import com.np.sharable.util.UtilitiesConstants;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import org.xmlpull.v1.XmlPullParser;

// Handles the local database: opening and closing it, storing the user profile,
// and building the table of shared files.
public class DataSource implements DatabaseConstants {

	/**
	 * Background worker that performs one full rebuild of the local file list. startThread creates
	 * and starts it, and the thread object stays in mm afterwards, so the next startThread can
	 * tell whether a rebuild is still running.
	 */
	class MyThread extends Thread {
		@SuppressWarnings("unused")
		@Override
		public void run() {
			Date start = new Date();
			// Passing true makes the rebuild end with updateLOFRevisionNo, so the stored list
			// revision changes after every rebuild that runs on this thread.
			DataSource.this.refreshMyCompleteLOF(true);
		}
	}

	/**
	 * Static, so it outlives any one caller. getInstance stores only the first context it sees,
	 * and that context is then used for every SQLiteHelper built on the fly, for Mime lookups, for
	 * string resources in transfer messages and for broadcasts.
	 */
	private static Context myContext;
	/**
	 * Created lazily by getInstance. Because the field is public, code that reads it directly
	 * before the first getInstance call sees null.
	 */
	public static DataSource dataSource = null;
 
	/**
	 * Created once, from the context given to the first getInstance call. A method that reaches it
	 * before getInstance has run fails with a NullPointerException.
	 */
	private static SQLiteHelper dbHelper;
	/**
	 * Shared handle that most methods reassign just before they query. getCurrentFileId,
	 * getSharedFilesId, removeChildFiles, removeFile(int), addPublicFile and getTotalGroupSize use
	 * whatever handle an earlier call left here, so they depend on that call having set it.
	 */
	private SQLiteDatabase database;
	/**
	 * The refresh thread last started by startThread; null until the first call.
	 */
	public MyThread mm;

	/**
	 * Cached copy of the single profile row. createProfile, isRegister and getUserProfile replace
	 * it, and updateLOFResponseDocument increments its LOF_REVISION_NO in memory only.
	 */
	private ProfileBean user = null;
	private Logger logger = null;

	/**
	 * Obtains the shared Logger. If that throws IOException, the exception is dropped and logger
	 * stays null; that null is then what every ObelixUtil.printLog call here receives.
	 */
	public DataSource() {
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}
	}

	/**
	 * Creates the singleton and its static helpers on demand. On later calls the context argument
	 * is ignored because myContext and dbHelper are already set, so the first caller's context is
	 * kept for the whole process.
	 */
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

	/**
	 * Stores a writable handle in the shared field; close() closes whatever that field holds at
	 * the time of the call.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the handle currently held in database, which another method may have replaced since
	 * open(). Methods that take a new handle from the helper get an open one again.
	 */
	public void close() {
		database.close();
	}

	/**
	 * Inserts the profile row and caches the profile. SQLiteDatabase.insert reports constraint
	 * failures by returning -1 rather than throwing, so user is set even when no row was written;
	 * any other exception is discarded.
	 */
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
		// The read handle goes into the shared field, and getUserProfile replaces it again below.
		database = dbHelper.getReadableDatabase();
		try {
			String countQuery = "select count(*) from PROFILE";
			Cursor cursor = database.rawQuery(countQuery, null);

			// count(*) returns exactly one row even on an empty table, so moveToFirst succeeds and
			// getInt(0) gives 0 when there is no profile.
			cursor.moveToFirst();

			int userCount = cursor.getInt(0);
			cursor.close();
			// A positive count marks the device as registered and loads the profile into the cache
			// through getUserProfile.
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

	/**
	 * Rebuilds MY_LOF without editing it in place. A fresh MY_TEMP_LOF receives the five default
	 * roots and then every shared path still present on disk; only afterwards is MY_LOF dropped
	 * and the temp table renamed to take its place. The order matters because reScanPublicLOF
	 * reads the old MY_LOF to learn which paths were shared. An exception at any step is logged,
	 * and the steps after it are skipped.
	 */
	public void refreshMyCompleteLOF(boolean updateRevision) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			// Clears a temp table left behind by an earlier rebuild that stopped before the
			// rename. The new list therefore starts empty, and because dropping an AUTOINCREMENT
			// table removes its sequence, the new ids start again from 1.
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
			// Nine placeholders, which insertToMyLOF binds in this same column order. FILE_ID is
			// left to AUTOINCREMENT and CLOCK_STAMP to its column default.
			buffer.append(" values(?,?,?,?,?,?,?,?,?);");

			ObelixUtil.printLog(logger,"buffer.toString().."+buffer.toString());
			// If the shared database was closed meanwhile, a new handle is taken before the
			// statement is compiled against it.
			boolean isOpen = database.isOpen();
			if (!isOpen) {
				database = dbHelper.getWritableDatabase();
			} 
			SQLiteStatement prepStat = database.compileStatement(buffer
					.toString());
			// The defaults go in first, so in the freshly created table Public receives FILE_ID 1,
			// Audio 2, Images 3, Video 4 and Device Memory 5. FILE_ID 1 is the parent id that the
			// rescan and makeFilePublic give to shared entries, and the id that
			// createLOFResponseDocument selects by name.
			createMyDefaultLOF(prepStat);
			ObelixUtil.printLog(logger,"After createMyDefaultLOF");
			// Runs while the old MY_LOF still exists, since that table is the source of the paths
			// to rescan.
			reScanPublicLOF(prepStat, database);
			// Must come before alterMyTempLof, because renaming onto an existing table name fails.
			dropMyLof(database);
			ObelixUtil.printLog(logger,"After dropMyLof");
			alterMyTempLof(database);
			ObelixUtil.printLog(logger,"After alterMyTempLof");
			// refreshMyCompleteLOF(false) rebuilds the rows but leaves the profile's LOF revision
			// unchanged.
			if (updateRevision) {
				this.updateLOFRevisionNo();
			} 

		} catch (Exception e) {
			ObelixUtil.printLog(logger,"refreshMyCompleteLOF exception.."+e.getMessage());
			e.printStackTrace();

		}

	}

	/**
	 * Re-walks every path that was shared under Public in the old list. Paths that no longer exist
	 * on disk are skipped, so they drop out of the new list. Each remaining path is inserted as a
	 * child of Public (id 1) with access level 2, and everything below it gets level 3.
	 */
	private void reScanPublicLOF(SQLiteStatement prepStat, SQLiteDatabase db) {
		// On a first run MY_LOF does not exist yet. The query then throws, getMyPublicFiles logs
		// it and returns an empty array, and only the default roots end up in the list.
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

	/**
	 * Reads the direct children of the root Public row, meaning rows whose BASE_FILE_ID is the
	 * FILE_ID of the row named Public with BASE_FILE_ID 0 and ACCESS_LEVEL 0, and turns each into
	 * a path. Errors are logged, and whatever was collected is returned, possibly an empty array.
	 */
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
					// Example: PARENT_PATH /sdcard/DCIM and NAME Camera give /sdcard/DCIM/Camera.
					// An empty or null parent leaves the name on its own.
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
					// When the composed path begins with one of the three virtual folder names,
					// the stored ASSET_URL replaces it.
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

	/**
	 * Convenience form used by reScanPublicLOF. It only adds a null default name, which the
	 * seven-argument form does not read.
	 */
	private void listDirectoryMyTempLOF(SQLiteStatement prepStat,
			File directory, int fileId, int access_level, int children_access_level, SQLiteDatabase db) {
		listDirectoryMyTempLOF(prepStat, directory, fileId, access_level,
				children_access_level, null, db);
	}

	/**
	 * Handles the top entry of one shared path. A directory is inserted with access_level, and
	 * each non-hidden child is handed to the five-argument form with children_access_level, which
	 * is how the shared root is told apart from its contents. A plain file goes straight to the
	 * five-argument form and keeps access_level when fileId is 1.
	 */
	private void listDirectoryMyTempLOF(SQLiteStatement prepStat,
			File directory, int fileId, int access_level, int children_access_level,
			String defaultFileName, SQLiteDatabase db) {
		if (directory.isDirectory()) {

			String fileName = "";
			// A filesystem root such as / has an empty name, so the absolute path is stored as the
			// name instead.
			if ("".equals(directory.getName())) {
				fileName = directory.getAbsolutePath();
			} else {
				fileName = directory.getName();
			} 
			SharedItem myFile = null;
			// Parent id 0 stores a root-level entry with its parent path, and id 1 stores a child
			// of Public with its parent path and base id 1. Any other id uses the constructor that
			// takes the numeric base id.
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

			// The row just inserted has the highest FILE_ID, because during the rebuild this walk
			// is the only writer of MY_TEMP_LOF; that id becomes the BASE_FILE_ID of the children.
			// Example: after the five defaults, the first rescanned directory gets FILE_ID 6 and
			// its children are stored with BASE_FILE_ID 6.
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
			// Entries File.isHidden reports as hidden (dot-prefixed names on Android) are left out
			// of the list, together with everything below them.
			for (int i = 0; i < entries.length; i++) {
				if (!entries[i].isHidden()) {
					listDirectoryMyTempLOF(prepStat, entries[i], new_file_id,
							children_access_level, db);
				} 
			} 
		} else {
			// A single shared file under Public keeps its own level (2 when called from
			// reScanPublicLOF); for any other parent id it gets the children's level.
			if (fileId == 1) {
				listDirectoryMyTempLOF(prepStat, directory, fileId,
						access_level, db);
			} else {
				listDirectoryMyTempLOF(prepStat, directory, fileId,
						children_access_level, db);
			}

		} 

	}

	/**
	 * Inserts one MY_TEMP_LOF row from the item's getters, using a fresh writable handle from the
	 * helper. The returned true only means that no exception escaped, because insert returns -1 on
	 * a constraint failure instead of throwing.
	 */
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
			// IS_FILE is stored as Y or N. Every reader in this class tests it with "Y".equals, so
			// any other value reads as a folder.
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

	/**
	 * Synchronized on this DataSource, so calls of this method do not overlap. On an empty table
	 * MAX returns NULL, which getInt reads as 0.
	 */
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

	/**
	 * Recursive walk below a shared root. Directories are inserted and their non-hidden children
	 * walked with the new row's id as parent; plain files are inserted with their length as size.
	 * Entries at every depth get the access_level this form was called with.
	 */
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
			// Ids 0 and 1 store the parent path, and 1 also sets base id 1; deeper entries store
			// only the numeric base id.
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

			// As in the top-level form, MAX(FILE_ID) is the directory just inserted, so its
			// children point at it.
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
			// A plain file. File.length() returns 0 for a file that vanished between listing and
			// reading, so such a file is stored with size 0.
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

	/**
	 * Creates the temp table whose layout MY_LOF takes over after the rename. Every column other
	 * methods read from MY_LOF, such as FILE_TYPE, REVISION_NO or CLOCK_STAMP, therefore has to be
	 * declared here. "if not exists" leaves an existing table as it is, which is why
	 * refreshMyCompleteLOF drops it first.
	 */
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
		// Rows inserted without a CLOCK_STAMP, as the rebuild's compiled insert does, receive
		// SQLite's CURRENT_TIMESTAMP text. addPublicFile and updateSharedTable store
		// System.currentTimeMillis() in this column instead.
		buffer.append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL");
		buffer.append(");");
		boolean isOpen = database.isOpen();
		if (!isOpen) {
			database = dbHelper.getWritableDatabase();
		} 
		database.execSQL(buffer.toString());
	}

	/**
	 * Drops the current list; until alterMyTempLof runs, readers find no MY_LOF table.
	 */
	public void dropMyLof(SQLiteDatabase database) {
		ObelixUtil.printLog(logger,"In Drop My LOF");
		database.execSQL("DROP TABLE IF EXISTS MY_LOF");
	}

	/**
	 * Renames the temp table. MY_LOF must have been dropped first, and afterwards MY_TEMP_LOF no
	 * longer exists until the next rebuild creates it.
	 */
	public void alterMyTempLof(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE MY_TEMP_LOF RENAME TO MY_LOF");
	}

	/**
	 * Increments the stored LOF revision: it reads LOF_REVISION_NO from the first PROFILE row and
	 * writes that value plus one to the row with id 1, so 7 becomes 8. With no profile row,
	 * reading the empty cursor throws, and the exception is only logged.
	 */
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
			// The single profile row is expected to have id 1. If it does not, the update changes
			// no rows and the logged val is 0.
			String where = "id = 1";
			ContentValues values = new ContentValues();
			values.put("LOF_REVISION_NO", revisionNumber);
			int val = database.update("PROFILE", values, where, null);
			ObelixUtil.printLog(logger,"In updateLOFRevisionNo.."+revisionNumber+"..val.."+val);
		} catch (Exception e) {
			ObelixUtil.printLog(logger,"In updateLOFRevisionNo exception "+e.getMessage());
		}
	}

	/**
	 * Inserts the five root folders through the rebuild's compiled statement. Both integer
	 * arguments are 0, the BASE_FILE_ID 0 and ACCESS_LEVEL 0 pair that getMyPublicFiles and
	 * getPublicRootdata look for, and the modification time is now.
	 */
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

		// Each root's new row id is stored in UtilitiesConstants.idMap under its name, replacing
		// the id from the previous rebuild, so other code can find the roots without a query.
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

	/**
	 * Binds the nine placeholders in the order of the insert built in refreshMyCompleteLOF and
	 * returns the new row id, or -1 when the insert fails. bindString rejects null with
	 * IllegalArgumentException, so name, extension, parent and asset URL must all be non-null.
	 */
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
 

	/**
	 * Builds the res_lof XML of the shared files and folders and stores it
	 * for the given adapter.
	 *
	 * @param adapter the adapter
	 */
	public void createLOFResponseDocument(String adapter) {
		Date startTime = new Date();

		ObelixUtil.printLog(logger, "LOF XML Generation for Adapter : "
				+ adapter + "\tStarted on : " + startTime.toString());

		StringBuilder stringBuilder = new StringBuilder();

		// No of Files Count
		int noOfItems = 0;

		// Reloads the profile, so the uuid and revisionno attributes come from the PROFILE row
		// rather than from an older cached value.
		user = getUserProfile();

		database = dbHelper.getReadableDatabase();

		// Get List of Shared Folder / Files
		try {
			// Selects the Public root (FILE_ID 1 after a rebuild) plus every row at access level 2
			// or above, that is the shared roots and their contents, in table order.
			String selection = "FILE_ID=? OR ACCESS_LEVEL>=?";
			String[] selectionArgs = { String.valueOf(1),
					String.valueOf(2) };
			Cursor cursor = database.query("MY_LOF", null, selection,
					selectionArgs, null, null, null);

			cursor.moveToFirst();

			ObelixUtil.printLog(logger, "Cursor count::" + cursor.getCount());

			// With no matching row nothing is appended, the builder stays empty, and nothing is
			// stored below.
			if (cursor.getCount() > 0) {
				// The document is one flat list of elements under res_lof: folder elements carry
				// name, folderid and basefolderid, and file elements also carry size. The nesting
				// is expressed only through the folderid and basefolderid values.
				stringBuilder.append("<res_lof");
				stringBuilder.append(" ip=\"");
				stringBuilder.append(adapter);
				stringBuilder.append("\" uuid=\"");
				stringBuilder.append(user.UUID);
				stringBuilder.append("\" revisionno=\"");
				stringBuilder.append(user.LOF_REVISION_NO);
				stringBuilder.append("\">");

				do {
					String fileType = cursor.getString(cursor
							.getColumnIndex("IS_FILE"));
					boolean isFile = false;
					if ("Y".equals(fileType)) {
						isFile = true;
					}
					SharedItem file = new SharedItem(
							cursor.getInt(cursor
									.getColumnIndex("FILE_ID")),
							cursor.getString(cursor
									.getColumnIndex("NAME")),
							cursor.getString(cursor
									.getColumnIndex("PARENT_PATH")),
							cursor.getInt(cursor
									.getColumnIndex("BASE_FILE_ID")),
							isFile,
							cursor.getLong(cursor
									.getColumnIndex("LAST_MODIFIED")),
							cursor.getLong(cursor
									.getColumnIndex("SIZE")),
							""
					);

					if (file.isFile()) {
						stringBuilder.append("<file");
					} else {
						stringBuilder.append("<folder");
					}

					stringBuilder.append(" name=\"");
					// Names go into attribute values, so getXMLSafeString escapes them; the
					// numeric attributes need no escaping.
					stringBuilder.append(ObelixUtil.getXMLSafeString(file
							.getFileName()));

					if (file.isFile()) {
						stringBuilder.append("\" size=\"");
						stringBuilder.append(file.getFileSize());
					}

					stringBuilder.append("\" folderid=\"");
					stringBuilder.append(file.getFileId());

					stringBuilder.append("\" basefolderid=\"");
					stringBuilder.append(file.getBaseFileId());

					stringBuilder.append("\" />");

					noOfItems++;
				} while (cursor.moveToNext());
				stringBuilder.append("</res_lof>");

			}

			cursor.close();
		} catch (Exception sqle) {
			ObelixUtil.printLog(logger, "getMyLOF : " + sqle);
		}

		ObelixUtil.printLog(logger, stringBuilder.toString());
		ObelixUtil.printLog(logger, "No of Shared Items : " + noOfItems);

		// Only a non-empty document replaces the stored bytes. When no rows matched, the adapter
		// keeps its previous LOF_XML_DATA.
		if (stringBuilder.length() > 0) {
			byte[] initData = null;
			try {
				// Every Java runtime supports UTF-8, so this catch does not fire in practice.
				initData = stringBuilder.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException unsupportedencodingexception) {
			}

			ObelixUtil
					.printLog(logger, "Size of XML Data Bytes : " + initData.length);

			updateLOFResponseDocument(adapter, initData);
		}

		Date endTime = new Date();

		ObelixUtil.printLog(logger, "LOF XML Generation for Adapter : "
				+ adapter + "\tFinished on : " + endTime.toString()
				+ "\tin : " + ObelixUtil.dateDiff(startTime, endTime));
	}

	/**
	 * public void updateLOFResponseDocument(String adapter, byte[] initData).
	 *
	 * @param adapter the adapter
	 * @param initData the init data
	 */
	public void updateLOFResponseDocument(String adapter, byte[] initData) {

		// Stores the XML bytes in the ADAPTERS row whose IPV4_ADDRESS equals adapter. If no such
		// row exists, the update matches nothing and no row is added.
		SQLiteDatabase database = dbHelper.getWritableDatabase();

		if (user == null) {
			user = getUserProfile();
		}

		// Store the LOF XML and bump the LOF revision number
		ObelixUtil.printLog(logger, "updateLOFRevisionNo : ");
		try {
			ContentValues values = new ContentValues();
			values.put("LOF_XML_DATA", initData);

			ObelixUtil.printLog(logger, "database.." + database + "..."
					+ "adapter" + ".." + adapter
					+ "..initData" + initData);
			database.update("ADAPTERS", values,
					"IPV4_ADDRESS = ?",
					new String[] { String.valueOf(adapter) });
			// Only the cached profile is incremented; the PROFILE table is left unchanged, and the
			// next getUserProfile call replaces this value with the stored one.
			user.LOF_REVISION_NO++;
		} catch (SQLException sqle) {
			ObelixUtil.printLog(logger, "updateLOFRevisionNo : " + sqle);
		} catch (Exception e) {
			ObelixUtil.printLog(logger, "updateLOFRevisionNo Exception" + e);
		}
	}

	/**
	 * public byte[] getLOFResponseDocument(String adapter).
	 *
	 * @param adapter the adapter
	 * @return the lOF response document
	 */
	public byte[] getLOFResponseDocument(String adapter) {
		// Returns the bytes stored by updateLOFResponseDocument for this adapter. It returns null
		// when the adapter row is missing, the column is empty, or the query fails.
		byte[] xmlBytes = null;

		database = dbHelper.getReadableDatabase();

		try {
			Cursor cursor = database.query("ADAPTERS",
					new String[] { "LOF_XML_DATA" },
					"IPV4_ADDRESS=?",
					new String[] { adapter }, null, null, null);

			if (cursor.moveToFirst()) {
				xmlBytes = cursor.getBlob(0);
			}
			cursor.close();
		} catch (Exception sqle) {
			ObelixUtil.printLog(logger, "getLOFResponseDocument : " + sqle);
		}
		return xmlBytes;
	}

	/**
	 * public boolean updateClientDetails(ObelixClient client).
	 *
	 * @param client the client
	 * @return true, if successful
	 */
	public boolean updateClientDetails(ObelixClient client) {
		ObelixUtil.printLog(logger, "update : ");
		// Type 2 rewrites the HANDSHAKE row that has the client's UUID and re-encodes its image.
		return updateClientsTable(client, 2);
	}

	/**
	 * public boolean addClient(ObelixClient client).
	 *
	 * @param client the client
	 * @return true, if successful
	 */
	public boolean addClient(ObelixClient client) {
		ObelixUtil.printLog(logger, "add : ");
		// Type 1 inserts a new HANDSHAKE row carrying the client's encoded image.
		return updateClientsTable(client, 1);
	}

	/**
	 * Changes the client tables. updateType: 1 add client, 2 update client,
	 * 3 update client LOF revision no, 4 remove client LOF, 5 remove client,
	 * 6 remove clients of adapters that no longer exist.
	 *
	 * @param client the client
	 * @param updateType the update type
	 * @return true, if successful
	 */
	private synchronized boolean updateClientsTable(ObelixClient client,
			int updateType) {
		ObelixUtil.printLog(logger, "updateClientsTable : ");
		boolean transactionComplete = false;
		byte[] imageBytes = null;

		// Only the add and update cases store the image, so only they encode it. The Bitmap is
		// compressed to PNG, a lossless format for which the quality value 100 is ignored.
		if (updateType == 1
				|| updateType == 2) {
			try {
				Bitmap image = client.getImage();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.PNG, 100, stream);
				imageBytes = stream.toByteArray();
			} catch (Exception ioe) {
				ObelixUtil.printLog(logger, "Image Exception : " + ioe.getMessage());
			}
			ObelixUtil.printLog(logger, "Image Size in bytes : " + imageBytes.length);
		}

		switch (updateType) {
		case 1:
			ObelixUtil.printLog(logger, "ADD_CLIENT");

			// Built as a compiled statement whose bind calls reject null. Adapter, address, UUID,
			// name, platform and version must all be set, and so must the encoded image bytes
			// passed to bindBlob.
			database = dbHelper.getWritableDatabase();

			try {
				StringBuilder buffer = new StringBuilder();

				buffer.append("insert into ");
				buffer.append("HANDSHAKE");
				buffer.append(" (");
				buffer.append("ADAPTER_IPV4_ADDRESS");
				buffer.append(",");
				buffer.append("IPV4_ADDRESS");
				buffer.append(",");
				buffer.append("UUID");
				buffer.append(",");
				buffer.append("NAME");
				buffer.append(",");
				buffer.append("IMAGE");
				buffer.append(",");
				buffer.append("PLATFORM");
				buffer.append(",");
				buffer.append("VERSION");
				buffer.append(",");
				buffer.append("CHUNK_SIZE");
				buffer.append(") ");
				buffer.append(" values(?,?,?,?,?,?,?,?);");

				SQLiteStatement prep = database.compileStatement(buffer
						.toString());

				prep.bindString(1, client.getFromAdapter());
				prep.bindString(2, client.getAddress());
				prep.bindString(3, client.getUUID());
				prep.bindString(4, client.getName());
				prep.bindBlob(5, imageBytes);

				prep.bindString(6, client.getPlatform());
				prep.bindString(7, client.getVersion());
				prep.bindLong(8, client.getChunkSize());

				prep.executeInsert();

				transactionComplete = true;
			} catch (SQLException sqle) {
				ObelixUtil.printLog(logger, "sqle" + sqle.getMessage());
			}
			break;

		case 2:
			database = dbHelper.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();

				values.put("UUID", client.getUUID());
				values.put("NAME", client.getName());
				values.put("IMAGE", imageBytes);
				values.put("ADAPTER_IPV4_ADDRESS",
						client.getFromAdapter());
				values.put("IPV4_ADDRESS", client.getAddress());
				values.put("PLATFORM", client.getPlatform());
				values.put("VERSION", client.getVersion());
				values.put("CHUNK_SIZE", client.getChunkSize());

				// Matched by UUID, so a peer that comes back with a new address or adapter updates
				// its existing row rather than adding another.
				database.update("HANDSHAKE", values, "UUID = ?",
						new String[] { String.valueOf(client.getUUID()) });

				transactionComplete = true;
			} catch (SQLException sqle) {
				ObelixUtil.printLog(logger, "update sqle " + sqle.getMessage());
			}
			break;

		case 3:
			ObelixUtil.printLog(logger, "UPDATE_CLIENT_LOF_REVISION_NO");
			database = dbHelper.getWritableDatabase();

			try {
				ContentValues values = new ContentValues();
				// Stores client.getRevisionNo() in the row with the client's CLIENT_ID;
				// getClientLOFRevisionNo and getClientLOFRevisionNobyUUID read it back.
				values.put("LOF_REVISION_NO", client.getRevisionNo());
				ObelixUtil
						.printLog(logger, "New client.getRevisionNo():: " + client.getRevisionNo());
				int updatevale = database.update("HANDSHAKE", values,
						"CLIENT_ID = "
								+ client.getClientId(), null);

				ObelixUtil.printLog(logger, "Update Val.." + updatevale);

				transactionComplete = true;
			} catch (SQLException sqle) {
				ObelixUtil.printLog(logger, "" + sqle);
			}
			break;
		case 4:

			ObelixUtil.printLog(logger, "Remove client LOF");

			database = dbHelper.getWritableDatabase();

			try {
				String sql = "Delete from CLIENTS_LOF where CLIENT_ID = "
						+ client.getClientId();
				ObelixUtil.printLog(logger, "REMOVE_CLIENTS_LOF sql " + sql);
				// Deletes every CLIENTS_LOF row of this peer; the HANDSHAKE row itself stays.
				int result = database.delete("CLIENTS_LOF",
						"CLIENT_ID = "
								+ client.getClientId(), null);
				ObelixUtil.printLog(logger, "Del Result::" + result);

				transactionComplete = true;
			} catch (SQLException sqle) {
				ObelixUtil.printLog(logger, "" + sqle);
			}
			break;
		case 5:
			ObelixUtil.printLog(logger, "Remove client");

			database = dbHelper.getWritableDatabase();

			try {
				// Removes the peer identified by the pair of local adapter and peer address.
				String whereClause = "ADAPTER_IPV4_ADDRESS = ? and IPV4_ADDRESS = ?";

				database.delete("HANDSHAKE", whereClause, new String[] {
						String.valueOf(client.getFromAdapter()),
						String.valueOf(client.getAddress()) });

				transactionComplete = true;
			} catch (SQLException sqle) {
				ObelixUtil.printLog(logger, "" + sqle);
			}
			break;
		case 6:
			ObelixUtil.printLog(logger, "Remove All client");

			database = dbHelper.getWritableDatabase();

			try {
				// Drops the handshakes of adapters that are no longer listed in ADAPTERS, so
				// deleting an adapter row and then running this case also removes its peers.
				String sql = "delete from HANDSHAKE where ADAPTER_IPV4_ADDRESS"
						+ " NOT IN (select IPV4_ADDRESS from ADAPTERS)";
				ObelixUtil.printLog(logger, "Remove All client sql::" + sql);
				database.execSQL(sql);

				transactionComplete = true;
			} catch (SQLException sqle) {
				ObelixUtil.printLog(logger, "" + sqle);
			}
			break;
		}

		return transactionComplete;
	}

	/**
	 * Empties both peer tables. Exceptions are discarded, so if the second delete fails, HANDSHAKE
	 * has already been emptied.
	 */
	public void deleteAllClientData() {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			database.delete("HANDSHAKE", null, null);
			database.delete("CLIENTS_LOF", null, null);
		} catch (Exception e) {

		}
	}

	/**
	 * public ProfileBean getUserProfile().
	 *
	 * @return the user profile
	 */
	public ProfileBean getUserProfile() {

		// Builds a new SQLiteHelper from myContext instead of using the static one, so getInstance
		// must have stored a context first.
		SQLiteHelper dbHelper = new SQLiteHelper(myContext);

		database = dbHelper.getReadableDatabase();
		// The cache is replaced by an empty bean before the query. With no profile row or a failed
		// query, the result is therefore a ProfileBean with default fields, not null.
		user = new ProfileBean();
		try {

			Cursor cursor = database.query("PROFILE", null, null, null,
					null, null, null);

			if (cursor.moveToFirst()) {
				user.UUID = cursor.getString(cursor
						.getColumnIndex("UUID"));
				user.NAME = cursor.getString(cursor
						.getColumnIndex("NAME"));
				user.IMAGE = cursor.getBlob(cursor
						.getColumnIndex("IMAGE"));
				user.imageNo = cursor.getInt(cursor
						.getColumnIndex("IMAGE_NO"));
				user.PROFILE_IMAGE_PATH = cursor.getString(cursor
						.getColumnIndex("PROFILE_IMAGE_PATH"));
				user.platefrom = cursor.getString(cursor
						.getColumnIndex("PLATFROM_NAME"));
				user.PROFILE_REVISION_NO = cursor.getInt(cursor
						.getColumnIndex("PROFILE_REVISION_NO"));
				user.LOF_REVISION_NO = cursor.getInt(cursor
						.getColumnIndex("LOF_REVISION_NO"));
				user.CLOCK_STAMP = cursor.getLong(cursor
						.getColumnIndex("CLOCK_STAMP"));
			}

			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			ObelixUtil.printLog(logger, "Exception in getProfile::" + e);
		}
		return user;
	}

	/**
	 * public boolean isAdapterExist(String adapter, String ssid).
	 *
	 * @param adapter the adapter
	 * @param ssid the ssid
	 * @return true, if is adapter exist
	 */
	public boolean isAdapterExist(String adapter, String ssid) {
		// Queries ADAPTERS for the address and SSID pair. The flag is set when a row matches and
		// its first column reads as a positive integer.
		boolean flag = false;
		database = dbHelper.getReadableDatabase();

		try {

			int count = 0;

			String s = "select count(*) from ADAPTERS where IPV4_ADDRESS = '"
					+ adapter + "' and NETWORK_SSID = '" + ssid + "'";

			Cursor cursor = database.query("ADAPTERS", null,
					"IPV4_ADDRESS=? and NETWORK_SSID=?",
					new String[] { adapter, ssid }, null, null, null);

			if (cursor.moveToFirst() && ((count = cursor.getInt(0)) > 0)) {
				flag = true;
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			ObelixUtil.printLog(logger, "isAdapterExist eception:" + e.getMessage());
		}
		return flag;
	}

	/**
	 * public void addAdapter(String adapter, String ssid).
	 *
	 * @param adapter the adapter
	 * @param ssid the ssid
	 */
	public void addAdapter(String adapter, String ssid) {
		// Inserts an adapter row through the shared switch, using type 1.
		updateAdaptersTable(adapter, 1, ssid);
	}

	/**
	 * Changes the adapters table; only type 1 (add adapter) is handled.
	 *
	 * @param adapter the adapter
	 * @param isUpdate the update type
	 * @param ssid the ssid
	 * @return true, if successful
	 */
	private synchronized boolean updateAdaptersTable(String adapter,
			int isUpdate, String ssid) {
		boolean transactionComplete = false;
		// The insert goes through the handle returned by getReadableDatabase, which
		// SQLiteOpenHelper opens for writing unless that fails.
		database = dbHelper.getReadableDatabase();

		switch (isUpdate) {
		case 1:
			try {
				ContentValues values = new ContentValues();
				values.put("IPV4_ADDRESS", adapter);
				values.put("NETWORK_SSID", ssid);

				// True is returned once the insert call returns; the row id, -1 on a constraint
				// failure, is only logged.
				long val = database.insert("ADAPTERS", null, values);

				ObelixUtil.printLog(logger, "Insertion.." + val);
				transactionComplete = true;
			} catch (Exception e) {
			}
			break;
		}

		return transactionComplete;
	}

	/**
	 * public boolean removeClientsLOF(ObelixClient client).
	 *
	 * @param client the client
	 * @return true, if successful
	 */
	public boolean removeClientsLOF(ObelixClient client) {
		return updateClientsTable(client,
				4);
	}

	/**
	 * public boolean removeClient(ObelixClient client).
	 *
	 * @param client the client
	 * @return true, if successful
	 */
	public boolean removeClient(ObelixClient client) {
		return updateClientsTable(client, 5);
	}

	/**
	 * public boolean updateClientLOFRevisionNo(ObelixClient client).
	 *
	 * @param client the client
	 * @return true, if successful
	 */
	public boolean updateClientLOFRevisionNo(ObelixClient client) {
		return updateClientsTable(client,
				3);
	}

	/**
	 * Returns the addresses of the clients of the given adapter.
	 *
	 * @param adapter the adapter
	 * @return the adapters client
	 */
	public String[] getAdaptersClient(String adapter) {
		// Returns the peer addresses recorded for an adapter, in cursor order. The array is empty
		// when there are none or the query fails.
		List<String> adapters = new LinkedList<String>();
		database = dbHelper.getReadableDatabase();

		try {

			String sql = "select IPV4_ADDRESS from HANDSHAKE where ADAPTER_IPV4_ADDRESS = ?";
			Cursor cursor = database.rawQuery(sql,
					new String[] { String.valueOf(adapter) });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					adapters.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (SQLException sqle) {
			ObelixUtil.printLog(logger, "sqle" + sqle);
		}

		return adapters.toArray(new String[0]);
	}

	/**
	 * public boolean removeAdaptersClientsLOF(String adapter).
	 *
	 * @param adapter the adapter
	 * @return true, if successful
	 */
	public boolean removeAdaptersClientsLOF(String adapter) {
		return updateAdaptersTable(adapter,
				2, "");
	}

	/**
	 * public boolean removeAdaptersClient(String adapter).
	 *
	 * @param adapter the adapter
	 * @return true, if successful
	 */
	public boolean removeAdaptersClient(String adapter) {
		return updateAdaptersTable(adapter,
				3, "");
	}

	/**
	 * public ObelixClient getClient(ObelixClient client).
	 *
	 * @param client the client
	 * @return the client
	 */
	public ObelixClient getClient(ObelixClient client) {

		ObelixClient newClient = null;

		database = dbHelper.getReadableDatabase();

		try {

			// Looks up the full handshake row of the peer given by adapter and address, decodes
			// its stored PNG into a Bitmap and returns a new ObelixClient; the argument itself is
			// not changed. Null is returned when no row matches or anything throws, for example
			// for a row without image bytes.
			String sql = "select * from HANDSHAKE where ADAPTER_IPV4_ADDRESS = ?"
					+ " and IPV4_ADDRESS = ?";

			Cursor cursor = database.rawQuery(sql, new String[] {
					String.valueOf(client.getFromAdapter()),
					String.valueOf(client.getAddress()) });

			ObelixUtil.printLog(logger, "Row count " + cursor.getCount());
			if (cursor.moveToFirst()) {
				byte[] imagebyte = cursor.getBlob(cursor
						.getColumnIndex("IMAGE"));
				Bitmap img = BitmapFactory.decodeByteArray(imagebyte, 0,
						imagebyte.length);

				int clientId = cursor.getInt(cursor
						.getColumnIndex("CLIENT_ID"));
				String clientUUID = cursor.getString(cursor
						.getColumnIndex("UUID"));
				String Name = cursor.getString(cursor
						.getColumnIndex("NAME"));
				String plateform = cursor.getString(cursor
						.getColumnIndex("PLATFORM"));
				String revisionNo = cursor.getString(cursor
						.getColumnIndex("VERSION"));
				long chunk_size = cursor.getLong(cursor
						.getColumnIndex("CHUNK_SIZE"));

				// Address and adapter come from the argument and everything else from the row.
				// Zeros and empty strings fill the remaining constructor arguments.
				newClient = new ObelixClient(clientId, client
						.getAddress(), client.getFromAdapter(),
						clientUUID, Name, img, 0, plateform, "", revisionNo,
						chunk_size, 0L, 0);
			}
			cursor.close();

		} catch (SQLException e) {
			ObelixUtil.printLog(logger, "sql" + e);
		} catch (Exception e) {
			ObelixUtil.printLog(logger, "exception" + e);
		}
		ObelixUtil.printLog(logger, "new client.." + newClient);
		return newClient;
	}

	/**
	 * Returns the thread last started by startThread, or null before the first start.
	 */
	public Thread getRefreshLOF() {
		return mm;
	}

	/**
	 * Starts a rebuild only when no thread started here is still running, so repeated calls during
	 * a rebuild do nothing. A finished thread is replaced rather than restarted, because a Java
	 * Thread can be started only once.
	 */
	public void startThread() {

		if (mm == null) {
			mm = new MyThread();
			mm.start();
		} else if (!mm.isAlive()) {
			mm = new MyThread();
			mm.start();
		}
	}

	/**
	 * Lists the MY_LOF rows of one FILE_TYPE as SharedItems, in table order. The rebuild and
	 * addPublicFile store no FILE_TYPE, so only rows written by updateSharedTable can match.
	 */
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
					// The directory-count text stays empty for these items.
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
	
	/**
	 * Returns how many MY_LOF rows have the given FILE_TYPE, or 0 on error.
	 */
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
	
	/**
	 * Lists the entries that peer clientId shares directly inside folder basId, read from
	 * CLIENTS_LOF. An error ends the loop without a log entry, and what was read so far is
	 * returned.
	 */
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

			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body does not run.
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
	
	
	/**
	 * Returns the parent id of fileID, from the local list or from a peer's list. It is 0 when no
	 * row matches, because reading the empty cursor throws and the exception is dropped.
	 */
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
			// On a fresh cursor moveToNext moves to the first row, just as moveToFirst would.
			cursor.moveToNext();
			baseId=cursor.getInt(0);
			cursor.close();
		}catch(Exception e){
			
		}
		return baseId;
	}
	
	/**
	 * Fills the given client in place from the first HANDSHAKE row with its address and returns
	 * that same object. If no row matches, reading the empty cursor throws after newClient has
	 * been set, so the caller gets its own client back with its fields unchanged.
	 */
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
	
	
	/**
	 * Wraps the one item in an array for the type-1 insert.
	 */
	public  boolean addClientFile(ClientSharedItem file){
		return updateClientsLOFTable(new ClientSharedItem[]{file}, 1);
	}
	
	/**
	 * Only type 1 is handled: it inserts the first array element into CLIENTS_LOF. Any other type
	 * returns false.
	 */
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
	
	
	
	
	/**
	 * Returns the names of the entries that peer clientId shares directly in folder baseFileId, in
	 * cursor order.
	 */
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
	
	/**
	 * Builds ClientSharedItems for the entries directly inside one folder of a peer. For each
	 * folder it runs two extra count queries over that folder's own children, giving text such as
	 * "2 folders and 5 files"; files get empty text.
	 */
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
				// The child's own FILE_ID is used as the base id of the rows counted, limited to
				// the same peer and to folders (N) or files (Y).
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
	
	/**
	 * Reads the stored revision of the peer's list from HANDSHAKE. It is 0 when the client is
	 * unknown, because reading the empty cursor throws and the exception is dropped.
	 */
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
	
	/**
	 * Same as getClientLOFRevisionNo, but keyed by UUID; if several rows share the UUID, the first
	 * row's value is returned.
	 */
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
	
	
	/**
	 * Synchronized, so the insert and the MAX(TRANSFER_ID) read that follows it belong to the same
	 * call. Service type 10 uses insert case 1, types 20 and 21 use case 2, and the new transfer
	 * id is returned. Any other type, or a failed insert, returns 0.
	 */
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
	
	
	/**
	 * Inserts one TRANSFER row. Case 1, logged as the consumer insert, takes names and size from
	 * the item. Case 2, logged as the producer insert, first normalises the item's parent path and
	 * stores folder statistics from the directory info. In both cases a row with BASE_TRANSFER_ID
	 * 0 is the group row and also gets the expected item count.
	 */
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
			// matches("") is true only for an empty extension; then the type string supplied with
			// the service info is stored instead.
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
			
			// Only the group row stores NO_OF_FILES_OR_NO_OF_CHUNKS. updateGroupStatus compares
			// its running count with this value to decide when the group is finished.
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
					// Example: Public/DCIM/Camera loses its first segment and becomes DCIM/Camera.
					// That value has no leading separator, so it is prefixed with the external
					// storage path, giving for instance /sdcard/DCIM/Camera/ once the trailing
					// slash is added. A value already under external storage only gets the slash.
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
				// For the three virtual folders, the stored path is the item's asset URL.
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
				
				
				// A single file records zero folders, chunk counter 0 and its own size. A folder
				// records its folder count, its file count and the total size from the directory
				// info.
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

	// getting current transfer id
	private int getCurrentTransferId() {
		// Returns the highest TRANSFER_ID, which right after an insert by updateTransfersTable is
		// the new row's id. It is 0 on an empty table or on error.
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

	/**
	 * Records the id the peer gave this transfer; the row is matched by the local TRANSFER_ID.
	 */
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

	/**
	 * Stores directory statistics on an existing transfer row: the folder count, the file count in
	 * the FILE_NO_OR_CHUNK_NO column, and the total size.
	 */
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
			// The first pass loads the requested row. Each later pass loads the parent of the row
			// loaded last and puts that parent's name in front of the path, and the loop ends on a
			// row with BASE_FILE_ID 0. Example: a.jpg with parent path P, inside Camera (base 1),
			// inside Public (base 0), ends as Public/Camera/P.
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
			// baseId differs from the requested id only if the loop climbed at least once; in that
			// case the root's own parent path, when not empty, goes in front. If the requested row
			// was itself a root, only its parent path plus a separator is kept.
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

	/**
	 * Loads one MY_LOF row and replaces its parent path with a disk path: Device Memory paths are
	 * mapped onto external storage, and other paths are derived from ASSET_URL. Null is returned
	 * when no row exists, because reading the empty cursor throws.
	 */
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
			// Example: with external storage at /sdcard, Device Memory/Download becomes /Download
			// after the cut at the first slash, and then /sdcard/Download.
			if (tempParentPath.startsWith("Device Memory/")) {
				tempParentPath = tempParentPath.substring(
						tempParentPath.indexOf("/"), tempParentPath.length());
				tempParentPath = Environment.getExternalStorageDirectory()
						.getPath() + tempParentPath;
				file.setFileParent(tempParentPath);
			} else {
				// Example: ASSET_URL /sdcard/Music/a.mp3 with name a.mp3 gives parent
				// /sdcard/Music. An asset URL that does not end in the name is taken as the parent
				// unchanged.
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

	
	/**
	 * Returns the requested item with its full parent path when neither the item nor any folder
	 * above it is already shared at level 2. When one is, it returns null, so the caller only
	 * shares what is new. Errors are logged, and the item is returned as far as it was built.
	 */
	public SharedItem getFileDetailsToMakePublicIfNotExist(int id) {
		SharedItem fileReq = null;
		SharedItem tempFileReq = null;
		int baseId = id;
		int prevId = id;
		String tempFileParent = "";
		database = dbHelper.getReadableDatabase();
		// Only writes the currently shared rows to the log.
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
			// tempFileParent becomes the disk directory that holds the root, or the external
			// storage path when the root has no parent; the upward search below stops there.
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
			// The same Device Memory mapping is applied to the item path and to the stop point, so
			// that both compare as disk paths.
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
	
			// Shared rows are stored without a trailing separator, so one is removed before
			// comparing.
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
			// Each pass cuts one path segment and asks whether any shared entry lives directly in
			// that directory. Example: item path /sdcard/DCIM/Camera with stop point /sdcard
			// checks /sdcard/DCIM, then /sdcard, and stops. A path without separators ends the
			// loop at once.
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

	/**
	 * Overload for an item that may not be in MY_LOF yet. With a FILE_ID it loads the row and
	 * returns null when a row with the same name and asset URL is shared at level 2 or more,
	 * otherwise the loaded row. Without an id it returns null when the name and parent path are
	 * already shared at level 2; otherwise it returns the argument unless the query in the loop
	 * below finds a match.
	 */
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

	/**
	 * First normalises a Device Memory parent on the passed item itself, so the caller's object
	 * keeps the disk path afterwards. It then runs one of two lookups at access level 2: type 0
	 * needs an exact name, parent and kind match, and type 1 accepts any entry whose parent path
	 * equals the item's parent.
	 */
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

	/**
	 * Shares an item by writing it to MY_LOF. A folder is resolved to a disk directory and walked,
	 * the folder getting base id 1 and level 2 and its contents level 3. A file is checked on
	 * disk, its parent normalised, and inserted as a child of Public at level 2.
	 */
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
					// Example: parent Device Memory and name Music give Device Memory/Music, which
					// is cut at the first slash to /Music.
					parent = temp.getFileParent() + File.separator
							+ temp.getFileName();
					parent = parent.substring(parent.indexOf("/"),
							parent.length());
				}
	
				ObelixUtil.printLog(logger, "Public root folder Path : " + parent);
				File file = new File(parent);
				if (file.exists()) {
					database = dbHelper.getWritableDatabase();
					// listDirectory writes through addPublicFile, which uses the shared database
					// field set just above.
					listDirectory(file, 1, 2, 3);
				}
			} catch (SQLException sqle) {
				ObelixUtil.printLog(logger, "makeFilePublic : "+sqle);
			} catch(Exception e){
				ObelixUtil.printLog(logger, "makeFilePublic Exception : " + e);
			}
		} else {
			String assetUrl = "";
			// Example: parent /sdcard/Music/ and name a.mp3 give /sdcard/Music/a.mp3; without the
			// trailing slash a separator is inserted between them.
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
				// Size and time are refreshed from disk, so the stored row describes the file as
				// it is now.
				temp.setLastModified(file.lastModified());
				temp.setFileSize(file.length());
				temp.setBaseFileId(1);
				temp.setAccess_leavel(2);
				addFile(temp);

			}
		}
		return isDone;
	}

	/**
	 * Inserts one row into MY_LOF through the shared database field, reopening it if closed. It
	 * stores no FILE_TYPE, so the rows it adds keep that column NULL and FILE_TYPE=? queries do
	 * not return them.
	 */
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

	/**
	 * Writes to MY_LOF through its own helper. Action 1 inserts the first item, including
	 * FILE_TYPE and a millisecond CLOCK_STAMP; action 3 deletes the row with the first item's
	 * FILE_ID. Actions 2 and 4 change nothing and return false.
	 */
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
	
	/**
	 * Only logs the name and parent path of every MY_LOF row.
	 */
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
	
	/**
	 * Entry point used by makeFilePublic for a shared folder: it stores the folder with
	 * accessLevel and walks its non-hidden children with accessLevelForChild through the
	 * three-argument form. Given a plain file, it does nothing.
	 */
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
			// addPublicFile has just written through the same shared handle, so MAX(FILE_ID)
			// returns the folder's new id, which becomes its children's base id.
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

	/**
	 * Recursive part of the folder walk. Every entry gets accessLevel, directories recurse with
	 * their own new id, and below the top each row stores both its parent path and the numeric
	 * base id.
	 */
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
			// With base id 0 only the parent path is stored; otherwise the base id and the parent
			// path are both stored.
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
	
	/**
	 * Uses the shared database field without reassigning it, so it relies on the preceding insert
	 * having set it. It returns 0 when the query finds nothing or fails.
	 */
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

	/**
	 * Works on a copy, so the caller's item keeps its parent path. The copy's parent is normalised
	 * to a disk path without a trailing separator before the shared entries below the folder are
	 * removed.
	 */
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

	/**
	 * For a folder, removes the shared files and shared subtrees stored directly under its disk
	 * path, then repeats this for each child. Children come from MY_LOF when the folder has an id,
	 * or from disk through its asset URL when it has none. A file needs no work here, since it was
	 * removed at its parent's level.
	 */
	private void removePublicChild(final SharedItem file){
		if( !file.isFile() ){ //Directory
			// Example: folder Music with parent /sdcard gives /sdcard/Music. Shared files and
			// level-2 subfolders stored with that parent path are removed, and each child is then
			// visited with /sdcard/Music as its parent.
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

	/**
	 * Deletes the level-2 files whose parent path is exactly parentPath, then every level-2 folder
	 * there together with its tree.
	 */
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
	
	/**
	 * Deletes bottom-up: first the files directly under fileId, then each remaining child id
	 * recursively, then the row itself. The result is that of the final delete.
	 */
	private boolean removeFileTree( int fileId ){
		ObelixUtil.printLog(logger,  "fileId.." + fileId);
		removeChildFiles( fileId );
		for( int childFileId : getSharedFilesId( fileId ) ){
			removeFileTree( childFileId );
		}
		return removeFile( fileId );
	}
	
	/**
	 * Deletes only the file rows directly under fileId; the folders below are left for
	 * removeFileTree to recurse into.
	 */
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

	/**
	 * Returns the children of baseFileId as SharedItems. A fresh cursor's moveToNext lands on the
	 * first row, and for an empty result isAfterLast is true at once.
	 */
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
	
	/**
	 * Groups the completed transfer members (status 4, not group rows) of one client and file type
	 * by the date text of CLOCK_STAMP, in cursor order. Once a date list holds noOfItemInGroup
	 * items, the overflow goes into keys with a number suffix. The running count per date is
	 * stored in a static map on the photos and videos screen.
	 */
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
					// Example with noOfItemInGroup 2 and five items on date D: items 1 and 2 go to
					// D, 3 and 4 to D(0), and 5 to D(1). groupingCount is not reset when a new
					// date starts, so a later date continues the numbering. The LinkedHashMap
					// keeps the keys in insertion order.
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
						
						// Records how many items this date has so far; tempBeanCounter restarts at
						// 1 whenever a new date key appears. Example: three items on date D leave
						// the map entry for D at 3.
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
	
	/**
	 * Same grouping as getAllTransferredItemDate, applied to the MY_LOF rows of one FILE_TYPE. The
	 * count per date is stored for the public files grid fragment.
	 */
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
				// Same overflow scheme as getAllTransferredItemDate, with setCount as the suffix
				// counter shared across dates; the counts go to the list view fragment's map.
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
			// Selects the TRANSFER rows whose FILE_NAME equals the decimal text of fileTypeId.
			// Each bean carries only the file name, grouped by date with the same overflow scheme.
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
			// FILE_ID is the primary key, so the list holds at most one item.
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
			// Matches folders at access level 2 whose stored parent path is exactly parentPath.
			// Entries further down are reached through removeFileTree instead.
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
			
			// Uses the shared handle and takes a new one only when it is closed; if the field were
			// still null, the isOpen call would throw.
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
		// Leaves the rows of MY_LOF unchanged; startThread performs the actual rebuild.
		updateLOFRevisionNo();
	}
	
	/**
	 * Removes a file record, or a whole directory tree, from MY_LOF
	 * @param file
	 * @return
	 */
	public boolean removeFile(SharedItem file) {
		boolean success;
		
		// A file is one row, deleted by its FILE_ID. A folder needs removeFileTree to delete every
		// row whose chain of base ids leads to it.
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
			// 0 is returned when no row has that id.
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
			// Only the three client fields are set on the passed object; with no matching row, it
			// is returned unchanged.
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

	/**
	 * Returns the address and SSID of the first ADAPTERS row, or two nulls. The finally block
	 * closes the handle held in database; methods that reassign it from the helper get a reopened
	 * one.
	 */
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
	
	/**
	 * Returns all peer addresses in HANDSHAKE in cursor order, including repeats when a peer has
	 * several rows.
	 */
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
	
	/**
	 * Updates the name, image and profile revision of the profile with the bean's UUID, then
	 * deletes the profile directory through ObelixUtil. The LOF revision and the UUID stay as
	 * stored, and the cached user field is not refreshed here.
	 */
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
	
	/**
	 * Returns the first UUID stored for the peer address, or null.
	 */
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
	
	/**
	 * Moves every transfer of that peer that still has status 0 to the given status.
	 */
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
	
	/**
	 * Uses only the first id in the list and treats it as a group id: members of that group that
	 * did not reach status 4 are deleted, and the group row is set to status 320. With an empty
	 * list, the get call throws inside the try and nothing changes.
	 */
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
	
	
	/**
	 * Sets the transfer's parent path to the Sharable folder inside the public Downloads
	 * directory, for example Downloads/Sharable/Photos for fileParent Photos. The thread then
	 * sleeps 100 ms; exceptions are dropped.
	 */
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
	
	/**
	 * Returns the id of the first entry with that name directly under baseId, or 0.
	 */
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
	
	/**
	 * Returns the ids of the direct children of fileId, of any kind and level.
	 */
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
	
	/**
	 * Only logs every row at access level 2 or more.
	 */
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

	/**
	 * Parses a peer's list XML into in-memory lists rather than the database. Each file or folder
	 * element is converted by XMLPullParser and added to a new
	 * RemoteDevieFileViewActivity.sharedItemList, and files are sorted into the
	 * RemoteDeviceConstants lists by MIME type. Those category lists are appended to, not cleared
	 * here, and any exception ends parsing and is logged.
	 */
	public void addClientLOF(XmlPullParser parser, ObelixClient clientDetails) {
		SharedItem sharedItemObj = null;
		ClientSharedItem clientSharedItemObj = null;
		DirectoryInfo directoryInfo;
		Date startDate = null;
		String fileName, mimeType, fileExtentionOnly;

		try {
			startDate = new Date();
			directoryInfo = new DirectoryInfo();

			RemoteDevieFileViewActivity.sharedItemList = new Vector<>();
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					final String tagName = parser.getName();
					sharedItemObj = null;
					// Passes 1 for a file element and 2 for a folder element to
					// parseLOFDocumentElement. The counts are used only for the log line.
					if (tagName.equals("file")) {
						sharedItemObj = XMLPullParser.parseLOFDocumentElement(
								parser, clientDetails.getClientId(), 1);
						directoryInfo.fileCount += 1;
					} else if (tagName.equals("folder")) {
						sharedItemObj = XMLPullParser.parseLOFDocumentElement(
								parser, clientDetails.getClientId(), 2);
						directoryInfo.folderCount += 1;
					}
					clientSharedItemObj = (ClientSharedItem) sharedItemObj;

					RemoteDevieFileViewActivity.sharedItemList
							.add(clientSharedItemObj);
					// Sort each file into the client list matching its MIME type
					if (sharedItemObj.isFile()) {
						fileName = sharedItemObj.getFileName();
						// The extension is the text after the last dot, for example mp3 from
						// song.mp3. A name without a dot yields the whole name, because
						// lastIndexOf gives -1 and the substring then starts at 0.
						fileExtentionOnly = fileName.substring(
								(fileName.lastIndexOf(".") + 1),
								fileName.length());
						mimeType = Mime.getInstance(myContext).getMime(
								fileExtentionOnly);
						// MIME prefixes image, audio and video pick the first three lists, a type
						// ending in vcard goes to the contacts list, and everything else goes to
						// the list of other files.
						if (mimeType.startsWith("image")) {
							RemoteDeviceConstants.clientImageList
									.add(clientSharedItemObj);
						} else if (mimeType.startsWith("audio")) {
							RemoteDeviceConstants.clientAudioList
									.add(clientSharedItemObj);
							Log.d("test", "audio size :: "
									+ RemoteDeviceConstants.clientAudioList
											.size());
						} else if (mimeType.startsWith("video")) {
							RemoteDeviceConstants.clientVideoList
									.add(clientSharedItemObj);
						} else if (mimeType.endsWith("vcard")) {
							RemoteDeviceConstants.clientContactList
									.add(clientSharedItemObj);
							Log.d("test", "vcard size :: "
									+ RemoteDeviceConstants.clientContactList
											.size());
						} else {
							RemoteDeviceConstants.clientOtherFileList
									.add(clientSharedItemObj);
						}
					}
				}
			}

			ObelixUtil.printLog(logger, "Response Contains : "
					+ directoryInfo.fileCount + " File(s), "
					+ directoryInfo.folderCount + " Folder(s)");
			ObelixUtil
					.printLog(
							logger,
							"Parsing and Instertion of LOF Response"
									+ "\tFinished on : " + (new Date()).toString()
									+ "\tin : "
									+ ObelixUtil.dateDiff(startDate, new Date()));
		} catch (Exception e) {
			ObelixUtil.printLog(logger, "addClientLOF Exception :" + e);

		}
	}

	/**
	 * Appends the files & folders present inside the given folder as XML
	 * elements
	 * 
	 * @param folderPathBuffer
	 *            :: buffer the XML elements are appended to
	 * @param folderId
	 *            :: Id of the folder whose files & folders need to be fetched
	 */

	public StringBuilder getChildData(StringBuilder folderPathBuffer,
			int folderId) {
		Cursor cursor = null;
		boolean isFile = false;
		database = dbHelper.getReadableDatabase();
		try {
			ObelixUtil.printLog(logger, "File Id.." + folderId);
			// Appends one element per direct child of folderId, with the same attributes
			// createLOFResponseDocument uses; files also carry size.
			cursor = database.query("MY_LOF", null, "BASE_FILE_ID=?",
					new String[] { String.valueOf(folderId) }, null, null, null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					if (cursor.getString(cursor.getColumnIndex("IS_FILE"))
							.equals("Y"))
						isFile = true;
					else
						isFile = false;
					if (isFile) {
						folderPathBuffer.append("<file");
						folderPathBuffer.append(" name=\"");
						folderPathBuffer.append(ObelixUtil
								.getXMLSafeString(cursor.getString(cursor
										.getColumnIndex("NAME"))));
						folderPathBuffer.append("\" size=\"");
						folderPathBuffer.append(String.valueOf(cursor
								.getLong(cursor.getColumnIndex("SIZE"))));
						folderPathBuffer.append("\" folderid=\"");
						folderPathBuffer.append(String.valueOf(cursor
								.getInt(cursor.getColumnIndex("FILE_ID"))));
						folderPathBuffer.append("\" basefolderid=\"");
						folderPathBuffer.append(String.valueOf(cursor
								.getInt(cursor.getColumnIndex("BASE_FILE_ID"))));
					} else {
						folderPathBuffer.append("<folder");
						folderPathBuffer.append(" name=\"");
						folderPathBuffer.append(ObelixUtil
								.getXMLSafeString(cursor.getString(cursor
										.getColumnIndex("NAME"))));
						folderPathBuffer.append("\" folderid=\"");
						folderPathBuffer.append(String.valueOf(cursor
								.getInt(cursor.getColumnIndex("FILE_ID"))));
						folderPathBuffer.append("\" basefolderid=\"");
						folderPathBuffer.append(String.valueOf(cursor
								.getInt(cursor.getColumnIndex("BASE_FILE_ID"))));
					}
					folderPathBuffer.append("\" />");
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return folderPathBuffer;
	}

	/**
	 * Appends the root Public folder element, if that row exists, with the same attributes as
	 * other folder elements.
	 */
	public StringBuilder getPublicRootdata(StringBuilder folderPathBuffer) {
		Cursor cursor = null;
		database = dbHelper.getReadableDatabase();
		try {
			cursor = database.query("MY_LOF", null, "BASE_FILE_ID=? and NAME=?",
					new String[] { String.valueOf(0), "Public" }, null, null,
					null);
			if (cursor.moveToFirst()) {
				folderPathBuffer.append("<folder");
				folderPathBuffer.append(" name=\"");
				folderPathBuffer.append(cursor.getString(cursor
						.getColumnIndex("NAME")));
				folderPathBuffer.append("\" folderid=\"");
				folderPathBuffer.append(String.valueOf(cursor.getInt(cursor
						.getColumnIndex("FILE_ID"))));
				folderPathBuffer.append("\" basefolderid=\"");
				folderPathBuffer.append(String.valueOf(cursor.getInt(cursor
						.getColumnIndex("BASE_FILE_ID"))));
				folderPathBuffer.append("\" />");
			}
			cursor.close();
		} catch (Exception e) {
		}
		return folderPathBuffer;
	}

	/**
	 * Reads the shared item stored under the given file id
	 * 
	 * @param requestedFolderID
	 * @return the item, or null if there is none
	 */
	public SharedItem getRequestedPublicFileDetails(int requestedFolderID) {
		Cursor cursor = null;
		SharedItem sharedItemObj = null;
		
		database = dbHelper.getReadableDatabase();
		
		try {
			cursor = database.query("MY_LOF", null, "FILE_ID=?",
					new String[] { String.valueOf(requestedFolderID) }, null,
					null, null);
			if (cursor.moveToFirst()) {
				sharedItemObj = new SharedItem(requestedFolderID,
						cursor.getString(cursor.getColumnIndex("NAME")),
						cursor.getString(cursor.getColumnIndex("PARENT_PATH")),
						cursor.getString(cursor.getColumnIndex("ASSET_URL")),
						cursor.getInt(cursor.getColumnIndex("BASE_FILE_ID")),
						cursor.getString(cursor.getColumnIndex("IS_FILE"))
								.equals("Y") ? true : false,
						cursor.getInt(cursor.getColumnIndex("ACCESS_LEVEL")),
						cursor.getLong(cursor.getColumnIndex("LAST_MODIFIED")),
						cursor.getLong(cursor.getColumnIndex("SIZE")),"");
			}
			cursor.close();
		} catch (Exception e) {
		}
		return sharedItemObj;
	}
	
	/**
	 * Get the consumer transfer id for the given producer transfer Id
	 * 
	 * @param uid
	 * @param producerTransferId
	 * @return
	 */
	public int getTransferIdByUuid(String uid, int producerTransferId) {
		Cursor cursor = null;
		int clientTransferId = 0;

		ObelixUtil.printLog(logger, "client uid.." + uid);

		database = dbHelper.getReadableDatabase();
		try {
			final String[] columns = { "TRANSFER_ID" };
			// The pair of peer-side id and peer UUID selects the local row; 0 is returned when
			// none matches.
			final String whereClause = "CLIENT_TRANSFER_ID=? and CLIENT_UUID=?";
			final String[] params = { String.valueOf(producerTransferId), uid };

			cursor = database.query("TRANSFER", columns, whereClause, params,
					null, null, null);
					ObelixUtil.printLog(logger, "row count" + cursor.getCount());
					if (cursor.moveToFirst()) {
				clientTransferId = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
		}
		return clientTransferId;
	}

	/**
	 * Sets the peer-side id on the local transfer row.
	 */
	public void updateClientTransferId(int transferId, int clientTransferId) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			ContentValues contentValues = new ContentValues();

			contentValues.put("CLIENT_TRANSFER_ID", clientTransferId);

			database.update("TRANSFER", contentValues, "TRANSFER_ID=?",
					new String[] { String.valueOf(transferId) });
			
		} catch (Exception e) {
		}
	}

	/**
	 * ######################## Favorite Client Table Methods - START
	 * ########################
	 */

	public void addClientToFavorite(ObelixClient client, int status) {
		SQLiteHelper dbHelper = new SQLiteHelper(myContext);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try {
			ContentValues value = new ContentValues();
			client.getAddress();
			client.getFromAdapter();
			value.put("UUID", client.getUUID());
			value.put("NAME", client.getName());
			value.put("IPV4_ADDRESS", client.getAddress());
			value.put("ADAPTER_IPV4_ADDRESS", client.getFromAdapter());
			value.put("IMAGE_NO", client.getImageNo());
			value.put("PLATFROM_NAME", client.getPlatformName());
			value.put("STATUS", status);
			value.put("PROFILE_REVISION_NO", client.getProfileRevisionNo());
			value.put("STATUS_LAST_MODIFIED", System.currentTimeMillis());
			long id = database.insert("FAVORITE", null, value);

			ObelixUtil.printLog(logger, "Client Add to Favorite.." + id);

		} catch (Exception e) {
			ObelixUtil.printLog(logger, "Exception..in addClientToFavorite" + e);
		}
	}

	/**
	 * Returns the UUIDs of the favourites with the given status, in cursor order.
	 */
	public List<String> getFavoriteClientUUIDs(int clientStatus) {
		List<String> clientUUIDList = new ArrayList<String>();
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		Cursor cursor = database.query("FAVORITE", null, "STATUS=?",
				new String[] { String.valueOf(clientStatus) }, null, null,
				null);
		ObelixUtil.printLog(logger,
				"Total Number Rows in fav::" + cursor.getCount());

		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				String uuid = cursor.getString(cursor.getColumnIndex("UUID"));
				clientUUIDList.add(uuid);
				cursor.moveToNext();
			}
		}

		ObelixUtil.printLog(logger,
				"No. Of Favorite Clients:" + clientUUIDList.size());

		cursor.close();
		return clientUUIDList;
	}

	/**
	 * Returns true once the update call returns, whether or not a row matched.
	 */
	public boolean updateFavoriteClient(String uuid, int status) {

		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("STATUS", status);
		contentValues.put("STATUS_LAST_MODIFIED", System.currentTimeMillis());
		database.update("FAVORITE", contentValues, "UUID=?",
				new String[] { uuid });
		return true;
	}

	/**
	 * Deletes the favourite row and then its icon file, named from the UUID's hashCode plus .png.
	 * hashCode can be negative, which gives names such as -123.png.
	 */
	public boolean removeFavoriteClient(String uuid) {
		SQLiteHelper dbHelper = new SQLiteHelper(myContext);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.delete("FAVORITE", "UUID=?", new String[] { uuid });
		boolean isDone = true;
		ObelixUtil.deleteFavoriteIcon(uuid.hashCode() + ".png");
		return isDone;
	}

	public void deleteFavoriteByStatus(int status) {

		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.delete("FAVORITE", "STATUS=?",
				new String[] { String.valueOf(status) });

	}

	/**
	 * Loads the favourites with status 2 as ObelixClients and sets their favourite status. If the
	 * query fails, cursor stays null and the vector is empty.
	 */
	public Vector<ObelixClient> getAllFriendDevices() {
		Vector<ObelixClient> friendsList = new Vector<ObelixClient>();
		database = new SQLiteHelper(myContext).getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.query("FAVORITE", null, "STATUS=?",
					new String[] { String.valueOf(2) }, null, null, null);
		} catch (Exception e) {
			Log.e("DataSource", "SQLException");
		}

		if (null != cursor && cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				String uuid = cursor.getString(cursor.getColumnIndex("UUID"));
				String name = cursor.getString(cursor.getColumnIndex("NAME"));
				String ip = cursor.getString(cursor.getColumnIndex("IPV4_ADDRESS"));
				String adaptradd = cursor.getString(cursor
						.getColumnIndex("ADAPTER_IPV4_ADDRESS"));
				int imageno = cursor.getInt(cursor.getColumnIndex("IMAGE_NO"));
				String platformName = cursor.getString(cursor
						.getColumnIndex("PLATFROM_NAME"));
				int status = cursor.getInt(cursor.getColumnIndex("STATUS"));
				int revno = cursor.getInt(cursor
						.getColumnIndex("PROFILE_REVISION_NO"));
				ObelixClient client = new ObelixClient(ip, adaptradd, uuid,
						name, imageno, platformName, platformName, "", 0L, 0L,
						revno);
				client.setFavoriteStatus(status);
				friendsList.add(client);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return friendsList;

	}

	/**
	 * ######################## Favorite Client Table Methods - END
	 * ########################
	 */

	/**
	 * ######################## Transfer Table Methods - START ########################
	 */

	/**
	 * Removes a Transfer from Transfer table
	 * 
	 * @param producertransferId
	 *            :: ID of the producer Transfer table
	 */
	public void removeTransfer(int producertransferId) {

		SQLiteHelper dbHelper = new SQLiteHelper(myContext);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.delete("TRANSFER", "TRANSFER_ID=?",
				new String[] { String.valueOf(producertransferId) });
	}

	/**
	 * Returns transferId itself when such a row exists and 0 otherwise, so it serves as an
	 * existence check.
	 */
	public int getTransferId(int transferId) {
		int id = 0;
		SQLiteHelper dbHelper = new SQLiteHelper(myContext);
		database = dbHelper.getReadableDatabase();
		final Cursor cursor = database.query("TRANSFER",
				new String[] { "TRANSFER_ID" }, "TRANSFER_ID=?",
				new String[] { String.valueOf(transferId) }, null, null, null);
		if (cursor.moveToFirst()) {
			id = cursor.getInt(cursor.getColumnIndex("TRANSFER_ID"));
		}
		cursor.close();
		return id;
	}

	/**
	 * Obtains the {@link SharedItem} and {@link DirectoryInfo} corresponding to
	 * the given transferID
	 * 
	 * @param transferId
	 *            :: id of the transfer
	 * @param sharedItemObj
	 *            :: {@link SharedItem} object
	 * @param directoryInfoObj
	 *            :: {@link DirectoryInfo} object
	 */
	public void fetchTransferDetails(int transferId, SharedItem sharedItemObj,
			DirectoryInfo directoryInfoObj) {
		final String[] columns = { "FILE_ID", "FILE_NAME", "IS_FILE",
				"PARENT_PATH", "NO_OF_FOLDERS", "FILE_NO_OR_CHUNK_NO",
				"TOTAL_SIZE" };
		final String whereClause = "TRANSFER_ID=?";
		final String[] params = { String.valueOf(transferId) };
		SQLiteHelper dbHelper = new SQLiteHelper(myContext);
		database = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = database.query("TRANSFER", columns, whereClause,
					params, null, null, null);
			if (cursor.moveToFirst()) {
				boolean isFile;
				String fileType = cursor.getString(cursor.getColumnIndex("IS_FILE"));
				if ("Y".equals(fileType))
					isFile = true;
				else
					isFile = false;
				String parentPath = cursor.getString(cursor
						.getColumnIndex("PARENT_PATH"));
				ObelixUtil.printLog(logger, "fetchTransferDetails.." + parentPath);

				// A null path becomes empty, and a bare separator stands for the external storage
				// root.
				if (parentPath == null) {
					parentPath = "";
				} else if (parentPath.equals(File.separator)) {
					parentPath = Environment.getExternalStorageDirectory()
							.getPath();
				}
				sharedItemObj.setFileId(cursor.getInt(cursor
						.getColumnIndex("FILE_ID")));
				sharedItemObj.setFileName(cursor.getString(cursor
						.getColumnIndex("FILE_NAME")));
				sharedItemObj.setFileParent(parentPath);
				sharedItemObj.setFile(isFile);
				// Example: parent /sdcard/Download and name a.pdf give the asset URL
				// /sdcard/Download/a.pdf.
				sharedItemObj.setAssetURL(parentPath + File.separator
						+ sharedItemObj.getFileName());

				Integer folderCount = cursor.getInt(cursor
						.getColumnIndex("NO_OF_FOLDERS"));
				if (folderCount != null) {
					directoryInfoObj.folderCount = folderCount;
				}
				Integer fileCount = cursor.getInt(cursor
						.getColumnIndex("FILE_NO_OR_CHUNK_NO"));
				if (fileCount != null) {
					directoryInfoObj.fileCount = fileCount;
				}
				Long size = cursor.getLong(cursor.getColumnIndex("TOTAL_SIZE"));
				if (size != null) {
					// The total size becomes the item's size only for a file; the directory info
					// receives it in both cases.
					if (sharedItemObj.isFile()) {
						sharedItemObj.setFileSize(size);
					}
					directoryInfoObj.size = size;
				}

			}
			cursor.close();
		} catch (final SQLException sqle) {
			ObelixUtil.printLog(logger, "fetchTransferDetails" + sqle);
		} catch (Exception e) {
			ObelixUtil.printLog(logger, "Ex fetchTransferDetails" + e);
		}
	}

	/**
	 * Loads the row with that FILE_ID. FILE_ID is the primary key, so the loop runs at most once,
	 * and null means no row.
	 */
	public SharedItem getAllUnShareItemListByFileId(int folderId) {
		SharedItem unShareFile = null;
		Cursor cursor = null;
		SQLiteHelper dbHelper = new SQLiteHelper(myContext);
		database = dbHelper.getReadableDatabase();
		try {
			cursor = database.query("MY_LOF", null, "FILE_ID=?",
					new String[] { String.valueOf(folderId) }, null, null, null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					boolean isfile;
					if ("Y".equals(cursor.getString(cursor
							.getColumnIndex("IS_FILE"))))
						isfile = true;
					else
						isfile = false;

					unShareFile = new SharedItem(
							cursor.getInt(cursor.getColumnIndex("FILE_ID")),
							cursor.getString(cursor.getColumnIndex("NAME")),
							cursor.getString(cursor.getColumnIndex("PARENT_PATH")),
							cursor.getString(cursor.getColumnIndex("ASSET_URL")),
							cursor.getInt(cursor.getColumnIndex("BASE_FILE_ID")),
							isfile, cursor.getInt(cursor
									.getColumnIndex("ACCESS_LEVEL")),cursor.getLong(cursor.getColumnIndex("LAST_MODIFIED")),
							cursor.getLong(cursor.getColumnIndex("SIZE")),"");

					if (unShareFile.getFileName().equals("Public")) {
						unShareFile.getBaseFileId();
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			ObelixUtil.printLog(logger,
					"getSharedItemList Exception.." + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return unShareFile;
	}

	/**
	 * Synchronized, so calls of this method do not overlap in updating a group's counter. The
	 * member's status and time are set first, and updateGroupStatus then counts the member toward
	 * its group.
	 */
	public synchronized void updateTransferStatus(int transferId, int status) {
		SQLiteHelper dbHelper = new SQLiteHelper(myContext);
		database = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("STATUS", status);
			values.put("CLOCK_STAMP",
					System.currentTimeMillis());
			ObelixUtil.printLog(logger, "updateTransferStatus transferId.."
					+ transferId);
			ObelixUtil.printLog(logger, "updateTransferStatus status.." + status);
			int updateval;
			updateval = database.update("TRANSFER", values, "TRANSFER_ID=?",
					new String[] { String.valueOf(transferId) });
			ObelixUtil.printLog(logger, "updateval.." + updateval);
			updateGroupStatus(database, transferId, status);

		} catch (Exception e) {
			ObelixUtil.printLog(logger, "In updateTransferStatus.." + e);

			e.printStackTrace();
		}
	}

   /**
    * Counts one more finished transfer in the group the given transfer belongs to. When the whole
    * group is finished, stores the group status, updates the active transfers list and broadcasts
    * a message about the result.
    * @param database
    * @param transferId
    * @param status
    */
   private void updateGroupStatus(SQLiteDatabase database, int transferId, int status) {
      
      String updateGroupTransferDetails = "SELECT FILE_NO_OR_CHUNK_NO,NO_OF_FILES_OR_NO_OF_CHUNKS,STATUS,TRANSFER_ID FROM TRANSFER"
      + " WHERE TRANSFER_ID IN ( SELECT BASE_TRANSFER_ID FROM TRANSFER WHERE TRANSFER_ID=" + transferId + ")";
      int counter = 0;
      Cursor cursor = null;
      
      // Statuses below 4 are not counted; for 4 and above the group row is read. A group row's own
      // BASE_TRANSFER_ID is 0, so passing a group id finds no row and nothing changes.
      if ( status >= 4) {
      cursor = database.rawQuery(updateGroupTransferDetails, null);
      if ( ( cursor != null) && ( cursor.moveToFirst())) {
         counter = cursor.getInt(cursor.getColumnIndex("FILE_NO_OR_CHUNK_NO"));
         int groupFileCount = cursor.getInt(cursor.getColumnIndex("NO_OF_FILES_OR_NO_OF_CHUNKS"));
         // Example: a group row with total 3 and counter 1 stores 2 and stays open. The next
         // finished member stores 3, equal to the total, so the status is written to the group row
         // and the message is sent. The test is for equality, so it succeeds only on the step that
         // reaches the total.
         counter += 1; 
         ContentValues content = new ContentValues();
         content.put("FILE_NO_OR_CHUNK_NO", counter);
         boolean isComplete = false;
         if ( groupFileCount == counter) {
            content.put("STATUS", status);
            isComplete = true;
         }
         int transferIdFromDB = cursor.getInt(cursor.getColumnIndex("TRANSFER_ID"));
         int result = database.update("TRANSFER", content, "TRANSFER_ID=?", new String[] { String.valueOf(transferIdFromDB) });
         
         ActiveTransferBean activeTransferBean = new ActiveTransferBean();
         activeTransferBean.setTransferId(transferIdFromDB);
         ObelixUtil.printLog(logger, "base_TransferId.." + transferIdFromDB);
         // The list entry is found by indexOf using a bean that carries only the transfer id. If
         // it is found, the listed bean itself receives the new count and status.
         int objectIndex = ActiveTransfersActivity.ActiveTransfersListData.indexOf(activeTransferBean);
         if ( objectIndex >= 0 && objectIndex < ActiveTransfersActivity.ActiveTransfersListData.size()) {
            activeTransferBean = ActiveTransfersActivity.ActiveTransfersListData.get(objectIndex);
            ActiveTransfersActivity.ActiveTransfersListData.set(objectIndex, activeTransferBean);
         }
         
         activeTransferBean.setCompletedItemCount(counter);
         if ( isComplete) {
            String text =" ";
            // Status 4 gives the completion text with the total item count. Statuses 310, 321,
            // 311, 312, 341 and 33 each map to their own text, and any other status above 4 gets
            // the generic failure text.
            if ( status == 4) {
               activeTransferBean.setStatus(4);
               text = "Transfer of " + activeTransferBean.getTotalItemCount() + 
               " file(s) completed with " + activeTransferBean.getClientName();
               
            } else if ( status > 4) {
               if ( status == 310) {
                  activeTransferBean.setStatus(status);
                  text = myContext.getString(R.string.the_remote_device) + " " + 
                  activeTransferBean.getClientName() + " " + 
                  myContext.getString(R.string.has_denied_request);
               } else if ( status == 321) {
                  activeTransferBean.setStatus(status);
                  text = activeTransferBean.getClientName() + " cancelled the transfer group.";
               } else if ( status == 311) {
                  activeTransferBean.setStatus(status);
                  text = activeTransferBean.getClientName() + " " + 
                  myContext.getString(R.string.client_is_too_busy);
               } else if ( status == 312) {
                  activeTransferBean.setStatus(status);
                  text = "Receiving response timed-out of " + activeTransferBean.getClientName();
               } else if ( status == 341) {
                  activeTransferBean.setStatus(status);
                  text = myContext.getString(R.string.disk_full_notificationMsg_remote_one)+ 
                  " " +activeTransferBean.getClientName() + "'s " + 
                  myContext.getString(R.string.disk_full_notificationMsg_remote_two);
               } else if ( status == 33) {
                  activeTransferBean.setStatus(status);
                  text = myContext.getString(R.string.file_not_found) + " on " +
                  activeTransferBean.getClientName() + "'s " + " device or the list has been changed.";
               } else {
                  activeTransferBean.setStatus(status);
                  text = "Group transfer failed to " + activeTransferBean.getClientName();
               }
            }
            // The toast text goes out as a global broadcast; the active transfer count is then
            // decremented and announced through LocalBroadcastManager.
            Intent intent = new Intent("com.np.sharable.toastMessage");
            intent.putExtra("msg", text);
            myContext.sendBroadcast(intent);
            UiUtilities.ACTIVE_TRANSFERS_COUNT--;
            Intent transferCountIntent = new Intent(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER);
            LocalBroadcastManager.getInstance(myContext).sendBroadcast(transferCountIntent);
         }
         
         cursor.close();
         
         ActiveTransfersActivity.notifiChangeInActiveTransfers();
         Log.e("test","DataSrc - updateGrpStts -result " + result + " Counter " + counter);
      }
      }
   }

   public boolean addTransferTransaction(Transaction transaction) {
      return updateTransactionTable(transaction, 1);
   }
   
   /**
    * Only type 1 exists: it inserts one MYTRANSACTION row from the transaction's getters. Other
    * types return false.
    */
   private synchronized boolean updateTransactionTable(Transaction objTransactionData, int transactionType) {
      boolean result = false;
      SQLiteHelper sqliteHelper = new SQLiteHelper(myContext);
      database = sqliteHelper.getWritableDatabase();
      switch (transactionType) {
         case 1:
            try {
               ContentValues values = new ContentValues();
               values.put("TRANSFER_ID", objTransactionData.getTransferId());
               values.put("FILE_SEQ_NO", objTransactionData.getFileSequenceNo());
               values.put("FILE_NAME", objTransactionData.getFileName());
               values.put("PARENT_PATH", objTransactionData.getFileParent());
               values.put("LAST_MODIFIED", objTransactionData.getFileLastModified());
               values.put("RECEIVED_CHUNKS", objTransactionData.getReceivedChunks());
               values.put("TOTAL_CHUNKS", objTransactionData.getTotalChunks());
               database.insert("MYTRANSACTION", null, values);
               result = true;
            } catch (SQLException sqle) {
              ObelixUtil.printLog(logger, "ADD_TRANSFER_TRANSACTION::" + sqle);
            }
            break;
         default:
            break;
      }
      return result;
   }
   
   /**
    * Loads the transaction for one file of a transfer. When no row matches, reading the empty
    * cursor throws CursorIndexOutOfBoundsException, which the SQLException catch does not cover,
    * so the exception reaches the caller.
    */
   public Transaction getTransaction(int transferId,int fileSequenceNo) {
      Transaction objTransactionData = null;
      database = dbHelper.getReadableDatabase();
      ObelixUtil.printLog(logger, "transferId.." + transferId + "..fileSequenceNo.." + fileSequenceNo);
      String selectSQL = "select * from MYTRANSACTION" +
      	" where TRANSFER_ID = " + transferId + " and "+
      	"FILE_SEQ_NO = " + fileSequenceNo ;
      try {
         Cursor result = database.rawQuery(selectSQL, null);
         result.moveToFirst();
         objTransactionData = new Transaction(result.getInt(result
               .getColumnIndex("TRANSACTION_ID")), result
               .getInt(result.getColumnIndex("TRANSFER_ID")),result.getInt(result
               .getColumnIndex("FILE_SEQ_NO")), result.getString(result
               .getColumnIndex("FILE_NAME")), result.getString(result
               .getColumnIndex("PARENT_PATH")), result
               .getLong(result.getColumnIndex("LAST_MODIFIED")), result
               .getInt(result.getColumnIndex("RECEIVED_CHUNKS")), result
               .getInt(result.getColumnIndex("TOTAL_CHUNKS")));
         result.close();
      } catch(SQLException e) {
         ObelixUtil.printLog(logger, "getTransaction exception" + e.getMessage());
      }
      return objTransactionData;
   }

   /**
    * Returns the group rows (BASE_TRANSFER_ID 0) whose status is below 4 as ActiveTransferBeans.
    * Each bean is inserted at index 0, so the vector holds the rows in the reverse of the cursor's
    * order.
    */
   public Vector<ActiveTransferBean> getActiveTransferData() {
      Vector<ActiveTransferBean> activeTransferListData = new Vector<ActiveTransferBean>();
      
      ActiveTransferBean objActiveTransferBean = null;
      SQLiteHelper sqliteHelper = new SQLiteHelper(myContext);
      database = sqliteHelper.getReadableDatabase();
      try {
        
         Cursor result = database.query("TRANSFER", null, 
         "BASE_TRANSFER_ID=?" + " and " + "STATUS<?", new String[]{String.valueOf(0),String.valueOf(4)},
         null, null, null); 
 
         if ( ( result != null) && (result.moveToFirst())) {
            while ( true) {
               if ( result.isAfterLast())
                  break;
               objActiveTransferBean = new ActiveTransferBean();
               objActiveTransferBean.setClient_uuid(result.getString(result.getColumnIndex("CLIENT_UUID")));
               objActiveTransferBean.setClientName(result.getString(result.getColumnIndex("CLIENT_NAME")));
               objActiveTransferBean.setCompletedItemCount(result.getInt(result.getColumnIndex("FILE_NO_OR_CHUNK_NO")));
               objActiveTransferBean.setStatus(result.getInt(result.getColumnIndex("STATUS")));
               objActiveTransferBean.setTotalItemCount(result.getInt(result.getColumnIndex("NO_OF_FILES_OR_NO_OF_CHUNKS")));
               objActiveTransferBean.setTransferId(result.getInt(result.getColumnIndex("TRANSFER_ID")));
               objActiveTransferBean.setTransferType(result.getInt(result.getColumnIndex("TYPE")));
               objActiveTransferBean.setFilesType(result.getString(result.getColumnIndex("FILE_TYPE")));
               activeTransferListData.add(0, objActiveTransferBean);
               result.moveToNext();
            }
            result.close();
         }
      } catch (Exception e) {
        ObelixUtil.printLog(logger, "getActiveTransferData.." + e);
      }
     
      return activeTransferListData;
   }
   // Loads the completed transfer groups for the transfers screen
   public Vector<TransfersScreenBean> getTransferNewScreenDatas() {
      Vector<TransfersScreenBean> transferListData = new Vector<TransfersScreenBean>();
      TransfersScreenBean tfBean = null;
      SQLiteHelper sqliteHelper = new SQLiteHelper(myContext);
      database = sqliteHelper.getReadableDatabase();
      try {
  
      // For each group whose group row is a folder with status 4 or more, counts the members with
      // status 4. The other selected columns are not aggregated, so they come from one row of that
      // group as SQLite chooses.
      String selectSQL = "SELECT count(*) as NO_OF_TRANSFER,"
      + "BASE_TRANSFER_ID,"
      + " CLIENT_NAME,"
      + "CLIENT_UUID,"
      + "CLOCK_STAMP," + "STATUS,"
      + "FILE_NAME,"
      + "PARENT_PATH,"
      + "TYPE,"
      + "IS_FILE," 
      + "FILE_TYPE"
      + " FROM TRANSFER" 
      + " where STATUS = 4" 
      + " and BASE_TRANSFER_ID IN " 
      + "(SELECT TRANSFER_ID FROM TRANSFER"  
      + " where STATUS >= 4 and "
      + "IS_FILE= 'N') " 
      + "group by BASE_TRANSFER_ID ";
 
         Cursor c = database.rawQuery(selectSQL, null);

      if ( ( c != null) && ( c.moveToFirst())) {
         do {
            tfBean = new TransfersScreenBean();
            int noOfTransfers   = c.getInt(c.getColumnIndex("NO_OF_TRANSFER"));
            tfBean.noOfTransfers = noOfTransfers;
            tfBean.groupTransferId = c.getInt(c.getColumnIndex("BASE_TRANSFER_ID"));
            tfBean.clientName = c.getString(c.getColumnIndex("CLIENT_NAME"));
            tfBean.clientUUID = c.getString(c.getColumnIndex("CLIENT_UUID"));
            tfBean.clockStampTime = c.getLong(c.getColumnIndex("CLOCK_STAMP"));
            tfBean.fileType = c.getString(c.getColumnIndex("FILE_TYPE"));
            
            tfBean.status = c.getInt(c.getColumnIndex("STATUS")); 
            tfBean.fileName = c.getString(c.getColumnIndex("FILE_NAME"));
            tfBean.filePath = c.getString(c.getColumnIndex("PARENT_PATH"));
            tfBean.transferType = c.getInt(c.getColumnIndex("TYPE"));
            String isFile =c.getString(c.getColumnIndex("IS_FILE"));
            tfBean.file =  "Y".equals(isFile);
            // Inserting at index 0 reverses the cursor order.
            transferListData.add(0, tfBean);
         } while ( c.moveToNext());
         c.close();
      }
      } catch (Exception e) {
         // ignored; whatever was read so far is returned
      }
      
      return transferListData;
   }
   
   /**
    * Returns the transfers of the given group whose status is at most 2, each with its transfer id,
    * client transfer id and status.
    * @param groupTransferId
    * @return List of those transfers; null if the query failed
    */
  
   public List <CancelledTransfer> getCancelledTransfers(int groupTransferId) {
      // Stays null only if the query throws before the list is created; a query with no rows gives
      // an empty list.
      List <CancelledTransfer> transferListData = null;
      SQLiteHelper sqliteHelper = new SQLiteHelper(myContext);
      database = sqliteHelper.getReadableDatabase();
      try {

      String selectSQL = "SELECT " + "TRANSFER_ID" + ',' + "CLIENT_TRANSFER_ID" 
      + ", " + "STATUS" + " FROM TRANSFER"
      +" where BASE_TRANSFER_ID = "+ groupTransferId 
      + " AND STATUS <= 2";
         Cursor cursor = database.rawQuery(selectSQL, null);
      if ( ( cursor != null)) {
         transferListData = new ArrayList<CancelledTransfer>(cursor.getCount());
         if ( cursor.moveToFirst()) {
            do  {
               int transferId = cursor.getInt(cursor.getColumnIndex("TRANSFER_ID"));
               int clientTransferId = cursor.getInt(cursor.getColumnIndex("CLIENT_TRANSFER_ID"));
               int status = cursor.getInt(cursor.getColumnIndex("STATUS"));
               CancelledTransfer c = new CancelledTransfer(transferId, clientTransferId , status);
               transferListData.add(c);
               
            } while ( cursor.moveToNext());
            cursor.close();
            
         }
      }
      }catch (Exception e) {
         // ignored; whatever was read so far is returned
      }
      return transferListData;
   }
   
   /**
    * Returns 0 when the transfer is unknown.
    */
   public int getClientTransferId(int transferId) {
      int clientTransferId = 0;
      database = dbHelper.getReadableDatabase();
      try {
         Cursor cursor = database.query("TRANSFER",
            new String[] {"CLIENT_TRANSFER_ID"} , "TRANSFER_ID=?" ,
            new String[] {String.valueOf(transferId)}, null, null, null); 
         
         if (cursor.moveToFirst()) {
            clientTransferId = cursor.getInt(0);
         }
         cursor.close();
      }catch(Exception e) {
         // ignored; 0 is returned
      }
      return clientTransferId;
   }
   
   /**
    * Returns null when the transfer is unknown.
    */
   public String getClientName(int transferId) {
      String clientName = null;
      database = dbHelper.getReadableDatabase();
      try {
         Cursor cursor = database.query(
               "TRANSFER", new String[] {
                  "CLIENT_NAME" }, "TRANSFER_ID=?",
               new String[] { String.valueOf(transferId)}, null, null, null);

         if (cursor.moveToFirst()) {
            clientName = cursor.getString(0);
         }
         cursor.close();
      }catch(Exception e) {
         // ignored; null is returned
      }
      return clientName;
   }
   
   /**
    * This method will return the completed transfers info based on the bunch id.
    * @param bunchId
    * @return
    */
   public Vector <TransfersScreenBean> getTransferDatasByBunchId(int bunchId) {
      Vector <TransfersScreenBean> transferListData = new Vector<TransfersScreenBean>();
      SQLiteHelper sqliteHelper = new SQLiteHelper(myContext);
      database = sqliteHelper.getReadableDatabase();
      try {
         // Selects the members of group bunchId with status 4. Beans are inserted at index 0,
         // reversing the cursor order, and files get a type string from Mime.
         Cursor c = database.rawQuery("SELECT * FROM TRANSFER"
                  +" where STATUS = 4" 
                  +" and BASE_TRANSFER_ID"
                  +"="+ bunchId  , null);
         
         if ((c != null)) {
            if ( c.moveToFirst()){
               TransfersScreenBean tfBean = null;
               do {
                  tfBean = new TransfersScreenBean();
                  int tempBaseTransferId = c.getInt(c.getColumnIndex("BASE_TRANSFER_ID"));
                  tfBean.groupTransferId =  tempBaseTransferId;
                  String tempClientName = c.getString(c.getColumnIndex("CLIENT_NAME"));
                  tfBean.clientName= tempClientName;
                  long tempClockTime = c.getLong(c.getColumnIndex("CLOCK_STAMP"));
                  tfBean.clockStampTime = tempClockTime;
                  String tempFileType = c.getString(c.getColumnIndex("FILE_TYPE"));
                  tfBean.fileType = tempFileType;
                  int tempStatus = c.getInt(c.getColumnIndex("STATUS"));
                  tfBean.status =tempStatus;
                  String tempFileName = c.getString(c.getColumnIndex("FILE_NAME"));
                  tfBean.fileName = tempFileName;
                  String tempFilePath = c.getString(c.getColumnIndex("PARENT_PATH"));
                  tfBean.filePath = tempFilePath;
                  int tempTransferType = c.getInt(c.getColumnIndex("TYPE"));
                  tfBean.transferType = tempTransferType;
                  String isFile = c.getString(c.getColumnIndex("IS_FILE"));
                  tfBean.file = "Y".equals(isFile);
                  tfBean.transferId = c.getInt(c.getColumnIndex("TRANSFER_ID"));
                  if(tfBean.file)
                  {
                     tfBean.filesType = Mime.getInstance(myContext).getFileTypeString(tempFileType, 1);
                  }
                  transferListData.add(0,tfBean);
               } while ( c.moveToNext());
         }
            c.close();
         }          
      }catch (Exception e) {
         // ignored; whatever was read so far is returned
      }
      return transferListData;
  
   }
   
   /**
    * This method will return the active transfers info based on the bunch id.
    * @param bunchId
    * @return 
    */
   public Vector<TransfersScreenBean> getActiveTransferDatasByBunchId(int bunchId) {
      Vector <TransfersScreenBean> transferListData = new Vector<TransfersScreenBean>();
      SQLiteHelper sqliteHelper = new SQLiteHelper(myContext);
      database = sqliteHelper.getReadableDatabase();
      try {
         // Same as getTransferDatasByBunchId, but for members whose status is 2 or below.
         Cursor c = database.rawQuery("SELECT * FROM TRANSFER"
        		  +" where STATUS <= 2"
        		  +" and BASE_TRANSFER_ID"
        		  +"="+ bunchId  , null);
         if ((c != null) && (c.moveToFirst())){
            TransfersScreenBean tfBean = null;
            do {
               tfBean = new TransfersScreenBean();
               int tempBaseTransferId = c.getInt(c.getColumnIndex("BASE_TRANSFER_ID"));
               tfBean.groupTransferId =  tempBaseTransferId;
               String tempClientName = c.getString(c.getColumnIndex("CLIENT_NAME"));
               tfBean.clientName= tempClientName;
               long tempClockTime = c.getLong(c.getColumnIndex("CLOCK_STAMP"));
               tfBean.clockStampTime = tempClockTime;
               String tempFileType = c.getString(c.getColumnIndex("FILE_TYPE"));
               tfBean.fileType = tempFileType;
               int tempStatus = c.getInt(c.getColumnIndex("STATUS"));
               tfBean.status =tempStatus;
               String tempFileName = c.getString(c.getColumnIndex("FILE_NAME"));
               tfBean.fileName = tempFileName;
               String tempFilePath = c.getString(c.getColumnIndex("PARENT_PATH"));
               tfBean.filePath = tempFilePath;
               int tempTransferType = c.getInt(c.getColumnIndex("TYPE"));
               tfBean.transferType = tempTransferType;
               String isFile = c.getString(c.getColumnIndex("IS_FILE"));
               tfBean.file = "Y".equals(isFile);
               tfBean.transferId = c.getInt(c.getColumnIndex("TRANSFER_ID"));
               if(tfBean.file)
               {
                  tfBean.filesType = Mime.getInstance(myContext).getFileTypeString(tempFileType, 1);
               }
               transferListData.add(0,tfBean);
            } while ( c.moveToNext());
            c.close();
         }
      } catch (Exception e) {
         // ignored; whatever was read so far is returned
      }
      return transferListData;
   }

	/**
	 * Returns completed (status 4) member rows whose CLIENT_NAME matches, inserted at index 0 so
	 * the cursor order is reversed; files also get a type string from Mime.
	 */
	public Vector<TransfersScreenBean> getTransferDatasByClientName(String clientName)
	{
		Vector<TransfersScreenBean> transferListData = new Vector<TransfersScreenBean>();
		SQLiteHelper dbHelper = new SQLiteHelper(myContext);
		this.database = dbHelper.getReadableDatabase();
		try
		{
			
			Cursor cursorName = this.database
					.rawQuery("SELECT * FROM TRANSFER where STATUS=4 and BASE_TRANSFER_ID!= 0 and CLIENT_NAME=?",
							new String[] { clientName });

			if (cursorName != null && cursorName.moveToFirst())
			{
				do
				{
					TransfersScreenBean tfBean = new TransfersScreenBean();

					tfBean.groupTransferId = cursorName.getInt(cursorName
							.getColumnIndex("BASE_TRANSFER_ID"));
					tfBean.clientName = cursorName.getString(cursorName
							.getColumnIndex("CLIENT_NAME"));
					tfBean.clockStampTime = cursorName.getLong(cursorName
							.getColumnIndex("CLOCK_STAMP"));
					String fileExt = cursorName.getString(cursorName
							.getColumnIndex("FILE_TYPE"));
					tfBean.fileType = fileExt;
					tfBean.status = cursorName.getInt(cursorName
							.getColumnIndex("STATUS"));
					tfBean.fileName = cursorName.getString(cursorName
							.getColumnIndex("FILE_NAME"));
					tfBean.filePath = cursorName.getString(cursorName
							.getColumnIndex("PARENT_PATH"));
					tfBean.transferType = cursorName
							.getInt(cursorName.getColumnIndex("TYPE"));
					String fileType = cursorName.getString(cursorName
							.getColumnIndex("IS_FILE"));

					boolean isFile;

					isFile = "Y".equals(fileType) ? true : false;

					tfBean.file = isFile;
					tfBean.transferId = cursorName.getInt(cursorName
							.getColumnIndex("TRANSFER_ID"));

					if(isFile)
					{
						fileType = Mime.getInstance(myContext).getFileTypeString(fileExt, 1);
						tfBean.filesType = fileType;
					}

					transferListData.add(0, tfBean);
				}
				while (cursorName.moveToNext());
				cursorName.close();
			}
		}
		catch (Exception e)
		{
		}
		return transferListData;
	}
	
	/**
	 * Same selection as getTransferDatasByClientName but keyed by CLIENT_UUID; it also copies the
	 * UUID into each bean.
	 */
	public Vector<TransfersScreenBean> getTransferDatasByClientUUID(String clientUUID)
	{
		Vector<TransfersScreenBean> transferListData = new Vector<TransfersScreenBean>();
		SQLiteHelper dbHelper = new SQLiteHelper(myContext);
		this.database = dbHelper.getReadableDatabase();
		try
		{
			
			Cursor cursorName = this.database
					.rawQuery("SELECT * FROM TRANSFER where STATUS=4 and BASE_TRANSFER_ID!= 0 and CLIENT_UUID=?",
							new String[] { clientUUID });

			if (cursorName != null && cursorName.moveToFirst())
			{
				do
				{
					TransfersScreenBean tfBean = new TransfersScreenBean();

					tfBean.groupTransferId = cursorName.getInt(cursorName
							.getColumnIndex("BASE_TRANSFER_ID"));
					tfBean.clientName = cursorName.getString(cursorName
							.getColumnIndex("CLIENT_NAME"));
					tfBean.clientUUID = cursorName.getString(cursorName
							.getColumnIndex("CLIENT_UUID"));
					tfBean.clockStampTime = cursorName.getLong(cursorName
							.getColumnIndex("CLOCK_STAMP"));
					String fileExt = cursorName.getString(cursorName
							.getColumnIndex("FILE_TYPE"));
					tfBean.fileType = fileExt;
					tfBean.status = cursorName.getInt(cursorName
							.getColumnIndex("STATUS"));
					tfBean.fileName = cursorName.getString(cursorName
							.getColumnIndex("FILE_NAME"));
					tfBean.filePath = cursorName.getString(cursorName
							.getColumnIndex("PARENT_PATH"));
					tfBean.transferType = cursorName
							.getInt(cursorName.getColumnIndex("TYPE"));
					
					Log.i("DEBUG","FIELD_TYPE : "+cursorName.getInt(cursorName.getColumnIndex("TYPE")));
					
					String fileType = cursorName.getString(cursorName
							.getColumnIndex("IS_FILE"));

					boolean isFile;

					isFile = "Y".equals(fileType) ? true : false;

					tfBean.file = isFile;
					tfBean.transferId = cursorName.getInt(cursorName
							.getColumnIndex("TRANSFER_ID"));

					if(isFile)
					{
						fileType = Mime.getInstance(myContext).getFileTypeString(fileExt, 1);
						tfBean.filesType = fileType;
					}

					transferListData.add(0, tfBean);
				}
				while (cursorName.moveToNext());
				cursorName.close();
			}
		}
		catch (Exception e)
		{
		}
		return transferListData;
	}

	/**
	 * One bean per client name: NO_OF_TRANSFER counts that client's completed member rows, and the
	 * other columns come from one of those rows as SQLite chooses.
	 */
	public Vector<TransfersScreenBean> getTransferDatasByDeviceName(String deviceName)
	{

		Vector<TransfersScreenBean> transferListData = new Vector<TransfersScreenBean>();
		SQLiteHelper dbHelper = new SQLiteHelper(myContext);
		this.database = dbHelper.getReadableDatabase();
		try
		{
			Cursor cursor = this.database
					.rawQuery(
							"SELECT count(*) as NO_OF_TRANSFER,BASE_TRANSFER_ID, CLIENT_NAME,CLOCK_STAMP,STATUS,FILE_NAME,PARENT_PATH,TYPE,IS_FILE,FILE_TYPE FROM TRANSFER where STATUS = 4 and BASE_TRANSFER_ID!= 0 group by CLIENT_NAME ",
							null);

			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					TransfersScreenBean tfBean = new TransfersScreenBean();

					int noOfTransfers = cursor.getInt(cursor.getColumnIndex("NO_OF_TRANSFER"));

					tfBean.noOfTransfers = noOfTransfers;

					tfBean.groupTransferId = cursor.getInt(cursor.getColumnIndex("BASE_TRANSFER_ID"));
					tfBean.clientName = cursor.getString(cursor.getColumnIndex("CLIENT_NAME"));
					tfBean.clockStampTime = cursor.getLong(cursor.getColumnIndex("CLOCK_STAMP"));
					tfBean.fileType = cursor.getString(cursor.getColumnIndex("FILE_TYPE"));
					tfBean.status = cursor.getInt(cursor.getColumnIndex("STATUS"));
					tfBean.fileName = cursor.getString(cursor.getColumnIndex("FILE_NAME"));
					tfBean.filePath = cursor.getString(cursor.getColumnIndex("PARENT_PATH"));
					tfBean.transferType = cursor.getInt(cursor.getColumnIndex("TYPE"));
					String fileType = cursor.getString(cursor.getColumnIndex("IS_FILE"));

					tfBean.file = "Y".equals(fileType) ? true : false;
					transferListData.add(0, tfBean);
				}
				while (cursor.moveToNext());
				cursor.close();
			}
		}
		catch (Exception e)
		{
		}
		return transferListData;
	}

	/**
	 * Sets a transfer and the rows related to it to the new status in a single update, then
	 * updates the active list and the counter and sends a toast. The statement only touches rows
	 * still at status 2 or below.
	 */
	public void updatePushRejectedStatus(int transferId, int status)
	{

		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try
		{
			ContentValues values = new ContentValues();
			values.put("STATUS", status);
			values.put("CLOCK_STAMP", System.currentTimeMillis());
			ObelixUtil.printLog(logger, "updateTransferStatus transferId.." + transferId);
			ObelixUtil.printLog(logger, "updateTransferStatus status.." + status);

			long clockStamp = System.currentTimeMillis();
			// The transfer itself, the rest of its group and its base transfer, while STATUS<=2
			String WHERE_CLAUSE = "(" + "TRANSFER_ID" + "=" + transferId + " OR " + "BASE_TRANSFER_ID" + "="
					+ transferId + " OR " + "BASE_TRANSFER_ID" + " IN ( SELECT " + "BASE_TRANSFER_ID"
					+ " FROM " + "TRANSFER" + " WHERE " + "TRANSFER_ID" + "=" + transferId + " AND "
					+ "BASE_TRANSFER_ID" + "!=0 )" + " OR " + "TRANSFER_ID" + " IN ( SELECT "
					+ "BASE_TRANSFER_ID" + " FROM " + "TRANSFER" + " WHERE " + "TRANSFER_ID" + "="
					+ transferId + " )) AND " + "STATUS" + "<=" + 2;

			// Example: transfer 12 with group row 10 updates row 12, every row whose base is 10,
			// and row 10 itself. Passing the group id 10 updates row 10 and its members.
			String UPDATE_SQL = "UPDATE " + "TRANSFER" + " SET " + "STATUS" + "=" + status + "," + "CLOCK_STAMP"
					+ "=" + clockStamp + " WHERE " + WHERE_CLAUSE;
			database.execSQL(UPDATE_SQL);
			// Finds the group id: the base of the transfer, or the transfer itself when it is a
			// group row.
			String queryI = "SELECT " + "TRANSFER_ID" + " FROM " + "TRANSFER" + " WHERE " + "TRANSFER_ID"
					+ " IN ( SELECT " + "BASE_TRANSFER_ID" + " FROM " + "TRANSFER" + " WHERE "
					+ "TRANSFER_ID" + "=" + transferId + ") OR (" + "TRANSFER_ID" + "=" + transferId + " AND "
					+ "BASE_TRANSFER_ID" + "=0)";
			int base_TransferId = 0;

			ActiveTransferBean bean = new ActiveTransferBean();
			Cursor cursor = database.rawQuery(queryI, null);

			if (cursor != null && cursor.moveToFirst())
			{
				base_TransferId = cursor.getInt(cursor.getColumnIndex("TRANSFER_ID"));
				bean.setTransferId(base_TransferId);
				cursor.close();
			}

			ObelixUtil.printLog(logger, "base_TransferId.." + transferId);
			Log.i("DEBUG", "Updated rows ID : " + transferId);

			int transferIndex = ActiveTransfersActivity.ActiveTransfersListData.indexOf(bean);

			if (transferIndex >= 0 && transferIndex < ActiveTransfersActivity.ActiveTransfersListData.size())
			{
				bean = ActiveTransfersActivity.ActiveTransfersListData.get(transferIndex);
				bean.setStatus(status);
				ActiveTransfersActivity.ActiveTransfersListData.set(transferIndex, bean);
			}
			Log.i("DEBUG", "Transfer Index  indexOf(bean): " + transferIndex);
			// Decremented on each call that gets this far, whatever the status.
			UiUtilities.ACTIVE_TRANSFERS_COUNT--;
			Intent transferCountIntent = new Intent(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER);
			LocalBroadcastManager.getInstance(myContext).sendBroadcast(transferCountIntent);

			ActiveTransfersActivity.notifiChangeInActiveTransfers();

			// Uses the same status texts as updateGroupStatus, except that status 4 has no text of
			// its own and falls through to the generic failure text.
			String intentMsg = null;
			
			// for handling specific denied msg
			
			if (status == 310)
				intentMsg = myContext.getString(R.string.the_remote_device) + " " + bean.getClientName() + " "
						+ myContext.getString(R.string.has_denied_request);
			else if (status == 321)
				intentMsg = bean.getClientName() + " cancelled the transfer group.";
			else if (status == 311)
			{
				intentMsg = bean.getClientName() + " " + myContext.getString(R.string.client_is_too_busy);
			}
			else if (status == 312)
			{
				intentMsg = "Receiving response timed-out of " + bean.getClientName();
			}
			else if (status == 341)
			{
				intentMsg = myContext.getString(R.string.disk_full_notificationMsg_remote_one) + " "
						+ bean.getClientName() + "'s " + myContext.getString(R.string.disk_full_notificationMsg_remote_two);
			}
			else if (status == 33)
			{
				intentMsg = myContext.getString(R.string.file_not_found) + " on " + bean.getClientName() + "'s "
						+ " device or the list has been changed.";
			}
			else
				intentMsg = "Group transfer failed to " + bean.getClientName();
			Intent intent = new Intent("com.np.sharable.toastMessage");
			intent.putExtra("msg", intentMsg);
			myContext.sendBroadcast(intent);
		}
		catch (Exception e)
		{
			ObelixUtil.printLog(logger, "In updateTransferStatus.." + e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns, as strings, the ids of the rows updatePushRejectedStatus would change for this
	 * transfer, using the same WHERE clause. It must run before that update when the new status is
	 * above 2, because the update moves those rows out of status 2 or below.
	 */
	public ArrayList<String> getCancelledTransferIds(int transferId)
	{

		ArrayList<String> cancelledIds = new ArrayList<String>();
		SQLiteHelper dbHelper = new SQLiteHelper(myContext);
		this.database = dbHelper.getReadableDatabase();
		String queryI = "SELECT " + "TRANSFER_ID" + " FROM " + "TRANSFER" + " WHERE (" + "TRANSFER_ID"
				+ "=" + transferId + " OR " + "BASE_TRANSFER_ID" + "=" + transferId + " OR "
				+ "BASE_TRANSFER_ID" + " IN (select " + "BASE_TRANSFER_ID" + " from " + "TRANSFER"
				+ " where " + "TRANSFER_ID" + "=" + transferId + " AND " + "BASE_TRANSFER_ID"
				+ "!=0) OR " + "TRANSFER_ID" + " IN(select " + "BASE_TRANSFER_ID" + " from "
				+ "TRANSFER" + " where " + "TRANSFER_ID" + "=" + transferId + " )) AND " + "STATUS"
				+ "<=" + 2;
		try
		{
			Cursor cursor = this.database.rawQuery(queryI, null);

			if (cursor != null && cursor.moveToFirst())
			{
				do
				{
					int id = cursor.getInt(cursor.getColumnIndex("TRANSFER_ID"));
					cancelledIds.add("" + id);

					Log.e("DEBUG", "ids " + id);
				}
				while (cursor.moveToNext());
				Log.e("DEBUG", "Cursor Size " + cursor.getCount());
				cursor.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Log.d("DEBUG", "cancelList Size " + cancelledIds.size());
		return cancelledIds;

	}

	/**
	 * Returns the group id of a transfer; 0 for a group row itself or for an unknown id.
	 */
	public int getGroupTransferId(int transferId)
	{
		int groupTransferId = 0;
		SQLiteHelper dbHelper = new SQLiteHelper(myContext);
		this.database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query("TRANSFER", new String[] { "BASE_TRANSFER_ID" }, "TRANSFER_ID"
				+ "=?", new String[] { String.valueOf(transferId) }, null, null, null);

		if (cursor.moveToFirst())
		{
			groupTransferId = (cursor.getInt(cursor.getColumnIndex("BASE_TRANSFER_ID")));
		}
		cursor.close();
		return groupTransferId;
	}

	/**
	 * Sums TOTAL_SIZE over the group's members, not the group row, using the shared handle as an
	 * earlier call left it. SUM over no rows is NULL, which is read as 0.
	 */
	public long getTotalGroupSize(int groupId)
	{
		String queryI = "SELECT SUM(" + "TOTAL_SIZE" + ") AS TOTAL_SIZE FROM " + "TRANSFER" + " WHERE "
				+ "BASE_TRANSFER_ID" + "=" + groupId;
		long size = 0;

		try
		{
			Cursor cursor = this.database.rawQuery(queryI, null);

			if (cursor != null && cursor.moveToFirst())
			{
				size = cursor.getLong(cursor.getColumnIndex("TOTAL_SIZE"));

			}
			cursor.close();
		}
		catch (Exception e)
		{
			Log.e("DEBUG", "EXCEPTION in getTotalGroupSize() : " + e.getMessage());
		}

		return size;
	}

	/**
	 * Counts the member rows of the group, not including the group row.
	 */
	public int getBunchSize(int bunchId)
	{
		database = dbHelper.getReadableDatabase();
		int count = 0;
		Cursor cursor = null;
		try
		{
			String sql = "select count(*) as NO_OF_TRANSFER from " + "TRANSFER" + " where " + "BASE_TRANSFER_ID"
					+ "=" + bunchId;
			cursor = database.rawQuery(sql, null);

			if (cursor != null && cursor.moveToFirst())
			{
				count = cursor.getInt(cursor.getColumnIndex("NO_OF_TRANSFER"));
			}
		}
		catch (Exception e)
		{
			Log.d("test", "e :: " + e.getMessage());
		}
		finally
		{
			cursor.close();
		}
		return count;
	}

}
