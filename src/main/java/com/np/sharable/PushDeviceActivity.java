/*
 * Lets the user pick one or more discovered remote devices and push a set of files to each of
 * them. onCreate collects the items to send, either from a share intent (one or many streams, read
 * through the content provider or the URI path) or from a serialized "pushitem" extra. It then
 * binds the device list to the static clientlistModel vector held by RemoteDeviceActivity. Other
 * code can post REMOTE_DEVICE_UPDATED, NETWORK_CONNECTED or NETWORK_DISCONNECTED to the static
 * pushRemoteHandler, which switches between the list and an empty-state message. Taps toggle
 * devices in selectedClients and the static clientCount; the send button then starts
 * RequestPushTransferTask, which stores transfer records, writes a req_transmit XML request over a
 * socket and schedules a PushTimer per device before the activity finishes.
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
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.util.Linkify;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.np.sharable.adapter.PushDeviceAdapter;
import com.np.sharable.bean.ActiveTransferBean;
import com.np.sharable.bean.MediaBean;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.bean.ProfileBean;
import com.np.sharable.bean.PushFileTimerBean;
import com.np.sharable.bean.RequestPushBean;
import com.np.sharable.contacts.ContextMenuContactVcf;
import com.np.sharable.db.DataSource;
import com.np.sharable.handshake.broadcast.BroadcastClientService;
import com.np.sharable.handshake.broadcast.BroadcastService;
import com.np.sharable.logger.Logger;
import com.np.sharable.logger.LoggerConstants;
import com.np.sharable.server.ServerChannel;
import com.np.sharable.server.ServerUtilities;
import com.np.sharable.slidingmenu.DrawerMenu;
import com.np.sharable.transfer.DirectoryInfo;
import com.np.sharable.transfer.FileTransferServiceInfo;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Serves as the item-click listener for the device list and as the click listener for the share,
 * menu, back and Wi-Fi settings controls, so the onItemClick and onClick dispatchers below handle
 * all user input on this screen.
 */
