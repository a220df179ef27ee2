/*
 * Lists the device's audio files from the media store and lets the user pick some of them, either
 * to make them public or to send them to another device. onCreateView wires the views and starts
 * RefreshTask, which loads the songs off the main thread and fills the list. Taps and long presses
 * change three things together: each MusicBean's selected flag, the static selectedBeans list and
 * the musicFileCount counter. changePublicButtonVisibilty then shows or hides the action bar from
 * that count. The two buttons in onClick turn the selection into SharedItem lists, hand them to
 * MakePublicTask or PushDeviceActivity, and reload through RefreshTaskNew, which starts an empty
 * selection; a local broadcast receiver keeps the transfer counter current between onCreateView
 * and onDestroyView.
 */
package com.np.sharable.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.np.sharable.SharedItem;
import com.np.sharable.adapter.MusicListAdapter;
import com.np.sharable.bean.MusicBean;
import com.np.sharable.util.MakePublicTask;
import com.np.sharable.util.UiUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

public class MyDeviceMusicListDetailFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

	public static int sortingKey;

	MusicListAdapter listAdapter;

	String listSortBy = "";
	/**
	 * Loaded in onCreateView; being static, it is shared by every instance of this fragment.
	 */
	public static Animation shake;

	/**
	 * Songs currently picked, kept in step with each bean's selected flag and with musicFileCount;
	 * replaced by a new empty list in onCreateView and after every refresh.
	 */
	public static ArrayList<MusicBean> selectedBeans;

	public static final BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
	/**
	 * True after a long press has selected every row, so the next long press clears them all;
	 * static, so this state outlives a single fragment instance.
	 */
	public static boolean isSelectAll;
	View view = null;


	LinearLayout publicShareButtonLinearLayout;
	ImageButton shareButton;
	Button publicButton;

	Cursor cursor;
	/**
	 * The click handlers index this list with the adapter position, so it must be the same list
	 * the current adapter was built from.
	 */
	static ArrayList<MusicBean> musicList;

	String key = "songs";

	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;

	/**
	 * Count of selected songs; zero is what hides the action bar in changePublicButtonVisibilty.
	 */
	public static volatile int musicFileCount = 0;

	LinkedHashMap<Long, Bitmap> albumArts;


	TextView emptyMusicListMsgTextView;

	LinearLayout helpTitleLayout;
	TextView helpTitleTextview;
	ListView listView;
	MusicListAdapter.ViewHolder holder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(
				R.layout.my_device_listview_detail_fragment_layout, null);
		// Each new view starts with an empty selection; musicFileCount is reset further down to
		// match it.
		selectedBeans = new ArrayList<MusicBean>();
		// Below button is shown when user take any action like click or select
		// check box
		publicShareButtonLinearLayout = (LinearLayout) view
				.findViewById(R.id.public_share_button_linear_layout);
		// Stays hidden until at least one song is selected.
		publicShareButtonLinearLayout.setVisibility(View.GONE);

		/**
		 * Animation Loaded for tweak
		 */
		shake = AnimationUtils.loadAnimation(getActivity(),
				R.anim.hyperspace_jump);

		listView = (ListView) view.findViewById(R.id.listview); // Initialise
																// listview
		// Initialise the font
		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Lato-Light.ttf");
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Lato-Regular.ttf");

		// Reset so the count agrees with the empty selectedBeans created above.
		musicFileCount = 0;

		// Top help message
		helpTitleLayout = (LinearLayout) view
				.findViewById(R.id.help_title_layout);
		helpTitleTextview = (TextView) view
				.findViewById(R.id.help_title_textview);
		helpTitleTextview.setTypeface(SHARABLE_CUSTOM_FONT);

		emptyMusicListMsgTextView = (TextView) view
				.findViewById(R.id.empty_list_message);
		emptyMusicListMsgTextView.setTypeface(SHARABLE_CUSTOM_FONT);

		shareButton = (ImageButton) view.findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);


		publicButton = (Button) view.findViewById(R.id.public_button);
		publicButton.setOnClickListener(this);

		albumArts = new LinkedHashMap<Long, Bitmap>();
		// This listener, not the fragment's own empty onItemClick, handles taps: it flips the
		// tapped bean's flag, the row check box, its membership in selectedBeans and the counter
		// in one step. For example, tapping an unselected row while two songs are chosen makes the
		// count 3 and shows the bar.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				view.findViewById(R.id.list_row);

				// The row's tag is cast to the adapter's ViewHolder to reach its check box.
				MusicListAdapter.ViewHolder holder = (MusicListAdapter.ViewHolder) view.getTag();
				CheckBox checkBox = holder.listChecBox;

				// Indexing musicList by position works because the adapter was built from this
				// same list.
				MusicBean bean = musicList.get(position);

				if (bean.isSelected()) {
					bean.setSelected(false);
					checkBox.setChecked(false);
					selectedBeans.remove(bean);
					musicFileCount--;
				} else {
					bean.setSelected(true);
					checkBox.setChecked(true);
					selectedBeans.add(bean);
					musicFileCount++;
				}
				changePublicButtonVisibilty(position);
			}
		});

		listView.setOnItemLongClickListener(this);

		UiUtilities.updateTransfersCounter(((TextView) view
				.findViewById(R.id.transferCount)));

		Bundle bundle = getArguments();

		// Songs are loaded only when the arguments carry a "Music" detail; with no arguments the
		// list stays empty and no task runs.
		if (null != bundle) {

			String detail = bundle.getString("KEY_DETAIL");
			if (detail.equals("Music")) {
				MyDeviceActivity.header_textView.setText("My "+detail);
				new RefreshTask(getActivity()).execute();
			}
		}

		// Paired with the unregister call in onDestroyView; the receiver writes into this
		// fragment's view.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				activeTransferReceiver,
				new IntentFilter(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER));
		UiUtilities.updateTransfersCounter((TextView) view
				.findViewById(R.id.transferCount));

		return view;
	}

	@Override
	public void onDestroyView() {
		// Removes the receiver registered in onCreateView so broadcasts stop reaching a destroyed
		// view.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				activeTransferReceiver);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Switches the public button between its plain and selected background depending on whether
	 * any song is selected.
	 */
	private void changePublicButtonVisibilty() {

		if (musicFileCount == 0) {
			publicButton
					.setBackgroundResource(R.drawable.make_public_button_selector);
		} else {
			publicButton
					.setBackgroundResource(R.drawable.make_public_selected_button_selector);
		}
	}

	/**
	 * Runs on the worker thread of both refresh tasks and reads only the media store. When
	 * external storage isn't mounted it returns an empty list rather than null, so callers can
	 * always call size(). Rows come sorted by display name with localized collation. Each column
	 * is read by its index in projection, so reordering projection means changing every getter
	 * index.
	 */
	public ArrayList<MusicBean> getAllMusicFiles() {
		ArrayList<MusicBean> songs = new ArrayList<MusicBean>();
		ContentResolver cr = getActivity().getContentResolver();
		String projection[] = new String[] { "_data", "title", "_size",
				"artist", "album", "_id", "album_id" };

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null,
					null, "_display_name COLLATE LOCALIZED");
			while (cursor.moveToNext()) {
				MusicBean media = new MusicBean();
				media.setSongPath(cursor.getString(0));
				media.setSongName(cursor.getString(1));
				media.setSongId((cursor.getLong(2)));
				media.setSongAlbumName(cursor.getString(4));
				media.setSongArtistName(cursor.getString(3));

				media.setAlbumId(cursor.getLong(6));
				songs.add(media);
			}
			cursor.close();
			return songs;
		} else {
			return songs;
		}
	}

	/**
	 * First load: a blocking progress dialog while songs are read in the background, then either
	 * the list or the empty message.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		Context context;

		public RefreshTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = new ProgressDialog(getActivity());
			// Not cancelable, so the user can't dismiss it before onPostExecute has filled the
			// list.
			dialog.setCancelable(false);
			dialog.setMessage(context
					.getString(R.string.progress_dialog_waitmsg));
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Written on the worker thread; onPostExecute reads it only after this method has
			// returned.
			musicList = getAllMusicFiles();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// With no songs, the list and the help title are hidden and the empty message is shown
			// instead.
			if (musicList.size() == 0) {
				// Empty state !
				listView.setVisibility(View.GONE);
				emptyMusicListMsgTextView.setVisibility(View.VISIBLE);
				emptyMusicListMsgTextView.setText(getString(R.string.no_music_my_device));

				helpTitleLayout.setVisibility(View.GONE);

			} else {
				listView.setVisibility(View.VISIBLE);
				emptyMusicListMsgTextView.setVisibility(View.GONE);

				helpTitleLayout.setVisibility(View.VISIBLE);

			}
			// The adapter is set even for an empty list, so later adapter calls have one to work
			// on.
			listAdapter = new MusicListAdapter(getActivity(), musicList);

			listView.setAdapter(listAdapter);

			// A fresh selection, since the rebuilt beans start out unselected.
			selectedBeans = new ArrayList<MusicBean>();

			dialog.dismiss();
		}
	}
	
	/**
	 * Quiet reload used after an action: no dialog and no empty-state switch, just a new adapter
	 * over the reloaded songs and a cleared selection.
	 */
	class RefreshTaskNew extends AsyncTask<Void, Void, Void> {

		Context context;

		public RefreshTaskNew(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			musicList = getAllMusicFiles();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listAdapter = new MusicListAdapter(getActivity(), musicList);
			listView.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			selectedBeans = new ArrayList<MusicBean>();
		}
	}

	/**
	 * Both buttons follow one path: with a non-empty selection they run their action, reload, hide
	 * the action bar and restore the unselected help text; with none they only show a toast.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.public_button) {

			try {
				int selectedListSize = selectedBeans.size();
				if (selectedBeans != null && selectedListSize > 0) {
					shareSelectedMusicFiles();
					new RefreshTaskNew(getActivity()).execute();
					publicShareButtonLinearLayout.setVisibility(View.GONE);
					helpTitleTextview
							.setText(getString(R.string.help_title_my_photos_unselected));
				} else {
					Toast.makeText(getActivity(),
							"Please select some songs", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(),
						"Some music files may be corrupted",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} finally {
				try {
					new RefreshTaskNew(getActivity()).execute();
					publicShareButtonLinearLayout.setVisibility(View.GONE);
					helpTitleTextview
							.setText(getString(R.string.help_title_my_photos_unselected));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		else if (v.getId() == R.id.share_button) {

			try {
				int selectedListSize = selectedBeans.size();
				if (selectedBeans != null && selectedListSize > 0) {
					sendSelectedMusicFiles();
					new RefreshTaskNew(getActivity()).execute();
					publicShareButtonLinearLayout.setVisibility(View.GONE);
					helpTitleTextview
							.setText(getString(R.string.help_title_my_photos_unselected));
				} else {
					Toast.makeText(getActivity(),
							"Please select some songs", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(),
						"Some music files may be corrupted",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} finally {
				try {
					new RefreshTaskNew(getActivity()).execute();
					publicShareButtonLinearLayout.setVisibility(View.GONE);
					helpTitleTextview
							.setText(getString(R.string.help_title_my_photos_unselected));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Makes the selected songs public: each selected bean whose file still exists becomes a
	 * SharedItem built from the file's name, folder, path, timestamp and length, and the list goes
	 * to MakePublicTask. If none of the selected files exists on disk, nothing is started and the
	 * button keeps its look.
	 */
	public void shareSelectedMusicFiles() {

		PushItemList itemList = new PushItemList();
		Vector<SharedItem> list = new Vector<SharedItem>();

		for (MusicBean bean : selectedBeans) {
			if (bean.isSelected()) {
				File f = new File(bean.getSongPath());
				if (f.exists()) {
					// Unlike in sendSelectedMusicFiles, this constructor call ends with an extra
					// argument of 2.
					SharedItem item = new SharedItem(0, f.getName(),
							f.getParent(), f.getPath(), -1, f.isFile(), 1,
							f.lastModified(), f.length(), "",
							2);
					list.add(item);
				}
			}
		}
		if (list.size() > 0) { 
			itemList.setSharedList(list);
			if (selectedBeans.size() > 0) {
				new MakePublicTask(getActivity()).execute(itemList);
			}
			publicButton
					.setBackgroundResource(R.drawable.make_public_button_selector);
		}

	}

	/**
	 * Populate the object of list to be shared
	 */
	public void sendSelectedMusicFiles() {

		PushItemList itemList = new PushItemList();
		Vector<SharedItem> list = new Vector<SharedItem>();

		// putExtra runs before getExtras so the intent already carries a bundle and extras is not
		// null; the item list is added to that bundle and put back with putExtras.
		Intent intent = new Intent(getActivity(), PushDeviceActivity.class);
		intent.putExtra("position", 0);
		Bundle extras = intent.getExtras();

		for (MusicBean bean : selectedBeans) {
			if (bean.isSelected()) {
				File f = new File(bean.getSongPath());
				if (f.exists()) {
					SharedItem item = new SharedItem(0, f.getName(),
							f.getParent(), f.getPath(), -1, f.isFile(), 1,
							f.lastModified(), f.length(), "");
					list.add(item);
				}
			}
		}

		// PushDeviceActivity is started only when at least one selected file exists on disk.
		if (list.size() > 0) {
			itemList.setSharedList(list);

			if (extras != null && selectedBeans.size() > 0) {
				extras.putSerializable("pushitem", itemList);
				intent.putExtras(extras);
			}

			startActivity(intent);

		}
	}

	/**
	 * Change the visibility of buttons when an action is performed by
	 * clicking or checking the check-box
	 */
	private void changePublicButtonVisibilty(int position) {
		if (musicFileCount == 0) {
			publicShareButtonLinearLayout.setVisibility(View.GONE);

			helpTitleTextview
					.setText(getString(R.string.help_title_my_photos_unselected));

		} else {
			helpTitleTextview.setText(getString(R.string.help_title_my_photos_selected));
			publicShareButtonLinearLayout.setVisibility(View.VISIBLE);

			// Check if public button is shown or not

			if (publicShareButtonLinearLayout.isShown()) {
				listView.smoothScrollToPosition(position + 1);
			}

			
		}
	}

	

	
	/**
	 * Its a broadcast receiver to change the count of active transfers
	 */
	BroadcastReceiver activeTransferReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UiUtilities.updateTransfersCounter((TextView) view
					.findViewById(R.id.transferCount));
		}
	};

	/**
	 * Toggles select-all over the whole list, whichever row was pressed. Example: with 5 songs and
	 * 2 picked, the first long press selects the other 3, so selectedBeans and the count both
	 * become 5; the next clears them all and sets the count to 0. Returning true consumes the long
	 * press.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		MusicListAdapter.ViewHolder holder = (MusicListAdapter.ViewHolder) view.getTag();
		CheckBox checkbox = holder.listChecBox;

		if (!isSelectAll) {

			for (MusicBean musicBean : musicList) {
				// Skipping beans that are already selected keeps selectedBeans free of duplicates.
				if (!musicBean.isSelected()) {
					musicBean.setSelected(true);
					selectedBeans.add(musicBean);
					checkbox.setSelected(true);
				}

			}
			isSelectAll = true;
			musicFileCount = selectedBeans.size();
		} else if (isSelectAll) {
			for (MusicBean videoBean : musicList) {

				if (videoBean.isSelected()) {
					videoBean.setSelected(false);
					selectedBeans.remove(videoBean);
					checkbox.setSelected(false);
				}
			}
			isSelectAll = false;
			musicFileCount = 0;
		}

		changePublicButtonVisibilty(position);
		// Redraws every row after many bean flags have changed at once.
		listAdapter.notifyDataSetChanged();
		return true;
	}

}
