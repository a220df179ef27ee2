/*
 * Shows a grid of one remote device's shared images or videos, picked by the "title_id" argument,
 * or an empty-list message when the matching list in RemoteDeviceConstants has no entries. Its
 * views and the grid adapter sit in static fields, so other classes can reach the current screen's
 * widgets. Creating the view wires the share button to the shared selection list in
 * RemoteDeviceExploreAdapter. Pause and resume switch the shared ImageThreadLoader's early-exit
 * flag off and on. Destroy clears the adapter's static selection state and puts the client's name
 * back in the activity header.
 */
package com.np.sharable.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.PushItemList;
import com.np.sharable.R;
import com.np.sharable.RemoteDeviceFileListActivity;
import com.np.sharable.SharedItem;
import com.np.sharable.adapter.RemoteDeviceExploreAdapter;
import com.np.sharable.bean.ImageGalleryBean;
import com.np.sharable.listeners.ClickListener;
import com.np.sharable.remotethumbnails.ImageThreadLoader;
import com.np.sharable.remotethumbnails.ThumbnailWorkerTask;
import com.np.sharable.util.RemoteDeviceConstants;
import com.np.sharable.util.UiUtilities;

import java.util.ArrayList;
import java.util.Vector;

public class RemoteDevicePublicFilesGridDetailFragment extends Fragment {

	/**
	 * These static view fields are overwritten on every onCreateView and again in onResume, so
	 * they always point at the views of whichever instance ran last.
	 */
	public static RelativeLayout buttonLayout;
	public static TextView myTextView;
	public static ImageView myImageView;
	public static ImageButton shareBtn;
	public static GridView imagegrid;
	/**
	 * Only read here, never assigned, so it must be set before onCreateView for the grid to show
	 * items. If it is null, the grid gets no adapter and the refresh in onResume is skipped.
	 */
	public static RemoteDeviceExploreAdapter mRemoteDeviceExploreAdapter;

	public static LinearLayout helpTitleLayout;
	public static TextView helpTitleTextView;

