/*
 * Shows the About screen: it fills the header, version, contact, website and credits text with
 * bundled Lato fonts, colours and underlines the contact address, and turns the website text into
 * a link. A tap on the contact text starts an email send intent, the menu controls open the
 * navigation drawer and the back controls finish the activity. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, rebuilds the drawer and the transfer counter
 * whenever the active-transfer count filter fires. The notification views are hidden and handed to
 * a NotificationMessageBean in both onCreate and onResume.
 */
package com.np.sharable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.slidingmenu.DrawerMenu;
import com.np.sharable.util.UiUtilities;

import java.util.regex.Pattern;

/**
 * Acts as its own click listener, so every clickable view below routes to onClick, which branches
 * on the view id.
 */
public class AboutActivity extends FragmentActivity implements View.OnClickListener{
	ImageView backButton;
	ImageView menuButton;
	TextView headerTextView;
	TextView versionTextView;
	TextView feedBackTextView;
	TextView sharableSiteTextView;
	TextView createdByTextView;
	String feedBack = null;
	String sharableWebsite=null;
	String createdBy=null;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	/**
	 * These public static notification views and the animation are reassigned in onCreate and
	 * onResume, so they refer to whichever AboutActivity instance ran those methods last, not to
	 * one per instance.
	 */
	public static  RelativeLayout buttonLayout;
	
	public static  ImageView myImageView;
	public static  TextView myTextView;
	public static Animation shake;
	private DrawerLayout mDrawerLayout;
	private ExpandableListView mExpandableDrawerMenu;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, which would otherwise return null
		// and fail on the first setter call.
		setContentView(R.layout.aboutscreenlayout);
		mExpandableDrawerMenu = (ExpandableListView) findViewById(R.id.drawer_menu);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Builds the drawer contents into the found layout and list; the broadcast receiver
		// repeats this call so the menu follows later transfer changes.
		DrawerMenu.getInstance().getMenu(this,mDrawerLayout, mExpandableDrawerMenu);
		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(this.getAssets(), "fonts/Lato-Light.ttf");
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(this.getAssets(), "fonts/Lato-Regular.ttf");
		
