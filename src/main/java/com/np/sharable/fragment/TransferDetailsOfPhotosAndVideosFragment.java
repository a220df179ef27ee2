/*
 * Shows a date-grouped list of transferred photos or videos, lets the user toggle thumbnails on
 * and off, and hands the chosen files either to a push screen or to a make-public task.
 * onCreateView groups the static clientFileList into rows with getAllTransferredItemDate, builds
 * the adapter around mClickListener, and sets the empty-state visibility. Each tap keeps
 * selectedImages (ids) and selectedItems (id to SharedItem) in step, and the two buttons read both
 * and then clear them. Many fields are static, so the selection lists, groups and counts are
 * shared by every instance and are rebuilt each time onCreateView runs.
 */
package com.np.sharable.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.np.sharable.PushDeviceActivity;
import com.np.sharable.PushItemList;
import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.adapter.TransferDetailsImageListAdapter;
import com.np.sharable.adapter.ViewTagInformation;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.logger.Logger;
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

public class TransferDetailsOfPhotosAndVideosFragment extends Fragment implements OnClickListener {
	/**
	 * Holder for the single instance that getInstance creates on first use and returns afterwards.
	 */
	public static TransferDetailsOfPhotosAndVideosFragment transferDetailsByPhotosActivity = null;
	private static Logger logger;
	Button publicButton = null;
	ImageButton shareButton = null;
	TransferDetailsImageListAdapter adapter = null;
	int position = -1;
	/**
	 * Read from the FileTypeKeyID argument: 3 picks the photo texts and passes 3 to
	 * ObelixUtil.getSharedItem, and 4 does the same for videos.
	 */
	int fileTypeKey = 0;
	/**
	 * Items per grouped row, set to 4 in onCreateView and passed to the grouping method as its row
	 * size.
	 */
	int noOfItemInrow = 0;
	int resourceId = 0;
	/**
	 * A quarter of the display width, matching the four items per row; for example, a 1080 pixel
	 * wide display gives 270.
	 */
	public static int width_physical_pixels;
	public static int height_physical_pixels;
	public static Display display;
	public static ImageView myImageView;
	public static TextView myTextView;
	public static RelativeLayout buttonLayout;

	LinearLayout publicShareButtonLinearLayout;

	/**
	 * Keyed by the same id strings as selectedImages, so both must be added to and cleared
	 * together.
	 */
	LinkedHashMap<String, SharedItem> selectedItems = new LinkedHashMap<String, SharedItem>();
	/**
	 * Ids of the tapped thumbnails that are currently selected; its size decides whether the
	 * buttons act or show a toast.
	 */
	public static ArrayList<String> selectedImages;
	/**
	 * Keys are date strings for a date's first row and date plus "(n)" for its overflow rows, kept
	 * in insertion order.
	 */
	public static LinkedHashMap<String, ArrayList<TransfersScreenBean>> listOfGroupByDate;
	/**
	 * Per date key, the number of items grouped under that date, written by
	 * getAllTransferredItemDate.
	 */
	public static LinkedHashMap<String, Integer> imageCountMap;
	String[] dateArray;
	private Vector<TransfersScreenBean> sharedItemListData;
	ListView gridView;
	TextView emptyGridMsgTextView;
	LinearLayout helpTitleLayout;
	TextView helpTitleTextview;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	View view = null;
	static {
		try {
			// If getInstance throws IOException, the exception is ignored and logger stays null.
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}

	}

