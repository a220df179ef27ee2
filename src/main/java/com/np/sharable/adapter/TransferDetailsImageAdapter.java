/*
 * Binds one outer row's transferred photos or videos into a grid of square thumbnail cells, each
 * with a check box. getView reuses a recycled cell's ViewTagInformation or makes a new one, fills
 * it with the item, its id and the outer row the adapter was built for, then starts a SetImageTask
 * that looks up the file's icon in the background and sets it on the cell. The check box state
 * comes from the fragment's static selectedImages set, so the grid reflects whatever the click
 * listener has stored there.
 */
package com.np.sharable.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.fragment.TransferDetailsOfPhotosAndVideosFragment;
import com.np.sharable.util.Mime;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the thumbnails of the transferred photos or videos of one row, each with a check box.
 */
public class TransferDetailsImageAdapter extends BaseAdapter {

	/**
	 * Static and overwritten by every new adapter, so SetImageTask, which is static, uses the
	 * context of the most recently built adapter.
	 */
	static Context mContext = null;
	LayoutInflater inflater;
	/**
	 * Holds only the tag of the cell bound last; each getView call replaces it.
	 */
	ViewTagInformation tag;
	// the outer list's row that this grid is made for, set as that row is bound
	int parentPosition = TransferDetailsImageListAdapter.parentAdapterSelectedPos;
	/**
	 * Backs getCount and getItem; positions index straight into this list.
	 */
	ArrayList<TransfersScreenBean> imageList;
	private View.OnClickListener mItemClickListener;

	public TransferDetailsImageAdapter(Context context,
			ArrayList<TransfersScreenBean> imagesList, View.OnClickListener onClickListener) {
		imageList = imagesList;
		mContext = context;
		mItemClickListener = onClickListener;
		// Looked up once here and reused for every new cell.
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TransfersScreenBean tfBean = imageList.get(position);
		// The transfer id as a string is the key used in selectedImages, both for the check box
		// below and by the click listener.
		String originalImageId = "" + tfBean.transferId;

		// A recycled cell keeps its tag, so only new cells need the views looked up and sized.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_grid_layout_transfer_item, null);

			tag = new ViewTagInformation();
			tag.image = (ImageView) convertView.findViewById(R.id.grid_item_image);
			// Both sides use the fragment's width value, so each thumbnail is square; FIT_XY then
			// stretches the icon to fill it.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					TransferDetailsOfPhotosAndVideosFragment.width_physical_pixels,
					TransferDetailsOfPhotosAndVideosFragment.width_physical_pixels);
			tag.image.setScaleType(ImageView.ScaleType.FIT_XY);
			tag.image.setAdjustViewBounds(true);
			tag.image.setLayoutParams(params);
			tag.imageCheckBox = (CheckBox) convertView.findViewById(R.id.myCheck);
			tag.imageAdapter = this;
			convertView.setTag(tag);
		} else {
			tag = (ViewTagInformation) convertView.getTag();
		}
		// Setting tags so that onClick can access these
		tag.tfBean = tfBean;
		tag.aImageId = originalImageId;
		// Uses the row captured when this adapter was built, not the static value at bind time, so
		// a cell bound again after later rows still names its own row.
		tag.gridPosition = parentPosition;

		// A new task runs for every bind, including rebinds of a recycled cell.
		new SetImageTask(tfBean).execute(tag.image);

		convertView.setOnClickListener(mItemClickListener);

		// Set on every bind so a recycled cell does not keep the check state of the item it showed
		// before.
		tag.imageCheckBox.setChecked(TransferDetailsOfPhotosAndVideosFragment.selectedImages
				.contains(originalImageId));

		return convertView;
	}

	/**
	 * Loads the thumbnail of a transferred photo or video into the given image view.
	 */
	public static class SetImageTask extends AsyncTask<ImageView, Void, Void> {

		private ImageView imageview;
		private Bitmap bmp;
		TransfersScreenBean item;

		public SetImageTask(TransfersScreenBean tfItem) {
			item = tfItem;
		}

		@Override
		protected Void doInBackground(ImageView... params) {
			// Only the first view passed to execute is used.
			imageview = params[0];

			// Received files are in Downloads/Sharable, shared files in their own folder
			String filePath = "";
			// Only finished transfers with one of these types get a path; any other status or type
			// leaves it empty and the icon is looked up with an empty asset URL.
			if (item.status == 4) {
				if (item.transferType == 10) {
					filePath = Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DOWNLOADS).getPath()
							+ File.separator + "Sharable" + File.separator + item.fileName;
				} else if (item.transferType == 20 || item.transferType == 21) {
					filePath = item.filePath + File.separator + item.fileName;
				}
			}
			// A throwaway item whose only job is to carry the name and path to getFileIcon.
			SharedItem sharedItem = new SharedItem(item.fileName, "", true);
			sharedItem.setAssetURL(filePath);
			bmp = Mime.getInstance(mContext).getFileIcon(sharedItem);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, so setting the bitmap here is allowed where doInBackground
			// could not touch the view.
			imageview.setImageBitmap(bmp);
			super.onPostExecute(result);
		}
	}
}
