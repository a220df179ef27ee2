/*
 * Feeds a list view one row per MyPublicFileBean, showing the bean's name and its count text, both
 * in the Lato font loaded once from assets. Rows are recycled through a ViewHolder kept in the
 * row's tag, so view lookups happen only on first inflation.
 */
package com.np.sharable.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.bean.MyPublicFileBean;

import java.util.ArrayList;

/**
 * Shows the categories of the user's public files with the number of files in each.
 */
public class MyPublicFileAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	ArrayList<MyPublicFileBean> itemList;
	Context mContext;

	Typeface SHARABLE_CUSTOM_FONT = null;

	public MyPublicFileAdapter(Context context, ArrayList<MyPublicFileBean> listOfPublicBean) {
		mContext = context;
		itemList = listOfPublicBean;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Loaded once per adapter and applied to both text views of every row.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_public_file_row, null);
			holder.itemType = (TextView) convertView
					.findViewById(R.id.item_type_name);
			holder.itemCount = (TextView) convertView
					.findViewById(R.id.item_count);
			convertView.setTag(holder);
		} else {
			// A recycled row hands back the holder saved on its first inflation, which supplies
			// both text views.
			holder = (ViewHolder) convertView.getTag();
		}
		MyPublicFileBean bean = itemList.get(position);
		holder.itemType.setTypeface(SHARABLE_CUSTOM_FONT);
		holder.itemCount.setTypeface(SHARABLE_CUSTOM_FONT);
		holder.itemType.setText(bean.getItemName());
		// The count is already a String in the bean, so this picks the CharSequence overload of
		// setText; an int here would be taken as a string resource id.
		holder.itemCount.setText(bean.getCount());

		return convertView;
	}

	private class ViewHolder {
		TextView itemType;
		TextView itemCount;
	}
}
