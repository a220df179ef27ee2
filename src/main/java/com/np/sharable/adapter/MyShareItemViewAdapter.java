/*
 * Builds one list row per date-month header, showing the header, a count read from
 * PublicFileListViewDetailFragment's static imageCountMap, and a nested ListView of the items this
 * adapter's map holds under that header. The header array sets the row count and order, while the
 * map supplies each row's items, so the two must use the same keys. Click and long-click listeners
 * are passed to every nested adapter.
 */
package com.np.sharable.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.fragment.PublicFileListViewDetailFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MyShareItemViewAdapter extends BaseAdapter {

	private static String TAG = "ADAPTER";

	LayoutInflater inflator;
	/**
	 * Static, so it is shared by all instances and each construction overwrites it.
	 */
	public static Context context;

	public LinkedHashMap<String, ArrayList<SharedItem>> imageMap = null;

	private View.OnLongClickListener onLongClickListener;
	View.OnClickListener onClickListener;

	String[] dateArray;

	public class ViewInfo {
		TextView year;
		TextView dateMonth;
		TextView imageCount;
		ListView imageGrid;
	}

	Typeface SHARABLE_CUSTOM_FONT = null;

	/**
	 * This constructor leaves onLongClickListener null, and that null is handed to each nested
	 * adapter.
	 */
	public MyShareItemViewAdapter(Context mContext, String[] datearray,
			LinkedHashMap<String, ArrayList<SharedItem>> cdList, View.OnClickListener clickListener) {

		dateArray = datearray;
		context = mContext;
		imageMap = cdList;
		this.onClickListener = clickListener;

		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(context.getAssets(),
				"fonts/Lato-Regular.ttf");

	}
	
	public MyShareItemViewAdapter(Context mContext, String[] datearray,
			LinkedHashMap<String, ArrayList<SharedItem>> cdList, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {

		dateArray = datearray;
		context = mContext;
		imageMap = cdList;
		this.onClickListener = clickListener;
		this.onLongClickListener = longClickListener;

		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(context.getAssets(),
				"fonts/Lato-Regular.ttf");

	}

	@Override
	public int getCount() {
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
		// This fresh holder is used only when a row is inflated; a recycled row replaces it with
		// the holder stored in its tag.
		ViewInfo holder = new ViewInfo();
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.device_share_item_row, null);

			holder.dateMonth = (TextView) convertView
					.findViewById(R.id.dateMonth);

			holder.imageCount = (TextView) convertView
					.findViewById(R.id.imageCount);

			holder.imageGrid = (ListView) convertView
					.findViewById(R.id.imageGrid);
		
			convertView.setTag(holder);
		} else {
			holder = (ViewInfo) convertView.getTag();
		}
		String datemonth = dateArray[position];

		holder.dateMonth.setTypeface(SHARABLE_CUSTOM_FONT);
		holder.imageCount.setTypeface(SHARABLE_CUSTOM_FONT);

		holder.dateMonth.setText(datemonth);
		// String concatenation shows a header missing from imageCountMap as the text null instead
		// of throwing.
		holder.imageCount.setText(""
				+ PublicFileListViewDetailFragment.imageCountMap.get(datemonth));

		// Headers containing "(" hide both the date and the count
		boolean hideLabels = datemonth.contains("(");
		// Visibility is set both ways on every bind because a recycled row may have been hidden by
		// an earlier header.
		holder.dateMonth.setVisibility(hideLabels ? View.GONE
				: View.VISIBLE);
		holder.imageCount.setVisibility(hideLabels ? View.GONE
				: View.VISIBLE);

		// A new nested adapter is built on each bind so a recycled row never keeps the previous
		// header's items.
		holder.imageGrid.setAdapter(new MyPublicFilesListAdapter(context, imageMap
				.get(datemonth), onClickListener, onLongClickListener));

		return convertView;
	}

	/**
	 * Replaces only the map; rows still follow dateArray, so headers added here but absent from
	 * the array are not shown.
	 */
	public void setList(LinkedHashMap<String, ArrayList<SharedItem>> itemList) {
		imageMap = itemList;
	}
}
