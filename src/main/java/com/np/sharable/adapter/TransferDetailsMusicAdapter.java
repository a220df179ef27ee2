/*
 * Feeds a list one row per TransfersScreenBean, showing the bean's file name in the Lato font and
 * a check box. Each bind fills a ViewTagInformation on the row with the bean, its transfer id as a
 * string and the row position, so the click listener passed in receives a view that carries them.
 * The check box is ticked when that id string is in
 * TransferDetailsOfMusicAndContactsFragment.selectedImages.
 */
package com.np.sharable.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.fragment.TransferDetailsOfMusicAndContactsFragment;

import java.util.ArrayList;

/**
 * Shows the transferred music files or contacts of one date, each with a check box.
 */
public class TransferDetailsMusicAdapter extends BaseAdapter {

	private View.OnClickListener mItemClickListener;
	ArrayList<TransfersScreenBean> itemList;
	private Context mContext = null;
	LayoutInflater inflater;
	/**
	 * Holds the tag of the row most recently bound; getView reassigns it on each call.
	 */
	ViewTagInformation tag;
	Typeface SHARABLE_CUSTOM_FONT = null;

	public TransferDetailsMusicAdapter(Context context,
			ArrayList<TransfersScreenBean> result,
			View.OnClickListener aOnClickListener) {
		itemList = result;
		mContext = context;
		this.mItemClickListener = aOnClickListener;

		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Lato-Regular.ttf");
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int aPosition) {
		return itemList.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}

	@Override
	public View getView(int position, View aConvertView, ViewGroup parent) {
		TransfersScreenBean tfBean = itemList.get(position);
		// E.g. transferId 42 becomes "42", the form looked up in selectedImages.
		String aImageId = "" + tfBean.transferId;
		View rowView = aConvertView;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.public_files_list_row, null);
			tag = new ViewTagInformation();
			tag.publicListCheck = (CheckBox) rowView
					.findViewById(R.id.contact_image);
			tag.itemName = (TextView) rowView.findViewById(R.id.contact_text);
			tag.publicListAdapter = this;
			rowView.setTag(tag);
		} else {
			tag = (ViewTagInformation) rowView.getTag();
		}
		// Setting tags so that onClick can access these
		tag.tfBean = tfBean;
		tag.aImageId = aImageId;
		// Unlike the image adapter, the position here is this row's own index in itemList.
		tag.gridPosition = position;
		// Set on every bind, so the tag filled above travels with the view the listener receives.
		rowView.setOnClickListener(mItemClickListener);

		tag.publicListCheck.setChecked(TransferDetailsOfMusicAndContactsFragment.selectedImages
				.contains(aImageId));
		tag.itemName.setTypeface(SHARABLE_CUSTOM_FONT);
		tag.itemName.setText(tfBean.fileName);

		return rowView;
	}

}
