/*
 * Shows a popup asking whether to accept a friend request from the ObelixClient passed in the
 * launching intent, and sends the answer to that client over TCP port 32187 as a one-element XML
 * message. onCreate registers a receiver for ACTION and then broadcasts ACTION itself, so the
 * dialog is built when that broadcast arrives. Yes, No and a back-key release each lower the
 * PopupManager count, start a background thread that cancels the timer and sends the reply, then
 * finish. If no choice is made within five minutes, PushTimer closes the popup without sending any
 * reply.
 */
package com.np.sharable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;
import com.np.sharable.logger.LoggerConstants;
import com.np.sharable.server.PopupManager;
import com.np.sharable.server.ServerUtilities;
import com.np.sharable.soundalert.SoundAlertIntentService;
import com.np.sharable.util.ObelixUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class AskFriendOptionActivity extends Activity implements LoggerConstants
{
	AlertDialog alertDialog;

	SharedItem item;

	Context context;

	static final String ACTION = "com.np.obelix.filepushedactivity";

	// Shows the friend request popup when the broadcast arrives
	private final BroadcastReceiver pushReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// alertDialog is set only in displayAlert, so once this instance's dialog exists,
			// later ACTION broadcasts are ignored, including those sent by another instance's
			// onCreate.
			if(ACTION.equals(action) && alertDialog == null)
			{
				displayAlert();
			}
		}
	};

	String headerMessage;
	PopupManager popMgr;
	ObelixClient client;
	String remoteAddress;
	String localAddress;
	private static Logger logger;
	Timer timer;
	/**
	 * The logger is created once per class load; if getInstance throws IOException, logger stays
	 * null.
	 */
	static 
	{
		try 
		{
			logger = Logger.getInstance(true);
		} 
		catch (IOException e) {
		}

	}

	/**
	 * Holds the SoundAlertIntentService intent once this activity has started it; null means the
	 * service has not been started here.
	 */
	Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(ACTION);
		context = this;
		popMgr = PopupManager.getInstance();
		// The receiver must be registered before the broadcast is sent, or this instance would
		// never get it and no dialog would appear.
		registerReceiver(pushReceiver, filter);
		sendBroadcast(new Intent(ACTION));
		// Requires a Serializable ObelixClient under the "client" extra; a launch without extras
		// throws NullPointerException here.
		client = (ObelixClient) getIntent().getExtras()
				.getSerializable("client");
		client.setOnline(true);
		timer = new Timer();
		// One-shot timeout of 300000 ms, that is 5 minutes.
		timer.schedule(new PushTimer(this,client.getUUID()), 300000);
		remoteAddress = client.getAddress();
		localAddress = client.getFromAdapter();
		// Setting this after sendBroadcast still works, because onReceive runs on the main thread
		// only after onCreate returns.
		headerMessage =client.getName() +" "+ getString(R.string.wants_to_friend) + " " +" "+getString(R.string.do_you_want_to_accept);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Cancelling stops a pending PushTimer from dismissing the dialog and calling finish after
		// the activity is gone.
		timer.cancel();
		unregisterReceiver(pushReceiver);
	}

	private void displayAlert()
	{

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		int state = audioManager.getRingerMode();

		boolean flag= getSharedPreferences("sharable",Context.MODE_PRIVATE).getBoolean("flag", true);

		// The alert sound plays only in normal ringer mode and when the "flag" preference, true by
		// default, is set.
		if(state ==AudioManager.RINGER_MODE_NORMAL&& flag)
		{
			if(null!=intent)
			{
				if (SoundAlertIntentService.player != null) {
					SoundAlertIntentService.player.stop();
				}

			}
			else

			{
				intent = new Intent(this, SoundAlertIntentService.class);

				startService(intent);
			}
		}

		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);

		TextView pushRequestMessage = new TextView(this);
		pushRequestMessage.setText(headerMessage);
		pushRequestMessage.setGravity(Gravity.CENTER);
		pushRequestMessage.setTextSize(18);
		pushRequestMessage.setTextColor(Color.WHITE);
		popupBuilder.setView(pushRequestMessage);
		alertDialog = popupBuilder.create();
		// Outside touches don't close the popup, so each way of closing it goes through a button,
		// the back key or the timer, and each of these lowers the popup count.
		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				
				getString(R.string.yes_btn_alertmsg),
				new DialogInterface.OnClickListener() 
		{

			public void onClick(DialogInterface dialog, int id) 
			{
				popMgr.decreasePopupCount();
				onAcceptFriend();
				dialog.cancel();
				finish();
			}
		});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.no_btn_alertmsg),
				new DialogInterface.OnClickListener() 
		{

			public void onClick(DialogInterface dialog, int id) 
			{
				popMgr.decreasePopupCount();
				onAbortFriend();
				dialog.cancel();
				finish();
			}
		});

		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) 
			{
				boolean return_flag = false;
				/**
				 * When Alert box is displayed and user pressed back button
				 * Cancel button functionality is executed
				 */
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP
						&& !event.isCanceled()) 
				{
					popMgr.decreasePopupCount();
					onAbortFriend();
					dialog.cancel();
					finish();
					return_flag = true;
				}
				return return_flag;
			}
		});

		alertDialog.show();

	}
	private void onAcceptFriend()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
					// Cancelling here keeps the five-minute timeout from firing after the user has
					// answered.
					timer.cancel();
					timer.purge();
					// Builds a message such as <res_mark_fav ip="localAddress" uuid="own UUID"
					// type="1" />. Type 1 means accept and 0 means refuse.
					StringBuilder strXMLBuilder = new StringBuilder();
					strXMLBuilder.append("<res_mark_fav");
					strXMLBuilder.append(" ip=\"");
					strXMLBuilder.append(localAddress);
					strXMLBuilder.append("\" uuid=\"");
					strXMLBuilder.append(DataSource.getInstance(context).getUserProfile().UUID);
					strXMLBuilder.append("\" type=\"");
					strXMLBuilder.append(1);
					strXMLBuilder.append("\" />");
					String strXML = strXMLBuilder.toString();
					strXMLBuilder.delete(0, strXMLBuilder.length());
					logger.println("Data Sent ("+remoteAddress+") : " + strXML); 
					try
					{
						Socket newSocket = new Socket();
						newSocket.setTcpNoDelay(true);
						newSocket.connect(new InetSocketAddress(client.getAddress(),32187));
						ServerUtilities.sendDataToServer(newSocket.getOutputStream(), strXML.getBytes("UTF-8"));
					} 
					catch (IOException ioe) 
					{
						ObelixUtil.printLog(logger, getClass() + ioe.getMessage());
					}
					catch (Exception e)
					{
						ObelixUtil.printLog(logger, getClass() + e.getMessage());
					}
					// The client is stored as a favorite with value 2 even if the send failed,
					// because send errors are caught above.
					DataSource.getInstance(context).addClientToFavorite(client,2);
					ClientListModel.getInstance(context).processClientFavorite(client,2);
				}
				catch(Exception e)
				{
					ObelixUtil.printLog(logger, getClass() + e.getMessage());
				}
			}
		}).start();
	}
	private void onAbortFriend()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				timer.cancel();
				timer.purge();
				// Deletes the icon file named after the UUID's hashCode plus ".png"; a hash of -42
				// gives "-42.png".
				ObelixUtil.deleteFavoriteIcon(client.getUUID().hashCode()+".png");
				StringBuilder strXMLBuilder = new StringBuilder();
				strXMLBuilder.append("<res_mark_fav");
				strXMLBuilder.append(" ip=\"");
				strXMLBuilder.append(localAddress);
				strXMLBuilder.append("\" uuid=\"");
				strXMLBuilder.append(DataSource.getInstance(context).getUserProfile().UUID);
				strXMLBuilder.append("\" type=\"");
				strXMLBuilder.append(0);
				
				strXMLBuilder.append("\" />");
				String strXML = strXMLBuilder.toString();
				strXMLBuilder.delete(0, strXMLBuilder.length());
				// IOException is dropped silently here, and the message is logged only after a
				// successful send.
				try
				{
					Socket newSocket = new Socket();
					newSocket.setTcpNoDelay(true);
					newSocket.connect(new InetSocketAddress(client.getAddress(),32187));
					ServerUtilities.sendDataToServer(newSocket.getOutputStream(), strXML.getBytes("UTF-8"));
					logger.println("Data Sent ("+remoteAddress+") : " + strXML);
				} 
				catch (IOException ioe) 
				{

				}
			}
		}).start();

	}
	/**
	 * Timeout task scheduled in onCreate; it runs on the Timer's own thread and sends nothing to
	 * the remote client.
	 */
	class PushTimer extends TimerTask
	{
		Context context;
		String uuid;

		public PushTimer(Context context, String uuid) {
			this.context=context;
			this.uuid=uuid;
		}
		@Override
		public void run() 
		{
			// Cancelling from inside the task ends the Timer thread after this run.
			timer.cancel();
			timer.purge();
			popMgr.decreasePopupCount();
			alertDialog.dismiss();
			// Here the raw uuid string is passed as the icon name, not its hashCode plus ".png" as
			// in onAbortFriend.
			ObelixUtil.deleteFavoriteIcon(uuid);
			finish();
		}

	}
}
