/*
 * Builds the sliding menu's group and child entries, wraps them in a DrawerAdapter and installs
 * that adapter on the expandable list, along with click, expand and collapse handlers and a drawer
 * listener. createMenuList fixes the group order that DrawerAdapter and DrawerClickListener
 * address by position. addMenuItems merges entries that share a name under one group.
 */
package com.np.sharable.slidingmenu;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.widget.ExpandableListView;

import com.np.sharable.ActiveTransfersActivity;
import com.np.sharable.R;
import com.np.sharable.SplashActivity;
import com.np.sharable.listeners.DrawerMenuListener;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * This class provides the list menus for the slide in menu
 * 
 */
public class DrawerMenu {

	private static DrawerMenu drawerMenu = new DrawerMenu();
	static String TAG = "DRAWERMENU";

	/**
	 * Builds the menu and attaches it to the list view.
	 * 
	 * @param activity
	 * @param menuDrawerLayout
	 *            the menu drawer layout
	 * @param menuListView
	 *            the menu list view
	 */
	public void getMenu(Activity activity, DrawerLayout menuDrawerLayout,
			ExpandableListView menuListView) {
		// The map finds an existing group by name so that children join it, while the list keeps
		// insertion order, which becomes the adapter's group positions.
		LinkedHashMap<String, GroupDetails> myMenuGroups = new LinkedHashMap<String, GroupDetails>();
		ArrayList<GroupDetails> groupList = new ArrayList<GroupDetails>();
		createMenuList(myMenuGroups, groupList);
		DrawerAdapter adapter = null;
		try {

			adapter = new DrawerAdapter(activity.getBaseContext(), groupList,
					menuDrawerLayout, menuListView);
		} catch (Exception e) {
			Log.d("DEBUG", "Illegal state exception");
		}

		if (menuListView != null) {
			menuListView.setAdapter(adapter);

			// Each role gets its own DrawerClickListener, so expansion tracking lives only in the
			// expand listener and menuAdapter only in the group-click listener.
			menuListView.setOnChildClickListener(new DrawerClickListener(
					menuDrawerLayout, menuListView));

			menuListView.setOnGroupClickListener(new DrawerClickListener(
					menuDrawerLayout, menuListView));

			menuListView.setOnGroupCollapseListener(new DrawerClickListener(
					menuDrawerLayout, menuListView));
			menuListView.setOnGroupExpandListener(new DrawerClickListener(
					menuDrawerLayout, menuListView));

		}

		if (menuListView != null) {
			menuDrawerLayout.setDrawerListener(new DrawerMenuListener(adapter,
					menuListView, activity, menuDrawerLayout,
					R.drawable.ic_drawer, R.string.drawer_open,
					R.string.drawer_close));
		}

	}

	/*
	 * To fill the menu
	 */
	private void createMenuList(LinkedHashMap<String, GroupDetails> myMenuGroups,
			ArrayList<GroupDetails> groupList) {
		// The label at position 0 depends on whether completed-transfer data exists; either label
		// is handled as the home entry.
		if (SplashActivity.dataToDisplayTransfer.getTransferNewScreenDatas()
				.size() > 0)
			addMenuItems("Completed Transfers", null, myMenuGroups, groupList);
		else
			addMenuItems("Home", null, myMenuGroups, groupList);

		addMenuItems("Active Transfers", null, myMenuGroups, groupList);

		// Up to two client names are listed, and only when both counters are positive; 'See All'
		// always comes last, e.g. three transfers give [first, second, See All] and none gives
		// [See All].
		if (UiUtilities.ACTIVE_TRANSFERS_COUNT > 0) {
			if (ObelixUtil.getActiveTransfersCount() > 0) {
				addMenuItems(
						"Active Transfers",
						ActiveTransfersActivity.ActiveTransfersListData.get(0).clientName,
						myMenuGroups, groupList);
				if (ActiveTransfersActivity.ActiveTransfersListData.size() > 1)
					addMenuItems(
							"Active Transfers",
							ActiveTransfersActivity.ActiveTransfersListData.get(1).clientName,
							myMenuGroups, groupList);
			}
		}
		addMenuItems("Active Transfers", "See All", myMenuGroups, groupList);

		addMenuItems("Devices on Network", null, myMenuGroups, groupList);

		addMenuItems("Public Files", null, myMenuGroups, groupList);

		// The trailing space is removed when DrawerAdapter displays the name.
		addMenuItems("Tell Friends ", null, myMenuGroups, groupList);

		addMenuItems("Settings", null, myMenuGroups, groupList);

		addMenuItems("About", null, myMenuGroups, groupList);

	}

	private int addMenuItems(String mainMenu, String subMenu,
			LinkedHashMap<String, GroupDetails> myMenuGroups,
			ArrayList<GroupDetails> groupList) {
		// The first call for a name creates and appends the group; later calls reuse it, and a
		// non-null subMenu is added as a child. Returns the group's list index.
		GroupDetails headerInfo = myMenuGroups.get(mainMenu);

		if (headerInfo == null) {
			headerInfo = new GroupDetails();
			headerInfo.setName(mainMenu);
			myMenuGroups.put(mainMenu, headerInfo);
			groupList.add(headerInfo);
		}
		if (subMenu != null) {
			ArrayList<ChildDetails> productList = headerInfo.getItemsList();
			ChildDetails detailInfo = new ChildDetails();
			detailInfo.setName(subMenu);
			productList.add(detailInfo);
			headerInfo.setItemsList(productList);
		}
		int index = groupList.indexOf(headerInfo);
		return index;

	}

	/**
	 * return Instance of class
	 * 
	 * @return drawerMenu
	 */
	public static DrawerMenu getInstance() {
		// Returns the instance created when the class loads.
		if (drawerMenu == null)
			drawerMenu = new DrawerMenu();
		return drawerMenu;
	}
}
