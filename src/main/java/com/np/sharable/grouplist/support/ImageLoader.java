/*
 * Loads MediaStore micro thumbnails for RemoteThumbnailBean items into ImageViews, with one
 * process-wide instance and an in-memory LRU cache keyed by thumbnail type and holder id.
 * loadImage serves cached drawables directly. Otherwise it cancels any in-flight task on that view
 * that is loading a different bean, installs an AsyncDrawable that holds a placeholder and a weak
 * reference to a new BitmapWorkerTask, and runs the task on DUAL_THREAD_EXECUTOR. The worker
 * blocks while work is paused, fetches and caches the bitmap, and binds it only if the view's
 * current AsyncDrawable still points to that worker. setExitTasksEarly makes running and queued
 * tasks skip their work and drop their results.
 */
package com.np.sharable.grouplist.support;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.np.sharable.R;
import com.np.sharable.adapter.RemoteDeviceExploreAdapter;
import com.np.sharable.remotethumbnails.AsyncTask;
import com.np.sharable.remotethumbnails.RecyclingBitmapDrawable;
import com.np.sharable.remotethumbnails.RemoteThumbnailBean;
import com.np.sharable.remotethumbnails.ThumbnailProvider;
import com.np.sharable.remotethumbnails.Utils;

import java.lang.ref.WeakReference;

public class ImageLoader {
	private static Context mContext;

	public static ImageLoader mImageLoader;
	
	static String TAG = "ImageLoader";

	private LruCache<String, BitmapDrawable> mImageCache;

	private Bitmap mLoadingBitmap;

	protected Resources mResources;

	private boolean mFadeInBitmap = true;

	private boolean mExitTasksEarly = false;
	protected boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();

	private static final int FADE_IN_TIME = 250;// ms;

	/**
	 * Replaces the static context on every call, even when the instance already exists.
	 */
	public static ImageLoader getInstance(Context context) {
		mContext = context;
		if (mImageLoader == null)
			mImageLoader = new ImageLoader();

		return mImageLoader;
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				// Wakes workers blocked in the wait loop in doInBackground so they re-check the
				// pause and cancel state.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Unpausing lets waiting workers proceed far enough to see the exit flag and finish
		// without loading.
		setPauseWork(false);
	}

