/*
 * Shows a list of transferred images one at a time, moving through them with horizontal swipes and
 * offering share, make-public and delete actions on the shown image. The list, the index counter
 * and most views are static fields. The list must therefore be assigned through the one-argument
 * constructor before the activity is created, and the static showBunchTransferDetail only works
 * once onCreate has bound its views. onCreate binds the layout, then calls switchImages once to
 * move the counter from -1 to the first image, and each later swipe reaches switchImages through
 * GestureListener. Swiping past the last image, or opening an empty list, hides the image and
 * shows the transfer detail panel instead.
 */
package com.np.sharable.viewers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.np.sharable.db.DataSource;
import com.np.sharable.util.MakePublicTask;
import com.np.sharable.util.Mime;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UiUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Vector;

public class ImageViewerActivity extends Activity implements View.OnClickListener {
	/**
	 * Set to the current instance in onCreate and passed to UiUtilities.showDeleteMessage when the
	 * delete button is pressed.
	 */
	public static Context mContext;

	/**
	 * Read in onCreate, onResume, switchImages and onClick without a null check, so it must be
	 * assigned before the activity starts; its size is re-read on every switch.
	 */
	public static Vector<TransfersScreenBean> imageList;
	public static RelativeLayout buttonLayout;
	public static TextView myTextView;
	public static ImageView myImageView;
	public static Animation shake;

	static String TAG = "IMAGE VIEWER";
	/**
	 * Starts at -1 so the first TYPE_UP call in onCreate lands on index 0. Being static, it is
	 * shared by every instance of the activity. max_count caches imageList.size() and is refreshed
	 * in switchImages.
	 */
	public static int counter = -1, max_count;
	static int TYPE_UP = 1, TYPE_DOWN = 0;
	static ImageView imageViewer;
	/**
	 * Passed to showBunchTransferDetail when switchImages cannot move the index, and that method
	 * reads its fields directly, so it must be non-null by then.
	 */
	public static TransfersScreenBean taransferScreenBeanid;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	static View view;
	static TextView deviceNameViewcol;
	static TextView transferdateViewcol;
	static TextView datecol;
	static TextView totalfilesViewcol;
	static TextView noOffiesTransferViewcol;
	ImageView okButton, cancelButton;
	Button shareButton;
	Button publicButton;
	LinearLayout shareAndPublicPanelLayout;
	TransfersScreenBean tfsBean;
	String imagePath = null;

