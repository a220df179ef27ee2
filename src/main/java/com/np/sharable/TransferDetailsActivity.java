/*
 * Shows the transfer details for one device. The launching intent supplies a device name and uuid,
 * which become the header text and the arguments of a TransferDetailListFragment placed in the
 * phone container. onCreate also hides the notification popup views and hands them, with a shake
 * animation, to NotificationMessageBean, builds the sliding drawer menu and refreshes the transfer
 * counter. The back and menu buttons, and the layouts around them, all route to onClick, which
 * either opens the drawer or steps back through the fragment stack. After each back step the
 * header is reset to the device name.
 */
package com.np.sharable;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.fragment.TransferDetailListFragment;
import com.np.sharable.slidingmenu.DrawerMenu;
import com.np.sharable.util.UiUtilities;

import java.util.Vector;

public class TransferDetailsActivity extends FragmentActivity implements View.OnClickListener{
	
	Vector<TransfersScreenBean> transferListFromDB = null;
	
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	
	/**
	 * Static, so each new instance's onCreate overwrites it with that instance's header view.
	 */
	public static TextView headerTextView;
	String deviceName = null;
	
	// notification popup views
	public static TextView myTextView;
	public static RelativeLayout buttonLayout;
	public static Animation shake;
	public static ImageView myImageView;
	
	private DrawerLayout mDrawerLayout;
	ExpandableListView mExpandableDrawerMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.my_public_file_layout);
		
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.menu_button).setOnClickListener(this);

		headerTextView = (TextView) findViewById(R.id.header_text);
		
		RelativeLayout backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_layout);
		backButtonLayout.setOnClickListener(this);
		RelativeLayout menuButtonLayout = (RelativeLayout) findViewById(R.id.menu_button_layout);
		menuButtonLayout.setOnClickListener(this);
	
		
		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
		
		// The popup views start invisible and are passed to NotificationMessageBean below.
		myTextView = (TextView) findViewById(R.id.popnotification);
		myTextView.setVisibility(View.INVISIBLE);
		myImageView = (ImageView) findViewById(R.id.notification_icon);
		myImageView.setVisibility(View.INVISIBLE);
		buttonLayout = (RelativeLayout) findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		
		new NotificationMessageBean(this, R.layout.my_public_file_layout, buttonLayout, myTextView,
				myImageView, shake);
		
		
		mExpandableDrawerMenu = (ExpandableListView) findViewById(R.id.drawer_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Any exception while building the drawer menu is caught and ignored, so the rest of the
		// screen still loads.
		try{
			DrawerMenu.getInstance().getMenu(this, mDrawerLayout, mExpandableDrawerMenu);
		} catch(Exception e){
		}
	
		// pass the device name and uuid on to the detail fragment
		Bundle bundle = new Bundle();
		// The intent must carry extras: getExtras() returns null otherwise, and the getString call
		// would then throw.
		deviceName = getIntent().getExtras().getString("device_name");
		String deviceUUID = getIntent().getExtras().getString("device_uuid");
		bundle.putString("device_name", deviceName);
		bundle.putString("device_uuid", deviceUUID);

		headerTextView.setText(deviceName);
		
		UiUtilities.updateTransfersCounter((TextView)findViewById(R.id.transferCount));
		
		TransferDetailListFragment transferdetailListFragment = new TransferDetailListFragment();
		transferdetailListFragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // This transaction adds no back stack entry, so the first fragment does not count in the
        // back stack check in onClick.
        fragmentTransaction.replace(R.id.phone_container, transferdetailListFragment, "TAG");
		fragmentTransaction.commit();
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_button || v.getId() == R.id.menu_button_layout) {
			mDrawerLayout.openDrawer(mExpandableDrawerMenu);
		} else if (v.getId() == R.id.back_button || v.getId() == R.id.back_button_layout) {
			// With no back stack entries the back control closes the activity; otherwise it pops
			// one entry and stays open.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				finish();
			} else {
				getSupportFragmentManager().popBackStack();
			}
			headerTextView.setText(deviceName);

		}
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Restores the header after the default back handling, as onClick does for the on-screen
		// back control.
		headerTextView.setText(deviceName);
	}

}
