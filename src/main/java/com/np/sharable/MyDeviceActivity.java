/*
 * Hosts one of several device-content screens, chosen by the integer extra "key" of the launching
 * intent, inside a drawer layout with a header, a back button and a menu button. onCreate binds
 * the views and hides the notification text, icon and button layout. It hands those views and the
 * shake animation to NotificationMessageBean, builds the drawer menu through DrawerMenu's shared
 * instance, then calls initializeUI to place the content fragment. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, refreshes the drawer and the transfer counter
 * whenever the active-transfer count changes. onResume rebinds the static views and repeats the
 * notification setup, and each back action resets the header to "My Files".
 */
package com.np.sharable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.adapter.MyDeviceAdapter;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.bean.OptionIteMBean;
import com.np.sharable.fragment.MyDeviceContactListDetailFragment;
import com.np.sharable.fragment.MyDeviceImgaeDetailFragment;
import com.np.sharable.fragment.MyDeviceListFragment;
import com.np.sharable.fragment.MyDeviceMusicListDetailFragment;
import com.np.sharable.fragment.MyDeviceVideoDetailFragment;
import com.np.sharable.slidingmenu.DrawerMenu;
import com.np.sharable.util.UiUtilities;

public class MyDeviceActivity extends FragmentActivity implements View.OnClickListener{

	private DrawerLayout mDrawerLayout;
	private ExpandableListView mExpandableDrawerMenu;
	ImageView menuButton;
	OptionIteMBean bean = null;
	MyDeviceAdapter adapter = null;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	/**
	 * Static view references are shared by every instance of this class and reassigned in onCreate
	 * and onResume, so they point at the views of whichever instance ran those last.
	 */
	public static TextView header_textView;
	public static TextView myTextView;
	public static ImageView myImageView;
	public static RelativeLayout buttonLayout;
	/**
	 * Set to true at the start of initializeUI, so the single-pane checks there always pass.
	 */
	public static boolean isSinglePane = false;
	/**
	 * Copy of the intent's "key" extra; selects which fragment initializeUI shows.
	 */
	int clickposition = 0;

