/*
 * Shows a date-grouped list of transferred music or contact files, lets the user tick rows, and
 * then either publishes the ticked items or hands them to PushDeviceActivity for sending.
 * onCreateView reads the file type from the arguments, groups the static clientFileList by date
 * and binds an adapter whose row clicks go to mClickListener. That listener toggles entries in the
 * static selectedImages and selectedItems collections, which share one string id as key. The two
 * buttons read selectedItems, run their action, and only then clear both collections and uncheck
 * the visible rows. Most selection state is static, so it is shared by every instance, and
 * clientFileList must be assigned before the view is created.
 */
package com.np.sharable.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.np.sharable.adapter.TransferDetailsMusicListAdapter;
import com.np.sharable.adapter.ViewTagInformation;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.grouplist.support.ImageAdapter;
import com.np.sharable.logger.Logger;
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

public class TransferDetailsOfMusicAndContactsFragment extends Fragment implements View.OnClickListener  {

    /**
     * Instance returned by getInstance; it is created on first request and never reset here.
     */
    public static TransferDetailsOfMusicAndContactsFragment mainActivity = null;
    /**
     * Source rows for the list, passed straight to the grouping helper in onCreateView, so a
     * caller has to assign it before this fragment builds its view.
     */
    public static ArrayList<TransfersScreenBean> clientFileList;
    String path;

    /**
     * Date key to the rows for that date; LinkedHashMap keeps the helper's key order, and
     * dateArray is taken from the keys in that same order.
     */
    public static LinkedHashMap<String, ArrayList<TransfersScreenBean>> listOfGroupByDate;
    public static LinkedHashMap<String,Integer> imageCountMap;
    boolean isMySharable;


    public static ArrayList<Integer> selectedPosList = null;
    public static RelativeLayout buttonLayout;
    /**
     * Ids of the ticked rows as strings, kept in step with selectedItems; its size decides whether
     * a button runs its action or shows a toast, and whether the button bar is visible.
     */
    public static ArrayList<String> selectedImages;
    /**
     * Selected SharedItems keyed by the same id as selectedImages, in the order they were ticked;
     * it is created once in the static block and only cleared afterwards, so its contents outlive
     * a single view until onCreateView clears them.
     */
    public static LinkedHashMap<String, SharedItem> selectedItems ;
    /**
     * Set true for file type 1 and false for type 2 just before a publish task starts; other types
     * leave the previous value.
     */
    public static boolean sharedFromTransferDetails;

    String[] dateArray;
    TextView emptyListMsgTextView;
    ViewTagInformation tag;
    Button publicButton = null;
    ImageButton shareButton = null;
    ImageView headerLeftImageView = null;
    ImageAdapter imageAdapter = null;
    TransferDetailsMusicListAdapter adapter2 = null;
    boolean selectMode = false;
    int position = -1;
    LinkedHashSet<Long> listOfSharedItemDate = null;
    int selectedId = 0;
    int fileTypeKey = 0;
    ListView gridView;
    int noOfItemInrow = 0;
    int resourceId = 0;
    LinearLayout publicShareButtonLinearLayout;
    private static Logger logger = null;
    LinearLayout helpTitleLayout;
    TextView helpTitleTextview;
    Typeface SHARABLE_CUSTOM_FONT = null;
    Typeface SHARABLE_HEADER_TEXT_FONT = null;
    View view = null;

    public static TextView myTextView;
    public static ImageView myImageView;
    public static Animation shake;

    private Vector<TransfersScreenBean> sharedItemListData;

    static{
        try {
            logger = Logger.getInstance(true);
        } catch(IOException io) {
        }

        selectedItems = new  LinkedHashMap<String, SharedItem>();
        sharedFromTransferDetails = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.transfer_details_by_music_contacts_layout, null);
        SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");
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

        // The arguments bundle is required: both "resourcekey" and "FileTypeKeyID" are read from
        // it without a null check.
        Bundle bundle = getArguments();
        shake = AnimationUtils.loadAnimation(getActivity(), R.anim.hyperspace_jump);
        NotificationMessageBean notificationMessageBean = new NotificationMessageBean(getActivity(), R.layout.transfer_details_by_music_contacts_layout, buttonLayout,
                myTextView, myImageView, shake );
        publicShareButtonLinearLayout = (LinearLayout) view.findViewById(R.id.public_share_button_linear_layout);
        publicShareButtonLinearLayout.setVisibility(View.GONE);

