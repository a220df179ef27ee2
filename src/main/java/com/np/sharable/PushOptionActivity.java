/*
 * Shows an incoming push of shared items from a remote client and turns the user's answer into
 * transfer work. onCreate reads the client and the item collection from the intent extras. A
 * favorite client's push is started at once and the activity closes; otherwise it builds a header
 * message and broadcasts ACTION to its own receiver, which shows a yes/no dialog. Accepting runs
 * startTransfer on a background thread, which records a parent transfer row, builds one consumer
 * service per item, notifies the sender and hands the services to FileTransferServiceManager.
 * Rejecting or pressing back sends a rejection response, and a five-minute timer records every
 * item with status 312 if nobody answers.
 */
package com.np.sharable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.np.sharable.bean.ActiveTransferBean;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;
import com.np.sharable.logger.LoggerConstants;
import com.np.sharable.server.FavoriteClientManager;
import com.np.sharable.server.PopupManager;
import com.np.sharable.soundalert.SoundAlertIntentService;
import com.np.sharable.transfer.DirectoryInfo;
import com.np.sharable.transfer.FileTransferService;
import com.np.sharable.transfer.FileTransferServiceConsumerUsingPullParser;
import com.np.sharable.transfer.FileTransferServiceInfo;
import com.np.sharable.transfer.FileTransferServiceManager;
import com.np.sharable.util.Mime;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class PushOptionActivity extends Activity implements LoggerConstants{
	/**
	 * Obtained once when the class loads; if getInstance throws IOException the exception is
	 * dropped and logger stays null.
	 */
	private static Logger logger = null;
	static {
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {

		}
	}	
	
	ObelixClient client;
	Context context;
	SharedItemCollection itemCollection;
	/**
	 * Read from the "type" extra with a default of 0; 0 selects the singular header wording, any
	 * other value selects the counted plural wording.
	 */
	int type;
	/**
	 * Used only in the plural header text; startTransfer counts the items itself from the
	 * collection size.
	 */
	int itemCount;
	Mime mime;
	PopupManager popMgr;
	String headerMessage;
	
	/**
	 * Holds the sound service intent once it has been started, so later alerts stop the running
	 * player instead of starting the service again.
	 */
	Intent intent = null;
	
	AlertDialog alertDialog;
	/**
	 * One-shot timeout timer; startTransfer, abortTransfer, the timer task itself and onDestroy
	 * all cancel it.
	 */
	Timer timer;

	/**
	 * Listens on the local broadcast manager and refreshes the transfer counter view whenever the
	 * active transfer count changes.
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UiUtilities.updateTransfersCounter((TextView)findViewById(R.id.transferCount));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter(ACTION);
		context = this;
		mime = Mime.getInstance(context);
		popMgr = PopupManager.getInstance();
		
		Log.i("obelix", "In Push file Activity");
		timer = new Timer();
		// 5 * 60 * 1000 = 300000 ms, so PushTimer fires once after five minutes unless one of the
		// cancel paths runs first.
		timer.schedule(new PushTimer(this), 5 * 60 * 1000);
		
		Bundle bundle = getIntent().getExtras();
		this.client = (ObelixClient) bundle.getSerializable("client");
		// itemCollection is only taken from the extras when it is not already set.
		if(itemCollection == null)
			itemCollection = (SharedItemCollection) bundle.getSerializable("item");
		ObelixUtil.printLog( logger, "client:::"+this.client);
		if(itemCollection.sharedItem != null){
			ObelixUtil.printLog(logger, "PushedItem Size::" + itemCollection.sharedItem.size());
		}
		
		String filestr = getString(R.string.file);
		String strFolder = getString(R.string.folder);
		type = getIntent().getIntExtra("type", 0);
		itemCount = getIntent().getIntExtra("itemcount", 0);
		
		// Favorites are matched by the client's UUID; this branch skips the popup count, the
		// dialog and both receivers, which is why onDestroy tolerates unregistered receivers.
		if(FavoriteClientManager.getInstance(this).isClientFavorite(this.client.getUUID())){
			/* This Client is trusted. So, Auto-Accept the Push. */
			startTransfer();
			/* As Push is accepted by default, no need to show push options activity */
			finish();
		}else{
			// Every path that closes the dialog, and the timeout, calls decreasePopupCount to
			// balance this increase.
			popMgr.increasePopupCount();
			// The receiver must be registered before the broadcast goes out, or displayAlert would
			// never be reached.
			registerReceiver(pushReceiver, intentFilter);
			sendBroadcast(new Intent(ACTION));
			
			/* Setting header msg according to file  */
			if(type == 0){
				// get(0) needs at least one shared item; an empty list throws
				// IndexOutOfBoundsException here.
				SharedItem item = itemCollection.getSharedItem().get(0);
				String extension = item.getFileExt();
				if(item.isFile()){
					filestr = mime.getFileTypeString(extension, 1);
				}else{
					filestr = strFolder;
				}
				headerMessage = this.client.getName()+" "+ getString(R.string.wants_to_share)+" a "+filestr+" "+getString(R.string.do_you_want_to_accept);
			}
			else{
				SharedItem item = itemCollection.getSharedItem().get(0);
				String extension = item.getFileExt();
				if(item.isFile()){
					filestr = mime.getFileTypeString(extension, 2);
				}else{
					filestr = strFolder;
				}
				headerMessage = this.client.getName()+" "+getString(R.string.wants_to_share)+" "+itemCount+" "+filestr+" "+ getString(R.string.do_you_want_to_accept);
			}
			
			LocalBroadcastManager.getInstance(this).registerReceiver(
					activeTransferReceiver, new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
			
			UiUtilities.updateTransfersCounter((TextView)findViewById(R.id.transferCount));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		try{
			// The push receiver is only registered on the non-favorite path, so any exception from
			// unregistering is ignored.
			unregisterReceiver(pushReceiver);
		} catch (Exception e) {}       
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(activeTransferReceiver);
		} catch (IllegalArgumentException e) {
			// Receiver not registered
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UiUtilities.updateTransfersCounter((TextView)findViewById(R.id.transferCount));
	}
	
	private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// alertDialog is set inside displayAlert, so a repeated ACTION broadcast cannot open a
			// second dialog.
			if ((ACTION).equals(action) && alertDialog == null) {
				displayAlert();
			}
		}
	};		
	
	static final String ACTION = "com.np.obelix.filepushedactivity";
	
	private void displayAlert(){
		/* If phone is in silent mode(i.e. silent mode & vibrate mode) sound will not be played.. */
		AudioManager aManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int mode = aManager.getRingerMode();
		
		SharedPreferences sharablePref  = getSharedPreferences("sharable", MODE_PRIVATE);
		boolean soundFalg = sharablePref.getBoolean("flag", true);
		// Sound plays only in normal ringer mode and when the "flag" preference is true, which it
		// is by default; silent and vibrate modes stay quiet.
		if(mode == AudioManager.RINGER_MODE_NORMAL && soundFalg){
			if(intent != null){
				if(SoundAlertIntentService.player != null){
					SoundAlertIntentService.player.stop();
				}
			}
			else{
				intent = new Intent(PushOptionActivity.this, SoundAlertIntentService.class);
				startService(intent);
			}
		}		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView tv = new TextView(this);
        tv.setText(headerMessage);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(18);
        tv.setTextColor(Color.WHITE);
        builder.setView(tv);
        alertDialog = builder.create();
		// Touching outside cannot dismiss the dialog, so it only closes through a button, the back
		// key or the timeout.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE ,getString(R.string.yes_btn_alertmsg),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Each handler lowers the popup count first, then starts the work thread,
						// closes the dialog and finishes; the thread keeps running after the
						// activity finishes.
						popMgr.decreasePopupCount();
						startTransfer();
						dialog.cancel();
						finish();
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE ,getString(R.string.no_btn_alertmsg), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						popMgr.decreasePopupCount();						
						abortTransfer();
						dialog.cancel();
						finish();
					}
				});
		// Back key rejects the push and closes the dialog
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, 
		           KeyEvent event) {
		        boolean handled = false; 
		        // Only a completed, uncanceled back release counts; the key-down event and
		        // canceled presses return false and fall through to default handling.
		        if (keyCode == KeyEvent.KEYCODE_BACK
		                        && event.getAction() == KeyEvent.ACTION_UP
		                        && !event.isCanceled()) {		        	
		        	popMgr.decreasePopupCount();
		        	abortTransfer();
					dialog.cancel();
					finish();
		            handled = true;
		        }    
		        return handled ;
		    }
		});
        alertDialog.show();
	}
	/**
	 * All work runs on a new thread because it writes to the database and sends a network response
	 * before the services are queued.
	 */
	private void startTransfer() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				timer.cancel();
				timer.purge();
				ArrayList<SharedItem> sharedItemList = itemCollection.getSharedItem();
				// This local count comes from the collection and shadows the field taken from the
				// "itemcount" extra.
				int itemCount = sharedItemList.size();

				ObelixUtil.printLog( logger,"In StartTransfer.." + itemCount);

				FileTransferService[] transferService = new FileTransferService[itemCount];
				// Both branches create the same parent row, a "/" item with the first item's
				// extension, type 10 and the producer transfer id. They differ only in how many
				// child services they start: one for a single item, one per item otherwise.
				if(itemCount == 1){

					int transferId = getIntent().getIntExtra("producerTransferId", 0);

					DirectoryInfo dirInfo = new DirectoryInfo();
					dirInfo.itemCount = itemCount;

					SharedItem item = new SharedItem("/");
					item.setFileExt(sharedItemList.get(0).getFileExt());
					int consumerTransferId = 0;
					FileTransferServiceInfo transferServiceInfo = new FileTransferServiceInfo(client, item,
							transferId, 0, dirInfo, 10, 0);

					// Each pass overwrites the file type and file flag, so the values of the last
					// item in the list are the ones stored.
					for (SharedItem tmp : sharedItemList) {
						transferServiceInfo.setFilesType(tmp.getFileExt());
						transferServiceInfo.setFile(tmp.isFile());
					}

					// The returned id becomes the parent id that every child row in startService
					// links to through setBaseTransferId.
					consumerTransferId = DataSource.getInstance(context)
							.addTransferAndGetTransferId(transferServiceInfo);

					logger.println("Generated Group Consumer Transfer Id : " + consumerTransferId);

					if (consumerTransferId <= 0)
						try {
							throw new Exception();
						} catch (Exception e) {
							e.printStackTrace();
						}

					ActiveTransferBean activeTfBean = new ActiveTransferBean();
					activeTfBean.setClient_uuid(client.getUUID());
					activeTfBean.setClientName(client.getName());
					activeTfBean.setCompletedItemCount(0);
					activeTfBean.setTotalItemCount(itemCount);
					activeTfBean.setTransferId(consumerTransferId);
					activeTfBean.setTransferType(10);
					activeTfBean.setStatus(0);
					activeTfBean.setClientAddress(client.getAddress());
					activeTfBean.setFilesType(item.getFileExt());

					// The shared list lives in a static field and is created lazily; inserting at
					// index 0 puts the newest transfer first.
					if (ActiveTransfersActivity.ActiveTransfersListData == null) {
						ActiveTransfersActivity.ActiveTransfersListData = new Vector<ActiveTransferBean>();
					}

					ActiveTransfersActivity.ActiveTransfersListData.add(0, activeTfBean);
					ActiveTransfersActivity.notifiChangeInActiveTransfers();
					// Raised once per push, not once per item.
					UiUtilities.ACTIVE_TRANSFERS_COUNT++;

					int pos = 0;
					item = sharedItemList.get(0);
					// With one item, pos stays 0 and the array has exactly one slot.
					transferService[pos] = startService(item, consumerTransferId, itemCount);									
				}else{
					int transferId = getIntent().getIntExtra("producerTransferId", 0);

					DirectoryInfo dirInfo = new DirectoryInfo();
					dirInfo.itemCount = itemCount;

					SharedItem item = new SharedItem("/");
					item.setFileExt(sharedItemList.get(0).getFileExt());
					int consumerTransferId = 0;
					FileTransferServiceInfo transferServiceInfo = new FileTransferServiceInfo(client, item,
							transferId, 0, dirInfo, 10, 0);	
					for (SharedItem tmp : sharedItemList) {
						transferServiceInfo.setFilesType(tmp.getFileExt());
						transferServiceInfo.setFile(tmp.isFile());
					}
					consumerTransferId = DataSource.getInstance(context)
							.addTransferAndGetTransferId(transferServiceInfo);

					logger.println("Generated Group Consumer Transfer Id : " + consumerTransferId);

					if (consumerTransferId <= 0)
						try {
							throw new Exception();
						} catch (Exception e) {
							e.printStackTrace();
						}

					ActiveTransferBean activeTfBean = new ActiveTransferBean();
					activeTfBean.setClient_uuid(client.getUUID());
					activeTfBean.setClientName(client.getName());
					activeTfBean.setCompletedItemCount(0);
					activeTfBean.setTotalItemCount(itemCount);
					activeTfBean.setTransferId(consumerTransferId);
					activeTfBean.setTransferType(10);
					activeTfBean.setStatus(0);
					activeTfBean.setClientAddress(client.getAddress());
					activeTfBean.setFilesType(item.getFileExt());

					if (ActiveTransfersActivity.ActiveTransfersListData == null) {
						ActiveTransfersActivity.ActiveTransfersListData = new Vector<ActiveTransferBean>();
					}

					ActiveTransfersActivity.ActiveTransfersListData.add(0, activeTfBean);
					ActiveTransfersActivity.notifiChangeInActiveTransfers();
					UiUtilities.ACTIVE_TRANSFERS_COUNT++;

					int pos = 0;
					for (SharedItem tmpitem : sharedItemList) {
						transferService[pos] = startService(tmpitem, consumerTransferId, itemCount);
						pos++;					
					}
				}

				// The sender is told that the push was accepted (response code 0) after the
				// database rows and services exist but before any service runs.
				sendPushAddNotification();
				
				sendBroadcast(new Intent("com.np.sharable.trasfer"));
				FileTransferServiceManager transferServiceManager = FileTransferServiceManager.getInstance();
				for (FileTransferService service : transferService) {
					// If the manager does not start a service right away, it is queued with
					// addToExecutor instead.
					boolean isTransferStarted = transferServiceManager.execute(service);
					if(!isTransferStarted)
						transferServiceManager.addToExecutor(service);
				}

				ObelixUtil.printLog( logger, "Added Push Transfers.." + itemCount);
			}
			// Creates a child transfer row linked to the parent id, builds a consumer service that
			// uses this activity as its context, and returns null if any step throws. The third
			// parameter is not read.
			private FileTransferService  startService(SharedItem item, int parentConsumerTransferId,
					int consumerTransferId_count){
				FileTransferService consumerService = null;
				try {
					FileTransferServiceInfo transferServiceInfo = new FileTransferServiceInfo(client, item,
							10, 0);
					transferServiceInfo.setBaseTransferId(parentConsumerTransferId);
					for (SharedItem tmp : itemCollection.getSharedItem()) {
						transferServiceInfo.setFilesType(tmp.getFileExt());
						transferServiceInfo.setFile(tmp.isFile());
					}

					int consumerTransferId = DataSource.getInstance(context)
							.addTransferAndGetTransferId(transferServiceInfo);					

					TransfersScreenBean tfBean = new TransfersScreenBean();
					tfBean.clientaddress = client.getAddress();
					tfBean.clientUUID = client.uUID;
					tfBean.clientName = client.getName();
					tfBean.transferId = consumerTransferId;
					tfBean.fileName = item.getFileName();
					tfBean.fileType = item.getFileExt();
					tfBean.file = item.isFile();
					tfBean.status = 0;
					tfBean.transferType = 10;
					tfBean.date = System.currentTimeMillis();
					tfBean.clientTransferId = item.transferId;

					ObelixUtil.printLog( logger, "Generated Consumer Transfer Id : " + consumerTransferId
							+ "..File Name.." + tfBean.fileName);

					String filestr = getString(R.string.file);
					String strFolder = getString(R.string.folder);
					if(item.isFile()){
					}else{
					}		

					ClientSharedItem clientSharedItem = new ClientSharedItem(0, item.getFileId(), item.getFileName(), item
							.getBaseFileId(), item.isFile(), item.getLastModified(), item.getFileSize(), item.getSubdir(),
							context);

					consumerService = new FileTransferServiceConsumerUsingPullParser(PushOptionActivity.this, client, null,
							1, 3, consumerTransferId,item.transferId,
							clientSharedItem);
				} catch (Exception e) {
					ObelixUtil.printLog( logger, "startTransfer Exception..." + e);
				}
				return consumerService;
			}
		}).start();
	}
	
	/**
	 * Tells the sender that the push was declined (response code 1); the producer transfer id
	 * identifies the push because the response carries no item data.
	 */
	private void abortTransfer(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				timer.cancel();
				timer.purge();
				int transferId = getIntent().getIntExtra("producerTransferId", 0);
				String sourceAddress = getIntent().getStringExtra("localaddress");
				String destAddress = getIntent().getStringExtra("remoteaddress");

				/** Transfer id is used to identifing the Cancelling Item. As the Push
				 *  Response does'nt contain any item information.. */
				
				ObelixUtil.sendResponseTransmit(sourceAddress, destAddress, 1,
						transferId, context);
			}
		}).start();
	}
	/**
	 * Runs on the calling thread, which from startTransfer is the background worker, so the
	 * network send stays off the UI thread.
	 */
	private void sendPushAddNotification(){
		
		int transferId = getIntent().getIntExtra("producerTransferId", 0);
		String sourceAddress = getIntent().getStringExtra("localaddress");
		String destAddress = getIntent().getStringExtra("remoteaddress");

		/** Transfer id is used to identifing the Item Added. As the Push
		 *  Response doesn't contain any item information.. */
		
		ObelixUtil.sendResponseTransmit(sourceAddress, destAddress, 0,
				transferId, context);
	}
	
	/**
	 * Timeout task that runs on the Timer's own thread five minutes after onCreate.
	 */
	class PushTimer extends TimerTask 
	{
		Context context;
		public PushTimer(Context context) {
			this.context = context;
		}

		public void run() 
		{
			timer.cancel();
			timer.purge();
			// Balances the popup count raised in onCreate, because no dialog button will run now.
			popMgr.decreasePopupCount();
			alertDialog.dismiss();
			for (SharedItem item : itemCollection.getSharedItem()) {

				// Each item gets its own row created with status 312 and no parent link or
				// directory info; the status is then set to 312 again through
				// updateTransferStatus.
				FileTransferServiceInfo transferServiceInfo = new FileTransferServiceInfo(client, item,				
						0, 0, null, 10, 312);

				int consumerTransferId=DataSource.getInstance(context).
				addTransferAndGetTransferId(transferServiceInfo);
				
				TransfersScreenBean tfBean = new TransfersScreenBean();
				
				tfBean.clientaddress = client.getAddress();
				tfBean.clientUUID = client.uUID;
				tfBean.clientName = client.getName();
				tfBean.transferId = consumerTransferId;
				tfBean.fileName = item.getFileName();
				tfBean.fileType = item.getFileExt();
				tfBean.file = item.isFile();
				tfBean.status = 312;
				tfBean.transferType = 10;
				tfBean.date = System.currentTimeMillis();
				
				DataSource.getInstance(context).updateTransferStatus(
						tfBean.transferId,
						312);
				
				// One broadcast is sent per item so listening screens reload after each row is
				// written.
				sendBroadcast(new Intent("com.np.sharable.trasfer"));
			}
			// Closes the activity after every item has been recorded, which then runs onDestroy
			// and unregisters the receivers.
			finish();
		}
	}
}
