/*
 * Shows a remote device's music or contacts in a list. The adapter comes from the static field the
 * caller sets, and title_id picks the category. If the matching shared list is empty, it shows an
 * empty message in place of the list. Many views are kept in static fields so other code can reach
 * them; each view creation or resume rebinds them to this instance. On destroy it resets the
 * adapter's shared selection state and restores the device name in the header.
 */
package com.np.sharable.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.RemoteDeviceFileListActivity;
import com.np.sharable.adapter.RemoteDeviceExploreAdapter;
import com.np.sharable.listeners.ClickListener;
import com.np.sharable.util.RemoteDeviceConstants;
import com.np.sharable.util.UiUtilities;

public class RemoteDevicePublicFilesListViewDetailFragment extends Fragment {

	View view = null;
	public static ImageView myImageView;
	public static TextView myTextView;
	
	public static ListView musicList;
	public static ImageButton downloadButton;
	/**
	 * Must be assigned before onCreateView, which sets it on the list as is.
	 */
	public static RemoteDeviceExploreAdapter mRemoteDevieFileViewAdapter;
	TextView emptyListMsgTextView;
	public static LinearLayout helpTitleLayout;
	public static TextView helpTitleTextView;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	public static Animation shake;
	public static RelativeLayout buttonLayout;
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public RemoteDevicePublicFilesListViewDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(
				R.layout.remote_device_fileviewer_list_activity_layout, null);
		
		this.SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/Lato-Light.ttf");
		this.SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Lato-Regular.ttf");
		
		helpTitleLayout = (LinearLayout)view.findViewById(R.id.help_title_layout);
		helpTitleTextView = (TextView)view.findViewById(R.id.help_title_textview);
		helpTitleTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		
		// The pop-up notification icon, its text and the button bar all start hidden.
		myTextView =(TextView)view.findViewById(R.id.popnotification); 
		myTextView.setVisibility(View.INVISIBLE);
		
		myImageView = (ImageView)view.findViewById(R.id.notification_icon);
				myImageView.setVisibility(View.INVISIBLE);
				
		buttonLayout=(RelativeLayout)view.findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);
		
		emptyListMsgTextView = (TextView)view.findViewById(R.id.empty_contact_list_message);
		
		musicList=(ListView)view.findViewById(R.id.contact_list);
		musicList.setAdapter(mRemoteDevieFileViewAdapter);
		
		// The share button stays hidden in every branch below, and its listener gets the client,
		// the shared selection set and this list.
		downloadButton = (ImageButton)view.findViewById(R.id.share_button);
		downloadButton.setVisibility(View.GONE);
		((ImageButton)view.findViewById(R.id.share_button)).setOnClickListener(new ClickListener(
			RemoteDeviceFileListActivity.client, RemoteDeviceExploreAdapter.selectedSharedItems, getActivity(), musicList));
		
		// Arguments must be set by the creator; getInt returns 0 when title_id is missing.
		Bundle mBundle = getArguments();
		int temp = mBundle.getInt("title_id");
		
		// Example: title_id MUSIC with clientAudioList of size 0 hides the list and help title and
		// shows the no_music_remote_device text; size 3 shows the list and help title instead.
		if (temp == RemoteDeviceExploreAdapter.MUSIC)
		{
			if (RemoteDeviceConstants.clientAudioList.size() == 0)
			{
				musicList.setVisibility(View.GONE);
				((ImageButton)view.findViewById(R.id.share_button)).setVisibility(View.GONE);
				emptyListMsgTextView.setText(getString(R.string.no_music_remote_device));
				emptyListMsgTextView.setVisibility(View.VISIBLE);
				helpTitleLayout.setVisibility(View.GONE);
			}
			else
			{
				emptyListMsgTextView.setVisibility(View.GONE);
				musicList.setVisibility(View.VISIBLE);
				((ImageButton)view.findViewById(R.id.share_button)).setVisibility(View.GONE);
				helpTitleLayout.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// A title_id other than MUSIC or CONTACT changes no visibility here and keeps the
			// layout's own settings.
			if (temp == RemoteDeviceExploreAdapter.CONTACT)
			{
				if (RemoteDeviceConstants.clientContactList.size() == 0)
				{
					musicList.setVisibility(View.GONE);
					((ImageButton)view.findViewById(R.id.share_button)).setVisibility(View.GONE);
					emptyListMsgTextView.setText(getString(R.string.no_contacts_remote_device));
					emptyListMsgTextView.setVisibility(View.VISIBLE);
					helpTitleLayout.setVisibility(View.GONE);
				}
				else
				{
					emptyListMsgTextView.setVisibility(View.GONE);
					musicList.setVisibility(View.VISIBLE);
					((ImageButton)view.findViewById(R.id.share_button)).setVisibility(View.GONE);
					helpTitleLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		
		
		// The transfer counter is refreshed here and again on every resume.
		UiUtilities.updateTransfersCounter((TextView) view.findViewById(R.id.transferCount));
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UiUtilities.updateTransfersCounter((TextView) view.findViewById(R.id.transferCount));
		 // Rebinds the static view fields to this instance's view and hides the notification views
		 // and button bar if they are showing.
		 myTextView = (TextView) view.findViewById(R.id.popnotification); if (myTextView.isShown()) { myTextView.setVisibility(View.INVISIBLE); }
		   myImageView = (ImageView) view.findViewById(R.id.notification_icon); if (myImageView.isShown() ) { myImageView.setVisibility(View.INVISIBLE); } 
		   buttonLayout = (RelativeLayout) view.findViewById(R.id.buttonlayout);
		   if (buttonLayout.isShown() ) { buttonLayout.setVisibility(View.INVISIBLE); }
		   
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the selection set that the share listener was given at creation, so no items stay
		// selected for the next screen.
		RemoteDeviceExploreAdapter.isSelectAll = false;
		RemoteDeviceExploreAdapter.selectedSharedItems.clear();
		
		try {
			// Puts the device name back into the header that the category tap replaced; a null
			// name leaves the header unchanged.
			String temp = RemoteDeviceFileListActivity.client.getName();
			if (temp != null) {
				RemoteDeviceFileListActivity.headerTextView.setText(temp);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