	Toast toast;

	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener implements
			View.OnTouchListener {
		/**
		 * Distances are in pixels and velocities in pixels per second, as GestureDetector reports
		 * them. A horizontal swipe must travel more than 120 and move faster than 200, and a
		 * motion drifting more than 250 vertically is treated as vertical.
		 */
		static final int SWIPE_MIN_DISTANCE = 120;
		static final int SWIPE_MAX_OFF_PATH = 250;
		static final int SWIPE_THRESHOLD_VELOCITY = 200;
		Context context;

		public GestureListener(Context context) {
			this(context, null);
		}

		/**
		 * A detector created here is held only in the local variable; the one that feeds this
		 * listener is built in onCreate.
		 */
		public GestureListener(Context context, GestureDetector gDetector) {
			if (gDetector == null)
				gDetector = new GestureDetector(context, this);

			this.context = context;
		}

		/**
		 * Example: touch down at x=600 and lift at x=400 with velocityX=-900 and little vertical
		 * drift; 200 exceeds 120 and 900 exceeds 200, so the next image is shown. A right swipe at
		 * index 0 returns early, so switchImages is never asked to go below 0.
		 * SimpleOnGestureListener.onFling returns false, so every path reports false.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;

			float yDiff = e1.getY() - e2.getY();
			if (Math.abs(yDiff) > SWIPE_MAX_OFF_PATH) {
				if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH
						|| Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY)
					return result;
				// vertical swipes are ignored
				if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {

				} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {

				}
			} else {
				if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY)
					return result;
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
					switchImages(counter, imageViewer, TYPE_UP);

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
					if (counter != 0) {
						switchImages(counter, imageViewer, TYPE_DOWN);
					} else
						return result;
				}
			}

			result = super.onFling(e1, e2, velocityX, velocityY);
			return result;

		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;

		}
	};
	public ImageView backButton;
	ImageView deleteButton;
	TextView emptyActiveListMsgTextView;
	public TextView imageCount;

	public ImageViewerActivity() {

	}
    
	/**
	 * Assigns the static list that onCreate reads.
	 */
	public ImageViewerActivity(Vector<TransfersScreenBean> imagesList) {

		imageList = imagesList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer_layout);
		mContext = ImageViewerActivity.this;
		view = findViewById(R.id.transferdetail_layout);
		deviceNameViewcol = (TextView) findViewById(R.id.device_name_col);
		okButton = (ImageView) findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
		transferdateViewcol = (TextView) findViewById(R.id.date_col);
		totalfilesViewcol = (TextView) findViewById(R.id.total_files_col);
		noOffiesTransferViewcol = (TextView) findViewById(R.id.no_of_transfers_col);
		datecol = (TextView) findViewById(R.id.date_col);

		cancelButton = (ImageView) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);

		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(getAssets(),
				"fonts/Lato-Light.ttf");
		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getAssets(),
				"fonts/Lato-Regular.ttf");
		shareButton = (Button) findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);
		shareButton.setTypeface(SHARABLE_CUSTOM_FONT);

		publicButton = (Button) findViewById(R.id.public_button);
		publicButton.setOnClickListener(this);
		publicButton.setTypeface(SHARABLE_CUSTOM_FONT);
		shareAndPublicPanelLayout = (LinearLayout) findViewById(R.id.share_public_bottom_layout);

		myTextView = (TextView) findViewById(R.id.popnotification);
		myTextView.setVisibility(View.INVISIBLE);
		myImageView = (ImageView) findViewById(R.id.notification_icon);
		myImageView.setVisibility(View.INVISIBLE);
		buttonLayout = (RelativeLayout) findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);
		// The views and animation are handed to NotificationMessageBean and are fetched again and
		// handed over anew in onResume.
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);

		new NotificationMessageBean(
				this, R.layout.image_viewer_layout, buttonLayout, myTextView,
				myImageView, shake);

		emptyActiveListMsgTextView = (TextView) findViewById(R.id.empty_list_message);
		emptyActiveListMsgTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		emptyActiveListMsgTextView
				.setText(getString(R.string.file_not_found_to_viewer));
		emptyActiveListMsgTextView.setVisibility(View.GONE);
		imageViewer = (ImageView) findViewById(R.id.imageContainer);
		imageCount = (TextView) findViewById(R.id.imageCount);
		deleteButton = (ImageView) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);

		// With an empty list max_count is 0, so the switchImages call below takes its fallback
		// branch and shows "0/0" with the empty message.
		max_count = imageList.size();
		toast = new Toast(this);
		// This single toast is shown by switchImages whenever the index cannot move.
		toast = Toast.makeText(this, "no more photos", Toast.LENGTH_SHORT);
		
		
		Log.d(TAG, "MAX COUNT " + max_count);
		final GestureListener listener = new GestureListener(this);
		final GestureDetector gdt = new GestureDetector(this, listener);

		// Returning true keeps the view receiving the rest of each gesture after ACTION_DOWN, so
		// the detector sees the whole fling. The detector's own result is not used.
		imageViewer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gdt.onTouchEvent(event)) {
					// swiped on screen
				}
				return true;
			}
		});
		
		
		// The count argument is not read; switchImages works on the static counter directly.
		switchImages(counter, imageViewer, TYPE_UP);

		// The empty-message view gets the same detector, so swiping still works while no image is
		// shown.
		emptyActiveListMsgTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gdt.onTouchEvent(event)) {
					// swiped on screen
				}
				return true;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty list leaves nothing to delete, share or publish, so those controls are hidden
		// every time the activity resumes.
		if (imageList.size() == 0) {
			deleteButton.setVisibility(View.INVISIBLE);
			shareButton.setVisibility(View.INVISIBLE);
			publicButton.setVisibility(View.INVISIBLE);
		}

		myTextView = (TextView) findViewById(R.id.popnotification);
		if (myTextView.isShown())
			myTextView.setVisibility(View.INVISIBLE);

		myImageView = (ImageView) findViewById(R.id.notification_icon);
		if (myImageView.isShown())
			myImageView.setVisibility(View.INVISIBLE);

		buttonLayout = (RelativeLayout) findViewById(R.id.buttonlayout);
		if (buttonLayout.isShown())
			buttonLayout.setVisibility(View.INVISIBLE);

		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);

		new NotificationMessageBean(
				this, R.layout.image_viewer_layout, buttonLayout, myTextView,
				myImageView, shake);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Picks the largest of the two rounded width and height ratios, then raises it until the
	 * decoded pixel count is no more than twice the requested area. Example: 2048x1536 at 256x256
	 * gives ratios 8 and 6, so 6 is chosen. 3145728/36 is about 87381, under the cap of 131072, so
	 * 6 is returned. Images no larger than the request get 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = Math.round((float) height
					/ (float) reqHeight);
			final int halfWidth = Math.round((float) width / (float) reqWidth);
			inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;

			final float totalPixels = width * height;

			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * Reads only the bounds first, then decodes with the chosen scale. Example: 1600x1200 with
	 * 400x300 required doubles the scale to 4, since 200 is below 400 at that step, giving
	 * 400x300. Returns null when the file cannot be opened.
	 */
	public static Bitmap decodeFile(File f, int WIDTH, int HIGHT) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_WIDTH = WIDTH;
			final int REQUIRED_HIGHT = HIGHT;
			int scale = 1;

			while (true) {
				if (o.outWidth / scale / 2 >= REQUIRED_WIDTH
						&& o.outHeight / scale / 2 >= REQUIRED_HIGHT)
					scale *= 2;
				else
					break;
			}

			Bitmap bitmap = null;
			// decode with inSampleSize

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			bitmap = BitmapFactory.decodeStream(
					new FileInputStream(f), null, o2);
			
			return bitmap;

		} catch (FileNotFoundException e) {
		}
		return null;
	}
	
	/**
	 * Moves the static counter by one in the direction of type, then loads and shows the image at
	 * the new index. If the index cannot move, it shows the toast and the transfer detail panel
	 * instead.
	 */
	public void switchImages(int count, ImageView container, int type) {
		if (type == TYPE_UP && counter < max_count - 1) {
			counter++;
		} else if (type == TYPE_DOWN && counter > 0) {
			counter--;
		} else {
			// Reached when there is no next image, no previous one, or an empty list. Both
			// branches below hide the image and the share panel, then show the detail panel for
			// taransferScreenBeanid.
			toast.show();
			imageCount.setText("Image Viewer");
			if (counter != 0) {
				imageViewer.setVisibility(View.GONE);
				findViewById(R.id.deleteButton).setVisibility(View.INVISIBLE);
				findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
				shareAndPublicPanelLayout.setVisibility(View.INVISIBLE);
				shareButton.setVisibility(View.INVISIBLE);
				publicButton.setVisibility(View.INVISIBLE);
				showBunchTransferDetail(this, taransferScreenBeanid);
			} else {
				imageViewer.setVisibility(View.GONE);
				findViewById(R.id.deleteButton).setVisibility(View.INVISIBLE);
				findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
				shareAndPublicPanelLayout.setVisibility(View.INVISIBLE);
				shareButton.setVisibility(View.INVISIBLE);
				publicButton.setVisibility(View.INVISIBLE);
				showBunchTransferDetail(this, taransferScreenBeanid);
			}
			if (imageList.isEmpty()) {
				imageCount.setText("0/0");
				deleteButton.setVisibility(View.INVISIBLE);
				imageViewer.setVisibility(View.GONE);
				shareAndPublicPanelLayout.setVisibility(View.GONE);
				emptyActiveListMsgTextView.setVisibility(View.VISIBLE);

			}
		}

		// Refreshed here because the list may have changed size since the last switch.
		max_count = imageList.size();

		if (counter < max_count && counter >= 0) {
			tfsBean = imageList.get(counter);
			 BitmapFactory.Options options = new BitmapFactory.Options();
		       // The first decode only fills outWidth and outHeight, so calculateInSampleSize can
		       // size the real decode below to about 256x256.
		       options.inJustDecodeBounds = true;
		      imagePath = null;
		      if(tfsBean!=null && tfsBean.filePath!=null){
				imagePath = tfsBean.filePath;
				// For transferType 10, filePath is used as the full path; for other types, the
				// file name is appended to it, as in dir + separator + a.jpg.
				if (tfsBean.transferType != 10) {
					imagePath = imagePath + File.separator + tfsBean.fileName;
				}
		      }
			  if(imagePath != null){
				   BitmapFactory.decodeFile(imagePath, options);
			        options.inSampleSize = calculateInSampleSize(options, 256,256);
			        options.inJustDecodeBounds = false; 
			        
			        Bitmap myBitmap = BitmapFactory.decodeFile(imagePath, options);
				// decodeFile returns null for a missing or undecodable file, so the "file not
				// found" message replaces the image.
				if (null == myBitmap) {
					imageViewer.setVisibility(View.GONE);
					emptyActiveListMsgTextView.setVisibility(View.VISIBLE);
				} else {
					container.setImageBitmap(myBitmap);
					imageViewer.setVisibility(View.VISIBLE);	
					emptyActiveListMsgTextView.setVisibility(View.GONE);
					shareAndPublicPanelLayout.setVisibility(View.VISIBLE);
				}

			   }else{
				   imageViewer.setVisibility(View.GONE);
				   shareAndPublicPanelLayout.setVisibility(View.GONE);
					emptyActiveListMsgTextView.setVisibility(View.VISIBLE);
			   }
			// Shown as one-based, so counter 2 in a list of 5 reads "3/5".
			imageCount.setText((counter + 1) + "/" + max_count);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.cancelButton:
			// view is the transfer detail panel opened by showBunchTransferDetail; closing it
			// brings the action controls back only when there are images to act on.
			view.setVisibility(View.GONE);
			cancelButton.setVisibility(View.INVISIBLE);
			if (imageList.size() > 0) {
				deleteButton.setVisibility(View.VISIBLE);
				shareAndPublicPanelLayout.setVisibility(View.VISIBLE);
				shareButton.setVisibility(View.VISIBLE);
				publicButton.setVisibility(View.VISIBLE);

			} else {
				deleteButton.setVisibility(View.INVISIBLE);
				shareAndPublicPanelLayout.setVisibility(View.INVISIBLE);
				shareButton.setVisibility(View.INVISIBLE);
				publicButton.setVisibility(View.INVISIBLE);
			}
			break;

		case R.id.share_button:
			if (imageList.size() > 0)
				sendCurrentImage();
			break;
		case R.id.public_button:
			if (imageList.size() > 0)
				makePublicCurrentImage();
			break;

		case R.id.backButton:
			finish();
			break;

		case R.id.deleteButton:
			// tfsBean and imagePath were set by the last successful switchImages for this index.
			if (counter >= 0 && counter <= max_count - 1) {
				UiUtilities.showDeleteMessage(mContext,
						"Do you want to delete this file ?", tfsBean,
						imagePath);
			}
			break;
		}
	}

	/**
	 * Shares the current image
	 * 
	 */
	private void sendCurrentImage() {
		SharedItem sharedItem = getSharedItemFromBean();
		Intent transferIntent = new Intent(this, PushDeviceActivity.class);
		transferIntent.putExtra("position", 0);

		// The extra added just above makes getExtras non-null. putExtras then merges the bundle,
		// now holding "pushitem", back into the intent before PushDeviceActivity starts.
		Bundle bundle = transferIntent.getExtras();
		if (bundle != null) {
			PushItemList pushItemList = new PushItemList();
			Vector<SharedItem> vector = new Vector<SharedItem>();
			if (sharedItem != null)
				vector.add(sharedItem);

			if (vector.size() > 0) {
				pushItemList.setSharedList(vector);
				bundle.putSerializable("pushitem", pushItemList);
				transferIntent.putExtras(bundle);
				startActivity(transferIntent);

			}
		}
	}

	/**
	 * Makes the current image public
	 * 
	 */
	private void makePublicCurrentImage() {
		SharedItem sharedItem = getSharedItemFromBean();
		PushItemList pushItemList = new PushItemList();
		Vector<SharedItem> vector = new Vector<SharedItem>();
		if (sharedItem != null)
			vector.add(sharedItem);

		// The task runs only when getSharedItemFromBean produced an item; otherwise the tap does
		// nothing.
		if (vector.size() > 0) {
			pushItemList.setSharedList(vector);
			if (vector.size() > 0) {
				MakePublicTask makePublicTask = new MakePublicTask(this);

				makePublicTask.execute(pushItemList);
			}

		}
	}

	/**
	 * Builds a path only for status 4. Type 10 resolves to the Sharable folder under the public
	 * Downloads directory, and types 20 and 21 resolve to filePath plus the file name. Any other
	 * case passes null to ObelixUtil.getSharedItem, along with 3, the same value
	 * makeSelectedImagesPublic gives image MIME types.
	 */
	private SharedItem getSharedItemFromBean() {
		String completeSourceFilePath = null;

		if (tfsBean.status == 4) {
			int transType = tfsBean.transferType;
			String fileName = tfsBean.fileName;
			if (transType == 10) {
				completeSourceFilePath = Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS).getPath()
						+ File.separator
						+ "Sharable"
						+ File.separator + fileName;

			} else if (transType == 20
					|| transType == 21) {
				completeSourceFilePath = tfsBean.filePath + File.separator
						+ fileName;

			}
		}
		SharedItem sharedItem = ObelixUtil.getSharedItem(
				completeSourceFilePath,
				3);
		return sharedItem;
	}

	public void makeSelectedImagesPublic(String imagePath) {
		PushItemList pushItemList = new PushItemList();
		Vector<SharedItem> vector = new Vector<SharedItem>();
		int selectedImageId = 0;
		Mime mm = Mime.getInstance(getApplicationContext());
		File file1 = new File(imagePath);

		String filename = file1.getName();
		// Takes the text after the last dot, so photo.jpg gives jpg; a name without a dot gives
		// the whole name, since lastIndexOf returns -1.
		String ext = filename.substring(filename.lastIndexOf(".") + 1,
				filename.length());
		String imm = mm.getMime(ext);
		// The MIME prefix picks the item type: image 3, video 4, audio 2, vcf 1, and 0 for
		// anything else.
		if (imm.startsWith("image"))
			selectedImageId = 3;
		else if (imm.startsWith("video"))
			selectedImageId = 4;
		else if (imm.startsWith("audio"))
			selectedImageId = 2;
		else if (imm.startsWith("vcf"))
			selectedImageId = 1;

		Log.d("test", "base id ........"
				+ mm.getMime(filename.substring(filename.lastIndexOf(".") + 1,
						filename.length())));

		File file = new File(imagePath);
		SharedItem tempItem = new SharedItem(0, file.getName(),
				file.getParent(), file.getPath(), 1, file.isFile(), 1,
				file.lastModified(), file.length(), "", selectedImageId);
		vector.add(tempItem);
		pushItemList.setSharedList(vector);
		if (imagePath != null) {
			MakePublicTask makePublicTask = new MakePublicTask(this);
			makePublicTask.execute(pushItemList);
		} else {
			Toast.makeText(this, "Please select some images",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Static so callers without an activity reference can open the panel. It writes into the
	 * static views bound in onCreate, so that must have run first. The total file count comes from
	 * DataSource for the bean's groupTransferId.
	 */
	public static void showBunchTransferDetail(Context context,
			TransfersScreenBean tfsBean) {
		deviceNameViewcol.setText(tfsBean.clientName);
		datecol.setText(""
				+ ObelixUtil.convertMiliSecondToDate(tfsBean.clockStampTime));
		totalfilesViewcol.setText("" + 
				DataSource.getInstance(context).getBunchSize(tfsBean.groupTransferId));
		noOffiesTransferViewcol.setText("" + tfsBean.noOfTransfers);

		view.setVisibility(View.VISIBLE);
	}

}
