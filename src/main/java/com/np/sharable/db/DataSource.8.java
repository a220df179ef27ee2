package com.np.sharable.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.np.sharable.ActiveTransfersActivity;
import com.np.sharable.R;
import com.np.sharable.bean.ActiveTransferBean;
import com.np.sharable.bean.CancelledTransfer;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.logger.Logger;
import com.np.sharable.transfer.Transaction;
import com.np.sharable.util.Mime;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DataSource implements DatabaseConstants {
   private static SQLiteHelper dbHelper;
   private static Context myContext;
   private SQLiteDatabase database;
   private Logger logger;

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
      
      if ( status >= 4) {
      cursor = database.rawQuery(updateGroupTransferDetails, null);
      if ( ( cursor != null) && ( cursor.moveToFirst())) {
         counter = cursor.getInt(cursor.getColumnIndex("FILE_NO_OR_CHUNK_NO"));
         int groupFileCount = cursor.getInt(cursor.getColumnIndex("NO_OF_FILES_OR_NO_OF_CHUNKS"));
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
         int objectIndex = ActiveTransfersActivity.ActiveTransfersListData.indexOf(activeTransferBean);
         if ( objectIndex >= 0 && objectIndex < ActiveTransfersActivity.ActiveTransfersListData.size()) {
            activeTransferBean = ActiveTransfersActivity.ActiveTransfersListData.get(objectIndex);
            ActiveTransfersActivity.ActiveTransfersListData.set(objectIndex, activeTransferBean);
         }
         
         activeTransferBean.setCompletedItemCount(counter);
         if ( isComplete) {
            String text =" ";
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
}
