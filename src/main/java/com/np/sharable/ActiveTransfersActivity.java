/*
 * Lists ongoing file transfers from a static shared Vector through an ActiveTransferScreenAdapter,
 * and shows an empty-list message in place of the list when the Vector holds nothing. Other code
 * changes the Vector and then calls notifiChangeInActiveTransfers, which posts a message to a
 * static Handler created in onCreate; the handler re-binds the adapter and refreshes visibility on
 * the thread that created it. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, rebuilds the drawer menu and the transfer counter. Back and menu controls finish the
 * activity or open the drawer, and the notification views are hidden and handed to a
 * NotificationMessageBean on create and on resume.
 */
package com.np.sharable;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.adapter.ActiveTransferScreenAdapter;
import com.np.sharable.bean.ActiveTransferBean;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.slidingmenu.DrawerMenu;
import com.np.sharable.util.UiUtilities;

import java.util.Vector;

public class ActiveTransfersActivity extends Activity implements
		View.OnClickListener {
	TextView helpTitleTextview;
	LinearLayout helpTitleLayout;
	ImageView backButton;
	ImageView menuButton;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	ListView activeListView;
	public ActiveTransferScreenAdapter activeAdapter;
	TextView emptyActiveListMsgTextView;
	private DrawerLayout mDrawerLayout;
	private ExpandableListView mExpandableDrawerMenu;
	/**
	 * Static, so it outlives any single activity and is shared by every instance; the adapter is
	 * built on this same Vector.
	 */
	public static Vector<ActiveTransferBean> ActiveTransfersListData = new Vector<ActiveTransferBean>();
	/**
	 * Static and overwritten in each onCreate, so messages reach the most recently created
	 * instance; it stays null until the first onCreate.
	 */
	private static Handler activeTransferHandler;
	public static  RelativeLayout buttonLayout;
	 public static  ImageView myImageView;
	 
	public static  TextView myTextView;
	/**
	 * myButton and myTextView are both bound to the same popnotification view.
	 */
	public static  TextView myButton;
	
	public static Animation shake;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activetransfer_layout);
		
		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(
				this.getAssets(), "fonts/Lato-Light.ttf");
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(this.getAssets(),
				"fonts/Lato-Regular.ttf");
		helpTitleLayout = (LinearLayout) findViewById(R.id.help_title_layout);
		// Stays hidden until setEmptyListStatus finds at least one transfer.
		helpTitleLayout.setVisibility(View.GONE);

		helpTitleTextview = (TextView) findViewById(R.id.help_title_textview);
		helpTitleTextview.setTypeface(SHARABLE_CUSTOM_FONT);

		myButton = (TextView) findViewById(R.id.popnotification);
		myButton.setVisibility(View.INVISIBLE);
		
		myTextView=(TextView)findViewById(R.id.popnotification);
		myTextView.setVisibility(View.INVISIBLE);
		
		myImageView=(ImageView)findViewById(R.id.notification_icon);
		myImageView.setVisibility(View.INVISIBLE);
		
		buttonLayout=(RelativeLayout)findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);	
		
		shake = AnimationUtils.loadAnimation(this,
				R.anim.hyperspace_jump);
		
		NotificationMessageBean notification = new NotificationMessageBean(ActiveTransfersActivity.this,R.layout.activetransfer_layout,buttonLayout,myTextView,myImageView,shake);
		
		menuButton = (ImageView) findViewById(R.id.menu_button);
		menuButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		RelativeLayout backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_layout);
		backButtonLayout.setOnClickListener(this);

		RelativeLayout menuButtonLayout = (RelativeLayout) findViewById(R.id.menu_button_layout);
		menuButtonLayout.setOnClickListener(this);

		TextView headerText = (TextView) findViewById(R.id.header_text);
		headerText.setTypeface(SHARABLE_HEADER_TEXT_FONT);
		headerText.setText(getString(R.string.active_transfers));

		emptyActiveListMsgTextView = (TextView) findViewById(R.id.empty_list_message);
		emptyActiveListMsgTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		emptyActiveListMsgTextView
				.setText(getString(R.string.empty_active_transfer_list));

		activeListView = (ListView) findViewById(R.id.listView1);

		mExpandableDrawerMenu = (ExpandableListView) findViewById(R.id.drawer_menu);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	
		DrawerMenu.getInstance().getMenu(this,mDrawerLayout, mExpandableDrawerMenu);
		activeAdapter = new ActiveTransferScreenAdapter(this,ActiveTransfersListData);
		activeListView.setAdapter(activeAdapter);

		// Created inside onCreate on the main thread, so handleMessage runs there and may touch
		// views even when the change is reported from another thread.
		activeTransferHandler = new Handler() {
			public void handleMessage(Message msg) {

				// Passing the shared Vector again and notifying makes the list redraw with
				// whatever items it holds now.
				activeAdapter.setData(ActiveTransfersListData);
				activeAdapter.notifyDataSetChanged();
				setEmptyListStatus();
			}
		};

		// Called once directly because no message has been posted yet; without it the first
		// visibility state would come only from the layout.
		setEmptyListStatus();
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(activeTransferReceiver, new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));

		UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
	}

	/**
	 * Zero items hides the list and the help title and shows the message; one or more items does
	 * the reverse.
	 */
	private void setEmptyListStatus() {

		if (ActiveTransfersListData.size() == 0) {
			activeListView.setVisibility(View.GONE);
			emptyActiveListMsgTextView.setVisibility(View.VISIBLE);
			helpTitleLayout.setVisibility(View.GONE);
		} else {
			activeListView.setVisibility(View.VISIBLE);
			emptyActiveListMsgTextView.setVisibility(View.GONE);
			helpTitleLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing until some instance has run onCreate, since the handler is still null;
	 * otherwise it sends an empty message, whose content handleMessage does not read.
	 */
	public static void notifiChangeInActiveTransfers() {
		if (activeTransferHandler != null)
			Message.obtain(activeTransferHandler).sendToTarget();
	}

	/**
	 * Runs for each local broadcast matching the transfer count filter, refreshing the drawer menu
	 * and the counter text for this screen.
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			DrawerMenu.getInstance().getMenu(ActiveTransfersActivity.this,mDrawerLayout, mExpandableDrawerMenu);
			UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
		}
	};

	 @Override
	 protected void onResume() {
		 super.onResume();
		 
		 // If both drawer fields are set, only the menu is rebuilt; otherwise they are looked up
		 // first so the menu call gets real views.
		 if ((mDrawerLayout != null) && (mExpandableDrawerMenu != null))
			 DrawerMenu.getInstance().getMenu(this,mDrawerLayout, mExpandableDrawerMenu);
		 else
		 {
			 mExpandableDrawerMenu = (ExpandableListView) findViewById(R.id.drawer_menu);
			 
			 mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			 DrawerMenu.getInstance().getMenu(this,mDrawerLayout, mExpandableDrawerMenu);
		 }
		 
		 UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
		 
		 
		 	// Repeats the hiding from onCreate, because the static fields may by now point at
		 	// another instance's views.
		 	myButton = (TextView) findViewById(R.id.popnotification);
			myButton.setVisibility(View.INVISIBLE);
			
			myTextView=(TextView)findViewById(R.id.popnotification);
			myTextView.setVisibility(View.INVISIBLE);
			
			myImageView=(ImageView)findViewById(R.id.notification_icon);
			myImageView.setVisibility(View.INVISIBLE);
			
			buttonLayout=(RelativeLayout)findViewById(R.id.buttonlayout);
			buttonLayout.setVisibility(View.INVISIBLE);	
			
			shake = AnimationUtils.loadAnimation(this,R.anim.hyperspace_jump);
			
			NotificationMessageBean notification = new NotificationMessageBean(ActiveTransfersActivity.this,R.layout.activetransfer_layout,buttonLayout,myTextView,myImageView,shake);
	 }
		
		protected void onDestroy() {
			super.onDestroy();
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; catching it lets teardown finish.
				LocalBroadcastManager.getInstance(this).unregisterReceiver(activeTransferReceiver);
			} catch (IllegalArgumentException exception) {
			}
		}

	@Override
	public void onClick(View v) {
		// The icon and its surrounding layout are handled the same way, so a tap on either one
		// goes back.
		if (v.getId() == R.id.back_button || v.getId() == R.id.back_button_layout){
			finish();
		}
		else if(v.getId() == R.id.menu_button || v.getId() == R.id.menu_button_layout){
			mDrawerLayout.openDrawer(mExpandableDrawerMenu);
		}
	}
}
