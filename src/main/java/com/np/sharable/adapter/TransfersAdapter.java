/*
 * Shows transfer records, one row per TransfersScreenBean in a shared static vector. Each row
 * holds the device name, the item count with a type label, a transfer icon, an age in days and a
 * thumbnail loaded by a SetImageTask. Each bind starts a task: onPreExecute sets a placeholder by
 * MIME family, doInBackground fetches or decodes a thumbnail into a process-wide LruCache keyed by
 * file path, and onPostExecute picks the scale type and shows the result. Clicks on the thumbnail
 * or device panel read the row position from the view tag and publish the bean to static fields of
 * the viewer activities. They then open either a viewer for the whole group loaded from DataSource
 * or the device detail screen.
 */
package com.np.sharable.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.np.sharable.ImageConstants;
import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.TransferDetailsActivity;
import com.np.sharable.TransfersActivity;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.cache.ImageCache;
import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;
import com.np.sharable.util.Mime;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.viewers.ContactViewerActivity;
import com.np.sharable.viewers.ImageViewerActivity;
import com.np.sharable.viewers.MusicPlayerActivity;
import com.np.sharable.viewers.VideoPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public class TransfersAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater mInflater;
	/**
	 * Static and public, so setTranasferListData and other classes can swap it. getCount, getView
	 * and onClick all index into whichever vector is current, so a position stays meaningful only
	 * while that vector is unchanged.
	 */
	public static Vector<TransfersScreenBean> transferListData;
	static Context context;
	/**
	 * Created once per process on first need, by the constructor or by a task's doInBackground,
	 * and shared by every task afterwards.
	 */
	private static LruCache<String, Bitmap> lruCache = null;
	public static ImageCache thunbnailCache;
	Mime mime;
	private Logger logger;
	Typeface SHARABLE_CUSTOM_FONT=null;

	public TransfersAdapter(Context context,
			Vector<TransfersScreenBean> results) {
		transferListData = results;
		mInflater = LayoutInflater.from(context);
		TransfersAdapter.context = context;
		
		 ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		    
		 // Multiplying with 1024*1024 to convert MB to Bytes
		    int memoryClass = am.getMemoryClass() * 1024 * 1024;
		   // getMemoryClass reports megabytes, so a class of 64 gives 67,108,864 bytes and the
		   // cache receives half, 33,554,432. Each construction replaces the static cache with a
		   // new one.
		   thunbnailCache = new ImageCache(context, memoryClass / 2);
		


		if (lruCache == null) {
			int memClass = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();

			// The same halving in another order: for memClass 64, 1024*1024*64/2 gives 33,554,432.
			final int cacheSize = 1024 * 1024 * memClass / 2;
			lruCache = new LruCache<String, Bitmap>(cacheSize);
		}
		try {
			logger = Logger.getInstance(true);

		} catch (IOException e) {
			// Discard, file logger not created
		}
		
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
	}

	@Override
	public int getCount() {
		return transferListData.size();
	}

	@Override
	public Object getItem(int position) {
		return transferListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		mime=Mime.getInstance(context);
		TransfersScreenBean tfNewScreenBean = transferListData.get(position);
		String device_name = tfNewScreenBean.clientName;
		String fileType = tfNewScreenBean.fileType;
		int noOfTransfers = tfNewScreenBean.noOfTransfers;
		long timeStamp = tfNewScreenBean.clockStampTime;
		boolean isFile = tfNewScreenBean.file;
		int transferType = tfNewScreenBean.transferType;

		String noOfTransfersString = String.valueOf(noOfTransfers);
		 // For files, the label comes from Mime for the given count and is stored back on the bean
		 // as filesType. The leading space lets it read after the number, so a count of 3 shows as
		 // "3" followed by " " and the label. Folders always read " Folder".
		 if(isFile){
			fileType = " "+mime.getFileTypeString(fileType, noOfTransfers);
			 tfNewScreenBean.filesType=fileType;
		 }else{
			 fileType=" Folder";
		 }

		Date deviceProcessedDate = new Date(timeStamp);

		Date today = new Date(System.currentTimeMillis());

		// This day count between the transfer time and now feeds the age text set below.
		long diff = ObelixUtil.getNumberOfDays(deviceProcessedDate, today);

		// Rows are never recycled, so the position tags used by onClick are always set for this row
		convertView = null;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.transfer_home_layout_row,
					null);
			viewHolder = new ViewHolder();

			viewHolder.transferFileThumbnail = (ImageView) convertView
					.findViewById(R.id.transfer_file_thumbnail);
			RelativeLayout.LayoutParams transferFileThumbnailParams = new RelativeLayout.LayoutParams(
					TransfersActivity.width_physical_pixels,
					TransfersActivity.height_physical_pixels);
			viewHolder.transferFileThumbnail.setAdjustViewBounds(true);
			viewHolder.transferFileThumbnail
					.setLayoutParams(transferFileThumbnailParams);

			viewHolder.deviceName = (TextView) convertView
					.findViewById(R.id.device_name);

			viewHolder.noOfTransfers = (TextView) convertView
					.findViewById(R.id.no_of_transfers);

			viewHolder.transferType = (ImageView) convertView
					.findViewById(R.id.transfer_type);
			viewHolder.timeStamp = (TextView) convertView
					.findViewById(R.id.time_stamp);
			viewHolder.deviceNameLayout = convertView
					.findViewById(R.id.device_name_panel_layout);
			viewHolder.imageLoadingProgressBar = (ProgressBar) convertView
					.findViewById(R.id.image_loading_progressbar);

			viewHolder.transferFileThumbnail.setOnClickListener(this);
			viewHolder.deviceNameLayout.setOnClickListener(this);

			// This is the same view as transferFileThumbnail. Its position tag is what onClick
			// reads back to find the bean.
			ImageView thumbnail = (ImageView) convertView
					.findViewById(R.id.transfer_file_thumbnail);
			thumbnail.setOnClickListener(this);
			thumbnail.setTag(position);

			LinearLayout linearLayout = (LinearLayout) convertView
					.findViewById(R.id.device_name_panel_layout);
			linearLayout.setOnClickListener(this);
			// The device panel gets the same position tag, so both clickable parts of a row
			// resolve to the same bean.
			linearLayout.setTag(position);
			convertView.setTag(viewHolder);
		}

		else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		
		
		// Set the transfer type icon
		if (transferType == 10) {

			// Type 10 gets the download_status icon; every other type gets share_status.
			viewHolder.transferType.setImageResource(R.drawable.download_status);

		} else {

			viewHolder.transferType.setImageResource(R.drawable.share_status);
		}
		
		viewHolder.deviceName.setTypeface(SHARABLE_CUSTOM_FONT);
		viewHolder.deviceName.setText(device_name);
		
		viewHolder.noOfTransfers.setTypeface(SHARABLE_CUSTOM_FONT);
		viewHolder.noOfTransfers.setText(noOfTransfersString + fileType);
		
		viewHolder.timeStamp.setTypeface(SHARABLE_CUSTOM_FONT);
		// For example, diff 0 shows "Today", 1 shows "1 Day" and 3 shows "3 Days". A negative
		// value matches no branch, so the text is left as inflated.
		if (diff == 0) {
			viewHolder.timeStamp.setText("Today");
		} else if (diff == 1) {
			viewHolder.timeStamp.setText(diff + " Day");
		} else if (diff > 1) {
			viewHolder.timeStamp.setText(diff + " Days");
		}
	
		// A task is started on every bind, with the thumbnail view passed both to the constructor
		// and to execute.
		new SetImageTask(tfNewScreenBean, viewHolder.imageLoadingProgressBar,
				viewHolder.transferFileThumbnail)
				.execute(viewHolder.transferFileThumbnail);
		return convertView;
	}

	public static void setTranasferListData(Vector<TransfersScreenBean> results) {
		transferListData = results;
	}

	/**
	 * A static nested class, it reaches context and lruCache through the adapter's static fields,
	 * so at least one adapter must have been constructed first.
	 */
	public static class SetImageTask extends AsyncTask<ImageView, Void, Void> {

		private ImageView imageview;
		private Bitmap bmp;
		
		ProgressBar progressBar;

		TransfersScreenBean item;
		
		String fileTypes;
		String mimes=null;

		/**
		 * Sets only the item; progressBar and imageview stay unset.
		 */
		public SetImageTask(TransfersScreenBean tfItem) {
			item = tfItem;
		}

		public SetImageTask(TransfersScreenBean tfNewScreenBean,
				ProgressBar imageLoadingProgressBar, ImageView imageView) {
			this.item = tfNewScreenBean;
			this.progressBar = imageLoadingProgressBar;
			this.imageview = imageView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The bar stays invisible while the placeholder stands in; onPostExecute later removes
			// it from the layout with GONE.
			progressBar.setVisibility(View.INVISIBLE);
			
			fileTypes=item.fileType;
			
			// This runs on the UI thread before doInBackground, so the fileTypes and mimes
			// computed here are ready for the background step. substring(1) skips the first
			// character of fileType. An empty fileType skips the lookup and leaves mimes null.
			if(fileTypes.length()>0){
				 mimes=Mime.getInstance(context).getMime(fileTypes.substring(1));
				 
				if(mimes!=null){
					if(mimes.startsWith("image")){
						imageview.setImageResource(R.drawable.image_default);
						imageview.setScaleType(ImageView.ScaleType.CENTER);
					}else if(mimes.startsWith("video")){
						imageview.setImageResource(R.drawable.movie_default);
						imageview.setScaleType(ImageView.ScaleType.CENTER);
					}else{
						// For types that are neither image nor video, bmp is already set here, so
						// onPostExecute keeps it unless doInBackground replaces it.
						bmp=Mime.getInstance(context).getDefaultFileIcon(item.fileType);
						imageview.setImageBitmap(bmp);
						imageview.setScaleType(ImageView.ScaleType.CENTER);
						
					}
				}
				
			}
		}

		@Override
		protected Void doInBackground(ImageView... params) {
			imageview = params[0];

			// Only items with status 4 get a background thumbnail; any other status leaves bmp as
			// onPreExecute set it.
			if (item.status == 4) {

				// The cache is rebuilt with the constructor's size rule if it does not exist yet.
				if (lruCache == null) {
					int memClass = ((ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE))
							.getMemoryClass();
					final int cacheSize = 1024 * 1024 * memClass / 2;
					lruCache = new LruCache<String, Bitmap>(cacheSize);

				}

				// Get the file path

				String filePath = null;

				// Type 10 resolves to a Sharable folder under the public Downloads directory.
				// Types 20 and 21 join the bean's own filePath with fileName. Any other type
				// leaves filePath null.
				if (item.transferType == 10) {
					filePath = Environment
							.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_DOWNLOADS).getPath();
				
					filePath = filePath + File.separator +"Sharable"+File.separator
							+ item.fileName;
				} else if ((item.transferType == 20
						||item.transferType == 21)) {
					filePath = item.filePath + File.separator + item.fileName;
				}
				Log.i("sharable", "filePath : " + filePath);
				// The full path is the cache key, so the same file shown in several rows is
				// decoded only once.
				Bitmap ref = lruCache.get(filePath);

				if (ref != null) {

					bmp = ref;

				} else {

					File file = new File(filePath);

					// For an existing file, the thumbnail is chosen by the MIME family found in
					// onPreExecute. When fileType is empty or mimes is null, bmp keeps its earlier
					// value. Only non-null results go into the cache.
					if (item.file) {// If it is a file
						if (file.exists()) {
							SharedItem sharedItem = new SharedItem("");
							sharedItem.setAssetURL(filePath);
							if(fileTypes.length()>0){
								
								if (mimes != null) {
									if (mimes.startsWith("image")) {
									bmp= Mime.getImageThumbnail(sharedItem,ImageConstants.MINI_KIND);
								
									}else if(mimes.startsWith("video")){
									bmp=Mime.getVideoThumbnail(sharedItem,ImageConstants.MINI_KIND);
									
								}else{
									bmp=Mime.getInstance(context).getDefaultFileIcon(item.fileType);
									
								}
									}
								
							}
							if (bmp != null)
								lruCache.put(filePath, bmp);
						} else {
							// A missing file gets the default icon for its type. This is not
							// cached, so it is resolved again on each bind.
							bmp = Mime.getInstance(context).getDefaultFileIcon(item.fileType);
						}
					} else {// If is a folder
						// Folders always get the folder_ drawable, decoded from resources on each
						// bind and also uncached.
						bmp = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.folder_);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			progressBar.setVisibility(View.GONE);
			// The path is rebuilt with the same rules as doInBackground, so the existence check
			// below sees the same file.
			String fileTypes=item.fileType;
			
			String imagePathToFile=null;
			if (item.transferType == 10) {
				imagePathToFile = Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS).getPath();
			
				imagePathToFile=imagePathToFile+File.separator+"Sharable"+File.separator+item.fileName;
			} else if (item.transferType == 20
					||item.transferType == 21) {
				imagePathToFile = item.filePath + File.separator
						+ item.fileName;
			}
			
			
			File file = new File(imagePathToFile);
			// Image and video rows with an existing file show a fetched thumbnail stretched with
			// FIT_XY. If no thumbnail was made, they show the default icon centred. Rows whose
			// file is missing are centred with bmp as it stands. Other MIME families are always
			// centred and fall back to the default icon.
			if(fileTypes.length()>0){
				 String mime=Mime.getInstance(context).getMime(fileTypes.substring(1));
				 
				if(mime!=null){
					if(mime.startsWith("image")){
						if (file.exists()){
							if(bmp==null){
								imageview.setScaleType(ImageView.ScaleType.CENTER);
								bmp=Mime.getInstance(context).getDefaultFileIcon(item.fileType);
							}else{
								imageview.setScaleType(ImageView.ScaleType.FIT_XY);
							}
						}else{
							imageview.setScaleType(ImageView.ScaleType.CENTER);
						}
					}else if(mime.startsWith("video")){
						if (file.exists()){
							if(bmp==null){
								imageview.setScaleType(ImageView.ScaleType.CENTER);
								bmp=Mime.getInstance(context).getDefaultFileIcon(item.fileType);
							}else{
								imageview.setScaleType(ImageView.ScaleType.FIT_XY);
							}
						}else{
							imageview.setScaleType(ImageView.ScaleType.CENTER);
						}
					}else{
						imageview.setScaleType(ImageView.ScaleType.CENTER);
						if(bmp==null){
							bmp=Mime.getInstance(context).getDefaultFileIcon(item.fileType);
						}
					}
				}
			}
			
			imageview.setImageBitmap(bmp);
			super.onPostExecute(result);
		}
	}

	/**
	 * These view references are found once at inflation and stored as the row's tag.
	 */
	static class ViewHolder {

		TextView deviceName;
		TextView noOfTransfers;
		ImageView transferFileThumbnail;
		ImageView transferType;
		TextView timeStamp;
		View deviceNameLayout;
		ProgressBar imageLoadingProgressBar;

	}

	/**
	 * Click listeners for the listview items
	 */
	@Override
	public void onClick(View view) {
		// Get the respective tranfers screen bean object from the list.
		int position = (Integer) view.getTag();

		// The tag holds the Integer position set in getView. The bean at that position is
		// published to the viewer activities' static fields before either branch runs, so
		// whichever viewer opens sees the clicked bean.
		TransfersScreenBean tfsBean = transferListData.get(position);
		VideoPlayer.tranferScreenBunchId = transferListData.get(position);

		ImageViewerActivity.taransferScreenBeanid = transferListData.get(position);
		ContactViewerActivity.taransferScreenBeanid= transferListData.get(position);
		MusicPlayerActivity.taransferScreenBeanid= transferListData.get(position);

		if (view.getId() == R.id.transfer_file_thumbnail) {

			 if (tfsBean != null) {
				// The clicked row stands for a group. All beans sharing its groupTransferId are
				// loaded, and the first one's filesType decides which viewer opens. An empty group
				// returns without opening anything.
				int bunchId = tfsBean.groupTransferId;

				DataSource dataSource = DataSource.getInstance(context);
				Vector<TransfersScreenBean> transferList = dataSource
						.getTransferDatasByBunchId(bunchId);
				
				TransfersScreenBean tfBean=null;
				if (transferList.size() > 0) {
					 tfBean = transferList.get(0);
				}
				if (tfBean == null) {
					return;
				}
				
				if(tfBean.filesType.equals("Photo")){
					// The viewer activities read their list and start index from static fields, so
					// these must be assigned before startActivity.
					ImageViewerActivity.imageList = transferList;
					ImageViewerActivity.counter = -1;
					
					Intent imageViewerIntent = new Intent(context,
							ImageViewerActivity.class);
					
					context.startActivity(imageViewerIntent);
				}else if(tfBean.filesType.equals("Video")){
					
					VideoPlayer.currentPosition=0;
					VideoPlayer.listOfTransfersVideos = transferList;
					Intent videoPlayerIntent = new Intent(context,
							VideoPlayer.class);
					
					context.startActivity(videoPlayerIntent);
						
				}else if(tfBean.filesType.equals("Music File")){
					
					
					// The music player gets the whole group and starts at index 0; the video
					// branch above does the same with currentPosition.
					MusicPlayerActivity.listOfTransfersMusicFiles = transferList;
					MusicPlayerActivity.currentSongIndex = 0 ;
						Intent musicPlayerIntent = new Intent(
								context, MusicPlayerActivity.class);
						
						context.startActivity(musicPlayerIntent);	
				}else if(tfBean.filesType.equals("Contact")){
					
					ContactViewerActivity.contactsList = transferList;
						Intent contactViewerIntent = new Intent(
								context, ContactViewerActivity.class);
						
						context.startActivity(contactViewerIntent);
				}else if(tfBean.filesType.startsWith("Other")){
					
					Toast.makeText(context, "Can't open this file", Toast.LENGTH_SHORT).show();
					
				
				}else{
					Toast.makeText(context, "Can't open this file", Toast.LENGTH_SHORT).show();
					}
				
				}
			 
			 
		} else if (view.getId() == R.id.device_name_panel_layout) {
			// The device panel opens TransferDetailsActivity with the client's name and UUID
			// passed as the "device_name" and "device_uuid" extras.
			String deviceName = tfsBean.clientName;
			String deviceUUID = tfsBean.clientUUID;
			Intent intent = new Intent(context,
					TransferDetailsActivity.class);
			intent.putExtra("device_name", deviceName);
			intent.putExtra("device_uuid", deviceUUID);

			context.startActivity(intent);
		}
	}

}
