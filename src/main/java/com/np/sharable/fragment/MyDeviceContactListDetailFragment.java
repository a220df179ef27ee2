/*
 * Shows the device's contacts from the Contacts provider in a list, lets the user pick them one at
 * a time (tap) or all at once (long press), and on a button press writes each picked contact's
 * vCard to external storage and passes the files on. The share button sends them to
 * PushDeviceActivity; the public button hands them to MakePublicTask. The selection lives in the
 * static map ContactCursorAdapter.checkNameExist, keyed by contact id, which this fragment and the
 * adapter both read and change. Each send has two steps in order: first write the vCard files and
 * collect their paths in selectedContacts, then build SharedItem entries from those paths; after
 * that both collections are cleared.
 */
package com.np.sharable.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.np.sharable.MyDeviceActivity;
import com.np.sharable.PushDeviceActivity;
import com.np.sharable.PushItemList;
import com.np.sharable.R;
import com.np.sharable.RemoteDeviceActivity;
import com.np.sharable.SharedItem;
import com.np.sharable.adapter.ContactCursorAdapter;
import com.np.sharable.bean.ContactsBean;
import com.np.sharable.util.MakePublicTask;
import com.np.sharable.util.UiUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

public class MyDeviceContactListDetailFragment extends Fragment implements
		View.OnClickListener,AdapterView.OnItemLongClickListener {

	ListView contactListView;
	View view = null;
	/**
	 * Flag for the long-press select-all toggle. It is static, so every instance shares it, and
	 * onDestroy sets it back to false.
	 */
	public static boolean isSelectAll=false;
	Typeface SHARABLE_CUSTOM_FONT = null,SHARABLE_HEADER_TEXT_FONT=null;

	public static ArrayList<ContactsBean> vCardList;
	static Context mContext;
	Cursor contactCursor;
	ImageButton shareButton;
	LinearLayout publicShareButtonLinearLayout,helpTitleLayout;
	Button publicButton;
	TextView emptyContactListMsgTextView,headerTextView,helpTitleTextview;
	/**
	 * Paths of the vCard files written during the current send. Filled by genrateVCard or
	 * generateShareContactVcard, read by sendSelectedContacts or shareContactsFiles, then cleared
	 * in onClick.
	 */
	public ArrayList<String> selectedContacts = null;
	Dialog customDialog;
	ContactCursorAdapter adapter;
	ContactCursorAdapter contactCursorAdapter;
	LinkedHashMap<String, ContactsBean> hashMap;
	HashSet<String> checkNameExist = new HashSet<String>();
	View selectedItem = null;
	Uri contactsUri;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.my_device_listview_detail_fragment_layout,
				null);

		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Lato-Regular.ttf");
		SHARABLE_HEADER_TEXT_FONT=Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Lato-Light.ttf");
		publicShareButtonLinearLayout = (LinearLayout) view
				.findViewById(R.id.public_share_button_linear_layout);
		// The share/public bar stays hidden until at least one contact is selected;
		// changePublicButtonVisibilty shows and hides it after that.
		publicShareButtonLinearLayout.setVisibility(View.GONE);
		helpTitleLayout=(LinearLayout)view.findViewById(R.id.help_title_layout);
		helpTitleTextview=(TextView)view.findViewById(R.id.help_title_textview);
		helpTitleTextview.setTypeface(SHARABLE_CUSTOM_FONT);
		contactListView = (ListView) view.findViewById(R.id.listview);

		// The ListView's own checked state is not what marks a contact as chosen; the choice is
		// kept in each ContactsBean and in checkNameExist.
		contactListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		vCardList = new ArrayList<ContactsBean>();
		selectedContacts = new ArrayList<String>();

		emptyContactListMsgTextView = (TextView) view
				.findViewById(R.id.empty_list_message);
		emptyContactListMsgTextView.setTypeface(SHARABLE_CUSTOM_FONT);

		shareButton = (ImageButton) view.findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);

		publicButton = (Button) view.findViewById(R.id.public_button);
		publicButton.setOnClickListener(this);

		ContentResolver cr = getActivity()
				.getContentResolver();

		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		// onItemLongClick reads _ID and DISPLAY_NAME from this cursor, so those columns must stay
		// in the projection. Rows are sorted by display name using locale-aware collation.
		String[] projection = new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.HAS_PHONE_NUMBER };
		String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'";

		// With null selection and null arguments, the query returns every contact row.
		Cursor cur = cr
				.query(ContactsContract.Contacts.CONTENT_URI,
						projection, null, null, sortOrder);

		// A null cursor and an empty cursor give the same screen: the "no contacts" message, with
		// the list and help bar hidden.
		if(cur==null){
			contactListView.setVisibility(View.GONE);
			emptyContactListMsgTextView.setVisibility(View.VISIBLE);
			emptyContactListMsgTextView.setText(getString(R.string.no_contacts_my_device));
			helpTitleLayout.setVisibility(View.GONE);
		}
		else{
			if (cur.getCount() > 0) {
				helpTitleLayout.setVisibility(View.VISIBLE);
				contactListView.setVisibility(View.VISIBLE);
				emptyContactListMsgTextView.setVisibility(View.GONE);
			} else {
				contactListView.setVisibility(View.GONE);
				helpTitleLayout.setVisibility(View.GONE);
				emptyContactListMsgTextView.setVisibility(View.VISIBLE);
				emptyContactListMsgTextView.setText(getString(R.string.no_contacts_my_device));
			}
		}


		MyDeviceActivity.header_textView.setText("My Contacts");
		// The cursor is also kept in contactCursor so that the long-press handler can walk through
		// every row.
		adapter = new ContactCursorAdapter(getActivity(), cur);
		contactListView.setAdapter(adapter);
		contactCursor = cur;

		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
					final int position, long arg3) {

				// The adapter sets a ViewHolder as each row's tag; it carries the row's
				// ContactsBean and CheckBox.
				ContactCursorAdapter.ViewHolder holder = (ContactCursorAdapter.ViewHolder) arg1.getTag();

				selectedItem = arg1.findViewById(R.id.list_row);

				ContactsBean bean = holder.bean;

				CheckBox checkBox = holder.listCheckBox;

				// Flips three things together: bean.selected, the checkbox, and the bean's entry
				// in the shared map. Tapping the same row twice adds it and then removes it.
				if (bean.isSelected()) {
					bean.setSelected(false);
					checkBox.setChecked(false);
					ContactCursorAdapter.checkNameExist.remove(bean.getId());
				} else {
					bean.setSelected(true);
					checkBox.setChecked(true);
					ContactCursorAdapter.checkNameExist.put(bean.getId(), bean);
					Log.d("test", "add bean name" + bean.getContact_name());
				}
				// The bar and help text are refreshed after every toggle, so they always match the
				// size of the map.
				changePublicButtonVisibilty(position);
			}
		});
		
		contactListView.setOnItemLongClickListener(this);

		UiUtilities.updateTransfersCounter((TextView)view.findViewById(R.id.transferCount));
		return view;
	}



	/**
	 * An empty map hides the bar and shows the "unselected" help text. Otherwise it shows the bar
	 * and scrolls to the row after the tapped one (a tap at 4 scrolls to 5); isShown is true only
	 * once the bar and its parents are visible.
	 */
	private void changePublicButtonVisibilty(int position)
	{
		if (ContactCursorAdapter.checkNameExist.size() == 0) {
			publicShareButtonLinearLayout.setVisibility(View.GONE);
			helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
		} else {
			helpTitleTextview.setText(getString(R.string.help_title_my_photos_selected));
			publicShareButtonLinearLayout.setVisibility(View.VISIBLE);
			if(publicShareButtonLinearLayout.isShown()){
				contactListView.smoothScrollToPosition(position+1);
			}
		}

	}
	
	/**
	 * Writes one file per selected contact into Sharable/Contacts, named after the display name.
	 * count grows for each name in a row that already has a file and resets to 0 on a free name.
	 * Example: Ann.vcf exists, so count 1 gives Ann1.vcf; Bob.vcf exists, so count 2 gives
	 * Bob2.vcf; Cy.vcf is free, so Cy.vcf is used and count becomes 0.
	 */
	public void genrateVCard() throws IOException {

		File contactsPath = new File(Environment.getExternalStorageDirectory()
				.toString() + File.separator + "Sharable" + File.separator + "Contacts");

		// mkdirs also creates the Sharable parent folder if it is missing.
		if (!contactsPath.exists()) {
			contactsPath.mkdirs();
		}
		
		String vcard = "";
		int count=0;
		Set<String> keys = ContactCursorAdapter.checkNameExist.keySet();
		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			ContactsBean bean=ContactCursorAdapter.checkNameExist.get(iterator.next());
			String path = contactsPath + File.separator
					+ bean.getContact_name() + ".vcf";
			File file = new File(path);
			
			if(file.exists()){
				count++;
				path = contactsPath + File.separator
						+ bean.getContact_name() + count + ".vcf";
			}
			else{
				count=0;
			}
			
			// The file is opened before the contact lookup. If the lookup finds no row or reading
			// the vCard fails, an empty file is still written and its path is still recorded.
			BufferedWriter bw = new BufferedWriter(new FileWriter(path));
			vcard = "";

			ContentResolver cr = getActivity()
					.getContentResolver();
			// Looks up the contact's LOOKUP_KEY by its _ID. CONTENT_VCARD_URI plus that key then
			// gives the contact's vCard as a readable asset file descriptor.
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Data.LOOKUP_KEY },
					ContactsContract.Contacts._ID + "=?",
					new String[] { String.valueOf(bean.getId()) }, null);

			if (cur.moveToFirst()) {

				String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
				Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
				
				
				try {
					AssetFileDescriptor fd = getActivity()
							.getContentResolver()
							.openAssetFileDescriptor(uri, "r");

					vcard = UiUtilities.readVCard(fd);
				} catch (Exception e) {
					e.printStackTrace();
				}


			}
			cur.close();
			bw.write(vcard);
			bw.flush();
			bw.close();
			// The recorded path is the one actually written, including any number suffix.
			selectedContacts.add(path);
		}
	}

	/**
	 * Works like genrateVCard, but writes into Sharable/SharableContacts and picks the file name
	 * with getContactFile, so existing files are never reused.
	 */
	public void generateShareContactVcard() throws IOException {
		File contactsPath = new File(Environment.getExternalStorageDirectory()
				.toString() + File.separator + "Sharable" + File.separator + "SharableContacts");

		if (!contactsPath.exists()) {
			contactsPath.mkdirs();
		}

		String vcard = "";
		Set<String> keys = ContactCursorAdapter.checkNameExist.keySet();
		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			ContactsBean bean=ContactCursorAdapter.checkNameExist.get(iterator.next());
			String path = contactsPath + File.separator
					+ bean.getContact_name();
			
			File file=getContactFile(path);
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			vcard = "";



			ContentResolver cr = getActivity()
					.getContentResolver();
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Data.LOOKUP_KEY },
					ContactsContract.Contacts._ID + "=?",
					new String[] { String.valueOf(bean.getId()) }, null);

			if (cur.moveToFirst()) {

				String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
				Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
				try {
					AssetFileDescriptor fd = getActivity()
							.getContentResolver()
							.openAssetFileDescriptor(uri, "r");

					vcard = UiUtilities.readVCard(fd);
					Log.d("test", "::" + vcard);
				} catch (Exception e) {
					e.printStackTrace();
				}


			}
			cur.close();
			bw.write(vcard);
			bw.flush();
			bw.close();
			selectedContacts.add(file.getAbsolutePath());
		}
	}

	/**
	 * Turns each recorded path that still exists into a SharedItem and skips missing ones. If at
	 * least one remains, it opens PushDeviceActivity with the list serialized under "pushitem" and
	 * position 0.
	 */
	public void sendSelectedContacts() {
		PushItemList itemList = new PushItemList();
		Vector<SharedItem> list = new Vector<SharedItem>();
		for (int i = 0; i < selectedContacts.size(); i++) {
			File f = new File(selectedContacts.get(i));
			if (f.exists()) {
				SharedItem s1;
				s1 = new SharedItem(0, f.getName(), f.getParent(), f.getPath(),
						-1, f.isFile(), 1, f.lastModified(), f.length(), "");
				list.add(s1);
				Log.d("test", ":: list path:: " + list.size());
			}
		}

		if (!list.isEmpty()) {
			itemList.setSharedList(list);

			Intent intent = new Intent(getActivity(), PushDeviceActivity.class);
			intent.putExtra("position", 0);
			// getExtras is not null here because "position" was just added; it returns a copy, so
			// the changed bundle is put back with putExtras.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				bundle.putSerializable("pushitem", itemList);
			}

			intent.putExtras(bundle);
			RemoteDeviceActivity.uncheckAllClients();
			startActivity(intent);
		}
	}

	/**
	 * Builds the same SharedItem list as sendSelectedContacts, using the constructor with an extra
	 * trailing 1, and runs MakePublicTask on it asynchronously instead of starting an activity.
	 */
	public void shareContactsFiles() {
		PushItemList itemList = new PushItemList();
		Vector<SharedItem> list = new Vector<SharedItem>();
		for (int i = 0; i < selectedContacts.size(); i++) {
			File f = new File(selectedContacts.get(i));
			if (f.exists()) {
				SharedItem s1;
				s1 = new SharedItem(0, f.getName(), f.getParent(), f.getPath(),
						-1, f.isFile(), 1, f.lastModified(), f.length(), "",1);
				list.add(s1);
			}
		}

		if (!list.isEmpty()) {
			itemList.setSharedList(list);
			if (selectedContacts.size()>0) {
				new MakePublicTask(getActivity()).execute(itemList);
			}
			publicButton.setBackgroundResource(R.drawable.make_public_button_selector);
		}
	}

	@Override
	public void onClick(View v) {
		// With nothing selected, only a toast is shown. Otherwise the steps are: write files,
		// send, clear the selection map and paths, refresh the adapter so the checkboxes redraw,
		// and hide the bar.
		if (v.getId() == R.id.share_button) {
			try {
					int selectedListSize=ContactCursorAdapter.checkNameExist.size();
					if(selectedListSize>0){
						genrateVCard();
						sendSelectedContacts();
						if (ContactCursorAdapter.checkNameExist != null
								&& ContactCursorAdapter.checkNameExist.size() > 0) {
							ContactCursorAdapter.checkNameExist.clear();
							selectedContacts.clear();
							adapter.notifyDataSetChanged();
						}
						publicShareButtonLinearLayout.setVisibility(View.GONE);
						helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
					}
					else{
						Toast.makeText(getActivity(), "Please select some contacts", Toast.LENGTH_SHORT).show();
					}

			}  catch(IOException e){
				Toast.makeText(getActivity(), "Some contacts may be corrupted", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}catch (Exception e) {
				Toast.makeText(getActivity(), "Some contacts may be corrupted", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			finally {
				try{
				if (ContactCursorAdapter.checkNameExist != null
						&& ContactCursorAdapter.checkNameExist.size() > 0) {
					ContactCursorAdapter.checkNameExist.clear();
					selectedContacts.clear();
					adapter.notifyDataSetChanged();
					
				}
				publicShareButtonLinearLayout.setVisibility(View.GONE);
				helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
				}catch(Exception e){
					
				}
			}
		} else if (v.getId() == R.id.public_button) {
			try {
					int selectedListSize=ContactCursorAdapter.checkNameExist.size();
					if(selectedListSize>0){
						generateShareContactVcard();
						shareContactsFiles();
						if (ContactCursorAdapter.checkNameExist != null
								&& ContactCursorAdapter.checkNameExist.size() > 0) {
							ContactCursorAdapter.checkNameExist.clear();
							selectedContacts.clear();
							adapter.notifyDataSetChanged();
						}
						publicShareButtonLinearLayout.setVisibility(View.GONE);
						helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
					}else{
						Toast.makeText(getActivity(), "Please select some contacts", Toast.LENGTH_SHORT).show();
					}

			} catch(IOException e){
				Toast.makeText(getActivity(), "Some contacts may be corrupted", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}catch (Exception e) {
				Toast.makeText(getActivity(), "Some contacts may be corrupted", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}finally {
				try{
				if (ContactCursorAdapter.checkNameExist != null
						&& ContactCursorAdapter.checkNameExist.size() > 0) {
					ContactCursorAdapter.checkNameExist.clear();
					selectedContacts.clear();
					adapter.notifyDataSetChanged();
					
				}
				publicShareButtonLinearLayout.setVisibility(View.GONE);
				helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
				}catch(Exception e){}
			}

		}
	}

	// Returns path.vcf, or path(n).vcf with the first n not yet taken
	private File getContactFile(String path){
		File file=new File(path+".vcf");
		int count=0;
		// If Ann.vcf and Ann(1).vcf both exist, the loop stops at Ann(2).vcf and returns it; the
		// file is not created here.
		while(file.exists()){
			count++;
			file=new File(path+"("+count+").vcf");
		}
		return file;
		
	}

	/**
	 * A long press on any row switches select-all. The first press selects every contact; the next
	 * press clears the whole map, including contacts picked by tapping. Returning true consumes
	 * the event so the tap handler does not also run.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if(!isSelectAll){
			ArrayList<ContactsBean> contactsList=new ArrayList<ContactsBean>();
			// moveToFirst returns false on an empty cursor, so nothing is added. Beans are made
			// from the cursor's id and name, so their keys match the ids the tap handler uses.
			if(contactCursor != null && contactCursor.moveToFirst()){
				do{
					ContactsBean bean=new ContactsBean();
					String name   = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					String id1    = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));

					bean.setContact_name(name);
					bean.setId(id1);

					contactsList.add(bean);
					bean.setSelected(true);
					// put replaces any bean already stored under the same id, so contacts picked
					// earlier by tapping are not counted twice.
					ContactCursorAdapter.checkNameExist.put(bean.getId(), bean);
				}while(contactCursor.moveToNext());
			}
			isSelectAll=true;
		}
		else if(isSelectAll) {
			ContactCursorAdapter.checkNameExist.clear();
			isSelectAll=false;
		}
		changePublicButtonVisibilty(position);
		// notifyDataSetChanged makes the rows redraw so their checkboxes reflect the new map.
		adapter.notifyDataSetChanged();
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isSelectAll=false;
		// Clears the static selection so the next instance of this fragment starts with nothing
		// selected.
		ContactCursorAdapter.checkNameExist.clear();
		
	}
	
}
