/*
 * Shows the files and folders a remote device shares and lets the user browse into folders and
 * back out again. Opening a folder sends a req_lof request on a new thread through
 * RequestSingleClientLOF and pushes the folder's base id onto ImageConstants.LOFTraverse, which
 * acts as a navigation stack. A 60-second Timer broadcasts DEVICE_NOT_RESPOND; if no matching
 * response arrived first, the activity clears the stack, closes the socket channel and offers to
 * finish. The static client, sharedItemList and LOFResponseStatus fields are shared with the
 * broadcast receivers, and the adapter always renders sharedItemList.
 */
package com.np.sharable;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.np.sharable.adapter.RemoteDevieFileViewAdapter;
import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;
import com.np.sharable.logger.LoggerConstants;
import com.np.sharable.transfer.RequestSingleClientLOF;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class RemoteDevieFileViewActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener,LoggerConstants {
	/**
	 * Only assigned inside getInstance, which creates the object with new rather than through the
	 * framework, so it is never the activity created by onCreate.
	 */
	private static RemoteDevieFileViewActivity instance= null;
	ListView myItem;
	ProgressDialog dialog;
	public static ObelixClient client;
	/**
	 * Static, so its items survive between activity instances; onCreate hides the progress finder
	 * when it is already non-empty.
	 */
	public static Vector<ClientSharedItem> sharedItemList = new Vector<ClientSharedItem>();
	public int selectedID = 0;
	private static Logger logger;
	/** Create singleTon Class **/
	static RemoteDevieFileViewActivity getInstance(){

		if(instance==null){
			instance = new RemoteDevieFileViewActivity();
			return instance;
		}
		else
		{
			return instance;
		}
	}
	/**
	 * If the Logger cannot be created, the trace is printed and logger stays null.
	 */
	static
	{
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	Timer  timer              = new Timer();
	final String   DEVICE_NOT_RESPOND = "DEVICE_NOT_RESPOND";
	/**
	 * Timeout in milliseconds (60 seconds) before the not-responding check fires.
	 */
	long   respondTime        = 60000L;
	String clientUUID, displayFolderName="";
	ProgressBar finder;
	TextView finderText;
	public RemoteDevieFileViewAdapter myAdpt;
	Context context;
	/**
	 * Reset to false before every request and set to true when a matching response broadcast
	 * arrives; the not-responding receiver acts only while it is false.
	 */
	static boolean LOFResponseStatus=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both receivers are registered before the timeout is scheduled, so the DEVICE_NOT_RESPOND
		// broadcast cannot be missed.
		registerReceiver(broadcastReceiver,new IntentFilter(
				"com.np.obelix.service.lof"));
	
		IntentFilter filter = new IntentFilter(DEVICE_NOT_RESPOND);
		registerReceiver(deviceNotRepondReceiver, filter);
	
		setContentView(R.layout.userfileviewlayout);
		context = this;
		myItem = (ListView) findViewById(R.id.RemoteDeviceList);
		
		myItem.setOnItemClickListener(this);
		myItem.setDivider(new ColorDrawable(
				Color.parseColor("#ffc5c5c5")));
		myItem.setDividerHeight(1);
		ProgressBar myProgressBar = (ProgressBar) findViewById(R.id.finderProgressbar);
		LOFResponseStatus =false;
		// Replaced rather than reused, because a cancelled Timer cannot schedule new tasks.
		timer = new Timer();
		timer.schedule(new ScheduleTimer(), respondTime);
		// The dialog is built on SplashActivity.mContext, not on this activity.
		dialog = new ProgressDialog(SplashActivity.mContext);
		dialog.setMessage(getString(R.string.progress_dialog_waitmsg));
		Bundle bundle = getIntent().getExtras();
		// Without extras the static client keeps its earlier value; client must not be null here,
		// or getUUID throws.
		if (bundle != null) {
			client = (ObelixClient) bundle.getSerializable("client");
		}
		clientUUID = client.getUUID();
		displayFolderName = getString(R.string.item_sharedby)+" "+ client.getName();
		finder=(ProgressBar)findViewById(R.id.finderProgressbar);
		finderText =(TextView)findViewById(R.id.finderTextview);
		finderText.setText(getString(R.string.request_sent));
		if (sharedItemList.size() > 0) {
			finder.setVisibility(View.INVISIBLE);
			finderText.setVisibility(View.INVISIBLE);
		}
		myAdpt=new RemoteDevieFileViewAdapter(this,sharedItemList);
		myItem.setAdapter(myAdpt);
		
		StateListDrawable states = new StateListDrawable();
		 states.addState(new int[] {android.R.attr.state_pressed},
			     getResources().getDrawable(R.drawable.menu_button_pressed));
		states.addState(new int[] {android.R.attr.state_focused},
			     getResources().getDrawable(R.drawable.menu_button_focussed));
				myItem.setSelector(states);
				
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.topheader)).setText(""+client.getName());
		// Local broadcasts refresh the active-transfer counter while this screen is shown.
		LocalBroadcastManager.getInstance(this).registerReceiver(activeTransferReceiver, new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
		UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			client = (ObelixClient) bundle.getSerializable("client");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			gotoBack();
			break;
		
		default:
			break;
		}
	}

	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
		}
	};	@Override
	protected void onResume() {
		super.onResume();
		UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
	}

	/**
	 * Runs on the Timer's own thread once respondTime elapses, then hands off to dismissTimer.
	 */
	class ScheduleTimer extends TimerTask
	{
		@Override
		public void run() {
			Log.i("obelix", "In ScheduleTimer");
			dismissTimer();
		}

	}

	// Run On Item Click
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SharedItem shaItem = sharedItemList.get(position);
		Log.i("obelix", "in OnItem Click");
		// Only folders trigger a request; tapping a file does nothing here.
		if (!shaItem.isFile()) {
			BitmapFactory.decodeResource(getApplicationContext()
					.getResources(), R.drawable.ic_launcher);
			// A fresh Timer is needed for each request, since earlier ones may already be
			// cancelled.
			timer = new Timer();
			timer.schedule(new ScheduleTimer(), respondTime);
			int fileId = shaItem.getFileId();
			LOFResponseStatus = false;
			selectedID = fileId;
			// At the root (stack size 1) the path is restarted, so tapping Music then Rock builds
			// "/Music" and then "/Music/Rock".
			if (ImageConstants.LOFTraverse.size() == 1) {
				displayFolderName = "";
			}
			displayFolderName =displayFolderName +"/" +shaItem.getFileName();
			ObelixUtil.printLog(logger,"client.revisionNo.."+client.revisionNo);
			ObelixUtil.printLog(logger,"Item Base ID::"+shaItem.getBaseFileId());				
			dialog.show();
			Date strt = new Date();
			ObelixUtil.printLog(logger, "Loff Request creation start at:"+strt.getTime());
			String ip = ImageConstants.MY_IP;
			int revisionNo=client.revisionNo;
			// The base id is pushed before the request is sent; gotoBack later reads and pops this
			// entry.
			ImageConstants.LOFTraverse.add(shaItem.getBaseFileId());
			ObelixUtil.printLog(logger,"On Item click.ImageConstants.LOFTraverse.size().."+ImageConstants.LOFTraverse.size());
			RequestSingleClientLOF requestClientLOF = RequestSingleClientLOF
			.getInstance();
			// Produces, for example, <req_lof ip="..." revisionno="3" fileid="12" /> as a char
			// array.
			requestClientLOF.setRequestData(("<req_lof ip=\""+ip+"\""+ " revisionno=\"" +revisionNo+"\"" + " fileid=\""+fileId+"\""+ " />").toCharArray());
			requestClientLOF.setContext(this);
			// The network exchange runs on its own thread so the UI thread does not block.
			new Thread(requestClientLOF).start();
			ObelixUtil.printLog(logger, "Time takes in  sending LOF request::"+ObelixUtil.dateDiff(strt, new Date()));
		}
	}

	/**
	 * Can be called from the Timer thread; it only cancels the timer and broadcasts, leaving the
	 * UI decision to deviceNotRepondReceiver.
	 */
	public void dismissTimer() {
		Log.i("obelix", "In dismiss Timer");
		timer.cancel();
		timer.purge();
		sendBroadcast(new Intent(DEVICE_NOT_RESPOND));
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				// Reads the client from this activity's own launch intent, not from the broadcast
				// intent, and compares its UUID with the clientUUID saved in onCreate.
				Bundle b = RemoteDevieFileViewActivity.this.getIntent().getExtras();
				if (b != null) {
					ObelixClient obelixClient = (ObelixClient) b
							.getSerializable("client");
					if (clientUUID.equals(obelixClient.getUUID())) {
						client = obelixClient;
						LOFResponseStatus = true;
						ObelixUtil.printLog(logger,"obelixClient Revision No.;;"+obelixClient.getRevisionNo());
						// Cancelling stops the pending timeout, so no not-responding alert follows
						// a successful response.
						if(timer!=null){
							timer.cancel();
							timer.purge();
						}
						dialog.dismiss();
						if (ImageConstants.LOFTraverse.size() == 1) {
							displayFolderName = getString(R.string.item_sharedby)+" "+ client.getName();
						}
						RemoteDeviceActivity.remoteViewList.remove(clientUUID);
						finder.setVisibility(View.INVISIBLE);
						// Root and empty shows the not-sharing message; a deeper level and empty
						// shows the empty-folder message; otherwise the hint is hidden.
						if (ImageConstants.LOFTraverse.size() == 1
								&& sharedItemList.size() == 0) {
							finderText.setVisibility(View.VISIBLE);
							finderText.setText(client.getName()+" "+getString(R.string.not_sharing_file));
							finderText.setGravity(Gravity.CENTER_HORIZONTAL);
						} else if (ImageConstants.LOFTraverse.size() > 1
								&& sharedItemList.size() == 0) {
							finderText.setVisibility(View.VISIBLE);
							finderText.setText(getString(R.string.empty_folder_message));
						} else {
							finderText.setVisibility(View.INVISIBLE);
						}
						// The adapter is pointed at the static list again, since sharedItemList
						// may have been replaced.
						myAdpt.setList(sharedItemList);
						myAdpt.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				// Any failure during the update is logged and otherwise ignored.
				ObelixUtil.printLog(logger, getClass().toString()+e);
			}

		}
	};
	private BroadcastReceiver deviceNotRepondReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Skipped when a response already arrived after the latest request.
			if (!LOFResponseStatus) {
				// Clearing the stack makes the next browse start again from the root.
				ImageConstants.LOFTraverse = new Vector<Integer>();
				RequestSingleClientLOF.getInstance().closeSocketChannel();
				RemoteDevieFileViewActivity.this.dialog.dismiss();
				AlertDialog alertDialog = new AlertDialog.Builder(
						RemoteDevieFileViewActivity.this).create();

				// Setting Dialog Message
				alertDialog.setMessage(RemoteDevieFileViewActivity.this.getString(R.string.device_not_responding));
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,RemoteDevieFileViewActivity.this.getString(R.string.ok_btn_alertmsg), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				alertDialog.show();
			}
		}
	};
	@Override
	protected void onDestroy() {
		Log.i("obelix", "RemoteDevieFileViewActivity In destroy");
		// Unregisters the receivers registered in onCreate; the local one is wrapped because
		// unregistering an unknown receiver throws IllegalArgumentException.
		unregisterReceiver(deviceNotRepondReceiver);
		unregisterReceiver(broadcastReceiver);
		try {
			LocalBroadcastManager.getInstance(RemoteDevieFileViewActivity.this).unregisterReceiver(activeTransferReceiver);
		}
		catch(IllegalArgumentException localIllegalArgumentException) {
			
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the timeout while the activity is not visible; later requests create a new Timer.
		timer.cancel();
		timer.purge();
		dialog.dismiss();

	}

	/**
	 * Loads a client's shared files for a base id from DataSource on a background thread, then
	 * refreshes the adapter on the UI thread; doInBackground always returns false and its own
	 * dialog shadows the activity's.
	 */
	class GetRemoteFileViewTask extends AsyncTask<Integer, Void, Boolean> {
		ProgressDialog dialog;
		public GetRemoteFileViewTask(int clientId,int baseId){
			this.clientId=clientId;
			this.baseId   = baseId;
		}
		int clientId;
		int baseId;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(SplashActivity.mContext);
			dialog.setMessage(getString(R.string.progress_dialog_waitmsg));
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			sharedItemList = DataSource.getInstance(context).getClientSharedFilesList(
					clientId, baseId);
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			myAdpt.setList(sharedItemList);
			myAdpt.notifyDataSetChanged();

		}
	}

	@Override
	public void onBackPressed() {
		gotoBack();
	}

	/**
	 * With one stack entry the activity closes down; with more, it re-requests the list for the
	 * last pushed id and pops it, so with [root, b1] it sends fileid b1 and leaves [root]; with an
	 * empty stack nothing happens.
	 */
	public void gotoBack() {
		LOFResponseStatus = false;
		ObelixUtil.printLog(logger,"ImageConstants.LOFTraverse.size().."+ImageConstants.LOFTraverse.size());
		if (ImageConstants.LOFTraverse.size() == 1) {
			timer.cancel();
			timer.purge();
			dialog.dismiss();
			RequestSingleClientLOF.getInstance().closeSocketChannel();
			ImageConstants.LOFTraverse = new Vector<Integer>();
			finish();
		} else if (ImageConstants.LOFTraverse.size() > 1) {
			timer = new Timer();
			timer.schedule(new ScheduleTimer(), respondTime);
			// Drops the last path segment, turning "/Music/Rock" into "/Music".
			displayFolderName=displayFolderName.substring(0, displayFolderName.lastIndexOf("/"));
			dialog.show();
			int fileId = ImageConstants.LOFTraverse.get(ImageConstants.LOFTraverse
					.size() - 1);
			ObelixUtil.printLog(logger,"On Back.."+ImageConstants.LOFTraverse.size()+"File Id.."+fileId);
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("<req_lof");
			sBuilder.append(" ip=\"");
			sBuilder.append(ImageConstants.MY_IP);
			sBuilder.append("\" revisionno=\"");
			sBuilder.append(client.getRevisionNo());
			sBuilder.append("\" fileid=\"");
			sBuilder.append(fileId);
			sBuilder.append("\" />");
			ObelixUtil.printLog(logger,sBuilder.toString());
			// The pop happens after the id is read, so the request targets the entry being left.
			ImageConstants.LOFTraverse.remove(ImageConstants.LOFTraverse
					.size() - 1);
			RequestSingleClientLOF requestClientLOF = RequestSingleClientLOF.getInstance();
			requestClientLOF.setRequestData(sBuilder.toString().toCharArray());
			requestClientLOF.setClient(client);
			requestClientLOF.setContext(this);
			new Thread(requestClientLOF).start();
		}
	}
}
