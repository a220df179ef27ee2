/*
 * Turns a list of group labels into rows. Each row shows the label, a count read from
 * PublicFilesGridViewDetailFragment.imageCountMap, and a nested grid whose ImageAdapter shows the
 * imageMap list stored under that label. dateArray sets how many rows there are and their order,
 * and its strings are the keys into both maps. The click and long-click listeners are passed
 * unchanged to every nested ImageAdapter.
 */
package com.np.sharable.grouplist.support;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.fragment.PublicFilesGridViewDetailFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GalleryListAdapter extends BaseAdapter{
	
	private static String TAG = "ADAPTER";

	/**
	 * Static, so all instances share it, and each constructor call replaces the value every
	 * adapter uses.
	 */
	public static Context context;

	public LinkedHashMap<String, ArrayList<SharedItem>> imageMap;
	Typeface SHARABLE_CUSTOM_FONT = null;
	String[] dateArray;
	// Store numbers (list of monTHS TO be displayed as the values in the list)

	LayoutInflater inflator;// To inflate layout from XML

	View.OnClickListener mClickListener;

	View.OnLongClickListener onLongClickListener;
	/**
	 * getView sets this to the row being drawn, so it holds the most recently rendered position,
	 * shared across instances.
	 */
	public static int parentAdapterSelectedPos;
	View.OnLongClickListener mLongClickListener;

	/**
	 * Leaves mLongClickListener null, so the nested grids get no long-click handler.
	 */
	public GalleryListAdapter(Context mContext, String[] dateArray,
			LinkedHashMap<String, ArrayList<SharedItem>> imageMap, View.OnClickListener mClickListener) {
		this.dateArray = dateArray;
		this.context = mContext;
		this.imageMap = imageMap;
		this.mClickListener = mClickListener;
		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public GalleryListAdapter(Context mContext, String[] dateArray,
			LinkedHashMap<String, ArrayList<SharedItem>> imageMap, View.OnClickListener mClickListener, View.OnLongClickListener mLongClickListener) {
		this.dateArray = dateArray;
		this.context = mContext;
		this.imageMap = imageMap;
		this.mClickListener = mClickListener;
		this.mLongClickListener = mLongClickListener;
		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// One row per label; imageMap and the count map are looked up by these strings, not by
		// position.
		return dateArray.length;
	}

	@Override
	public Object getItem(int position) {
		return dateArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// The font is loaded from assets on every call and applied to both text views of the row.
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(
				context.getAssets(), "fonts/Lato-Regular.ttf"); 
		
		parentAdapterSelectedPos = position;

		// A recycled row already carries its ViewHolder as its tag, so only new rows are inflated
		// and searched for child views.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = inflator.inflate(R.layout.gallery_list_items, null);

			viewHolder.dateMonth = (TextView) convertView
					.findViewById(R.id.dateMonth);
			viewHolder.imageCount = (TextView) convertView
					.findViewById(R.id.imageCount);
			viewHolder.imageGrid = (GridView) convertView
					.findViewById(R.id.imageGrid);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String date = dateArray[position];
		
		viewHolder.dateMonth.setTypeface(SHARABLE_CUSTOM_FONT);
		viewHolder.imageCount.setTypeface(SHARABLE_CUSTOM_FONT);
		viewHolder.dateMonth.setText(date);
		viewHolder.imageCount.setText(""
				+ String.valueOf(PublicFilesGridViewDetailFragment.imageCountMap.get(date)));

		// Labels that contain an opening parenthesis hide both header views, so only the grid
		// shows.
		boolean mone = date.contains("(");
		viewHolder.dateMonth.setVisibility(mone ? View.GONE : View.VISIBLE);
		viewHolder.imageCount.setVisibility(mone ? View.GONE : View.VISIBLE);

		// A new ImageAdapter is built on every bind, including recycled rows, so the grid shows
		// this label's current list.
		viewHolder.imageGrid.setAdapter(new ImageAdapter(context, imageMap.get(date),mClickListener, mLongClickListener));
		return convertView;
	}

	public class ViewHolder {
		TextView dateMonth;
		TextView imageCount;
		GridView imageGrid;
	}

}