	public static ArrayList<Integer> selectedPosList = null;
	/**
	 * Reset to true on every resume.
	 */
	public static boolean loadThumbnails = true;
	/**
	 * Source list for the grouping; it is iterated directly in onCreateView, so it must be
	 * assigned before the view is created.
	 */
	public static ArrayList<TransfersScreenBean> clientFileList;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.transfer_details_by_photos_videos_layout, null);
		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
		display = getActivity().getWindowManager().getDefaultDisplay();
		width_physical_pixels = display.getWidth() / 4;
		height_physical_pixels = display.getHeight();

		helpTitleLayout = (LinearLayout) view.findViewById(R.id.help_title_layout);
		helpTitleTextview = (TextView) view.findViewById(R.id.help_title_textview);
		helpTitleTextview.setTypeface(SHARABLE_CUSTOM_FONT);

		myTextView = (TextView) view.findViewById(R.id.popnotification);
		myTextView.setVisibility(View.INVISIBLE);
		myImageView = (ImageView) view.findViewById(R.id.notification_icon);
		myImageView.setVisibility(View.INVISIBLE);
		buttonLayout = (RelativeLayout) view.findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);
		gridView = (ListView) view.findViewById(R.id.shared_gridview);
		emptyGridMsgTextView = (TextView) view.findViewById(R.id.empty_grid_message);
		emptyGridMsgTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		// Recreated before grouping because getAllTransferredItemDate writes its counts into this
		// map.
		imageCountMap = new LinkedHashMap<String, Integer>();
		fileTypeKey = getArguments().getInt("FileTypeKeyID");

		noOfItemInrow = 4;
		publicButton = (Button) view.findViewById(R.id.public_button);
		publicButton.setOnClickListener(this);

		shareButton = (ImageButton) view.findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);
		selectedPosList = new ArrayList<Integer>();
		listOfGroupByDate = new LinkedHashMap<String, ArrayList<TransfersScreenBean>>();
		selectedImages = new ArrayList<String>();
		listOfGroupByDate = getAllTransferredItemDate(clientFileList, noOfItemInrow);

		Log.d("DEBUG", "TrnsDtlsByPhoto - listOfGroupByDate size :" + listOfGroupByDate.size());
		// The LinkedHashMap keeps insertion order, so the array lists the rows in the same order
		// the grouping built them.
		dateArray = listOfGroupByDate.keySet().toArray(new String[] {});

		// Must run after listOfGroupByDate is built, since it decides visibility from that map's
		// size.
		showEmptyListMessage();

		adapter = new TransferDetailsImageListAdapter(getActivity(), dateArray, listOfGroupByDate, mClickListener);
		gridView.setAdapter(adapter);
		UiUtilities.updateTransfersCounter((TextView) view.findViewById(R.id.transferCount));
		// The layout is shown again by changePublicButtonVisibilty as soon as something is
		// selected.
		publicShareButtonLinearLayout = (LinearLayout) view.findViewById(R.id.public_share_button_linear_layout);
		// Hide the public share button
		publicShareButtonLinearLayout.setVisibility(View.GONE);
		return view;
	}

	/**
	 * Only keys 3 and 4 are handled; any other fileTypeKey leaves every view at its layout
	 * default. An empty map hides the list, the buttons and the help title and shows the
	 * type-specific empty message; otherwise the reverse.
	 */
	private void showEmptyListMessage() {
		if (fileTypeKey == 3) {
			if (listOfGroupByDate.size() == 0) {
				gridView.setVisibility(View.GONE);
				publicButton.setVisibility(View.GONE);
				shareButton = (ImageButton) view.findViewById(R.id.share_button);
				shareButton.setVisibility(View.GONE);
				emptyGridMsgTextView.setVisibility(View.VISIBLE);
				emptyGridMsgTextView.setText(getString(R.string.no_photos_transfer_details));
				helpTitleLayout.setVisibility(View.GONE);
			} else {
				gridView.setVisibility(View.VISIBLE);
				emptyGridMsgTextView.setVisibility(View.GONE);
				publicButton.setVisibility(View.VISIBLE);
				shareButton = (ImageButton) view.findViewById(R.id.share_button);
				shareButton.setVisibility(View.VISIBLE);
				helpTitleLayout.setVisibility(View.VISIBLE);
			}
		} else if (fileTypeKey == 4) {
			if (listOfGroupByDate.size() == 0) {
				gridView.setVisibility(View.GONE);
				publicButton.setVisibility(View.GONE);
				shareButton = (ImageButton) view.findViewById(R.id.share_button);
				shareButton.setVisibility(View.GONE);
				emptyGridMsgTextView.setVisibility(View.VISIBLE);
				emptyGridMsgTextView.setText(getString(R.string.no_videos_transfer_details));
				helpTitleLayout.setVisibility(View.GONE);
			} else {
				gridView.setVisibility(View.VISIBLE);
				emptyGridMsgTextView.setVisibility(View.GONE);
				publicButton.setVisibility(View.VISIBLE);
				shareButton = (ImageButton) view.findViewById(R.id.share_button);
				shareButton.setVisibility(View.VISIBLE);
				helpTitleLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		loadThumbnails = true;
		UiUtilities.updateTransfersCounter((TextView) view.findViewById(R.id.transferCount));

		// The static view fields are reassigned from this fragment's own view before being hidden,
		// so they refer to its widgets.
		myTextView = (TextView) view.findViewById(R.id.popnotification);
		if (myTextView.isShown()) {
			myTextView.setVisibility(View.INVISIBLE);
		}
		myImageView = (ImageView) view.findViewById(R.id.notification_icon);
		if (myImageView.isShown()) {
			myImageView.setVisibility(View.INVISIBLE);
		}
		buttonLayout = (RelativeLayout) view.findViewById(R.id.buttonlayout);
		if (buttonLayout.isShown()) {
			buttonLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Copies the selected SharedItems, in selection order, into a PushItemList and runs
	 * MakePublicTask on it; with no selection nothing is started.
	 */
	public void shareSelectedMusicFiles() {
		PushItemList itemList = new PushItemList();
		Vector<SharedItem> item = new Vector<SharedItem>();
		Set<String> entry = selectedItems.keySet();
		for (Iterator<String> it = entry.iterator(); it.hasNext();) {
			item.add(selectedItems.get(it.next()));
		}

		if (item.size() > 0) {
			itemList.setSharedList(item);

			if (item != null && item.size() > 0) {
				new MakePublicTask(getActivity()).execute(itemList);
			}
		}
	}

	/**
	 * The position extra is added first so that getExtras returns a bundle and the branch below
	 * runs.
	 */
	public void sendSelectedMusicFiles() {
		Intent intent = new Intent(getActivity(), PushDeviceActivity.class);
		intent.putExtra("position", 0);
		Bundle extras = intent.getExtras();

		if (extras != null) {
			PushItemList itemList = new PushItemList();
			Vector<SharedItem> item = new Vector<SharedItem>();
			Set<String> entry = selectedItems.keySet();
			for (Iterator<String> it = entry.iterator(); it.hasNext();) {
				SharedItem shItem = selectedItems.get(it.next());
				// Null entries are skipped, and if none are left the method returns without
				// starting PushDeviceActivity.
				if (shItem != null) {
					item.add(shItem);
				}
			}
			if (item.size() <= 0) {
				return;
			}
			itemList.setSharedList(item);
			extras.putSerializable("pushitem", itemList);

			// The bundle is written back onto the intent so the added pushitem entry travels with
			// it.
			intent.putExtras(extras);
			startActivity(intent);
		}
	}

	/**
	 * Marks every selected item as not selected and refreshes the adapter; it must run before
	 * selectedItems is cleared, or there is nothing left to reset.
	 */
	private void uncheckSelectedCheckBox() {
		Set<String> entry = selectedItems.keySet();
		for (Iterator<String> it = entry.iterator(); it.hasNext();) {
			selectedItems.get(it.next()).setSelected(false);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Both buttons follow the same order: act on the selection, reset the item flags, clear both
	 * selection collections and reset the button background. With nothing selected, only a toast
	 * for type 3 or 4 is shown.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.public_button) {
			helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
			if (selectedImages.size() > 0) {
				shareSelectedMusicFiles();
				uncheckSelectedCheckBox();
				selectedImages.clear();
				selectedItems.clear();
				publicButton.setBackgroundResource(R.drawable.make_public_button_selector);
			} else {
				if (fileTypeKey == 3) {
					Toast.makeText(getActivity(), "Please select some photos", Toast.LENGTH_SHORT).show();
				} else if (fileTypeKey == 4) {
					Toast.makeText(getActivity(), "Please select some videos", Toast.LENGTH_SHORT).show();
				}
			}
		}
		if (v.getId() == R.id.share_button) {
			helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
			if (selectedImages.size() > 0) {
				sendSelectedMusicFiles();
				uncheckSelectedCheckBox();
				selectedImages.clear();
				selectedItems.clear();
				publicButton.setBackgroundResource(R.drawable.make_public_button_selector);
			} else {
				if (fileTypeKey == 3) {
					Toast.makeText(getActivity(), "Please select some photos", Toast.LENGTH_SHORT).show();
				} else if (fileTypeKey == 4) {
					Toast.makeText(getActivity(), "Please select some videos", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Handles thumbnail taps; the adapter puts a ViewTagInformation on each view carrying the
	 * image id, grid position, bean and checkbox.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewTagInformation tag = (ViewTagInformation) v.getTag();
			// The image id becomes the string key used in both selectedImages and selectedItems.
			String id = tag.aImageId + "";
			int position = tag.gridPosition;
			TransfersScreenBean tfBean = tag.tfBean;

			String completePathToFolder = null;
			// A path is built only for status 4; for any other status or transfer type,
			// completePathToFolder stays null when it is handed to getSharedItem.
			if (tfBean.status == 4) {
				int transType = tfBean.transferType;
				String fileName = tfBean.fileName;
				int transferId = tfBean.transferId;

				// Handle downloads
				if (transType == 10) {
					// Downloads resolve to the public Downloads folder, for example
					// Downloads/Sharable/pic.jpg for a fileName of pic.jpg.
					String localPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
					completePathToFolder = localPath + File.separator + "Sharable" + File.separator + fileName;
				}
				// Handle share
				else if (transType == 20 || transType == 21) {
					// For transfer types 20 and 21, the bean's own filePath is joined with the
					// file name.
					completePathToFolder = tfBean.filePath + File.separator + fileName;
				}
			}

			// Toggle the selection of the tapped item
			if (!selectedImages.contains(id)) {
				SharedItem item = null;
				if (fileTypeKey == 3) {
					item = ObelixUtil.getSharedItem(completePathToFolder, 3);
				} else if (fileTypeKey == 4) {
					item = ObelixUtil.getSharedItem(completePathToFolder, 4);
				}
				// The item is selected only when getSharedItem returns a non-null result;
				// otherwise the dialog is shown and the selection is left unchanged.
				if (item != null) {
					selectedImages.add(id);
					tag.imageCheckBox.setChecked(true);
					item.setSelected(true);
					Log.d("ACTIVE", "ITEM " + item);
					selectedItems.put(id, item);
				} else {
					showFileNotExistAlertDialog();
				}
			} else {

				SharedItem item = null;
				if (fileTypeKey == 3) {
					item = ObelixUtil.getSharedItem(completePathToFolder, 3);
				} else if (fileTypeKey == 4) {
					item = ObelixUtil.getSharedItem(completePathToFolder, 4);
				}
				// Deselecting also needs a successful lookup, so if the file cannot be resolved
				// the id stays selected and the dialog is shown instead. Tapping the same id twice
				// with the file present adds it and then removes it.
				if (item != null) {
					selectedImages.remove(id);
					tag.imageCheckBox.setChecked(false);
					item.setSelected(false);
					Log.d("ACTIVE", "ITEM " + item);
					selectedItems.remove(id);
				} else {
					showFileNotExistAlertDialog();
				}
			}
			// Runs after every tap, whatever the outcome, so the help text and the button layout
			// match the current selection count.
			changePublicButtonVisibilty(position);
		}

	};

	/**
	 * A dialog with one OK button that cancels it.
	 */
	private void showFileNotExistAlertDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setMessage(getString(R.string.file_not_found_to_viewer));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
			}
		});
		alertDialog.show();
	}

	/**
	 * The first call creates the instance and every later call returns that same object.
	 */
	public static TransferDetailsOfPhotosAndVideosFragment getInstance() {
		if (transferDetailsByPhotosActivity == null) {
			transferDetailsByPhotosActivity = new TransferDetailsOfPhotosAndVideosFragment();
		}
		return transferDetailsByPhotosActivity;
	}

	/** Groups photos and videos by date, splitting each date into rows of at most noOfItemInGroup items. **/
	public static LinkedHashMap<String, ArrayList<TransfersScreenBean>> getAllTransferredItemDate(ArrayList<TransfersScreenBean> clientFileList, int noOfItemInGroup) {
		// Worked example with a group size of 4 and six items on date D: items one to four fill D,
		// the fifth finds D full and no D(0), so D(0) is created, and the sixth joins D(0). Once
		// D(0) holds four items, the next one creates D(1) through the pre-increment.
		LinkedHashMap<String, ArrayList<TransfersScreenBean>> dateSharedItemList = new LinkedHashMap<String, ArrayList<TransfersScreenBean>>();
		int gridItemCount = noOfItemInGroup;
		// counter is never reset between dates, so overflow rows of a later date start at the
		// current value; if it is 1 when date E overflows, E's first extra row is E(1).
		int counter = 0;
		// Reset to 1 only when a date key is first seen, and it keeps counting while later items
		// match an existing date.
		int imageCount = 1;
		for (TransfersScreenBean item : clientFileList) {
			String clientName = item.clientName;
			item.clientName = clientName;
			long dateInMillisecond = item.clockStampTime;
			// Items whose timestamps convert to the same date string fall into the same group.
			String date = ObelixUtil.convertMiliSecondToDate(dateInMillisecond);
			if (dateSharedItemList.containsKey(date)) {
				if (dateSharedItemList.get(date).size() >= gridItemCount) {
					if (dateSharedItemList.containsKey(date + "(" + counter + ")")) {
						if (dateSharedItemList.get(date + "(" + counter + ")").size() < gridItemCount) {
							dateSharedItemList.get(date + "(" + counter + ")").add(item);
						} else {
							ArrayList<TransfersScreenBean> newList = new ArrayList<TransfersScreenBean>();
							newList.add(item);
							dateSharedItemList.put(date + "(" + ++counter + ")", newList);
						}

					} else {
						ArrayList<TransfersScreenBean> newList = new ArrayList<TransfersScreenBean>();
						newList.add(item);
						dateSharedItemList.put(date + "(" + counter + ")", newList);
					}

				} else {
					dateSharedItemList.get(date).add(item);
				}
				// Stores the running count, so after the six-item example the entry for D holds 6.
				imageCountMap.put(date, imageCount++);
			} else {
				imageCount = 1;
				ArrayList<TransfersScreenBean> newList = new ArrayList<TransfersScreenBean>();
				newList.add(item);
				dateSharedItemList.put(date, newList);
				imageCountMap.put(date, imageCount++);

			}
		}

		return dateSharedItemList;
	}

	/** Groups music and contacts by date, splitting each date into rows of at most noOfItemInGroup items. **/
	public static LinkedHashMap<String, ArrayList<TransfersScreenBean>> getAllMusicAndContactsTransferredFiles(ArrayList<TransfersScreenBean> clientFileList, int noOfItemInGroup) {
		// Uses the same grouping steps as getAllTransferredItemDate, but writes its counts into
		// TransferDetailsOfMusicAndContactsFragment.imageCountMap, so that map must exist before
		// this is called.
		LinkedHashMap<String, ArrayList<TransfersScreenBean>> dateSharedItemList = new LinkedHashMap<String, ArrayList<TransfersScreenBean>>();
		int gridItemCount = noOfItemInGroup;
		int counter = 0;
		int imageCount = 1;
		for (TransfersScreenBean item : clientFileList) {
			String clientName = item.clientName;
			item.clientName = clientName;
			long dateInMillisecond = item.clockStampTime;
			String date = ObelixUtil.convertMiliSecondToDate(dateInMillisecond);
			if (dateSharedItemList.containsKey(date)) {
				if (dateSharedItemList.get(date).size() >= gridItemCount) {
					if (dateSharedItemList.containsKey(date + "(" + counter + ")")) {
						if (dateSharedItemList.get(date + "(" + counter + ")").size() < gridItemCount) {
							dateSharedItemList.get(date + "(" + counter + ")").add(item);
						} else {
							ArrayList<TransfersScreenBean> newList = new ArrayList<TransfersScreenBean>();
							newList.add(item);
							dateSharedItemList.put(date + "(" + ++counter + ")", newList);
						}

					} else {
						ArrayList<TransfersScreenBean> newList = new ArrayList<TransfersScreenBean>();
						newList.add(item);
						dateSharedItemList.put(date + "(" + counter + ")", newList);
					}

				} else {
					dateSharedItemList.get(date).add(item);
				}
				// The count is keyed by the plain date, never by an overflow key, so overflow rows
				// add to the same total.
				TransferDetailsOfMusicAndContactsFragment.imageCountMap.put(date, imageCount++);
			} else {
				imageCount = 1;
				ArrayList<TransfersScreenBean> newList = new ArrayList<TransfersScreenBean>();
				newList.add(item);
				dateSharedItemList.put(date, newList);
				TransferDetailsOfMusicAndContactsFragment.imageCountMap.put(date, imageCount++);

			}
		}
		return dateSharedItemList;
	}

	/**
	 * With an empty selection, hides the button layout and shows the unselected help text.
	 * Otherwise it shows both and scrolls the list.
	 */
	private void changePublicButtonVisibilty(int position) {
		if (selectedImages.size() == 0) {
			publicShareButtonLinearLayout.setVisibility(View.GONE);
			helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
		} else {
			helpTitleTextview.setText(getString(R.string.help_title_my_photos_selected));
			publicShareButtonLinearLayout.setVisibility(View.VISIBLE);
			// isShown is true only when the layout and all of its ancestors are visible, so the
			// scroll happens only while the fragment is on screen.
			if (publicShareButtonLinearLayout.isShown()) {
				int focusPosition = position + (3 - position % 4);
				// Scrolls to the entry after the tapped position; for example, a tap at position 5
				// scrolls toward 6.
				gridView.smoothScrollToPosition(position + 1);
			}
		}
	}
}
