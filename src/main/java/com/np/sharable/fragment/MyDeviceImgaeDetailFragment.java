/*
 * Lists the device's external-storage images in a grid, lets the user toggle a selection, and then
 * either pushes the selected images to another device or makes them public. A background task
 * queries MediaStore for each image's id and path into imageBeanList, then builds the
 * ImageGalleryAdapter. The click handlers call notifyDataSetChanged on that adapter, so it must
 * already exist. Selection is kept twice: as a flag on each bean and as membership in the static
 * selectedBean list. Both buttons turn the selected beans into paths in selectedImagePath, then
 * into SharedItem objects wrapped in a PushItemList, and afterwards reset the selection and hide
 * the button bar. A local broadcast receiver keeps the transfer counter current while the fragment
 * lives.
 */
package com.np.sharable.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.np.sharable.MyDeviceActivity;
import com.np.sharable.PushDeviceActivity;
import com.np.sharable.PushItemList;
import com.np.sharable.R;
import com.np.sharable.RemoteDeviceActivity;
import com.np.sharable.SharedItem;
import com.np.sharable.adapter.ImageGalleryAdapter;
import com.np.sharable.bean.ImageGalleryBean;
import com.np.sharable.grouplist.support.MediaViewHolder;
import com.np.sharable.util.MakePublicTask;
import com.np.sharable.util.Mime;
import com.np.sharable.util.UiUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * This fragment is used to show the images which are available
 * on the user device.
 */

