/*
 * Loads thumbnails of files on remote devices in the background and shows them in ImageViews.
 * loadImage sets a placeholder, queues a key built from the client's UUID, revision number and
 * file id, and starts a worker thread running the shared QueueRunner. The runner takes items in
 * order and answers from the in-memory cache when it can. Otherwise it opens a socket to the
 * device, sends the bean's XML request and decodes a bitmap from the reply, posting results
 * through a static Handler. All state is static and shared, and getInstance has to be called
 * first, since it sets the context and memory cache that loadImage reads.
 */
package com.np.sharable.remotethumbnails;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.np.sharable.cache.ImageCache;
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
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImageThreadLoader {

	public static final String TAGlOADER = "ImageThreadLoader";
	protected boolean mPauseWork = false;

	private Bitmap mLoadingBitmap;
	private static Thread thread;
	public static Context mContext;
	public static ImageThreadLoader imageThreadLoader;

	/**
	 * Pending requests in first-in, first-out order; adds and removes lock the list itself.
	 */
	private final static ArrayList<QueueItem> Queue = new ArrayList<QueueItem>();

	/**
	 * Created without a Looper argument, so posts run on the thread that first loaded this class.
	 */
	private static final Handler handler = new Handler();

	private static QueueRunner runner = new QueueRunner();

	/**
	 * Shared by every processBitmap call: the receive loop runs while connected and not done, and
	 * closeSocket resets both.
	 */
	static boolean connected = false;
	static boolean done = false;

	private static LruCache<String, Bitmap> lruCache = null;
	public static DiskLruCache diskCache = null;

	private static final int FADE_IN_TIME = 250;
	private static boolean mFadeInBitmap = true;

	public static boolean mExitTasksEarly = false;

	public static class QueueRunner implements Runnable {
		@Override
		public void run() {

			// The drain holds the runner's monitor, so threads sharing this runner drain one after
			// another, never together.
			synchronized (this) {

				// Checked once before draining; setting the flag later does not stop a drain
				// already under way.
				if (mExitTasksEarly)
					return;

				while (Queue.size() > 0) {
					final QueueItem item;
					synchronized (Queue) {
						item = Queue.remove(0);
					}

					if (lruCache == null) {
						final int memClass = ((ActivityManager) mContext
								.getSystemService(Context.ACTIVITY_SERVICE))
								.getMemoryClass();

						// Half the memory class in megabytes, as bytes: a 64 MB class gives
						// 1024*1024*64/2 = 33554432.
						final int cacheSize = 1024 * 1024 * memClass / 2;
						lruCache = new ImageCache(mContext, cacheSize);
					}

					// A hit is posted straight to the view and skips the network.
					final Bitmap ref = lruCache.get(item.url);
					if (ref != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (item.bean != null)
									item.bean.imgView.setImageBitmap(ref);
							}
						});
						continue;
					}

					// A null result is not cached, so the view keeps its placeholder.
					final Bitmap bmp = processBitmap(item.bean);
					if (bmp != null) {
						lruCache.put(item.url, bmp);
						handler.post(new Runnable() {
							@Override
							public void run() {
								item.bean.imgView.setImageBitmap(bmp);
							}
						});
					}
				}
			}
		}
	}

	public ImageThreadLoader(Context context) {
		thread = new Thread(runner);
	}

	/**
	 * Sets the context on every call, builds the singleton once and creates missing caches. Each
	 * call also replaces the thread with a new, unstarted one, which the next loadImage starts.
	 */
	public static ImageThreadLoader getInstance(Context context) {
		mContext = context;
		if (imageThreadLoader == null) {
			imageThreadLoader = new ImageThreadLoader(mContext);
		}

		if (lruCache == null) {
			final int memClass = ((ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();

			final int cacheSize = 1024 * 1024 * memClass / 2;
			lruCache = new ImageCache(mContext, cacheSize);
		}

		if (diskCache == null) {
			try {
				// App version 1, one value per entry, 10 MB limit; if opening fails the field
				// stays null.
				diskCache = DiskLruCache.open(mContext.getCacheDir(), 1, 1,
						10 * 1024 * 1024);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		thread = new Thread(runner);
		return imageThreadLoader;
	}

	/**
	 * Always returns null; the image arrives asynchronously.
	 */
	public Bitmap loadImage(final RemoteThumbnailBean data, ImageView imageView) {
		if (data != null) {
			// Any other thumb type keeps the previous placeholder, which is null at first.
			if (data.getThumbType() == RemoteDeviceExploreAdapter.VIDEO)
				mLoadingBitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.videos);
			else if (data.getThumbType() == RemoteDeviceExploreAdapter.IMAGE)
				mLoadingBitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.photos);
			imageView.setImageBitmap(mLoadingBitmap);

			final int fileId = data.getFileId();
			// For example UUID abc, revision 2 and file id 17 give the key "abc_2_17".
			final String imageKey = data.getClient().getUUID() + "_"
					+ data.getClient().getRevisionNo() + "_" + fileId;

			final Bitmap bitmapDrawable = getBitmapFromMemCache(imageKey);

			// A cached bitmap is shown at once, yet the item is still queued; the runner then
			// finds it in the cache and posts it again.
			if (bitmapDrawable != null && imageView != null) {
				imageView.setImageBitmap(bitmapDrawable);
			}

			QueueItem item = new QueueItem();
			item.url = imageKey;
			item.bean = data;

			synchronized (Queue) {
				Queue.add(item);
			}
			// A running thread picks up the new item in its drain loop; a terminated thread cannot
			// be restarted, so a new one is built on the same runner.
			if (thread.getState() == Thread.State.NEW) {
				thread.start();
			} else if (thread.getState() == Thread.State.TERMINATED) {
				thread = new Thread(runner);
				thread.start();
			}
		}

		return null;
	}

	final class QueueItem {
		public RemoteThumbnailBean bean;
		public String url;
	}

	/**
	 * Returns null when connecting or sending fails.
	 */
	private static Bitmap processBitmap(RemoteThumbnailBean remoteThumbnailBean) {
		Bitmap bitmap = null;
		try {

			Socket socket = new Socket();
			socket.setTcpNoDelay(true);
			// thumbnail port of the remote device
			socket.connect(new InetSocketAddress(remoteThumbnailBean.client
					.getAddress(), 32187));

			connected = true;

			OutputStream mOutputStream = socket.getOutputStream();
			String messageString = remoteThumbnailBean.xml;

			ServerUtilities.sendDataToServer(mOutputStream,
					messageString.getBytes("UTF-8"));
			done = false;
			// NullPointerException and StreamCorruptedException leave both flags unchanged, so
			// receiving is tried again; the other caught errors end the loop.
			while (connected && !done) {
				try {
					bitmap = startReceiving(socket);
					if (bitmap != null) {
						closeSocket(socket);
						return bitmap;
					}

				} catch (SocketException ex) {
					done = true;
					connected = false;
					ex.printStackTrace();
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				} catch (StreamCorruptedException ex) {
					ex.printStackTrace();
				} catch (SocketTimeoutException ex) {
					done = true;
					connected = false;
					ex.printStackTrace();
				} catch (Exception ex) {
					done = true;
					connected = false;
					ex.printStackTrace();
				} catch (OutOfMemoryError oem) {
					done = true;
					connected = false;
					oem.printStackTrace();
				}
			}
			closeSocket(socket);
			return bitmap;

		} catch (IOException e) {
			connected = false;
			done = true;
		}
		return bitmap;

	}

	private static Bitmap startReceiving(Socket socket) throws IOException,
			SocketException, XmlPullParserException, OutOfMemoryError {
		Bitmap bitmap = null;
		XmlPullParser xpp = XMLPullParserReceiver
				.getXMLPullParserUsingStream(socket.getInputStream());
		if (xpp != null) {
			bitmap = processPullParseData(xpp, socket);
		}
		return bitmap;
	}

	/**
	 * Scans for a res_thumb start tag and steps one event past it before reading the attribute
	 * map. When fileid is present, bytescount is parsed; a missing or non-numeric value throws
	 * NumberFormatException, which ends processBitmap's loop. A positive count makes the image
	 * decode from the same socket stream after the header.
	 */
	public static Bitmap processPullParseData(XmlPullParser xpp, Socket socket)
			throws XmlPullParserException, IOException, OutOfMemoryError {
		Bitmap bitmap = null;
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tagName = xpp.getName();
				if ("res_thumb".equals(tagName)) {

					xpp.next();
					HashMap<String, String> valueMap = ObelixUtil
							.getXmlAttributeMap(xpp);

					if (valueMap != null && valueMap.containsKey("fileid")) {
						int bytesCount = Integer.parseInt(valueMap
								.get("bytescount"));

						if (bytesCount > 0) {
							// the image bytes follow the XML header on the same stream
							InputStream input = socket.getInputStream();

							BufferedInputStream bufferedInputStream = new BufferedInputStream(
									input);
							bitmap = BitmapFactory.decodeStream(bufferedInputStream);

							if (bitmap != null) {
								return bitmap;
							}
						}
						// The scan stops after the first matching tag whether or not decoding
						// worked.
						break;
					}
				}
			}
			eventType = xpp.next();
		}
		// Closing also clears connected, which ends processBitmap's loop when no bitmap was found.
		closeSocket(socket);
		return bitmap;
	}

	private static void closeSocket(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ex) {
			}
			// Reset even when close fails.
			connected = false;
			done = false;
		}
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored for a key wins; later ones are ignored.
		if (getBitmapFromMemCache(key) == null) {
			lruCache.put(key, bitmap);
		}
	}

	public void addBitmapToDiskCache(Bitmap bitmap, String imageKey) {
		OutputStream outputStream = null;
		DiskLruCache.Editor editor = null;
		try {
			// Entries are keyed by the decimal hash code of the image key, as in
			// getBitmapFromDiskCache, so keys with equal hash codes share one entry.
			editor = diskCache.edit(String.valueOf(imageKey.hashCode()));

			// edit returns null while the same entry is being edited, and the write is then
			// skipped.
			if (editor != null) {
				outputStream = editor.newOutputStream(0);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				editor.commit();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static Bitmap getBitmapFromMemCache(String key) {
		return lruCache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String imageKey) {
		Bitmap bitmap = null;
		try {
			// Null when no entry exists or reading fails.
			DiskLruCache.Snapshot snapshot = diskCache.get(imageKey.hashCode() + "");

			if (snapshot != null) {
				InputStream inputStream = snapshot.getInputStream(0);
				bitmap = BitmapFactory.decodeStream(inputStream);
			}

		} catch (IOException ex) {

		}
		return bitmap;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		// Static, so it affects every runner.
		mExitTasksEarly = exitTasksEarly;
	}

	public static void setImageDrawable(ImageView imageView, Bitmap drawable) {
		Drawable bitmapDrawable = new BitmapDrawable(mContext.getResources(),
				drawable);
		// Cross-fades from a ColorDrawable to the bitmap over FADE_IN_TIME, 250 ms.
		if (mFadeInBitmap) {
			final TransitionDrawable td = new TransitionDrawable(
					new Drawable[] {
							new ColorDrawable(android.R.color.transparent),
							bitmapDrawable });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageDrawable(bitmapDrawable);
		}

	}

}
