/*
 * Lists TransfersScreenBean entries by file name. The row whose position equals
 * MusicPlayerActivity.currentSongIndex is shown in orange with its play icon visible, and every
 * other row in black with the icon hidden. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.np.sharable.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.viewers.MusicPlayerActivity;

import java.util.Vector;

public class MusicPlayerListAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	Vector<TransfersScreenBean> listOfTranserItem;
	Typeface SHARABLE_CUSTOM_FONT = null;

	public MusicPlayerListAdapter(Context context,
			Vector<TransfersScreenBean> result) {
		this.listOfTranserItem = result;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(context.getAssets(),
				"fonts/Lato-Regular.ttf");
	}

	@Override
	public int getCount() {
		return listOfTranserItem.size();
	}

	@Override
	public Object getItem(int id) {
		// Unlike getItemId, this returns the bean itself; the parameter is a position despite its
		// name.
		return listOfTranserItem.get(id);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View aConvertView, ViewGroup arg2) {
		ViewHolder holder;
		if (aConvertView == null) {
			holder = new ViewHolder();
			aConvertView = mInflater.inflate(R.layout.transfer_music_list_row,
					null);
			holder.textView = (TextView) aConvertView
					.findViewById(R.id.song_nmae);
			holder.playIcon = (ImageView) aConvertView
					.findViewById(R.id.play_icon);
			aConvertView.setTag(holder);
		} else {
			holder = (ViewHolder) aConvertView.getTag();
		}
		holder.textView.setTypeface(SHARABLE_CUSTOM_FONT);
		holder.textView.setText(listOfTranserItem.get(position).fileName);
		// When the index is -1, neither colour nor icon visibility is set, so a recycled row keeps
		// the highlight from its earlier position.
		if (MusicPlayerActivity.currentSongIndex != -1) {
			if (position == MusicPlayerActivity.currentSongIndex) {

				holder.textView.setTextColor(Color.parseColor("#FF8308"));
				holder.playIcon.setVisibility(View.VISIBLE);

			} else {
				holder.textView.setTextColor(Color.parseColor("#000000"));
				holder.playIcon.setVisibility(View.INVISIBLE);
			}

		}
		return aConvertView;
	}

	public class ViewHolder {
		TextView textView;
		ImageView playIcon;
	}

}
