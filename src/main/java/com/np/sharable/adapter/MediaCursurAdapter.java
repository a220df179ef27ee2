/*
 * Binds a MediaStore cursor to square grid cells that show a thumbnail, a display name and a
 * checkbox. newView inflates the row and stores a MediaViewHolder in its tag. bindView copies _ID,
 * the DATA path and DISPLAY_NAME into that holder and ticks the box if
 * MyDeviceVideoDetailFragment.SelectedVideos holds the id. It then asks ImageLoader for a
 * VIDEO-type thumbnail. Each construction replaces the static thumbnail cache.
 */
package com.np.sharable.adapter;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.SplashActivity;
import com.np.sharable.cache.ImageCache;
import com.np.sharable.fragment.MyDeviceVideoDetailFragment;
import com.np.sharable.grouplist.support.ImageLoader;
import com.np.sharable.grouplist.support.MediaViewHolder;
import com.np.sharable.remotethumbnails.RemoteThumbnailBean;

public class MediaCursurAdapter extends CursorAdapter {
	LayoutInflater mInflater;
	ContentResolver mContentResolver;
	public static ImageCache thunbnailCache;

	public MediaCursurAdapter(Context context, Cursor c) {
		super(context, c);
		// mContext is the superclass field that super(context, c) has just set, so this line must
		// run after that call.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass() * 1024 * 1024;
		thunbnailCache = new ImageCache(context, memClass / 2);
		mContentResolver = mContext.getContentResolver();
	}

	@Override
	public void bindView(View view, Context arg1, Cursor cursor) {

		final MediaViewHolder holder;
		holder = (MediaViewHolder) view.getTag();
		// The cursor is expected to project _ID, DATA and DISPLAY_NAME; getColumnIndex gives -1
		// for any column that is missing.
		int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		int videoColumn = cursor.getColumnIndex(MediaColumns.DATA);
		int videoNameColoumn = cursor.getColumnIndex(MediaColumns.DISPLAY_NAME);
		String path = cursor.getString(videoColumn);
		String videoName = cursor.getString(videoNameColoumn);
		holder.id = id;
		holder.path = path;
		holder.nameView.setText(videoName);
		// Selection keys are strings, so the int id is concatenated: id 42 is looked up as "42".
		if (MyDeviceVideoDetailFragment.SelectedVideos.containsKey("" + id)) {
			holder.checkbox.setChecked(true);
		} else {
			// Unticking explicitly matters because a recycled row may still show the previous
			// item's tick.
			holder.checkbox.setChecked(false);
		}
		RemoteThumbnailBean thumbSwitchState = new RemoteThumbnailBean();
		thumbSwitchState.holder = holder;
		thumbSwitchState.setThumbType(RemoteDeviceExploreAdapter.VIDEO);

		ImageLoader.getInstance(mContext).loadImage(thumbSwitchState, holder.imageview);

	}

	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
		MediaViewHolder holder = new MediaViewHolder();
		// Inflating with a null parent drops the layout's root params; only the image view gets
		// explicit square params below.
		View rowView = mInflater.inflate(R.layout.gallery_row, null);
		holder.imageview = (ImageView) rowView.findViewById(R.id.imageview);
		holder.nameView = (TextView) rowView.findViewById(R.id.textview);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SplashActivity.width_physical_pixels, SplashActivity.width_physical_pixels);
		holder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.imageview.setAdjustViewBounds(true);
		holder.imageview.setLayoutParams(layoutParams);
		holder.checkbox = (CheckBox) rowView.findViewById(R.id.checkbox);
		holder.itemGrid = rowView.findViewById(R.id.item_grid);
		rowView.setTag(holder);
		return rowView;
	}
}
