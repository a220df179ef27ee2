/*
 * Shows the public files of a remote device: onCreate sets up the header, notification widgets and
 * drawer menu, then places a RemoteDevicePublicFilesListFragment in the phone container. The
 * static client must be set before the activity starts for its name to appear in the header. A
 * local broadcast on the active-transfer filter rebuilds the drawer menu and refreshes the
 * transfer counter until onDestroy unregisters the receiver. Back clicks pop one fragment
 * back-stack entry, or finish the activity when none remain.
 */
package com.np.sharable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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

import com.np.sharable.adapter.RemoteDeviceItemListAdapter;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.fragment.RemoteDevicePublicFilesListFragment;
import com.np.sharable.slidingmenu.DrawerMenu;
import com.np.sharable.util.UiUtilities;

import java.util.HashMap;

public class RemoteDeviceFileListActivity extends FragmentActivity implements View.OnClickListener{
	private DrawerLayout   mDrawerLayout;
	private ExpandableListView mExpandableDrawerMenu;
	/**
	 * Static, so other code can assign the remote device before launching; onCreate reads it once,
	 * for the header name only.
	 */
	public static ObelixClient client;
	ImageView menuButton,backButton;
	RemoteDeviceItemListAdapter remoteAdapter;
	HashMap<String,Integer> remoteDeviceItemMap;
	
	/**
	 * Kept so onClick can restore the header after back navigation; stays null when client is
	 * unset or has no name.
	 */
	String clientName=null;
	/**
	 * These public static view fields are overwritten by each new instance's onCreate, so they
	 * point at the most recently created activity's views.
	 */
	public static TextView myTextView;
	public static TextView headerTextView;
	public static RelativeLayout buttonLayout; 
	public static ImageView myImageView;
	public static Animation shake;
	Typeface SHARABLE_CUSTOM_FONT           = null;
	Typeface SHARABLE_HEADER_TEXT_FONT      = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_public_file_layout);
		
		SHARABLE_HEADER_TEXT_FONT  = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf"); 
		SHARABLE_CUSTOM_FONT  = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
		myTextView                = (TextView) findViewById(R.id.popnotification); 
		myTextView.setVisibility(View.INVISIBLE);
		myImageView               = (ImageView) findViewById(R.id.notification_icon); 
		myImageView.setVisibility(View.INVISIBLE);
		buttonLayout              = (RelativeLayout) findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);
		shake                     = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		// The result is not stored; the notification views, hidden just above, and the shake
		// animation are handed to it.
		new NotificationMessageBean(this,R.layout.my_public_file_layout,buttonLayout,myTextView,myImageView,shake);

		
		mExpandableDrawerMenu = (ExpandableListView)findViewById(R.id.drawer_menu);
		mDrawerLayout         = (DrawerLayout) findViewById(R.id.drawer_layout);

		DrawerMenu.getInstance().getMenu(RemoteDeviceFileListActivity.this, mDrawerLayout, mExpandableDrawerMenu );
		
		remoteDeviceItemMap 	     = new HashMap<String, Integer>();
		menuButton                   = (ImageView) findViewById(R.id.menu_button);
		menuButton.setOnClickListener(this);
		
		backButton                   = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		
		RelativeLayout backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_layout);
		backButtonLayout.setOnClickListener(this);
		
		RelativeLayout menuButtonLayout = (RelativeLayout) findViewById(R.id.menu_button_layout);
		menuButtonLayout.setOnClickListener(this);
		
		
		headerTextView   = (TextView) findViewById(R.id.header_text);
		headerTextView.setTypeface(SHARABLE_HEADER_TEXT_FONT);
		// A null client throws here and is caught, leaving the header with its layout text instead
		// of crashing the screen.
		try {
			clientName = client.getName();
			if(clientName!=null){
				headerTextView.setText(clientName);
			}
		} catch (NullPointerException e) {
			
		}catch (Exception e) {
			
		}
		
		RemoteDevicePublicFilesListFragment myListFragment = new RemoteDevicePublicFilesListFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Not added to the back stack, so the count stays 0 while this fragment shows and back
		// finishes the activity.
		fragmentTransaction.replace(R.id.phone_container, myListFragment,"TAG");
		fragmentTransaction.commit();
		// Registered after the fragment commit; the counter is also set once right away so it is
		// correct before any broadcast arrives.
		LocalBroadcastManager.getInstance(this).registerReceiver(activeTransferReceiver, new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
		UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
	} 
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilt on each transfer-count broadcast so the drawer menu reflects the current
			// transfers.
			DrawerMenu.getInstance().getMenu(RemoteDeviceFileListActivity.this, mDrawerLayout, mExpandableDrawerMenu );
			UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
			
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering stops the manager from delivering to, and holding, this destroyed
			// activity.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(activeTransferReceiver);
		}
		catch(IllegalArgumentException localIllegalArgumentException) {
			
		}
	}
	//Click Events
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
		case R.id.menu_button:
		// Both the icon and its surrounding layout are listeners, so a tap anywhere in the layout
		// opens the drawer.
		case R.id.menu_button_layout:
			mDrawerLayout.openDrawer(mExpandableDrawerMenu);
			break;
		case R.id.back_button:
		case R.id.back_button_layout:
			// With 0 entries only the first fragment is showing, so the activity closes; with 1
			// entry the pop returns to the previous fragment.
			if(getSupportFragmentManager().getBackStackEntryCount()==0){
				finish();
			}else{
				getSupportFragmentManager().popBackStack(); 
			}
			// Resets a header that a deeper fragment may have changed; setText with a null name
			// shows empty text.
			headerTextView.setText(clientName);
			break;

		default:
			break;
		}
	}
}
