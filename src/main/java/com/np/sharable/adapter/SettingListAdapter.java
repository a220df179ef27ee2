/*
 * Feeds the settings list one row per SettingScreenListItems, showing the item's name and a sound
 * button. The button's on/off background comes from the boolean "flag" in the private "sharable"
 * preferences, which defaults to true when unset, and each click inverts and commits that value.
 * Rows are recycled through a ViewHolder kept as the row's tag.
 */
package com.np.sharable.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.bean.SettingScreenListItems;

import java.util.ArrayList;

/**
 * Shows the rows of the settings screen; the Sound row turns the alert
 * sound on or off (saved as "flag" in the "sharable" preferences).
 */
public class SettingListAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	ArrayList<SettingScreenListItems> itemList;
	Context mContext;

	Typeface SHARABLE_CUSTOM_FONT = null;

	public SettingListAdapter(Context context, ArrayList<SettingScreenListItems> results) {
		mContext = context;
		itemList = results;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			convertView = mInflater.inflate(R.layout.settings_row_layout, null);
			holder.name = (TextView) convertView.findViewById(R.id.textview);
			holder.soundButton = (Button) convertView
					.findViewById(R.id.soundButton);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setTypeface(SHARABLE_CUSTOM_FONT);
		holder.name.setText(itemList.get(position).getName());

		// Read on every bind rather than cached, so a recycled row shows the value currently
		// stored.
		final SharedPreferences sharablePref = mContext.getSharedPreferences(
				"sharable", Context.MODE_PRIVATE);
		boolean soundFlag = sharablePref.getBoolean("flag", true);
		holder.soundButton.setBackgroundResource(soundFlag ? R.drawable.on
				: R.drawable.off);
		// A fresh listener is set on every bind, replacing the one left by the row's previous
		// position.
		holder.soundButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-reads the stored value at click time instead of using the captured soundFlag,
				// which is stale after a first click; e.g. stored true → writes false and shows
				// the off drawable.
				boolean soundFlag = !sharablePref.getBoolean("flag", true);
				sharablePref.edit().putBoolean("flag", soundFlag).commit();
				v.setBackgroundResource(soundFlag ? R.drawable.on
						: R.drawable.off);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView name;
		Button soundButton;
	}
}