        gridView = (ListView) view.findViewById(R.id.shared_gridview);
        resourceId = bundle.getInt("resourcekey");
        imageCountMap = new LinkedHashMap<String, Integer>();
        fileTypeKey = bundle.getInt("FileTypeKeyID");
        // The list shows a single item per row.
        noOfItemInrow = 1;

        emptyListMsgTextView = (TextView) view.findViewById(R.id.empty_list_message);
        emptyListMsgTextView.setTypeface(SHARABLE_CUSTOM_FONT);
        publicButton = (Button) view.findViewById(R.id.public_button);
        publicButton.setOnClickListener(this);

        shareButton = (ImageButton) view.findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);

        // Fresh selection lists for each new view; selectedItems is cleared rather than replaced,
        // so the same static map instance is kept.
        selectedPosList = new ArrayList<Integer>();
        listOfGroupByDate = new LinkedHashMap<String, ArrayList<TransfersScreenBean>>();
        selectedImages = new ArrayList<String>();
        selectedItems.clear();

        listOfGroupByDate = TransferDetailsOfPhotosAndVideosFragment.getAllMusicAndContactsTransferredFiles(clientFileList,1);

        Iterator<Map.Entry<String, ArrayList<TransfersScreenBean>>> entries = listOfGroupByDate.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, ArrayList<TransfersScreenBean>> thisEntry = entries.next();
            ArrayList<TransfersScreenBean> value = thisEntry.getValue();
        }
        // Keys in iteration order; the adapter gets both this array and the map so each date can
        // look up its own group of rows.
        dateArray = listOfGroupByDate.keySet().toArray(new String[0]);

        // Must run after listOfGroupByDate is assigned, because it decides visibility from the
        // map's size.
        showEmptyListMessage();
        // mClickListener is handed to the adapter, so every row click reaches the toggle logic
        // below.
        adapter2 = new TransferDetailsMusicListAdapter(getActivity(), dateArray, listOfGroupByDate , mClickListener);
        //---setting the adapter---
        gridView.setAdapter(adapter2);
        UiUtilities.updateTransfersCounter((TextView) view.findViewById(R.id.transferCount));
        return view;
    }

    @Override
    public void onResume() {
        // Looks the popup views up again and hides any that are still on screen, then reloads the
        // animation so the static view and animation fields point at this fragment's widgets
        // again.
        super.onResume();

        UiUtilities.updateTransfersCounter((TextView) view.findViewById(R.id.transferCount));
        myTextView = (TextView) view.findViewById(R.id.popnotification);
        // isShown is true only when the view and all of its ancestors are visible, so an already
        // hidden popup is left alone.
        if(myTextView.isShown()) {
            myTextView.setVisibility(View.INVISIBLE);
        }


        myImageView = (ImageView) view.findViewById(R.id.notification_icon);
        if(myImageView.isShown()) {
            myImageView.setVisibility(View.INVISIBLE);
        }

        buttonLayout = (RelativeLayout) view.findViewById(R.id.buttonlayout);
        if(buttonLayout.isShown()) {
            buttonLayout.setVisibility(View.INVISIBLE);
        }
        shake = AnimationUtils.loadAnimation(getActivity(), R.anim.hyperspace_jump);
        NotificationMessageBean notificationMessageBean = new NotificationMessageBean(getActivity(), R.layout.transfer_details_by_music_contacts_layout, buttonLayout,
            myTextView, myImageView, shake );
    }

    /**
     * Types 2 and 1 follow the same layout logic and differ only in the empty-list text; any other
     * type value leaves the layout untouched. The button bar stays hidden in both branches because
     * nothing is selected yet.
     */
    private void showEmptyListMessage() {

        if (fileTypeKey == 2) {
            if (listOfGroupByDate.size() == 0) {
                gridView.setVisibility(View.GONE);
                publicShareButtonLinearLayout.setVisibility(View.GONE);
                emptyListMsgTextView.setVisibility(View.VISIBLE);
                emptyListMsgTextView.setText(getString(R.string.no_music_transfer_details));
                helpTitleLayout.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.VISIBLE);
                emptyListMsgTextView.setVisibility(View.GONE);
                publicShareButtonLinearLayout.setVisibility(View.GONE);
                helpTitleLayout.setVisibility(View.VISIBLE);
            }
        } else if (fileTypeKey == 1) {
            if (listOfGroupByDate.size() == 0) {
                gridView.setVisibility(View.GONE);
                publicShareButtonLinearLayout.setVisibility(View.GONE);
                emptyListMsgTextView.setVisibility(View.VISIBLE);
                emptyListMsgTextView.setText(getString(R.string.no_contacts_transfer_details));
                helpTitleLayout.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.VISIBLE);
                emptyListMsgTextView.setVisibility(View.GONE);
                publicShareButtonLinearLayout.setVisibility(View.GONE);
                helpTitleLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies the selected SharedItems in tick order into a Vector, wraps them in a PushItemList
     * and starts MakePublicTask with it. When nothing is selected, no task is started.
     */
    public void shareSelectedMusicFiles() {

        helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));

        // The flag is written before the task starts, so it already holds the right value for the
        // whole run.
        if(fileTypeKey == 1 )   {
            sharedFromTransferDetails = true;
        } else if(fileTypeKey == 2) {
            sharedFromTransferDetails = false;
        }

        PushItemList itemList = new PushItemList();
        SharedItem item = null;
        Vector<SharedItem> items = new Vector<SharedItem>();

        Set<String> mediaSet = selectedItems.keySet();
        Iterator<String> mediaItr = mediaSet.iterator();
        while(mediaItr.hasNext()) {
            String mKey = mediaItr.next();
            item = (SharedItem) selectedItems.get(mKey);
            items.add(item);
        }

        if(items.size() > 0) {
            itemList.setSharedList(items);
            if(items.size() > 0) {
                new MakePublicTask(getActivity()).execute(new PushItemList[] {itemList});
            }
        } else {
            return;
        }
    }

    /**
     * Packs the selected items into a PushItemList and starts PushDeviceActivity with it under the
     * "pushitem" key.
     */
    public void sendSelectedMusicFiles() {

        helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
        Intent intent = new Intent(getActivity(), PushDeviceActivity.class);

        // A new Intent has no extras, so putting "position" 0 creates them and the second
        // getExtras call then returns a bundle.
        Bundle extras = intent.getExtras();
        if(extras == null) {
            intent.putExtra("position", 0);
        }
        // getExtras returns a copy of the bundle, so the list added to it only reaches the intent
        // through the later putExtras call.
        extras = intent.getExtras();
        if(extras != null) {
            PushItemList itemList = new PushItemList();
            SharedItem item = null;
            Vector<SharedItem> items = new Vector<SharedItem>();

            Set<String> mediaSet = selectedItems.keySet();
            Iterator<String> mediaItr = mediaSet.iterator();
            while(mediaItr.hasNext()) {
                String mKey = mediaItr.next();
                item = (SharedItem) selectedItems.get(mKey);
                // Map entries with a null value are skipped and never sent.
                if(item != null) {
                    items.add(item);
                }
            }
            // The activity starts only when at least one item is left; otherwise the method just
            // returns.
            if(items.size() > 0 ) {
                itemList.setSharedList(items);
                extras.putSerializable("pushitem", itemList);
                intent.putExtras(extras);
                startActivity(intent);
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Reaches only the rows currently attached to the ListView, since getChildAt covers visible
     * children only. Each child is expected to be a LinearLayout holding a CheckBox with id
     * contact_image.
     */
    private void uncheckSelectedCheckBox() {
        LinearLayout linearLayout = null;
        CheckBox listCheck = null;
        for (int i = 0; i < gridView.getChildCount(); i++) {
            linearLayout = (LinearLayout) gridView.getChildAt(i);
            listCheck = (CheckBox) linearLayout.findViewById(R.id.contact_image);
            listCheck.setChecked(false);
        }
    }

    /**
     * Both buttons follow one path: run the action, uncheck visible rows, clear both selection
     * collections and hide the bar. The clearing must come after the action because the action
     * reads selectedItems. For example, with two songs ticked, pressing share gives MakePublicTask
     * a list of two, then both collections become empty and the bar is hidden.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.public_button) {
            helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
            if (selectedImages.size() > 0) {
                shareSelectedMusicFiles();
                uncheckSelectedCheckBox();
                selectedImages.clear();
                selectedItems.clear();
                publicShareButtonLinearLayout.setVisibility(View.GONE);
            }else {
                if(fileTypeKey == 2) {
                    Toast.makeText(getActivity(), "Please select some songs", Toast.LENGTH_SHORT).show();
                } else if(fileTypeKey == 1) {
                    Toast.makeText(getActivity(), "Please select some contacts", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getId() == R.id.share_button) {
            helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));
            if (selectedImages.size() > 0) {
                sendSelectedMusicFiles();
                uncheckSelectedCheckBox();
                selectedImages.clear();
                selectedItems.clear();
                publicShareButtonLinearLayout.setVisibility(View.GONE);
            }
            else {
                if(fileTypeKey == 2) {
                    Toast.makeText(getActivity(), "Please select some songs",Toast.LENGTH_SHORT).show();
                } else if(fileTypeKey == 1) {
                    Toast.makeText(getActivity(), "Please select some contacts", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Each row's tag carries its image id, list position, transfer bean and checkbox. A click
     * toggles that row's selection, but only after resolving a SharedItem for the file.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tag = (ViewTagInformation) v.getTag();
            // The string form of the image id is the key in both selectedImages and selectedItems.
            String id = "" + tag.aImageId;
            final int position = tag.gridPosition;

            TransfersScreenBean tfBean = tag.tfBean;

            String completePathToFolder = null;

            // A path is built only for beans with status 4. Transfer type 10 points into the
            // public Downloads folder under "Sharable", types 20 and 21 use the bean's own
            // filePath. Any other case leaves the path null, and it is still passed to
            // getSharedItem.
            if(tfBean.status == 4) {
                int transType = tfBean.transferType;
                String fileName = tfBean.fileName;
                int transferId = tfBean.transferId;
                if(transType == 10) {
                    completePathToFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "Sharable" + File.separator + fileName ;
                } else if( transType == 20 || transType == 21 ) {
                    completePathToFolder = tfBean.filePath + File.separator + fileName;
                }
            }

            // Selecting example: id "7" is not in selectedImages and getSharedItem returns an
            // item, so "7" is added, the checkbox is ticked, the item is marked selected and
            // stored under "7". If no item is returned, only the alert is shown and nothing
            // changes.
            if (!selectedImages.contains(id)) {

                SharedItem sharedItem = null;
                if(fileTypeKey == 2) {
                    sharedItem = ObelixUtil.getSharedItem(completePathToFolder, 2);
                } else if(fileTypeKey == 1) {
                    sharedItem = ObelixUtil.getSharedItem(completePathToFolder, 1);
                }

                if(sharedItem!=null) {
                    selectedImages.add(id);
                    tag.publicListCheck.setChecked(true);
                    sharedItem.setSelected(true);
                    selectedItems.put(id, sharedItem);
                } else {
                    showFileNotExistAlertDialog();
                }
            } else {

                // Deselecting also needs the item to resolve; if the file no longer resolves, the
                // alert is shown and the row stays selected in both collections.
                SharedItem sharedItem = null;
                if(fileTypeKey == 2) {
                    sharedItem = ObelixUtil.getSharedItem(completePathToFolder, 2);
                } else if(fileTypeKey == 1) {
                    sharedItem = ObelixUtil.getSharedItem(completePathToFolder, 1);
                }

                if(sharedItem!=null) {
                    selectedImages.remove(id);
                    tag.publicListCheck.setChecked(false);
                    sharedItem.setSelected(false);
                    selectedItems.remove(id);
                } else {
                    showFileNotExistAlertDialog();
                }
            }
            // Updates the bar and help text from the new selection count, using the clicked row's
            // position.
            changePublicButtonVisibilty(position);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Swaps the public button's background between its normal and selected drawables, depending on
     * whether any id is selected.
     */
    private void changePublicButtonVisibilty() {
        if(selectedImages.size()==0) {
            publicButton.setBackgroundResource(R.drawable.make_public_button_selector);
        } else {
            publicButton.setBackgroundResource(R.drawable.make_public_selected_button_selector);
        }
    }

    /**
     * Simple one-button dialog; OK only cancels it.
     */
    private void showFileNotExistAlertDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage(getString(R.string.file_not_found_to_viewer));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }



    /**
     * Every call after the first returns the same instance.
     */
    public static TransferDetailsOfMusicAndContactsFragment getInstance() {
        if(mainActivity == null) {
            mainActivity = new TransferDetailsOfMusicAndContactsFragment();
        }
        return mainActivity;
    }

    /**
     * With no selection the bar is hidden and the help text goes back to the unselected version.
     * Otherwise the bar is shown and, only if it is actually on screen, the list scrolls to the
     * row after the clicked one. For example, the first tick on row 3 shows the bar and scrolls to
     * position 4.
     */
    private void changePublicButtonVisibilty(final int position) {

        if(selectedImages.size()==0) {
            publicShareButtonLinearLayout.setVisibility(View.GONE);
            helpTitleTextview.setText(getString(R.string.help_title_my_photos_unselected));

        } else {
            helpTitleTextview.setText(getString(R.string.help_title_my_photos_selected));
            publicShareButtonLinearLayout.setVisibility(View.VISIBLE);
            if(publicShareButtonLinearLayout.isShown()) {

                gridView.smoothScrollToPosition(position + 1);
            }
        }
    }
}
