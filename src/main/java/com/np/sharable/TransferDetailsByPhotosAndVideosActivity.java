/*
 * Shows the photos or the videos involved in transfers, picking which from the "FileTypeKeyID"
 * extra (3 for photos, 4 for videos), and lets the user select items to make public or to send to
 * a device. onCreate builds the header, drawer and list. The list adapter reads the static
 * date-grouped map and routes item taps to mClickListener. That listener toggles each item in two
 * parallel collections, selectedImages and selectedItems, both keyed by the image id. The Make
 * Public and Send buttons hand the selected SharedItems to MakePublicTask or PushDeviceActivity
 * and then clear both collections. A local broadcast receiver, registered in onCreate and removed
 * in onDestroy, keeps the drawer and the active-transfer counter current.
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
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.np.sharable.adapter.TransferDetailsImageAdapter;
import com.np.sharable.adapter.TransferDetailsImageListAdapter;
import com.np.sharable.adapter.ViewTagInformation;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.bean.TransfersScreenBean;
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
import java.util.Set;
import java.util.Vector;

/**
 * An activity which shows the currently trasnfering photos and videos
 */
public class TransferDetailsByPhotosAndVideosActivity extends Activity implements View.OnClickListener {

	private static Logger logger;
	/**
	 * Static, so one list is shared by every instance; onCreate replaces it with a new empty list.
	 */
	public static ArrayList<Integer> selectedPosList = null;
	public static LinkedHashMap<String, Integer> imageCountMap;
	/**
	 * Ids of the selected items, kept in step with selectedItems; the public and share buttons act
	 * only when this list is non-empty.
	 */
	public static ArrayList<String> selectedImages;
	static {
		// Logger creation failing with IOException leaves logger null without any report.
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e1) {
		}
	}
	/**
	 * Beans whose thumbnail tasks onBackPressed cancels by iterating this list.
	 */
	public static ArrayList<TransfersScreenBean> clientFileList;
	/**
	 * Items grouped under a date key, in insertion order; the list adapter and
	 * showEmptyListMessage both read it.
	 */
	public static LinkedHashMap<String, ArrayList<TransfersScreenBean>> listOfGroupByDate;
	/**
	 * Set false on back press and true again in onResume.
	 */
	public static boolean loadThumbnails = true;
	/**
	 * Snapshot of the keys of listOfGroupByDate, taken once in onCreate and passed to the adapter.
	 */
	String[] dateArray;
	ListView gridView;
	Button publicButton = null;
	ImageButton shareButton=null;
	private ExpandableListView mExpandableDrawerMenu;
	private Vector<TransfersScreenBean> sharedItemListData;
	public static Display display;
	ImageView backButton = null;
	ImageView menuButton = null;
	TextView headertextview = null;
	/** The drawer layout. */
	private DrawerLayout mDrawerLayout;
	TransferDetailsImageListAdapter adapter = null;
	public static RelativeLayout buttonLayout;
	public static ImageView myImageView;
	public static TextView myTextView;
	public static Animation shake;
	int position = -1;
	/**
	 * 3 means photos and 4 means videos; any other value leaves the header text and the empty-list
	 * views as inflated.
	 */
	int fileTypeKey = 0;
	int noOfItemInrow = 0;
	int resourceId = 0;
	TextView emptyGridMsgTextView=null;
	/**
	 * Selected SharedItems keyed by the same id strings as selectedImages; insertion order is the
	 * order in which items are sent.
	 */
	LinkedHashMap<String, SharedItem> selectedItems = new LinkedHashMap<String, SharedItem>();
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	/**
	 * Holder used by getInstance.
	 */
	public static TransferDetailsByPhotosAndVideosActivity transferDetailsByPhotosActivity = null;
	/**
	 * A quarter of the screen width, one cell of a four-per-row layout; for example, a
	 * 1080-pixel-wide display gives 270.
	 */
	public static int width_physical_pixels;
	public static int height_physical_pixels;
	/**
	 * When activity is created 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.transfer_details_by_photos_videos_layout);
		Log.d("DEBUG","onCreate of TransferDetailsByPhoto called");
		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
		
		//Initializing display and its parameters
		display = this.getWindowManager().getDefaultDisplay();
		width_physical_pixels = display.getWidth() / 4;

		height_physical_pixels = display.getHeight();
		myTextView = (TextView) findViewById(R.id.popnotification);
		myTextView.setVisibility(View.INVISIBLE);
		myImageView = (ImageView) findViewById(R.id.notification_icon);
		myImageView.setVisibility(View.INVISIBLE);
		buttonLayout = (RelativeLayout) findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);

		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		// The bean gets this layout together with the notification views and the shake animation;
		// the local reference is not used afterwards.
		NotificationMessageBean notificationMessageBean = new NotificationMessageBean(this, R.layout.transfer_details_by_photos_videos_layout,
				buttonLayout, myTextView, myImageView, shake);

		mExpandableDrawerMenu = (ExpandableListView)findViewById(R.id.drawer_menu);
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

		// Any exception from building the drawer menu is only logged, so the screen still opens
		// without the menu.
		try{
		DrawerMenu.getInstance().getMenu(this, mDrawerLayout, mExpandableDrawerMenu);
		}
		catch(Exception e){
			Log.d("DEBUG","Illegal state exception");
		}
		gridView = (ListView) findViewById(R.id.shared_gridview);
		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		
		menuButton = (ImageView) findViewById(R.id.menu_button);
		menuButton.setOnClickListener(this);

		RelativeLayout backButtonLayout = (RelativeLayout) findViewById(R.id.back_button_layout);
		backButtonLayout.setOnClickListener(this);
		
		RelativeLayout menuButtonLayout = (RelativeLayout) findViewById(R.id.menu_button_layout);
		menuButtonLayout.setOnClickListener(this);

		headertextview = (TextView) findViewById(R.id.header_text);
		headertextview.setTypeface(SHARABLE_HEADER_TEXT_FONT);
		emptyGridMsgTextView=(TextView)findViewById(R.id.empty_grid_message);
		emptyGridMsgTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		imageCountMap = new LinkedHashMap<String, Integer>();

		// 3 = photos, 4 = videos
		fileTypeKey = getIntent().getExtras().getInt("FileTypeKeyID");
		if (fileTypeKey == 3) {
			headertextview.setText("Photos");
		} else if (fileTypeKey == 4) {
			headertextview.setText("Videos");
		}
		noOfItemInrow = 4;
		publicButton = (Button) findViewById(R.id.public_button);
		publicButton.setOnClickListener(this);
		shareButton=(ImageButton)findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);
		selectedPosList = new ArrayList<Integer>();
		listOfGroupByDate = new LinkedHashMap<String, ArrayList<TransfersScreenBean>>(); 
		selectedImages = new ArrayList<String>();
		// The map was created empty on the line above, so this array is empty and the next call
		// shows the empty message.
		dateArray = (String[]) listOfGroupByDate.keySet().toArray(new String[0]);
		this.showEmptyListMessage();
		// Passing mClickListener makes every tapped item run the selection toggle below.
		adapter = new TransferDetailsImageListAdapter(getApplicationContext(), dateArray, listOfGroupByDate, mClickListener);
		gridView.setAdapter(adapter);
		// Setting up a local broadcast receiver to receive updates about the count of
		//active transfers
		LocalBroadcastManager.getInstance(this).registerReceiver(activeTransferReceiver, new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
		UiUtilities.updateTransfersCounter((TextView)findViewById(R.id.transferCount));
	}

	/**
	 *  Shows an empty message when there are no photos or videos,
	 *  otherwise shows the list and the action buttons
	 */
	private void showEmptyListMessage() {
		// Both branches do the same thing and differ only in the message string; an empty map
		// hides the list and both action buttons.
		if(fileTypeKey==3){
			if (listOfGroupByDate.size() == 0) {
				gridView.setVisibility(View.GONE);
				publicButton.setVisibility(View.GONE);
				((ImageButton) findViewById(R.id.share_button)).setVisibility(View.GONE);
				emptyGridMsgTextView.setVisibility(View.VISIBLE);
				emptyGridMsgTextView.setText(getString(R.string.no_photos_transfer_details));
			} else { 
				gridView.setVisibility(View.VISIBLE);
				emptyGridMsgTextView.setVisibility(View.GONE);
				publicButton.setVisibility(View.VISIBLE);
				((ImageButton) findViewById(R.id.share_button)).setVisibility(View.VISIBLE);
			}
		} else if(fileTypeKey==4){
			if (listOfGroupByDate.size() == 0) {
				gridView.setVisibility(View.GONE);
				publicButton.setVisibility(View.GONE);
				((ImageButton) findViewById(R.id.share_button)).setVisibility(View.GONE);
				emptyGridMsgTextView.setVisibility(View.VISIBLE);
				emptyGridMsgTextView.setText(getString(R.string.no_videos_transfer_details));
			} else { 
				gridView.setVisibility(View.VISIBLE);
				emptyGridMsgTextView.setVisibility(View.GONE);
				publicButton.setVisibility(View.VISIBLE);
				((ImageButton) findViewById(R.id.share_button)).setVisibility(View.VISIBLE);
			}
		}
	}

	
	/**
	 * This method is used for stopping downloading the thumbanils when we press the back button
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// onResume sets this back to true when the screen is shown again.
		loadThumbnails = false;
		Iterator<TransfersScreenBean> clientfile = clientFileList.iterator();
		while (clientfile.hasNext()) {
			TransfersScreenBean transfersScreenBean = (TransfersScreenBean) clientfile.next();
			new TransferDetailsImageAdapter.SetImageTask(transfersScreenBean).cancel(loadThumbnails);
		}
	}

	/**
	 * When activty is going to destroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After destroying, removing the receiver from the local broad cast manager
		try {
			// An IllegalArgumentException raised while unregistering is ignored so that
			// destruction completes.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(activeTransferReceiver);
		} catch (IllegalArgumentException e) {}
	}

	/**
	 * When activity is visible and is on top of other activities
	 */
	@Override
	protected void onResume() {

		super.onResume();

		loadThumbnails = true;
		// The drawer is rebuilt on every resume; if either view reference is null, both are looked
		// up again first.
		if ((mDrawerLayout != null) && (mExpandableDrawerMenu != null)) {
			DrawerMenu.getInstance().getMenu(this, mDrawerLayout, mExpandableDrawerMenu);
		} else {
			
			mExpandableDrawerMenu = (ExpandableListView)findViewById(R.id.drawer_menu);
			mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
			DrawerMenu.getInstance().getMenu(this, mDrawerLayout, mExpandableDrawerMenu);
		}
		UiUtilities.updateTransfersCounter((TextView)findViewById(R.id.transferCount));

		// The notification views are static and therefore shared across instances, so they are
		// re-bound to this layout and any visible one is hidden.
		myTextView = (TextView) findViewById(R.id.popnotification);
		if (myTextView.isShown()) {

			myTextView.setVisibility(View.INVISIBLE);
		}
		myImageView = (ImageView) findViewById(R.id.notification_icon);
		if (myImageView.isShown()) {

			myImageView.setVisibility(View.INVISIBLE);
		}
		buttonLayout = (RelativeLayout) findViewById(R.id.buttonlayout);
		if (buttonLayout.isShown()) {

			buttonLayout.setVisibility(View.INVISIBLE);
		}
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		NotificationMessageBean notificationMessageBean = new NotificationMessageBean(this, R.layout.transfer_details_by_photos_videos_layout,
				buttonLayout, myTextView, myImageView, shake);

	}
	
	/**
	 * This method is used for sending the selected items through "Make Public".
	 */
	public void shareSelectedMusicFiles(){
		
		// Copies the selected items into a Vector in selection order and starts MakePublicTask
		// only when at least one item was collected.
		PushItemList pushItemList=new PushItemList();
		Vector<SharedItem> musicList=new Vector<SharedItem>();
		Set<String> musicKey = selectedItems.keySet();
		Iterator<String> itr = musicKey.iterator();
		while(itr.hasNext()){
			SharedItem item1 = selectedItems.get((String) itr.next());
			musicList.add(item1);
		}
		if (musicList.size() > 0) {
			pushItemList.setSharedList(musicList);

		if (musicList.size() > 0) {
			new MakePublicTask(this).execute(pushItemList);
		}

		}
	
		
	}
	
	/**
	 * This method is used for sending the selected items through "Send To".
	 */
	public void sendSelectedMusicFiles(){
		// The putExtra call creates the extras Bundle, so getExtras returns it and the block below
		// runs.
		Intent i = new Intent(this, PushDeviceActivity.class);
		i.putExtra("position", 0);
		Bundle extras = i.getExtras();
		if (extras != null) {
			PushItemList pushItemList=new PushItemList();
			Vector<SharedItem> musicList=new Vector<SharedItem>();

			Set<String> musicKey = selectedItems.keySet();
			
				Iterator<String> itr = musicKey.iterator();
				while(itr.hasNext()){
					SharedItem item1 = selectedItems.get((String) itr.next());
					// Null map values are skipped.
					if(item1!=null)
					musicList.add(item1);
				}
				if(musicList.size()>0){
				pushItemList.setSharedList(musicList);
			
			

			// The intent carries "position" = 0 and the "pushitem" list; the activity starts only
			// when at least one item was collected.
			extras.putSerializable("pushitem", pushItemList);
			i.putExtras(extras);

			startActivity(i);
				}
		}
		
	
	}
	
	/**
	 * This method is used for unchecking all the selected CheckBox
	 */
	private void uncheckSelectedCheckBox() {
		// Marks every selected SharedItem as unselected and refreshes the adapter. On an empty map
		// it does nothing, so callers must run it before clearing selectedItems.
		Set<String> musicKey = selectedItems.keySet();
		
		Iterator<String> itr = musicKey.iterator();
		while(itr.hasNext()){
			SharedItem item1 = selectedItems.get((String) itr.next());
			item1.setSelected(false);
			TransferDetailsByPhotosAndVideosActivity.this.adapter.notifyDataSetChanged();
		}
	}
	

	/**
	 * This method is used to handle the click events
	 * 
	 */

	@Override
	public void onClick(View v) {
		// Order matters here: send first, then uncheck while selectedItems still holds the items,
		// then clear both collections and restore the unselected button look.
		if (v.getId() == R.id.public_button) {
			
		    if(selectedImages.size()>0) {
		    	shareSelectedMusicFiles();
		    	uncheckSelectedCheckBox();
		    	selectedImages.clear();
		    	selectedItems.clear();
		    	publicButton.setBackgroundResource(R.drawable.make_public_button_selector);
			} else {
				if(fileTypeKey==3)
				Toast.makeText(this, "Please select some photos", Toast.LENGTH_SHORT).show();
				else if(fileTypeKey==4)
					Toast.makeText(this, "Please select some videos", Toast.LENGTH_SHORT).show();
		    }

		}

		// This is a separate if rather than an else-if, so after a public-button click the checks
		// below are still evaluated, but none of them match that id.
		if (v.getId() == R.id.share_button) {
			if(selectedImages.size()>0) {
				sendSelectedMusicFiles();
		    	uncheckSelectedCheckBox();
		    	selectedImages.clear();
		    	selectedItems.clear();
		    	publicButton.setBackgroundResource(R.drawable.make_public_button_selector);
			} else {
				if(fileTypeKey==3)
				Toast.makeText(this, "Please select some photos", Toast.LENGTH_SHORT).show();
				else if(fileTypeKey==4)
					Toast.makeText(this, "Please select some videos", Toast.LENGTH_SHORT).show();
		    }
		}
		 else if(v.getId()== R.id.back_button  || v.getId() == R.id.back_button_layout) {
			finish();
		} 
		else if(v.getId() == R.id.menu_button||v.getId()==R.id.menu_button_layout) {
			mDrawerLayout.openDrawer(mExpandableDrawerMenu);
		}
	}

	/**
	 * Switches the public button between its unselected and selected backgrounds according to
	 * whether selectedImages is empty.
	 */
	private void changePublicButtonVisibilty() {
		if (selectedImages.size() == 0)
			publicButton.setBackgroundResource(R.drawable.make_public_button_selector);
		else
			publicButton.setBackgroundResource(R.drawable.make_public_selected_button_selector);
	}

	/**
	 * Click listener which toggles the selection of a transferred item
	 * 
	 */

	
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The view's tag carries the item's image id, its transfer bean and its checkbox.
			ViewTagInformation viewTagInformation = (ViewTagInformation) v.getTag();
			String imageId = viewTagInformation.aImageId + "";
			TransfersScreenBean tfBean = viewTagInformation.tfBean;
			String completePath= null;
			// A path is built only for status 4. For any other status, or a transfer type other
			// than 10, 20 or 21, completePath stays null and is still passed to getSharedItem.
			if(tfBean.status == 4){
				int transType = tfBean.transferType;
				String fileName = tfBean.fileName;
				// received files are stored in Downloads/Sharable
				if(transType == 10){
					File folder = Environment.getExternalStoragePublicDirectory(
					        Environment.DIRECTORY_DOWNLOADS);
					completePath = folder.getPath()+File.separator+"Sharable"+File.separator+fileName;
				}
				else if(transType == 20 || transType == 21){
					
					// Types 20 and 21 join the bean's own directory and file name.
					completePath = tfBean.filePath+File.separator+fileName;
					
				}
			}
			

			// Select the item if it is not already selected, otherwise deselect it
			if (!selectedImages.contains(imageId)) {
				
				SharedItem item = null;
				if(fileTypeKey == 3){
					// The fileTypeKey (3 or 4) is passed through as the media kind; for any other
					// key item stays null and the dialog is shown.
					item = ObelixUtil.getSharedItem(completePath, 3);
				}else if(fileTypeKey == 4){
					item = ObelixUtil.getSharedItem(completePath, 4);
				}
				if(item != null){
					// All three records are updated together: the id list, the checkbox and the
					// map.
					selectedImages.add(imageId);
					viewTagInformation.imageCheckBox.setChecked(true);
					item.setSelected(true);
					selectedItems.put(imageId, item);
				}else {
					showFileNotExistAlertDialog();
				}
			} else {
				SharedItem item = null;
				if(fileTypeKey == 3){
					item = ObelixUtil.getSharedItem(completePath, 3);
				}else if(fileTypeKey == 4){
					item = ObelixUtil.getSharedItem(completePath, 4);
				}
				// Deselection also requires the file to resolve, so an item whose file has gone
				// cannot be deselected by tapping.
				if(item != null){
					selectedImages.remove(imageId);
					viewTagInformation.imageCheckBox.setChecked(false);
					item.setSelected(false);
					selectedItems.remove(imageId);
				}else {
					showFileNotExistAlertDialog();
				}
				
			}	
		
		}

	};
	// This alert dialog will open when the selected file cannot be found
	private void showFileNotExistAlertDialog(){
		// Declared final so that the button listener can cancel this same dialog.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage(getString(R.string.file_not_found_to_viewer));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.cancel();
					}
				});
		alertDialog.show();
	}
	public static  TransferDetailsByPhotosAndVideosActivity getInstance(){
		// Returns the stored instance, creating one with the constructor only while the field is
		// null.
		if(transferDetailsByPhotosActivity == null){
			transferDetailsByPhotosActivity =new TransferDetailsByPhotosAndVideosActivity();		
		}
		return transferDetailsByPhotosActivity;		
	}
	
	/*
	  Receiver to receive updates about active transfer count
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast rebuilds the drawer and re-reads the active-transfer count into the
			// header counter.
			DrawerMenu.getInstance().getMenu(TransferDetailsByPhotosAndVideosActivity.this, mDrawerLayout, mExpandableDrawerMenu);
			UiUtilities.updateTransfersCounter((TextView)findViewById(R.id.transferCount));
			}
		
	};
	}
