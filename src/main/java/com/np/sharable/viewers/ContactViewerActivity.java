/*
 * Shows received vCard contacts one at a time from the static contactsList, letting the user step
 * through them with horizontal flings and act on the current one. onCreate wires the views and
 * calls switchContacts once to show the first entry, and both gesture handlers call it again to
 * move forward or back. switchContacts keeps the index in counter, parses the selected file
 * through VCardParser, rebuilds the list adapter and keeps tfsBean pointing at the shown transfer.
 * The delete, share, make-public and insert buttons read tfsBean. Stepping past either end shows a
 * toast and an overlay with details of the group transfer.
 */
package com.np.sharable.viewers;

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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.np.sharable.PushDeviceActivity;
import com.np.sharable.PushItemList;
import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.contacts.ContactViewerAdapter;
import com.np.sharable.contacts.VCardParser;
import com.np.sharable.contacts.VCardUtils;
import com.np.sharable.db.DataSource;
import com.np.sharable.util.MakePublicTask;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;

import java.io.File;
import java.util.Vector;

@SuppressWarnings("deprecation")
public class ContactViewerActivity extends Activity implements View.OnClickListener {

	static String TAG = "ContactViewer";
	
	/**
	 * Set to true just before a make-public task starts from this screen, so other code can tell
	 * where that request came from.
	 */
	public static boolean isSharedFromContactViewer = false;
	
	/**
	 * Entries to browse, filled in by the caller before this activity starts; onCreate reads its
	 * size right away, so it must not be null then.
	 */
	public static Vector <TransfersScreenBean> contactsList;
	/**
	 * The transfer whose group details fill the overlay when the user swipes past either end of
	 * contactsList.
	 */
	public static TransfersScreenBean taransferScreenBeanid;
	ContactViewerAdapter mContactViewerAdapter;
	SwipeGestureListener gestureListener;
	ExpandableListView contactList;
	Toast toast;
	ImageView deleteButton;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	TextView emptyActiveListMsgTextView;
	
	boolean isFileExist;
	TextView headerTextView;
	ImageView backButton;
	ImageView cancelButton;
	LinearLayout viewerBottomLayout;
	Button shareButton;
	Button publicButton;
	Button insertButton;
	
	/**
	 * These overlay views are static so the static showBunchTransferDetail can fill them; they are
	 * valid only after onCreate has run.
	 */
	static View view;
	static TextView deviceNameViewcol;
	static TextView transferdateViewcol;
	static TextView totalfilesViewcol;
	static TextView noOffiesTransferViewcol;
	static TextView datecol;
	String vCardPath;
	TransfersScreenBean tfsBean;
	public static TextView myTextView = null;
	public static ImageView myImageView=null;	
	public static RelativeLayout buttonLayout =null;	
	public static Animation shake = null;
	
	/**
	 * Direction codes for switchContacts: TYPE_UP moves to the next entry and TYPE_DOWN to the
	 * previous one.
	 */
	static int TYPE_UP	= 1;
	static int TYPE_DOWN = 0;
	