		menuButton = (ImageView) findViewById(R.id.menu_button);
		menuButton.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		RelativeLayout backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_layout);
		backButtonLayout.setOnClickListener(this);

		RelativeLayout menuButtonLayout = (RelativeLayout) findViewById(R.id.menu_button_layout);
		menuButtonLayout.setOnClickListener(this);

		headerTextView = (TextView) findViewById(R.id.header_text);
		headerTextView.setTypeface(SHARABLE_HEADER_TEXT_FONT);
		headerTextView.setText(getString(R.string.about));

		versionTextView = (TextView) findViewById(R.id.version_text);
		versionTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		versionTextView.setText(getString(R.string.app_version));
		
		myTextView=(TextView)findViewById(R.id.popnotification);
			myTextView.setVisibility(View.INVISIBLE);
			
			myImageView=(ImageView)findViewById(R.id.notification_icon);
			myImageView.setVisibility(View.INVISIBLE);
			
			buttonLayout=(RelativeLayout)findViewById(R.id.buttonlayout);
			buttonLayout.setVisibility(View.INVISIBLE);	
			
			shake = AnimationUtils.loadAnimation(this,
					R.anim.hyperspace_jump);
			
			// The bean is not stored in a field; it receives the hidden notification views and the
			// shake animation, and the same construction is repeated in onResume.
			NotificationMessageBean notification = new NotificationMessageBean(AboutActivity.this,R.layout.aboutscreenlayout,buttonLayout,myTextView,myImageView,shake);
			
			
			
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// activity's whole life, including while it is in the background.
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(activeTransferReceiver, new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));

		UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
			
		feedBack="Support and Contact"+"\n"+"contact@app.example";
		sharableWebsite = "Website"+"\n"+"www.app.example";
		createdBy = getString(R.string.created_by)+"\n"+getString(R.string.all_rights_reserved);
		
		feedBackTextView = (TextView) findViewById(R.id.feedback_text);
		feedBackTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		feedBackTextView.setOnClickListener(this);
		
		sharableSiteTextView = (TextView) findViewById(R.id.sharable_site_text);
		sharableSiteTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		
		createdByTextView = (TextView) findViewById(R.id.created_by_text);
		createdByTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		
		feedBackTextView.setText(feedBack);
		sharableSiteTextView.setText(sharableWebsite);
		createdByTextView.setText(createdBy);
		
		// Highlight the trailing 19-character contact address
		Spannable feedBackString = new SpannableString(feedBack);
		// Worked example: the heading is 19 characters plus the newline, so the string is 39
		// characters long and both spans run from index 20 to 39, covering just the address.
		feedBackString.setSpan(new ForegroundColorSpan(Color.BLUE), feedBack.length()-19, feedBack.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		feedBackString.setSpan(new UnderlineSpan(), feedBack.length()-19, feedBack.length(),0);
		// Clearing the text and then appending the spannable replaces the plain string set above
		// with the styled one.
		feedBackTextView.setText("");
		feedBackTextView.append(feedBackString);
		
		Pattern pattern2 = Pattern.compile("www.app.example");
		// Text matched by the pattern becomes a link whose URL is the matched text with the http
		// scheme in front.
		Linkify.addLinks(sharableSiteTextView, pattern2, "http://");
	}
	
	public void onClick(View v){
		if(v.getId() == R.id.feedback_text){
			try
			{
				// Any exception from building or starting the send intent, such as no installed
				// app being able to handle it, is dropped, so the tap then does nothing.
				sendFeedBack();
            }
			catch(Exception ex)
			{
				
			}
		}
		else if(v.getId() == R.id.menu_button || v.getId() == R.id.menu_button_layout){
			mDrawerLayout.openDrawer(mExpandableDrawerMenu);
		}
		else if(v.getId() == R.id.back_button || v.getId() == R.id.back_button_layout){
			finish();
		}		
	}
	
	
	/**
	 * Starts the send intent directly, without a chooser; the recipient array, subject and body
	 * text prefill the compose screen of whichever app handles it.
	 */
	public void sendFeedBack(){
		Intent contactEmailIntent = new Intent(Intent.ACTION_SEND);		
		String[] conatctEmailList = {"contact@app.example"};		
		contactEmailIntent.putExtra(Intent.EXTRA_EMAIL, conatctEmailList);
		contactEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "My Feedback");
		contactEmailIntent.setType("plain/text");		
		contactEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Your Feedback here.");		
		startActivity(contactEmailIntent);
	}
	
	/**
	 * Runs for each local broadcast that matches the transfer count filter, refreshing the drawer
	 * menu and the counter text for this screen.
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			DrawerMenu.getInstance().getMenu(AboutActivity.this, mDrawerLayout, mExpandableDrawerMenu);
			UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
		}
	};
	
	 @Override
	 protected void onResume() {
		 super.onResume();
		 // Each view is looked up again so the static fields point at this instance before they
		 // are hidden.
		 myTextView=(TextView)findViewById(R.id.popnotification);
		 if(myTextView.isShown()){
			 myTextView.setVisibility(View.INVISIBLE);
		 }
		 myImageView=(ImageView)findViewById(R.id.notification_icon);
		 if(myImageView.isShown()){
			 myImageView.setVisibility(View.INVISIBLE);
		 }
		 buttonLayout=(RelativeLayout)findViewById(R.id.buttonlayout);
		 if(buttonLayout.isShown()){
			 buttonLayout.setVisibility(View.INVISIBLE);
		 }
		 shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		 // A fresh animation and bean are created on every resume, not only on the first one.
		 NotificationMessageBean notification = new NotificationMessageBean(AboutActivity.this,R.layout.aboutscreenlayout,buttonLayout,myTextView,myImageView,shake);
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
}
