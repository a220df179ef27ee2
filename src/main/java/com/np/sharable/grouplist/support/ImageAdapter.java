/*
 * Binds a list of SharedItem entries to grid cells for an adapter view, inflating a new cell or
 * reusing a recycled one and keeping its child views in a ViewTagInformation tag. Each bind fills
 * that tag with the item id, the outer row position, this adapter and the list, so the click
 * listeners can read them. It then picks a placeholder drawable from the MIME type of the file
 * extension and starts a background task that swaps in the icon from Mime. The checkbox follows
 * the fragment's static selectedImages collection.
 */
package com.np.sharable.grouplist.support;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.MyPublicFileActivity;
import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.cache.ImageCache;
import com.np.sharable.fragment.PublicFilesGridViewDetailFragment;
import com.np.sharable.util.Mime;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

	static String TAG = "IMAGE ADAPTER";

	/**
	 * Static, so each new adapter overwrites it; SetImageTask reads it to reach Mime.
	 */
	public static Context mContext = null;

	public static int FIRST = 0;

	LayoutInflater inflater;
	ImageCache mImageCache;

	/**
	 * Shared by all getView calls, so it holds the tag of the cell bound most recently, not one
	 * per view.
	 */
	ViewTagInformation tag;
	// the outer list's row that this grid is made for, set as that row is bound
	int parentPosition = GalleryListAdapter.parentAdapterSelectedPos;

	/**
	 * Fixed when the adapter is built; items added to imageList later are not counted by getCount.
	 */
	int length;

	public ArrayList<SharedItem> imageList;

	String name;
	String filePath;
	boolean isFile;
	public static int LAST = 0;
	String subDir = "";

	int fileId;

	public static boolean isMultiSelect = false;

	boolean selectMode = false;

	private View.OnClickListener mItemClickListener;

	private Handler mHandler;

	View.OnLongClickListener mLongClickListener;

	public ImageAdapter(Context context,
			ArrayList<SharedItem> imagesList, View.OnClickListener onClickListener, View.OnLongClickListener longClickListener) {

		imageList = imagesList;
		mContext = context;

		mHandler = new Handler();

		mItemClickListener = onClickListener;
		mLongClickListener = longClickListener;

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Get how much memory this device has
		ActivityManager am = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE));

		// Per-app memory class in megabytes; 64 becomes 67108864 bytes, and half of that,
		// 33554432, goes to ImageCache.
		int memoryClass = am.getMemoryClass();

		// Convert from MB to bytes
		memoryClass *= 1024 * 1024;

		// Set the bitmap caching memory size
		mImageCache = new ImageCache(mContext, memoryClass / 2);

		length = imagesList.size();
	}
	
	/**
	 * Same setup as the first constructor, but mLongClickListener stays null, so getView passes
	 * null to setOnLongClickListener.
	 */
	public ImageAdapter(Context context,
			ArrayList<SharedItem> imagesList, View.OnClickListener onClickListener) {

		imageList = imagesList;
		mContext = context;

		mHandler = new Handler();

		mItemClickListener = onClickListener;

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Get how much memory this device has
		ActivityManager am = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE));

		int memoryClass = am.getMemoryClass();

		// Convert from MB to bytes
		memoryClass *= 1024 * 1024;

		// Set the bitmap caching memory size
		mImageCache = new ImageCache(mContext, memoryClass / 2);

		length = imagesList.size();
	}

	@Override
	public int getCount() {
		return length;
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	/**
	 * The position itself serves as the row id.
	 */
	public long getItemId(int id) {
		return id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SharedItem item = (SharedItem) imageList.get(position);
		// Kept as a string because selectedImages is checked with this exact form.
		String originalImageId = item.getFileId()+"";

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_grid_layout_item, null);

			tag = new ViewTagInformation();
			tag.image = (ImageView) convertView.findViewById(R.id.grid_item_image);
			
			tag.itemName = (TextView) convertView.findViewById(R.id.textview);
			// Uses the same value for width and height, so every thumbnail cell is square.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MyPublicFileActivity.width_physical_pixels, MyPublicFileActivity.width_physical_pixels);
			tag.image.setScaleType(ImageView.ScaleType.FIT_XY);
			tag.image.setAdjustViewBounds(true);
			tag.image.setLayoutParams(params);
			tag.imageCheckBox = (CheckBox) convertView.findViewById(R.id.myCheck);


			convertView.setTag(tag);
		} else {
			tag = ((ViewTagInformation) convertView.getTag());
		}
		// Setting tags so that onClick can access these
		tag.aImageId = originalImageId;
		// Read once at construction from GalleryListAdapter, so every cell of this grid reports
		// the same outer row.
		tag.gridPosition = parentPosition;
		tag.imageAdapter = this;
		tag.imageTagList = imageList;

		tag.itemName.setVisibility(View.VISIBLE);
		String fileTypes = item.getFileExt();
		// The extension keeps its leading dot, which substring(1) drops, so ".jpg" is looked up as
		// "jpg"; an empty extension skips the lookup.
		if (fileTypes.length() > 0) {
			String mimes = Mime.getInstance(mContext).getMime(fileTypes.substring(1));
			if (mimes != null) {
				if (mimes.startsWith("image")) {
					tag.image.setImageResource(R.drawable.photos);
					tag.itemName.setVisibility(View.GONE);
				} else if (mimes.startsWith("video")) {
					tag.image.setImageResource(R.drawable.videos);
				}
			}

		}


		// A new task runs on each bind, and the placeholder stays until it finishes.
		new SetImageTask(item).execute(tag.image);

		// These fields are overwritten on each bind and hold only the item bound last.
		name = (String) item.getFileName();
		fileId = item.getFileId();
		isFile = item.isFile();
		filePath = item.getAssetURL();

		// Setting file name TO BE shown below the thumbnail image.
		tag.itemName.setText(name);

		convertView.setOnClickListener(mItemClickListener);
		// Setting contextual action mode listener
		convertView.setOnLongClickListener(mLongClickListener);

		// Checked state follows the current selection
		boolean isSelected = PublicFilesGridViewDetailFragment.selectedImages.contains(originalImageId);
		// The state is set both ways because a recycled cell still carries the checked state of
		// its last item.
		if (isSelected) {
			tag.imageCheckBox.setChecked(true);
		} else {
			tag.imageCheckBox.setChecked(false);
		}


		return convertView;
	}

	/**
	 * Loads an item's icon off the UI thread and puts it on the ImageView it was given.
	 */
	class SetImageTask extends AsyncTask<ImageView, Void, Void>{

		private Bitmap bmp;
		SharedItem item;
		private ImageView imageview;

		public SetImageTask(SharedItem sharedItem)
		{
			item = sharedItem;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(ImageView... params) {
			// Kept so onPostExecute, which runs on the UI thread, knows which view to update.
			imageview = params[0];

			bmp = Mime.getInstance(mContext).getFileIcon(item);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			imageview.setImageBitmap(bmp);
			super.onPostExecute(result);
		}

	};
}
