package com.np.sharable.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.np.sharable.ActiveTransfersActivity;
import com.np.sharable.R;
import com.np.sharable.bean.ActiveTransferBean;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.logger.Logger;
import com.np.sharable.util.Mime;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class DataSource implements DatabaseConstants
{

	private SQLiteDatabase	database;

	private static Context	myContext;
	private static SQLiteHelper	dbHelper;

	private Logger			logger;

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

			String UPDATE_SQL = "UPDATE " + "TRANSFER" + " SET " + "STATUS" + "=" + status + "," + "CLOCK_STAMP"
					+ "=" + clockStamp + " WHERE " + WHERE_CLAUSE;
			database.execSQL(UPDATE_SQL);
			String queryI = "SELECT " + "TRANSFER_ID" + " FROM " + "TRANSFER" + " WHERE " + "TRANSFER_ID"
					+ " IN ( SELECT " + "BASE_TRANSFER_ID" + " FROM " + "TRANSFER" + " WHERE "
					+ "TRANSFER_ID" + "=" + transferId + ")";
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
			UiUtilities.ACTIVE_TRANSFERS_COUNT--;
			Intent transferCountIntent = new Intent(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER);
			LocalBroadcastManager.getInstance(myContext).sendBroadcast(transferCountIntent);

			ActiveTransfersActivity.notifiChangeInActiveTransfers();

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

	class MyThread extends Thread
	{
		@Override
		public void run()
		{
			Date now = new Date();
			refreshMyCompleteLOF(true);
		}
	}

}
