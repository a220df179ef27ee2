/*
 * Runs a "tell friends" screen: it styles a header and prompt text, opens a side drawer menu, and
 * sends an HTML email recommending the app through an ACTION_SEND intent. Notification popup views
 * are hidden and handed, together with a shake animation, to a NotificationMessageBean in onCreate
 * and again in each onResume. A local broadcast receiver is registered in onCreate and
 * unregistered in onDestroy; on each active-transfer broadcast it rebuilds the drawer menu and
 * refreshes the transfer counter.
 */
package com.np.sharable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.slidingmenu.DrawerMenu;
import com.np.sharable.util.UiUtilities;

public class TellFriendsActivity extends FragmentActivity implements View.OnClickListener{
	
	TextView headerTextView;
	ImageView menuButton;
	ImageView backButton;
	
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	TextView appLikeTextView;
	/**
	 * These popup fields are public static, so any class can reach them; each onCreate and
	 * onResume overwrites them with the views of the instance being created or resumed.
	 */
	public static TextView myTextView;
	Button tellFriendsButton;
	
	// notification popup views
	public static ImageView myImageView;
	public static RelativeLayout buttonLayout;
	public static Animation shake;
	
	private DrawerLayout mDrawerLayout;
	private ExpandableListView mExpandableDrawerMenu;	

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tell_friends_layout);
		
		mExpandableDrawerMenu = (ExpandableListView) findViewById(R.id.drawer_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Both drawer views must be looked up first, because the menu is built from them; the
		// receiver below rebuilds it with the same two views.
		DrawerMenu.getInstance().getMenu(this, mDrawerLayout, mExpandableDrawerMenu);
		
		// Both fonts are loaded from assets: the light face goes to the header and the regular
		// face to the prompt text.
		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
	    
		menuButton = (ImageView) findViewById(R.id.menu_button);
		menuButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		
		// The icons and their enclosing layouts all use this activity as click listener, so
		// onClick has to accept either id for the menu and for back.
		RelativeLayout backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_layout);
		backButtonLayout.setOnClickListener(this);
		RelativeLayout menuButtonLayout = (RelativeLayout) findViewById(R.id.menu_button_layout);
		menuButtonLayout.setOnClickListener(this);
		
		headerTextView = (TextView) findViewById(R.id.header_text);
		headerTextView.setTypeface(SHARABLE_HEADER_TEXT_FONT);
		headerTextView.setText(getString(R.string.tell_friends));
		
		appLikeTextView = (TextView) findViewById(R.id.sharable_like_text);
		appLikeTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		appLikeTextView.setText("Do you find Sharable meets your need perfectly ?");
		
		tellFriendsButton = (Button) findViewById(R.id.tell_friend_button);
		tellFriendsButton.setOnClickListener(this);
		
		// The popup text, icon and button layout all start invisible.
		myTextView = (TextView) findViewById(R.id.popnotification);
		myTextView.setVisibility(View.INVISIBLE);
		myImageView = (ImageView) findViewById(R.id.notification_icon);
		myImageView.setVisibility(View.INVISIBLE);
		buttonLayout = (RelativeLayout) findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		
		// The new object is not stored in any field.
		new NotificationMessageBean(this, R.layout.tell_friends_layout, buttonLayout, myTextView,
				myImageView, shake);
		
		// The counter is filled in right after registering, so it is correct before any broadcast
		// arrives.
		LocalBroadcastManager.getInstance(this).registerReceiver(activeTransferReceiver,
			      new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
			UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
	}

	@Override
	public void onClick(View v){
		if(v.getId() == R.id.tell_friend_button) {
			sendMailToTellFriends();
		} else if (v.getId() == R.id.menu_button || v.getId() == R.id.menu_button_layout) {
			mDrawerLayout.openDrawer(mExpandableDrawerMenu);
		} else if (v.getId() == R.id.back_button || v.getId() == R.id.back_button_layout) {
			finish();
		}
	}

	/**
	 * The HTML body is started here, and the closing link and tags are appended below before
	 * everything is converted into the intent's text extra.
	 */
	private void sendMailToTellFriends(){
		String body = "<html><body style='margin:0px;padding-bottom:0;'>"
	            + "<br /><p>Hi,</p><br />"
				+ "<p><b>I would like to recommend you to use Sharable. Sharable is available for the Windows, Mac, Android and " +
				"iPhone. You can download these versions by visiting given website.</b></p>";

	    String[] conatctEmailList;

		Intent contactEmailIntent = new Intent(Intent.ACTION_SEND);
	    conatctEmailList = new String[]{""};
	    contactEmailIntent.putExtra(Intent.EXTRA_EMAIL, conatctEmailList);
	    contactEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "Try Sharable");
		contactEmailIntent.setType("text/html");
		StringBuffer sb = new StringBuffer();
		sb.append(body);
		sb.append("<br /><br />");
		sb.append("<b>");
		sb.append("<font color='black'>");
		sb.append("<a href=");
		sb.append("http://www.app-site.example/");
		sb.append(">");
		sb.append("app-site.example</a>");
		sb.append("</b>");
		sb.append("</body>");
		sb.append("</html>");
		// Html.fromHtml turns the markup into styled Spanned text, so the extra carries formatted
		// text rather than raw tags.
		contactEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()));
	    startActivity(contactEmailIntent);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// The static fields are pointed back at this instance's views, and any popup view still
		// visible is hidden again before a fresh NotificationMessageBean is built.
		myTextView = (TextView) findViewById(R.id.popnotification);
		if(myTextView.isShown())
			myTextView.setVisibility(View.INVISIBLE);
		myImageView = (ImageView) findViewById(R.id.notification_icon);
		if(myImageView.isShown())
			myImageView.setVisibility(View.INVISIBLE);
		buttonLayout = (RelativeLayout) findViewById(R.id.buttonlayout);
		if(buttonLayout.isShown())
			buttonLayout.setVisibility(View.INVISIBLE);
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		
		new NotificationMessageBean(this, R.layout.tell_friends_layout, buttonLayout, myTextView,
				myImageView, shake);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any IllegalArgumentException from unregistering is ignored, so onDestroy still
		// completes.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					activeTransferReceiver);
		} catch (IllegalArgumentException e) {
		}

	}

	/**
	 * This field is set when the instance is constructed, before onCreate registers it, so the
	 * receiver object is already there at registration.
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// rebuild the drawer menu and refresh the transfer counter
			DrawerMenu.getInstance().getMenu(TellFriendsActivity.this, mDrawerLayout, mExpandableDrawerMenu);
			UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
		}
	};
}