	public String[] arrPath;
	ArrayList<ImageGalleryBean> imageBeanList = null;
	public Bitmap[] thumbnails;
	TextView emptyGridTextView;
	public boolean[] thumbnailsselection;
	public int count;
	/**
	 * Replaced with a new empty list each time the view is created, so no selection carries over
	 * from an earlier instance.
	 */
	public static ArrayList<Integer> selectedPosList = null;
	ArrayList<String> selectedImagePath;
	Vector<SharedItem> itemVector;
	View view;
	PushItemList itemList;
	ThumbnailWorkerTask mThumbnailWorkerTask;
	ImageView closedButton = null;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	Button publicBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.remote_device_file_viewergrid_activity, null);

		// Both typefaces are loaded from assets again on every view creation.
		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

		helpTitleLayout = (LinearLayout) view.findViewById(R.id.help_title_layout);
		helpTitleTextView = (TextView) view.findViewById(R.id.help_title_textview);
		helpTitleTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		myTextView = (TextView) view.findViewById(R.id.popnotification);
		// The notification text, icon and button bar start hidden; onResume hides them again if
		// they are showing.
		myTextView.setVisibility(View.INVISIBLE);
		myImageView = (ImageView) view.findViewById(R.id.notification_icon);
		myImageView.setVisibility(View.INVISIBLE);
		buttonLayout = (RelativeLayout) view.findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);
		imagegrid = (GridView) view.findViewById(R.id.gridview);
		emptyGridTextView = (TextView) view
				.findViewById(R.id.empty_grid_message);
		emptyGridTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		imageBeanList = new ArrayList<ImageGalleryBean>();
		selectedPosList = new ArrayList<Integer>();
		selectedImagePath = new ArrayList<String>();
		closedButton = (ImageView) view.findViewById(R.id.menu_button);

		itemVector = new Vector<SharedItem>();
		itemList = new PushItemList();

		// Attaching the share click listener to the share button
		shareBtn = ((ImageButton) view.findViewById(R.id.share_button));
		shareBtn.setVisibility(View.GONE);
		// The listener gets the static client and the adapter's selection list as they stand now.
		// onDestroy empties that same list with clear() rather than replacing it.
		shareBtn.setOnClickListener(new ClickListener(RemoteDeviceFileListActivity.client,
				RemoteDeviceExploreAdapter.selectedSharedItems, getActivity(), imagegrid));

		/* Fetching values from previous fragment */
		int id = this.getArguments().getInt("title_id");

		if (id == RemoteDeviceExploreAdapter.IMAGE) {

			// With no remote images the grid and help header are hidden and the message shows
			// instead. The VIDEO branch below does the same with the video list and its own text.
			if (RemoteDeviceConstants.clientImageList.size() == 0) {
				imagegrid.setVisibility(View.GONE);
				((ImageButton) view.findViewById(R.id.share_button))
						.setVisibility(View.GONE);
				emptyGridTextView
						.setText(getString(R.string.no_photos_remote_device));
				emptyGridTextView.setVisibility(View.VISIBLE);
				helpTitleLayout.setVisibility(View.GONE);
			} else {
				emptyGridTextView.setVisibility(View.GONE);
				imagegrid.setVisibility(View.VISIBLE);
				((ImageButton) view.findViewById(R.id.share_button))
						.setVisibility(View.GONE);
				helpTitleLayout.setVisibility(View.VISIBLE);
			}
		}

		else if (id == RemoteDeviceExploreAdapter.VIDEO) {
			if (RemoteDeviceConstants.clientVideoList.size() == 0) {
				imagegrid.setVisibility(View.GONE);
				((ImageButton) view.findViewById(R.id.share_button))
						.setVisibility(View.GONE);
				emptyGridTextView
						.setText(getString(R.string.no_videos_remote_device));
				emptyGridTextView.setVisibility(View.VISIBLE);
				helpTitleLayout.setVisibility(View.GONE);
			} else {
				emptyGridTextView.setVisibility(View.GONE);
				imagegrid.setVisibility(View.VISIBLE);
				((ImageButton) view.findViewById(R.id.share_button))
						.setVisibility(View.GONE);
				helpTitleLayout.setVisibility(View.VISIBLE);
			}
		}

		// Attached whatever the branch, so the hidden grid of an empty list still holds the
		// adapter.
		imagegrid.setAdapter(mRemoteDeviceExploreAdapter);

		mThumbnailWorkerTask = new ThumbnailWorkerTask(getActivity());

		// Both scroll callbacks are empty, so scrolling triggers no extra thumbnail work.
		imagegrid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Fetching Active Transfer Count from Clients Vector through Handler
		UiUtilities.updateTransfersCounter((TextView) view
				.findViewById(R.id.transferCount));

		return view;

	}

	/*
	 * Overriding onStart method
	 */
	@Override
	public void onStart() {

		super.onStart();

	}

	/*
	 * Stopping thumbnail loading tasks while paused.
	 */
	public void onPause() {
		super.onPause();
		// The loader is a shared instance per activity lookup, so this stops pending thumbnail
		// work for every user of it until onResume clears the flag.
		ImageThreadLoader.getInstance(getActivity()).setExitTasksEarly(true);
	}

	/*
	 * Resuming thumbnail loading and refreshing the screen.
	 */
	public void onResume() {
		super.onResume();
		ImageThreadLoader.getInstance(getActivity()).setExitTasksEarly(false);

		/*
		 * Refreshing the grid
		 */
		if (mRemoteDeviceExploreAdapter != null)
			mRemoteDeviceExploreAdapter.notifyDataSetChanged();

		// Fetching Active Transfer Count from Clients Vector through Handler
		UiUtilities.updateTransfersCounter((TextView) view
				.findViewById(R.id.transferCount));

		// For notification Effect
		RemoteDevicePublicFilesGridDetailFragment.myTextView = (TextView) view
				.findViewById(R.id.popnotification);
		if (RemoteDevicePublicFilesGridDetailFragment.myTextView.isShown()) {
			RemoteDevicePublicFilesGridDetailFragment.myTextView
					.setVisibility(View.INVISIBLE);
		}
		RemoteDevicePublicFilesGridDetailFragment.myImageView = (ImageView) view
				.findViewById(R.id.notification_icon);
		if (RemoteDevicePublicFilesGridDetailFragment.myImageView.isShown()) {
			RemoteDevicePublicFilesGridDetailFragment.myImageView
					.setVisibility(View.INVISIBLE);
		}
		RemoteDevicePublicFilesGridDetailFragment.buttonLayout = (RelativeLayout) view
				.findViewById(R.id.buttonlayout);
		if (RemoteDevicePublicFilesGridDetailFragment.buttonLayout.isShown()) {
			RemoteDevicePublicFilesGridDetailFragment.buttonLayout
					.setVisibility(View.INVISIBLE);
		}

	}

	/*
	 * Overriding life cycle method onDestroy() for the fragment, stopping
	 * thumbnail tasks, clearing the selection and restoring the header text.
	 */
	public void onDestroy() {

		super.onDestroy();

		// Stopping thumbnail loading tasks
		ImageThreadLoader.getInstance(getActivity()).setExitTasksEarly(true);

		// An IllegalArgumentException from unregistering is swallowed so the rest of the teardown
		// still runs.
		try {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(activeTransferReceiver);
		} catch (IllegalArgumentException e) {
		}

		// Resets the adapter's static select-all flag and selection, so the next grid opens with
		// nothing selected.
		RemoteDeviceExploreAdapter.isSelectAll = false;
		RemoteDeviceExploreAdapter.selectedSharedItems.clear();
		try {
			// A null name leaves the header unchanged. A null client or header is caught and
			// logged, so onDestroy finishes either way.
			String clientName = RemoteDeviceFileListActivity.client.getName();

			if (clientName != null)
				RemoteDeviceFileListActivity.headerTextView.setText(clientName);

		} catch (NullPointerException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * BroadCast Receiver onReceive method to set number of currently active
	 * transfers.
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {

			// Updating Active Transfer Count
			UiUtilities.updateTransfersCounter((TextView) view
					.findViewById(R.id.transferCount));

		}
	};
}
