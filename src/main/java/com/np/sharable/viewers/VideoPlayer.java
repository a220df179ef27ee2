/*
 * Plays a list of transfer records as full-screen video on a SurfaceView, using one MediaPlayer
 * and a static index into the list. onCreate wires the views and listeners, and onResume creates a
 * fresh player. surfaceCreated starts the entry at currentPosition, and surfaceDestroyed releases
 * the player. Most state is static so that static helpers (playNextVideo, showVideoDeleteMessage,
 * showBunchTransferDetail) can reach the live activity through mContext and the static views.
 * Callers must fill listOfTransfersVideos and set currentPosition before launching, since onCreate
 * reads that entry at once. Deleting removes the record and the file, reloads the list by group
 * id, and plays whatever entry now sits at the same index.
 */
package com.np.sharable.viewers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.np.sharable.PushDeviceActivity;
import com.np.sharable.PushItemList;
import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.TransfersActivity;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.util.MakePublicTask;
import com.np.sharable.util.Mime;
import com.np.sharable.util.ObelixUtil;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Implements the surface callback so playback starts only once the drawing surface exists; a
 * single onClick dispatches every button and surface tap by view id.
 */
public class VideoPlayer extends Activity implements SurfaceHolder.Callback , View.OnClickListener {

	    /**
	     * Holds the running instance; playNextVideo casts it back to VideoPlayer, so it must be
	     * assigned in onCreate before any static helper runs.
	     */
	    public static Context mContext = null;
	    public static Animation shake = null;
		public static TextView myTextView = null;
		public static ImageView myImageView = null;
		static TextView videoName =null;

		Uri targetUri = null;
		static SurfaceView surfaceView = null;
		@SuppressWarnings("deprecation")
		static SurfaceHolder surfaceHolder = null;
		public static RelativeLayout buttonLayout = null;
		public static ImageView deleteButton = null;
		
		/**
		 * The playlist shared by all static helpers; it is replaced wholesale after a delete by a
		 * fresh query for the same group.
		 */
		public static Vector<TransfersScreenBean> listOfTransfersVideos = null;
		GestureDetector gestureDetector;
		SharableGestureDector gestureListener;
		static boolean  showTransferDetail=false;
		/**
		 * Tracks whether the header and share panel are taken to be on screen; surface taps flip
		 * it.
		 */
		static boolean  isheaderVisible = true;
		/**
		 * Index into listOfTransfersVideos used by playback, delete, share and make-public; it is
		 * reset to 0 only when it falls past the end of the list.
		 */
		public static int currentPosition = 0;
		public static TransfersScreenBean bean = null; 
		TransfersScreenBean transfersScreenBean;
		ImageView preview;
		/**
		 * Static so the static dialog and playNextVideo can drive it; a new instance is made in
		 * each onResume because surfaceDestroyed releases the old one.
		 */
		static MediaPlayer mediaPlayer;
		boolean pausing = false;
		int displayWidth;  
		int displayHeight;     
		String deleteFlag = null;
		ImageView okButton;
		static TextView emptyMsgTextView = null;
		static View view = null;
		public static RelativeLayout  shareAndPublicPanelLayout = null;
		Button shareButton;
		Button publicButton;
		public static int noOfFileTransfer = 0;
		public static String plateForm = null;
		public static String totalFiles = null;
		public static String transferDate = null;

		public static String deviceName = null;
		static TextView deviceNameViewcol = null;
		static TextView totalfilesViewcol = null;
		static TextView datecol = null;
		static TextView  noOffiesTransferViewcol = null;




		public static TransfersScreenBean tranferScreenBunchId = null;

		static RelativeLayout mLayout = null;
		static View bottomLayot = null;
		String videoPath = null;
		String songName = null;
		Typeface SHARABLE_CUSTOM_FONT = null;
		Typeface SHARABLE_HEADER_TEXT_FONT = null;

