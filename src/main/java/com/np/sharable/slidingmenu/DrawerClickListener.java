/*
 * Routes taps in the sliding menu. A group tap at a known position starts the matching activity
 * with FLAG_ACTIVITY_CLEAR_TOP and closes the drawer, while the Active Transfers group only
 * expands and each of its listed children opens the active-transfers screen. Expansion is kept to
 * one group at a time by remembering the last expanded position and collapsing it when another
 * opens. Group and child positions are matched against fixed constants, so they must follow the
 * order DrawerMenu builds the menu in.
 */
package com.np.sharable.slidingmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.np.sharable.AboutActivity;
import com.np.sharable.ActiveTransfersActivity;
import com.np.sharable.MyPublicFileActivity;
import com.np.sharable.RemoteDeviceActivity;
import com.np.sharable.SettingsActivity;
import com.np.sharable.SplashActivity;
import com.np.sharable.TellFriendsActivity;

/**
 * This class controls click events of the menu items and its child items
 * 
 * 
 */
@SuppressWarnings("unused")
public class DrawerClickListener implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener {

	TextView groupHeader;
	DrawerAdapter menuAdapter;
	ExpandableListView mExpandableListView;
	Context mContext;
	DrawerLayout mDrawerLayout;
	View priviouesView;
	static String TAG = "DrawerClick";

	/**
	 * -1 means no group has been expanded yet through this instance.
	 */
	int lastExpandedGroupPosition = -1;

	/**
	 * Group positions in DrawerMenu's build order; position 0 holds either Home or Completed
	 * Transfers, and both are handled as HOME.
	 */
	private final int HOME = 0, ACTIVE_TRANSFERS = 1, DEVICES = 2, PUBLIC = 3,
			TELL_A_FRIEND = 4, SETTINGS = 5, ABOUT = 6;

	/**
	 * Child positions shift with the number of listed transfers (with none, See All sits at 0),
	 * but every case opens the same activity, so the shift does not change the result.
	 */
	private final int DEVICE_1 = 0, DEVICE_2 = 1, SEE_ALL = 2;

	/**
	 * Instantiates a new drawer click listener.
	 * 
	 * @param drawerLayout
	 * @param parent
	 */
	public DrawerClickListener(DrawerLayout drawerLayout,
			ExpandableListView parent) {

		mDrawerLayout = drawerLayout;
		mExpandableListView = parent;
		mContext = parent.getContext();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Log.i(TAG, "Child Clicked... Group pos: " + groupPosition
				+ " Child Pos: " + childPosition);
		// Returning true marks every child tap as handled; taps outside the Active Transfers group
		// do nothing else.
		switch (groupPosition) {

		case ACTIVE_TRANSFERS:
			switch (childPosition) {
			case DEVICE_1:
				Log.d(TAG, "DEVICE 1");
				Intent activityIntent = new Intent(mContext,
						ActiveTransfersActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(activityIntent);
				mDrawerLayout.closeDrawer(mExpandableListView);
				return true;

			case DEVICE_2:
				Log.d(TAG, "DEVICE 2");
				activityIntent = new Intent(mContext,
						ActiveTransfersActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(activityIntent);
				mDrawerLayout.closeDrawer(mExpandableListView);
				return true;

			case SEE_ALL:
				Log.d(TAG, "SEE ALL");
				activityIntent = new Intent(mContext,
						ActiveTransfersActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(activityIntent);
				mDrawerLayout.closeDrawer(mExpandableListView);
				return true;

			}
		}

		return true;
	}

	/**
	 * Collapse groups.
	 * 
	 * @param position
	 */
	private void collapseGroups(int position) {
		// menuAdapter is set only in onGroupClick, so this must not run on an instance that has
		// not yet received a group click.
		int count = menuAdapter.getGroupCount();
		Log.i(TAG, "Group Count :" + count + " " + position);
		for (int i = 0; i < count; i++) {
			if (i != position) {
				mExpandableListView.collapseGroup(i);
				GroupDetails groupName = (GroupDetails) menuAdapter.getGroup(i);
				TextView headerTextView = groupName.getHeaderView();
				if (headerTextView != null)
					headerTextView.setBackgroundColor(Color
							.parseColor("#242424"));
			}
		}

	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		final MenuViewHolder holder = (MenuViewHolder) v.getTag();
		// The list and its adapter are taken from the click, so the later close calls act on the
		// view that was tapped.
		groupHeader = holder.headerView;
		mExpandableListView = parent;
		menuAdapter = (DrawerAdapter) parent.getExpandableListAdapter();
		switch (groupPosition) {

		case HOME:
			Intent activityIntent = new Intent(mContext, SplashActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the task, the
			// activities above it are finished, so moving between menu screens does not pile up
			// the back stack.
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(activityIntent);
			mDrawerLayout.closeDrawer(mExpandableListView);
			break;

		case ACTIVE_TRANSFERS:
			// the intent is not started; the group only expands to its children
			activityIntent = new Intent(mContext,
					ActiveTransfersActivity.class);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;

		case DEVICES:

			activityIntent = new Intent(mContext, RemoteDeviceActivity.class);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(activityIntent);
			mDrawerLayout.closeDrawer(mExpandableListView);
			break;

		case PUBLIC:

			activityIntent = new Intent(mContext, MyPublicFileActivity.class);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(activityIntent);
			mDrawerLayout.closeDrawer(mExpandableListView);
			break;

		case TELL_A_FRIEND:

			activityIntent = new Intent(mContext, TellFriendsActivity.class);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(activityIntent);
			mDrawerLayout.closeDrawer(mExpandableListView);
			break;

		case SETTINGS:

			activityIntent = new Intent(mContext, SettingsActivity.class);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(activityIntent);
			mDrawerLayout.closeDrawer(mExpandableListView);
			break;

		case ABOUT:
			activityIntent = new Intent(mContext, AboutActivity.class);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mDrawerLayout.closeDrawer(mExpandableListView);
			mContext.startActivity(activityIntent);
			break;

		default:

			mDrawerLayout.closeDrawer(mExpandableListView);
			break;
		}
		// Returning false lets the list go on with its default expand or collapse of the tapped
		// group.
		return false;

	}

	@Override
	public void onGroupCollapse(int groupPosition) {
	}

	@Override
	public void onGroupExpand(int groupPosition) {

		// Keeps a single group open: e.g. with group 1 open, expanding group 3 collapses 1 and
		// records 3; re-expanding the recorded group collapses nothing.
		if (lastExpandedGroupPosition != -1
				&& groupPosition != lastExpandedGroupPosition) {
			mExpandableListView.collapseGroup(lastExpandedGroupPosition);
		}
		lastExpandedGroupPosition = groupPosition;
	}
}