public class MyDeviceImgaeDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	
	public static ImageView myImageView;
	public static TextView myTextView;
	public static RelativeLayout buttonLayout;
	public static Animation shake;
	public static int width_physical_pixels;
	public static int height_physical_pixels;
	public String[] arrPath;
	public Bitmap[] thumbnails;
	public boolean[] thumbnailsselection;
	public int count;
	/**
	 * Static, so the select-all state is shared by every instance of this fragment and outlives
	 * any one of them; each long click flips it.
	 */
	public static boolean isSelectAll = false;
	
	public ImageGalleryAdapter imageAdapter;
	Bitmap defaultBitmap;
	public static Context mContext;
	GridView gridView;
	TextView textView;
	LinearLayout helpTitleLayout;
	TextView helpTitleTextview;
	ArrayList<ImageGalleryBean> imageBeanList = null;
	/**
	 * Static and replaced with a new empty list in each onCreateView. It holds the same bean
	 * objects as imageBeanList, so a bean's selected flag and its membership here must be changed
	 * together.
	 */
	public static ArrayList<ImageGalleryBean> selectedBean;
	public static Display display;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	View view = null;
	LinearLayout publicShareButtonLinearLayout;
	ImageButton shareBtn;
	Button publicBtn;
	TextView emptyGridMsgTextView;
	ArrayList<String> selectedImagePath;
	PushItemList itemList;
	Vector<SharedItem> itemVector;
	/**
	 * Looks the counter view up in the inflated layout on every broadcast. This relies on view
	 * having been set in onCreateView, which runs before the receiver is registered.
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TextView count = (TextView)view.findViewById(R.id.transferCount);
			UiUtilities.updateTransfersCounter(count);
		}
	};
	
	/**
	 * On create view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				view=inflater.inflate(R.layout.my_decice_image_detail_fragment_layout, null);
				gridView = (GridView) view.findViewById(R.id.gridview);
				imageBeanList = new ArrayList<ImageGalleryBean>();
				selectedBean = new ArrayList<ImageGalleryBean>();
				selectedImagePath = new ArrayList<String>();
				gridView.setOnItemClickListener(this);
				gridView.setOnItemLongClickListener(this);
				
				helpTitleLayout = (LinearLayout) view.findViewById(R.id.help_title_layout);
				helpTitleTextview=(TextView)view.findViewById(R.id.help_title_textview);
				
				publicShareButtonLinearLayout = (LinearLayout) view.findViewById(R.id.public_share_button_linear_layout);
				publicShareButtonLinearLayout.setVisibility(View.GONE);
				
				shareBtn = (ImageButton) view.findViewById(R.id.share_button);
				publicBtn = (Button) view.findViewById(R.id.public_button);
				
				shareBtn.setOnClickListener(this);
				publicBtn.setOnClickListener(this);
				
				emptyGridMsgTextView = (TextView) view.findViewById(R.id.empty_grid_message);
				
				// Loading starts only when KEY_DETAIL is "Photos". With any other value the grid
				// stays empty and imageAdapter is never created, because only the task's
				// onPostExecute creates it.
				Bundle bundle = this.getArguments();
		    	if( bundle != null) {
		    		String detail = bundle.getString("KEY_DETAIL");
		    		if(detail.equals("Photos")) {
		    			MyDeviceActivity.header_textView.setText("My "+detail);
		    			new backrgroundTask().execute();//start to get all images information
		    		}
		    	}
		    	
		    	// Registered here and unregistered in onDestroy, so counter updates arrive for the
		    	// whole life of the fragment.
		    	LocalBroadcastManager.getInstance(getActivity()).registerReceiver(activeTransferReceiver,
					      new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
				// Fills the counter immediately so it is not blank until the first broadcast.
				TextView count = (TextView)view.findViewById(R.id.transferCount);
				UiUtilities.updateTransfersCounter(count);
				return view;
	}
	
	/**
	 * On click
	 */
	@Override
	public void onClick(View v) {
		//Before pushing update the previously checked files are removed from vector and list first.
		//This metod is called to create a vercot to store all selected files and send it to PushItem class so that
		// it can send all files.
		if (v.getId() == R.id.share_button) {
			try {
				// Copies each selected bean's path into selectedImagePath, then builds one
				// SharedItem per path. Size, modification time and isFile are read from the file
				// system at share time.
				int len = selectedBean.size();
				PushItemList itemList = new PushItemList();
				Vector<SharedItem> itemVector = new Vector<SharedItem>();
				
				for (int i = 0; i < len; i++) {
					ImageGalleryBean bean = selectedBean.get(i);
					selectedImagePath.add(bean.getImagePath());
				}
				
				for (String path : selectedImagePath) {
					File f = new File(path);
						SharedItem sendItem = new SharedItem(0, f.getName(), f.getParent() , f.getPath(), -1, f.isFile(), 1, f.lastModified(), f.length(), "");
						itemVector.add(sendItem);
				}
				
				if (itemVector.size() > 0) {
					itemList.setSharedList(itemVector);
					Intent pushIntent = new Intent(getActivity(),	PushDeviceActivity.class);
					pushIntent.putExtra("position", 0);
					// The putExtra above makes sure the intent has extras, so b is a non-null
					// bundle holding "position". The serialized item list is added to that bundle,
					// and the bundle is put back.
					Bundle b = pushIntent.getExtras();
					
					if (b != null && selectedImagePath.size() > 0) {
						// Clearing the paths here does not empty itemList, which already holds its
						// own vector built from them.
						selectedImagePath.clear();
						imageAdapter.notifyDataSetChanged();
						b.putSerializable("pushitem", itemList);
						pushIntent.putExtras(b);
						RemoteDeviceActivity.uncheckAllClients();
						startActivity(pushIntent);
					} else {
						Toast.makeText(getActivity(), "Please select some images", Toast.LENGTH_SHORT).show();
					}

					// Resets both the bean flags and the list, then hides the buttons. The finally
					// block repeats the same reset so the selection is also cleared when an
					// exception is caught.
					clearSelectemItem();
					selectedBean.clear();
					publicShareButtonLinearLayout.setVisibility(View.GONE);
					helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
				}		
				

					} catch (Exception e) {
						Toast.makeText(getActivity(), "Some images may be corrupted", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
			} finally {
					// Wrapped in its own try so any exception during the reset is printed rather
					// than thrown out of onClick.
					try {
						selectedImagePath.clear();
						imageAdapter.notifyDataSetChanged();
						clearSelectemItem();
						selectedBean.clear();
						publicShareButtonLinearLayout.setVisibility(View.GONE);
						helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		} 
		else if (v.getId() == R.id.public_button) {
			// An empty selection only shows a toast.
			if(selectedBean.size()>0){
				try {
					// Order matters: getAllSelectedImagePath fills selectedImagePath, which
					// makeSelectedImagesPublic reads and then clears.
					getAllSelectedImagePath();
					makeSelectedImagesPublic();
					
					clearSelectemItem();
					selectedBean.clear();
					publicShareButtonLinearLayout.setVisibility(View.GONE);
					helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Some images may be corrupted", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				finally {
					try {
						selectedImagePath.clear();
						imageAdapter.notifyDataSetChanged();
						clearSelectemItem();
						selectedBean.clear();
						publicShareButtonLinearLayout.setVisibility(View.GONE);
						helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else{
				Toast.makeText(getActivity(), "Please select some images", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's tag is cast to MediaViewHolder to reach its checkbox.
		MediaViewHolder mediaHolder = (MediaViewHolder) view.getTag();
		CheckBox mCheckBox = mediaHolder.checkbox;
		ImageGalleryBean bean = (ImageGalleryBean) imageBeanList.get(position);
		// Toggles the bean. Tapping an unselected bean flags it and appends it to selectedBean;
		// tapping it again unflags it and removes it.
		if (!bean.isSelected()) {
			bean.setSelected(true);
			selectedBean.add(bean);
			mCheckBox.setSelected(true);
		} else {
			bean.setSelected(false);
			selectedBean.remove(bean);
			mCheckBox.setSelected(false);
		}
		changePublicButtonVisibilty(position);
		imageAdapter.notifyDataSetChanged();

	}
	
	
	/**
	 * This method is used to clear and unselect selected items.
	 */
	public void clearSelectemItem() {
		// Clears only the flags and refreshes the grid; callers empty selectedBean themselves
		// afterwards.
		if (selectedBean.size() > 0) {
			for (int i = 0; i < selectedBean.size(); i++) {
				ImageGalleryBean bean = (ImageGalleryBean) selectedBean.get(i);
				if (bean.isSelected()) {
					bean.setSelected(false);
				}
			}
			imageAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * This method is used to store all selected files into an arraylist to make it public.
	 */
	public void getAllSelectedImagePath(){
		// Appends without clearing first, so repeated calls duplicate paths unless the caller
		// clears selectedImagePath between them.
		int len = selectedBean.size();
		for (int i = 0; i < len; i++) {
			ImageGalleryBean bean = (ImageGalleryBean) selectedBean.get(i);
			selectedImagePath.add(bean.getImagePath());
		}
	}
	
	 
	/**
	 * This method is used to make public all files which are selected from this list
	 */
	public void makeSelectedImagesPublic(){
	     
	    	itemList = new PushItemList();
			itemVector = new Vector<SharedItem>();
			// Declared outside the loop, so a file whose MIME type matches none of the four
			// prefixes keeps the previous file's id, or 0 for the first file.
			int fileTypeId=0;
			Mime mime = Mime.getInstance(getActivity());
			
			for (String path : selectedImagePath) {
				Log.d("test", "share Item path" + path );
				File f = new File(path);
				String fileName = f.getName();
				// The extension is the text after the last dot, so "a.b.png" gives "png". With no
				// dot, lastIndexOf returns -1 and the whole name is used.
				String etx = fileName.substring(fileName.lastIndexOf(".")+1,
						fileName.length());
				String fileMimeType = mime.getMime(etx);
				if (fileMimeType.startsWith("image")) 
					{fileTypeId = 3;}
				else if (fileMimeType.startsWith("video")) 
					{fileTypeId = 4;}
				else if (fileMimeType.startsWith("audio")) 
					{fileTypeId = 2;}
				else if (fileMimeType.startsWith("vcf")) 
					{fileTypeId = 1;}

					SharedItem shareItem = new SharedItem(0, f.getName(), f.getParent(),  f.getPath(), 1, f.isFile(), 1, f.lastModified(), f.length(), "", fileTypeId);
					itemVector.add(shareItem);
		        	
			}
			Log.d("test", "clear");
	        
			itemList.setSharedList(itemVector);
			 
			// Starts the public task only for a non-empty path list, then clears the paths;
			// itemList keeps its own vector.
			if(selectedImagePath.size()>0){
				new MakePublicTask(getActivity()).execute(itemList);
				selectedImagePath.clear();
			}else{
				Toast.makeText(getActivity(), "Please select some images", Toast.LENGTH_SHORT).show();
			}
			publicBtn.setBackgroundResource(R.drawable.make_public_button_selector);
    }
	
	/**
	 * onPreExecute shows a non-cancelable dialog on the UI thread. doInBackground fills
	 * imageBeanList off the UI thread. onPostExecute then builds the adapter over that list and
	 * dismisses the dialog.
	 */
	class backrgroundTask extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog dialog;
		ImageGalleryBean bean = null;
		String path = null;
		Bitmap bitmap = null;
		
		@Override
		protected void onPreExecute() {
			dialog=new ProgressDialog(getActivity());
	    	dialog.setMessage(getActivity().getString(R.string.progress_dialog_waitmsg));
	    	dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			String[] columns = { Media.DATA, Media._ID,};
			Cursor imagecursor = null;
			// Any OutOfMemoryError or other exception ends the loop early; beans added before it
			// stay in the list and are shown.
			try {
				// Requests every external image row, ordered by ascending _ID.
				imagecursor = getActivity().getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns, null, null, Media._ID);
				if (imagecursor != null) {
					// Thumbnails._ID and Media._ID are both the shared "_id" column, so this index
					// matches the queried Media._ID.
					int image_column_index = imagecursor.getColumnIndex(Thumbnails._ID);
					count = imagecursor.getCount();
					for (int i = 0; i < count; i++) {
						imagecursor.moveToPosition(i);
						int id = imagecursor.getInt(image_column_index);
						int dataColumnIndex = imagecursor.getColumnIndex(Media.DATA);
						path =imagecursor.getString(dataColumnIndex);
						bean = new ImageGalleryBean();
						bean.setId(id);
						bean.setImagePath(path);
						bean.setSelected(false);
						imageBeanList.add(bean);
					}
				}
			} catch (OutOfMemoryError e) {
				Log.d("test","out of memory exception"+bean.getImagePath());
			} catch (Exception e) {
			} finally {
				// The cursor is closed on every path, including after a caught error.
				if (imagecursor != null) {
					imagecursor.close();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// An empty result hides the grid and help bar and shows the no-photos message. The
			// adapter is still created below.
			if(imageBeanList.size()==0) {
				gridView.setVisibility(View.GONE);
				emptyGridMsgTextView.setVisibility(View.VISIBLE);
				emptyGridMsgTextView.setText(getString(R.string.no_photos_my_device));
				helpTitleLayout.setVisibility(View.GONE);
			} 
			else { 
				gridView.setVisibility(View.VISIBLE);
				emptyGridMsgTextView.setVisibility(View.GONE);
				helpTitleLayout.setVisibility(View.VISIBLE);
			}
			imageAdapter = new ImageGalleryAdapter(getActivity(),imageBeanList);
			gridView.setAdapter(imageAdapter);
			dialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
	
	private void changePublicButtonVisibilty(int position) {
		// With no selection left, the button bar is hidden and the help text reset. Otherwise the
		// bar is shown, and the grid scrolls four positions past the tapped one, so tapping
		// position 9 scrolls to 13.
		if(selectedBean.size() == 0) {
			publicShareButtonLinearLayout.setVisibility(View.GONE);
			helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
		} else {
			helpTitleTextview.setText(getString(R.string.help_title_my_photos_selected));
			publicShareButtonLinearLayout.setVisibility(View.VISIBLE);
			if(publicShareButtonLinearLayout.isShown()) {
				int selectedRow = 3 - position%4;
				
				// Scroll one row further so the item is not hidden behind the button bar
				gridView.smoothScrollToPosition(position+4);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		MediaViewHolder mediaHolder = (MediaViewHolder) view.getTag();
		CheckBox mCheckBox = mediaHolder.checkbox;
		// Select-all adds only unselected beans, so selectedBean gets no duplicates. The second
		// long click removes every selected bean. Either way, only the long-pressed row's checkbox
		// is set directly; the others update through notifyDataSetChanged.
		if (!isSelectAll) {
			Log.i("sharable", "all selected : "+isSelectAll);
			for (ImageGalleryBean bean : imageBeanList) {
				if (!bean.isSelected()) {
					bean.setSelected(true);
					selectedBean.add(bean);
					mCheckBox.setSelected(true);
				}
			}
			isSelectAll = true;
		} 
		else if (isSelectAll) {
			Log.i("sharable", "all selected : "+isSelectAll);
			for (ImageGalleryBean bean : imageBeanList) {
				if (bean.isSelected()) {
					bean.setSelected(false);
					selectedBean.remove(bean);
					mCheckBox.setSelected(false);
				}
			}
			isSelectAll = false;
		}
		changePublicButtonVisibilty(position);
		imageAdapter.notifyDataSetChanged();
		return true;
	}
	
	@Override
	public void onDestroy() {
	   super.onDestroy();
	   // Any IllegalArgumentException from unregistering is ignored.
	   try {
		   LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(activeTransferReceiver);
	   }
	   catch(IllegalArgumentException ili ){
		   
	   }
	  
	}
}
