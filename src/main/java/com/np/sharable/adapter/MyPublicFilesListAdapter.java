/*
 * Renders SharedItem entries as rows with a file name and a checkbox, reusing rows through a
 * ViewTagInformation kept in each view's tag. The click and long-click listeners given to the
 * constructor are set on every row at bind time. The tick comes from
 * PublicFileListViewDetailFragment.selectedImages, which holds file ids as strings. The tag also
 * points back to this adapter.
 */
package com.np.sharable.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.cache.ImageCache;
import com.np.sharable.fragment.PublicFileListViewDetailFragment;
import com.np.sharable.util.Mime;

import java.util.ArrayList;

public class MyPublicFilesListAdapter extends BaseAdapter {
	static String TAG = "IMAGE ADAPTER";
	private View.OnClickListener mItemClickListener;
	private View.OnLongClickListener mOnLongClickListener;
	public static int FIRST;
	public static int LAST;
	public static boolean isMultiSelect = false;
	boolean selectMode = false;
	int fileId;
	String name;
	String filePath;
	boolean isFile;
	ArrayList<SharedItem> imageList;
	Mime mime;
	String subDir = "";

	private Context mContext = null;
	private Handler mHandler;
	SharedItem item;
	LayoutInflater inflater;
	com.np.sharable.grouplist.support.ViewTagInformation tag;
	ImageCache mImageCache;
	Typeface SHARABLE_CUSTOM_FONT = null;

	int length;

	public MyPublicFilesListAdapter(Context context,
			ArrayList<SharedItem> result,
			View.OnClickListener aOnClickListener,
			View.OnLongClickListener mOnLongClickListener) {
		imageList = result;
		mContext = context;
		this.mItemClickListener = aOnClickListener;
		this.mOnLongClickListener = mOnLongClickListener;
		mHandler = new Handler();

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass() * 1024 * 1024;
		mImageCache = new ImageCache(mContext, memClass / 2);
		// Captured once at construction; unlike getCount, it does not follow later changes to
		// imageList.
		length = result.size();

		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Lato-Regular.ttf");

	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int aPosition) {
		return imageList.get(aPosition);
	}

	@Override
	public long getItemId(int arg0) {
		// Every position reports item id 0.
		return 0;
	}

	@Override
	public View getView(int position, View aConvertView, ViewGroup parent) {
		SharedItem item = imageList.get(position);
		// The file id as a string, the same form selectedImages is searched with; id 7 becomes
		// "7".
		String aImageId = "" + item.getFileId();
		View rowView = aConvertView;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.public_files_list_row, null);
			tag = new com.np.sharable.grouplist.support.ViewTagInformation();
			tag.publicListCheck = (CheckBox) rowView
					.findViewById(R.id.contact_image);

			tag.itemName = (TextView) rowView.findViewById(R.id.contact_text);

			// gridPosition and aImageId are written only when the row is first inflated; a
			// recycled row keeps the values from that first binding.
			tag.gridPosition = position;
			tag.aImageId = aImageId;
			tag.publicListAdapter = this;
			rowView.setTag(tag);

		} else {
			// tag is a field, so after this call it refers to the holder of the row most recently
			// bound.
			tag = (com.np.sharable.grouplist.support.ViewTagInformation) rowView
					.getTag();
		}

		// These fields are overwritten on each bind, so they describe the last item bound rather
		// than any particular row.
		name = item.getFileName();
		fileId = item.getFileId();
		isFile = item.isFile();
		filePath = item.getAssetURL();
		// The same two listener instances serve every row, so the row view passed to them is what
		// tells one item from another.
		rowView.setOnClickListener(mItemClickListener);
		rowView.setOnLongClickListener(mOnLongClickListener);

		boolean isSelected = PublicFileListViewDetailFragment.selectedImages
				.contains(aImageId);
		if (isSelected)
			tag.publicListCheck.setChecked(true);
		else
			tag.publicListCheck.setChecked(false);
		tag.itemName.setTypeface(SHARABLE_CUSTOM_FONT);
		tag.itemName.setText(name);

		return rowView;
	}

}
