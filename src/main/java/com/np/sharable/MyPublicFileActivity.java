/*
 * Shows the user's public files. onCreate loads the fonts, records the display size, hides the
 * notification views and hands them to NotificationMessageBean. It then builds the drawer menu and
 * places a PublicFilesListActivityFragment into phone_container. A local receiver, registered in
 * onCreate and removed in onDestroy, refreshes the drawer and the transfer counter on each
 * active-transfer-count broadcast. Back actions pop the fragment back stack or finish the
 * activity, and they reset the header to "My Public Files".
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
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.adapter.MyPublicFileAdapter;
import com.np.sharable.bean.MyPublicFileBean;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.fragment.PublicFilesListActivityFragment;
import com.np.sharable.logger.Logger;
import com.np.sharable.slidingmenu.DrawerMenu;
import com.np.sharable.util.UiUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public class MyPublicFileActivity extends FragmentActivity implements
		View.OnClickListener {

	ImageView backButton;
	SharedItem item;
	private DrawerLayout mDrawerLayout;
	private ExpandableListView mExpandableDrawerMenu;
	ImageView menuButton;
	MyPublicFileAdapter adapter = null;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	public static TextView headerTextView = null;
	TextView itemTypeTextView = null;
	TextView itemCountTextView = null;
	ArrayList<MyPublicFileBean> listofpublicbean = null;
	MyPublicFileBean publicFileBean = null;

	/**
	 * Vector's methods are synchronized, so single add or get calls from different threads do not
	 * interleave.
	 */
	public Vector<SharedItem> sharedItemList = new Vector<SharedItem>();
	private static Logger logger;

	public static Display display;
	public static int width_physical_pixels;
	public static int height_physical_pixels;
	public static TextView myTextView;
	public static ImageView myImageView;
	public static RelativeLayout buttonLayout;

	static {
		try {
			logger = Logger.getInstance(true);
		} catch (IOException exception) {
		}
	}

	public static Animation shake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_public_file_layout);

		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(getAssets(),
				"fonts/Lato-Light.ttf");
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getAssets(),
				"fonts/Lato-Regular.ttf");

		display = getWindowManager().getDefaultDisplay();
		// Holds a quarter of the display width; for example, a 1080-pixel-wide display gives 270.
		// Height is the full display height. Both are static, so the last onCreate of any instance
		// sets them.
		width_physical_pixels = display.getWidth() / 4;
		height_physical_pixels = display.getHeight();

		myTextView = (TextView) findViewById(R.id.popnotification);
		myTextView.setVisibility(RelativeLayout.INVISIBLE);

		myImageView = (ImageView) findViewById(R.id.notification_icon);
		myImageView.setVisibility(RelativeLayout.INVISIBLE);

		buttonLayout = (RelativeLayout) findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(RelativeLayout.INVISIBLE);

		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		// The layout id passed here is this activity's own layout, the one set in setContentView.
		new NotificationMessageBean(this,
				R.layout.my_public_file_layout, buttonLayout, myTextView,
				myImageView, shake);

		mExpandableDrawerMenu = (ExpandableListView) findViewById(R.id.drawer_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		DrawerMenu.getInstance().getMenu(MyPublicFileActivity.this,
				mDrawerLayout, mExpandableDrawerMenu);

		headerTextView = (TextView) findViewById(R.id.header_text);
		itemTypeTextView = (TextView) findViewById(R.id.item_type_name);
		itemCountTextView = (TextView) findViewById(R.id.item_count);

		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		menuButton = (ImageView) findViewById(R.id.menu_button);
		menuButton.setOnClickListener(this);

		RelativeLayout backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_layout);
		backButtonLayout.setOnClickListener(this);

		RelativeLayout menuButtonLayout = (RelativeLayout) findViewById(R.id.menu_button_layout);
		menuButtonLayout.setOnClickListener(this);

		headerTextView.setTypeface(SHARABLE_HEADER_TEXT_FONT);
		headerTextView.setText(getString(R.string.my_public_files));
		// item_count may be missing from the layout, so the font is applied only when the view is
		// found.
		if (itemCountTextView != null)
			itemCountTextView.setTypeface(SHARABLE_CUSTOM_FONT);

		// Placed on every onCreate, with tag "TAG" and no back stack entry, so back with an empty
		// stack finishes the activity.
		PublicFilesListActivityFragment myListFragment = new PublicFilesListActivityFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.phone_container, myListFragment,
				"TAG");
		fragmentTransaction.commit();

		// The immediate counter update shows the current count before the first broadcast arrives.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				activeTransferReceiver,
				new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
		UiUtilities
				.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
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
	 * Rebuilds the drawer menu and refreshes the transferCount view on each matching local
	 * broadcast.
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DrawerMenu.getInstance().getMenu(MyPublicFileActivity.this,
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
			// Closes the activity when the back stack is empty; otherwise only the top entry is
			// popped.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0)
				finish();
			else
				getSupportFragmentManager().popBackStack();
			
			headerTextView.setText("My Public Files");
			
		}
	}

	@Override
	public void onBackPressed() {
		// Resets the header after the default back handling has popped or finished.
		super.onBackPressed();
		headerTextView.setText("My Public Files");
	}
}
