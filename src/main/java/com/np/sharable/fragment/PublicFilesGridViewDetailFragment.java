/*
 * Shows the user's shared files of one file type as rows grouped by date, lets the user tick
 * items, and then takes the ticked ones out of sharing. onCreateView reads the type key and header
 * detail from the arguments and loads a date-to-items map from DataSource with four items per row.
 * It hands that map to GalleryListAdapter along with a tap listener and a long-press listener.
 * Taps and long presses edit the static selectedImages list of file ids held as strings, and
 * changePrivateButtonVisibilty shows or hides the button bar to match. Pressing the button builds
 * a PushItemList and runs MakePrivateTask, which removes each file in the background and then
 * reloads the map and rebuilds the adapter.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import android.widget.Toast;

import com.np.sharable.ImageConstants;
import com.np.sharable.MyPublicFileActivity;
import com.np.sharable.PushItemList;
import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.adapter.MyShareItemViewAdapter;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.grouplist.support.GalleryListAdapter;
import com.np.sharable.grouplist.support.ImageAdapter;
import com.np.sharable.grouplist.support.ViewTagInformation;
import com.np.sharable.logger.Logger;
import com.np.sharable.slidingmenu.DrawerMenu;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Vector;

public class PublicFilesGridViewDetailFragment extends Fragment implements OnClickListener
{
    /**
     * Set once in the static block below; because the IOException catch is empty, the logger stays
     * null if getInstance throws.
     */
    private static Logger logger;
		
	static
	{
		try
		{
			logger=Logger.getInstance(true);
		}
		catch (IOException e)
		{
		}
	}

	View view;

	ListView gridView;
	String path;
	Button privateButton = null;

	LinearLayout publicShareButtonLinearLayout;

	ImageAdapter imageAdapter = null;
	GalleryListAdapter adapter = null;
	
	MyShareItemViewAdapter adapter2=null;

	boolean selectMode = false;
	int position = -1;
	
	/**
	 * Static map from a date label to that date's items, in insertion order; dateArray is taken
	 * from its keys, so the two must be refreshed together.
	 */
	public static LinkedHashMap<String, ArrayList<SharedItem>> listOfGroupByDate;
	LinkedHashSet<Long> listOfSharedItemDate=null;
	
	int selectedId=0;
	String rootPath;
	public static LinkedHashMap<String, Integer> imageCountMap;
	String[] dateArray;
	LinearLayout helpTitleLayout;
	TextView emptyGridMsgTextView;
	int fileTypeKey=0;
	int noOfItemInrow=0;
	int resourceId=0;
	String detail;
	TextView helpTitleTextview;
	
	private Vector<SharedItem> sharedItemListData;
	Typeface SHARABLE_CUSTOM_FONT=null;
	Typeface SHARABLE_HEADER_TEXT_FONT=null;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.my_share_item_view_layout, null);
		
		SHARABLE_HEADER_TEXT_FONT  = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");
	    SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
	    
	    helpTitleLayout = (LinearLayout) view.findViewById(R.id.help_title_layout);
	    
	    helpTitleTextview = (TextView) view.findViewById(R.id.help_title_textview); 
	    helpTitleTextview.setTypeface(SHARABLE_CUSTOM_FONT);

		myTextView = (TextView) view.findViewById(R.id.popnotification);
		myTextView.setVisibility(View.INVISIBLE);
		
		myImageView = (ImageView) view.findViewById(R.id.notification_icon);
		myImageView.setVisibility(View.INVISIBLE);
		
		buttonLayout = (RelativeLayout) view.findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);
		
		shake = AnimationUtils.loadAnimation( getActivity(), R.anim.hyperspace_jump); 
		
		// The instance is not kept, so whatever effect it has comes from its constructor alone.
		NotificationMessageBean notificationMessageBean =  new NotificationMessageBean(getActivity(),R.layout.my_share_item_view_layout,buttonLayout, myTextView, myImageView, shake);
		
		mExpandableDrawerMenu = (ExpandableListView) view.findViewById(R.id.drawer_menu);
    	
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        
    	DrawerMenu drawaerMenu = DrawerMenu.getInstance();
		drawaerMenu.getMenu(getActivity(), mDrawerLayout, mExpandableDrawerMenu);
		
		gridView = (ListView) view.findViewById(R.id.shared_gridview);

		publicShareButtonLinearLayout=(LinearLayout) view.findViewById(R.id.public_share_button_linear_layout);
		publicShareButtonLinearLayout.setVisibility(View.GONE);

		emptyGridMsgTextView = (TextView) view.findViewById(R.id.empty_grid_message);
		emptyGridMsgTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		
		// Without arguments, resourceId and fileTypeKey stay 0 and detail stays null, so
		// showEmptyListMessage changes nothing and the header reads "My null".
		Bundle arg=getArguments();
		if(arg!=null)
		{
			resourceId=arg.getInt("resourcekey");
			fileTypeKey=arg.getInt("FileTypeKeyID");
			detail=arg.getString("KEY_DETAIL");
		}

		imageCountMap = new LinkedHashMap<String, Integer>();
		
		// The same row size is passed again when MakePrivateTask reloads the map, so the two calls
		// must stay in step.
		noOfItemInrow=4;
		privateButton = (Button) view.findViewById(R.id.public_button);
		privateButton.setOnClickListener(this);
	
		// The selection lists are static and are replaced here, so creating a view starts with an
		// empty selection even if another instance had one.
		selectedPosList = new ArrayList<Integer>();
		listOfGroupByDate = new LinkedHashMap<String, ArrayList<SharedItem>>();
		selectedImages=new ArrayList<String>();
		listOfGroupByDate=DataSource.getInstance(getActivity()).getAllShareItemDate(fileTypeKey,noOfItemInrow);		
		
		// This array fixes the group order that both the adapter and the long-press select-all
		// loop walk.
		dateArray = listOfGroupByDate.keySet().toArray(new String[0]);
		
		showEmptyListMessage();

		MyPublicFileActivity.headerTextView.setText("My "+detail);

		adapter = new GalleryListAdapter(getActivity(), dateArray, listOfGroupByDate, mClickListener, mLongClickListener);
		gridView.setAdapter(adapter);
				
		// Registered on view creation but unregistered in onDestroy, so the receiver outlives
		// onDestroyView.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(activeTransferReceiver, new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
		UiUtilities.updateTransfersCounter((TextView) view.findViewById(R.id.transferCount));

		return view;
	}

	/**
	 * Only type keys 3 and 4 change anything; any other key leaves the views as onCreateView set
	 * them. The empty case for key 3 also hides the button, while key 4 does not. Both non-empty
	 * branches hide the button bar, which changePrivateButtonVisibilty shows again once something
	 * is selected.
	 */
	private void showEmptyListMessage()
	{
		if(fileTypeKey==3)
		{
			if(listOfGroupByDate.size()==0)
			{
				gridView.setVisibility(View.GONE);
				privateButton.setVisibility(View.GONE);
				emptyGridMsgTextView.setVisibility(View.VISIBLE);
				publicShareButtonLinearLayout.setVisibility(View.GONE);
				emptyGridMsgTextView.setText( getString(R.string.no_photos_my_sharable));
				
				
				helpTitleLayout.setVisibility(View.GONE);
			}
			else
			{
				gridView.setVisibility(View.VISIBLE);
				emptyGridMsgTextView.setVisibility(View.GONE);
				publicShareButtonLinearLayout.setVisibility(View.GONE);
				
				helpTitleLayout.setVisibility(View.VISIBLE);
			}
		}
		else if(fileTypeKey==4)
		{
			if(listOfGroupByDate.size()==0)
			{
				gridView.setVisibility(View.GONE);
				publicShareButtonLinearLayout.setVisibility(View.GONE);
				emptyGridMsgTextView.setVisibility(View.VISIBLE);
				emptyGridMsgTextView.setText( getString(R.string.no_videos_my_sharable));
				helpTitleLayout.setVisibility(View.GONE);
			}
			else
			{
				gridView.setVisibility(View.VISIBLE);
				emptyGridMsgTextView.setVisibility(View.GONE);
				publicShareButtonLinearLayout.setVisibility(View.GONE);
				
				helpTitleLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	 /**
	  * On each active-transfer-count broadcast it rebuilds the drawer menu and updates the
	  * transfer counter, both relying on view and the drawer fields set in onCreateView.
	  */
	 BroadcastReceiver activeTransferReceiver = new BroadcastReceiver()
		{
			public void onReceive(Context p_context, Intent p_intent)
			{
				DrawerMenu drawaerMenu = DrawerMenu.getInstance();
				drawaerMenu.getMenu(getActivity(), mDrawerLayout, mExpandableDrawerMenu);
				
				UiUtilities.updateTransfersCounter((TextView) view.findViewById(R.id.transferCount));
			};
		};

		/**
		 * Turns each selected id string back into an int with Integer.parseInt, loads that item
		 * and marks it selected. The filter loop then keeps only selected items, which here is
		 * every loaded item. For example, selectedImages of "12" and "40" gives a list of two
		 * items for the task. With an empty selection no task starts and the button and help text
		 * are left unchanged.
		 */
		public void unShareSelectedPublicFiles()
		{
			sharedItemListData = new Vector<SharedItem>();

			for(String imageId : selectedImages)
			{
				SharedItem selectedItem = DataSource.getInstance(getActivity()).getAllUnShareItemListByFileId(Integer.parseInt(imageId));
				selectedItem.setSelected(true);
				sharedItemListData.add(selectedItem);
			}

			PushItemList list = new PushItemList();
			Vector<SharedItem> selectedItemList = new Vector<SharedItem>();

			for(SharedItem pushShareItem : sharedItemListData)
			{
				if(pushShareItem.isSelected())
				{
					selectedItemList.add(pushShareItem);
				}
			}
			
			if(selectedItemList.size()>0)
			{
                list.setSharedList(selectedItemList);

				new MakePrivateTask().execute(list);
				
				privateButton.setBackgroundResource(R.drawable.make_private_button_selector);
				
				helpTitleTextview.setText( getString(R.string.help_title_my_photos_unselected) );
				
			}
		}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The drawer fields are re-found from the current view only when either one is missing;
		// otherwise the existing ones are reused.
		if(mDrawerLayout!=null && mExpandableDrawerMenu!=null)
		{
			DrawerMenu drawaerMenu = DrawerMenu.getInstance();
			drawaerMenu.getMenu(getActivity(), mDrawerLayout, mExpandableDrawerMenu);
		}
		else
		{
			mExpandableDrawerMenu = (ExpandableListView) view.findViewById(R.id.drawer_menu);
	    	
	        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
	        
			DrawerMenu drawaerMenu = DrawerMenu.getInstance();
			drawaerMenu.getMenu(getActivity(), mDrawerLayout, mExpandableDrawerMenu);
		}
		
		UiUtilities.updateTransfersCounter((TextView) view.findViewById(R.id.transferCount));

		// These notification views are static and shared by all instances, so they are looked up
		// again from this fragment's view and any visible one is hidden before a new bean is
		// built.
		myTextView = (TextView) view.findViewById(R.id.popnotification);
		if(myTextView.isShown())
		{
			myTextView.setVisibility(View.INVISIBLE);
		}
		myImageView = (ImageView) view.findViewById(R.id.notification_icon);
		if(myImageView.isShown())
		{
			myImageView.setVisibility(View.INVISIBLE);
		}
		buttonLayout = (RelativeLayout) view.findViewById(R.id.buttonlayout);
		if(buttonLayout.isShown())
		{
			buttonLayout.setVisibility(View.INVISIBLE);
		}
		shake = AnimationUtils.loadAnimation( getActivity(), R.anim.hyperspace_jump); 
		
		NotificationMessageBean notificationMessageBean =  new NotificationMessageBean(getActivity(),R.layout.my_share_item_view_layout,buttonLayout, myTextView, myImageView, shake);
		
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.public_button)
		{
			// This must run before the clear below, because it reads selectedImages to build the
			// list of items to remove.
			unShareSelectedPublicFiles();

			selectedImages.clear();
			
			helpTitleTextview.setText( getString(R.string.help_title_my_photos_unselected) );
		}
		else
		{
			// Only the public button is given this listener in this file, so this branch runs only
			// if some other view is wired to the fragment.
			Toast.makeText(getActivity(), "Please select some files", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The dialog cannot be cancelled, so the screen stays blocked from onPreExecute until
	 * onPostExecute dismisses it.
	 */
	class MakePrivateTask extends AsyncTask<PushItemList, String, Boolean>
	{
		ProgressDialog dialog;
		PushItemList list;
		int itemNumber;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(PushItemList...params)
		{
			list = params[0];
			
			int current = 1;
			int size = list.getSharedList().size();
			// Takes the file type from the first item alone, so the list must not be empty; the
			// caller starts the task only when it has at least one item.
			int type = list.getSharedList().get(0).getFileTypeId();
			String typeString =  ObelixUtil.getItemTypeFromFileTypeId(type, size);

			for(SharedItem item : list.getSharedList())
			{
				// For three items the messages run "1 of 3 ", "2 of 3 ", "3 of 3 ", each followed
				// by the type word for that count.
				String content = "" + (current) + " of " + size
						+ " " + typeString;

				publishProgress(content);
				current++;
				// For each item it removes the record, refreshes the list of files and rebuilds
				// the response document. Those three steps run once per item, not once per batch.
				DataSource.getInstance(getActivity()).removeFile(new SharedItem(item));
				ObelixUtil.printLog(logger, "Removed File : "+item.toString());
				
				DataSource.getInstance(getActivity()).refreshMyLOF();
				
				try
				{
					DataSource.getInstance(getActivity()).createLOFResponseDocument(ImageConstants.MY_IP);
				}
				catch (Exception e)
				{
				}
				
				String ext = SharedItem.getFileExt(item.getFileName());
				
				// Only for a lowercase "vcf" extension is the file on disk also deleted, built
				// from the item's parent folder and file name.
				if( ext.equals("vcf") )
				{    
					File fileVcf = new File(item.getFileParent() + File.separator+item.getFileName());
					
					if(fileVcf.exists())
						fileVcf.delete();
				}
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);
			dialog.setMessage("Please Wait ...\nMaking Private.\n" + values[0]);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);	
			
			// Removes each item from the old adapter's imageMap before that adapter is replaced
			// below.
			for(SharedItem item : list.getSharedList())
			{
				adapter.imageMap.remove(item);
			}

			// Reloads with the same type key and row size as onCreateView, then recomputes
			// dateArray so the long-press loop walks the new groups.
			listOfGroupByDate=DataSource.getInstance(getActivity()).getAllShareItemDate(fileTypeKey,noOfItemInrow);		
			dateArray=listOfGroupByDate.keySet().toArray(new String [0]);
			
			showEmptyListMessage();
		
			adapter=new GalleryListAdapter(getActivity(), dateArray, listOfGroupByDate, mClickListener);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			dialog.dismiss();
		}
	}

	/**
	 * Static fields are shared by every instance of this fragment and are reassigned in both
	 * onCreateView and onResume.
	 */
	public static RelativeLayout buttonLayout;
	public static TextView myTextView;
	public static ImageView myImageView;
	public static Animation shake;
	private DrawerLayout mDrawerLayout;
    private ExpandableListView mExpandableDrawerMenu;
	
	public static ArrayList<Integer> selectedPosList = null;
	public static boolean isSelectAll=false;
	public static ArrayList<String> selectedImages=null;
	
	private OnClickListener mClickListener =new OnClickListener()
	{
	    public void onClick(View view) 
	    { 
	    	// Each grid cell carries a ViewTagInformation tag holding its file id, grid position
	    	// and checkbox.
	    	ViewTagInformation tag = (ViewTagInformation) view.getTag();

            String imageId = ""+tag.aImageId;

            int selectedPos=tag.gridPosition;
                    	
            // Toggles the id's membership and the checkbox together. For example, tapping the item
            // with id 7 twice adds "7" and then removes it, leaving the selection as it was.
            if(!selectedImages.contains(imageId))
            {
                selectedImages.add(imageId); 
                tag.imageCheckBox.setChecked(true);
            }
            else
            {
                selectedImages.remove(imageId);
                tag.imageCheckBox.setChecked(false);
            }
            changePrivateButtonVisibilty(selectedPos);
	    }
	};
	
	// A long press toggles between selecting every item and clearing the selection.
	private OnLongClickListener mLongClickListener=new OnLongClickListener() 
	{
		@Override
		public boolean onLongClick(View arg0)
		{
			// On the first long press every file id in each date group is added, skipping ids
			// already present so none is listed twice. The next long press clears the whole
			// selection.
			if(isSelectAll==false)
			{
				for(String groupDate : dateArray)
				{
					ArrayList<SharedItem> sharedItems = listOfGroupByDate.get(groupDate);
					
					for(SharedItem sharedItem : sharedItems)
					{
						int imageId = sharedItem.getFileId();
						String strImgId = ""+imageId;
						
						if(!selectedImages.contains(strImgId))
							selectedImages.add(strImgId);
					}
				}
				
				isSelectAll=true;
			}
			else if(isSelectAll == true)
			{
				selectedImages.clear();
				isSelectAll=false;
			}

			// Passes 1 as the position, so when the bar becomes visible the list scrolls toward
			// row 2. The data-set notice then redraws the rows after the selection has changed.
			changePrivateButtonVisibilty(1);
			adapter.notifyDataSetChanged();
			
			return true;
		}
	};
	
	private void changePrivateButtonVisibilty(int selectedPos)
	{
		// An empty selection hides the button bar and restores the unselected help text. Any other
		// selection shows the bar and switches to the selected help text.
		if(selectedImages.size()==0)
		{
			publicShareButtonLinearLayout.setVisibility(View.GONE);
			
			helpTitleTextview.setText( getString(R.string.help_title_my_photos_unselected) );
		}
		else
		{
			helpTitleTextview.setText( getString(R.string.help_title_my_public_photos_selected) );
			
			publicShareButtonLinearLayout.setVisibility(View.VISIBLE);
			// isShown is also false when an ancestor is hidden, so the scroll to selectedPos + 1
			// happens only when the bar is really on screen.
			if (publicShareButtonLinearLayout.isShown())
			{
				gridView.smoothScrollToPosition(selectedPos + 1);
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		try
		{
			// An IllegalArgumentException from unregistering is caught and ignored, so onDestroy
			// finishes normally.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(activeTransferReceiver);
		}
		catch (IllegalArgumentException e)
		{		
		}
	}
}
