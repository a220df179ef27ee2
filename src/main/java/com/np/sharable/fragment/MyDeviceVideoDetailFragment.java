/*
 * Lists the device's videos from MediaStore in a grid, lets the user pick them, and then either
 * pushes the picks to another device or publishes them. Tapping a cell toggles one video and a
 * long press toggles all of them; every pick lands in the static SelectedVideos map, which maps
 * each media ID as a string to its file path. onCreateView starts the background query only when
 * the "KEY_DETAIL" argument is "Video"; the query's onPostExecute then installs the cursor adapter
 * and decides whether the grid or the empty message is shown. The share and public buttons read
 * SelectedVideos and then reset the selection UI. A local broadcast receiver keeps the transfer
 * counter current between onCreateView and onDestroyView.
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
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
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
import com.np.sharable.adapter.MediaCursurAdapter;
import com.np.sharable.adapter.VideoGalleryAdapter;
import com.np.sharable.bean.ImageGalleryBean;
import com.np.sharable.grouplist.support.ImageLoader;
import com.np.sharable.grouplist.support.MediaViewHolder;
import com.np.sharable.util.MakePublicTask;
import com.np.sharable.util.Mime;
import com.np.sharable.util.UiUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

public class MyDeviceVideoDetailFragment extends Fragment implements android.view.View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	GridView gridView;

	public VideoGalleryAdapter videoAdapter;
	Bitmap defaultBitmap;

	/**
	 * Keyed by the MediaStore _ID as a string, with the file path as value; a LinkedHashMap keeps
	 * items in the order they were selected, and being static it outlives any one fragment
	 * instance.
	 */
	public static LinkedHashMap<String, String> SelectedVideos = new LinkedHashMap<String, String>();

	public static ArrayList<ImageGalleryBean> selectedBean;
	/**
	 * Tracks whether the last long press selected everything, so the next long press clears
	 * instead.
	 */
	public static boolean isSelectAll;

	/**
	 * Kept after the query so a long press can walk every row to select all videos.
	 */
	Cursor videoListCursor;

	ArrayList<ImageGalleryBean> listOfVideoBean = null;
	LinearLayout helpTitleLayout;

	LinearLayout publicShareButtonLinearLayout;

	PushItemList itemList;
	Vector<SharedItem> itemVector;
	ImageButton shareButton;
	Button publicButton;

	Context context = getActivity();

	ArrayList<String> selectedImagePath;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;

	TextView emptyGridMsgTextView;

	MediaCursurAdapter mediaAdapter = null;

	public static ImageView myImageView;
	public static RelativeLayout buttonLayout;
	public int count;

	public static TextView myTextView;

	public static Animation shake;

	TextView helpTitleTextview;

	View view = null;

	public MyDeviceVideoDetailFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with a null parent, so the root's layout params are not resolved against the
		// container.
		view = inflater.inflate(R.layout.my_decice_image_detail_fragment_layout, null);

		gridView = (GridView) view.findViewById(R.id.gridview);
		// The static list is replaced on each view creation, dropping beans from any earlier view.
		selectedBean = new ArrayList<ImageGalleryBean>();
		selectedImagePath = new ArrayList<String>();

		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		listOfVideoBean = new ArrayList<ImageGalleryBean>();

		publicShareButtonLinearLayout = (LinearLayout) view
				.findViewById(R.id.public_share_button_linear_layout);

		// Hidden until at least one video is selected; changePublicButtonVisibilty shows it again.
		publicShareButtonLinearLayout.setVisibility(View.GONE);

		helpTitleLayout = (LinearLayout) view.findViewById(R.id.help_title_layout);

		helpTitleTextview = (TextView) view.findViewById(R.id.help_title_textview);

		emptyGridMsgTextView = (TextView) view.findViewById(R.id.empty_grid_message);

		shareButton = (ImageButton) view.findViewById(R.id.share_button);

		publicButton = (Button) view.findViewById(R.id.public_button);

		shareButton.setOnClickListener(this);
		publicButton.setOnClickListener(this);

		Bundle bundle = getArguments();
		if (bundle != null) {
			String detail = bundle.getString("KEY_DETAIL");
			// Only the "Video" detail starts the query; any other value leaves the grid without an
			// adapter.
			if (detail.equals("Video")) {
				MyDeviceActivity.header_textView.setText("My " + detail);

				new backrgroundTask().execute();
			}

		}

		// Registered here and unregistered in onDestroyView so the receiver only runs while the
		// view exists; the counter is also filled once now so it is correct before any broadcast
		// arrives.
		LocalBroadcastManager
				.getInstance(getActivity())
				.registerReceiver(activeTransferReceiver,
						new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
		UiUtilities.updateTransfersCounter((TextView) view.findViewById(R.id.transferCount));

		return view;
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(activeTransferReceiver);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_button) {
			try {
				Intent intent = new Intent(getActivity(), PushDeviceActivity.class);
				intent.putExtra("position", 0);

				// putExtra above already created the extras, so this is non-null; getExtras
				// returns a copy, which is why the bundle is put back with putExtras after adding
				// the list.
				Bundle extras = intent.getExtras();
				PushItemList itemList = new PushItemList();

				Vector<SharedItem> sItems = new Vector<SharedItem>();
				SharedItem sendItem;

				Set<String> keySet = SelectedVideos.keySet();
				String path;
				File f;

				// Each selected path becomes a SharedItem built from the File's name, parent,
				// path, file flag, modification time and length.
				for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {

					path = (String) SelectedVideos.get((String) iterator.next());
					f = new File(path);

					sendItem = new SharedItem(0, f.getName(), f.getParent(), f.getPath(), -1,
							f.isFile(), 1, f.lastModified(), f.length(), "");

					sItems.add(sendItem);

				}

				// With nothing selected no intent starts and no message shows; the finally block
				// still resets the selection UI.
				if (sItems.size() > 0) {
					itemList.setSharedList(sItems);

					if (extras != null && SelectedVideos.size() > 0) {
						// The map has already been read into sItems, so clearing it before
						// startActivity loses nothing.
						SelectedVideos.clear();

						extras.putSerializable("pushitem", itemList);
						intent.putExtras(extras);

						RemoteDeviceActivity.uncheckAllClients();

						startActivity(intent);

					} else {
						Toast.makeText(getActivity(), "Please select some videos",
								Toast.LENGTH_SHORT).show();
					}

					SelectedVideos.clear();
					publicShareButtonLinearLayout.setVisibility(View.GONE);
					isSelectAll = false;
					helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
				}

			} catch (Exception e) {
				Toast.makeText(getActivity(), "Some videos may be corrupted", Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			} finally {
				// Runs after success and after any exception, resetting the map, the select-all
				// flag, the beans and the help text; its own try keeps a failure here from
				// escaping onClick.
				try {
					SelectedVideos.clear();
					publicShareButtonLinearLayout.setVisibility(View.GONE);
					isSelectAll = false;
					selectedBean.clear();
					helpTitleTextview
							.setText(getString(R.string.help_title_my_photos_unselected));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (v.getId() == R.id.public_button) {
			if (SelectedVideos.size() > 0) {
				try {
					makeSelectedImagesPublic();
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Some videos may be corrupted",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} finally {
					try {
						SelectedVideos.clear();
						publicShareButtonLinearLayout.setVisibility(View.GONE);
						isSelectAll = false;
						selectedBean.clear();
						helpTitleTextview
								.setText(getString(R.string.help_title_my_photos_unselected));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else {
				Toast.makeText(getActivity(), "Please select some videos", Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The holder comes from the cell's tag; its id is turned into a string so tap keys match
		// the keys written by the long-press select-all.
		MediaViewHolder holder = (MediaViewHolder) view.getTag();

		CheckBox checkbox = holder.checkbox;

		if (SelectedVideos.containsKey(holder.id + "")) {
			checkbox.setChecked(false);
			SelectedVideos.remove(holder.id + "");

		} else {
			SelectedVideos.put(holder.id + "", holder.path);
			checkbox.setChecked(true);
		}
		changePublicButtonVisibilty(position);

	}

	/**
	 * Shows or hides the button bar and help text from the map's size, and on a selection scrolls
	 * four items past the touched position, e.g. tapping position 9 scrolls toward 13 so the row
	 * under it stays in view above the bar.
	 */
	private void changePublicButtonVisibilty(int position) {
		if (SelectedVideos.size() == 0) {
			publicShareButtonLinearLayout.setVisibility(View.GONE);
			helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
		} else {

			helpTitleTextview.setText(getString(R.string.help_title_my_photos_selected));

			publicShareButtonLinearLayout.setVisibility(View.VISIBLE);

			// isShown is true only when the bar and all its ancestors are visible.
			if (publicShareButtonLinearLayout.isShown()) {
				int lastPosition;
				int displayableItemRemaining = 3 - position % 4;
				lastPosition = position + 4;
				gridView.smoothScrollToPosition(lastPosition);
			}

		}
	}

	/**
	 * Does nothing while no video is selected; otherwise clears the selected flag on each bean in
	 * selectedBean and refreshes videoAdapter.
	 */
	public void clearSelectemItem() {
		if (SelectedVideos.size() > 0) {
			for (int i = 0; i < selectedBean.size(); i++) {

				ImageGalleryBean bean = selectedBean.get(i);

				if (bean.isSelected()) {
					bean.setSelected(false);
					Log.d("test", "clear");
				}

			}

			videoAdapter.notifyDataSetChanged();
			return;
		}
	}

	public void getAllSelectedImagePath() {
		ImageGalleryBean bean;

		for (int i = 0; i < selectedBean.size(); i++) {
			bean = selectedBean.get(i);
			selectedImagePath.add(bean.getImagePath());
		}
	}

	/**
	 * Builds a PushItemList from the selected paths, each tagged with a type id from its MIME
	 * type, and hands it to MakePublicTask.
	 */
	public void makeSelectedImagesPublic() {

		itemList = new PushItemList();
		itemVector = new Vector<SharedItem>();

		File f = null;
		SharedItem shareItem = null;
		int fileTypeId = 0;
		
		Mime mime = Mime.getInstance(getActivity());
		
		Set<String> keySet = SelectedVideos.keySet();
		String key;
		String path;
		for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {

			key = (String) iterator.next();
			path = (String) SelectedVideos.get(key);
			f = new File(path);
			
			//add file type of selected image type
			String fileName = f.getName();
			// Takes the text after the last dot, e.g. "clip.mp4" gives "mp4"; with no dot
			// lastIndexOf is -1, so the whole name is used.
			String etx = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());
			String fileType = mime.getMime(etx);
			
			// Type ids: image maps to 3, video to 4, audio to 2.
			if(fileType.startsWith("image")){
				fileTypeId=3;
			}else if(fileType.startsWith("video")){
				fileTypeId=4;
			}else if(fileType.startsWith("audio")){
				fileTypeId=2;
			}
			
			shareItem = new SharedItem(0, f.getName(), f.getParent(), f.getPath(), 1,
					f.isFile(), 1, f.lastModified(), f.length(), "" , fileTypeId);
			itemVector.add(shareItem);
		}

		itemList.setSharedList(itemVector);

		// MakePublicTask runs asynchronously with its own list, so the map can be cleared right
		// after execute.
		if (SelectedVideos.size() > 0) {
			new MakePublicTask(getActivity()).execute(itemList);
			SelectedVideos.clear();
			if (mediaAdapter != null) {
				mediaAdapter.notifyDataSetChanged();
			}

			// The map is empty by now, so this only hides the bar and restores the unselected help
			// text; the position is unused on that branch.
			changePublicButtonVisibilty(0);
		} else {
			Toast.makeText(getActivity(), "Please select some videos", Toast.LENGTH_SHORT).show();
		}
		publicButton.setBackgroundResource(R.drawable.make_public_button_selector);
	}

	/**
	 * onPreExecute shows a non-cancelable dialog on the UI thread, doInBackground runs the
	 * MediaStore query off it, and onPostExecute binds the cursor and dismisses the dialog back on
	 * the UI thread.
	 */
	class backrgroundTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		Cursor videocursor;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getActivity());

			dialog.setMessage(getActivity().getString(R.string.progress_dialog_waitmsg));

			dialog.setCancelable(false);

			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String[] projection = { MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media._ID, };

			// Rows come back in ascending _ID order.
			String orderBy = MediaStore.Video.Media._ID;

			videocursor = getActivity().getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			mediaAdapter = new MediaCursurAdapter(getActivity(), videocursor);
			gridView.setAdapter(mediaAdapter);

			videoListCursor = videocursor;

			// An empty cursor hides the grid and help bar and shows the empty message instead.
			if (videoListCursor.getCount() == 0) {
				gridView.setVisibility(View.GONE);
				emptyGridMsgTextView.setVisibility(View.VISIBLE);

				emptyGridMsgTextView.setText(getString(R.string.no_photos_my_device));
				helpTitleLayout.setVisibility(View.GONE);
			} else {
				gridView.setVisibility(View.VISIBLE);
				emptyGridMsgTextView.setVisibility(View.GONE);
				helpTitleLayout.setVisibility(View.VISIBLE);

			}

			gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {

				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// pause thumbnail loading while the grid is flinging
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						ImageLoader.getInstance(getActivity()).setPauseWork(true);
					} else {
						ImageLoader.getInstance(getActivity()).setPauseWork(false);

					}
				}
			});

			// Dismiss can throw if the dialog's window is already gone, so the error is swallowed.
			try {
				dialog.dismiss();
			} catch (Exception e) {

			}

		}

	}

	// Long click toggles selection of every video in the cursor
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// Walks the whole cursor, adding every id and path; on an empty cursor moveToFirst is
		// false, so nothing is added but the flag still flips to true.
		if (!isSelectAll) {
			if (videoListCursor != null && videoListCursor.moveToFirst()) {
				do {

					int videoId = videoListCursor.getInt(videoListCursor
							.getColumnIndex(MediaStore.Video.Media._ID));

					String videoPath = videoListCursor.getString(videoListCursor
							.getColumnIndex(MediaStore.Video.Media.DATA));

					SelectedVideos.put(videoId + "", videoPath);

				} while (videoListCursor.moveToNext());
			}
			isSelectAll = true;

		} else if (isSelectAll) {
			SelectedVideos.clear();
			isSelectAll = false;
		}
		// notifyDataSetChanged redraws the cells so their checkboxes reflect the new map.
		changePublicButtonVisibilty(position);

		mediaAdapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * Each transfer-count broadcast refreshes the counter in this fragment's view.
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			UiUtilities.updateTransfersCounter((TextView)view.findViewById(R.id.transferCount));
		}
	};

}