public class PushDeviceActivity extends Activity implements
		AdapterView.OnItemClickListener, LoggerConstants, View.OnClickListener {
	AlertDialog alertDialog = null;
	/**
	 * Message codes handled by pushRemoteHandler; each one recomputes which of the device list and
	 * the empty-state message is visible.
	 */
	public static final int REMOTE_DEVICE_UPDATED = 1;
	public static final int NETWORK_CONNECTED = 2;
	public static final int NETWORK_DISCONNECTED = 3;
	public static Hashtable<String, Integer> remoteViewList;
	/**
	 * Devices the user has ticked, in tap order; sendFilesToSelectedDevices builds one push
	 * request per entry, and clearDeviceSelection empties it.
	 */
	private ArrayList<ObelixClient> selectedClients = new ArrayList<ObelixClient>();
	ProgressBar finder;
	TextView finderText;
	ProgressBar progressBar1;
	ProgressDialog dialog;
	/**
	 * Static so the handler and onResume can reach it; both check it for null before pushing a new
	 * device list into it.
	 */
	public static PushDeviceAdapter adapter;
	ImageButton sendButton;
	ListView listView;
	ArrayList<String> deviceList;
	ImageView backButton, menuButton;;

	private DrawerLayout mDrawerLayout;
	private ExpandableListView mExpandableDrawerMenu;

	View selectedItem = null;
	RelativeLayout backButtonLayout,menuButtonLayout;
	TextView emptyRemoteListMsgTextView;
	/**
	 * Items to send, filled once in onCreate. The same list reference is handed to every
	 * RequestPushBean, so every selected device receives the identical set of items.
	 */
	ArrayList<SharedItem> pushShareItem = new ArrayList<SharedItem>();
	Button openWifiSettingsButton;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	public static HashMap<String, Timer> reqFavTimerHashMap = new HashMap<String, Timer>();
	private static Logger logger;
	static {
		// An IOException from Logger.getInstance is swallowed here, so logger stays null for the
		// whole class rather than failing class loading.
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}
	}
	Context context;
	public ArrayList<String> selectedContacts = null;
	/**
	 * Number of currently selected devices, kept in step with selectedClients by selectClient. It
	 * is static and therefore outlives the activity, which is why onCreate and
	 * clearDeviceSelection reset it to 0; it decides whether the send button is shown.
	 */
	public static volatile int clientCount = 0;
	TextView headerTextView,helpTitleTextView;
	/**
	 * Assigned in onCreate, so it is null until the first instance is created; other components
	 * post the three message codes above to it.
	 */
	public static Handler pushRemoteHandler;
	/**
	 * These static popup views and the animation are reassigned in both onCreate and onResume, so
	 * they point at the views of whichever instance was created or resumed most recently.
	 */
	public static Animation shake;
	public static TextView myTextView;
	public static ImageView myImageView;
	public static RelativeLayout buttonLayout;
	/**
	 * PushTimer beans keyed by transfer id. The single-file path stores them under the child
	 * producer id, and the multiple-file path stores them under the group id; in each case the key
	 * is the value sent as the top-level prodtfid.
	 */
	public static HashMap<Integer, PushFileTimerBean> timeHashMap = new HashMap<Integer, PushFileTimerBean>();
	/**
	 * Registered in onCreate for ACTIVE_TRANSFER_COUNT_FILTER and unregistered in onDestroy.
	 * RequestPushTransferTask sends this same local broadcast after adding a transfer, so each new
	 * transfer rebuilds the drawer and refreshes the counter badge while this screen is alive.
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			/**
			 * Update Drawer again to reflect any changes in friend list or
			 * local transfers list
			 */
			DrawerMenu.getInstance().getMenu(PushDeviceActivity.this,mDrawerLayout, mExpandableDrawerMenu);
			UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
		}
	};
	LinearLayout helpTitleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_device_layout);
		context=this;
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(getAssets(),"fonts/Lato-Light.ttf");
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getAssets(),"fonts/Lato-Regular.ttf");
		// Clears the selected flag on every device in the shared vector, so ticks left over from
		// an earlier visit do not show once the adapter is bound below.
		uncheckAllClients();

		/**
		* Text Title Properties
		*/
		helpTitleLayout=(LinearLayout)findViewById(R.id.help_title_layout);
	    helpTitleTextView=(TextView)findViewById(R.id.help_title_textview);
	    helpTitleTextView.setTypeface(SHARABLE_CUSTOM_FONT);

		// Initialisation of ActionBar layout
		menuButton = (ImageView) findViewById(R.id.menu_button);
		menuButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		backButtonLayout=(RelativeLayout) findViewById(R.id.back_button_layout);
		backButtonLayout.setOnClickListener(this);
		menuButtonLayout=(RelativeLayout) findViewById(R.id.menu_button_layout);
		menuButtonLayout.setOnClickListener(this);

		// Initialize PopUp Notification xml elements
		myTextView = (TextView) findViewById(R.id.popnotification);
		myTextView.setVisibility(View.INVISIBLE);
		myImageView = (ImageView) findViewById(R.id.notification_icon);
		myImageView.setVisibility(View.INVISIBLE);
		buttonLayout = (RelativeLayout) findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		// The new instance is not stored; only its constructor, which receives the popup views and
		// the shake animation, has an effect here.
		new NotificationMessageBean(
				this, R.layout.push_device_layout,  buttonLayout, myTextView,
				myImageView, shake);

		headerTextView=(TextView)findViewById(R.id.header_text);
		headerTextView.setTypeface(SHARABLE_HEADER_TEXT_FONT);
		headerTextView.setText(R.string.select_device);
		
		emptyRemoteListMsgTextView = (TextView) findViewById(R.id.empty_list_message);
		emptyRemoteListMsgTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		openWifiSettingsButton = (Button) findViewById(R.id.open_wifi_button);
		openWifiSettingsButton.setTypeface(SHARABLE_CUSTOM_FONT);
		openWifiSettingsButton.setOnClickListener(this);

		/**
		 * Logic to execute if we have receive a "Send" Intent.
		 * 
		 * When a user want to share any file / content with the other device
		 * from any other application.
		 * 
		 * The user receives a prompt which allows multiple apps to receive the
		 * selected file / content. User just have to click on the Icon of
		 * Sharable
		 */
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			try {
				Intent serverChannelIntent = new Intent(getApplicationContext(),ServerChannel.class);
				{
					startService(serverChannelIntent);
					Intent broadcastService = new Intent(getApplicationContext(),BroadcastService.class);
					startService(broadcastService);
					Intent broadcastClientService = new Intent(getApplicationContext(),BroadcastClientService.class);
					startService(broadcastClientService);
					// Dispatch is by MIME prefix: for example "image/jpeg" goes to handleSendImage
					// and "text/x-vcard" to handleContactFiles. A type such as "application/pdf"
					// matches no branch, so pushShareItem stays empty.
					if (type.startsWith("image/")) {
						handleSendImage(intent); // Handle single image being sent
					} else if (type.startsWith("video/")) {
						handleSendVideo(intent); // Handle single video being sent
					} else if (type.startsWith("audio/")) {
						handleSendAudio(intent); // Handle single audio being sent
					} else if ("text/x-vcard".equals(type)) {
						handleContactFiles(intent); // Handle contact files being sent
					}
					dialog = new ProgressDialog(this);
					backButtonLayout.setVisibility(View.INVISIBLE);
					menuButtonLayout.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			try {
				Intent serverChannelIntent = new Intent(
						getApplicationContext(), ServerChannel.class);
				{
					startService(serverChannelIntent);
					Intent broadcastService = new Intent(
							getApplicationContext(), BroadcastService.class);
					startService(broadcastService);
					Intent broadcastClientService = new Intent(
							getApplicationContext(),
							BroadcastClientService.class);
					startService(broadcastClientService);
					// The multiple-stream path has no vCard branch, so several shared contacts add
					// nothing.
					if (type.startsWith("image/")) {
						handleSendMultipleImages(intent); // Handle multiple images being sent
					} else if (type.startsWith("video/")) {
						handleSendMultipleVideos(intent); // Handle multiple video being sent
					} else if (type.startsWith("audio/")) {
						handleSendMultipleAudio(intent); // Handle multiple audio being sent
					}
					dialog = new ProgressDialog(this);
					backButtonLayout.setVisibility(View.INVISIBLE);
					menuButtonLayout.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
			}
		} else {
			try {
				// In-app entry: the caller passes a serializable PushItemList under "pushitem",
				// and its items are copied in order. If the bundle lacks that key, pList is null;
				// the exception is caught, and the visibility lines after the loop are skipped.
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					PushItemList pList = (PushItemList) bundle.getSerializable("pushitem");
					for (int i = 0; i < pList.getSharedList().size(); i++) {
						pushShareItem.add(pList.getSharedList().get(i));
					}
				}
				dialog = new ProgressDialog(this);
				backButtonLayout.setVisibility(View.VISIBLE);
				menuButtonLayout.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}

		sendButton = (ImageButton) findViewById(R.id.share_button);
		// Starts hidden; changeSendButtonVisibilty and the handler show it only once at least one
		// device is selected.
		sendButton.setVisibility(View.GONE);
		sendButton.setOnClickListener(this);

		clientCount = 0;
		// Recreated on every path, so onPreExecute of RequestPushTransferTask always has a dialog
		// even if a branch above threw before creating one.
		dialog = new ProgressDialog(this);

		mExpandableDrawerMenu = (ExpandableListView) findViewById(R.id.drawer_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		DrawerMenu.getInstance().getMenu(this, mDrawerLayout,mExpandableDrawerMenu);
		listView = (ListView) findViewById(R.id.device_listview);
		// Positions in onItemClick index into this same clientlistModel vector, so the adapter and
		// the click handler must keep seeing the same list.
		adapter = new PushDeviceAdapter(getApplicationContext(),RemoteDeviceActivity.clientlistModel);
		listView.setAdapter(adapter);
		// An empty StateListDrawable removes the default row highlight; selection is shown instead
		// by the selectionThumb view that selectClient toggles.
		StateListDrawable states = new StateListDrawable();
		listView.setSelector(states);
		listView.setOnItemClickListener(this);

		// Created on the UI thread, so this Handler runs on the main looper and may touch views
		// directly, even when messages are posted from service threads.
		pushRemoteHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REMOTE_DEVICE_UPDATED:
					try {
						// Both checks below test for a non-empty list, and the if/else that
						// follows decides the outcome. With devices, the list is shown and the
						// send button appears only if clientCount is nonzero; with none, the empty
						// message plus the website text is shown, and Linkify turns the matching
						// site text into a tappable link.
						if (!RemoteDeviceActivity.clientlistModel.isEmpty() && RemoteDeviceActivity.clientlistModel.size() != 0) {
							emptyRemoteListMsgTextView.setVisibility(View.GONE);
							openWifiSettingsButton.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							helpTitleLayout.setVisibility(View.VISIBLE);
							if (clientCount != 0) {
								sendButton.setVisibility(View.VISIBLE);
							}
						}
						if (RemoteDeviceActivity.clientlistModel.size() > 0) {
							emptyRemoteListMsgTextView.setVisibility(View.GONE);
							openWifiSettingsButton.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							helpTitleLayout.setVisibility(View.VISIBLE);
							if (clientCount != 0) {
								sendButton.setVisibility(View.VISIBLE);
							}
						} else {
							listView.setVisibility(View.GONE);
							helpTitleLayout.setVisibility(View.GONE);
							sendButton.setVisibility(View.GONE);
							emptyRemoteListMsgTextView.setVisibility(View.VISIBLE);
							emptyRemoteListMsgTextView.setText(getString(R.string.empty_remote_list_message)+ "\n\n"+ getString(R.string.sharable_website)+ "\n"+ getString(R.string.sharable_link));
							Pattern pattern = Pattern.compile("www.transferapp.example");
							Linkify.addLinks(emptyRemoteListMsgTextView,pattern, "http://");
							openWifiSettingsButton.setVisibility(View.GONE);
						}
					} catch (Exception e) {

					}
					break;
				case NETWORK_CONNECTED:
					try {
						// Unlike REMOTE_DEVICE_UPDATED, a non-empty list here shows the send
						// button whatever clientCount is.
						if (RemoteDeviceActivity.clientlistModel == null || RemoteDeviceActivity.clientlistModel.size() == 0) {
							listView.setVisibility(View.GONE);
							helpTitleLayout.setVisibility(View.GONE);
							sendButton.setVisibility(View.GONE);
							emptyRemoteListMsgTextView.setVisibility(View.VISIBLE);
							emptyRemoteListMsgTextView.setText(getString(R.string.empty_remote_list_message)+ "\n\n"+ getString(R.string.sharable_website)+ "\n"+ getString(R.string.sharable_link));
							Pattern pattern = Pattern.compile("www.transferapp.example");
							Linkify.addLinks(emptyRemoteListMsgTextView,pattern, "http://");
							openWifiSettingsButton.setVisibility(View.GONE);
						} else {
							emptyRemoteListMsgTextView.setVisibility(View.GONE);
							openWifiSettingsButton.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							helpTitleLayout.setVisibility(View.VISIBLE);
							sendButton.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}
					break;
				case NETWORK_DISCONNECTED:
					try {
						RemoteDeviceActivity.clientlistModel.clear();
						RemoteDeviceActivity.clientlistModel = DataSource.getInstance(context).getAllFriendDevices();
					} catch (Exception e) {

					}
					if (RemoteDeviceActivity.clientlistModel == null|| RemoteDeviceActivity.clientlistModel.size() == 0) {
						listView.setVisibility(View.GONE);
						helpTitleLayout.setVisibility(View.GONE);
						sendButton.setVisibility(View.GONE);
						emptyRemoteListMsgTextView.setVisibility(View.VISIBLE);
						// With the hotspot on, the screen shows the message about no device found
						// on the hotspot and hides the Wi-Fi button. Otherwise it shows the
						// no-Wi-Fi text and the button that opens Wi-Fi settings through onClick.
						boolean isHotspotEnabled = ObelixUtil.getHotspotStatus(context);
						// Hotspot is on but no device is found on it
						if (isHotspotEnabled) {
							emptyRemoteListMsgTextView.setText(getString(R.string.no_device_found_on_your_hotspot)+ "\n\n"
											+ getString(R.string.sharable_website)+ "\n"+ getString(R.string.sharable_link));
							Pattern pattern = Pattern.compile("www.transferapp.example");
							Linkify.addLinks(emptyRemoteListMsgTextView,pattern, "http://");
							openWifiSettingsButton.setVisibility(View.GONE);
						} else {
							emptyRemoteListMsgTextView.setText(getString(R.string.no_wifi_detected)+ "\n\n"+ getString(R.string.wifi_network_required)+ "\n\n"
											+ getString(R.string.sharable_website)+ "\n"	+ getString(R.string.sharable_link));
							Pattern pattern = Pattern.compile("www.transferapp.example");
							Linkify.addLinks(emptyRemoteListMsgTextView,pattern, "http://");
							openWifiSettingsButton.setVisibility(View.VISIBLE);
						}

					} else {
						emptyRemoteListMsgTextView.setVisibility(View.GONE);
						openWifiSettingsButton.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						helpTitleLayout.setVisibility(View.VISIBLE);
						sendButton.setVisibility(View.VISIBLE);
					}
					break;
				}
				// Runs after every message code, so the adapter always holds the current
				// clientlistModel reference, even after NETWORK_DISCONNECTED has reassigned it.
				if (adapter != null) {
					PushDeviceAdapter.setPushDeviceList(RemoteDeviceActivity.clientlistModel);
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(activeTransferReceiver, new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
		UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
	}

	/**
	 * This function will uncheck all devices from the device listview
	 */
	private void uncheckAllClients() {
		// Toggles only the flag on each ObelixClient; selectedClients and clientCount are reset
		// separately.
		int listSize = RemoteDeviceActivity.clientlistModel.size();
		for (int i = 0; i < listSize; i++) {
			(RemoteDeviceActivity.clientlistModel.get(i)).setSelected(false);
		}
	}

	/**
	 * Reads the first row for the _data (file path), _display_name, _size and date_modified
	 * columns. The parent folder comes from cutting the path at the display name: for path
	 * "/sdcard/DCIM/a.jpg" and name "a.jpg", indexOf gives 13 and the parent is "/sdcard/DCIM/",
	 * with the trailing separator kept.
	 */
	void handleSendImage(Intent intent) {
		Uri i = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (i != null) {
			String[] projection = { "_data", "_display_name", "_size", "date_modified" };
			Cursor cursor = managedQuery(i, projection, null, null, null);
			// Ties the cursor to the activity lifecycle, so it is closed by the activity rather
			// than here.
			startManagingCursor(cursor);
			if (cursor != null) {
				cursor.moveToFirst();
				MediaBean imgbean = new MediaBean();
				imgbean.path = cursor.getString(0);
				imgbean.name = cursor.getString(1);
				imgbean.size = cursor.getString(2);
				imgbean.lastmodifiedDate = cursor.getString(3);
				String fileParent = imgbean.path.substring(0,imgbean.path.indexOf(imgbean.name));
				// File id 0 makes sendPushRequestForSingleFile use this object as it is instead of
				// reloading it from DataSource. The size and date columns are parsed with
				// Long.parseLong, so a null or non-numeric value throws, and onCreate's catch
				// absorbs the exception.
				SharedItem shareItem = new SharedItem(0, imgbean.name,fileParent, imgbean.path, -1, true, 1,Long.parseLong(imgbean.lastmodifiedDate),Long.parseLong(imgbean.size), "");
				addShareItem(shareItem, imgbean.path);
			} else {
				// No provider row: metadata comes straight from the file at the URI path.
				// File.getParent returns no trailing separator, unlike the cursor branch.
				String fileFullPath = i.getPath();
				File file = new File(fileFullPath);
				String fileParent = file.getParent();
				SharedItem shareItem = new SharedItem(0, file.getName(),fileParent, fileFullPath, -1, true, 1,file.lastModified(), file.length(), "");
				addShareItem(shareItem, fileFullPath);
			}
			ObelixUtil.printLog(logger, "pushShareItem.toString()..."+ pushShareItem.toString());
		}
	}

	/**
	 * Same per-URI logic as handleSendImage. An exception on one URI leaves the items added before
	 * it in pushShareItem and skips the rest, because it propagates to onCreate's catch.
	 */
	void handleSendMultipleImages(Intent intent) {
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			for (Uri i : imageUris) {
				String[] projection = { "_data", "_display_name", "_size", "date_modified" };
				Cursor cursor = managedQuery(i, projection, null, null, null);
				startManagingCursor(cursor);
				if (cursor != null) {
					cursor.moveToFirst();
					MediaBean imgbean = new MediaBean();
					imgbean.path = cursor.getString(0);
					imgbean.name = cursor.getString(1);
					imgbean.size = cursor.getString(2);
					imgbean.lastmodifiedDate = cursor.getString(3);
					String fileParent = imgbean.path.substring(0,imgbean.path.indexOf(imgbean.name));
					SharedItem shareItem = new SharedItem(0, imgbean.name,fileParent, imgbean.path, -1, true, 1,Long.parseLong(imgbean.lastmodifiedDate),Long.parseLong(imgbean.size), "");
					addShareItem(shareItem, imgbean.path);
				} else {
					String fileFullPath = i.getPath();
					File file = new File(fileFullPath);
					String fileParent = file.getParent();
					SharedItem shareItem = new SharedItem(0, file.getName(),fileParent, fileFullPath, -1, true, 1,file.lastModified(), file.length(), "");
					addShareItem(shareItem, fileFullPath);
				}
			}
		}
	}

	/**
	 * Identical to handleSendMultipleImages but for video URIs.
	 */
	void handleSendMultipleVideos(Intent intent) {
		ArrayList<Uri> videoUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (videoUris != null) {
			for (Uri i : videoUris) {
				String[] projection = { "_data", "_display_name", "_size", "date_modified" };
				Cursor cursor = managedQuery(i, projection, null, null, null);
				startManagingCursor(cursor);
				if (cursor != null) {
					cursor.moveToFirst();
					MediaBean imgbean = new MediaBean();
					imgbean.path = cursor.getString(0);
					imgbean.name = cursor.getString(1);
					imgbean.size = cursor.getString(2);
					imgbean.lastmodifiedDate = cursor.getString(3);
					String fileParent = imgbean.path.substring(0,imgbean.path.indexOf(imgbean.name));
					SharedItem shareItem = new SharedItem(0, imgbean.name,fileParent, imgbean.path, -1, true, 1,Long.parseLong(imgbean.lastmodifiedDate),Long.parseLong(imgbean.size), "");
					addShareItem(shareItem, imgbean.path);
				} else {
					String fileFullPath = i.getPath();
					File file = new File(fileFullPath);
					String fileParent = file.getParent();
					SharedItem shareItem = new SharedItem(0, file.getName(),fileParent, fileFullPath, -1, true, 1,file.lastModified(), file.length(), "");
					addShareItem(shareItem, fileFullPath);
				}
			}
		}
	}

	/**
	 * Identical to handleSendMultipleImages but for audio URIs.
	 */
	void handleSendMultipleAudio(Intent intent) {
		ArrayList<Uri> audioUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (audioUris != null) {
			for (Uri i : audioUris) {
				String[] projection = { "_data", "_display_name", "_size", "date_modified" };
				Cursor cursor = managedQuery(i, projection, null, null, null);
				startManagingCursor(cursor);
				if (cursor != null) {
					cursor.moveToFirst();
					MediaBean imgbean = new MediaBean();
					imgbean.path = cursor.getString(0);
					imgbean.name = cursor.getString(1);
					imgbean.size = cursor.getString(2);
					imgbean.lastmodifiedDate = cursor.getString(3);
					String fileParent = imgbean.path.substring(0,imgbean.path.indexOf(imgbean.name));
					SharedItem shareItem = new SharedItem(0, imgbean.name,fileParent, imgbean.path, -1, true, 1,Long.parseLong(imgbean.lastmodifiedDate),Long.parseLong(imgbean.size), "");
					addShareItem(shareItem, imgbean.path);
				} else {
					String fileFullPath = i.getPath();
					File file = new File(fileFullPath);
					String fileParent = file.getParent();
					SharedItem shareItem = new SharedItem(0, file.getName(),fileParent, fileFullPath, -1, true, 1,file.lastModified(), file.length(), "");
					addShareItem(shareItem, fileFullPath);
				}
			}
		}
	}

	void handleSendText(Intent intent) {
		intent.getStringExtra(Intent.EXTRA_TEXT);
	}

	void handleSendVideo(Intent intent) {
		Uri i = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (i != null) {
			String[] projection = { "_data", "_display_name", "_size", "date_modified" };
			Cursor cursor = managedQuery(i, projection, null, null, null);
			startManagingCursor(cursor);
			if (cursor != null) {
				cursor.moveToFirst();
				MediaBean imgbean = new MediaBean();
				imgbean.path = cursor.getString(0);
				imgbean.name = cursor.getString(1);
				imgbean.size = cursor.getString(2);
				imgbean.lastmodifiedDate = cursor.getString(3);
				String fileParent = imgbean.path.substring(0,imgbean.path.indexOf(imgbean.name));
				SharedItem shareItem = new SharedItem(0, imgbean.name,fileParent, imgbean.path, -1, true, 1,Long.parseLong(imgbean.lastmodifiedDate),Long.parseLong(imgbean.size), "");
				addShareItem(shareItem, imgbean.path);
			} else {
				String fileFullPath = i.getPath();
				File file = new File(fileFullPath);
				String fileParent = file.getParent();
				SharedItem shareItem = new SharedItem(0, file.getName(),fileParent, fileFullPath, -1, true, 1,file.lastModified(), file.length(), "");
				addShareItem(shareItem, fileFullPath);
			}
			ObelixUtil.printLog(logger, "pushShareItem.toString()..."+ pushShareItem.toString());
		}
	}

	/**
	 * Same as handleSendImage except that the cursor comes from ContentResolver.query, then is
	 * handed to the activity to manage.
	 */
	void handleSendAudio(Intent intent) {
		Uri i = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (i != null) {
			String[] projection = { "_data", "_display_name", "_size", "date_modified" };
			Cursor cursor = this.getContentResolver().query(i, projection,
					null, null, null);
			startManagingCursor(cursor);
			if (cursor != null) {
				cursor.moveToFirst();
				MediaBean imgbean = new MediaBean();
				imgbean.path = cursor.getString(0);
				imgbean.name = cursor.getString(1);
				imgbean.size = cursor.getString(2);
				imgbean.lastmodifiedDate = cursor.getString(3);
				String fileParent = imgbean.path.substring(0,imgbean.path.indexOf(imgbean.name));
				SharedItem shareItem = new SharedItem(0, imgbean.name,fileParent, imgbean.path, -1, true, 1,Long.parseLong(imgbean.lastmodifiedDate),Long.parseLong(imgbean.size), "");
				addShareItem(shareItem, imgbean.path);
			} else {
				String fileFullPath = i.getPath();
				File file = new File(fileFullPath);
				String fileParent = file.getParent();
				SharedItem shareItem = new SharedItem(0, file.getName(),fileParent, fileFullPath, -1, true, 1,file.lastModified(), file.length(), "");
				addShareItem(shareItem, fileFullPath);
			}
		}
	}

	/**
	 * No provider lookup: name, parent, size and modification time come from java.io.File. For a
	 * path that does not exist, File reports length 0 and lastModified 0.
	 */
	void handleOtherFiles(Intent intent) {
		Uri i = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (i != null) {
			String fileFullPath = i.getPath();
			File file = new File(fileFullPath);
			String fileParent = file.getParent();
			SharedItem shareItem = new SharedItem(0, file.getName(),fileParent, fileFullPath, -1, true, 1,file.lastModified(), file.length(), "");
			addShareItem(shareItem, fileFullPath);
			ObelixUtil.printLog(logger, "pushShareItem.toString()..."+ pushShareItem.toString());
		}
	}

	/**
	 * Every stream-based handler goes through this filter, so files under the application's own
	 * data directory never reach the outgoing list; skipped paths are only logged.
	 */
	private void addShareItem(SharedItem shareItem, String fileFullPath) {
		if (isAppPrivatePath(fileFullPath)) {
			ObelixUtil.printLog(logger, "Skipped file in application data directory : " + fileFullPath);
			return;
		}
		pushShareItem.add(shareItem);
	}

	/**
	 * Compares canonical paths. With dataDir "/data/user/0/com.np.sharable", the path
	 * "/data/user/0/com.np.sharable/files/x" matches the prefix plus separator and is private.
	 * "/data/user/0/com.np.sharable2/x" does not match, because the separator is appended before
	 * the prefix test.
	 */
	private boolean isAppPrivatePath(String path) {
		// A null path is not treated as private, so addShareItem would add it.
		if (path == null) {
			return false;
		}
		try {
			// getCanonicalPath resolves ".." segments and symbolic links, so a path that only
			// reaches the data directory through them is still caught.
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as private and is therefore skipped.
			return true;
		}
	}

	/**
	 * Copies the vCard into external storage through getVcardFromUri, then lets
	 * ContextMenuContactVcf rename the copy. The SharedItem takes its name, parent, size and time
	 * from that copy but keeps the original URI path as the full path, and it is added directly
	 * without the addShareItem filter.
	 */
	void handleContactFiles(Intent intent) {
		/***
		 * To send multiple contact's you should have to apply the same logic
		 * as mention in handleSendMultipleImages() method.
		 */
		Uri i = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		File file=null;
		if (i != null) {
			String fileFullPath = i.getPath();
			try {
				file = getVcardFromUri(getApplicationContext(), i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			file = ContextMenuContactVcf.getInstance().renameContact(file);
			String fileParent = file.getParent();
			SharedItem shareItem = new SharedItem(0, file.getName(),fileParent, fileFullPath, -1, true, 1,file.lastModified(), file.length(), "");
			pushShareItem.add(shareItem);
			ObelixUtil.printLog(logger, "pushShareItem.toString()..."+ pushShareItem.toString());
		}
	}

	/**
	 * Recomputes the screen on every return. Wi-Fi status is checked first, then whether the
	 * device list is empty; only with Wi-Fi and devices is the send button tied to clientCount.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			PushDeviceAdapter.setPushDeviceList(RemoteDeviceActivity.clientlistModel);
		}
		boolean iswifi = ObelixUtil.getWifiStatus(this);
		if (iswifi == false) {
			listView.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			emptyRemoteListMsgTextView.setVisibility(View.VISIBLE);
			boolean isHotspotEnabled = ObelixUtil.getHotspotStatus(context);
			if (isHotspotEnabled) {
				emptyRemoteListMsgTextView.setText(getString(R.string.no_device_found_on_your_hotspot)
						+ "\n\n"
						+ getString(R.string.sharable_website)
						+ "\n"
						+ getString(R.string.sharable_link));
				Pattern pattern = Pattern.compile("www.transferapp.example");
				Linkify.addLinks(emptyRemoteListMsgTextView, pattern,
						"http://");
				openWifiSettingsButton.setVisibility(View.GONE);
			} else {
				emptyRemoteListMsgTextView.setText(getString(R.string.no_wifi_detected)
						+ "\n\n"
						+ getString(R.string.wifi_network_required)
						+ "\n\n"
						+ getString(R.string.sharable_website)
						+ "\n"
						+ getString(R.string.sharable_link));
				Pattern pattern = Pattern.compile("www.transferapp.example");
				Linkify.addLinks(emptyRemoteListMsgTextView, pattern,
						"http://");
				openWifiSettingsButton.setVisibility(View.VISIBLE);
			}
		} else if (RemoteDeviceActivity.clientlistModel.size() == 0) {
			listView.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			emptyRemoteListMsgTextView.setVisibility(View.VISIBLE);
			emptyRemoteListMsgTextView.setText(getString(R.string.empty_remote_list_message)+ "\n\n"+ getString(R.string.sharable_website)+"\n"+ getString(R.string.sharable_link));
			Pattern pattern = Pattern.compile("www.transferapp.example");
			Linkify.addLinks(emptyRemoteListMsgTextView, pattern, "http://");
			openWifiSettingsButton.setVisibility(View.GONE);
			helpTitleLayout.setVisibility(View.GONE);
		}else {
			emptyRemoteListMsgTextView.setVisibility(View.GONE);
			openWifiSettingsButton.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			helpTitleLayout.setVisibility(View.VISIBLE);
			if (clientCount != 0) {
				sendButton.setVisibility(View.VISIBLE);
			}else{
				sendButton.setVisibility(View.GONE);
			}
		}

		// Rebuilds the drawer so friend and transfer changes made elsewhere appear. The views are
		// looked up again if they were not yet assigned.
		if (mDrawerLayout != null && mExpandableDrawerMenu != null) {
			DrawerMenu.getInstance().getMenu(this, mDrawerLayout,
					mExpandableDrawerMenu);
		} else {
			mExpandableDrawerMenu = (ExpandableListView) findViewById(R.id.drawer_menu);
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			DrawerMenu.getInstance().getMenu(this, mDrawerLayout,mExpandableDrawerMenu);
		}
		UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
		// Points the static popup fields back at this instance's views, hides anything left
		// visible, and rebuilds the notification bean with them.
		myTextView = (TextView) findViewById(R.id.popnotification);
		if (myTextView.isShown()) {
			myTextView.setVisibility(View.INVISIBLE);
		}
		myImageView = (ImageView) findViewById(R.id.notification_icon);
		if (myImageView.isShown()) {
			myImageView.setVisibility(View.INVISIBLE);
		}
		buttonLayout = (RelativeLayout) findViewById(R.id.buttonlayout);
		if (buttonLayout.isShown()) {
			buttonLayout.setVisibility(View.INVISIBLE);
		}
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		new NotificationMessageBean(
				this, R.layout.push_device_layout,  buttonLayout, myTextView,
				myImageView, shake);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// which is ignored here.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(activeTransferReceiver);
		} catch (IllegalArgumentException e) {

		}
		clearDeviceSelection();
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parentview, View view, int position,long id) {
		// The position indexes clientlistModel directly, the same vector the adapter shows.
		ObelixClient client = RemoteDeviceActivity.clientlistModel.elementAt(position);
		View itemRow=view.findViewById(R.id.selectionThumb);
		String clientplateform = client.getPlatform();
		String clientversion = client.getVersion();
		String myPlateform = Application.getInstance().PLATFORM;
		String myVersion = Application.getInstance().VERSION;

		// Equal version strings select at once. Otherwise both strings are split on dots and
		// compared numerically, one component at a time, up to but excluding the last component of
		// this device's version. The first difference decides: a lower local value gives
		// lower_version_message, and a higher one gives higher_version_message. For example,
		// "2.3.1" against "2.4.0" stops at index 1 with the lower message, while "2.3.1" against
		// "2.3.7" finds no conflict, so the device is selected.
		if (!myVersion.equals(clientversion)) {
			String versionMismatchMessage = null;
			String lowerversionMessage = getString(R.string.lower_version_message);
			String higherversionMessage = getString(R.string.higher_version_message);
			String deviceOffline=getString(R.string.device_offline);
			String myVersion_arr[] = null;
			String clientVersion_arr[] = null;
			boolean conflict = false;
			myVersion_arr = myVersion.split("\\.");
			clientVersion_arr = clientversion.split("\\.");

			// The same-platform and different-platform branches run identical comparisons and
			// differ only in their log line.
			if (myPlateform.equals(clientplateform)) {
				ObelixUtil.printLog(logger, "same Plateforms");
				for (int i = 0; i < myVersion_arr.length - 1; i++) {
					// matches("") is true only for an empty component, for example the middle part
					// of "2..1", which produces the device-offline message.
					if (myVersion_arr[i].matches("")|| clientVersion_arr[i].matches("")) {
						conflict = true;
						versionMismatchMessage = deviceOffline;
						break;
					} else {
						if (Integer.parseInt(myVersion_arr[i]) < Integer.parseInt(clientVersion_arr[i])) {
							versionMismatchMessage = lowerversionMessage;
							conflict = true;
							break;
						} else if (Integer.parseInt(myVersion_arr[i]) > Integer.parseInt(clientVersion_arr[i])) {
							versionMismatchMessage = higherversionMessage;
							conflict = true;
							break;
						}
					}
				}
			} else {
				ObelixUtil.printLog(logger, "Different Plateforms");
				for (int i = 0; i < myVersion_arr.length - 1; i++) {
					if (myVersion_arr[i].matches("")|| clientVersion_arr[i].matches("")) {
						conflict = true;
						versionMismatchMessage = deviceOffline;
						break;
					}else {
						if (Integer.parseInt(myVersion_arr[i]) < Integer.parseInt(clientVersion_arr[i])) {
							versionMismatchMessage = lowerversionMessage;
							conflict = true;
							break;
						} else if (Integer.parseInt(myVersion_arr[i]) > Integer.parseInt(clientVersion_arr[i])) {
							versionMismatchMessage = higherversionMessage;
							conflict = true;
							break;
						}
					}
				}
			}
			// On a conflict only the dialog is shown, and the device's selection is left
			// unchanged.
			if (conflict == true) {
				callAlertDialog(versionMismatchMessage);
			} else {
				selectClient(itemRow, client);
			}
		} else {
			selectClient(itemRow, client);
		}

		// Runs on every path, including after a conflict dialog, so the button and help text
		// always match clientCount.
		changeSendButtonVisibilty(position);
	}

	/**
	 * Flips the client's selected flag and the row's selectionThumb, and keeps selectedClients and
	 * clientCount in step. A second tap on the same row undoes the first.
	 */
	void selectClient(View view, ObelixClient client) {
		if (client.isSelected() == false) {
			client.setSelected(true);
			view.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			selectedClients.add(client);
			clientCount++;
		} else if (client.isSelected() == true) {
			client.setSelected(false);
			view.setVisibility(View.GONE);
			selectedClients.remove(client);
			adapter.notifyDataSetChanged();
			clientCount--;
		}
	}

	/**
	 * At zero selections it hides the button and shows the unselected help text. Otherwise it
	 * shows the selected text, and only when the button goes from hidden to shown does it scroll
	 * to the row after the tapped one. isShown also requires every ancestor to be visible.
	 */
	private void changeSendButtonVisibilty(int position) {
		if (clientCount == 0) {
			sendButton.setVisibility(View.GONE);
			helpTitleTextView.setText(getString(R.string.help_title_remote_device_sender_unselected));
		} else {
			helpTitleTextView.setText(getString(R.string.help_title_remote_device_sender_selected));
			if (sendButton.isShown() == false) {
				sendButton.setVisibility(View.VISIBLE);
				if (sendButton.isShown() == true) {
					listView.smoothScrollToPosition(position + 1);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The share button refuses to start with no selection; otherwise it hands off to
		// sendFilesToSelectedDevices.
		if (v.getId() == R.id.share_button) {
			if (selectedClients.size() == 0) {
				Toast.makeText(this, "Select some device(s)", Toast.LENGTH_SHORT).show();
			} else {
				sendFilesToSelectedDevices();
			}
		} else if (v.getId() == R.id.menu_button || v.getId()==R.id.menu_button_layout) {
			mDrawerLayout.openDrawer(mExpandableDrawerMenu);
		} else if (v.getId() == R.id.back_button || v.getId()==R.id.back_button_layout) {
			// Clears the static selection before finishing, so the next instance starts with
			// clientCount at 0.
			clearDeviceSelection();
			finish();
		} else if (v.getId() == R.id.open_wifi_button) {
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		}
	}

	/**
	 * Builds one RequestPushBean per selected client, all sharing pushShareItem and this activity
	 * as context. Clearing each client's flag here means the shared list shows no ticks
	 * afterwards.
	 */
	private void sendFilesToSelectedDevices() {
		int listSize = selectedClients.size();
		List<RequestPushBean> deviceList = new ArrayList<RequestPushBean>();
		for (int i = 0; i < listSize; i++) {
			ObelixClient client = selectedClients.get(i);
			if (client.isSelected() == true) {
				RequestPushBean rqBean = new RequestPushBean();
				rqBean.context = this;
				rqBean.client = client;
				rqBean.itemToPush = pushShareItem;
				deviceList.add(rqBean);
				client.setSelected(false);
			}
		}
		new RequestPushTransferTask().execute(deviceList.toArray(new RequestPushBean[] {}));
	}

	/**
	 * onPreExecute shows a non-cancelable progress dialog, doInBackground pushes to the devices
	 * one after another on a worker thread, and onPostExecute closes the screen.
	 */
	class RequestPushTransferTask extends AsyncTask<RequestPushBean, Void, Boolean> {

		protected void onPreExecute() {
			dialog.setMessage(getString(R.string.progress_dialog_file_sent_msg));
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(RequestPushBean... params) {
			for (int i = 0; i < params.length; i++) {
				RequestPushBean rqBean = (RequestPushBean) params[i];
				ObelixClient client = rqBean.client;
				ObelixUtil.printLog(logger, "Total Item to Send::" + rqBean.itemToPush.size());

				// Exactly one item takes the single-file protocol (type 0). Any other count takes
				// the multiple-file protocol (type 1). With an empty list, the multiple path's
				// get(0) throws inside its try, so that device is only logged.
				if (rqBean.itemToPush.size() == 1) {
					sendPushRequestForSingleFile(rqBean);
				} else {
					sendPushRequestForMultipleFiles(rqBean);
				}
			}
			// onPostExecute ignores the result, so returning null has no effect on it.
			return null;
		}

		/**
		 * Records a group transfer first, then a child transfer whose base id is the group id. The
		 * child's id is what is sent and timed: for example, group 57 and child 58 produce
		 * prodtfid="58", and the timer is keyed under 58.
		 */
		private void sendPushRequestForSingleFile(RequestPushBean rqBean) {
			ObelixClient client = rqBean.client;
			SharedItem itemToPush = rqBean.itemToPush.get(0);
			int itemCount = rqBean.itemToPush.size();
			SharedItem item = null;
			// A positive file id means the item came from the app's own list and is reloaded from
			// DataSource. Intent items carry id 0 and are used as they are.
			if (itemToPush.getFileId() > 0) {
				// Using Shared Item Fetched from Database
				item = DataSource.getInstance(context).getRequestedFileDetails(itemToPush.getFileId());
			} else {
				// Using Shared Item from Intent (pushShareItem)
				item = itemToPush;
			}

			if (item != null) {
				ObelixUtil.printLog(logger, getClass().getName() + " : " + item.toString());
				DirectoryInfo dirInfo = new DirectoryInfo();
				// For a folder, the parent is given a trailing separator before the name is
				// appended, so "/sdcard" and "Pics" join to "/sdcard/Pics".
				// countFileFolderOfDirectory then fills dirInfo, whose size becomes fsize.
				if (item.isFile() == false) {
					if (item.getFileParent().endsWith(File.separator) == false) {
						item.setFileParent(item.getFileParent() + File.separator);
					}
					String filePath = item.getFileParent() + item.getFileName();
					ObelixUtil.printLog(logger, getClass().getName() + " : " + filePath);
					ObelixUtil.countFileFolderOfDirectory(new File(filePath), dirInfo);
				}
				try {
					Socket clientSocket = new Socket();
					clientSocket.setTcpNoDelay(true);
					// Connects to the remote device on TCP port 32187, and gives up after 20000 ms
					// (20 s) with an IOException that the catch below logs.
					clientSocket.connect(new InetSocketAddress(client.getAddress(), 32187),20000);
					ObelixUtil.printLog(logger, "Socket for Push Created at address.."+ client.getAddress());

					DirectoryInfo groupdirInfo = new DirectoryInfo();
					groupdirInfo.itemCount = itemCount;
					SharedItem myItem = new SharedItem("/");
					myItem.setFileExt(rqBean.itemToPush.get(0).getFileExt());
					FileTransferServiceInfo groupTransferServiceInfo = new FileTransferServiceInfo(client, myItem, 0,DataSource.getInstance(context).getUserProfile().LOF_REVISION_NO,groupdirInfo,21,0);
					groupTransferServiceInfo.setFilesType(myItem.getFileExt());

					int groupProducerTransferId = DataSource.getInstance(context).addTransferAndGetTransferId(groupTransferServiceInfo);
					logger.println("Generated Group Producer Transfer Id : "+ groupProducerTransferId);
					// A non-positive id is treated as a failure. The throw skips straight to the
					// generic catch, so no request is sent to this device.
					if (groupProducerTransferId <= 0) {
						throw new Exception();
					}

					ActiveTransferBean activeTfBean = new ActiveTransferBean();
					activeTfBean.setClient_uuid(client.getUUID());
					activeTfBean.setClientName(client.getName());
					activeTfBean.setCompletedItemCount(0);
					activeTfBean.setTotalItemCount(itemCount);
					activeTfBean.setTransferId(groupProducerTransferId);
					activeTfBean.setTransferType(21);
					activeTfBean.setStatus(0);
					activeTfBean.setClientAddress(client.getAddress());
					activeTfBean.setFilesType(rqBean.itemToPush.get(0).getFileExt());

					// The static list is created lazily. Inserting at index 0 keeps the newest
					// transfer first, and the counter increment is followed by the local broadcast
					// that activeTransferReceiver listens for.
					if (ActiveTransfersActivity.ActiveTransfersListData == null) {
						ActiveTransfersActivity.ActiveTransfersListData = new Vector<ActiveTransferBean>();
					}
					ActiveTransfersActivity.ActiveTransfersListData.add(0,activeTfBean);
					ActiveTransfersActivity.notifiChangeInActiveTransfers();
					UiUtilities.ACTIVE_TRANSFERS_COUNT++;
					Intent transferCountIntent = new Intent(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER);
					LocalBroadcastManager.getInstance(context).sendBroadcast(transferCountIntent);

					FileTransferServiceInfo transferServiceInfo = new FileTransferServiceInfo(client, item, 0,DataSource.getInstance(context).getUserProfile().LOF_REVISION_NO,dirInfo,21,0);
					transferServiceInfo.setBaseTransferId(groupProducerTransferId);

					int producerTransferId = DataSource.getInstance(context).addTransferAndGetTransferId(transferServiceInfo);
					if (producerTransferId <= 0) {
						throw new Exception();
					}
					// Two global broadcasts follow: one announces the new transfer, and one
					// carries a toast text such as "File added to transfer group for Alice".
					sendBroadcast(new Intent("com.np.sharable.trasfer"));
					String file = getString(R.string.file);
					String folder = getString(R.string.folder);
					String temp;
					if (item.isFile() == true) {
						temp = file;
					} else {
						temp = folder;
					}
					Intent toastMessage = new Intent("com.np.sharable.toastMessage");
					toastMessage.putExtra("msg", temp + " added to transfer group for " + client.getName());
					sendBroadcast(toastMessage);

					ObelixUtil.printLog(logger, "Generated Producer Transfer Id : "+ producerTransferId);
					if (producerTransferId != 0) {
						ProfileBean user = DataSource.getInstance(context).getUserProfile();
						// Builds a self-closing request, for example <req_transmit ip="…" uuid="…"
						// type="0" prodtfid="58" prodname="…" prodsize="…" fid="0" fname="a.jpg"
						// isf="Y" fsize="1024" />. The user name and the file name pass through
						// getXMLSafeString; the other values are inserted unescaped.
						StringBuilder commandString = new StringBuilder();
						commandString.append("<req_transmit");
						commandString.append(" ip=\"");
						commandString.append(client.getFromAdapter());
						commandString.append("\" uuid=\"");
						commandString.append(user.UUID);
						commandString.append("\" type=\"");
						commandString.append(0);
						commandString.append("\" prodtfid=\"");
						commandString.append(producerTransferId);
						commandString.append("\" prodname=\"");
						commandString.append(ObelixUtil.getXMLSafeString(user.NAME));
						commandString.append("\" prodsize=\"");
						commandString.append(Application.getInstance().MAX_SIZE_CHUNK);
						commandString.append("\" fid=\"");
						commandString.append(item.getFileId());
						commandString.append("\" fname=\"");
						commandString.append(ObelixUtil.getXMLSafeString(item.getFileName()));
						commandString.append("\" isf=\"");
						commandString.append(((item.isFile() == true) ? ("Y") : ("N")));
						commandString.append("\" fsize=\"");
						if (item.isFile()) {
							commandString.append(item.getFileSize());
						} else {
							commandString.append(dirInfo.size);
						}
						commandString.append("\" />");

						ObelixUtil.printLog(logger, "Data Sent ("+ client.getAddress()+ ") : "+ commandString.toString());
						// This path passes a char array, while the multiple-file path passes UTF-8
						// bytes.
						ServerUtilities.sendDataToServer(clientSocket.getOutputStream(),commandString.toString().toCharArray());
						// Registers the bean under the same id sent as prodtfid, then schedules
						// PushTimer to fire once after 302000 ms (302 s). Here both transferId and
						// groupId hold the child producer id.
						Timer timer = new Timer();
						PushFileTimerBean pfBean = new PushFileTimerBean();
						pfBean.timer = timer;
						pfBean.status = true;
						pfBean.transferId = producerTransferId;
						pfBean.groupId = producerTransferId;
						timeHashMap.put(producerTransferId, pfBean);
						timer.schedule(new PushTimer(pfBean, PushDeviceActivity.this),302000L);

					}
				} catch (UnknownHostException uhe) {
					// Each catch only logs, so a failure for one device does not stop
					// doInBackground from trying the next device.
					ObelixUtil.printLog(logger, "" + uhe.getMessage());
				} catch (IOException ioe) {
					ObelixUtil.printLog(logger, "" + ioe.getMessage());
				} catch (Exception ex) {
					ObelixUtil.printLog(logger, "" + ex.getMessage());
				}
			}
		}

		private void sendPushRequestForMultipleFiles(RequestPushBean rqBean) {
			ObelixClient client = rqBean.client;
			int itemCount = rqBean.itemToPush.size();
			DirectoryInfo[] dirInfos = new DirectoryInfo[itemCount];
			int index = 0;
			// First pass: one DirectoryInfo per item, in list order. Folders are measured from
			// parent plus name as stored, without the separator fix-up used by the single-file
			// path.
			for (SharedItem item : rqBean.itemToPush) {
				logger.println(getClass().getName() + " : " + item.toString());
				DirectoryInfo dirInfo = new DirectoryInfo();
				if (item.isFile() == false) {
					String filePath = item.getFileParent() + item.getFileName();
					logger.println(getClass().getName() + " : " + filePath);
					ObelixUtil.countFileFolderOfDirectory(new File(filePath),
							dirInfo);
				}
				dirInfos[index] = dirInfo;
				index++;
			}
			try {
				ProfileBean user = DataSource.getInstance(context).getUserProfile();
				Socket clientSocket = new Socket();
				clientSocket.setTcpNoDelay(true);
				clientSocket.connect(new InetSocketAddress(client.getAddress(),32187),20000);
				ObelixUtil.printLog(logger, "Socket for Push Created at address.."+ client.getAddress());

				DirectoryInfo groupdirInfo = new DirectoryInfo();
				groupdirInfo.itemCount = itemCount;
				SharedItem myItem = new SharedItem("/");
				myItem.setFileExt(rqBean.itemToPush.get(0).getFileExt());
				// The group record stands for all items, with itemCount set in its DirectoryInfo,
				// and its id becomes the top-level prodtfid.
				FileTransferServiceInfo transferServiceInfo = new FileTransferServiceInfo(client, myItem, 0, user.LOF_REVISION_NO,groupdirInfo,21,0);

				int groupProducerTransferId = DataSource.getInstance(context).addTransferAndGetTransferId(transferServiceInfo);
				logger.println("Generated Group Producer Transfer Id : "+ groupProducerTransferId);
				if (groupProducerTransferId <= 0) {
					throw new Exception();
				}

				ActiveTransferBean activeTfBean = new ActiveTransferBean();
				activeTfBean.setClient_uuid(client.getUUID());
				activeTfBean.setClientName(client.getName());
				activeTfBean.setCompletedItemCount(0);
				activeTfBean.setTotalItemCount(itemCount);
				activeTfBean.setTransferId(groupProducerTransferId);
				activeTfBean.setTransferType(21);
				activeTfBean.setStatus(0);
				activeTfBean.setClientAddress(client.getAddress());
				activeTfBean.setFilesType(rqBean.itemToPush.get(0).getFileExt());

				if (ActiveTransfersActivity.ActiveTransfersListData == null) {
					ActiveTransfersActivity.ActiveTransfersListData = new Vector<ActiveTransferBean>();
				}
				ActiveTransfersActivity.ActiveTransfersListData.add(0,activeTfBean);
				ActiveTransfersActivity.notifiChangeInActiveTransfers();
				UiUtilities.ACTIVE_TRANSFERS_COUNT++;
				Intent transferCountIntent = new Intent(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER);
				LocalBroadcastManager.getInstance(context).sendBroadcast(transferCountIntent);

				// dirInfos and producerTransferIds are parallel to itemToPush. Every loop resets
				// index to 0 and walks the list in the same order, so entry i of each array
				// belongs to item i.
				int[] producerTransferIds = new int[itemCount];
				int producerTransferId;
				index = 0;
				for (final SharedItem item : rqBean.itemToPush) {
					FileTransferServiceInfo tempTransferServiceInfo = new FileTransferServiceInfo(client, item, 0,DataSource.getInstance(context).getUserProfile().LOF_REVISION_NO,dirInfos[index],21,0);
					tempTransferServiceInfo.setBaseTransferId(groupProducerTransferId);
					producerTransferId = DataSource.getInstance(context).addTransferAndGetTransferId(tempTransferServiceInfo);
					logger.println("Generated Producer Transfer Id : "+ producerTransferId);
					producerTransferIds[index] = producerTransferId;
					index++;
				}
				StringBuilder strXMLBuilder = new StringBuilder();
				strXMLBuilder.append("<req_transmit");
				strXMLBuilder.append(" ip=\"");
				strXMLBuilder.append(client.getFromAdapter());
				strXMLBuilder.append("\" uuid=\"");
				strXMLBuilder.append(user.UUID);
				strXMLBuilder.append("\" type=\"");
				strXMLBuilder.append(1);
				strXMLBuilder.append("\" prodtfid=\"");
				strXMLBuilder.append(groupProducerTransferId);
				strXMLBuilder.append("\" prodname=\"");
				strXMLBuilder.append(ObelixUtil.getXMLSafeString(user.NAME));
				strXMLBuilder.append("\" prodsize=\"");
				strXMLBuilder.append(Application.getInstance().MAX_SIZE_CHUNK);
				strXMLBuilder.append("\" itemcount=\"");
				strXMLBuilder.append(itemCount);
				strXMLBuilder.append("\">");
				index = 0;
				for (final SharedItem item : rqBean.itemToPush) {
					DirectoryInfo tempDirInfo = dirInfos[index];
					int tempProducerTransferId = producerTransferIds[index];
					if (item.isFile()) {
						strXMLBuilder.append("<file");
					} else {
						strXMLBuilder.append("<folder");
					}
					strXMLBuilder.append(" id=\"");
					strXMLBuilder.append(item.getFileId());
					strXMLBuilder.append("\" name=\"");
					strXMLBuilder.append(ObelixUtil.getXMLSafeString(item.getFileName()));
					strXMLBuilder.append("\" size=\"");
					if (item.isFile()) {
						strXMLBuilder.append(item.getFileSize());
					} else {
						strXMLBuilder.append(tempDirInfo.size);
					}
					strXMLBuilder.append("\" prodtfid=\"");
					strXMLBuilder.append(tempProducerTransferId);
					strXMLBuilder.append("\" />");
					index++;
				}
				strXMLBuilder.append("</req_transmit>");
				String strXML = strXMLBuilder.toString();
				strXMLBuilder.delete(0, strXMLBuilder.length());

				logger.println("Data Sent (" + client.getAddress() + ") : "
						+ strXML);
				ServerUtilities.sendDataToServer(
						clientSocket.getOutputStream(), strXML.getBytes("UTF-8"));
				// The timer is keyed by the group id, and only groupId is set on the bean here,
				// unlike the single-file path.
				Timer timer = new Timer();
				PushFileTimerBean pfBean = new PushFileTimerBean();
				pfBean.timer = timer;
				pfBean.status = true;
				pfBean.groupId = groupProducerTransferId;
				timeHashMap.put(groupProducerTransferId, pfBean);
				timer.schedule(new PushTimer(pfBean, PushDeviceActivity.this),
						302000L);
			} catch (UnknownHostException uhe) {
				ObelixUtil.printLog(logger, "" + uhe.getMessage());
			} catch (IOException ioe) {
				ObelixUtil.printLog(logger, "" + ioe.getMessage());
			} catch (Exception ex) {
				ObelixUtil.printLog(logger, "" + ex.getMessage());
			}
		}

		/**
		 * Runs after every device has been attempted, whatever the outcome, so the screen always
		 * closes with the selection cleared.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			clearDeviceSelection();
			finish();
		}
	}

	/**
	 * Shows the version message with one OK button that cancels the dialog; nothing else changes.
	 */
	private void callAlertDialog(String string) {
		AlertDialog alertDialog = new AlertDialog.Builder(PushDeviceActivity.this).create();
		alertDialog.setMessage(string);
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.ok_btn_alertmsg),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Resets the static selection state so the next instance does not inherit clientCount.
		clearDeviceSelection();
		finish();
	}

	/**
	 * Resets only the list and the static count. The per-client selected flags are cleared by
	 * sendFilesToSelectedDevices and by uncheckAllClients in the next onCreate.
	 */
	private void clearDeviceSelection() {
		if (selectedClients != null) {
			selectedClients.clear();
			clientCount = 0;
		}
	}

	/**
	 * Copies the vCard text behind the URI into a new file under external storage in
	 * Sharable/SharableContacts. UiUtilities.getContactFile picks the file name from the base path
	 * ".../contact", and UiUtilities.readVCard reads the text from the asset descriptor.
	 */
	public File getVcardFromUri(Context context, Uri vCardUri) {

    	File contactsPath = new File(Environment.getExternalStorageDirectory()
    			.toString() + File.separator+"Sharable"+File.separator +"SharableContacts");
    	// mkdir creates only the last directory level.
    	if (!contactsPath.exists()) {
    		contactsPath.mkdir();
    	}

    	final String path = contactsPath+File.separator+"contact";
    	final File saveLocation = UiUtilities.getContactFile(path);
    	BufferedWriter bw = null;
    	try {
    		bw = new BufferedWriter(new FileWriter(saveLocation));
    		AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(vCardUri, "r");
    		String vcard = UiUtilities.readVCard(fd);
    		bw.write(vcard);
    		bw.flush();
    		bw.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return saveLocation;
    }
}
