/*
 * Shows the user's public music files (type key 2) or contact files (type key 1) grouped by date,
 * and lets them pick some and make them private. onCreateView reads the type from the arguments,
 * loads a date-to-items map from DataSource and hands it to a MyShareItemViewAdapter together with
 * the tap and long-press listeners. Picked items are kept as file-id strings in the static
 * selectedImages list. The public button calls unShareSelectedPublicFiles, whose MakePrivateTask
 * removes each file in the background and then reloads the list. A local broadcast receiver,
 * registered in onCreateView and unregistered in onDestroy, keeps the drawer menu and transfer
 * counter current.
 */
package com.np.sharable.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.ImageConstants;
import com.np.sharable.MyPublicFileActivity;
import com.np.sharable.PushItemList;
import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.TransferDetailsByMusicAndContactsActivity;
import com.np.sharable.adapter.MyShareItemViewAdapter;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.grouplist.support.ImageAdapter;
import com.np.sharable.grouplist.support.ViewTagInformation;
import com.np.sharable.logger.Logger;
import com.np.sharable.slidingmenu.DrawerMenu;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

public class PublicFileListViewDetailFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Set once when the class loads, in the static block below; if getInstance throws IOException
	 * the field stays null.
	 */
	private static Logger logger;
	
	static 
	{
		try 
		{
			logger = Logger.getInstance(true);
		} catch (IOException e) 
		{
			       
		}
	}
	
	Button privateButton = null;
	/**
	 * Static, so its value carries over between instances of this fragment; only the long-click
	 * listener flips it.
	 */
	public static boolean  isSelectAll = false; 
	ListView gridView;
	ImageView headerLeftImageView = null;
	ImageAdapter imageAdapter = null;
	MyShareItemViewAdapter adapter2 = null;
	boolean selectMode = false;
	public static LinkedHashMap<String, Integer> imageCountMap;	
	/**
	 * Maps a date key to the items shared on that date; LinkedHashMap keeps insertion order, which
	 * dateArray and the adapter rely on for section order.
	 */
	public static LinkedHashMap<String, ArrayList<SharedItem>> listOfGroupByDate = null; 
	public static ArrayList<Integer> selectedPosList = null;
	private Vector<SharedItem> sharedItemListData;
	/**
	 * File ids stored as decimal strings; contains checks before each add keep every id at most
	 * once.
	 */
	public static ArrayList<String> selectedImages;
	int position = -1;
	LinkedHashSet<Long> listOfSharedItemDate = null;
	int selectedId = 0;
	int fileTypeKey = 0;
	/**
	 * Set to 1 in onCreateView and passed to each DataSource query for the grouped list.
	 */
	int noOfItemInrow = 0;
	int resourceId = 0;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	String detail = null;
	String path;
	String rootPath;
	String[] dateArray;
	TextView emptyListMsgTextView;
	public static RelativeLayout buttonLayout;
	public static TextView myTextView;
	public static ImageView myImageView;
	public static Animation shake;
	TextView helpTitleTextview;
	LinearLayout helpTitleLayout;
	
	/**
	 * Root view of the fragment.
	 */
	View view = null;
	
	// Navigation DrawerMenu attribute
	private DrawerLayout mDrawerLayout;	
	private ExpandableListView mExpandableDrawerMenu;
	
	boolean isMySharable;

	/**
	 * Arguments must be read before the DataSource query because fileTypeKey chooses music or
	 * contacts. showEmptyListMessage may make the public button visible, but it is hidden again
	 * just before returning, so it only appears once something is selected.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		view  = inflater.inflate(R.layout.public_music_and_contact_layout, null);
		
		//set font style
		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf"); 
		
		//help title view
		helpTitleLayout = (LinearLayout)view.findViewById(R.id.help_title_layout);
		helpTitleTextview = (TextView)view.findViewById(R.id.help_title_textview);
		helpTitleTextview.setTypeface(SHARABLE_CUSTOM_FONT);
		//Notice message view
		myTextView = (TextView) view.findViewById(R.id.popnotification);
		myTextView.setVisibility(View.INVISIBLE);
		
		myImageView = (ImageView) view.findViewById(R.id.notification_icon);
		myImageView.setVisibility(View.INVISIBLE);
		
		buttonLayout = (RelativeLayout)  view.findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);
		
		shake = AnimationUtils.loadAnimation(getActivity(), R.anim.hyperspace_jump);
		
		// The new bean receives the notification views and the shake animation; no reference to it
		// is kept here.
		new NotificationMessageBean(getActivity(), R.layout.public_music_and_contact_layout, buttonLayout, myTextView, myImageView, shake);
		
		gridView = (ListView) view.findViewById(R.id.shared_gridview); 
		
		Bundle bundle = getArguments();
		
		if (bundle != null) 
		{
			// Missing keys give 0 from getInt and null from getString, so with no arguments the
			// header reads "My null" and showEmptyListMessage changes nothing.
			fileTypeKey = bundle.getInt("FileTypeKeyID");
			resourceId = bundle.getInt("resourcekey");
			detail = bundle.getString("KEY_DETAIL");
		}
		
		// Navigation DrawerMenu 
		mExpandableDrawerMenu = (ExpandableListView) view.findViewById(R.id.drawer_menu);
		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		DrawerMenu.getInstance().getMenu(getActivity(), mDrawerLayout, mExpandableDrawerMenu);
		
		imageCountMap = new LinkedHashMap<String, Integer>();
		
		Log.d("test", "fileTypeKey :: "+fileTypeKey);
		noOfItemInrow = 1;
		emptyListMsgTextView = (TextView) view.findViewById(R.id.empty_list_message);
		emptyListMsgTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		privateButton = (Button)view.findViewById(R.id.public_button);
		privateButton.setOnClickListener(this);
		selectedPosList = new ArrayList<Integer>();
		listOfGroupByDate = new LinkedHashMap<String, ArrayList<SharedItem>>();
		selectedImages = new ArrayList<String>();
		listOfGroupByDate = DataSource.getInstance(getActivity()).getAllMusicAndContactsPublicFiles(fileTypeKey, noOfItemInrow);
		
		Iterator<Map.Entry<String,ArrayList<SharedItem>>> entries = listOfGroupByDate.entrySet().iterator();
		while (entries.hasNext()) 
		{
		    Map.Entry<String,ArrayList<SharedItem>> entry = entries.next();
		    ArrayList<SharedItem> value = entry.getValue();
		}
		
		// A snapshot of the keys in map order; it must be rebuilt whenever listOfGroupByDate is
		// replaced, as onPostExecute does.
		dateArray = listOfGroupByDate.keySet().toArray(new String[0]);
		showEmptyListMessage();
		adapter2 = new MyShareItemViewAdapter(getActivity(), dateArray, listOfGroupByDate,mClickListener, mLongClickListener);
		// For example, a detail of "Music" gives the header "My Music".
		MyPublicFileActivity.headerTextView.setText("My "+detail);
		gridView.setAdapter(adapter2);
		
		// Register active transfer receiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(activeTransferReceiver, new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
		// Shows the current count at once instead of waiting for the first broadcast.
		UiUtilities.updateTransfersCounter((TextView)view.findViewById(R.id.transferCount));
		privateButton.setVisibility(View.GONE);
		return view;
	}
	
	
	/**
	 * Only type keys 2 and 1 are handled; any other value leaves every view's visibility as it
	 * was. An empty map hides the list, button and help title and shows a message for that type.
	 */
	private void showEmptyListMessage()
	{
		// 2: music, 1: contacts
		if (fileTypeKey == 2) 
		{
			if (listOfGroupByDate.size() == 0) 
			{
				gridView.setVisibility(View.GONE);
				privateButton.setVisibility(View.GONE);
				emptyListMsgTextView.setVisibility(View.VISIBLE);
				emptyListMsgTextView.setText(getString(R.string.no_music_my_sharable));
				helpTitleLayout.setVisibility(View.GONE);
			}
			else
			{
				gridView.setVisibility(View.VISIBLE);
				emptyListMsgTextView.setVisibility(View.GONE);
				privateButton.setVisibility(View.VISIBLE);
				helpTitleLayout.setVisibility(View.VISIBLE);
			}
		}
		else if (fileTypeKey == 1) 
		{
			if (listOfGroupByDate.size() == 0) 
			{
				gridView.setVisibility(View.GONE);
				privateButton.setVisibility(View.GONE);
				emptyListMsgTextView.setVisibility(View.VISIBLE);
				emptyListMsgTextView.setText(getString(R.string.no_contacts_my_sharable));
				helpTitleLayout.setVisibility(View.GONE);
			}
			else
			{
				gridView.setVisibility(View.VISIBLE);
				emptyListMsgTextView.setVisibility(View.GONE);
				privateButton.setVisibility(View.VISIBLE);
				helpTitleLayout.setVisibility(View.VISIBLE);
			}
		}
		
		
	}
	
	/**
	 * Long Click Listener to select or deselect all items of the list.
	 */
	View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() 
	{
		// Toggles between adding the id of every item in every date group and clearing all ids.
		// Single taps never change isSelectAll, so after select-all followed by some taps, the
		// next long press still clears everything. It then calls changePrivateButtonVisibilty(1),
		// which scrolls to position 2 when there is a selection.
		public boolean onLongClick(View v) 
		{
			if(!isSelectAll)
			{
				for(String date:dateArray)
				{
     				ArrayList<SharedItem> items = listOfGroupByDate.get(date);
					for(SharedItem item:items)
					{
	       	   		    if(!selectedImages.contains(""+item.getFileId()))
	       	   		        selectedImages.add(""+item.getFileId());
					}
					
				}
				isSelectAll = true;
			}
			else if(isSelectAll)
			{
				selectedImages.clear();
				isSelectAll = false;
			}
			
		
			changePrivateButtonVisibilty(1);
			
			return true;
		}
	};
	
	/**
	 * Click Listener to toggle the selection of a single item of the list.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			
			// The tag is set on each row by the adapter and carries the file id, the row position
			// and the row's checkbox.
			ViewTagInformation tag = (ViewTagInformation) v.getTag();
     	   	String id = "" + tag.aImageId;
			int position = tag.gridPosition;
			
			if(!selectedImages.contains(id))
			{
				selectedImages.add(id);
				tag.publicListCheck.setChecked(true);
			}
			else
			{
				// Because ids are Strings, remove(Object) drops the first equal entry, not an
				// index.
				selectedImages.remove(id);
				tag.publicListCheck.setChecked(false);
			}
			changePrivateButtonVisibilty(position); 
			
			return;
		}
	};
	

	/**
	 * Each id is parsed back to an int and looked up. The parse always succeeds for ids built with
	 * ""+int, as both listeners do. Every fetched item is marked selected, so the filter below
	 * keeps all of them. With no ids the task never starts and the button is left alone.
	 */
	public  void unShareSelectedPublicFiles() 
	{
		sharedItemListData = new Vector<SharedItem>();
		for(String string:selectedImages)
		{
			SharedItem selectedItem = DataSource.getInstance(getActivity()).getAllUnShareItemListByFileId(Integer.parseInt(string));
			selectedItem.setSelected(true);
			sharedItemListData.add(selectedItem);
		}
		
		PushItemList list =  new PushItemList();
		Vector<SharedItem> items = new Vector<SharedItem>();
		for (SharedItem pushShareItem : sharedItemListData) 
		{
			if(pushShareItem.isSelected())
				items.add(pushShareItem);
		}
		
		if(items.size()>0)
		{
			list.setSharedList(items);
			// The task gets its own Vector, so clearing selectedImages right after this call, as
			// onClick does, does not affect it.
			new MakePrivateTask().execute(list);
			privateButton.setBackgroundResource(R.drawable.make_private_button_selector);
			helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
		}
	}
	
	/**
	 * Async task to handle making files private.
	 */
	class MakePrivateTask extends AsyncTask<PushItemList,String,Boolean> 
	{
		ProgressDialog dialog;
		/**
		 * One-based counter used only for the progress text.
		 */
		int itemNumber;
		PushItemList list;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			dialog = new ProgressDialog(getActivity());
			dialog.setCancelable(false);
			dialog.show();
		}
		
		/**
		 * Remove the selected item from shared db , update LOF and update LOF DB. 
		 */
		@Override
		protected Boolean doInBackground(PushItemList... params) 
		{
			// Needs a non-empty list, since the item type is read from the first entry;
			// unShareSelectedPublicFiles only starts the task when size is above zero.
			list = params[0];
			itemNumber=1;
			int totalItems = list.getSharedList().size();
			int fileTypeId  = list.getSharedList().get(0).getFileTypeId();
			String itemType = ObelixUtil.getItemTypeFromFileTypeId(fileTypeId, totalItems);
			
			for(SharedItem item : list.getSharedList()) 
			{
				// With five items the third pass publishes "3 of 5 " followed by the type text
				// from ObelixUtil.
				publishProgress(itemNumber+" of "+totalItems+" "+itemType);
				itemNumber++;
				
				DataSource.getInstance(getActivity()).removeFile(new SharedItem(item));
				ObelixUtil.printLog(logger, "Removed File : "+item.toString());
				// The list of files is refreshed and its response document rebuilt after each
				// item, not once at the end.
				DataSource.getInstance(getActivity()).refreshMyLOF();
				
				try {
					 // Any exception here is swallowed, so the loop goes on with the next item.
					 DataSource.getInstance(getActivity()).createLOFResponseDocument(ImageConstants.MY_IP);
				} catch (Exception e) { }
			   
				// Contact (.vcf) files are also deleted from disk unless the static flag in
				// TransferDetailsOfMusicAndContactsFragment is true. The extension is matched with
				// String.equals against whatever getFileExt returns.
				if(SharedItem.getFileExt(item.getFileName()).equals("vcf")  && TransferDetailsOfMusicAndContactsFragment.sharedFromTransferDetails == false) 
				{
						File file = new File(item.getFileParent()+File.separator+item.getFileName());
						if(file.exists())
						{
							file.delete();
						}
				}
				
			}//for
			
			// The result is always false, and onPostExecute does not read it.
			return false;
		}
		
		/**
		 * Progress Update Method.
		 */
		@Override
		protected void onProgressUpdate(String... values) 
		{
		    super.onProgressUpdate(values);
		    // Runs on the UI thread with the text from publishProgress, for example "Please Wait
		    // ...\nMaking Private.\n2 of 5 ...".
		    dialog.setMessage("Please Wait ...\nMaking Private.\n"+values[0]);
		  
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			// Runs on the UI thread once every removal is done. It reloads the grouped map,
			// rebuilds dateArray and builds a fresh adapter with the same listeners, so the
			// removed files drop out. The dialog is dismissed last.
			for (SharedItem item : list.getSharedList()) 
			{
				adapter2.imageMap.remove(item);
			}
			listOfGroupByDate =DataSource.getInstance(getActivity()).getAllMusicAndContactsPublicFiles(fileTypeKey, noOfItemInrow);
			dateArray = listOfGroupByDate.keySet().toArray(new String[0]);
			showEmptyListMessage();
			adapter2 = new MyShareItemViewAdapter(getActivity(), dateArray, listOfGroupByDate,mClickListener, mLongClickListener);
			gridView.setAdapter(adapter2);
			adapter2.notifyDataSetChanged();
			dialog.dismiss();
		}
		
	}
	
	
	/**
	 * Swaps only the button background, according to whether any id is selected.
	 */
	private void changePrivateButtonVisibilty()
	{
		 if(selectedImages.size() == 0)
			 privateButton.setBackgroundResource(R.drawable.make_private_button_selector);
		 else 
			 privateButton.setBackgroundResource(R.drawable.make_private_selected_button_selector);
	 }
	
	/**
	 * With no selection the button is hidden and the help text reset. Otherwise the button is
	 * shown, and if it is really on screen (isShown checks every ancestor too) the list scrolls
	 * one row past the tapped position.
	 */
	private void changePrivateButtonVisibilty(int position)
	{
		 if(selectedImages.size() == 0)
		 {
			 privateButton.setVisibility(View.GONE); 
			 helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
		 }
		 else 
		  {
			 helpTitleTextview.setText(getString(R.string.help_title_my_public_photos_selected));
			 privateButton.setVisibility(View.VISIBLE);
			 if(privateButton.isShown())
			 	gridView.smoothScrollToPosition(position+1);
		  }
	}
	
	/**
	 * The drawer menu is bound again on each resume; if either drawer view is null both are looked
	 * up again first.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		
		if(mDrawerLayout!=null && mExpandableDrawerMenu!=null)
		{
			// Navigation DrawerMenu 
			DrawerMenu.getInstance().getMenu(getActivity(), mDrawerLayout, mExpandableDrawerMenu);
		}
		// Navigation DrawerMenu 
		else 
		{
			mExpandableDrawerMenu = (ExpandableListView) view.findViewById(R.id.drawer_menu);
			mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
			DrawerMenu.getInstance().getMenu(getActivity(), mDrawerLayout, mExpandableDrawerMenu);
		}
		UiUtilities.updateTransfersCounter((TextView)view.findViewById(R.id.transferCount));
		
		// The notification fields are static and shared, so they are pointed back at this
		// fragment's views and hidden again, then handed to a new NotificationMessageBean.
		myTextView = (TextView) view.findViewById(R.id.popnotification);
		if(myTextView.isShown()){
			myTextView.setVisibility(View.INVISIBLE);
		}
		
		myImageView = (ImageView) view.findViewById(R.id.notification_icon);
		if(myImageView.isShown()){
			myImageView.setVisibility(View.INVISIBLE);
		}
		
		buttonLayout = (RelativeLayout)  view.findViewById(R.id.buttonlayout);
		if(buttonLayout.isShown()){
			buttonLayout.setVisibility(View.INVISIBLE);
		}
		
		shake = AnimationUtils.loadAnimation(getActivity(), R.anim.hyperspace_jump);
		new NotificationMessageBean(getActivity(), R.layout.public_music_and_contact_layout, buttonLayout, myTextView, myImageView, shake);
		
	}
	
	/**
	 * Unregisters the receiver registered in onCreateView.
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		try
		{
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(activeTransferReceiver);
		}
		catch(IllegalArgumentException e) {}
		
	}
	/**
	 * To update notification transfer counter.
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver()
	{
		// Runs on every broadcast with the active-transfer filter; it rebuilds the drawer menu and
		// redraws the transfer counter from the root view.
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Navigation DrawerMenu 
			DrawerMenu.getInstance().getMenu(getActivity(), mDrawerLayout, mExpandableDrawerMenu);
			UiUtilities.updateTransfersCounter((TextView)view.findViewById(R.id.transferCount));
		}
	};

	@Override
	public void onClick(View view)
	{
		// Only the public button is handled; clicks from any other view are ignored.
		if (view.getId() == R.id.public_button)
		{
			unShareSelectedPublicFiles();
			selectedImages.clear();
			helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
		}
	}
}
