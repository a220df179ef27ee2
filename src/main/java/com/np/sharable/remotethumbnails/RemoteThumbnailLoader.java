package com.np.sharable.remotethumbnails;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.np.sharable.R;
import com.np.sharable.adapter.RemoteDeviceExploreAdapter;
import com.np.sharable.handsshake.XMLPullParserReceiver;
import com.np.sharable.server.ServerUtilities;
import com.np.sharable.util.ObelixUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RemoteThumbnailLoader {

	static String TAG = "ImageLoader";
	private static final int FADE_IN_TIME = 250;
	private static Context mContext;
	public static RemoteThumbnailLoader mRemoteThumbnailLoader;

	private Bitmap mLoadingBitmap;

	private boolean mFadeInBitmap = true;
	private boolean mExitTasksEarly = false;
	protected boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();

	protected Resources mResources;

	private static LruCache<String, BitmapDrawable> cache = null;
	public static DiskLruCache diskCache = null;

	public static RemoteThumbnailLoader getInstance(Context context) {
		mContext = context;
		if (mRemoteThumbnailLoader == null) {
			mRemoteThumbnailLoader = new RemoteThumbnailLoader();
		}
		if (cache == null) {
			final int memClass = ((ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();
			// Budget is half the app's memory class in bytes, e.g. a memory class of 32 gives
			// 1024*1024*32/2 = 16777216; sizeOf must report sizes in the same unit.
			final int cacheSize = 1024 * 1024 * memClass / 2;
			cache = new LruCache<String, BitmapDrawable>(cacheSize) {
				@Override
				protected int sizeOf(String key, BitmapDrawable value) {
					return ThumbnailProvider.getBitmapSize(value);
				}
			};
		}
		if (diskCache == null) {
			try {
				// App version 1, one value per entry, 10485760 bytes (10 MiB) maximum; on failure
				// diskCache stays null and the next getInstance call tries again.
				diskCache = DiskLruCache.open(mContext.getCacheDir(),
						1, 1, 10485760);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mRemoteThumbnailLoader;
	}

	/**
	 * Pause any ongoing background work. This can be used as a temporary
	 * measure to improve performance. For example background work could be
	 * paused when a ListView or GridView is being scrolled using a
	 * {@link android.widget.AbsListView.OnScrollListener} to keep scrolling
	 * smooth.
	 * <p>
	 * If work is paused, be sure setPauseWork(false) is called again before your
	 * fragment or activity is destroyed (for example during
	 * {@link android.app.Activity#onPause()}), or there is a risk the
	 * background thread will never finish.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * Set whether the background thread should be told to exit early. Ongoing
	 * work will continue until it's done, but no new work will be scheduled to
	 * load and processes images in the background thread.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		// Wakes paused tasks so they can see the exit flag.
		mExitTasksEarly = exitTasksEarly;
		setPauseWork(false);
	}

	public void loadImage(RemoteThumbnailBean data, ImageView imageView) {

		if (data != null) {

			// Other thumb types keep whichever placeholder the previous call set.
			if (data.getThumbType() == RemoteDeviceExploreAdapter.VIDEO) {
				mLoadingBitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.videos);
			} else if (data.getThumbType() == RemoteDeviceExploreAdapter.IMAGE) {
				mLoadingBitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.photos);
			}

			// The revision number is part of the key, so a new revision misses the cache instead
			// of showing an old thumbnail.
			String imageKey = data.client.getUUID() + "_"
					+ data.client.getRevisionNo() + "_" + data.fileId ;

			BitmapDrawable value = getBitmapFromMemCache(imageKey);

			if (value != null && imageView != null) {

				imageView.setImageDrawable(value);

			} else if (cancelPotentialWork(data, imageView)) {

				final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
				final AsyncDrawable asyncDrawable = new AsyncDrawable(
						mResources, mLoadingBitmap, task);
				imageView.setImageDrawable(asyncDrawable);

				task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, data);
			}
		}
	}

	/**
	 * Returns true if the current download has been canceled or if there was no
	 * download in progress on this image view. Returns false if the download in
	 * progress deals with the same data. The download is not stopped in that
	 * case.
	 */
	public static boolean cancelPotentialWork(RemoteThumbnailBean data,
			ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final RemoteThumbnailBean bitmapData = bitmapWorkerTask.data;
			// If bitmapData is not yet set or it differs from the new data
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress.
				Log.i(TAG,
						"cancelPotentialWork - work is already in progress for"
								+ " "+ data.fileId);
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();

			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		} else {
			Log.d(TAG, "ImageView is NULL");
		}
		return null;
	}

	private void setImageDrawable(ImageView imageView, Drawable drawable) {
		if (mFadeInBitmap) {

			// Fades from a transparent layer to the bitmap over FADE_IN_TIME ms.
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(android.R.color.transparent), drawable });

			imageView.setImageDrawable(td);

			td.startTransition(FADE_IN_TIME);

		} else {
			imageView.setImageDrawable(drawable);
		}
	}

	public void addBitmapToMemoryCache(String key, BitmapDrawable bitmap) {

		// The first drawable stored for a key is kept.
		if (getBitmapFromMemCache(key) == null) {
			cache.put(key, bitmap);
		}

	}

	public void addBitmapToDiskCache(Bitmap bitmap, String key) {

		try {

			// DiskLruCache only accepts short keys of lowercase letters, digits, '_' and '-', so
			// the key's hashCode is used as a decimal string, possibly negative; keys with equal
			// hashes share one entry.
			DiskLruCache.Editor editor = diskCache.edit(""+key.hashCode());

			if (editor != null) {

				OutputStream os = editor.newOutputStream(0);

				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

				// edit returns null while another edit of the same key is open, and then nothing
				// is written.
				editor.commit();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return cache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		Bitmap bitmap = null;
		try {

			DiskLruCache.Snapshot snapshot = diskCache.get(""+key.hashCode());
			
			if (snapshot != null) {
				// A missing entry, failed decode or IOException all return null, read as a cache
				// miss.
				bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
			}

		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * A custom Drawable that will be attached to the imageView while the work
	 * is in progress. Contains a reference to the actual worker task, so that
	 * it can be stopped if a new binding is required.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak, so the placeholder does not keep a finished task alive.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	private class BitmapWorkerTask extends
			AsyncTask<RemoteThumbnailBean, Void, BitmapDrawable> {
		private RemoteThumbnailBean data;
		/**
		 * Weak, so a pending task does not keep a destroyed view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected BitmapDrawable doInBackground(RemoteThumbnailBean... params) {

			data = params[0];

			Log.i(TAG, "doInBackground - data  "+ data);

			Bitmap bitmap = null;
			BitmapDrawable drawable = null;

			boolean fromCache = true;

			String imageKey = data.client.getUUID() + "_"
					+ data.client.getRevisionNo() + "_" + data.fileId;

			// If this task has not been cancelled, the ImageView is still
			// there and the "exit early" flag is not set, fetch the thumbnail
			// from the remote device
			if (fromCache) {

				// Wait here if work is paused and the task is not cancelled
				synchronized (mPauseWorkLock) {
					// Loop rather than a single wait, so the flags are re-read after every
					// wake-up; setPauseWork(false) and onCancelled both notify.
					while (mPauseWork && !isCancelled()) {
						try {
							mPauseWorkLock.wait();
						} catch (InterruptedException e) {
						}
					}
				}

				// Skips the network fetch when the view has been recycled for other data or tasks
				// are exiting early.
				if (fromCache && !isCancelled()
						&& getAttachedImageView() != null && !mExitTasksEarly) {

					bitmap = processBitmap(data);
				}

				if (bitmap != null) {
					if (Utils.hasHoneycomb()) {
						drawable = new BitmapDrawable(mResources, bitmap);
					} else {
						drawable = new RecyclingBitmapDrawable(mResources,
								bitmap);
					}

					// Cached even if the task is cancelled afterwards, so a later request for the
					// same key hits memory.
					addBitmapToMemoryCache(
							imageKey,
							drawable);
				}
			}

			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable value) {
			// Drop the result if the task was cancelled or told to exit early
			if (isCancelled() || mExitTasksEarly) {
				value = null;
			}

			final ImageView imageView = getAttachedImageView();
			if (value != null && imageView != null) {
				setImageDrawable(imageView, value);
			}
		}

		@Override
		protected void onCancelled(BitmapDrawable value) {
			super.onCancelled(value);
			synchronized (mPauseWorkLock) {
				// Wakes a cancelled task blocked in the pause loop so it can re-check isCancelled
				// and finish.
				mPauseWorkLock.notifyAll();
			}
		}

		/**
		 * Returns the ImageView this task was started for, or null if it is
		 * gone.
		 */
		private ImageView getAttachedImageView() {
			// The view may since have been rebound to a newer task; only the task its
			// AsyncDrawable still points to may update it.
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (this == bitmapWorkerTask) {
				return imageView;
			}
			return null;
		}
	}

	boolean connected = false;
	boolean done = false;

	private Bitmap processBitmap(RemoteThumbnailBean remoteThumbnailBean) {

		Bitmap bitmap = null;
		Socket socket = null;

		try {
			socket = new Socket();
			// Disables Nagle so the small request is sent immediately.
			socket.setTcpNoDelay(true);
			socket.connect(new InetSocketAddress(remoteThumbnailBean.client
					.getAddress(), 32187));
			connected = true;

			OutputStream mOutputStream = socket.getOutputStream();

			ServerUtilities.sendDataToServer(mOutputStream,
					remoteThumbnailBean.xml.getBytes("UTF-8"));

			done = false;

			while (connected && !done) {

				try {
					bitmap = startReceiving(socket);
					
					if(bitmap!=null){
						break;
					}
					
				} catch (SocketException se) {

					done = true;
					connected = false;
					se.printStackTrace();
				} catch (NullPointerException se) {
					se.printStackTrace();
				} catch (StreamCorruptedException se) {
					se.printStackTrace();
				} catch (SocketTimeoutException se) {

					done = true;
					connected = false;
					se.printStackTrace();
				} catch (Exception e) {
					done = true;
					connected = false;
					e.printStackTrace();
				} catch (OutOfMemoryError oem) {
					done = true;
					connected = false;
					oem.printStackTrace();
				}
			}

		} catch (IOException e) {
			connected = false;
			done = true;
		} finally {
			// Runs on every path, closing the socket and resetting both flags.
			closeSocket(socket);
		}

		return bitmap;
	}

	private Bitmap startReceiving(Socket socket) throws IOException,
			SocketException, XmlPullParserException, OutOfMemoryError {

		Bitmap bitmap = null;
		XmlPullParser xpp = XMLPullParserReceiver
				.getXMLPullParserUsingStream(socket.getInputStream());

		if (xpp != null) {
			bitmap = processPullParseData(xpp, socket);
		}

		return bitmap;
	}

	public Bitmap processPullParseData(XmlPullParser xpp, Socket socket)
			throws XmlPullParserException, IOException, OutOfMemoryError {

		Bitmap bitmap = null;
		
		int event = xpp.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {

				String name = xpp.getName();

				if ("res_thumb".equals(name)) {

					// The attributes come from the event after res_thumb, not from res_thumb
					// itself.
					xpp.next();
					
					HashMap<String, String> valueMap = ObelixUtil.getXmlAttributeMap(xpp);

					if (valueMap.containsKey("fileid")
							&& valueMap != null) {

						// A missing or non-numeric bytescount throws NumberFormatException, which
						// ends the receive loop in processBitmap.
						int bytesCount = Integer.parseInt(valueMap
								.get("bytescount"));

						if (bytesCount > 0) {

							// The image bytes follow the XML on the same socket; bytescount only
							// gates decoding and does not limit how much is read.
							InputStream is = socket.getInputStream();
							BufferedInputStream bufferedInputStream = new BufferedInputStream(
									is);
							bitmap = BitmapFactory
									.decodeStream(bufferedInputStream);
							
							if(bitmap!=null){
								return bitmap;
							}
						}

						// Parsing stops after the first res_thumb carrying fileid, whether or not
						// decoding succeeded.
						break;
					}
				}
			}

			event = xpp.next();
		}

		// Closing here also clears connected, so processBitmap's loop ends instead of retrying
		// after a response that held no image.
		closeSocket(socket);
		return bitmap;

	}

	private void closeSocket(Socket socket) {

		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			connected = false;
			done = false;
		}

	}
}
