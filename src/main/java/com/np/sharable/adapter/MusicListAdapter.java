/*
 * Builds list rows for a list of MusicBean songs, each showing the song and album name in a font
 * loaded from assets, with a checkbox ticked when the song is in MyDeviceMusicListDetailFragment's
 * static selectedBeans collection. Rows are recycled through a ViewHolder kept in each row's tag,
 * so view lookups happen only when a row is first inflated. The list passed in is kept as the same
 * object, so its size and order drive getCount, getItem and getView.
 */
package com.np.sharable.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.bean.MusicBean;
import com.np.sharable.cache.ImageCache;
import com.np.sharable.fragment.MyDeviceMusicListDetailFragment;

import java.util.ArrayList;

public class MusicListAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<MusicBean> musicList;
	private Handler mHandler;
	ImageCache mImageCache;
	public final Uri sArtworkUri = Uri
			.parse("content://media/external/audio/albumart");
	Typeface SHARABLE_CUSTOM_FONT = null;

	public MusicListAdapter(Context context, ArrayList<MusicBean> result) {
		mContext = context;
		musicList = result;
		mLayoutInflater = LayoutInflater.from(mContext);
		mHandler = new Handler();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass reports megabytes, so this converts to bytes; for a 64 MB class this is
		// 67,108,864, and half of it, 33,554,432, is passed to ImageCache.
		int memClass = am.getMemoryClass() * 1024 * 1024;
		mImageCache = new ImageCache(mContext, memClass / 2);
		// The typeface is loaded once here and reused for every row rather than read from assets
		// on each getView call.
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(mContext.getAssets(), "fonts/Lato-Regular.ttf");

	}

	@Override
	public int getCount() {
		return musicList.size();
	}

	@Override
	public Object getItem(int aPosition) {
		return musicList.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {
		// The id is just the position, so it changes whenever items are inserted or removed ahead
		// of a row.
		return aPosition;
	}

	@Override
	public View getView(int position, View aConvertView, ViewGroup arg2) {
		ViewHolder holder;
		// A null convert view means no row is available for reuse, so one is inflated and its
		// child views are looked up and cached in a new ViewHolder.
		if (aConvertView == null) {
			holder = new ViewHolder();
			aConvertView = mLayoutInflater.inflate(R.layout.music_list_row,
					null);
			holder.songName = (TextView) aConvertView
					.findViewById(R.id.song_name);
			holder.songAlbumName = (TextView) aConvertView
					.findViewById(R.id.album_name);
			holder.listChecBox = (CheckBox) aConvertView
					.findViewById(R.id.song_thumb);
			holder.itemRow = aConvertView.findViewById(R.id.list_row);
			aConvertView.setTag(holder);
			holder.songName.setTag(R.id.song_name, holder.songName);
			holder.listChecBox.setTag(R.id.song_thumb, holder.listChecBox);
			holder.songAlbumName.setTag(R.id.album_name, holder.songAlbumName);

		} else {
			holder = (ViewHolder) aConvertView.getTag();
		}
		holder.songName.setTypeface(SHARABLE_CUSTOM_FONT);
		holder.songAlbumName.setTypeface(SHARABLE_CUSTOM_FONT);

		// Selection is matched with contains, so it depends on how MusicBean defines equality.
		if (MyDeviceMusicListDetailFragment.selectedBeans != null) {
			if (MyDeviceMusicListDetailFragment.selectedBeans
					.contains(musicList.get(position))) {
				holder.listChecBox.setChecked(true);
			} else {
				holder.listChecBox.setChecked(false);
			}
		}

		holder.songName.setText(musicList.get(position).getSongName());
		holder.songAlbumName.setText(musicList.get(position).getSongAlbumName());

		musicList.get(position).isSelected();

		return aConvertView;
	}

	/**
	 * Holds a row's child views so a recycled row can be refilled without searching its layout
	 * again.
	 */
	public class ViewHolder {
		public CheckBox listChecBox;
		TextView songName;
		CheckBox checkBox;
		public View itemRow;
		TextView songAlbumName;
	}

}
