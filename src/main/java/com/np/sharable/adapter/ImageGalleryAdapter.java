/*
 * Shows ImageGalleryBean entries as square, checkable thumbnails with the name label hidden.
 * getView inflates a gallery_row only when no recycled view is given and keeps a MediaViewHolder
 * in its tag. On every call it tags the checkbox and image with the position, sets the tick from
 * the bean and hands the holder to ImageLoader as an IMAGE-type RemoteThumbnailBean. The thumbnail
 * cache is static, so each new adapter replaces the one every instance sees.
 */
package com.np.sharable.adapter;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.SplashActivity;
import com.np.sharable.bean.ImageGalleryBean;
import com.np.sharable.cache.ImageCache;
import com.np.sharable.grouplist.support.ImageLoader;
import com.np.sharable.grouplist.support.MediaViewHolder;
import com.np.sharable.remotethumbnails.RemoteThumbnailBean;

import java.util.ArrayList;

public class ImageGalleryAdapter extends BaseAdapter {

	ArrayList<ImageGalleryBean> list;
	Context mContext;
	public static ImageCache thunbnailCache;
	Bitmap bitmap;
	private LayoutInflater mInflater;
	ContentResolver mContentResolver;
	int itemCount;
	public Bitmap itemThumbnails[];
	public boolean itemSeletion[];
	Display display;

	public ImageGalleryAdapter(Context context, ArrayList<ImageGalleryBean> listResult) {
		list = listResult;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Heap class in megabytes converted to bytes; half of it sizes the cache, so a 128 MB
		// class gives 67108864 bytes.
		int memClass = am.getMemoryClass() * 1024 * 1024;
		thunbnailCache = new ImageCache(context, memClass / 2);
		mContentResolver = mContext.getContentResolver();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int aPosition) {
		// Returns the boxed position rather than the bean, so callers index list themselves.
		return aPosition;
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;

	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup parent) {

		final MediaViewHolder holder;
		View rowView = aConvertView;

		if (rowView == null) {
			holder = new MediaViewHolder();
			rowView = mInflater.inflate(R.layout.gallery_row, null);
			holder.imageview = (ImageView) rowView.findViewById(R.id.imageview);
			holder.nameView = (TextView) rowView.findViewById(R.id.textview);
			// Set once per inflated row; because nothing makes it visible again, the label stays
			// hidden on reuse.
			holder.nameView.setVisibility(View.GONE);
			// Width and height both use SplashActivity.width_physical_pixels, so each cell is
			// square, and FIT_XY stretches the thumbnail to fill it.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(SplashActivity.width_physical_pixels, SplashActivity.width_physical_pixels);
			holder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.imageview.setAdjustViewBounds(true);
			holder.imageview.setLayoutParams(layoutParams);
			holder.checkbox = (CheckBox) rowView.findViewById(R.id.checkbox);
			holder.itemGrid = rowView.findViewById(R.id.item_grid);
			rowView.setTag(holder);
		} else {
			holder = (MediaViewHolder) rowView.getTag();
		}
		// Position tags are rewritten on every call because a recycled row may now stand for a
		// different entry.
		holder.checkbox.setTag(Integer.valueOf(aPosition));
		holder.imageview.setTag(Integer.valueOf(aPosition));
		int id = list.get(aPosition).getId();
		holder.checkbox.setChecked(list.get(aPosition).isSelected());
		holder.id = id;

		// Besides the image view, the loader gets only this bean: the holder, with id set just
		// above, and the IMAGE thumbnail type.
		RemoteThumbnailBean remCoverData = new RemoteThumbnailBean();
		remCoverData.holder = holder;
		remCoverData.setThumbType(RemoteDeviceExploreAdapter.IMAGE);

		ImageLoader.getInstance(mContext).loadImage(remCoverData, holder.imageview);
		return rowView;
	}

	public class ViewHolder {

		ImageView imageview;
		public CheckBox checkbox;
		TextView imageName;
		View itemGrid;
		int id;

	}

}
