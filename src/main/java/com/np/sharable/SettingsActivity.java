/*
 * Shows the app's settings screen: a header with back and menu buttons, a side drawer menu, a
 * transfer counter with a notification popup, and a list of setting items. onCreate loads fonts
 * and labels, wires the views and registers a local broadcast receiver that refreshes the drawer
 * and transfer counter whenever the active-transfer count changes. onResume rebuilds the drawer
 * and notification views each time the screen returns, and onDestroy unregisters the receiver.
 * Choosing the item whose name matches the update-profile label opens a dialog that saves a new
 * device name on a background thread.
 */
package com.np.sharable;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.adapter.SettingListAdapter;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.bean.ProfileBean;
import com.np.sharable.bean.SettingScreenListItems;
import com.np.sharable.db.DataSource;
import com.np.sharable.slidingmenu.DrawerMenu;
import com.np.sharable.util.UiUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class SettingsActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	ImageView backButton;
	TextView headerTextView;
	private DrawerLayout mDrawerLayout;
	private ExpandableListView mExpandableDrawerMenu;
	SettingListAdapter settingAdpt;
	ListView listViewSettings;
	/**
	 * Public static so other code can reach this screen's notification views; onResume reassigns
	 * all four so they point at the current activity's views.
	 */
	public static ImageView myImageView;
	public static TextView myTextView;
	public static RelativeLayout buttonLayout;
	public static Animation shake;
	ImageView menuButton;
	/**
	 * Localized labels loaded in onCreate; sound names the list item and update is the name
	 * onItemClick compares against.
	 */
	String sound,update;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	/**
	 * Written into the saved profile's imageNo when the name is updated.
	 */
	int randomInt = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen_layout);

		update= getString(R.string.update_profile);
		sound= getString(R.string.sound);

		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

		mExpandableDrawerMenu = (ExpandableListView) findViewById(R.id.drawer_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Builds the side drawer contents into the drawer layout; the same call is repeated on
		// resume and on each transfer broadcast to keep it current.
		DrawerMenu.getInstance().getMenu(SettingsActivity.this, mDrawerLayout, mExpandableDrawerMenu);

		headerTextView = (TextView) findViewById(R.id.header_text);
		headerTextView.setTypeface(SHARABLE_HEADER_TEXT_FONT);
		headerTextView.setText(getString(R.string.settings));

		menuButton = (ImageView) findViewById(R.id.menu_button);
		menuButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		RelativeLayout  backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_layout);
		backButtonLayout.setOnClickListener(this);

		RelativeLayout  menuButtonLayout = (RelativeLayout) findViewById(R.id.menu_button_layout);
		menuButtonLayout.setOnClickListener(this);

		myTextView = (TextView)findViewById(R.id.popnotification);
		myTextView.setVisibility(View.INVISIBLE);

		myImageView = (ImageView)findViewById(R.id.notification_icon);
		myImageView.setVisibility(View.INVISIBLE);

		buttonLayout = (RelativeLayout)findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);

		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);

		/*
		 * Creating object of the NotificationMessageBean and setting the transfer icon
		 *  if any of the transfer are ON.
		 */
		new NotificationMessageBean(SettingsActivity.this, R.layout.settings_screen_layout, buttonLayout, myTextView, myImageView, shake);

		// Registered here and removed in onDestroy, so the receiver keeps running while the
		// activity exists, even when it is in the background.
		LocalBroadcastManager.getInstance(this).registerReceiver((activeTransferReceiver),
				new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER)
				);

		UiUtilities.updateTransfersCounter((TextView)findViewById(R.id.transferCount));

		/***
		 * Building the setting list items & handling the selected item on 
		 * selecting the setting item from list view.
		 */
		ArrayList<SettingScreenListItems> settingsItemList = GetSettingsItemList();
		// The list is filled once here; clicks go to onItemClick through this activity.
		listViewSettings = (ListView)findViewById(R.id.settings_list_view);
		settingAdpt=new SettingListAdapter(SettingsActivity.this, settingsItemList);
		listViewSettings.setAdapter(settingAdpt);
		listViewSettings.setOnItemClickListener(this);
	}

	

	/***
	 * This function provides the list of setting screen items.
	 * @return list of setting items
	 */
	private ArrayList<SettingScreenListItems> GetSettingsItemList() {
		// Builds the list of items shown on the settings screen; here a single item labelled with
		// the sound string.
		ArrayList<SettingScreenListItems> results = new ArrayList<SettingScreenListItems>();
		SettingScreenListItems item_details = new SettingScreenListItems();

		item_details = new SettingScreenListItems();
		item_details.setName(sound);
		results.add(item_details);

		return results;
	}

	@Override
	public void onClick(View view) {
		// The icon and its surrounding layout are both handled so a tap on either area works.
		if ((view.getId()==R.id.back_button)||(view.getId()==R.id.back_button_layout)){
			finish();
		}
		else if ((view.getId()==R.id.menu_button)||(view.getId()==R.id.menu_button_layout)){
			mDrawerLayout.openDrawer(mExpandableDrawerMenu);
		}
	}

	/***
	 * Broadcast receiver listening to the active transfer update broadcast
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the drawer and refreshes the counter each time an active-transfer-count
			// broadcast arrives.
			DrawerMenu.getInstance().getMenu(SettingsActivity.this, mDrawerLayout, mExpandableDrawerMenu);
			UiUtilities.updateTransfersCounter((TextView)findViewById(R.id.transferCount));
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The adapter item at the tapped row; it is matched by its display name rather than its
		// position.
		Object o = listViewSettings.getItemAtPosition(position);
		SettingScreenListItems obj_itemDetails = (SettingScreenListItems)o;
		String selectedItem = obj_itemDetails.getName();

		// Case-insensitive match against the localized update-profile label.
		if(selectedItem.equalsIgnoreCase(update))
		{
			ShowRegistrationDialog();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();

		/***
		 * if mDrawerLayout & mExpandableDrawerMenu is not null
		 * then displaying drawer menu on every onResume of Activity 
		 */
		if (!(mDrawerLayout==null) && !(mExpandableDrawerMenu==null)){
			DrawerMenu.getInstance().getMenu(SettingsActivity.this, mDrawerLayout, mExpandableDrawerMenu);
		}
		/***
		 * finding the menu list of the drawer and layout then
		 * displaying the menu
		 */
		else{
			mExpandableDrawerMenu = (ExpandableListView) findViewById(R.id.drawer_menu);
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			DrawerMenu.getInstance().getMenu(SettingsActivity.this, mDrawerLayout, mExpandableDrawerMenu);
		}

		UiUtilities.updateTransfersCounter((TextView)findViewById(R.id.transferCount));



		// Each notification view that is currently showing is hidden, and the
		// NotificationMessageBean below then decides again whether to show it for the current
		// transfer state.
		myTextView = (TextView)findViewById(R.id.popnotification);

		if (myTextView.isShown()){
			myTextView.setVisibility(View.INVISIBLE);
		}

		myImageView = (ImageView)findViewById(R.id.notification_icon);

		if (myImageView.isShown()){
			myImageView.setVisibility(View.INVISIBLE);
		}

		buttonLayout = (RelativeLayout)findViewById(R.id.buttonlayout);

		if (buttonLayout.isShown()){
			buttonLayout.setVisibility(View.INVISIBLE);
		}

		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);

		/*
		 * Creating object of the NotificationMessageBean and setting the transfer icon
		 *  if any of the transfer are turned ON.
		 */
		new NotificationMessageBean(SettingsActivity.this, R.layout.settings_screen_layout, buttonLayout, myTextView, myImageView, shake);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any IllegalArgumentException from unregistering is swallowed so onDestroy still
		// completes.
		try{
			LocalBroadcastManager.getInstance(this).unregisterReceiver((activeTransferReceiver));
		}
		catch(IllegalArgumentException e){
		}
	}

	/**
	 * Shows a dialog prefilled with the stored profile name; saving sends an updated profile to
	 * the database on a worker thread.
	 */
	public void ShowRegistrationDialog() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// The back key can close the dialog, but touches outside it do not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.registration_layout);
		Button button = (Button) dialog.findViewById(R.id.button);
		final EditText profilename=(EditText) dialog.findViewById(R.id.profilename_textview);
		TextView headerTextView = (TextView) dialog.findViewById(R.id.welcome_msg);
		headerTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		headerTextView.setText(getString(R.string.update_your_profile));

		TextView selectDeviceTextView = (TextView) dialog.findViewById(R.id.select_devicemsg);
		selectDeviceTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		selectDeviceTextView.setText(getString(R.string.change_the_name_of_your_device));

		final ProfileBean userProfile = DataSource.getInstance(this).getUserProfile();
		// The field is cleared and then filled with the stored name, so the user edits the current
		// value.
		profilename.setText("");
		profilename.append(userProfile.NAME);

		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EditText profilename=(EditText) dialog.findViewById(R.id.profilename_textview);
				String name=profilename.getText().toString();
				// An empty name does nothing and the dialog stays open.
				if(name.length()>0){

					new Thread(new Runnable() 
					{
						@Override
						public void run() 
						{
							ProfileBean bean=new ProfileBean();
							bean.UUID=userProfile.UUID;
							// Each save raises the revision by one, e.g. revision 3 becomes 4, and
							// stamps the current time, with the UUID copied from the stored
							// profile.
							bean.PROFILE_REVISION_NO=userProfile.PROFILE_REVISION_NO+1;
							bean.NAME=name;
							bean.CLOCK_STAMP=System.currentTimeMillis();
							bean.PROFILE_IMAGE_PATH=null;
							bean.imageNo = randomInt;


							DataSource data = DataSource.getInstance(getApplicationContext());
							data.updateProfile(bean);

							//reset the user finder data in obelix 
							ObelixUserStaticInfo.getInstance(getApplicationContext()).userFinderData = new Hashtable<>();
						}
					}).start();
					// Dismissed straight away without waiting for the worker thread to finish
					// writing.
					dialog.dismiss();
				}

			}
		});

		dialog.show();

	}

	/**
	 * Classifies the device as phone or tablet from its physical screen diagonal, stores an
	 * English name in the Application instance and returns the localized name.
	 */
	public String getPlatformName()
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Pixels divided by density give inches, e.g. 1080 px at 480 dpi is 2.25 inches wide.
		double width = (double) displaymetrics.widthPixels / displaymetrics.densityDpi;
		double height = (double) displaymetrics.heightPixels / displaymetrics.densityDpi;

		String PlatformName = "";
		double x = Math.pow(width, 2);
		double y = Math.pow(height, 2);
		// With a height of 1920 px at 480 dpi, which is 4.0 inches, the diagonal is sqrt(2.25² +
		// 4.0²), about 4.59 inches, which is below 7 and so counts as a phone.
		double diagonalInches = Math.sqrt(x+y);
		if (diagonalInches<7.0){
			Application.getInstance().PLATFORM_NAME = "Android Phone";
			PlatformName= getString(R.string.platform_androidphone);
		}else{
			Application.getInstance().PLATFORM_NAME = "Android Tablet";
			PlatformName= getString(R.string.platform_androidtablet);
		}
		return PlatformName;
	}

}
