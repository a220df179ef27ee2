/*
 * Binds device contacts from a ContactsContract cursor into checkable list rows. newView inflates
 * a row and keeps a ViewHolder in its tag. bindView reads the name and _ID, queries the phone
 * table for that contact, fills the holder and attaches a fresh ContactsBean. The checked state
 * comes from the static checkNameExist map keyed by contact _ID, so every instance shares it and
 * it outlives any one adapter.
 */
package com.np.sharable.adapter;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.np.sharable.R;
import com.np.sharable.bean.ContactsBean;
import com.np.sharable.cache.ImageCache;

import java.util.LinkedHashMap;

public class ContactCursorAdapter extends CursorAdapter {
	LayoutInflater inflater;
	ContentResolver mContentResolver;
	Context mContext;
	Cursor mCursor;
	ViewHolder holder;
	String defaultId = "defaultImage", id = "";
	long startTime = 0, endTime = 0;
	ImageCache mImageCache;
	Typeface SHARABLE_CUSTOM_FONT = null;
	/**
	 * Static, so all instances share it; bindView only reads it, ticking a row when its contact
	 * _ID string is a key.
	 */
	public static LinkedHashMap<String, ContactsBean> checkNameExist = new LinkedHashMap<String, ContactsBean>();

	public ContactCursorAdapter(Context context, Cursor c) {
		super(context, c);
		mContext = context;
		mCursor = c;
		mContentResolver = mContext.getContentResolver();
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass is in megabytes, so this converts to bytes: a 64 MB class gives 67108864,
		// and the cache below receives half, 33554432.
		int memClass = am.getMemoryClass() * 1024 * 1024;

		mImageCache = new ImageCache(mContext, memClass / 2);
		startTime = System.currentTimeMillis();

		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Lato-Regular.ttf");

	}

	@Override
	public void bindView(final View view, final Context context, Cursor cursor) {
		try {
			String mobileContactNo = "";
			final ViewHolder holder = (ViewHolder) view.getTag();
			// The return value is unused; the call throws IllegalArgumentException if the cursor
			// lacks HAS_PHONE_NUMBER, and the catch below swallows it, leaving the row showing
			// whatever it held before.
			cursor.getColumnIndexOrThrow(
					ContactsContract.Contacts.HAS_PHONE_NUMBER);
			String name = cursor.getString(
					cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			// This is a field, not a local, so after each bind it holds the _ID of the row most
			// recently bound.
			id = cursor.getString(
					cursor.getColumnIndex(ContactsContract.Contacts._ID));

			Cursor pCur = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
			if (pCur != null) {
				// the last non-empty number of the contact is shown
				while (pCur.moveToNext()) {
					String phoneNo = "";
					phoneNo = pCur.getString(pCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Skips null and empty numbers; with rows "123", null, "456" the loop ends
					// holding "456".
					if (!(phoneNo == null || phoneNo.matches(""))) {
						mobileContactNo = phoneNo;
					}
				}
				if (pCur != null)
					pCur.close();
			}

			holder.nameTextView.setTypeface(SHARABLE_CUSTOM_FONT);
			holder.contactTextView.setTypeface(SHARABLE_CUSTOM_FONT);
			holder.nameTextView.setText(name);
			holder.contactTextView.setText(mobileContactNo);

			ContactsBean bean = new ContactsBean();
			bean.setContact_name(name);
			bean.setId(id);
			bean.setContact_number(mobileContactNo);
			// A new bean is built on every bind, so holder.bean always describes the contact this
			// row currently shows.
			holder.bean = bean;

			if (checkNameExist.containsKey(id)) {
				holder.listCheckBox.setChecked(true);
				bean.setSelected(true);

			} else {
				bean.setSelected(false);
				holder.listCheckBox.setChecked(false);
			}

			// Tagging the checkbox with the contact _ID lets a listener that holds only the
			// checkbox find the matching checkNameExist key.
			holder.listCheckBox.setTag(id);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class ViewHolder {
		TextView contactTextView;
		TextView nameTextView;
		ImageView contactImageView;
		public CheckBox listCheckBox;
		public ContactsBean bean;
		View rowItem;

	}

	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup viewGroup) {
		// attachToRoot is false because the list adds the returned row itself; passing the parent
		// still lets the layout's root params apply.
		View view = inflater.inflate(R.layout.contact_list_row, viewGroup,
				false);
		ViewHolder holder = new ViewHolder();
		holder.contactTextView = (TextView) view
				.findViewById(R.id.contact_number);
		holder.nameTextView = (TextView) view.findViewById(R.id.contact_text);
		holder.listCheckBox = (CheckBox) view.findViewById(R.id.contact_image);
		holder.rowItem = view.findViewById(R.id.list_row);
		view.setTag(holder);
		return view;
	}

}
