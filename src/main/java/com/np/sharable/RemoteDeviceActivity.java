/*
 * Shows the devices held in the static vector clientlistModel as a list, or an empty-state message
 * when the vector is empty. Which message appears depends on the current Wi-Fi and hotspot state.
 * The list and message views are switched by remoteHandler messages (device updated, network
 * connected, network disconnected) and again in onResume. Tapping an online device compares its
 * version with this app's version. A mismatch shows an alert; otherwise gotoClient resets the
 * shared file-browsing state and starts a list-of-files request for that device. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, keeps the drawer menu and
 * transfer counter current.
 */
package com.np.sharable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.util.Linkify;
import android.util.Log;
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

import com.np.sharable.adapter.RemoteDeviceAdapter;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;
import com.np.sharable.logger.LoggerConstants;
import com.np.sharable.server.RequestClientLofTask;
import com.np.sharable.slidingmenu.DrawerMenu;
import com.np.sharable.transfer.RequestSingleClientLOF;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * One onClick handles the menu, back and Wi-Fi settings controls by view id, and onItemClick
 * handles taps on device rows.
 */
public class RemoteDeviceActivity extends Activity implements
		AdapterView.OnItemClickListener, LoggerConstants, View.OnClickListener {

	/**
	 * Created in onCreate over clientlistModel; remoteHandler checks it is non-null before pushing
	 * the current vector into RemoteDeviceAdapter.
	 */
	static public RemoteDeviceAdapter adapter;
	/**
	 * Shared by every instance of this activity and handed to the adapter. onItemClick indexes it
	 * by list position, so its order must match the adapter's rows. NETWORK_DISCONNECTED replaces
	 * the whole reference rather than only its contents.
	 */
	public static Vector<ObelixClient> clientlistModel = new Vector<ObelixClient>();
	/**
	 * Reassigned by each onCreate, so it always refers to the handler of the most recently created
	 * instance; it is public and static so any class can post the message codes below to it.
	 */
	public static Handler remoteHandler;

	/**
	 * Message codes read from msg.what in remoteHandler; any other code falls to default but still
	 * refreshes the adapter's list.
	 */
	public final static int REMOTE_DEVICE_UPDATED = 1;
	public final static int NETWORK_CONNECTED = 2;
	public final static int NETWORK_DISCONNECTED = 3;

	TextView headerTextView, emptyRemoteListMsgTextView;
	ListView listView;
	Context context;
	ArrayList<String> deviceList;
	ImageView backButton,menuButton;
	ImageButton shareButton;
	ProgressBar finder;
	TextView finderText,helpTitleTextView;
	Button openWifiSettingsButton;
	LinearLayout helpTitleLayout;
	AlertDialog alertDialog = null;
	private ExpandableListView mExpandableDrawerMenu;
	private DrawerLayout mDrawerLayout;

	public static HashMap<String, Timer> reqFavTimerHashMap = new HashMap<String, Timer>();

	/* Hashtable to keep track of the clients to which file view is added */
	public static Hashtable<String, Integer> remoteViewList;
	View selectedItem = null;
	Typeface SHARABLE_CUSTOM_FONT = null,SHARABLE_HEADER_TEXT_FONT=null;
	/**
	 * These static notification views are looked up again in onResume and passed to a new
	 * NotificationMessageBean there, so they always refer to the current layout's views.
	 */
	public static Animation shake;
	public static RelativeLayout buttonLayout;
	public static TextView myTextView;
	public static ImageView myImageView;
	ProgressBar progressBar1;

	private Logger logger;

	/**
	 * on Create will be called at the first time when activity is launched on
	 * screen
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_device_layout);
		
		// Both fonts are loaded from assets before any view is styled with them; the light one is
		// only used for the header.
		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(getAssets(),
				"fonts/Lato-Light.ttf");
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getAssets(),
				"fonts/Lato-Regular.ttf");
		
		shareButton = (ImageButton) findViewById(R.id.share_button);
		shareButton.setVisibility(View.GONE);

		helpTitleLayout = (LinearLayout) findViewById(R.id.help_title_layout);

		helpTitleTextView = (TextView) findViewById(R.id.help_title_textview);
		helpTitleTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		
		/*
		 * pop message
		 */
		myTextView = (TextView) findViewById(R.id.popnotification);
		// The pop notification views start invisible; the bean built below receives them along
		// with the shake animation.
		myTextView.setVisibility(View.INVISIBLE);
		myImageView = (ImageView) findViewById(R.id.notification_icon);
		myImageView.setVisibility(View.INVISIBLE);
		buttonLayout = (RelativeLayout) findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);

		// The bean is not kept; everything it needs is handed to its constructor.
		NotificationMessageBean ntfmsg = new NotificationMessageBean(this,
				R.layout.remote_device_layout, buttonLayout, myTextView,
				myImageView, shake);

		headerTextView = (TextView) findViewById(R.id.header_text);
		headerTextView.setTypeface(SHARABLE_HEADER_TEXT_FONT);
		headerTextView.setText(getString(R.string.select_device));

		emptyRemoteListMsgTextView = (TextView) findViewById(R.id.empty_list_message);
		emptyRemoteListMsgTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		openWifiSettingsButton = (Button) findViewById(R.id.open_wifi_button);
		openWifiSettingsButton.setTypeface(SHARABLE_CUSTOM_FONT);
		openWifiSettingsButton.setOnClickListener(this);

		mExpandableDrawerMenu = (ExpandableListView) findViewById(R.id.drawer_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		menuButton = (ImageView) findViewById(R.id.menu_button);
		menuButton.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		RelativeLayout backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_layout);
		backButtonLayout.setOnClickListener(this);

		RelativeLayout menuButtonLayout = (RelativeLayout) findViewById(R.id.menu_button_layout);
		menuButtonLayout.setOnClickListener(this);

		// Fills the drawer's expandable list; the same call is repeated in onResume and in
		// activeTransferReceiver to refresh the menu.
		DrawerMenu.getInstance().getMenu(RemoteDeviceActivity.this,
				mDrawerLayout, mExpandableDrawerMenu);

		// Created only when null, so the set of tracked client UUIDs outlives this activity
		// instance; onItemClick checks it to decide whether gotoClient must request a new file
		// list.
		if (remoteViewList == null) {
			remoteViewList = new Hashtable<String, Integer>();

		}

		try {
			// On IOException logger stays null and is still passed to ObelixUtil.printLog later.
			logger = Logger.getInstance(true);
		} catch (IOException e) {

		}

		context = (Context) this;

		Log.d("test","clientlistModel ::"+clientlistModel.size());

		listView = (ListView) findViewById(R.id.device_listview);
		// The adapter receives the shared vector directly, so the rows reflect clientlistModel
		// without a copy step here.
		adapter = new RemoteDeviceAdapter(getApplicationContext(),
				clientlistModel);
		listView.setAdapter(adapter);
		// An empty StateListDrawable as selector draws nothing, so pressed rows get no highlight.
		StateListDrawable states = new StateListDrawable();
		listView.setSelector(states);
		listView.setOnItemClickListener(this);

		// Created in onCreate, which runs on the main thread, so handleMessage also runs there and
		// may change views directly.
		remoteHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {

				// A non-empty list shows the list and help title; an empty one shows the message
				// text with a link and hides the Wi-Fi button.
				case REMOTE_DEVICE_UPDATED:

					try {
						if (!clientlistModel.isEmpty()
								&& (clientlistModel.size() != 0)) {
							emptyRemoteListMsgTextView.setVisibility(View.GONE);
							openWifiSettingsButton.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							helpTitleLayout.setVisibility(View.VISIBLE);
						}

						if (clientlistModel.size() > 0) {
							emptyRemoteListMsgTextView.setVisibility(View.GONE);
							openWifiSettingsButton.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);

							helpTitleLayout.setVisibility(View.VISIBLE);
						} else {

							listView.setVisibility(View.GONE);
							
							helpTitleLayout.setVisibility(View.GONE);
							
							emptyRemoteListMsgTextView
									.setVisibility(View.VISIBLE);

							emptyRemoteListMsgTextView
									.setText(getString(R.string.empty_remote_list_message)
											+ "\n\n"
											+ getString(R.string.sharable_website)
											+ "\n"
											+ getString(R.string.sharable_link));
							final Pattern pattern = Pattern
									.compile("www.appsite.example");
							Linkify.addLinks(emptyRemoteListMsgTextView,
									pattern, "http://");
							openWifiSettingsButton.setVisibility(View.GONE);

						}
					} catch (Exception e) {
					}

					break;
				// Only toggles visibility for the current list; the vector itself is not changed.
				case NETWORK_CONNECTED:

					// listview displayed when wi-fi connected to a server
					try {
						if ((clientlistModel != null)
								&& (clientlistModel.size() == 0)) {

							listView.setVisibility(View.GONE);

							helpTitleLayout .setVisibility(View.GONE);
							
							emptyRemoteListMsgTextView
									.setVisibility(View.VISIBLE);
							emptyRemoteListMsgTextView
									.setText(getString(R.string.empty_remote_list_message)
											+ "\n\n"
											+ getString(R.string.sharable_website)
											+ "\n"
											+ getString(R.string.sharable_link));
							final Pattern pattern = Pattern
									.compile("www.appsite.example");
							Linkify.addLinks(emptyRemoteListMsgTextView,
									pattern, "http://");
							openWifiSettingsButton.setVisibility(View.GONE);
						} else {
							emptyRemoteListMsgTextView.setVisibility(View.GONE);
							openWifiSettingsButton.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							helpTitleLayout .setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}

					break;
				case NETWORK_DISCONNECTED:
					// reload the stored friend devices once wi-fi is lost
					try {
						Log.i("obelix", "In Disconnect BroadCast");
						// The old vector is cleared before the reference is replaced by the stored
						// friend devices, so anything still holding the old vector sees it empty
						// until setRemoteDeviceList below hands over the new one.
						clientlistModel.clear();
						clientlistModel = DataSource.getInstance(context)
								.getAllFriendDevices(); 
					} catch (Exception e) {
					}

					
					// If the database lookup throws, clientlistModel is still the cleared vector
					// of size 0, so the empty-state branch runs.
					if ((clientlistModel != null)
							&& (clientlistModel.size() == 0)) {
						listView.setVisibility(View.GONE);
						
						helpTitleLayout .setVisibility(View.GONE);
						
						emptyRemoteListMsgTextView.setVisibility(View.VISIBLE);
						
						Boolean is_hotspot = ObelixUtil
								.getHotspotStatus(RemoteDeviceActivity.this.context);
						// On a hotspot only the no-device text is shown. Without one the no-Wi-Fi
						// text is shown and the button that opens Wi-Fi settings becomes visible.
						if (is_hotspot) {
							emptyRemoteListMsgTextView
									.setText(getString(R.string.no_device_found_on_your_hotspot)
											+ "\n\n"
											+ getString(R.string.sharable_website)
											+ "\n"
											+ getString(R.string.sharable_link));
							final Pattern pattern = Pattern
									.compile("www.appsite.example");
							Linkify.addLinks(emptyRemoteListMsgTextView,
									pattern, "http://");
							openWifiSettingsButton.setVisibility(View.GONE);
						} else {
							emptyRemoteListMsgTextView
									.setText(getString(R.string.no_wifi_detected)
											+ "\n\n"
											+ getString(R.string.wifi_network_required)
											+ "\n\n"
											+ getString(R.string.sharable_website)
											+ "\n"
											+ getString(R.string.sharable_link));
							final Pattern pattern = Pattern
									.compile("www.appsite.example");
							Linkify.addLinks(emptyRemoteListMsgTextView,
									pattern, "http://");
							openWifiSettingsButton
									.setVisibility(View.VISIBLE);
						}

					} else {
						emptyRemoteListMsgTextView.setVisibility(View.GONE);
						openWifiSettingsButton.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						helpTitleLayout .setVisibility(View.VISIBLE);
					}

					break;
				default:
					break;
				}

				// Runs after every message code, including unknown ones; it is required because
				// NETWORK_DISCONNECTED swaps the vector reference the adapter was built with.
				if (adapter != null) {
					RemoteDeviceAdapter.setRemoteDeviceList(clientlistModel);
				}
			}

		};
		// Each broadcast on this filter rebuilds the drawer menu and the transfer counter;
		// onDestroy unregisters the receiver.
		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
		bm.registerReceiver(activeTransferReceiver, new IntentFilter(
				UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));

		UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Recomputes the empty state on every resume. With Wi-Fi off and devices present,
		// visibility is left as it was.
		boolean iswifi = ObelixUtil.getWifiStatus(this);

		if (iswifi == false) {

			if (clientlistModel.size() == 0) {

				listView.setVisibility(View.GONE);
				
				helpTitleLayout .setVisibility(View.GONE);
				emptyRemoteListMsgTextView.setVisibility(View.VISIBLE);
				final boolean is_hotspot = ObelixUtil
						.getHotspotStatus(RemoteDeviceActivity.this.context);

				// if hotspot is turned on

				if (is_hotspot) {
					emptyRemoteListMsgTextView
							.setText(getString(R.string.no_device_found_on_your_hotspot)
									+ "\n\n"
									+ getString(R.string.sharable_website)
									+ "\n"
									+ getString(R.string.sharable_link));
					final Pattern pattern = Pattern.compile("www.appsite.example");
					Linkify.addLinks(emptyRemoteListMsgTextView, pattern,
							"http://");
					openWifiSettingsButton.setVisibility(View.GONE);
				} else {
					emptyRemoteListMsgTextView
							.setText(getString(R.string.no_wifi_detected)
									+ "\n\n"
									+ getString(R.string.wifi_network_required)
									+ "\n\n"
									+ getString(R.string.sharable_website)
									+ "\n"
									+ getString(R.string.sharable_link));
					final Pattern pattern = Pattern.compile("www.appsite.example");
					Linkify.addLinks(emptyRemoteListMsgTextView, pattern,
							"http://");
					openWifiSettingsButton.setVisibility(View.VISIBLE);
				}
			}

		} else {

			// With Wi-Fi on and no devices, a fixed string without a link is shown, unlike the
			// other empty-state texts.
			if (clientlistModel.size() == 0) {
				helpTitleLayout .setVisibility(View.GONE);
				emptyRemoteListMsgTextView.setVisibility(View.VISIBLE);
				
				emptyRemoteListMsgTextView
						.setText("No device found yet running Sharable");
				openWifiSettingsButton.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			} else {
				emptyRemoteListMsgTextView.setVisibility(View.GONE);
				openWifiSettingsButton.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				helpTitleLayout .setVisibility(View.VISIBLE);
			}
		}
		
		//Drawer menu on resume
		
		/*
		 * Set adapter for drawer list
		 */		
		
		if (mDrawerLayout != null && mExpandableDrawerMenu != null) {
			// The drawer views are looked up again if either reference is null before the menu is
			// rebuilt.
			DrawerMenu.getInstance().getMenu(RemoteDeviceActivity.this,
					mDrawerLayout, mExpandableDrawerMenu);
		} else {
			mExpandableDrawerMenu = (ExpandableListView) findViewById(R.id.drawer_menu);
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

			DrawerMenu.getInstance().getMenu(RemoteDeviceActivity.this,
					mDrawerLayout, mExpandableDrawerMenu);
		}

		UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
		// The notification views are fetched again, hidden if showing, and passed with a freshly
		// loaded animation to a new bean.
		myTextView = (TextView) findViewById(R.id.popnotification);
		if (myTextView.isShown())
			myTextView.setVisibility(View.INVISIBLE);
		myImageView = (ImageView) findViewById(R.id.notification_icon);
		if (myImageView.isShown())
			myImageView.setVisibility(View.INVISIBLE);
		buttonLayout = (RelativeLayout) findViewById(R.id.buttonlayout);

		if (buttonLayout.isShown())
			buttonLayout.setVisibility(View.INVISIBLE);
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);

		new NotificationMessageBean(this, R.layout.remote_device_layout,
				buttonLayout, myTextView, myImageView, shake);

	}

	public void onItemClick(AdapterView<?> parentview, View view, int position,
			long id) {

		// The row position indexes straight into clientlistModel, so the list and the vector must
		// stay in the same order.
		ObelixClient client = clientlistModel.get(position);

		// Client Version Checking Process start here
		String clientplateform;
		String clientversion;
		String myPlateform;
		String myVersion;
		String VERSIONMISMATCHMSG = null;
		boolean isClientContains = false;
		boolean conflict = false;
		// Offline or null clients only get a toast; everything below needs an online client.
		if ((client != null) && (client.isOnline())) {

			isClientContains = RemoteDeviceActivity.remoteViewList
					.containsKey(client.getUUID());
			ObelixUtil.printLog(logger, this.getClass().getName()
					+ " Existance of Client in List : " + isClientContains);

			clientplateform = client.getPlatform();
			clientversion = client.getVersion();
			myPlateform = Application.getInstance().PLATFORM;
			myVersion = Application.getInstance().VERSION;

			// Identical version strings skip the comparison and go straight to gotoClient.
			if (!(myVersion.equals(clientversion))) {

				String lowerversionmsg = getString(R.string.lower_version_message);
				String higherversionmsg = getString(R.string.higher_version_message);
				
				// Splits on a literal dot, for example "2.1.3" becomes the parts 2, 1 and 3.
				String myVersionArr[] = myVersion.split("\\.");
				String clientVersionArr[] = clientversion.split("\\.");

				if (myPlateform.equals(clientplateform)) {
					// same plateform different version
					ObelixUtil.printLog(logger, "same Plateforms");

					// The loop stops one short of this app's part count, so the last part is never
					// compared. With 2.1.3 against 2.2.0, i=0 compares 2 and 2, then i=1 finds 1 <
					// 2 and sets the lower-version message. With 2.1.3 against 2.1.4, no conflict
					// is found and gotoClient runs.
					int len = myVersionArr.length - 1;
					for (int i = 0; i < len; i++) {

						// Parts that are null or empty are skipped; the first part that differs
						// decides the message and ends the loop.
						if ((myVersionArr[i] != null)
								&& (clientVersionArr[i] != null)
								&& (!myVersionArr[i].matches(""))
								&& (!clientVersionArr[i].matches(""))) {
							if (Integer.parseInt(myVersionArr[i]) < Integer
									.parseInt(clientVersionArr[i])) {
								VERSIONMISMATCHMSG = lowerversionmsg;
								conflict = true;
								break;
							} else if (Integer.parseInt(myVersionArr[i]) > Integer
									.parseInt(clientVersionArr[i])) {
								VERSIONMISMATCHMSG = higherversionmsg;
								conflict = true;
								break;
							}
						}
					}

				} else {
					// different plateform
					ObelixUtil.printLog(logger, "Different Plateforms");
					// Same comparison as the same-platform branch; only the log line differs, so
					// the outcome does not depend on platform.
					int len = myVersionArr.length - 1;
					for (int i = 0; i < len; i++) {

						if ((myVersionArr[i] != null)
								&& (clientVersionArr[i] != null)
								&& (!myVersionArr[i].matches(""))
								&& (!clientVersionArr[i].matches(""))) {
							if (Integer.parseInt(myVersionArr[i]) < Integer
									.parseInt(clientVersionArr[i])) {
								VERSIONMISMATCHMSG = lowerversionmsg;
								conflict = true;
								break;
							} else if (Integer.parseInt(myVersionArr[i]) > Integer
									.parseInt(clientVersionArr[i])) {
								VERSIONMISMATCHMSG = higherversionmsg;
								conflict = true;
								break;
							}
						}
					}

				}
				// conflict is true only when a compared part differed; VERSIONMISMATCHMSG is then
				// non-null.
				if (conflict) {
					callAlertDialog(VERSIONMISMATCHMSG);
				} else {
					gotoClient(client, isClientContains);
				}
			} else {
				gotoClient(client, isClientContains);
			}
		} else {
			Toast.makeText(context, "Device Offline", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Toggles the client's selected flag and shows or hides the given view to match, then
	 * refreshes the adapter so the rows redraw.
	 */
	void selectClient(View view, ObelixClient client) {

		if (!client.isSelected()) {
			client.setSelected(true);
			view.setVisibility(View.VISIBLE);
		} else {
			client.setSelected(false);
			view.setVisibility(View.INVISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Both the icon and its enclosing layout trigger the same action, widening the touch area.
		if ((v.getId() == R.id.menu_button)
				|| (v.getId() == R.id.menu_button_layout)) {
			mDrawerLayout.openDrawer(mExpandableDrawerMenu);
		} else if ((v.getId() == R.id.back_button)
				|| (v.getId() == R.id.back_button_layout)) {
			finish();
		} else if (v.getId() == R.id.open_wifi_button) {
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		}
	}

	/**
	 * Runs on each active-transfer broadcast to rebuild the drawer and update the transfer count
	 * view.
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			DrawerMenu.getInstance().getMenu(RemoteDeviceActivity.this,
					mDrawerLayout, mExpandableDrawerMenu);
			UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));

		}
	};

	/**
	 * Uncheck all clients
	 */
	public static void uncheckAllClients() {

		// The size is read once before the loop, so the loop assumes the vector does not change
		// while it runs.
		int clientCount = clientlistModel.size();
		for (int i = 0; i < clientCount; i++) {
			clientlistModel.get(i).setSelected(false);
		}
	}

	private void callAlertDialog(String message) {


		// This local variable shadows the alertDialog field, which this method leaves null.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setMessage(message);

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.ok_btn_alertmsg),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// The single negative button only cancels the dialog; no other action
						// follows.
						dialog.cancel();
					}

				});
		alertDialog.show();
	}

	/**
	 * For a client not yet tracked in remoteViewList, resets the shared browsing state: a new
	 * sharedItemList, the target client, and LOFTraverse starting as [0]. It then starts a
	 * RequestClientLofTask and gives the RequestSingleClientLOF singleton the same request data,
	 * client and context.
	 */
	private void gotoClient(ObelixClient client, boolean isClientContains) {
		Intent i = new Intent(RemoteDeviceActivity.this,
				RemoteDeviceFileListActivity.class);

		if (!isClientContains) {

			RemoteDevieFileViewActivity.sharedItemList = new Vector<>();

			RemoteDeviceFileListActivity.client = client;
			ImageConstants.LOFTraverse = new Vector<Integer>();
			ImageConstants.LOFTraverse.add(0);
			RequestSingleClientLOF requestClientLOF = RequestSingleClientLOF
					.getInstance();

			// The null check comes after client has already been stored in
			// RemoteDeviceFileListActivity.client.
			if (client == null) {
				return;
			} else {
				new RequestClientLofTask(RemoteDeviceActivity.this, client,
						ObelixUserStaticInfo.getInstance(
								RemoteDeviceActivity.this).getListOfFilesRequest(
								client)).execute();

				ObelixUtil.printLog(logger, "Client UUID.." + client.getUUID());
				requestClientLOF
						.setRequestData(ObelixUserStaticInfo.getInstance(
								RemoteDeviceActivity.this).getListOfFilesRequest(
								client));
				requestClientLOF.setClient(client);
				requestClientLOF.setContext(RemoteDeviceActivity.this);

			}

			// The "exists" extra is added only for clients not yet tracked.
			i.putExtra("exists", false);

		}
		// getExtras returns null when no extras were added, so the client is attached only on the
		// untracked path, after "exists" was put.
		Bundle extras = i.getExtras();
		if (extras != null) {
			extras.putSerializable("client", client);
			i.putExtras(extras);
		}

	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Any IllegalArgumentException from unregistering is caught and ignored, so onDestroy
		// completes even then.
		try{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(activeTransferReceiver);
    	}
    	catch(IllegalArgumentException e)
    	{
    		
    	}
	}
}
