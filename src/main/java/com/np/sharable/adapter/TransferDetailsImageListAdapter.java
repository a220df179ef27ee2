/*
 * Feeds a list one row per entry of dateArray; each row shows the date, its count from
 * TransferDetailsOfPhotosAndVideosFragment.imageCountMap, and a nested GridView whose
 * TransferDetailsImageAdapter shows the beans imageMap holds for that date. dateArray and imageMap
 * have to share keys, since each row looks its beans up by the date string.
 * parentAdapterSelectedPos is static and is read by the child adapter.
 */
package com.np.sharable.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.fragment.TransferDetailsOfPhotosAndVideosFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Shows the transferred photos or videos grouped by date, one grid per row.
 */
public class TransferDetailsImageListAdapter extends BaseAdapter {

	public static Context context;
	public LinkedHashMap<String, ArrayList<TransfersScreenBean>> imageMap;
	String[] dateArray;
	View.OnClickListener mClickListener;
	Typeface SHARABLE_CUSTOM_FONT = null;
	LayoutInflater inflator;
	/**
	 * Set to the position of the row being bound; TransferDetailsImageAdapter copies it into each
	 * cell's tag.
	 */
	public static int parentAdapterSelectedPos;

	public TransferDetailsImageListAdapter(Context mContext, String[] dateArray,
			LinkedHashMap<String, ArrayList<TransfersScreenBean>> imageMap, View.OnClickListener clickListener) {
		this.dateArray = dateArray;
		TransferDetailsImageListAdapter.context = mContext;
		this.imageMap = imageMap;
		this.mClickListener = clickListener;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
	}

	@Override
	public int getCount() {
		// One row per date key, in dateArray order.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		parentAdapterSelectedPos = position;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflator.inflate(R.layout.gallery_list_items, null);
			viewHolder.dateMonth = (TextView) convertView.findViewById(R.id.dateMonth);
			viewHolder.imageCount = (TextView) convertView.findViewById(R.id.imageCount);
			viewHolder.imageGrid = (GridView) convertView.findViewById(R.id.imageGrid);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String date = dateArray[position];

		viewHolder.dateMonth.setTypeface(SHARABLE_CUSTOM_FONT);
		viewHolder.imageCount.setTypeface(SHARABLE_CUSTOM_FONT);
		viewHolder.dateMonth.setText(date);
		// String.valueOf on the map value, so a date missing from imageCountMap shows the text
		// "null".
		viewHolder.imageCount.setText(""
				+ String.valueOf(TransferDetailsOfPhotosAndVideosFragment.imageCountMap.get(date)));

		// Continuation rows of a date (keys containing "(") show no date and count
		boolean isContinued = date.contains("(");
		// GONE rather than INVISIBLE, so the hidden labels take no space and this grid sits
		// directly under the previous row's grid.
		viewHolder.dateMonth.setVisibility(isContinued ? View.GONE : View.VISIBLE);
		viewHolder.imageCount.setVisibility(isContinued ? View.GONE : View.VISIBLE);

		// A new child adapter is built on every bind, recycled rows included, so the grid always
		// shows the current date's beans.
		viewHolder.imageGrid.setAdapter(new TransferDetailsImageAdapter(context, imageMap.get(date), mClickListener));
		return convertView;
	}

	public class ViewHolder {
		TextView dateMonth;
		TextView imageCount;
		GridView imageGrid;
	}

}
