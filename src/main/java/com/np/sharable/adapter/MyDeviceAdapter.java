/*
 * Feeds a list view one row per OptionIteMBean, showing the bean's icon resource and its name in
 * the Lato font, which is loaded once from assets. getView reuses recycled rows through a
 * ViewHolder stored as the row's tag, so findViewById runs only when a row is first inflated.
 */
package com.np.sharable.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.bean.OptionIteMBean;

import java.util.ArrayList;

/**
 * Shows the categories of files on the user's device (Photos, Video, Music, Contacts).
 */
public class MyDeviceAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	ArrayList<OptionIteMBean> itemList;
	Context mContext;

	Typeface SHARABLE_CUSTOM_FONT = null;

	public MyDeviceAdapter(Context context, ArrayList<OptionIteMBean> listOfItem) {
		mContext = context;
		itemList = listOfItem;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Created once here so every row shares one Typeface instead of reading the asset on each
		// getView call.
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Lato-Regular.ttf");
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_row, null);
			holder.itemThumb = (ImageView) convertView
					.findViewById(R.id.itemThumb);
			holder.itemName = (TextView) convertView
					.findViewById(R.id.itemName);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so only its content is rebound below; the
			// old icon and text are overwritten for the new position.
			holder = (ViewHolder) convertView.getTag();
		}
		OptionIteMBean bean = itemList.get(position);
		holder.itemThumb.setImageResource(bean.getItemResourceId());
		holder.itemName.setTypeface(SHARABLE_CUSTOM_FONT);
		holder.itemName.setText(bean.getItemName());

		return convertView;
	}

	private class ViewHolder {
		ImageView itemThumb;
		TextView itemName;
	}
}