	int max_count;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.contact_viewer_layout);
	    
	    new Toast(ContactViewerActivity.this);
		// Built once and reused, so repeated swipes at either end of the list show this same toast
		// again.
		toast = Toast.makeText(ContactViewerActivity.this, "no more contacts", Toast.LENGTH_SHORT);
	    
	    cancelButton=(ImageView)findViewById(R.id.cancelButton);
	    cancelButton.setOnClickListener(this);
	    // View that covers the screen to display the detail of the bunch transfer
	    view = (View) findViewById(R.id.transferdetail_layout);
	    deviceNameViewcol =(TextView) findViewById(R.id.device_name_col);
	    transferdateViewcol =(TextView) findViewById(R.id.date_col);
	    totalfilesViewcol=(TextView) findViewById(R.id.total_files_col);
	    noOffiesTransferViewcol=(TextView) findViewById(R.id.no_of_transfers_col);
	    datecol=(TextView) findViewById(R.id.date_col);
	    
		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
		// The transfer counter badge is hidden here and again below, and onResume hides it too, so
		// it stays hidden on this screen even though it is still updated.
		findViewById(R.id.transferCount).setVisibility(View.INVISIBLE);
	  	findViewById(R.id.menu_button).setVisibility(View.INVISIBLE);
	    deleteButton = (ImageView)findViewById(R.id.delete_button);
	    deleteButton.setVisibility(View.VISIBLE);
	    deleteButton.setOnClickListener(this);
	    
	    shareButton = (Button)findViewById(R.id.share_button);
	    shareButton.setOnClickListener(this);
	    shareButton.setTypeface(SHARABLE_CUSTOM_FONT);
	    
	    publicButton = (Button)findViewById(R.id.public_button);
	    publicButton.setOnClickListener(this);
	    publicButton.setTypeface(SHARABLE_CUSTOM_FONT);
	    
	    insertButton = (Button)findViewById(R.id.insert_button);
	    insertButton.setOnClickListener(this);
	    insertButton.setTypeface(SHARABLE_CUSTOM_FONT);
	    
	    viewerBottomLayout = (LinearLayout) findViewById(R.id.viewer_bottom_layout);
	    
	    emptyActiveListMsgTextView = (TextView)findViewById(R.id.empty_list_message);
		emptyActiveListMsgTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		emptyActiveListMsgTextView.setText(getString(R.string.file_not_found_to_viewer));
		emptyActiveListMsgTextView.setVisibility(View.GONE);
	    
	    backButton = (ImageView)findViewById(R.id.back_button);
	    backButton.setOnClickListener(this);
	    
	    RelativeLayout backButtonLayout = (RelativeLayout)findViewById(R.id.back_button_layout);
	    backButtonLayout.setOnClickListener(this);
	    
	    RelativeLayout menuButtonLayout = (RelativeLayout)findViewById(R.id.menu_button_layout);
	    menuButtonLayout.setOnClickListener(this);
	    
	    myTextView=(TextView) findViewById(R.id.popnotification);
	    myTextView.setVisibility(View.INVISIBLE);
	    
		myImageView=(ImageView)findViewById(R.id.notification_icon);
		findViewById(R.id.transferCount).setVisibility(View.GONE);
		myImageView.setVisibility(View.INVISIBLE);	
		
		buttonLayout =(RelativeLayout) findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);
			
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);  
		
		// Hands the notification views and the shake animation to NotificationMessageBean, which
		// is rebuilt in onResume against freshly found views.
		new NotificationMessageBean(ContactViewerActivity.this,R.layout.contact_viewer_layout,buttonLayout,myTextView,myImageView,shake);
	    
	    
	    contactList = (ExpandableListView) findViewById(R.id.contact_viewer_list);
	    headerTextView = (TextView)findViewById(R.id.header_text);
	    headerTextView.setTypeface(SHARABLE_HEADER_TEXT_FONT);
	    
	    // A starting adapter on whatever VCardParser.contactMap holds now; switchContacts replaces
	    // it once the first file is parsed.
	    mContactViewerAdapter = new ContactViewerAdapter(this, VCardParser.contactMap);
	    contactList.setAdapter(mContactViewerAdapter);
	    
	    max_count = contactsList.size();
	    
	    // counter starts at -1, so this TYPE_UP step makes it 0 and shows the first entry; if
	    // contactsList is empty the call ends in the "No contacts found" state.
	    switchContacts(counter, contactList, mContactViewerAdapter, TYPE_UP);
		
		gestureListener = new SwipeGestureListener(ContactViewerActivity.this);
		
		contactList.setOnTouchListener(gestureListener);
		
		// Disable onclick expandCollapse 
		contactList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// Returning true consumes group clicks, so every group keeps its current expanded
			// state.
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		// A second detector for swipes on the empty-message view, which takes the list's place
		// when a file can't be read: a fling of at least 200 px/s horizontally that covers more
		// than 120 px goes forward when moving left and backward when moving right.
		final GestureDetector mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean result = false;

				if (Math.abs(velocityX) < 200) {
					return false;
				} 
				
				if (e1.getX() - e2.getX() > 120) {
					switchContacts(counter, contactList, mContactViewerAdapter, TYPE_UP);
				} else if (e2.getX() - e1.getX() > 120) {
					switchContacts(counter, contactList, mContactViewerAdapter, TYPE_DOWN);
				}
				result = super.onFling(e1, e2, velocityX, velocityY);
				return result;
			}
		});
		emptyActiveListMsgTextView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return (mGestureDetector.onTouchEvent(motionEvent)) ? mGestureDetector.onTouchEvent(motionEvent) : true;
			}
		});
        // Keeps the hidden transfer counter current while the screen is open; onDestroy
        // unregisters this receiver.
        LocalBroadcastManager.getInstance(ContactViewerActivity.this).registerReceiver(activeTransferReceiver,
                new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
        
        UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
    }
    
	@Override
    protected void onResume() {
	    super.onResume();
	    // Fetches the notification views again and hides any that are still showing, so a popup
	    // from before the pause doesn't stay on screen.
	    myTextView=(TextView) findViewById(R.id.popnotification);
	    if (myTextView.isShown())
	    	myTextView.setVisibility(View.INVISIBLE);
	    myImageView=(ImageView)findViewById(R.id.notification_icon);
	    if (myImageView.isShown())
	    	myImageView.setVisibility(View.INVISIBLE);
	    buttonLayout =(RelativeLayout) findViewById(R.id.buttonlayout);
	    if (buttonLayout.isShown())
	    	buttonLayout.setVisibility(View.INVISIBLE);
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);  
		
		new NotificationMessageBean(ContactViewerActivity.this,R.layout.contact_viewer_layout,buttonLayout,myTextView,myImageView,shake);
	    UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
	    findViewById(R.id.transferCount).setVisibility(View.GONE);
    }
	
	@Override
    protected void onDestroy() {
	    super.onDestroy();
	    // An IllegalArgumentException from unregistering is ignored, so closing the screen never
	    // fails because of it.
	    try {
            LocalBroadcastManager.getInstance(ContactViewerActivity.this).unregisterReceiver(activeTransferReceiver);
        } catch (IllegalArgumentException exception) {
        	
        }
    }
	
	 BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            UiUtilities.updateTransfersCounter((TextView) findViewById(R.id.transferCount));
	        }
	    };
	
	/**
	 * Touch listener for the contact list; it feeds every event to its GestureDetector and uses
	 * only horizontal flings to change the contact.
	 */
	class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
		Context context;
		GestureDetector gDetector;
		/**
		 * Pixel and pixel-per-second limits: a move must cover over 120 px, a fling must reach 200
		 * px/s, and a drift over 250 px on the other axis counts as off-path.
		 */
		static final int SWIPE_MIN_DISTANCE = 120;
		static final int SWIPE_MAX_OFF_PATH = 250;
		static final int SWIPE_THRESHOLD_VELOCITY = 200;
				
		public SwipeGestureListener() {
			super();
		}
		public SwipeGestureListener(Context context) {
			this(context, null);
		}
		/**
		 * With no detector given it builds one with itself as the listener, so onTouch forwards
		 * events back to this object's onFling.
		 */
		public SwipeGestureListener(Context context, GestureDetector gDetector) { 
			if (gDetector == null)
				gDetector = new GestureDetector(context, this);
			this.context = context;
			this.gDetector = gDetector;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			float xDistance = Math.abs(e1.getX() - e2.getX());
			float yDistance = Math.abs(e1.getY() - e2.getY());
			// A fling that moves more than 250 px vertically is treated as vertical and never
			// changes the contact, whatever its direction.
			if(yDistance > SWIPE_MAX_OFF_PATH) {
				if(xDistance > SWIPE_MAX_OFF_PATH || Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY) {
					return false;
				}  
				// Vertical swipes do not switch contacts
				if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
				} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
				}
			} else { 
				if(Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
					return false;
				}  
				// Finger moving left: for example, down at x=400 and up at x=200 is 200 px, more
				// than 120, so the next contact is shown.
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
					switchContacts(counter, contactList, mContactViewerAdapter, TYPE_UP);
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
					// Already on the first entry, a rightward fling does nothing here; the gesture
					// reports false and the boundary overlay is not shown.
					if (counter == 0) {
						return false;
					}
					switchContacts(counter, contactList, mContactViewerAdapter, TYPE_DOWN);
				}  
			}
			result = super.onFling(e1, e2, velocityX, velocityY);
			return result;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gDetector.onTouchEvent(event);
		}
		public GestureDetector getDetector() {
			return gDetector;
		}		
	}
	
	/**
	 * Index of the shown entry in contactsList; -1 before the first switch, and it can drop to -1
	 * again after the only entry is deleted.
	 */
	int counter = -1;

	/**
	 * The cont argument is overwritten and not read; the index always comes from the counter
	 * field.
	 */
	public void switchContacts(int cont, ExpandableListView contactList, ContactViewerAdapter mContactViewerAdapter, int type) {
		tfsBean = null;
		max_count = contactsList.size();
		
		// Moves only while the new index stays within 0..max_count-1; for example, with 3 entries
		// and counter at 2, TYPE_UP lands in the else branch and counter stays 2.
		if (type == TYPE_UP && counter < (max_count-1)) {
			cont = ++counter;
		} else if (type == TYPE_DOWN && counter > 0) {
			cont = --counter;
		} else {
			// At either end the action buttons are hidden and the group-detail overlay is shown;
			// the cancel button on the overlay brings the buttons back.
			toast.show();
			if (counter != 0) {
				findViewById(R.id.delete_button).setVisibility(View.INVISIBLE);
				findViewById(R.id.insert_button).setVisibility(View.INVISIBLE);
				findViewById(R.id.share_button).setVisibility(View.INVISIBLE);
				findViewById(R.id.public_button).setVisibility(View.INVISIBLE);
				findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
				showBunchTransferDetail(ContactViewerActivity.this, taransferScreenBeanid);
			} else {
				findViewById(R.id.delete_button).setVisibility(View.INVISIBLE);
				findViewById(R.id.insert_button).setVisibility(View.INVISIBLE);
				findViewById(R.id.share_button).setVisibility(View.INVISIBLE);
				findViewById(R.id.public_button).setVisibility(View.INVISIBLE);
				findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
				showBunchTransferDetail(ContactViewerActivity.this, taransferScreenBeanid);
			}
			
		}
		
		// Runs after any move or boundary case, so at a boundary the current entry is loaded again
		// rather than left as it was.
		if (counter < max_count && counter >= 0) {
			tfsBean = contactsList.get(counter);
			vCardPath = tfsBean.filePath;
			String fileName = tfsBean.fileName; 
			@SuppressWarnings("unused")
			String contactTitle = fileName.substring(0, fileName.lastIndexOf("."));
			headerTextView.setText(getString(R.string.contact_viewer));
			// For transfer type 10 filePath is used as the full path; for other types fileName is
			// appended as the last path part.
			if (tfsBean.transferType != 10) {
				vCardPath += File.separator+tfsBean.fileName;
			}
			
			if (vCardPath != null) {
				VCardParser vCardParser = new VCardParser(this);
				// parseContact fills the static VCardParser.contactMap, so a new adapter is built
				// on it afterward; its result decides below whether the list or the not-found
				// message is shown.
				isFileExist = vCardParser.parseContact(ContactViewerActivity.this, new File(vCardPath));
				mContactViewerAdapter = new ContactViewerAdapter(this, VCardParser.contactMap);
				contactList.setAdapter(mContactViewerAdapter);
				mContactViewerAdapter.notifyDataSetChanged();
			} else {
				// With no path, the same move is tried again, which skips this entry when it is
				// neither the first nor the last.
				if (counter != 0 && counter < (max_count-1)) {
					switchContacts(counter, contactList, mContactViewerAdapter, type);
				} 
				
			}
			
			if (!isFileExist) {
				contactList.setVisibility(View.GONE);
				emptyActiveListMsgTextView.setVisibility(View.VISIBLE);
			} else {
				contactList.setVisibility(View.VISIBLE);
				emptyActiveListMsgTextView.setVisibility(View.GONE);
			}
	
		} else if (max_count == 0){
			contactList.setVisibility(View.GONE);
			emptyActiveListMsgTextView.setText("No contacts found !");
			emptyActiveListMsgTextView.setVisibility(View.VISIBLE);
			
			deleteButton.setVisibility(View.INVISIBLE);
			shareButton.setVisibility(View.INVISIBLE);
			publicButton.setVisibility(View.INVISIBLE);
		} else {
			contactList.setVisibility(View.VISIBLE);
			emptyActiveListMsgTextView.setVisibility(View.GONE);
			
			deleteButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
			publicButton.setVisibility(View.VISIBLE);
			
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button_layout : 
			case R.id.back_button : 
				finish();
				break;
			// Closes the group-detail overlay and brings the action buttons back only when
			// contactsList still has entries.
			case R.id.cancelButton :
				view.setVisibility(View.GONE);
				if (contactsList.size()> 0) {
					findViewById(R.id.delete_button).setVisibility(View.VISIBLE);
					findViewById(R.id.insert_button).setVisibility(View.VISIBLE);
					findViewById(R.id.share_button).setVisibility(View.VISIBLE);
					findViewById(R.id.public_button).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.delete_button).setVisibility(View.INVISIBLE);
					findViewById(R.id.insert_button).setVisibility(View.INVISIBLE);
					findViewById(R.id.share_button).setVisibility(View.INVISIBLE);
					findViewById(R.id.public_button).setVisibility(View.INVISIBLE);
				}
				findViewById(R.id.cancelButton).setVisibility(View.GONE);
				break;
			case R.id.delete_button : 
				// tfsBean is set only when switchContacts showed a valid entry, so each action is
				// skipped while nothing is shown.
				if (tfsBean != null) {
					showDeleteContactMessage(ContactViewerActivity.this, getString(R.string.delete_file_text), tfsBean);
				}
				break;
			case R.id.public_button : 
				if (tfsBean != null) {
					makePublicCurrentContact();
				}
				break;
			case R.id.share_button : 
				if (tfsBean != null) {
					sendCurrentContact();
				}
				break;
			case R.id.insert_button : 
				if (tfsBean != null) {
					showInsertContactMessage(ContactViewerActivity.this, getString(R.string.insert_contact_text), tfsBean);
				}
				break;
		}
	}
	
	public void showDeleteContactMessage(final Context activity, String message, final TransfersScreenBean tfsBean) {
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Deletes the transfer record, steps counter back by one, removes the entry and
				// its file, then moves forward. For example, with 3 entries at index 1, counter
				// becomes 0 and the list has 2 entries, so TYPE_UP brings counter back to 1 and
				// shows the entry that came after the deleted one.
				DataSource.getInstance(activity).removeTransfer(tfsBean.transferId);
				counter--;
				contactsList.remove(tfsBean);
				
				try {
					// Uses the vCardPath field, which holds the path of the entry switchContacts
					// last loaded, that is, the one being deleted.
					File deleteContactFile = new File(vCardPath);
					deleteContactFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// If the deleted entry was the only one, counter is -1 and the list is empty, so
				// this call shows the no-contacts message.
				switchContacts(counter, contactList, mContactViewerAdapter, TYPE_UP);
				mContactViewerAdapter.notifyDataSetChanged();
			}
		});
		
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		
		alertDialog.show();
	}
	
	
	public void showInsertContactMessage(Context activity, String message, final TransfersScreenBean tfsBean) {
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String vCardPath = tfsBean.filePath;
				if (tfsBean.transferType != 10) {
					vCardPath += File.separator+tfsBean.fileName;
				}
				
				new Thread(new Runnable() {
					public void run() {
						// Inserts VCardParser.contactDataBean, the data from the last file parsed,
						// which is the contact on screen; it runs on a worker thread so the UI
						// thread is not held up.
						new VCardUtils().insertContact(ContactViewerActivity.this, VCardParser.contactDataBean);
					}
				}).start();
			}
		});
		
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		
		alertDialog.show();
	}
	
	
	private void sendCurrentContact() {
		SharedItem sharedItem = getSharedItemFromBean();
		
		Intent intent = new Intent(ContactViewerActivity.this, PushDeviceActivity.class);
		// An extra is added first because getExtras returns null on an intent with no extras,
		// which would skip the block below.
		intent.putExtra("position", 0);
		// getExtras gives a copy, so the item list is put back into the intent with putExtras
		// before it starts PushDeviceActivity.
		Bundle b = intent.getExtras();
		if(b != null) {	
	    	PushItemList pushItemList = new PushItemList();
	    	Vector<SharedItem> item = new Vector<SharedItem>();
	    	if (sharedItem != null) {
	    		item.add(sharedItem);
	    	}
    		// The push screen opens only if a SharedItem could be built from the current transfer.
    		if (item.size() > 0) {
    			pushItemList.setSharedList(item);
    			b.putSerializable("pushitem", pushItemList);
	    		intent.putExtras(b);
	    		startActivity(intent);
	    	}
		} 	
	}	
	
	private void makePublicCurrentContact() {
		// Set before the task is built, so the static flag is already true while MakePublicTask
		// runs.
		isSharedFromContactViewer = true;
		SharedItem sharedItem = getSharedItemFromBean();
	  	PushItemList pushItemList = new PushItemList();
    	Vector<SharedItem> item = new Vector<SharedItem>();
    	if (sharedItem != null) {
    		item.add(sharedItem);
    	}
    	
    	if (item.size() > 0) {
    		pushItemList.setSharedList(item);
	    	if (item.size() > 0) {
		    	new MakePublicTask(ContactViewerActivity.this).execute(pushItemList);
	    	}
		}

	}
	/**
	 * Builds the on-disk path only for transfers with status 4: type 10 files are looked for under
	 * the public Downloads folder in a Sharable subfolder, and types 20 and 21 use filePath plus
	 * fileName. Any other status or type passes a null path to ObelixUtil.getSharedItem.
	 */
	private SharedItem getSharedItemFromBean() {
		String actualFilePath = null;
		if (tfsBean.status == 4) {
			int transferType = tfsBean.transferType;
			String fileName = tfsBean.fileName;
			
			if (transferType == 10) {
				File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				actualFilePath = downloadsDir.getPath()+File.separator+"Sharable"+File.separator+fileName;
			} else if ((transferType == 20)||(transferType == 21)) {
				actualFilePath = tfsBean.filePath+File.separator+fileName;
			}
		}
		SharedItem sharedItem = ObelixUtil.getSharedItem(actualFilePath, 1);
		return sharedItem;
	}
	/**	 
	 * showBunchTransferDetail to show the detail of bunch transfer item
	 * 
	 * @param context Current context of activity
	 * @param tfsBean Instance of TransfersScreenBean
	 */
	public static void showBunchTransferDetail(Context context, TransfersScreenBean tfsBean) {
		// Fills the static overlay fields from the given transfer, counting the files in its group
		// through DataSource, and then makes the overlay visible.
		deviceNameViewcol.setText(tfsBean.clientName);
		datecol.setText(""+ObelixUtil.convertMiliSecondToDate(tfsBean.clockStampTime));
		totalfilesViewcol.setText(""+ DataSource.getInstance(context).getBunchSize(tfsBean.groupTransferId));
		noOffiesTransferViewcol.setText(""+tfsBean.noOfTransfers);
		ContactViewerActivity.view.setVisibility(View.VISIBLE);
	}
}
