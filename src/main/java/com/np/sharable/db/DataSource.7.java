package com.np.sharable.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import com.np.sharable.ClientSharedItem;
import com.np.sharable.ObelixClient;
import com.np.sharable.RemoteDevieFileViewActivity;
import com.np.sharable.SharedItem;
import com.np.sharable.handsshake.XMLPullParser;
import com.np.sharable.logger.Logger;
import com.np.sharable.transfer.DirectoryInfo;
import com.np.sharable.util.Mime;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.RemoteDeviceConstants;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class DataSource implements DatabaseConstants {

	private Logger logger;
	private static Context myContext;
	private static SQLiteHelper dbHelper;
	private SQLiteDatabase database;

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
						fileExtentionOnly = fileName.substring(
								(fileName.lastIndexOf(".") + 1),
								fileName.length());
						mimeType = Mime.getInstance(myContext).getMime(
								fileExtentionOnly);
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

	public boolean updateFavoriteClient(String uuid, int status) {

		SQLiteDatabase database = dbHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("STATUS", status);
		contentValues.put("STATUS_LAST_MODIFIED", System.currentTimeMillis());
		database.update("FAVORITE", contentValues, "UUID=?",
				new String[] { uuid });
		return true;
	}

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

}
