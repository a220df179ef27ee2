package com.np.sharable.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.np.sharable.ObelixClient;
import com.np.sharable.SharedItem;
import com.np.sharable.bean.ProfileBean;
import com.np.sharable.logger.Logger;
import com.np.sharable.util.ObelixUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Class DataSource to manipulate database data fetching from this class.
 * 
 */
public class DataSource implements DatabaseConstants {

	private Logger logger;

	// Database fields
	private SQLiteDatabase database;

	private static SQLiteHelper dbHelper;

	private static Context myContext;

	public MyThread mm;

	class MyThread extends Thread {
		@Override
		public void run() {
			Date startTime = new Date();
			refreshMyCompleteLOF(true);
		}
	}

	private ProfileBean user = null;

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

		user = getUserProfile();

		database = dbHelper.getReadableDatabase();

		// Get List of Shared Folder / Files
		try {
			String selection = "FILE_ID=? OR ACCESS_LEVEL>=?";
			String[] selectionArgs = { String.valueOf(1),
					String.valueOf(2) };
			Cursor cursor = database.query("MY_LOF", null, selection,
					selectionArgs, null, null, null);

			cursor.moveToFirst();

			ObelixUtil.printLog(logger, "Cursor count::" + cursor.getCount());

			if (cursor.getCount() > 0) {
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

		if (stringBuilder.length() > 0) {
			byte[] initData = null;
			try {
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

		SQLiteHelper dbHelper = new SQLiteHelper(myContext);

		database = dbHelper.getReadableDatabase();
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
		database = dbHelper.getReadableDatabase();

		switch (isUpdate) {
		case 1:
			try {
				ContentValues values = new ContentValues();
				values.put("IPV4_ADDRESS", adapter);
				values.put("NETWORK_SSID", ssid);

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

	public Thread getRefreshLOF() {
		return mm;
	}

	public void startThread() {

		if (mm == null) {
			mm = new MyThread();
			mm.start();
		} else if (!mm.isAlive()) {
			mm = new MyThread();
			mm.start();
		}
	}

}
