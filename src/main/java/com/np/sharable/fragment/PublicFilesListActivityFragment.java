/*
 * Shows a list of four shared-item categories (Photos, Videos, Music, Contacts) with per-category
 * counts read from the database, and opens a detail fragment when a row is tapped.
 * onActivityCreated finds the widgets, fills the static screen-size and notification-view fields,
 * builds the drawer menu, registers a local broadcast receiver that refreshes the drawer and
 * transfer counter, and then starts GetLOFTask. The task shows a progress dialog, queries the
 * counts off the UI thread, and in onPostExecute builds the row beans and sets the adapter, unless
 * the fragment has lost its activity or view in the meantime. onResume looks up the drawer and
 * notification views again, and onDestroyView unregisters the receiver. Row order in onPostExecute
 * must match the positions handled in onListItemClick.
 */
package com.np.sharable.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.adapter.MyPublicFileAdapter;
import com.np.sharable.bean.MyPublicFileBean;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;
import com.np.sharable.slidingmenu.DrawerMenu;
import com.np.sharable.util.Mime;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The public static fields are shared by every instance of this fragment, and each
 * onActivityCreated or onResume overwrites them with the current instance's views and sizes.
 */
public class PublicFilesListActivityFragment extends ListFragment {

	/** Instance of logger class */
	private static Logger logger = null;

	static {
		// Runs once when the class loads; if getInstance throws IOException the exception is
		// swallowed and logger stays null.
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {

		}
	}
	// Building our own Drawer Menu
	private DrawerLayout mDrawerLayout;
	private ExpandableListView mExpandableDrawerMenu;
	public static Display display = null;
	public static Animation shake;
	public static RelativeLayout buttonLayout;
	public static TextView myTextView;
	public static ImageView myImageView;
	/**
	 * Set in onActivityCreated to a quarter of the display width and to the full display height,
	 * e.g. a display 1080 pixels wide gives 270.
	 */
	public static int width_physical_pixels = 0;
	public static int height_physical_pixels = 0;
	// Instantiating any widget present.
	ListView listView;
	TextView headerTextView;
	View view;
	MyPublicFileAdapter adapter = null;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;

	TextView itemTypeTextView = null;
	TextView itemCountTextView = null;
	SharedItem item; // instance of class SharedItem
	ArrayList<MyPublicFileBean> listofpublicbean = null;
	MyPublicFileBean publicFileBean = null;

	/**
	 * Replaced from the background thread in doInBackground with the database list for type id 3.
	 */
	public Vector<SharedItem> sharedItemList = new Vector<SharedItem>();

	/*
	 * Inflating the fragment layout.
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, and kept in a field because onActivityCreated, onResume and the
		// broadcast receiver all find their widgets through it.
		view = inflater.inflate(
				R.layout.my_public_file_list_fragment_layout, null);
		return view;
	}

	/*
	 * Setting up the widgets and starting the loading of the file type counts.
	 */

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Lato-Light.ttf");

		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Lato-Regular.ttf");

		display = getActivity().getWindowManager().getDefaultDisplay();
		PublicFilesListActivityFragment.width_physical_pixels = display
				.getWidth() / 4;
		PublicFilesListActivityFragment.height_physical_pixels = display
				.getHeight();