		Handler mHandler = null;
		/**
		 * Position in milliseconds saved by onPause and applied by playVideo, so a recreated
		 * surface resumes where playback stopped; it is 0 on first play.
		 */
		int seekPosition = 0;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.video_player_layout_new);
			mContext = this;
			
			deleteButton = (ImageView) findViewById(R.id.deleteButton);
			deleteButton.setOnClickListener(this);
			
			emptyMsgTextView = (TextView) findViewById(R.id.empty_msg);
			view = findViewById(R.id.transferdetail_layout);
			deviceNameViewcol = (TextView)findViewById(R.id.device_name_col);
			totalfilesViewcol = (TextView)findViewById(R.id.total_files_col);
			noOffiesTransferViewcol= (TextView)findViewById(R.id.no_of_transfers_col);
			datecol = (TextView)findViewById(R.id.date_col);
			SHARABLE_CUSTOM_FONT=Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf"); 
			emptyMsgTextView.setTypeface(SHARABLE_CUSTOM_FONT);
			videoName = (TextView) findViewById(R.id.videoTitle);
			SHARABLE_HEADER_TEXT_FONT=Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf"); 
			videoName.setTypeface(SHARABLE_HEADER_TEXT_FONT);
			okButton = (ImageView) findViewById(R.id.okButton);
			okButton.setVisibility(View.VISIBLE);
			okButton.setOnClickListener(this);
			
			
			shareButton = (Button) findViewById(R.id.share_button);
			shareButton.setOnClickListener(this);
			shareButton.setTypeface(SHARABLE_CUSTOM_FONT);
			publicButton = (Button) findViewById(R.id.public_button);
			publicButton.setOnClickListener(this);
			publicButton.setTypeface(SHARABLE_CUSTOM_FONT);
			shareAndPublicPanelLayout = (RelativeLayout)findViewById(R.id.share_public_relative_layout);
			myTextView = (TextView) findViewById(R.id.popnotification);
			myTextView.setVisibility(View.INVISIBLE);
			myImageView = (ImageView) findViewById(R.id.notification_icon);
			myImageView.setVisibility(View.INVISIBLE);
			buttonLayout = (RelativeLayout) findViewById(R.id.buttonlayout);
			buttonLayout.setVisibility(View.INVISIBLE);
			shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
			new NotificationMessageBean(this,R.layout.video_player_layout, buttonLayout, myTextView, myImageView, shake);
			ImageView back_button = (ImageView)findViewById(R.id.back);
			back_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					reLoadActivity();

				}
			});
			
			// Throws if the list is null or currentPosition is out of range, so the caller must
			// prepare both before starting this activity.
			bean = listOfTransfersVideos.get(currentPosition);
			
			mLayout = (RelativeLayout) findViewById(R.id.playerHeader);
			getWindow().setFormat(PixelFormat.UNKNOWN);
			surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			// Fixes the surface buffer at 176x144 whatever the view's size; the system scales the
			// buffer to fill the view.
			surfaceHolder.setFixedSize(176, 144);
			surfaceView.setOnClickListener(this);
			gestureListener = new SharableGestureDector(this);
			gestureDetector = new GestureDetector(this,gestureListener);
			// When the gesture detector returns true for an event, the view's own click handling
			// is skipped for it, so surface taps reach onClick only for events the detector leaves
			// unconsumed.
			surfaceView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
			
			
			
		}

		@Override
		protected void onResume() {
			super.onResume();
			mediaPlayer = new MediaPlayer();
			// On completion the player rewinds to 0 and stays paused there; it does not advance to
			// the next entry.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.seekTo(0);
				}
			});
			// Rebinds the static notification views to this instance and hides any that are still
			// showing from before the pause.
			myTextView = (TextView) VideoPlayer.this.findViewById(R.id.popnotification);
			if(myTextView.isShown()){
				myTextView.setVisibility(View.INVISIBLE);
			}
			myImageView = (ImageView) findViewById(R.id.notification_icon);
			if(myImageView.isShown()){
				myImageView.setVisibility(View.INVISIBLE);
			}
			buttonLayout = (RelativeLayout) VideoPlayer.this.findViewById(R.id.buttonlayout);
			if(buttonLayout.isShown()){
				buttonLayout.setVisibility(View.INVISIBLE);
			}
			shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
			new NotificationMessageBean(this, R.layout.video_player_layout, buttonLayout, myTextView, myImageView, shake);

		}
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		}
		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			// Nothing plays for an empty list; otherwise the entry at the shared index starts as
			// soon as the surface exists.
			if (listOfTransfersVideos.size() > 0) {
				TransfersScreenBean bean = listOfTransfersVideos.get(currentPosition);	
				playVideo(this, bean);
			}
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// After release the player cannot be reused; onResume builds a new one before the
			// surface is created again.
			mediaPlayer.release();
		}



		/**
		 * Shows the header with its timed auto-hide, then builds the path: transferType 10 uses
		 * filePath as is, and any other type joins the folder and name, so "/sdcard/x" and "a.mp4"
		 * give "/sdcard/x/a.mp4". The player is then reset, pointed at the surface and the file,
		 * prepared synchronously, moved to seekPosition and started.
		 */
		public  void playVideo(Context context,TransfersScreenBean bean) {
			handleVideoHeaderVisibility();
			if (!surfaceView.isShown() && surfaceView != null) {
				surfaceView.setVisibility(View.VISIBLE);
			}
			videoName.setText(bean.fileName);
			isheaderVisible = false;
			videoPath = bean.filePath ;
			if (bean.transferType != 10) {
				videoPath = bean.filePath + File.separator + bean.fileName;
			}

			Uri targetUri = Uri.parse(videoPath);
			try {

				// Both branches reset, which returns the player to its idle state so a new data
				// source can be set whether or not something was playing.
				if(mediaPlayer.isPlaying()){

					mediaPlayer.reset();

				}else{
					mediaPlayer.reset();
				}

				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.setDataSource(context,targetUri);
				// prepare blocks until the file is ready; seekTo and start are valid only after it
				// succeeds.
				mediaPlayer.prepare();
				mediaPlayer.seekTo(seekPosition);
				mediaPlayer.start();


			} catch (IllegalArgumentException e) {
				Toast.makeText(mContext, getString(R.string.unable_to_play_video_file), Toast.LENGTH_LONG).show();
				e.printStackTrace();

				if (surfaceView.isShown() && surfaceView != null) {
					surfaceView.setVisibility(View.INVISIBLE);
				}
			} catch (IllegalStateException e) {
				Toast.makeText(mContext, getString(R.string.unable_to_play_video_file), Toast.LENGTH_LONG).show();
				e.printStackTrace();

				if (surfaceView.isShown() && surfaceView != null) {
					surfaceView.setVisibility(View.INVISIBLE);
				}
			} catch (IOException e) {
				Toast.makeText(mContext, getString(R.string.unable_to_play_video_file), Toast.LENGTH_LONG).show();
				e.printStackTrace();

				if (surfaceView.isShown() && surfaceView != null) {
					surfaceView.setVisibility(View.INVISIBLE);
				}
			}catch (NullPointerException e) {
				Toast.makeText(mContext, getString(R.string.unable_to_play_video_file), Toast.LENGTH_LONG).show();
				e.printStackTrace();

				if (surfaceView.isShown() && surfaceView != null) {
					surfaceView.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				Toast.makeText(mContext, getString(R.string.unable_to_play_video_file), Toast.LENGTH_LONG).show();
				e.printStackTrace();
				if (surfaceView.isShown() && surfaceView != null) {
					surfaceView.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void onClick(View v) {
			// A tap on a visible header hides it and the share panel at once; a tap on a hidden
			// one shows both again and schedules a new 10-second hide.
			if(v.getId() == R.id.surfaceview){
				if (isheaderVisible) {
					mLayout.setVisibility(View.GONE);
					shareAndPublicPanelLayout.setVisibility(View.GONE);
					isheaderVisible = false;

				}else if(!isheaderVisible){
					handleVideoHeaderVisibility();
					isheaderVisible = true;
				}
			}else if (v.getId() == R.id.deleteButton) {
			
				// Pausing first lets Cancel, or Back, in the dialog resume playback with start();
				// the file deleted is videoPath from the last playVideo call.
				try {
					if(mediaPlayer != null){
					mediaPlayer.pause();
					}
					if (bean != null) {

						bean = listOfTransfersVideos.get(currentPosition);				
						showVideoDeleteMessage(mContext, getString(R.string.delete_file_text), bean,videoPath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 

			} else if(v.getId() == R.id.okButton){
				// Closes the transfer detail panel opened by showBunchTransferDetail and resumes
				// the playback it paused.
				view.setVisibility(View.GONE);
				if(!mediaPlayer.isPlaying()){
				mediaPlayer.start();
				}
			} else if (v.getId() == R.id.share_button) {
				try {
					sendCurrentVideo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (v.getId() == R.id.public_button) {
				try {
					makePublicCurrentVideo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
		}

		@Override
		protected void onPause() {
			super.onPause();
			// Saves the position before pausing so the next playVideo can seek back to it; the
			// player may be in a state where these calls throw, and any exception is ignored so
			// pausing never fails.
			try {
			seekPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
			} catch (IllegalStateException e) {
			}catch (Exception e) {
			}

		}

		@Override
		public void onBackPressed() {
			super.onBackPressed();
			// After the default handling finishes this screen, TransfersActivity is brought
			// forward with CLEAR_TOP, which drops any activities stacked above it.
			reLoadActivity();
		}

		/**
		 * Takes the extension after the last dot ("clip.mp4" gives "mp4", while a name without a
		 * dot gives the whole name) and maps the MIME prefix to a type id: image 3, video 4, audio
		 * 2, vcf 1, anything else 0. A one-item list is then handed to MakePublicTask.
		 */
		public void makeSelectedImagesPublic(String filePath) {
			PushItemList itemList = new PushItemList();
			Vector<SharedItem> itemVector = new Vector<SharedItem>();
			int fileTypeId = 0;
			Mime mime = Mime.getInstance(getApplicationContext());
			File f = new File(filePath);
			String fileName = f.getName();
			String etx = fileName.substring(
					fileName.lastIndexOf(".") + 1, fileName.length());
			String fileMimeType = mime.getMime(etx);
			if (fileMimeType.startsWith("image")) {
				fileTypeId = 3;
			} else if (fileMimeType.startsWith("video")) {
				fileTypeId = 4;
			} else if (fileMimeType.startsWith("audio")) {
				fileTypeId = 2;
			} else if (fileMimeType.startsWith("vcf")) {
				fileTypeId = 1;
			}
			SharedItem shareItem = new SharedItem(0, f.getName(), f.getParent(),
					f.getPath(), 1, f.isFile(),
					1,f.lastModified(),f.length(),"",fileTypeId);
			itemVector.add(shareItem);
			itemList.setSharedList(itemVector);
			if (filePath != null) {
				new MakePublicTask(this).execute(itemList);
			} else {
				Toast.makeText(this, "Please select some images", 0).show();
			}
		}
		/**
		 * Stops and releases rather than pausing, and only while playing; the player is unusable
		 * afterwards until onResume creates a new one.
		 */
		public void pauseMediaPlayer() {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		}

		/**
		 * Runs after a delete with the refreshed list and an unchanged index, so the entry that
		 * followed the deleted one, now shifted into its slot, plays next. An index past the end
		 * wraps to 0: with three entries, deleting the one at position 2 leaves size 2, and 2 > 1
		 * resets to 0. An empty list shows the empty message and hides the surface and the delete
		 * button.
		 */
		public  static void playNextVideo(){
			VideoPlayer activityInstance = (VideoPlayer) mContext;
			int videoListSize = listOfTransfersVideos.size();
			if(currentPosition <= videoListSize-1){
				mediaPlayer.stop();
			}else {
				currentPosition = 0;

			}
			if (videoListSize == 0) {
				videoName.setText("Play list empty");
				surfaceView.setVisibility(View.GONE);
				emptyMsgTextView.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
			} else {
				if (videoListSize != 0){
					surfaceView.setVisibility(View.VISIBLE);
					emptyMsgTextView.setVisibility(View.GONE);
					activityInstance.playVideo(mContext, listOfTransfersVideos.get(currentPosition));
				}
				if(currentPosition == videoListSize){
					showTransferDetail = true;
				}
			}
		}

		public void reLoadActivity(){
			// CLEAR_TOP returns to an existing TransfersActivity in the task instead of stacking a
			// new copy above this screen.
			Intent transferActivityIntent = new Intent(this, TransfersActivity.class);
			transferActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(transferActivityIntent);
		}

		/**
		 * On OK, removes the record by transferId, deletes the file at path, reloads the playlist
		 * by groupTransferId and moves on through playNextVideo. Cancel and Back restart the
		 * paused player, and any exception there is ignored.
		 */
		public static void showVideoDeleteMessage(Context activity, String message, final TransfersScreenBean bean, final String path) {
			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.setMessage(message);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK" ,  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					DataSource.getInstance(mContext).removeTransfer(bean.transferId);
					new File(path).delete();
					isheaderVisible = false;
					listOfTransfersVideos = DataSource.getInstance(mContext).getTransferDatasByBunchId(bean.groupTransferId);

					playNextVideo();
				} 
			}); 
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel" ,  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						mediaPlayer.start();
					} catch (Exception e) {
					}
				}
			});
			alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean retVal = false;
					// Acts only on the key release of a Back press that was not cancelled, so one
					// press resumes playback once; returning true consumes the key.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && ! event.isCanceled()) {
						retVal = true;
						try {
							mediaPlayer.start();
							dialog.cancel();
						} catch (Exception e) {
						}
					}
					return retVal;

				}
			});

			alertDialog.show(); 
		}

		/**
		 * Shows both panels and hides them 10000 ms (10 s) later. Each call posts on a new Handler
		 * without cancelling earlier posts, so a hide left over from a previous call can fire
		 * sooner than 10 s after a later call.
		 */
		public void handleVideoHeaderVisibility(){
			mLayout.setVisibility(View.VISIBLE);
			shareAndPublicPanelLayout.setVisibility(View.VISIBLE);
			mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mLayout.setVisibility(View.GONE);
					shareAndPublicPanelLayout.setVisibility(View.GONE);
				}
			}, 10000);
			
		}


		/**
		 * Putting "position" first makes getExtras non-null. getExtras returns a copy, so the
		 * serialized list is added to that copy and merged back with putExtras; PushDeviceActivity
		 * starts only when a SharedItem was built.
		 */
		private void sendCurrentVideo() {
			SharedItem item = getSharedItemFromBean();

			Intent intent = new Intent(this, PushDeviceActivity.class);
			intent.putExtra("position", 0);
			Bundle extras = intent.getExtras();
			if (extras != null) {
				PushItemList itemList = new PushItemList();
				Vector<SharedItem> itemVector = new Vector<SharedItem>();
				if (item != null) {
					itemVector.add(item);
				}
				if (itemVector.size() > 0) {
					itemList.setSharedList(itemVector);
					extras.putSerializable("pushitem", itemList);
					intent.putExtras(extras);
					startActivity(intent);
				}
			}
		}

		/**
		 * Starts MakePublicTask with a one-item list, and only when the current entry yields a
		 * SharedItem.
		 */
		private void makePublicCurrentVideo() {
			SharedItem item = getSharedItemFromBean();
			PushItemList itemList = new PushItemList();
			Vector<SharedItem> itemVector = new Vector<SharedItem>();
			if (item != null) {
				itemVector.add(item);
			}

			if (itemVector.size() > 0) {
				itemList.setSharedList(itemVector);
				if (itemVector.size() > 0) {
					new MakePublicTask(this).execute(itemList);
				}
			}
		}
		/**
		 * A path is built only for status 4: type 10 maps to the public Downloads folder under
		 * "Sharable" plus the file name, and types 20 and 21 join filePath and fileName. Any other
		 * status or type leaves the path null, and that null is passed on to getSharedItem.
		 */
		private SharedItem getSharedItemFromBean() {
			String completeImagePath = null;
			TransfersScreenBean bean = listOfTransfersVideos
					.get(currentPosition);
			if (bean.status == 4) {
				int transType = bean.transferType;
				String fileName = bean.fileName;
				if (transType == 10) {
					completeImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() 
							+ File.separator + "Sharable" 
							+ File.separator + fileName;
				} else if (transType == 20 || transType == 21) {
					completeImagePath = bean.filePath + File.separator + fileName;
				}
			}
			SharedItem item = ObelixUtil.getSharedItem(completeImagePath, 4);
			return item;
		}

		/**
		 * Pauses playback and fills the detail columns from the bean; the total file count comes
		 * from a database query on the group id, and the panel stays open until OK hides it and
		 * resumes playback.
		 */
		public static void showBunchTransferDetail(Context context,TransfersScreenBean bean){
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			deviceNameViewcol.setText(bean.clientName);
			datecol.setText(""+ ObelixUtil.convertMiliSecondToDate(bean.clockStampTime));
			totalfilesViewcol.setText(""+DataSource.getInstance(context).getBunchSize(bean.groupTransferId));
			noOffiesTransferViewcol.setText(""+bean.noOfTransfers);
			view.setVisibility(View.VISIBLE);
		}
	}
