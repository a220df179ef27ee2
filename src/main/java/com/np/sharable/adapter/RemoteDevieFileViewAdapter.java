/*
 * Feeds a list view one row per ClientSharedItem held in a Vector, showing an icon chosen by Mime
 * for the item and the item's file name in the Lato font. Rows are recycled through a ViewHolder
 * stored as the row's tag. setList swaps the backing Vector in place.
 */
package com.np.sharable.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.np.sharable.ClientSharedItem;
import com.np.sharable.R;
import com.np.sharable.util.Mime;

import java.util.Vector;

/**
 * Shows the files and folders shared by a remote device.
 */
public class RemoteDevieFileViewAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	Vector<ClientSharedItem> sharedItemList;
	Context mContext;

	Typeface SHARABLE_CUSTOM_FONT = null;

	public RemoteDevieFileViewAdapter(Context context, Vector<ClientSharedItem> result) {
		mContext = context;
		sharedItemList = result;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Lato-Regular.ttf");
	}

	@Override
	public int getCount() {
		return sharedItemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the ClientSharedItem itself, so click handlers can cast the result back.
		return sharedItemList.get(position);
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
			convertView = mInflater.inflate(R.layout.remotedevicelistrow, null);
			holder.fileIcon = (ImageView) convertView
					.findViewById(R.id.DeviceIcon);
			holder.fileName = (TextView) convertView
					.findViewById(R.id.DeviceName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClientSharedItem item = sharedItemList.get(position);
		// The icon bitmap is computed on the UI thread for each bound row, through the instance
		// Mime.getInstance returns.
		holder.fileIcon.setImageBitmap(Mime.getInstance(mContext).getFileIcon(item));
		holder.fileName.setTypeface(SHARABLE_CUSTOM_FONT);
		holder.fileName.setText(item.getFileName());

		return convertView;
	}

	/**
	 * Replaces the backing list without notifying the view; notifyDataSetChanged has to be called
	 * afterwards for the list to redraw with the new items.
	 */
	public void setList(Vector<ClientSharedItem> itemList) {
		sharedItemList = itemList;
	}

	private class ViewHolder {
		ImageView fileIcon;
		TextView fileName;
	}
}
