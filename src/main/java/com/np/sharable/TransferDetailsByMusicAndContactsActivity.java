/*
 * Shows the transfer-details list for either music (fileTypeKey 2) or contacts (fileTypeKey 1) and
 * lets the user pick entries to publish or push to a device. Each row tap goes through
 * mClickListener, which works out the file's location for a finished transfer, builds a SharedItem
 * through ObelixUtil, and records it in the static selectedImages and selectedItems collections
 * under the same id. The public button passes those items to MakePublicTask, and the share button
 * sends them to PushDeviceActivity; both then clear the selection and the visible checkboxes. A
 * local broadcast receiver, registered in onCreate and unregistered in onDestroy, refreshes the
 * drawer menu and the transfers counter while the screen exists.
 */
package com.np.sharable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.np.sharable.adapter.TransferDetailsMusicListAdapter;
import com.np.sharable.adapter.ViewTagInformation;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.grouplist.support.ImageAdapter;
import com.np.sharable.logger.Logger;
import com.np.sharable.slidingmenu.DrawerMenu;
import com.np.sharable.util.MakePublicTask;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class TransferDetailsByMusicAndContactsActivity extends Activity implements OnClickListener {

	Button publicButton = null;
	ImageButton shareButton = null;
	ImageView headerLeftImageView = null;
	ImageAdapter imageAdapter = null;
	/**
	 * Created once when the class loads; if Logger.getInstance throws IOException the exception is
	 * swallowed and logger stays null.
	 */
	private static Logger logger;
	static {
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}
	}
	ListView gridView;
	
	ImageView menuButton;
	ImageView backButton;
	TextView emptyListMsgTextView;
	TransferDetailsMusicListAdapter adapter2;
	boolean selectMode=false;
	int position=-1;
	LinkedHashSet<Long> listOfSharedItemDate=null;
	int selectedId=0;
	boolean isMySharable;
	
	public static ArrayList<TransfersScreenBean> clientFileList;
	
	ViewTagInformation tag;
	/**
	 * Maps a date key to the transfer beans for that date; static, so every instance and the
	 * adapter share the instance created in onCreate.
	 */
	public static LinkedHashMap<String,ArrayList<TransfersScreenBean>> listOfGroupByDate;
	String []dateArray;
     private DrawerLayout mDrawerLayout;
	 private ExpandableListView mExpandableDrawerMenu;
	 /**
	  * Read from the "FileTypeKeyID" extra: 2 selects music texts and 1 selects contacts texts;
	  * any other value leaves the header unset and makes showEmptyListMessage change nothing.
	  */
	 int fileTypeKey=0;
	 int noOfItemInrow=0;
     /**
      * These static notification fields are reassigned in both onCreate and onResume, so they
      * refer to the views of whichever instance last ran those callbacks.
      */
     public static Animation shake;
	 public static TextView myTextView;
	 public static ImageView myImageView;
	 public static RelativeLayout buttonLayout;
	 public static boolean sharedFromTransferDetails = false;
	 String rootPath;
	 public static TransferDetailsByMusicAndContactsActivity mainActivity = null;
	 
	 /**
	  * Lazily fills and returns the static mainActivity; that field is assigned nowhere else in
	  * this class.
	  */
	 public static TransferDetailsByMusicAndContactsActivity getInstance(){
		 if(mainActivity == null){
			 mainActivity = new TransferDetailsByMusicAndContactsActivity();
		 }
		 
		 return mainActivity;
	 }
	 
	 Typeface SHARABLE_CUSTOM_FONT=null;
	 Typeface SHARABLE_HEADER_TEXT_FONT=null;
	 String path;
	 TextView headerTextview;
	 int resourceId=0;
	 
	 /**
	  * Requires the launching intent to carry extras holding "resourcekey" and "FileTypeKeyID",
	  * because getExtras() is dereferenced directly and a missing bundle throws
	  * NullPointerException.
	  */
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.transfer_details_by_music_contacts_layout);
	        // The light face is used for the header title and the regular face for the empty-list
	        // message.
	        SHARABLE_HEADER_TEXT_FONT=Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
	        SHARABLE_CUSTOM_FONT=Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
	        // The popup notification views start invisible and are then handed, along with the
	        // shake animation, to NotificationMessageBean.
	        myTextView=(TextView) findViewById(R.id.popnotification);
			  myTextView.setVisibility(View.INVISIBLE);
			  myImageView = (ImageView) findViewById(R.id.notification_icon);
			  myImageView.setVisibility(View.INVISIBLE);
			  buttonLayout=(RelativeLayout) findViewById(R.id.buttonlayout);
			  buttonLayout.setVisibility(View.INVISIBLE);
			  shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
			  new NotificationMessageBean(this,R.layout.transfer_details_by_music_contacts_layout,buttonLayout,myTextView,myImageView,shake);
	        gridView=(ListView) findViewById(R.id.shared_gridview);
	        resourceId = getIntent().getExtras().getInt("resourcekey");
	        mExpandableDrawerMenu = (ExpandableListView)findViewById(R.id.drawer_menu);
	        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
			DrawerMenu.getInstance().getMenu(this, mDrawerLayout, mExpandableDrawerMenu);
			imageCountMap = new LinkedHashMap<String, Integer>();
			fileTypeKey = getIntent().getExtras().getInt("FileTypeKeyID");
			noOfItemInrow=1;
	        menuButton = (ImageView)findViewById(R.id.menu_button);
			menuButton.setOnClickListener(this);
			
			backButton=(ImageView) findViewById(R.id.back_button);
			backButton.setOnClickListener(this);
			
			RelativeLayout backButtonLayout = (RelativeLayout)findViewById(R.id.back_button_layout);
			backButtonLayout.setOnClickListener(this);
			
			RelativeLayout menuButtonLayout = (RelativeLayout)findViewById(R.id.menu_button_layout);
			menuButtonLayout.setOnClickListener(this);
			
			emptyListMsgTextView = (TextView)findViewById(R.id.empty_list_message);
			emptyListMsgTextView.setTypeface(SHARABLE_CUSTOM_FONT);
			
			headerTextview=(TextView) findViewById(R.id.header_text);
			headerTextview.setTypeface(SHARABLE_HEADER_TEXT_FONT);
			if(fileTypeKey == 2){
				headerTextview.setText("Music");
			}else if(fileTypeKey == 1){
				headerTextview.setText("Contacts");
			}
			
			publicButton = (Button)findViewById(R.id.public_button);
			publicButton.setOnClickListener(this);
			
			shareButton = (ImageButton)findViewById(R.id.share_button);
			shareButton.setOnClickListener(this);
			
			// Selection state is reset here; selectedItems is static and is only cleared, so
			// selections left by an earlier instance do not carry over.
			selectedPosList=new ArrayList<Integer>();
		
			listOfGroupByDate=new LinkedHashMap<String, ArrayList<TransfersScreenBean>>();
			selectedImages=new ArrayList<String>();
			selectedItems.clear();
	
			 Iterator<Map.Entry<String, ArrayList<TransfersScreenBean>>> entries = listOfGroupByDate.entrySet().iterator();
			 			while (entries.hasNext()) {
			 			    Map.Entry<String,ArrayList<TransfersScreenBean>> thisEntry = entries.next();
			 			    ArrayList<TransfersScreenBean> value = thisEntry.getValue();
			 			}
		// Takes a snapshot of the keys in insertion order; the adapter gets both this array and
		// the map, so later changes to the map do not appear in the array.
		dateArray=listOfGroupByDate.keySet().toArray(new String[0]);
		// Has to run after gridView, both buttons and the empty-message view are looked up, since
		// it changes their visibility.
		showEmptyListMessage();
		adapter2= new TransferDetailsMusicListAdapter(this, dateArray,listOfGroupByDate,mClickListener);
		gridView.setAdapter(adapter2);
		
		// Paired with the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(activeTransferReceiver, new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
        UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
	    }
	 
	 @Override
	protected void onResume() {
		 super.onResume();
		 // Rebuilds the drawer on every resume and looks the drawer views up again if either field
		 // is null.
		 if (mDrawerLayout != null && mExpandableDrawerMenu != null) {
	 			DrawerMenu.getInstance().getMenu(this, mDrawerLayout, mExpandableDrawerMenu);
	 		} else {
	 			mExpandableDrawerMenu = (ExpandableListView)findViewById(R.id.drawer_menu);
	 			mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
	 			DrawerMenu.getInstance().getMenu(this, mDrawerLayout, mExpandableDrawerMenu);
	 		}
		 
		 UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
		
		 // Points the static notification views back at this instance's views, hides any that are
		 // showing, and attaches a fresh NotificationMessageBean.
		 myTextView = (TextView) findViewById(R.id.popnotification);
		  if(myTextView.isShown()){
			  myTextView.setVisibility(View.INVISIBLE);
		  }
		  myImageView = (ImageView) findViewById(R.id.notification_icon);
		  if(myImageView.isShown()){
			  myImageView.setVisibility(View.INVISIBLE);
		  }
		  buttonLayout=(RelativeLayout) findViewById(R.id.buttonlayout);
		  if(buttonLayout.isShown()){
			  buttonLayout.setVisibility(View.INVISIBLE);
		  }
		  shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
	      new NotificationMessageBean(this,R.layout.transfer_details_by_music_contacts_layout,buttonLayout,myTextView,myImageView,shake);
		 
	}
	 
	 /**
	  * An empty map hides the list and both action buttons and shows the type-specific "no
	  * transfers" text; a non-empty map reverses all four visibilities.
	  */
	 private void showEmptyListMessage() {
		 if(fileTypeKey == 2){
			 if(listOfGroupByDate.size() == 0){
				   gridView.setVisibility(View.GONE);
				   publicButton.setVisibility(View.GONE);
				   shareButton.setVisibility(View.GONE);
				   emptyListMsgTextView.setVisibility(View.VISIBLE);
				   emptyListMsgTextView.setText(getString(R.string.no_music_transfer_details));
			 }else{
				  gridView.setVisibility(View.VISIBLE);
				  emptyListMsgTextView.setVisibility(View.GONE);
				  publicButton.setVisibility(View.VISIBLE);
				  shareButton.setVisibility(View.VISIBLE);
			 }
		 }else if(fileTypeKey == 1){
			 if(listOfGroupByDate.size() == 0){
				   gridView.setVisibility(View.GONE);
				   publicButton.setVisibility(View.GONE);
				   shareButton.setVisibility(View.GONE);
				   emptyListMsgTextView.setVisibility(View.VISIBLE);
				   emptyListMsgTextView.setText(getString(R.string.no_contacts_transfer_details));
			 }else{
				  gridView.setVisibility(View.VISIBLE);
				  emptyListMsgTextView.setVisibility(View.GONE);
				  publicButton.setVisibility(View.VISIBLE);
				  shareButton.setVisibility(View.VISIBLE);
			 }
		 }
		}

	/**
	 * Gathers the selected SharedItems in the map's insertion order, wraps them in a PushItemList
	 * and runs MakePublicTask on them; with no selections it does nothing. It also records in
	 * sharedFromTransferDetails whether contacts (true) or music (false) were shared.
	 */
	public void shareSelectedMusicFiles(){
			if(fileTypeKey == 1){
				sharedFromTransferDetails = true;
			}else if(fileTypeKey == 2){
				sharedFromTransferDetails = false;
			}
		    PushItemList itemList = new PushItemList();
			Vector<SharedItem> itemVector = new Vector<SharedItem>();
			
			Set<String> key = selectedItems.keySet();
			for(Iterator it = key.iterator(); it.hasNext();){
				itemVector.add(selectedItems.get(it.next()));
			}
			
			if(itemVector.size() > 0){
				itemList.setSharedList(itemVector);
				if(itemVector.size() > 0)
				new MakePublicTask(this).execute(itemList);
			}
		}
		
		/**
		 * The "position" extra is added first so that getExtras() returns a bundle; the filled
		 * bundle is written back with putExtras so PushDeviceActivity receives "pushitem"
		 * alongside "position".
		 */
		public void sendSelectedMusicFiles(){
			Intent intent = new Intent(this,PushDeviceActivity.class);
			intent.putExtra("position",0);
			Bundle extras =intent.getExtras();
			if(extras!=null)
			{
			PushItemList itemList = new PushItemList();
			Vector<SharedItem> itemVector = new Vector<SharedItem>();
			
			Set<String> key = selectedItems.keySet();
			for(Iterator it = key.iterator(); it.hasNext();){
				SharedItem item = selectedItems.get(it.next());
				if(item != null){
					itemVector.add(item);
				}
			}
			
			// If every selected entry is null, it returns without starting PushDeviceActivity.
			if(itemVector.size() > 0){
						itemList.setSharedList(itemVector);
				extras.putSerializable("pushitem", itemList);
				
				intent.putExtras(extras);
			}else{
				return;
			}
			startActivity(intent);
			}
		}
		
		/**
		 * Walks only the rows the ListView currently has attached as children, so rows scrolled
		 * out of view are not touched; each row root must be a LinearLayout holding a CheckBox
		 * with id contact_image.
		 */
		private void uncheckSelectedCheckBox() {
			for(int i = 0; i < gridView.getChildCount(); i++){
				LinearLayout rootSubLayout=(LinearLayout)gridView.getChildAt(i);
				CheckBox checkBox=(CheckBox) rootSubLayout.findViewById(R.id.contact_image);
				checkBox.setChecked(false);
			}	
		}
		
		/**
		 * The public and share branches work the same way: they act only when selectedImages is
		 * non-empty, and they clear selectedItems only after the action has read it. Otherwise
		 * they show a toast that depends on the file type.
		 */
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.public_button){
				if(selectedImages.size()>0){
					shareSelectedMusicFiles();
					uncheckSelectedCheckBox();
					selectedImages.clear();
					selectedItems.clear();
					publicButton.setBackgroundResource(R.drawable.make_public_button_selector);
				}else{
					if(fileTypeKey == 2){
						Toast.makeText(this,"Please select some songs",Toast.LENGTH_SHORT).show();
					}else if(fileTypeKey == 1){
						Toast.makeText(this,"Please select some contacts",Toast.LENGTH_SHORT).show();
					}
				}
			}else if(v.getId() == R.id.share_button){
				if(selectedImages.size()>0){
					sendSelectedMusicFiles();
					uncheckSelectedCheckBox();
					selectedImages.clear();
					selectedItems.clear();
					publicButton.setBackgroundResource(R.drawable.make_public_button_selector);
				}else{
					if(fileTypeKey == 2){
						Toast.makeText(this,"Please select some songs",Toast.LENGTH_SHORT).show();
					}else if(fileTypeKey == 1){
						Toast.makeText(this,"Please select some contacts",Toast.LENGTH_SHORT).show();
					}
				}
			}else if(v.getId() == R.id.menu_button || v.getId() == R.id.menu_button_layout){
				// Both the icon and its surrounding layout open the drawer, and the same pairing
				// applies to back.
				mDrawerLayout.openDrawer(mExpandableDrawerMenu);
			}else if(v.getId() == R.id.back_button || v.getId() == R.id.back_button_layout){
				finish();
			}
		}
		
	public static ArrayList<Integer> selectedPosList=null;	
	/**
	 * Row-tap handler that toggles selection. The tag set by the adapter carries the id, the row
	 * position, the transfer bean and that row's checkbox.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			tag = (ViewTagInformation)v.getTag();
			// The string id is the shared key in selectedImages and selectedItems, which keeps the
			// two collections paired.
			String id = tag.aImageId + "";
			int gridPos = tag.gridPosition;
			TransfersScreenBean tfBean = tag.tfBean; 
			
			// Resolve the on-disk location of a finished transfer
			String completePathToFolder=null;
			// A path is built only for status 4. Type 10 resolves under Downloads/Sharable: for
			// example, fileName "a.mp3" gives <Downloads>/Sharable/a.mp3. Types 20 and 21 use the
			// bean's filePath plus the name; any other case leaves the path null for
			// getSharedItem.
			if(tfBean.status==4){
				int transferType=tfBean.transferType;
				String fileName=tfBean.fileName;
				int transferId=tfBean.transferId;
				if(transferType==10){
					completePathToFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()+File.separator+"Sharable"+File.separator+fileName;
				}else if(transferType==20 || transferType==21 ){
					completePathToFolder = tfBean.filePath+File.separator+fileName;
				}
			}
			
			if(!selectedImages.contains(id)){
				SharedItem item = null;
				if(fileTypeKey == 2){
					item=ObelixUtil.getSharedItem(completePathToFolder,2);
				}else if(fileTypeKey ==1){
					item=ObelixUtil.getSharedItem(completePathToFolder,1);
				}
				// Selection changes only when a SharedItem can be built; otherwise the checkbox
				// and both collections stay as they were and the file-not-found dialog opens.
				if(item != null){
					selectedImages.add(id);
					tag.publicListCheck.setChecked(true);
					item.setSelected(true);
					selectedItems.put(id, item);
				}else{
					showFileNotExistAlertDialog();
				}
			}else{
				SharedItem item = null;
				if(fileTypeKey == 2){
					item=ObelixUtil.getSharedItem(completePathToFolder,2);
				}else if(fileTypeKey ==1){
					item=ObelixUtil.getSharedItem(completePathToFolder,1);
				}
				if(item != null){
					selectedImages.remove(id);
					tag.publicListCheck.setChecked(false);
					item.setSelected(false);
					selectedItems.remove(id);
				}else{
					showFileNotExistAlertDialog();
				}
			}
		}
	};
	
	/**
	 * The highlighted background appears while at least one id is selected, and the plain one when
	 * the selection is empty.
	 */
	private void changePublicButtonVisibilty() {
		if(selectedImages.size() == 0){
			publicButton.setBackgroundResource(R.drawable.make_public_button_selector);
		}else{
			publicButton.setBackgroundResource(R.drawable.make_public_selected_button_selector);
		}
	}

	 /**
	  * Reacts to the active-transfer-count broadcast by rebuilding the drawer menu and updating
	  * the counter text.
	  */
	 BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				DrawerMenu.getInstance().getMenu(TransferDetailsByMusicAndContactsActivity.this, mDrawerLayout, mExpandableDrawerMenu);
				UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
			}
		};

		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			try{
			// IllegalArgumentException, thrown when the receiver is not registered, is ignored so
			// that destruction continues.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(activeTransferReceiver);
			}catch(IllegalArgumentException e){}
		}
		
		/**
		 * Single-button alert with the file-not-found text; OK simply cancels it.
		 */
		private void showFileNotExistAlertDialog(){
			
			
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(getString(R.string.file_not_found_to_viewer));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			alertDialog.cancel();
			} });
			
			alertDialog.show();
		}
		
		 /**
		  * Created in onCreate; nothing else in this class reads it.
		  */
		 public static LinkedHashMap<String, Integer> imageCountMap;
		/**
		 * Static and initialised when the class loads; LinkedHashMap keeps tap order, which
		 * becomes the order of items sent in either action.
		 */
		public static LinkedHashMap<String, SharedItem> selectedItems = new LinkedHashMap<String, SharedItem>();
		 /**
		  * Holds the same ids as the keys of selectedItems; its size decides whether the public
		  * and share buttons act or show a toast.
		  */
		 public static ArrayList<String> selectedImages;
		 private Vector<TransfersScreenBean> sharedItemListData;

	 
}