		// The notification text, icon and button layout start hidden. They are then passed to
		// NotificationMessageBean with the shake animation; that instance is held only in a local,
		// so any effect comes from its constructor.
		myTextView = (TextView) view.findViewById(R.id.popnotification);
		myTextView.setVisibility(View.INVISIBLE);
		myImageView = (ImageView) view.findViewById(R.id.notification_icon);
		myImageView.setVisibility(View.INVISIBLE);
		buttonLayout = (RelativeLayout) view.findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);

		listView = (ListView) view.findViewById(R.id.list);

		PublicFilesListActivityFragment.shake = AnimationUtils.loadAnimation(
				getActivity(), R.anim.hyperspace_jump);

		@SuppressWarnings("unused")
		NotificationMessageBean bean = new NotificationMessageBean(
				getActivity(), R.layout.my_public_file_layout, buttonLayout,
				myTextView, myImageView,
				PublicFilesListActivityFragment.shake);

		// Building our own Drawer Menu
		mExpandableDrawerMenu = (ExpandableListView) view
				.findViewById(R.id.drawer_menu);
		// Stored in fields so that the receiver and onResume can rebuild the drawer menu with the
		// same views.
		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);

		// Initializing Singleton class
		DrawerMenu.getInstance().getMenu(getActivity(), mDrawerLayout,
				mExpandableDrawerMenu);

		/* Fetching the instance of widget present on the screen */
		headerTextView = (TextView) view.findViewById(R.id.header_text);

		itemTypeTextView = (TextView) view.findViewById(R.id.item_type_name);
		itemCountTextView = (TextView) view.findViewById(R.id.item_count);
		// Only the count view is null-checked here; the other lookups assume the layout contains
		// their ids.
		if (itemCountTextView != null) {
			itemCountTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		}

		// Registering Receiver for active transfers fetching
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				activeTransferReceiver,
				new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
		// Fetching Active Transfer Count from Clients Vector through Handler
		UiUtilities.updateTransfersCounter((TextView) view
				.findViewById(R.id.transferCount));

		// Runs after the receiver is registered. The argument 0 is read by doInBackground only to
		// log it.
		new GetLOFTask().execute(0);
	}

	/**
	 * The count fields are written in doInBackground and read in onPostExecute; AsyncTask runs
	 * onPostExecute on the UI thread after doInBackground returns, so the values are set by then.
	 */
	class GetLOFTask extends AsyncTask<Integer, Void, Boolean> {

		ProgressDialog dialog;

		Mime mime = null;

		String mimeType = null;

		int imagecount = 0;
		int videocount = 0;
		int musiccount = 0;
		int contactcount = 0;
		int otherFilesCount = 0;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			dialog = new ProgressDialog(
					PublicFilesListActivityFragment.this.getActivity());
			dialog.setMessage(getString(R.string.progress_dialog_waitmsg));

			mime = Mime.getInstance(getActivity());
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			// The parameter only feeds the log line and does not affect which rows are queried.
			int paramval = params[0];
			ObelixUtil.printLog(logger, "baseid.." + paramval);

			/* Fetching SharedItem List from the Database */

			sharedItemList = DataSource.getInstance(getActivity())
					.getSharedItemList(3);

			// Type ids 3, 4, 2 and 1 give the Photos, Videos, Music and Contacts counts.
			// onListItemClick passes the same ids as FileTypeKeyID for positions 0 to 3.
			imagecount = DataSource.getInstance(getActivity())
					.getShareFilesTypeCount(3);
			videocount = DataSource.getInstance(getActivity())
					.getShareFilesTypeCount(4);
			musiccount = DataSource.getInstance(getActivity())
					.getShareFilesTypeCount(2);
			contactcount = DataSource.getInstance(getActivity())
					.getShareFilesTypeCount(1);

			// The result is always false, and onPostExecute does not read it.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The order of the adds fixes the list positions 0 to 3 that onListItemClick relies
			// on. Counts become text by concatenation, e.g. 12 becomes "12".
			listofpublicbean = new ArrayList<MyPublicFileBean>();
			publicFileBean = new MyPublicFileBean();
			publicFileBean.setItemName("Photos");
			publicFileBean.setCount("" + imagecount);
			publicFileBean.setItemResourceId(R.drawable.photos);
			listofpublicbean.add(publicFileBean);

			publicFileBean = new MyPublicFileBean();
			publicFileBean.setItemName("Videos");
			publicFileBean.setCount("" + videocount);
			publicFileBean.setItemResourceId(R.drawable.videos);
			listofpublicbean.add(publicFileBean);

			publicFileBean = new MyPublicFileBean();
			publicFileBean.setItemName("Music");
			publicFileBean.setCount("" + musiccount);
			publicFileBean.setItemResourceId(R.drawable.music);
			listofpublicbean.add(publicFileBean);

			publicFileBean = new MyPublicFileBean();
			publicFileBean.setItemName("Contacts");
			publicFileBean.setCount("" + contactcount);
			publicFileBean.setItemResourceId(R.drawable.ic_launcher);
			listofpublicbean.add(publicFileBean);

			// If the fragment was detached while the task ran, the dialog is dismissed and the
			// list is left alone. IllegalArgumentException is caught because dismissing a dialog
			// whose window is gone can throw it.
			if (getActivity() == null || getView() == null) {
				try {
					dialog.dismiss();
				} catch (IllegalArgumentException e) {
				}
				return;
			}

			adapter = new MyPublicFileAdapter(PublicFilesListActivityFragment.this.getActivity(), listofpublicbean);

			// The adapter goes on the list returned by getListView, which replaces the listView
			// found in onActivityCreated.
			listView = getListView();
			listView.setAdapter(adapter);
			dialog.dismiss();
		}

	}

	/**
	 * BroadCast Receiver onReceive method to set number of currently active
	 * transfers.
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {

		// Fires for each ACTIVE_TRANSFER_COUNT_FILTER broadcast and rebuilds the drawer and
		// transfer counter through the fields set in onActivityCreated.
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Initializing Singleton class
			DrawerMenu.getInstance().getMenu(getActivity(), mDrawerLayout,
					mExpandableDrawerMenu);

			// Updating Active Transfer Count
			UiUtilities.updateTransfersCounter((TextView) view
					.findViewById(R.id.transferCount));
		}
	};

	/**
	 * Pairs with the registration in onActivityCreated. IllegalArgumentException is swallowed so
	 * that a receiver that is not registered does not crash teardown.
	 */
	public void onDestroyView() {

		super.onDestroyView();

		// Unregistering Receiver on Destroying the Activity
		try {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(activeTransferReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * 
	 * Overriding life cycle method onResume for the activity Refreshing
	 * drawer menu and transfer counter on every activity resume.
	 */
	@Override
	public void onResume() {

		// The drawer fields are normally set by onActivityCreated; if either is null, the else
		// branch looks both up again through view before building the menu.
		super.onResume();

		// Initializing Singleton class
		if (mDrawerLayout != null && mExpandableDrawerMenu != null)
			DrawerMenu.getInstance().getMenu(getActivity(), mDrawerLayout,
					mExpandableDrawerMenu);
		else {
			mExpandableDrawerMenu = (ExpandableListView) view
					.findViewById(R.id.drawer_menu);
			mDrawerLayout = (DrawerLayout) view
					.findViewById(R.id.drawer_layout);

			// Initializing Singleton class
			DrawerMenu.getInstance().getMenu(getActivity(), mDrawerLayout,
					mExpandableDrawerMenu);

		}

		// Updating Active Transfer Count
		UiUtilities.updateTransfersCounter((TextView) view
				.findViewById(R.id.transferCount));

		// For notification Effect
		PublicFilesListActivityFragment.myTextView = (TextView) view
				.findViewById(R.id.popnotification);
		// isShown is true only if the view and all its ancestors are visible, so a notification
		// still showing when the fragment resumes is hidden again.
		if (PublicFilesListActivityFragment.myTextView.isShown()) {
			PublicFilesListActivityFragment.myTextView
					.setVisibility(View.INVISIBLE);
		}
		PublicFilesListActivityFragment.myImageView = (ImageView) view
				.findViewById(R.id.notification_icon);
		if (PublicFilesListActivityFragment.myImageView.isShown()) {
			PublicFilesListActivityFragment.myImageView
					.setVisibility(View.INVISIBLE);
		}
		PublicFilesListActivityFragment.buttonLayout = (RelativeLayout) view
				.findViewById(R.id.buttonlayout);
		if (PublicFilesListActivityFragment.buttonLayout.isShown()) {
			PublicFilesListActivityFragment.buttonLayout
					.setVisibility(View.INVISIBLE);
		}

		// The animation and NotificationMessageBean are recreated so that they use the views just
		// looked up, which the static fields now hold.
		PublicFilesListActivityFragment.shake = AnimationUtils.loadAnimation(
				getActivity(), R.anim.hyperspace_jump);
		@SuppressWarnings("unused")
		NotificationMessageBean bean = new NotificationMessageBean(
				getActivity(), R.layout.my_public_file_layout, buttonLayout,
				myTextView, myImageView,
				PublicFilesListActivityFragment.shake);
	}

	/**
	 * The position picks the type id and detail fragment: 0 gives id 3 and 1 gives id 4, both with
	 * the grid fragment; 2 gives id 2 and 3 gives id 1, both with the list fragment. Only the grid
	 * fragments also receive the row's drawable id under "resourcekey". Any other position opens
	 * nothing but is still checked.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		int baseid = 0;
		int resourceid = 0;

		// The cast assumes every item the list returns is a MyPublicFileBean, as built in
		// onPostExecute.
		MyPublicFileBean clickedDetail = (MyPublicFileBean) l
				.getItemAtPosition(position);

		if (position == 0) {
			baseid = 3;
			resourceid = clickedDetail.getItemResourceId();

			PublicFilesGridViewDetailFragment myDetailFragment = new PublicFilesGridViewDetailFragment();

			Bundle bundle = new Bundle();
			bundle.putString("KEY_DETAIL", clickedDetail.getItemName());
			bundle.putInt("FileTypeKeyID", baseid);
			bundle.putInt("resourcekey", resourceid);
			myDetailFragment.setArguments(bundle);

			FragmentTransaction fragmentTransaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			// Replaces the contents of phone_container and adds the change to the back stack, so
			// Back returns to this list; the same steps repeat in each branch.
			fragmentTransaction.replace(R.id.phone_container,
					myDetailFragment, "TAG");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		} else if (position == 1) {

			baseid = 4;
			resourceid = clickedDetail.getItemResourceId();

			PublicFilesGridViewDetailFragment myDetailFragment = new PublicFilesGridViewDetailFragment();

			Bundle bundle = new Bundle();
			bundle.putString("KEY_DETAIL", clickedDetail.getItemName());
			bundle.putInt("FileTypeKeyID", baseid);
			bundle.putInt("resourcekey", resourceid);
			myDetailFragment.setArguments(bundle);

			FragmentTransaction fragmentTransaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.phone_container,
					myDetailFragment, "TAG");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

		} else if (position == 2) {
			baseid = 2;
			resourceid = clickedDetail.getItemResourceId();

			PublicFileListViewDetailFragment myDetailFragment = new PublicFileListViewDetailFragment();

			Bundle bundle = new Bundle();
			bundle.putString("KEY_DETAIL", clickedDetail.getItemName());
			bundle.putString("KEY_DETAIL", clickedDetail.getItemName());
			bundle.putInt("FileTypeKeyID", baseid);
			myDetailFragment.setArguments(bundle);

			FragmentTransaction fragmentTransaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.phone_container,
					myDetailFragment, "TAG");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

		} else if (position == 3) {

			baseid = 1;
			resourceid = clickedDetail.getItemResourceId();

			PublicFileListViewDetailFragment myDetailFragment = new PublicFileListViewDetailFragment();

			Bundle bundle = new Bundle();
			bundle.putString("KEY_DETAIL", clickedDetail.getItemName());
			bundle.putString("KEY_DETAIL", clickedDetail.getItemName());
			bundle.putInt("FileTypeKeyID", baseid);
			myDetailFragment.setArguments(bundle);

			FragmentTransaction fragmentTransaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.phone_container,
					myDetailFragment, "TAG");
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}

		/*
		 * Ensuring only one item can be selected at a time
		 */
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Single choice mode is set on every click before the tapped row is checked, so the
		// previously checked row is cleared.
		getListView().setItemChecked(position, true);
	}

}