	public void loadImage(RemoteThumbnailBean data, ImageView imageView) {
		if (data == null) {
			return;
		}
		// The cache is created lazily on the first load. It holds half the memory class in bytes,
		// and each entry is weighed by ThumbnailProvider.getBitmapSize.
		if (mImageCache == null) {
			// Get how much memory this device has
			ActivityManager am = ((ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE));

			int memoryClass = am.getMemoryClass();

			// Convert from MB to bytes
			memoryClass *= 1024 * 1024;

			mImageCache = new LruCache<String, BitmapDrawable>(
					memoryClass /2 /* cacheSize */) {
				@Override
				protected int sizeOf(String key, BitmapDrawable value) {
					return ThumbnailProvider.getBitmapSize(value);
				}
			};

		}

		// Decoded on every call for video and image types. Any other type keeps the previous
		// placeholder, which is null before the first video or image.
		if(data.getThumbType() == RemoteDeviceExploreAdapter.VIDEO)
			mLoadingBitmap= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.videos);
		else if(data.getThumbType() == RemoteDeviceExploreAdapter.IMAGE)
		{
			mLoadingBitmap= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.photos);
		}

		BitmapDrawable value = null;
		if(mImageCache!=null)
			value = mImageCache.get(data.getThumbType() +"_"+ data.holder.id);
		if (value != null) {
			// Bitmap found in memory cache
			imageView.setImageDrawable(value);
		} else if (cancelPotentialWork(data, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources,
					mLoadingBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR,data);
		}
	}

	private class BitmapWorkerTask extends
	AsyncTask<RemoteThumbnailBean, Void, BitmapDrawable> {

		private RemoteThumbnailBean data;
		/**
		 * Weak, so a queued or running task does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected BitmapDrawable doInBackground(RemoteThumbnailBean... params) {
			// Stays null until the task starts running. cancelPotentialWork therefore cancels a
			// queued task even when it holds the same bean.
			data = params[0];
			Bitmap bitmap = null;
			BitmapDrawable drawable = null;

			synchronized (mPauseWorkLock) {
				// cancel(true) interrupts this thread. The swallowed InterruptedException just
				// loops back, and the loop then exits because isCancelled is true.
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}

			if (bitmap == null && !isCancelled()
					&& getAttachedImageView() != null && !mExitTasksEarly) {
				// Skipped when the view has been rebound to another task or collected, so no stale
				// thumbnails are fetched.
				bitmap = processBitmap(params[0],data.getThumbType());
			}

			if (bitmap != null) {
				if (Utils.hasHoneycomb()) {
					// Running on Honeycomb or newer, so wrap in a standard BitmapDrawable
					drawable = new BitmapDrawable(mResources, bitmap);
				} else {
					// Running on Gingerbread or older, so wrap in a RecyclingBitmapDrawable
					// which will recycle automagically
					drawable = new RecyclingBitmapDrawable(mResources, bitmap);
				}

				// Stored from the background thread; the support LruCache synchronizes its own
				// operations.
				mImageCache.put(data.getThumbType()+"_"+data.holder.id, drawable);
			}

			return drawable;
		}

		/**
		 * Uses holder.id as the MediaStore row id. Types other than video and image return null,
		 * so nothing is cached or shown for them.
		 */
		private Bitmap processBitmap(RemoteThumbnailBean remoteThumbnailBean, int type) {
			Bitmap bitmap = null;
			if(type == RemoteDeviceExploreAdapter.VIDEO)
			{
				bitmap = MediaStore.Video.Thumbnails.getThumbnail( 
						mContext.getContentResolver(), 
						remoteThumbnailBean.holder.id,
						MediaStore.Video.Thumbnails.MICRO_KIND, 
						null);
			}
			else if(type == RemoteDeviceExploreAdapter.IMAGE)
			{
				bitmap = MediaStore.Images.Thumbnails.getThumbnail( 
						mContext.getContentResolver(), 
						remoteThumbnailBean.holder.id,
						MediaStore.Images.Thumbnails.MICRO_KIND, 
						null);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(BitmapDrawable value) {
			if (isCancelled() || mExitTasksEarly) {
				value = null;
			}

			final ImageView imageView = getAttachedImageView();
			// getAttachedImageView returns null when the view has since been rebound, so a late
			// result never overwrites a newer binding.
			if (value != null && imageView != null) {
				setImageDrawable(imageView, value);
			}
		}

		@Override
		protected void onCancelled(BitmapDrawable value) {
			super.onCancelled(value);
			synchronized (mPauseWorkLock) {
				// Releases any workers still waiting on the pause lock so they can observe
				// cancellation.
				mPauseWorkLock.notifyAll();
			}
		}

		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			// If the view was collected, getBitmapWorkerTask(null) returns null and the comparison
			// fails, so this also yields null.
			if (this == bitmapWorkerTask) {
				return imageView;
			}

			return null;
		}
	}

	public static boolean cancelPotentialWork(RemoteThumbnailBean data,
			ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final RemoteThumbnailBean bitmapData = bitmapWorkerTask.data;
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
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
		}
		return null;
	}

	private void setImageDrawable(ImageView imageView, Drawable drawable) {
		// Fades from a ColorDrawable first layer to the loaded drawable over FADE_IN_TIME, which
		// is 250 ms.
		if (mFadeInBitmap) {
			// Transition drawable with a transparent drawable and the final
			// drawable
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(android.R.color.transparent), drawable });

			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}

	/**
	 * A custom Drawable that will be attached to the imageView while the work
	 * is in progress. Contains a reference to the actual worker task, so that
	 * it can be stopped if a new binding is required, and makes sure that only
	 * the last started worker task can bind its result.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak, so the drawable does not keep a finished task alive. After collection,
		 * getBitmapWorkerTask returns null and the view counts as having no pending work.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		/**
		 * @return The actual {@link BitmapWorkerTask}
		 *         associated with this {@link AsyncDrawable}.
		 */
		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}
}
