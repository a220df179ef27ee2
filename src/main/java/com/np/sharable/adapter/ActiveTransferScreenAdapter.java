/*
 * Adapter for the active-transfers list: it draws each ActiveTransferBean as a row with progress,
 * peer name, file-type icon and a cancel button, and drops rows whose status has reached 4 or
 * more. Cancelling goes through a confirmation dialog and then an AsyncTask. That task marks the
 * transfer in DataSource and flags its running records in FileTransferServiceManager. For each of
 * those records it also opens a socket to the peer on its own thread to send an ack_transfer
 * command. Both removal paths edit the shared Vector, call notifyDataSetChanged and notify
 * ActiveTransfersActivity through its static method.
 */
package com.np.sharable.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.np.sharable.ActiveTransfersActivity;
import com.np.sharable.ImageConstants;
import com.np.sharable.R;
import com.np.sharable.UIConstants;
import com.np.sharable.bean.ActiveTransferBean;
import com.np.sharable.bean.CancelledTransfer;
import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;
import com.np.sharable.server.ServerUtilities;
import com.np.sharable.transfer.FileTransferServiceManager;
import com.np.sharable.util.Mime;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * All active transfers should be shown to the user in the active transfer screen
 *
 */

public class ActiveTransferScreenAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Held by reference, so removals made here also change the Vector the caller passed in.
	 */
	Vector<ActiveTransferBean> data;
	private LayoutInflater mInflater;
	/**
	 * Stays null if Logger.getInstance throws IOException.
	 */
	private Logger logger;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Context context;
	Mime mime;
	
	public ActiveTransferScreenAdapter(Context context,	 Vector<ActiveTransferBean> activeTransfersListData) {
		this.context = context;
		this.data = activeTransfersListData;
		mInflater = LayoutInflater.from(context);
		try{
		logger = Logger.getInstance(true);
		}catch(IOException ex){}
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(context.getAssets(),UIConstants.CUSTOM_FONT_PATH_Lato_Regular);
	}

	public void setData(Vector<ActiveTransferBean> listData){
		data = listData;
	}

	public int getCount() {
		return data.size();
	}
	public Object getItem(int pos) {
		return data.get(pos);
	}
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		mime = Mime.getInstance(context);
		ActiveTransferBean dataBean = null;
		try {
			 dataBean = data.elementAt(position);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
		int totalItems = dataBean.getTotalItemCount();
		
		//try to show appropriate string and image depending upon the total item count
		String fileTypeString = "";
		Bitmap icon = null;
		
		// For more than one item, the loop body gives the same values on every pass because it
		// does not use i; a total of 0 or less leaves the string empty and the icon null.
		if(totalItems == 1)
		{
			fileTypeString = " "+mime.getFileTypeString(dataBean.filesType, totalItems);
			icon = mime.getFileIcon(dataBean.filesType);
		}
		else if(totalItems > 1)
		{
			for ( int i=0; i<totalItems; i++)
			{
				fileTypeString = " "+mime.getFileTypeString(dataBean.filesType, totalItems);
				icon = mime.getFileIcon(dataBean.filesType);
			}
		}
		// rows are not recycled; every call inflates a new row
		View view = null;
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.activetransfer_layout_row, null);
			holder = new ViewHolder();
			
			holder.progressBar = (ProgressBar)view.findViewById(R.id.progressBar1);
			holder.clientName = (TextView) view.findViewById(R.id.clientName);
			holder.transferStatus = (TextView) view.findViewById(R.id.transferStatus);
			holder.transferFileThumbnail = (ImageView) view.findViewById(R.id.transfer_file_thumbnail);
			holder.cancelTransfer = (Button)view.findViewById(R.id.cancelTransferButton);
			holder.cancelTransfer.setOnClickListener(this);
			Button cancelTransferButton = (Button)view.findViewById(R.id.cancelTransferButton);
			cancelTransferButton.setOnClickListener(this);
			// The row position is stored as the button's tag so that onClick can find the matching
			// bean.
			cancelTransferButton.setTag(position);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		int progress = 0;
		if(dataBean.getTotalItemCount() > 0)
		{
			// Integer percentage of completed items; for example, 3 of 8 gives 300/8 = 37. The
			// check above means a zero total is never divided by.
			progress = (dataBean.getCompletedItemCount()*100)/dataBean.getTotalItemCount();
			holder.progressBar.setProgress(progress);
		}
		
		holder.clientName.setTypeface(SHARABLE_CUSTOM_FONT);
		holder.clientName.setText(dataBean.getClientName());
		holder.cancelTransfer.setTypeface(SHARABLE_CUSTOM_FONT);
		holder.transferFileThumbnail.setImageBitmap(icon); 
		
		StringBuilder transferStatus = new StringBuilder();
		// transfer type 10 is an incoming transfer
		if(dataBean.getTransferType() == 10)
		{
			transferStatus.append("Receiving ");
		}
		else
		{
			transferStatus.append("Sending ");
		}
		holder.transferStatus.setTypeface(SHARABLE_CUSTOM_FONT);
				
		if(dataBean.getTotalItemCount() > 0)
		{
			// Shows the item in progress as one past the completed count; for example, 3 completed
			// of 8 reads "Receiving 4/8 ... (37%)". The status text is set only when the total is
			// positive.
			int completeItemCount = dataBean.getCompletedItemCount()+1;
			transferStatus.append(completeItemCount+"/"+dataBean.getTotalItemCount()+" "+fileTypeString+" ("+progress+"%)");
			holder.transferStatus.setText(transferStatus.toString());
		}
		
		// status 4 and above means the transfer is no longer active
		if(dataBean.getStatus() >= 4)
		{
    		try{
    			final ActiveTransferBean finishedBean = dataBean;
    			// removal is deferred so the list is not changed while it is laid out
    			parent.post(new Runnable() {
    				public void run() {
    					try{
    						// Removal is by object rather than by index, so a change in the row's
    						// position before the posted task runs does not matter.
    						data.remove(finishedBean);
    						notifyDataSetChanged();
    						ActiveTransfersActivity.notifiChangeInActiveTransfers();
    					}
    					catch (Exception e) {
    						e.printStackTrace();
    					}
    				}
    			});
    		}
    		catch (Exception e) {
				e.printStackTrace();
			}
    	}
		return view;
	}
	
	@Override
	public void onClick(final View v) {
		ActiveTransferBean tfBean = null;
		
		// Reads the position that getView stored as this button's tag when the row was drawn.
		int position = (Integer) v.getTag();
		try {
			tfBean = data.get(position);
		} catch (ArrayIndexOutOfBoundsException e) {}
		
		// Cancelling is offered only for the cancel button, when the status is not 4 and is below
		// 30.
		if (v.getId() == R.id.cancelTransferButton && tfBean.status != 4 && tfBean.status < 30 ) {
		
			final ActiveTransferBean clickedBean = tfBean;
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setMessage(context.getString(R.string.transfer_cancel_alertMsg));	
			
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.yes_btn_alertmsg), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ActiveTransferBean tfBean = clickedBean;
					final int transferId = tfBean.getTransferId();
					
					new AsyncTask<Void,Void,Void>(){

						ProgressDialog progress = new ProgressDialog(context);
						@Override
						protected void onPreExecute() {
							UiUtilities.startLoading(context, progress, "cancelling...");
						}
						
						@Override
						protected Void doInBackground(Void... params) {
							// Runs off the UI thread: the cancelled-transfer records for this id
							// are read before status 320 is written for the transfer.
							List<CancelledTransfer> cancelList = DataSource.getInstance(context).getCancelledTransfers(transferId);
							DataSource.getInstance(context).updatePushRejectedStatus(transferId, 320);
							String uuid = DataSource.getInstance(context).getUserProfile().UUID;
			            	for (final CancelledTransfer cancelBean: cancelList)
			            	{
				        		// Only records with status 2 or lower are flagged in
				        		// cancelTransfer and reported to the peer.
				        		if( cancelBean.getTransferStatus() <= 2 )
				        		{
				        			FileTransferServiceManager.getInstance().cancelTransfer.put(cancelBean.getTransferId(), 320);
				        			final String clientAddress = tfBean.getClientAddress();
				        			
				        			int cons_tf_id , prod_tf_id;
									// For an incoming transfer, this device's id is the consumer
									// id and the peer's id is the producer id; for an outgoing
									// transfer the roles swap.
									if (tfBean.transferType == 10) {
										cons_tf_id = cancelBean.getTransferId();
										prod_tf_id = cancelBean.getClientTransferId();
										Log.i("DEBUG", "CONSUMER TRANSFER [cons_tf_id,prod_tf_id]:  [" + cons_tf_id + "," + prod_tf_id + "]");
									}
									else
									{
										cons_tf_id = cancelBean.getClientTransferId();
										prod_tf_id = cancelBean.getTransferId();
									}
									final int i = cons_tf_id;
									final int i1 = prod_tf_id;
				        				// tell the other device that the transfer was cancelled
				        				new Thread(new Runnable() {
											public void run() {
												try {
													// Each qualifying record opens its own socket on its
													// own thread, so doInBackground returns without
													// waiting for the sends to finish.
													Socket s = new Socket(clientAddress, 32187);
													 s.setTcpNoDelay(true);
													ObelixUtil.printLog(logger, "socket.." + s);
													final OutputStream os = s.getOutputStream();
													StringBuilder commandString = new StringBuilder();
													// Builds one self-closing tag, for example
													// <ack_transfer ip="..." uuid="..." type="801"
													// constfid="5" prodtfid="9" />, where type is 801
													// for an incoming transfer and 802 otherwise.
													commandString.append("<ack_transfer");
													commandString.append(" ip=\""); commandString.append(ImageConstants.MY_IP); commandString.append("\"");
													commandString.append(" uuid=\""); commandString.append(uuid); commandString.append("\"");
													commandString.append(" type=\"");
													if (tfBean.transferType == 10) {
														commandString.append(801);
													}
													else
													{
														commandString.append(802);
													}
													commandString.append("\"");
													commandString.append(" constfid=\"");commandString.append(i);commandString.append("\"");
													commandString.append(" prodtfid=\"");commandString.append(i1);commandString.append("\"");
													commandString.append(" />");
													ObelixUtil.printLog(logger, "Cancel Command String:" + commandString.toString());
													ServerUtilities.sendDataToServer(os, commandString.toString().toCharArray());	
												} catch (UnknownHostException e) {
													ObelixUtil.printLog(logger, "Cancel UnknownHostException" + e);
													e.printStackTrace();
												} catch (IOException e) {
													ObelixUtil.printLog(logger, "Cancel IOException.." + e);
													e.printStackTrace();
												} catch (Exception e) {
													ObelixUtil.printLog(logger, "Cancel Exception.." + e);
												}
											}

				        				}).start();
				        			
				        			}
			            	}
							return null;
						}
						
						@Override
						protected void onPostExecute(Void result) {
							// Back on the UI thread, the bean is updated in memory, a toast
							// broadcast is sent and the row is removed from the list.
							UiUtilities.stopLoading(progress);
							
							tfBean.status = 320;
							tfBean.date = System.currentTimeMillis();
							
							String intentMsg = "Transfer got cancelled by user";
		                	// Sent as a global broadcast through the context, not through
		                	// LocalBroadcastManager.
		                	Intent i1 = new Intent("com.np.sharable.toastMessage");
							 i1.putExtra("msg", intentMsg);
							 context.sendBroadcast(i1);
							
							data.remove(tfBean);
							notifyDataSetChanged();
							ActiveTransfersActivity.notifiChangeInActiveTransfers();
						}
						
					}.execute();
			}
		}); 
			
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.no_btn_alertmsg), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
			
		}
	}

	/**
	 * Clears the given ids from the download screen in DataSource behind a progress dialog that
	 * cannot be cancelled; doInBackground returns null, so onPostExecute receives a null result.
	 */
	class DeleteActiveTransferHistory extends AsyncTask<ArrayList<Integer>, Void, Boolean>
	{
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();
		}
		@Override
		protected Boolean doInBackground(ArrayList<Integer>... params) {
			ArrayList<Integer> clearList = params[0];
			DataSource.getInstance(context).clearDownloadScreen(clearList);
			return null;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
		}
		
	}
	
	/**
	 * Holds a row's child views and is stored as that row's tag.
	 */
	static class ViewHolder {
		ProgressBar progressBar;
		TextView clientName;
		TextView transferStatus;
		ImageView transferFileThumbnail;
		Button cancelTransfer;

	}

}
