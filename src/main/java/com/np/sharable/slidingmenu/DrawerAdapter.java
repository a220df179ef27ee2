/*
 * Feeds the sliding menu's two-level list: groups come from the supplied GroupDetails list and
 * each group's children from its items list, both looked up by position. Group rows are inflated
 * once and their child views cached in a MenuViewHolder tag. Every bind hands the current header
 * and counter views back to the GroupDetails so click handling can recolor them later. Group
 * position 1 shows a transfer-count badge driven by UiUtilities.ACTIVE_TRANSFERS_COUNT, and header
 * colors follow the expanded state.
 */
package com.np.sharable.slidingmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.listeners.ClickListener;
import com.np.sharable.util.UiUtilities;

import java.util.ArrayList;

/**
 * This class controls the list menus inside the menu
 * 
 */
public class DrawerAdapter extends BaseExpandableListAdapter {

	/**
	 * Loaded once per adapter from the app's assets and applied to every text view this adapter
	 * binds.
	 */
	Typeface SHARABLE_CUSTOM_FONT = null;
	public ExpandableListView menuListView;
	public DrawerLayout mDrawerLayout;
	private ArrayList<GroupDetails> groupList;
	LayoutInflater infalInflater;
	/**
	 * Reassigned on each getGroupView call to the holder of the row being bound, so it carries no
	 * state between calls.
	 */
	MenuViewHolder mMenuViewHolder;
	private Context context;

	/**
	 * Instantiates a new drawer adapter.
	 * 
	 * @param context
	 * @param groupList
	 * @param menuDrawerLayout
	 * @param menuListView
	 */
	public DrawerAdapter(Context context,
			ArrayList<GroupDetails> groupList,
			DrawerLayout menuDrawerLayout, ExpandableListView menuListView) {
		this.context = context;
		this.groupList = groupList;
		this.mDrawerLayout = menuDrawerLayout;
		this.menuListView = menuListView;
		infalInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(context.getAssets(),
				"fonts/Lato-Regular.ttf");

	}

	/*
	 * This Function used to inflate child rows view
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {

		// A recycled view is reused as it is; only its text, font and gravity are reset, so every
		// bind must set all three.
		final ChildDetails detailInfo = (ChildDetails) getChild(groupPosition,
				childPosition);
		if (view == null) {
			view = infalInflater.inflate(R.layout.sliding_mehu_child_layout,
					null);
		}
		TextView childItem = (TextView) view.findViewById(R.id.childItem);
		childItem.setTypeface(SHARABLE_CUSTOM_FONT);
		String text = detailInfo.getName().trim();
		childItem.setText(text);
		// The name is compared after trimming, so the 'See All' entry added by DrawerMenu is
		// right-aligned while device names stay left-aligned.
		if (text.equals("See All"))
			childItem.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		else
			childItem.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		return view;
	}

	/*
	 * This Function used to get Child Count
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<ChildDetails> productList = groupList.get(groupPosition)
				.getItemsList();
		return productList.size();
	}

	/**
	 * This function used to get Group at particular position
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	/**
	 * This function used to get Group count
	 */
	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	/**
	 * This function used to get Group id on particular position
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// Ids equal positions and hasStableIds returns true, so ids stay valid only while the
		// group and child lists keep their order.
		return groupPosition;
	}

	/*
	 * This Function used to get child at Particular position
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<ChildDetails> productList = groupList.get(groupPosition)
				.getItemsList();
		return productList.get(childPosition);
	}

	/*
	 * This Function used to get Child id on particular position
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/*
	 * This Function used to inflate particular group view
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isLastChild, View view,
			ViewGroup parent) {
		GroupDetails headerInfo = (GroupDetails) getGroup(groupPosition);
		// A new row gets its holder built and tagged once; a recycled row reads it back and skips
		// the findViewById lookups.
		if (view == null) {
			view = infalInflater.inflate(R.layout.sliding_menu_group_heading,
					null);
			mMenuViewHolder = new MenuViewHolder();
			mMenuViewHolder.headerView = (TextView) view
					.findViewById(R.id.heading);
			mMenuViewHolder.transferCount = (TextView) view
					.findViewById(R.id.transferCount);
			mMenuViewHolder.indicator = (ImageView) view
					.findViewById(R.id.menuIndicator);
			mMenuViewHolder.headerView.setTypeface(SHARABLE_CUSTOM_FONT);
			mMenuViewHolder.transferCount.setTypeface(SHARABLE_CUSTOM_FONT);
			mMenuViewHolder.isExpanded = false;
			view.setTag(mMenuViewHolder);
		} else
			mMenuViewHolder = (MenuViewHolder) view.getTag();
		// Because rows are recycled, GroupDetails keeps whichever views last displayed it;
		// DrawerClickListener.collapseGroups reads the header view from here to reset its color.
		headerInfo.setHeaderView(mMenuViewHolder.headerView);
		headerInfo.setCountertView(mMenuViewHolder.transferCount);
		mMenuViewHolder.headerView.setText(headerInfo.getName().trim());
		// Position 1 is the Active Transfers group in the order DrawerMenu builds; the badge is
		// hidden otherwise so a recycled row never keeps a stale count, e.g. a count of 0 leaves
		// it GONE and a count of 3 shows '3'.
		if (groupPosition == 1 && UiUtilities.ACTIVE_TRANSFERS_COUNT > 0) {
			mMenuViewHolder.transferCount.setVisibility(View.VISIBLE);
			mMenuViewHolder.transferCount
					.setText("" + UiUtilities.ACTIVE_TRANSFERS_COUNT);
			mMenuViewHolder.transferCount.setOnClickListener(new ClickListener(
					context, menuListView, mDrawerLayout));
		} else {
			mMenuViewHolder.transferCount.setVisibility(View.GONE);
		}

		// change background
		if (isLastChild) {
			mMenuViewHolder.headerView.setBackgroundColor(Color
					.parseColor("#20a6e3"));
			mMenuViewHolder.indicator.setBackgroundColor(Color
					.parseColor("#20a6e3"));
		} else {
			mMenuViewHolder.headerView.setBackgroundColor(Color
					.parseColor("#242424"));
			mMenuViewHolder.indicator.setBackgroundColor(Color
					.parseColor("#242424"));
		}
		return view;

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
