/*
 * Start screen of the app. On creation it loads transfer data from DataSource and either registers
 * a new local device profile or, if one exists, starts the network services ServerChannel,
 * BroadcastService and BroadcastClientService. It also registers the device with GCM and the
 * application server. Wi‑Fi and hotspot state decide which of two status layouts is shown: on
 * resume, when a refresh button is tapped, and when messages arrive through the static
 * splashHandler. On resume, pending transfer-screen entries send the user straight to
 * TransfersActivity. The drawer menu and transfer counter are rebuilt whenever a local
 * active-transfer broadcast arrives.
 */
package com.np.sharable;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.np.sharable.bean.ProfileBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.gcm.ServerUtilities;
import com.np.sharable.handshake.broadcast.BroadcastClientService;
import com.np.sharable.handshake.broadcast.BroadcastService;
import com.np.sharable.server.ServerChannel;
import com.np.sharable.slidingmenu.DrawerAdapter;
import com.np.sharable.slidingmenu.DrawerMenu;
import com.np.sharable.util.HotSpotCheckService;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;

import java.util.UUID;

/**
 * Serves as the click listener for the five image views wired in onCreate; onClick routes each
 * view id to its action.
 */
public class SplashActivity extends FragmentActivity implements
		View.OnClickListener {

	public DataSource data;
	/**
	 * Static so other screens can read transfer data without holding this activity; it is filled
	 * from the same DataSource.getInstance call as data.
	 */
	public static DataSource dataToDisplayTransfer;
	/** The application server; the setting sharable.server.url points it elsewhere. */
	public static final String SERVER_URL = System.getProperty("sharable.server.url", "http://203.0.113.10:8484/sharable");

	private DrawerLayout mDrawerLayout;
	static String TAG = "DrawerMenu";
	ExpandableListView mExpandableDrawerMenu;

	LinearLayout wifiDisabledStatusLayout, wifiEnabledStatusLayout;
	TextView welcomeWifiEnabledTextView, welcomeWifiDisabledTextView,
			beginWifiEnabledTextView, orWifiEnabledTextView,
			connectivityWifiDisabledTextView, refreshTextOff, refreshTextOn;
	TextView contactTextView, musicTextView, photoTextView, videoTextView;
	ImageView shareStart, receiveStart, sharableLogo, refreshButtonOff,
			refreshButtonOn;

	/**
	 * Set to this activity in onCreate. Being static, it outlives this screen, and it is the
	 * context used both to register and to unregister the local receiver.
	 */
	public static Context mContext;

	public static Display display;
	/**
	 * Holds a quarter of the display width in pixels, not the full width; height_physical_pixels
	 * holds the full height.
	 */
	public static int width_physical_pixels;
	public static int height_physical_pixels;

	ImageButton shareButton, receiveButton;

	static SplashActivity splashActivity;

	Typeface SHARABLE_CUSTOM_FONT = null;

	/**
	 * Message codes read by splashHandler. Only NETWORK_CONNECTED and NETWORK_DISCONNECTED have
	 * cases there, so a REMOTE_DEVICE_UPDATED message falls through the switch with no effect.
	 */
	public static final int REMOTE_DEVICE_UPDATED = 1, NETWORK_CONNECTED = 2,
			NETWORK_DISCONNECTED = 3;
	/**
	 * Replaced with a new handler on every onResume and null before the first resume. Senders
	 * elsewhere reach whichever instance was created last.
	 */
	public static Handler splashHandler;
	boolean iswifi;

	/**
	 * flag becomes true once onResume finds pending transfer-screen data and is never set back to
	 * false in this class. status records whether a profile was already registered when onCreate
	 * ran.
	 */
	boolean flag, status;
	AlertDialog alertDialog;
	final Context context = this;
	int randomInt = 0;
	DrawerAdapter menuAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		data = DataSource.getInstance(getApplicationContext());
		dataToDisplayTransfer = DataSource.getInstance(getApplicationContext());

		mContext = this;

		display = getWindowManager().getDefaultDisplay();
		// For example, a display 1080 pixels wide stores 270 here.
		width_physical_pixels = display.getWidth() / 4;
		height_physical_pixels = display.getHeight();

		splashActivity = this;
		// Read before any UI is built. When it is false, the flow goes through registerDevice;
		// when it is true, broadcasting starts straight away.
		status = data.isRegister();
		Log.d("test", "status :: " + status);

		setContentView(R.layout.main);

		// This locally created font is what the seven text views below receive.
		Typeface SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getAssets(),
				"fonts/Lato-Regular.ttf");

		wifiEnabledStatusLayout = (LinearLayout) findViewById(R.id.wifi_enabled_status_layout);
		wifiDisabledStatusLayout = (LinearLayout) findViewById(R.id.wifi_disabled_status_layout);
		shareStart = (ImageView) findViewById(R.id.share_imv);
		receiveStart = (ImageView) findViewById(R.id.receive_imv);
		sharableLogo = (ImageView) findViewById(R.id.sharable_logo);
		refreshButtonOff = (ImageView) findViewById(R.id.refresh_button_off);
		refreshButtonOn = (ImageView) findViewById(R.id.refresh_button_on);

		shareStart.setOnClickListener(this);
		receiveStart.setOnClickListener(this);
		sharableLogo.setOnClickListener(this);
		refreshButtonOff.setOnClickListener(this);
		refreshButtonOn.setOnClickListener(this);

		welcomeWifiEnabledTextView = (TextView) findViewById(R.id.welcome_wifi_enabled);
		welcomeWifiDisabledTextView = (TextView) findViewById(R.id.welcome_wifi_disabled);
		beginWifiEnabledTextView = (TextView) findViewById(R.id.begin_wifi_enabled);
		orWifiEnabledTextView = (TextView) findViewById(R.id.or_wifi_enabled);
		connectivityWifiDisabledTextView = (TextView) findViewById(R.id.connectivity_wifi_disabled);
		refreshTextOff = (TextView) findViewById(R.id.refresh_text_off);
		refreshTextOn = (TextView) findViewById(R.id.refresh_text_on);

		welcomeWifiEnabledTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		welcomeWifiDisabledTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		beginWifiEnabledTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		orWifiEnabledTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		connectivityWifiDisabledTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		refreshTextOff.setTypeface(SHARABLE_CUSTOM_FONT);
		refreshTextOn.setTypeface(SHARABLE_CUSTOM_FONT);

		/** Create Download directories */
		ObelixUtil.createDownloadsDirectory();

		Typeface.createFromAsset(getAssets(),
				"fonts/Lato-Regular.ttf");

		// Loads the active transfer list and count into shared static state, so the drawer menu
		// and counter built later in this method read current values.
		ActiveTransfersActivity.ActiveTransfersListData = data
				.getActiveTransferData();
		UiUtilities.ACTIVE_TRANSFERS_COUNT = ObelixUtil
				.getActiveTransfersCount();

		startService(new Intent(this, HotSpotCheckService.class));
		// Wi‑Fi state is sampled once here. registerDevice, ShowRegistrationDialog and the else
		// branch below reuse this snapshot, so later changes do not update iswifi.
		iswifi = ObelixUtil.getWifiStatus(this);

		if (!status) {

			registerDevice();
		} else {
			startBrodCasting(this, iswifi);
			Log.d("test", "after registration start broadcasting");
		}
		ObelixUtil.initializeDisplay(this);
		ObelixUtil.scanNetworkAdapter();

		mExpandableDrawerMenu = (ExpandableListView) findViewById(R.id.drawer_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		DrawerMenu.getInstance().getMenu(this, mDrawerLayout,
				mExpandableDrawerMenu);

		// checkNotNull throws a NullPointerException carrying the formatted config error when a
		// value is null, which stops onCreate before GCM registration.
		checkNotNull(SERVER_URL, "SERVER_URL");
		checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
		// Make sure the device has the proper dependencies.
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
		} catch (Exception exception) {
		}

		// An empty id means GCM registration has not completed yet. A non-empty id that the
		// application server has not confirmed triggers the background retry below.
		final String regId = GCMRegistrar.getRegistrationId(this);
		Log.i(TAG, "**************************** regId.. **************************** "
				+ regId);
		if (regId.equals("")) {
			// Automatically registers application on startup.
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			// Device is already registered on GCM, check server.
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				// Skips registration.
			} else {
				// Try to register again, but not on the UI thread.
				final Context context = this;
				// Server registration does network I/O, so it runs off the UI thread.
				// onPostExecute clears mRegisterTask once the attempt ends.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						boolean registered = ServerUtilities.register(context,
								regId);
						// Registration with the app server failed, so
						// unregister the device from GCM.
						if (!registered) {
							// Keeps GCM and the application server in step: a device the server
							// rejected does not stay registered with GCM.
							GCMRegistrar.unregister(context);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}
				};
				mRegisterTask.execute(null, null, null);
			}
		}
		// Paired with the unregisterReceiver call in onDestroy; both use mContext.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				activeTransferReceiver,
				new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));

		UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));

	}

	AsyncTask<Void, Void, Void> mRegisterTask;

	 /**
	  * Creates the first local profile without asking for a name. It clears the profile directory,
	  * writes a profile named after Build.PRODUCT with a random UUID and both revision numbers at
	  * 0 on a worker thread, then starts the scanning task and broadcasting.
	  */
	 private void registerDevice() {
	


	 ObelixUtil.deleteProfileDirectory();
	 new Thread(new Runnable() {
	 @Override
	 public void run() {
	 ProfileBean profile = new ProfileBean();
	 profile.UUID = UUID.randomUUID().toString();
	 profile.PROFILE_REVISION_NO = 0;
	 profile.NAME = Build.PRODUCT;
	 profile.LOF_REVISION_NO = 0;
	 profile.CLOCK_STAMP = System.currentTimeMillis();
	 profile.PROFILE_IMAGE_PATH = null;
	 profile.platefrom = getPlatformName();
	 profile.imageNo = randomInt;
	 DataSource data = DataSource.getInstance(getApplicationContext());
	 data.createProfile(profile);
	
	 }
	 }).start();
	
	 // The profile thread and this task run concurrently; nothing here waits for createProfile to
	 // finish before the task calls startThread.
	 new ProgressTask(this).execute();
	 // Broadcasting starts now, in parallel with the progress task. That task's onPostExecute
	 // starts the same services again, which on Android delivers a second start command to an
	 // already running service.
	 startBrodCasting(this, iswifi);
	 }

	@Override
	protected void onResume() {
		super.onResume();
		refreshScreenOnResume();

		// Runs on the main thread, so it can change layout visibility directly in response to
		// messages posted from other threads.
		splashHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case NETWORK_CONNECTED:
					wifiDisabledStatusLayout.setVisibility(View.GONE);
					wifiEnabledStatusLayout.setVisibility(View.VISIBLE);
					break;

				case NETWORK_DISCONNECTED:
					// When Wi‑Fi drops but this device is acting as a hotspot, adapters are
					// rescanned and the connected layout stays visible.
					boolean isHotspotEnabled = ObelixUtil
							.getHotspotStatus(SplashActivity.this.getApplicationContext());
					if (isHotspotEnabled) {
						ObelixUtil.scanNetworkAdapter();
						wifiDisabledStatusLayout.setVisibility(View.GONE);
						wifiEnabledStatusLayout.setVisibility(View.VISIBLE);
					} else {
						wifiDisabledStatusLayout.setVisibility(View.VISIBLE);
						wifiEnabledStatusLayout.setVisibility(View.GONE);
					}
					break;

				}
			}
		};

		TransfersActivity.transferNewScreenListData = data
				.getTransferNewScreenDatas();

		// A non-empty list sets flag. This activity then finishes and opens TransfersActivity;
		// CLEAR_TOP closes any activities above an existing TransfersActivity in the task.
		if (TransfersActivity.transferNewScreenListData.size() > 0) {
			flag = true;
		}
		if (flag) {
			finish();
			Intent activityIntent = new Intent(this, TransfersActivity.class);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(activityIntent);
		}
		// Both branches rebuild the drawer menu. The null branch first looks up the drawer views
		// again.
		if (mDrawerLayout == null || mExpandableDrawerMenu == null) {
			mExpandableDrawerMenu = (ExpandableListView) findViewById(R.id.drawer_menu);
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			DrawerMenu.getInstance().getMenu(this, mDrawerLayout,
					mExpandableDrawerMenu);
		}
		else
			DrawerMenu.getInstance().getMenu(this, mDrawerLayout,
					mExpandableDrawerMenu);
		// Refreshes the counter on every resume, so counts that changed while the screen was
		// hidden are shown.
		UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Exceptions from unregistering the receiver or from GCM cleanup are caught so that teardown
	 * still finishes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			LocalBroadcastManager
					.getInstance(mContext)
					.unregisterReceiver(activeTransferReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (IllegalArgumentException e) {
		} catch (Exception e) {
		}
		
	}

	/**
	 * Builds a non-cancelable, untitled dialog with a transparent background that asks for a
	 * profile name, prefilled with Build.PRODUCT.
	 */
	public void ShowRegistrationDialog() {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.registration_layout);

		Button button = (Button) dialog.findViewById(R.id.button);
		final EditText profilename = (EditText) dialog
				.findViewById(R.id.profilename_textview);

		TextView welcomeTextView = (TextView) dialog
				.findViewById(R.id.welcome_msg);
		welcomeTextView.setTypeface(SHARABLE_CUSTOM_FONT);

		TextView selectDeviceTextView = (TextView) dialog
				.findViewById(R.id.select_devicemsg);
		selectDeviceTextView.setTypeface(SHARABLE_CUSTOM_FONT);

		profilename.setText("");
		profilename.append(Build.PRODUCT);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ObelixUtil.deleteProfileDirectory();
				final String name = profilename.getText().toString();
				Log.d("test", "Name :: " + name);

				// Only a non-empty name creates a profile on a worker thread and closes the
				// dialog. The scanning task and broadcasting below start on every click, even when
				// the name is empty.
				if (name.length() > 0) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							ProfileBean profile = new ProfileBean();
							profile.UUID = UUID.randomUUID().toString();
							profile.PROFILE_REVISION_NO = 0;
							profile.NAME = name;
							profile.LOF_REVISION_NO = 0;
							profile.CLOCK_STAMP = System.currentTimeMillis();
							profile.PROFILE_IMAGE_PATH = null;
							profile.platefrom = getPlatformName();
							profile.imageNo = randomInt;
							DataSource data = DataSource
									.getInstance(getApplicationContext());
							data.createProfile(profile);

						}
					}).start();

					dialog.dismiss();
				}
				new ProgressTask(SplashActivity.this).execute();
				startBrodCasting(SplashActivity.this, iswifi);
			}
		});

		dialog.show();
	}

	/**
	 * Estimates the screen diagonal in inches from pixel size and density. It stores an English
	 * label in Application.PLATFORM_NAME and returns the matching localized string.
	 */
	public String getPlatformName() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		int densityDpi = dm.densityDpi;

		double widthDpi = (double) widthPixels / densityDpi;
		double heightDpi = (double) heightPixels / densityDpi;
		// For example, 1080x1920 pixels at 480 dpi gives 2.25 by 4.0 inches and a diagonal of
		// about 4.59, which is a phone. 1600x2560 at 320 dpi gives 5 by 8 inches and a diagonal of
		// about 9.43, which is a tablet.
		double diag = Math.sqrt(widthDpi * widthDpi + heightDpi * heightDpi);

		if (diag < 7) {
			Application.getInstance().PLATFORM_NAME = "Android Phone";
			return getString(R.string.platform_androidphone);
		} else {
			Application.getInstance().PLATFORM_NAME = "Android Tablet";
			return getString(R.string.platform_androidtablet);
		}
	}

	/**
	 * Shows a blocking progress dialog while DataSource starts its thread in the background. On
	 * completion it works out the local IP and starts the network services. The Boolean result is
	 * always false and is only passed to super.
	 */
	class ProgressTask extends AsyncTask<String, Void, Boolean> {

		ProgressDialog dialog;
		SplashActivity activity;

		public ProgressTask(SplashActivity myDeviceActivity) {
			activity = myDeviceActivity;
			dialog = new ProgressDialog(activity);
		}

		@Override
		protected void onPreExecute() {
			this.dialog
					.setMessage(getString(R.string.device_scanning_progDialogmsg));
			this.dialog.setCancelable(false);
			this.dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			Log.i("obelix", "In Progress Post Execute");
			// Guards the dismiss so that a dialog that is no longer showing is not dismissed
			// again.
			if (dialog != null && dialog.isShowing())
				this.dialog.dismiss();
			startService(new Intent(getApplicationContext(),
					HotSpotCheckService.class));
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only the Wi‑Fi network's connected state is checked here. Otherwise an adapter scan
			// is relied on to fill ImageConstants.MY_IP.
			Boolean wifi = connManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).isConnected();
			if (wifi) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int ip = wifiInfo.getIpAddress();
				// getIpAddress returns the address with its first octet in the low byte, so the
				// bytes are read from least to most significant. For example, 0x0101A8C0 becomes
				// 192.168.1.1.
				String ipString = String
						.format("%d.%d.%d.%d", (ip & 0xff),
								(ip >> 8 & 0xff), (ip >> 16 & 0xff),
								(ip >> 24 & 0xff));
				ImageConstants.MY_IP = ipString;
				ImageConstants.NETWORK_SSID = wifiInfo.getSSID();

			} else {
				ObelixUtil.scanNetworkAdapter();
			}

			// ServerChannel is started only when a non-empty local IP is known. The two broadcast
			// services below start in every case.
			if (ImageConstants.MY_IP != null && ImageConstants.MY_IP.length() > 0) {
				startService(new Intent(getApplicationContext(),
						ServerChannel.class));
			}

			startService(new Intent(getApplicationContext(),
					BroadcastService.class));
			startService(new Intent(getApplicationContext(),
					BroadcastClientService.class));

			super.onPostExecute(success);
		}

		@Override
		protected Boolean doInBackground(final String... args) {
			Log.e("DEBUG", "Thread is Starting...");
			// Runs on the AsyncTask's worker thread; the progress dialog stays up until this call
			// returns.
			DataSource.getInstance(context).startThread();
			return false;
		}
	}

	/**
	 * Fills ImageConstants.MY_IP and NETWORK_SSID and starts the three network services. On Wi‑Fi,
	 * the connection info is read on a new thread and all three services start. Otherwise, an
	 * adapter scan runs on the caller's thread, and the services start only if MY_IP is non-empty
	 * afterwards.
	 */
	public static void startBrodCasting(final Context context, boolean iswifi) {
		if (iswifi) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					int ip = wifiInfo.getIpAddress();
					String ipString = String
							.format("%d.%d.%d.%d", (ip & 0xff),
									(ip >> 8 & 0xff), (ip >> 16 & 0xff),
									(ip >> 24 & 0xff));
					ImageConstants.MY_IP = ipString;
					ImageConstants.NETWORK_SSID = wifiInfo.getSSID();

					context.startService(new Intent(context,
							ServerChannel.class));
					context.startService(new Intent(context,
							BroadcastService.class));
					context.startService(new Intent(context,
							BroadcastClientService.class));
				}
			}).start();
		} else {
			ObelixUtil.scanNetworkAdapter();
			if (ImageConstants.MY_IP != null && ImageConstants.MY_IP.length() > 0) {
				context.startService(new Intent(context, ServerChannel.class));

				context.startService(new Intent(context, BroadcastService.class));

				context.startService(new Intent(context, BroadcastClientService.class));
			}
		}

	}

	/**
	 * Ensures the attributes are not null.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config,
					name));
		}
	}

	@Override
	public void onClick(View v) {
		// Share opens MyDeviceActivity with an int extra under "key". Receive opens
		// RemoteDeviceActivity, both refresh buttons re-check connectivity, and the logo opens the
		// system Wi‑Fi settings.
		switch (v.getId()) {
		case R.id.share_imv: {
			int thumbID = 0x5;
			Intent i = new Intent(this, MyDeviceActivity.class);
			i.putExtra("key", thumbID);
			startActivity(i);
		}
			break;

		case R.id.receive_imv:
			startActivity(new Intent(this, RemoteDeviceActivity.class));
			break;

		case R.id.refresh_button_off:
		case R.id.refresh_button_on:
			refreshScreenOnClick();
			break;

		case R.id.sharable_logo:
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			break;

		default:
			break;
		}
	}

	/**
	 * Checks Wi‑Fi first, then hotspot, and otherwise shows the disabled layout. Exactly one of
	 * the two status layouts is visible afterwards.
	 */
	private void refreshScreenOnResume() {
		boolean isWifiEnabled = ObelixUtil.getWifiStatus(SplashActivity.this);
		boolean isHotspotEnabled = ObelixUtil.getHotspotStatus(SplashActivity.this);

		if (isWifiEnabled) {
			wifiDisabledStatusLayout.setVisibility(View.GONE);
			wifiEnabledStatusLayout.setVisibility(View.VISIBLE);
		} else if (isHotspotEnabled) {
			ObelixUtil.scanNetworkAdapter();
			wifiDisabledStatusLayout.setVisibility(View.GONE);
			wifiEnabledStatusLayout.setVisibility(View.VISIBLE);
		} else {
			wifiDisabledStatusLayout.setVisibility(View.VISIBLE);
			wifiEnabledStatusLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the same three-way decision as refreshScreenOnResume and adds a toast naming which case
	 * applied, so a tap always gives visible feedback.
	 */
	private void refreshScreenOnClick() {
		boolean isWifiEnabled = ObelixUtil.getWifiStatus(SplashActivity.this);
		boolean isHotspotEnabled = ObelixUtil.getHotspotStatus(SplashActivity.this);

		if (isWifiEnabled) {
			wifiDisabledStatusLayout.setVisibility(View.GONE);
			wifiEnabledStatusLayout.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(),
					getString(R.string.connected_to_wifi_msg), Toast.LENGTH_SHORT)
					.show();
		} else if (isHotspotEnabled) {
			ObelixUtil.scanNetworkAdapter();
			wifiDisabledStatusLayout.setVisibility(View.GONE);
			wifiEnabledStatusLayout.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(),
					getString(R.string.connected_to_hotspot_msg), Toast.LENGTH_SHORT)
					.show();
		} else {
			wifiDisabledStatusLayout.setVisibility(View.VISIBLE);
			wifiEnabledStatusLayout.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(),
					getString(R.string.not_connected_to_anyone), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Triggered by local broadcasts on ACTIVE_TRANSFER_COUNT_FILTER. It rebuilds the drawer menu
	 * and refreshes the counter so both reflect the new active-transfer count.
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			DrawerMenu.getInstance().getMenu(SplashActivity.this,
					mDrawerLayout, mExpandableDrawerMenu);
			UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
		}

	};

}
