/*
 * Binds a grid of videos from a list of ImageGalleryBean, with each cell showing a thumbnail, a
 * name and a selection checkbox. Thumbnails come from an ImageCache keyed by the bean id as text.
 * On a miss, MediaStore is asked for a micro thumbnail, which is cached when found, and a bundled
 * video icon is used otherwise.
 */
package com.np.sharable.adapter;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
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

import java.util.ArrayList;

public class VideoGalleryAdapter extends BaseAdapter{
	
	int itemCount;
	private LayoutInflater mInflater;
	ArrayList<ImageGalleryBean> list;
	ContentResolver mContentResolver;
	Bitmap bitmap;
	Context mContext;
	
	/**
	 * Static and rebuilt by each constructor, it is sized at half the memory class in bytes; a
	 * class of 64 gives 33,554,432.
	 */
	public static ImageCache thunbnailCache;
	public boolean[] itemSeletion;
	public Bitmap[] itemThumbnails;
	
	
	public   VideoGalleryAdapter(Context context,ArrayList<ImageGalleryBean> listResult){
		list=listResult;
		this.mContext = context;
		 mInflater = (LayoutInflater) mContext
				    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   
		   ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		    // Multiplying with 1024*1024 to convert MB to Bytes
		    int memoryClass = am.getMemoryClass() * 1024 * 1024;
		   thunbnailCache = new ImageCache(context, memoryClass / 2);
		   
		   mContentResolver = mContext.getContentResolver();
		}
	

	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the bean at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoViewHolder viewHolder = null;
		
		if(convertView==null){
			
			viewHolder=new VideoViewHolder();
			convertView = mInflater.inflate(R.layout.gallery_row, null);
			viewHolder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
			viewHolder.videoName = (TextView) convertView.findViewById(R.id.textview);
			
			// Cells are square: both sides use the splash screen's width in pixels.
			RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
					SplashActivity.width_physical_pixels,
					SplashActivity.width_physical_pixels
					);
		
			viewHolder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.imageview.setAdjustViewBounds(true);
			viewHolder.imageview.setLayoutParams(imageViewParams);
			
			
			viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			viewHolder.itemGrid = convertView.findViewById(R.id.item_grid);

			convertView.setTag(viewHolder);
				
		}else {
			viewHolder = (VideoViewHolder) convertView.getTag();
		
		}
		// Tags are reset on every bind, recycled rows included, so listeners reading them get the
		// current position.
		viewHolder.checkbox.setTag(position);
		viewHolder.imageview.setTag(position);
		int id = list.get(position).getId();
		
		
		bitmap = thunbnailCache.get(id+"");


		if (bitmap == null) {
			// This runs on the UI thread during binding, with the bean id used as the MediaStore
			// video id. A failed lookup is not cached, so every bind of that row asks again and
			// decodes the fallback again.
			bitmap=MediaStore.Video.Thumbnails.getThumbnail(mContentResolver, id,
					MediaStore.Video.Thumbnails.MICRO_KIND,
					null);
			if(bitmap!=null){
				thunbnailCache.put(id+"", bitmap);
			}else {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.videos);
			}
		}

		viewHolder.imageview.setImageBitmap(bitmap);
		// The check state is restored from the bean on each bind, so a recycled row does not carry
		// over the previous item's check.
		viewHolder.checkbox.setChecked(list.get(position).isSelected());
		
		viewHolder.videoName.setText(list.get(position).getName());
		// The holder's id is the list position, not the media id used for the thumbnail.
		viewHolder.id=position;
		return convertView;
	}
	
	

	public class VideoViewHolder {

		public CheckBox checkbox;
		ImageView imageview;
		TextView videoName;

		View itemGrid;
		int id;
	}
	
	

}
