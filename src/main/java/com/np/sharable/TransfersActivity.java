/*
 * Shows the list of current transfers together with share, receive and drawer-menu buttons. The
 * list is rebuilt from DataSource on each resume and whenever a local broadcast on
 * UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER arrives. onCreate binds the views, records the screen
 * size into ImageConstants, sets up the drawer and registers the receiver. onResume reloads the
 * data, hands it to TransfersAdapter through its static setter, and creates the adapter only when
 * none exists. When the data is empty, onResume finishes this screen and starts SplashActivity
 * instead.
 */
package com.np.sharable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.adapter.TransfersAdapter;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.slidingmenu.DrawerMenu;
import com.np.sharable.util.UiUtilities;

import java.util.Vector;

/**
 * The TransfersActivity is the screen where the receive and send buttons and the active transfers can be seen.
 * This screen is shown only while there is at least 1 item in the transfer screen data.
 */
public class TransfersActivity extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	
	/**
	 * Static, so the broadcast receiver and other code can reach it; it is null from onCreate
	 * until the first onResume creates it.
	 */
	public static TransfersAdapter transferNewScreenAdpt;
	/**
	 * Holds the latest rows read from DataSource; each resume and each broadcast replaces it with
	 * a new result rather than editing it.
	 */
	public static Vector<TransfersScreenBean> transferNewScreenListData;
	ListView transferNewScreenList;
	/**
	 * Width is the full display width, while height is a third of the display height; both are
	 * copied into ImageConstants in onCreate.
	 */
	public static int width_physical_pixels;
	public static int height_physical_pixels;	
	public static TextView myTextView ;
	public static ImageView myImageView;
	public static RelativeLayout buttonLayout;
	public static Animation shake;
	public static Context transfersContext;
	public static Display display;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_home_layout);
		transfersContext = this ;
		// Reset so that the next onResume builds a new adapter bound to this instance, instead of
		// reusing one left in the static field by an earlier instance.
		transferNewScreenAdpt = null;
		// The notification text, the icon and the button layout all start hidden;
		// NotificationMessageBean receives them together with the shake animation.
		myTextView = (TextView) this.findViewById(R.id.popnotification);
		myTextView.setVisibility(TextView.INVISIBLE);
		myImageView = (ImageView) this.findViewById(R.id.notification_icon);
		myImageView.setVisibility(ImageView.INVISIBLE);
		buttonLayout = (RelativeLayout) this.findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(RelativeLayout.INVISIBLE);
		display = getWindowManager().getDefaultDisplay();
		width_physical_pixels = display.getWidth();
		// Only a third of the height is kept; for example, a display 1920 pixels high gives 640.
		height_physical_pixels = display.getHeight()/3;
		ImageConstants.HOME_SCREEN_IMAGE_WIDTH = width_physical_pixels ;
		ImageConstants.HOME_SCREEN_IMAGE_HEIGHT = height_physical_pixels ;
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		// The created object is not stored here; it receives the views and the animation to work
		// with.
		new NotificationMessageBean(this, R.layout.transfer_home_layout, buttonLayout, myTextView, myImageView, shake);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.receive).setOnClickListener(this);
        
        findViewById(R.id.slide_menu_button).setOnClickListener(this);
        mExpandableDrawerMenu = ((ExpandableListView) findViewById(R.id.drawer_menu));
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Any exception while building the drawer menu is ignored so that the screen still opens;
        // onResume builds the menu again.
        try{
        	DrawerMenu.getInstance().getMenu(this, mDrawerLayout, mExpandableDrawerMenu);
        }catch(Exception e){
        }
		transferNewScreenList = (ListView)findViewById(R.id.TransferList);
		transferNewScreenList.setOnItemClickListener(this);
		// A transparent divider with zero height hides the lines between rows.
		transferNewScreenList.setDivider(new ColorDrawable(0x00000000));
		transferNewScreenList.setDividerHeight(0);
        // Registered here and removed only in onDestroy, so broadcasts refresh the list for the
        // whole life of the activity, including while it is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(activeTransferReceiver, new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
        
        //update active transfer count     	
        UiUtilities.updateTransfersCounter((TextView)findViewById(R.id.transferCount));
	}

     /**
      * On each broadcast, rebuilds the drawer menu and the counter and reloads the list data, then
      * asks the existing adapter to redraw; it relies on onResume having already created that
      * adapter.
      */
     BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            DrawerMenu.getInstance().getMenu(TransfersActivity.this, mDrawerLayout, mExpandableDrawerMenu);
            UiUtilities.updateTransfersCounter((TextView)findViewById(R.id.transferCount));
    		transferNewScreenListData = DataSource.getInstance(TransfersActivity.this).getTransferNewScreenDatas();
    		TransfersAdapter.setTranasferListData(transferNewScreenListData);
    		transferNewScreenAdpt.notifyDataSetChanged();
        }
    };

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	@Override
	public void onBackPressed() {
			super.onBackPressed();
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is ignored here.
		try{
			LocalBroadcastManager.getInstance(TransfersActivity.this).unregisterReceiver(activeTransferReceiver);
		}catch(IllegalArgumentException ex){}
	}

	private DrawerLayout mDrawerLayout;
    ExpandableListView mExpandableDrawerMenu;
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.slide_menu_button){
			mDrawerLayout.openDrawer(mExpandableDrawerMenu);
		}
		else if (v.getId()==R.id.share) {
			Intent intent = new Intent(TransfersActivity.this, MyDeviceActivity.class);
			intent.putExtra("key", 5);
			startActivity(intent);
		}
		else if (v.getId()==R.id.receive) {
			Intent intent = new Intent(TransfersActivity.this, RemoteDeviceActivity.class);
			startActivity(intent);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/* If no item is left in the transfer screen data, TransfersActivity should not be shown;
		 * SplashActivity is shown instead.
		 */
		transferNewScreenListData = DataSource.getInstance(TransfersActivity.this).getTransferNewScreenDatas();
		// Execution continues after finish(), so the rest of onResume still runs against the empty
		// list.
		if(transferNewScreenListData.size()==0){
			finish();
			Intent intent = new Intent(TransfersActivity.this, SplashActivity.class);
		    // CLEAR_TOP removes the activities above an existing SplashActivity in the task
		    // instead of stacking another copy on top.
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		}
		Log.e("MESSAGE", "On resume called in transfers activity");
		// The drawer views are looked up again only if they are not set; in either case the menu
		// is rebuilt so it reflects the current data.
		if (mDrawerLayout !=null && mExpandableDrawerMenu !=null) {
			DrawerMenu.getInstance().getMenu(this, mDrawerLayout, mExpandableDrawerMenu);
		} else {
			mExpandableDrawerMenu = ((ExpandableListView) findViewById(R.id.drawer_menu));
	        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			DrawerMenu.getInstance().getMenu(this, mDrawerLayout, mExpandableDrawerMenu);
		}
		
		UiUtilities.updateTransfersCounter((TextView)findViewById(R.id.transferCount));
		// The notification views are looked up again and hidden if they are visible, which resets
		// any notification left showing before the pause.
		myTextView = (TextView) this.findViewById(R.id.popnotification);
		if(myTextView.isShown()){
			myTextView.setVisibility(TextView.INVISIBLE);
		}
		myImageView = (ImageView) this.findViewById(R.id.notification_icon);
		if(myImageView.isShown()){
			myImageView.setVisibility(ImageView.INVISIBLE);
		}
		buttonLayout = (RelativeLayout) this.findViewById(R.id.buttonlayout);
		if(buttonLayout.isShown()){
			buttonLayout.setVisibility(RelativeLayout.INVISIBLE);
		}
		
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		new NotificationMessageBean(this, R.layout.transfer_home_layout, buttonLayout, myTextView, myImageView, shake);
		transferNewScreenListData = DataSource.getInstance(TransfersActivity.this).getTransferNewScreenDatas();
		TransfersAdapter.setTranasferListData(transferNewScreenListData);
		// Reuses and reattaches the adapter this instance created earlier; otherwise it creates a
		// new adapter with the fresh data.
		if(transferNewScreenAdpt != null){
			transferNewScreenList.setAdapter(transferNewScreenAdpt);
			transferNewScreenAdpt.notifyDataSetChanged();
		}
		else{
			transferNewScreenAdpt = new TransfersAdapter(this, transferNewScreenListData);
			transferNewScreenList.setAdapter(transferNewScreenAdpt);
		}
	}

}
