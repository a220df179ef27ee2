/*
 * Backs a grid or list of files shared by a remote device, building each row from a
 * ClientSharedItem and tracking which files the user has picked for download. getView picks the
 * row style from the file's MIME type: images and videos get a remote thumbnail and a grid
 * checkbox, while contacts and other files get a text name and a list checkbox. Taps toggle single
 * items and long presses toggle the whole list, and both write to the static selectedSharedItems
 * map keyed by the file id as a string. The static changeDownloadButtonVisibilty methods then read
 * that map and the static item list to show or hide the matching fragment's download control, so
 * the constructor must have run before either is called.
 */
package com.np.sharable.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.np.sharable.ClientSharedItem;
import com.np.sharable.ImageConstants;
import com.np.sharable.ObelixClient;
import com.np.sharable.R;
import com.np.sharable.RemoteDeviceFileListActivity;
import com.np.sharable.SharedItem;
import com.np.sharable.cache.ImageCache;
import com.np.sharable.db.DataSource;
import com.np.sharable.fragment.RemoteDevicePublicFilesGridDetailFragment;
import com.np.sharable.fragment.RemoteDevicePublicFilesListViewDetailFragment;
import com.np.sharable.logger.Logger;
import com.np.sharable.remotethumbnails.CheckChangeListener;
import com.np.sharable.remotethumbnails.ImageThreadLoader;
import com.np.sharable.remotethumbnails.RemoteThumbnailBean;
import com.np.sharable.util.Mime;
import com.np.sharable.util.UtilitiesConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RemoteDeviceExploreAdapter extends BaseAdapter implements
        UtilitiesConstants {
    /**
     * Static, so each new adapter replaces the list seen by the static methods and by every
     * listener; getCount, getView and the selection toggles all index into it.
     */
    public static ArrayList<ClientSharedItem> sharedItemListData;
    private LayoutInflater mInflater;
    /**
     * Selected files keyed by "" + fileId, in insertion order; two items with the same id share
     * one entry. Each constructor creates a new empty map, so building an adapter drops any
     * earlier selection.
     */
    public static LinkedHashMap<String, ClientSharedItem> selectedSharedItems;
    int clientId;
    DataSource mDataSource;

    static Mime mime;

    public static ImageCache thunbnailCache;

    /**
     * Thumbnail kinds that getRemoteThumbnail stores in the request bean through setThumbType.
     */
    public static int IMAGE = 0;
    public static int VIDEO = 1;
    public static int MUSIC = 2;
    public static int CONTACT = 3;

    private int LOF_REVISION_NUMBER;
    String IP;

    Context context;

    ObelixClient client;

    /**
     * Shared long-press state: false means the next long press selects every item, and true means
     * it clears the selection. The constructor does not reset it, so as a static field it keeps
     * its value across adapter instances.
     */
    public static boolean isSelectAll = false;

    public boolean isTextVisible;

    private Logger logger;

    Typeface SHARABLE_CUSTOM_FONT = null;

    public RemoteDeviceExploreAdapter(Context context,
            ArrayList<ClientSharedItem> results) {
        sharedItemListData = results;
        mInflater = LayoutInflater.from(context);
        mime = Mime.getInstance(context);

        mDataSource = DataSource.getInstance(context);
        selectedSharedItems = new LinkedHashMap<String, ClientSharedItem>();

        this.LOF_REVISION_NUMBER = mDataSource.getUserProfile().LOF_REVISION_NO;

        this.IP = ImageConstants.MY_IP;

        this.context = context;
        ActivityManager am = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE));

        // getMemoryClass reports megabytes, so this converts to bytes; for example 64 becomes
        // 67,108,864, and half of that (33,554,432) is passed as the cache size.
        int memoryClass = am.getMemoryClass() * 1024 * 1024;

        // Static, so each construction replaces the cache for every holder of the old reference.
        thunbnailCache = new ImageCache(context, memoryClass / 2);
        try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {			
		}

        // Loaded once per adapter and applied to each row's name in getView.
        SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(context.getAssets(),
                "fonts/Lato-Regular.ttf");
    }

    @Override
    public int getCount() {
        return sharedItemListData.size();
    }

    @Override
    public Object getItem(int position) {
        return sharedItemListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position; selection uses the file id instead, so it does not depend
        // on row order.
        return position;
    }

    /**
     * Rows are recycled through the ViewHolder, so any view a branch below does not set keeps
     * whatever visibility, text or listener the previous item left on it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ClientSharedItem item = sharedItemListData.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.remote_device_item_explore_layout, parent, false);
            holder = new ViewHolder();
            holder.fileIcon = (ImageView) convertView
                    .findViewById(R.id.fileIcon);
            // Both dimensions use IMG_WIDTH, giving a square cell, and FIT_XY stretches the
            // thumbnail to fill it whatever its aspect ratio.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ImageConstants.IMG_WIDTH, ImageConstants.IMG_WIDTH);
            holder.fileIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.fileIcon.setAdjustViewBounds(true);
            holder.fileIcon.setLayoutParams(layoutParams);
            holder.fileName = (TextView) convertView
                    .findViewById(R.id.fileName);
            holder.mGridCheckBox = (CheckBox) convertView
                    .findViewById(R.id.gridCheckBox);
            holder.mListCheckBox = (CheckBox) convertView
                    .findViewById(R.id.listCheckBox);

            // The tag keeps the holder so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String name = item.getFileName();
        boolean isFile = item.isFile();

        holder.fileName.setTypeface(SHARABLE_CUSTOM_FONT);

        // For entries whose isFile is false, this branch only hides the play icon and centres the
        // name with padding; checkbox state and listeners stay as they were.
        if (!isFile) {
            ImageView play = (ImageView) convertView
                    .findViewById(R.id.playIcon);
            play.setVisibility(View.GONE);
            holder.fileName.setGravity(Gravity.CENTER_VERTICAL);
            holder.fileName.setPadding(0, 10, 0, 10);
        } else {
            // The first character of the extension is dropped before the MIME lookup, so ".jpg" is
            // looked up as "jpg"; a null result falls through to the plain-file branch.
            String type = mime.getMime(item.getFileExt().substring(1));

            // Image rows show only the thumbnail and the grid checkbox. The click, long-press and
            // checkbox listeners are rebuilt on every bind so they point at this position's item
            // and not at a recycled one.
            if (type != null && type.startsWith("image")) {
                getRemoteThumbnail(context, RemoteDeviceFileListActivity.client,
                        item, holder.fileIcon, IMAGE);
                ImageView imageView6 = (ImageView) convertView
                        .findViewById(R.id.playIcon);
                imageView6.setVisibility(View.GONE);
                
                holder.fileName.setVisibility(View.GONE);
                holder.mGridCheckBox
                        .setOnCheckedChangeListener(new CheckChangeListener(item,position));
                convertView
                        .setOnLongClickListener(new LongClickListener());
                convertView.setOnClickListener(new ClickListener(
                        holder.mGridCheckBox, item, position));
                holder.mGridCheckBox.setOnLongClickListener(new LongClickListener());
                holder.mGridCheckBox.setVisibility(View.VISIBLE);
                holder.mListCheckBox.setVisibility(View.GONE);

            } else if (type != null && type.startsWith("video")) {
                // Same as the image branch, except the play icon is shown over the thumbnail and
                // the VIDEO kind is requested.
                holder.mGridCheckBox
                        .setOnCheckedChangeListener(new CheckChangeListener(item,position));
                convertView
                        .setOnLongClickListener(new LongClickListener());
                convertView.setOnClickListener(new ClickListener(
                        holder.mGridCheckBox, item, position));
                holder.mGridCheckBox.setOnLongClickListener(new LongClickListener());

                getRemoteThumbnail(context, RemoteDeviceFileListActivity.client,
                        item, holder.fileIcon, VIDEO);
                ImageView imageView7 = (ImageView) convertView
                        .findViewById(R.id.playIcon);
                imageView7.setVisibility(View.VISIBLE);
                
                holder.fileName.setVisibility(View.GONE);

                holder.mGridCheckBox.setVisibility(View.VISIBLE);
                holder.mListCheckBox.setVisibility(View.GONE);
            } else if (type != null && type.endsWith("vcard")) {

                // Contacts show as a text row with the extension cut at the last dot, so
                // "contacts.vcf" shows as "contacts", and they use the list checkbox instead of
                // the grid one.
                holder.fileName.setVisibility(View.VISIBLE);
                name = name.substring(0, name.lastIndexOf("."));
                holder.fileName.setText(name);
                holder.fileIcon.setVisibility(View.GONE);

                holder.mGridCheckBox.setVisibility(View.GONE);
                holder.mListCheckBox.setVisibility(View.VISIBLE);
                holder.mListCheckBox
                        .setOnCheckedChangeListener(new CheckChangeListener(item,position));
                convertView
                        .setOnLongClickListener(new LongClickListener());
                convertView.setOnClickListener(new ClickListener(
                        holder.mListCheckBox, item, position));
                holder.mListCheckBox.setOnLongClickListener(new LongClickListener());
            } else {
                // Any other MIME type, or none, shows the full file name with the list checkbox.
                holder.fileName.setVisibility(View.VISIBLE);
                holder.fileName.setText(name);
                holder.fileIcon.setVisibility(View.GONE);

                holder.mGridCheckBox.setVisibility(View.GONE);
                holder.mListCheckBox.setVisibility(View.VISIBLE);
                ImageView imageView8 = (ImageView) convertView
                        .findViewById(R.id.playIcon);
                imageView8.setVisibility(View.GONE);
                holder.mListCheckBox
                        .setOnCheckedChangeListener(new CheckChangeListener(item,position));
                convertView
                        .setOnLongClickListener(new LongClickListener());
                convertView.setOnClickListener(new ClickListener(
                        holder.mListCheckBox, item, position));
                holder.mListCheckBox.setOnLongClickListener(new LongClickListener());
            }

            // Both checkboxes show whether the file id is in the selection map. setChecked runs
            // after this item's change listener is attached, so if the state changes, the listener
            // that reacts is the one for this item.
            holder.mGridCheckBox.setChecked(selectedSharedItems
                    .containsKey("" + item.getFileId()));
            holder.mListCheckBox.setChecked(selectedSharedItems
                    .containsKey("" + item.getFileId()));

        }

        return convertView;
    }

    private void getRemoteThumbnail(Context context, ObelixClient client,
            SharedItem item, ImageView imageView, int type) {
        int width = ImageConstants.IMAGE_WIDTH;
        int height = ImageConstants.IMAGE_HEIGHT;
        String ip = this.IP;
        int revisionno = client.getRevisionNo();
        int fileId = item.getFileId();

        // Tags the view with the file id in the same string form used as the selection key before
        // the load starts.
        imageView.setTag("" + item.getFileId());
        RemoteThumbnailBean bean = new RemoteThumbnailBean();
        bean.setClient(client);
        bean.setmContext(context);
        bean.setThumbType(type);
        bean.setXml("<req_thumb ip=\"" + ip + "\" revisionno=\"" + revisionno
                + "\" width=\"" + width + "\" height=\"" + height + "\">"
                + "<file fileid=\"" + fileId + "\" /></req_thumb>");
        bean.setFileId(item.getFileId());
        bean.imgView = imageView;
        ImageThreadLoader.getInstance(context).loadImage(bean, imageView);
    }

    /**
     * Per-row cache of the views found once when the row is inflated.
     */
    public class ViewHolder {
        ImageView fileIcon;
        TextView fileName;
        CheckBox mGridCheckBox;
        CheckBox mListCheckBox;
        public String id;
    }

    /**
     * Called after a single tap. It picks the fragment by the MIME type of item 0 of the list, not
     * the tapped item, so it needs a non-empty list holding one kind of file. It then sets the
     * button and help text from whether anything is selected, and scrolls past the tapped
     * position.
     */
    public static void changeDownloadButtonVisibilty(int position) {
    		Log.i("sharable", "selected position : "+position);
        ClientSharedItem item = sharedItemListData.get(0);

        String type = mime.getMime(item.getFileExt().substring(1));

        if ((type != null && type.startsWith("image"))
                || (type != null && type.startsWith("video"))) {
            // An empty selection hides the share button and restores the unselected help text.
            if (selectedSharedItems.size() == 0) {
                RemoteDevicePublicFilesGridDetailFragment.shareBtn
                        .setVisibility(View.GONE);
                RemoteDevicePublicFilesGridDetailFragment.helpTitleTextView
                        .setText(R.string.help_title_my_photos_unselected);
            } else {
                RemoteDevicePublicFilesGridDetailFragment.helpTitleTextView
                        .setText(R.string.help_title_remote_device_download_selected);
                RemoteDevicePublicFilesGridDetailFragment.shareBtn
                        .setVisibility(View.VISIBLE);
                // isShown is true only when the button and all its ancestors are visible, so
                // scrolling happens only while the button is really on screen.
                if (RemoteDevicePublicFilesGridDetailFragment.shareBtn
                        .isShown()) {
                	// scroll one grid row past the selected item
                	final int numberOfColumn = 4;
                	final int lastItem = numberOfColumn - 1 - position%numberOfColumn;
                	// With four columns, selecting position 5 scrolls toward position 9, the cell
                	// directly below it.
                	RemoteDevicePublicFilesGridDetailFragment.imagegrid.smoothScrollToPosition(position+numberOfColumn);
                }
            }
        } else if (type != null && type.startsWith("vcard")) {
            if (selectedSharedItems.size() == 0) {
                RemoteDevicePublicFilesListViewDetailFragment.downloadButton
                        .setVisibility(View.GONE);
                RemoteDevicePublicFilesListViewDetailFragment.helpTitleTextView
                        .setText(R.string.help_title_my_photos_unselected);
            } else {
                RemoteDevicePublicFilesListViewDetailFragment.helpTitleTextView
                        .setText(R.string.help_title_remote_device_download_selected);
                RemoteDevicePublicFilesListViewDetailFragment.downloadButton
                        .setVisibility(View.VISIBLE);
                if (RemoteDevicePublicFilesListViewDetailFragment.downloadButton
                        .isShown()) {
                    // position + 1 brings the row after the tapped one into view; tapping row 3
                    // scrolls toward row 4.
                    RemoteDevicePublicFilesListViewDetailFragment.musicList
                            .smoothScrollToPosition(position + 1);
                }
            }
        } else {
            if (selectedSharedItems.size() == 0) {
                RemoteDevicePublicFilesListViewDetailFragment.downloadButton
                        .setVisibility(View.GONE);
                RemoteDevicePublicFilesListViewDetailFragment.helpTitleTextView
                        .setText(R.string.help_title_my_photos_unselected);
            } else {
                RemoteDevicePublicFilesListViewDetailFragment.helpTitleTextView
                        .setText(R.string.help_title_remote_device_download_selected);
                RemoteDevicePublicFilesListViewDetailFragment.downloadButton
                        .setVisibility(View.VISIBLE);
                if (RemoteDevicePublicFilesListViewDetailFragment.downloadButton
                        .isShown()) {
                    RemoteDevicePublicFilesListViewDetailFragment.musicList
                            .smoothScrollToPosition(position + 1);
                }
            }
        }
    }

    /**
     * Same button and help-text update as the overload above, but without scrolling, because it is
     * used after a long press changes many items at once.
     */
    public static void changeDownloadButtonVisibilty() {
        ClientSharedItem item = sharedItemListData.get(0);

        String type = mime.getMime(item.getFileExt().substring(1));

        if ((type != null && type.startsWith("image"))
                || (type != null && type.startsWith("video"))) {
            if (selectedSharedItems.size() == 0) {
                RemoteDevicePublicFilesGridDetailFragment.shareBtn
                        .setVisibility(View.GONE);
                RemoteDevicePublicFilesGridDetailFragment.helpTitleTextView
                        .setText(R.string.help_title_my_photos_unselected);
            } else {
                RemoteDevicePublicFilesGridDetailFragment.shareBtn
                        .setVisibility(View.VISIBLE);
                RemoteDevicePublicFilesGridDetailFragment.helpTitleTextView
                        .setText(R.string.help_title_remote_device_download_selected);
            }
        } else if (type != null && type.startsWith("vcard")) {
            if (selectedSharedItems.size() == 0) {
                RemoteDevicePublicFilesListViewDetailFragment.downloadButton
                        .setVisibility(View.GONE);
                RemoteDevicePublicFilesListViewDetailFragment.helpTitleTextView
                        .setText(R.string.help_title_my_photos_unselected);
            } else {
                RemoteDevicePublicFilesListViewDetailFragment.downloadButton
                        .setVisibility(View.VISIBLE);
                RemoteDevicePublicFilesListViewDetailFragment.helpTitleTextView
                        .setText(R.string.help_title_remote_device_download_selected);
            }
        } else {
            if (selectedSharedItems.size() == 0) {
                RemoteDevicePublicFilesListViewDetailFragment.downloadButton
                        .setVisibility(View.GONE);
                RemoteDevicePublicFilesListViewDetailFragment.helpTitleTextView
                        .setText(R.string.help_title_my_photos_unselected);
            } else {
                RemoteDevicePublicFilesListViewDetailFragment.downloadButton
                        .setVisibility(View.VISIBLE);
                RemoteDevicePublicFilesListViewDetailFragment.helpTitleTextView
                        .setText(R.string.help_title_remote_device_download_selected);
            }
        }
    }

    /**
     * Attached to each file row and its checkbox; a long press on either toggles select-all for
     * the whole list.
     */
    class LongClickListener implements View.OnLongClickListener{

        public LongClickListener() {
            
        }

        @Override
        public boolean onLongClick(View v) {
            
            // The toggle follows isSelectAll, not what the map holds. While the flag is false, a
            // long press adds every item even if some were tapped already. While it is true, a
            // long press clears everything, including taps made since.
            if(!isSelectAll) {
                for (ClientSharedItem csItem : sharedItemListData) {
                    String fileId = ""+csItem.getFileId();
                    selectedSharedItems.put(""+fileId,
                            csItem);
                }
                isSelectAll = true;
            }else if(isSelectAll) {
                selectedSharedItems.clear();
                isSelectAll = false;
            }
            // notifyDataSetChanged makes getView run again so each visible checkbox matches the
            // map before the button is updated.
            notifyDataSetChanged();
            changeDownloadButtonVisibilty();
            // Returning true consumes the long press, so no ordinary click is delivered for the
            // same touch.
            return true;
        }
        
    }
    
    /**
     * Toggles one file in the selection map and mirrors the new state on the checkbox it was
     * given.
     */
    class ClickListener implements View.OnClickListener {

        CheckBox mCheckBox;
        ClientSharedItem mClientSharedItem;
        int selectedPosition;

        /**
         * This form leaves selectedPosition at 0, so the scroll after a tap is computed from
         * position 0.
         */
        public ClickListener(CheckBox checkBox, ClientSharedItem item) {
            mCheckBox = checkBox;
            mClientSharedItem = item;
        }
        
        public ClickListener(CheckBox checkBox, ClientSharedItem item,int selecedPosotion) {
            mCheckBox = checkBox;
            mClientSharedItem = item;
            this.selectedPosition = selecedPosotion;
        }

        @Override
        public void onClick(View v) {
            String fileId = "" + mClientSharedItem.getFileId();
            // Remove-or-put on the same string key keeps at most one entry per file id.
            if (selectedSharedItems.containsKey(fileId)) {
                selectedSharedItems.remove("" + fileId);
                mCheckBox.setChecked(false);
            } else {
                selectedSharedItems.put(""
                        + fileId,
                        mClientSharedItem);
                mCheckBox.setChecked(true);
            }
            changeDownloadButtonVisibilty(this.selectedPosition);
        }

    }
}