	public static Animation shake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_device_activity_fragment_layout);

		final Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 when "key" is absent, which selects the photos screen.
		final int key = bundle.getInt("key");

		final View v = findViewById(R.id.phone_container);
		myTextView = (TextView) findViewById(R.id.popnotification);
		// The notification text, icon and button layout start hidden; NotificationMessageBean
		// receives them below.
		myTextView.setVisibility(RelativeLayout.INVISIBLE);
		
		myImageView = (ImageView) findViewById(R.id.notification_icon);
		myImageView.setVisibility(RelativeLayout.INVISIBLE);
		
		buttonLayout = (RelativeLayout) findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(RelativeLayout.INVISIBLE);
		
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		// Passes this activity, the share-options layout id, the three hidden views and the shake
		// animation to NotificationMessageBean; the instance itself is not kept here.
		new NotificationMessageBean(this, R.layout.share_options_layout,
				buttonLayout, myTextView, myImageView, shake);
		
		
		mExpandableDrawerMenu = (ExpandableListView) findViewById(R.id.drawer_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Passes the drawer and its list to DrawerMenu's single shared instance; the same call is
		// repeated in onResume and on every transfer-count broadcast.
		DrawerMenu.getInstance().getMenu(MyDeviceActivity.this, mDrawerLayout,
				mExpandableDrawerMenu);

		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(getAssets(),
				"fonts/Lato-Light.ttf");
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getAssets(),
				"fonts/Lato-Regular.ttf");

		menuButton = (ImageView) findViewById(R.id.menu_button);
		// The icons and their surrounding layouts all use this activity as listener, so onClick
		// tells them apart by view id and treats an icon and its layout alike.
		menuButton.setOnClickListener(this);

		RelativeLayout backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_layout);
		backButtonLayout.setOnClickListener(this);

		RelativeLayout menuButtonLayout = (RelativeLayout) findViewById(R.id.menu_button_layout);
		menuButtonLayout.setOnClickListener(this);

		header_textView = (TextView) findViewById(R.id.header_text);
		header_textView.setTypeface(SHARABLE_HEADER_TEXT_FONT);
		header_textView.setText(getString(R.string.my_files));

		ImageView backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		// Runs after the views and header are set up, so the fragment goes into an existing
		// phone_container.
		initializeUI(savedInstanceState, v, key);

		// Listens for ACTIVE_TRANSFER_COUNT_FILTER broadcasts; the immediate
		// updateTransfersCounter call shows the current count before any broadcast arrives.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				activeTransferReceiver,
				new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
		UiUtilities
				.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If both fields are still set, the drawer menu is rebuilt from them; otherwise they are
		// looked up again first.
		if (mDrawerLayout != null && mExpandableDrawerMenu != null) {
			DrawerMenu.getInstance().getMenu(MyDeviceActivity.this,
					mDrawerLayout, mExpandableDrawerMenu);
		} else {
			mExpandableDrawerMenu = (ExpandableListView) findViewById(R.id.drawer_menu);
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			DrawerMenu.getInstance().getMenu(MyDeviceActivity.this,
					mDrawerLayout, mExpandableDrawerMenu);
		}
		
		UiUtilities
			.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
		// Because these fields are static and shared by all instances, they are rebound to this
		// activity's views each time it comes to the front. They are then hidden if visible and
		// handed to NotificationMessageBean again with a freshly loaded animation.
		myTextView = (TextView) findViewById(R.id.popnotification);
		if(myTextView.isShown()){
			myTextView.setVisibility(RelativeLayout.INVISIBLE);
		}
		
		myImageView = (ImageView) findViewById(R.id.notification_icon);
		if(myImageView.isShown()){
			myImageView.setVisibility(RelativeLayout.INVISIBLE);
		}
		
		buttonLayout = (RelativeLayout) findViewById(R.id.buttonlayout);
		if(buttonLayout.isShown()){
			buttonLayout.setVisibility(RelativeLayout.INVISIBLE);
		}
		
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		new NotificationMessageBean(this, R.layout.share_options_layout,
				buttonLayout, myTextView, myImageView, shake);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any IllegalArgumentException from unregistering is swallowed, so teardown carries on.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					activeTransferReceiver);
		} catch (IllegalArgumentException exception) {
		}
	}

	/**
	 * Runs on each local broadcast matching the transfer-count filter: rebuilds the drawer menu
	 * and refreshes the transferCount view.
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DrawerMenu.getInstance().getMenu(MyDeviceActivity.this,
					mDrawerLayout, mExpandableDrawerMenu);
			UiUtilities
					.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_button
				|| v.getId() == R.id.menu_button_layout) {
			mDrawerLayout.openDrawer(mExpandableDrawerMenu);
		} else if (v.getId() == R.id.back_button
				|| v.getId() == R.id.back_button_layout) {
			// With nothing on the back stack the activity closes; otherwise only the top entry is
			// popped. Either way the header then reverts to "My Files".
			if (getSupportFragmentManager().getBackStackEntryCount() == 0)
				finish();
			else
				getSupportFragmentManager().popBackStack();
			
			header_textView.setText("My Files");
			
		}
	}

	/**
	 * Chooses the content fragment from the "key" extra. Values 0, 1, 2 and 3 give the photo,
	 * video, music and contact detail fragments, each passed "KEY_DETAIL" with its category name.
	 * Value 5 gives the device list fragment with no arguments, and any other value adds nothing.
	 * The fragment replaces whatever is in phone_container under tag "TAG" and is not put on the
	 * back stack, so the back button with an empty stack finishes the activity.
	 */
	public void initializeUI(Bundle savedInstanceState, View v, int key) {
		isSinglePane = true;

		final Bundle bundle = getIntent().getExtras();
		clickposition = bundle.getInt("key");

		// Only on first creation: after recreation the fragment manager restores the fragment
		// already in the container.
		if (savedInstanceState == null) {

			if (clickposition == 0) {
				if (isSinglePane) {
					MyDeviceImgaeDetailFragment myDetailFragment = new MyDeviceImgaeDetailFragment();
					Bundle detailBundle = new Bundle();
					detailBundle.putString("KEY_DETAIL", "Photos");
					myDetailFragment.setArguments(detailBundle);
					FragmentTransaction fragmentTransaction = getSupportFragmentManager()
							.beginTransaction();
					fragmentTransaction.replace(R.id.phone_container,
							myDetailFragment, "TAG");
					fragmentTransaction.commit();

				}
			} else if (clickposition == 1) {

				if (isSinglePane) {

					MyDeviceVideoDetailFragment myDetailFragment = new MyDeviceVideoDetailFragment();
					Bundle detailBundle = new Bundle();
					detailBundle.putString("KEY_DETAIL", "Video");
					myDetailFragment.setArguments(detailBundle);
					FragmentTransaction fragmentTransaction = getSupportFragmentManager()
							.beginTransaction();
					fragmentTransaction.replace(R.id.phone_container,
							myDetailFragment, "TAG");
					fragmentTransaction.commit();

				}
			} else if (clickposition == 2) {

				if (isSinglePane) {

					MyDeviceMusicListDetailFragment myDetailFragment = new MyDeviceMusicListDetailFragment();

					Bundle detailBundle = new Bundle();
					detailBundle.putString("KEY_DETAIL", "Music");
					myDetailFragment.setArguments(detailBundle);
					FragmentTransaction fragmentTransaction = getSupportFragmentManager()
							.beginTransaction();
					fragmentTransaction.replace(R.id.phone_container,
							myDetailFragment, "TAG");
					fragmentTransaction.commit();

				}
			} else if (clickposition == 3) {

				if (isSinglePane) {
					MyDeviceContactListDetailFragment myDetailFragment = new MyDeviceContactListDetailFragment();
					Bundle detailBundle = new Bundle();
					detailBundle.putString("KEY_DETAIL", "Contact");
					myDetailFragment.setArguments(detailBundle);
					FragmentTransaction fragmentTransaction = getSupportFragmentManager()
							.beginTransaction();
					fragmentTransaction.replace(R.id.phone_container,
							myDetailFragment, "TAG");
					fragmentTransaction.commit();
				}
			} else if (clickposition == 5) {
				MyDeviceListFragment myListFragment = new MyDeviceListFragment();
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.phone_container,
						myListFragment, "TAG");
				fragmentTransaction.commit();

			}

		}

	}
	
	@Override
	public void onBackPressed() {
		// Resets the header after the default back handling has popped a fragment or finished the
		// activity.
		super.onBackPressed();
		header_textView.setText("My Files");
	}
}
