/*
 * Keeps the navigation drawer's menu in step with its state. On opening, it writes the current
 * active transfer count into the counter view of the second menu group. On closing, it collapses
 * every group and resets each header's background. The remaining overrides only pass through to
 * ActionBarDrawerToggle.
 */
package com.np.sharable.listeners;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.np.sharable.slidingmenu.DrawerAdapter;
import com.np.sharable.slidingmenu.GroupDetails;
import com.np.sharable.util.UiUtilities;

public class DrawerMenuListener extends ActionBarDrawerToggle {

	static String TAG = "DrawerListener";

	DrawerAdapter adapter;
	ExpandableListView menuListView;
	DrawerLayout mDrawerLayout;
	Context mContext;
	TextView count;

	/**
	 * Leaves adapter and menuListView null; with this constructor, the count update in
	 * onDrawerOpened ends in the caught NullPointerException.
	 */
	public DrawerMenuListener(Activity activity, DrawerLayout drawerLayout,
			int drawerImageRes, int openDrawerContentDescRes,
			int closeDrawerContentDescRes) {
		super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes,
				closeDrawerContentDescRes);
		mContext = activity.getApplicationContext();
	}

	public DrawerMenuListener(DrawerAdapter adapter,
			ExpandableListView menuListView, Activity activity,
			DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes,
				closeDrawerContentDescRes);
		this.adapter = adapter;
		this.menuListView = menuListView;
		this.mDrawerLayout = drawerLayout;
	}



	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
			try {
				// Group index 1 holds the transfer counter; a missing adapter, group or counter
				// view throws NullPointerException, which is ignored so that opening the drawer
				// still completes.
				GroupDetails groupName = (GroupDetails) adapter.getGroup(1);

				count = groupName.getCountertView();

				this.count.setText(UiUtilities.ACTIVE_TRANSFERS_COUNT +"");
			}catch(NullPointerException e){}
	}


	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);

		collapseAll(adapter, menuListView);

	}
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		super.onDrawerSlide(drawerView, slideOffset);
	}
	@Override
	public void onDrawerStateChanged(int newState) {
		super.onDrawerStateChanged(newState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

    /**
     * Collapses each group and, where a header view exists, resets its background to #242424.
     */
    private void collapseAll(DrawerAdapter adapter, ExpandableListView expList) {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            adapter.getGroup(i);
            expList.collapseGroup(i);
            GroupDetails groupName = (GroupDetails) adapter.getGroup(i);

            TextView headerTextView = groupName.getHeaderView();

            if(headerTextView!=null)
                headerTextView.setBackgroundColor(Color.parseColor("#242424"));

        }
    }

}
