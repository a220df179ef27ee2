/*
 * Loads thumbnails of remote files into ImageViews on a background thread. Each lookup tries a
 * shared in-memory LRU cache, then a disk LRU cache, and only on a miss opens a TCP socket to the
 * client's address. It sends the request XML, reads a res_thumb reply and decodes the image bytes
 * that follow it into a Bitmap, which is then stored in both caches. loadBitmap is the entry
 * point: it shows a placeholder, cancels an older task bound to the same view if that task asked
 * for different XML, binds the new task to the view through an AsyncDrawable and runs it with the
 * file id from the view's tag. Both caches and mContext are set only by the Context constructor,
 * so an instance must be built that way before any loading runs.
 */
package com.np.sharable.remotethumbnails;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.np.sharable.ObelixClient;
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

public class ThumbnailWorkerTask extends AsyncTask<String, Void, BitmapDrawable>{

	/**
	 * Shared by every task, and sized in bytes rather than entry count through sizeOf below.
	 */
	private static LruCache<String, Bitmap> cache = null;

	/**
	 * Entries are keyed by the decimal string of the image key's hashCode, not by the key itself.
	 */
	public static DiskLruCache diskCache = null;
	
	/**
	 * Static and overwritten by each Context constructor; doInBackground uses it to build
	 * drawables.
	 */
	static Context mContext;

	static String TAG = "ThumbnailWorkerTask";

	/**
	 * Read and written under mPauseWorkLock and shared by all tasks, so a single pause stops every
	 * pending network load.
	 */
	protected static boolean mPauseWork = false;

	private static boolean mExitTasksEarly = false;

	BitmapDrawable drawable;

	private String fileId = "";

	long oldTime;

	Bitmap thumb;

	/**
	 * processPullParseData also reads the raw image bytes from this socket, and closeSocket sets
	 * it back to null.
	 */
	Socket socket;

	String req_xml;

	ObelixClient client;

	/**
	 * Together with done, this keeps the receive loop in doInBackground going until the exchange
	 * ends or fails.
	 */
	boolean connected = false;

	boolean done = false;


	/**
	 * Held weakly so that a pending task does not keep the view, client or request alive;
	 * onPostExecute reads them back.
	 */
	private final WeakReference<ImageView> weakImageReference;

	private final WeakReference<ObelixClient> weakObelixClientReference;
	
	private final WeakReference<String> weakXmlReference;


	private static final Object mPauseWorkLock = new Object();


	/**
	 * Builds the shared caches once, at the first call. The weak references are left empty, so an
	 * instance made this way never binds to a view itself and serves only as the loader that calls
	 * loadBitmap.
	 */
	public ThumbnailWorkerTask(Context context) {

		mContext = context;

		if (cache == null) {

			final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

			final int memClass = activityManager.getMemoryClass();

			// The budget is half the per-app memory class, converted from MB to bytes: a memory
			// class of 64 gives 1024*1024*64/2 = 33,554,432 bytes.
			final int cacheSize = 1024 * 1024 * memClass / 2;

			cache = new LruCache<String, Bitmap>(cacheSize) {

				@Override
				protected int sizeOf(String key, Bitmap bitmap) {

					// Returns the byte size of the bitmap; for example, a 100x100 ARGB_8888 bitmap
					// has 400 row bytes * 100 rows = 40,000.
					return bitmap.getRowBytes() * bitmap.getHeight();

				}
			};

		}


		if(diskCache == null)
			try 
		{
				// Opens with app version 1, one value per entry and a 10 MiB limit (10,485,760
				// bytes). If opening fails, diskCache stays null and the next Context constructor
				// tries again.
				diskCache =  DiskLruCache.open(mContext.getCacheDir(), 1, 1, 10*1024*1024);
		}
		catch (IOException e) 
		{
				e.printStackTrace();
		}	

		weakImageReference = new WeakReference<ImageView>(null);
		weakObelixClientReference = new WeakReference<ObelixClient>(null);
		weakXmlReference = new WeakReference<String>(null);

	}

	/**
	 * Leaves the static caches and mContext untouched, so it depends on an earlier Context
	 * constructor having set them.
	 */
	public ThumbnailWorkerTask(ObelixClient client, ImageView imageView, String req_xml) {

		this.client = client;
		this.req_xml = req_xml;

		weakImageReference = new WeakReference<ImageView>(imageView);
		weakObelixClientReference = new WeakReference<ObelixClient>(client);
		weakXmlReference = new WeakReference<String>(req_xml);
	}

	public void setPauseWork(boolean pause) {

		synchronized (mPauseWorkLock) {

			mPauseWork = pause;

			if (!mPauseWork) {

				// Wakes every task blocked in doInBackground's wait loop so that each one rechecks
				// the flag.
				mPauseWorkLock.notifyAll();

			}
		}
	}


	public void setExitTasksEarly(boolean exit) {

		mExitTasksEarly = exit;

		// Unpauses so that no task stays blocked in the wait loop after the exit flag is set.
		setPauseWork(false);
	}


	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}

	@Override
	protected BitmapDrawable doInBackground(String... params) 
	{
	
		oldTime = System.currentTimeMillis();

		thumb = null;
		
		fileId = params[0];
		
		BitmapDrawable drawable = null;
		
		// A client UUID of "u1", revision 3 and file "42" give the key "u1_3_42", so a new
		// revision misses any older cached thumbnail.
		final String imageKey = client.getUUID()+"_"+client.getRevisionNo()+"_"+fileId;

		if (mExitTasksEarly) 
		{
			// Only marks the task as cancelled; the cache lookup below still runs, and the
			// isCancelled check skips the network step.
			cancel(true);
		}

		thumb = getBitmapFromCache(imageKey);

		if (thumb != null)
		{
			drawable = getDrawableFromBitmap(mContext, thumb);	
		}
		else
		{
			synchronized (mPauseWorkLock) 
			{
				// An InterruptedException is swallowed, and the loop checks the flag again and
				// keeps waiting while paused.
				while (mPauseWork) 
				{
					try 
					{
						mPauseWorkLock.wait();
					} 
					catch (InterruptedException e) 
					{
					
					}
				}
			}

			if (!isCancelled()) 
			{
				try 
				{

					socket = new Socket();				
					socket.setTcpNoDelay(true);
					// The 60-second timeout applies to reads inside startReceiving and ends in the
					// SocketTimeoutException handler below.
					socket.setSoTimeout(60000);
					socket.connect(new InetSocketAddress(client.getAddress(), 32187));

					connected = true;

					OutputStream mOutputStream = socket.getOutputStream();

					ServerUtilities.sendDataToServer(mOutputStream, req_xml.getBytes("UTF-8"));

					InputStream is = socket.getInputStream();

					done = false;

					// Parses replies until a handler sets done or clears connected; closeSocket,
					// run after each parse, clears connected and so ends the loop.
					while(connected && !done)
					{
						try 
						{	

							startReceiving(is);							
						}
						catch (SocketException e) 
						{			
							done = true;
							connected = false;
						}
						catch (NullPointerException se) 
						{
							se.printStackTrace();
						}
						catch (StreamCorruptedException se) 
						{
							se.printStackTrace();
						}
						catch (SocketTimeoutException se) 
						{
							done = true;
							connected = false;
							se.printStackTrace();
						}
						catch (Exception e) 
						{
							done = true;
							connected = false;	 
							e.printStackTrace();
						}
						catch (OutOfMemoryError oem) 
						{
							done = true;
							connected = false;
							oem.printStackTrace();
						}
					}
				
				}
				catch (IOException e) 
				{
					connected = false;
					done = true;
				}				
			}

			// Only a bitmap that decoded successfully is stored, in both memory and disk, under
			// the same key that was looked up.
			if(thumb != null)
			{
				addBitmapToCache(imageKey, thumb);
		
				drawable = getDrawableFromBitmap(mContext, thumb);	
			}
		}		
		
		return drawable;
	}

	public Bitmap getBitmapFromCache(String key)
	{
		Bitmap bitmap = null;

		bitmap = getBitmapFromMemCache(key);

		if (bitmap == null)
		{
			// A disk hit is copied back into both tiers so that the next lookup is served from
			// memory.
			bitmap = getBitmapFromDiskCache(key);
			if (bitmap != null)
			{
				addBitmapToCache(key, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Each tier is checked before it is written, so an entry already present is never overwritten.
	 */
	public void addBitmapToCache(String key, Bitmap bitmap) 
	{
		// Add to memory cache

		if (getBitmapFromMemCache(key) == null) 
		{
			addBitmapToMemoryCache(key, bitmap);
		}

		// Also add to disk cache
		if (getBitmapFromDiskCache(key) == null) 
		{
			addBitmapToDiskCache(bitmap, key);
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable bitmap) 
	{

		// A cancelled task discards its result so that it cannot paint over a newer request.
		if (isCancelled()) 
		{
			bitmap = null;
		}

		if (weakImageReference != null && bitmap != null)
		{
			final ImageView imageView = weakImageReference.get();
						
			final ObelixClient client = weakObelixClientReference.get();
			
			final String xml = weakXmlReference.get();
			
			// Finds the task currently attached to the view's AsyncDrawable; the client and xml
			// arguments are not used in that lookup.
			final ThumbnailWorkerTask bitmapWorkerTask =
					getBitmapWorkerTask(client, imageView, xml);
			// Only set the image if this task is still the one bound to the view
			if (this == bitmapWorkerTask && imageView != null) 
			{			
				imageView.setImageDrawable(bitmap);			
			}
		}
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) 
	{
		if (getBitmapFromMemCache(key) == null) 
		{
			cache.put(key, bitmap);
		}
	}

	public void addBitmapToDiskCache(Bitmap bitmap, String key)
	{
		try
		{   
			// edit returns null while another edit of the same entry is open, and the write is
			// then skipped.
			DiskLruCache.Editor editor=diskCache.edit(""+key.hashCode());

			if(editor!=null)
			{
				OutputStream out= editor.newOutputStream(0);
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				editor.commit();
			}			
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	public Bitmap getBitmapFromMemCache(String key) 
	{
		return cache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String key) 
	{

		DiskLruCache.Snapshot snapshot = null;

		Bitmap bitmap = null;

		try 
		{			
			// The snapshot is closed in the finally block; an IOException yields null, just as a
			// miss does.
			snapshot = diskCache.get(""+key.hashCode());

			if (snapshot != null) 
			{
				bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));				
			}
		}
		catch (IOException e) 
		{
		}
		finally
		{
			if (snapshot != null)
			{
				snapshot.close();
			}
		}

		return bitmap;
	}

	/*
	 * Returns the task attached to the image view's drawable, or null if there
	 * is none.
	 */
	private static ThumbnailWorkerTask getBitmapWorkerTask(ObelixClient client, ImageView imageView, String req_xml)
	{
		if (imageView != null)
		{
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) 
			{
				final AsyncDrawable downloadedDrawable = (AsyncDrawable) drawable;
				return downloadedDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/*
	 * Returns true if a previous task on this image view was cancelled or if
	 * there was none. Returns false if the same request is already in progress.
	 */
	public static boolean cancelPotentialWork(ObelixClient client, ImageView imageView, String req_xml)
	{
		final ThumbnailWorkerTask bitmapWorkerTask = getBitmapWorkerTask(client, imageView, req_xml);

		if (bitmapWorkerTask != null)
		{			

			final String bitmapData = bitmapWorkerTask.req_xml;
			
			
			// Tasks are told apart only by their request XML, so an identical string means the
			// same work is already running.
			if (!bitmapData.equals(req_xml)) 
			{
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			}
			else 
			{
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	private BitmapDrawable getDrawableFromBitmap(Context contect, Bitmap bitmap)
	{		
		BitmapDrawable bitmapDrawable = null;

		// A null bitmap yields a null drawable, which onPostExecute then ignores.
		if (bitmap != null) 
		{
			if (Utils.hasHoneycomb()) 
			{
				// Use BitmapDrawable in newer versions			
				bitmapDrawable = new BitmapDrawable(mContext.getResources(), thumb);
			}
			else 
			{
				// Older versions use a recycling-aware drawable class
				bitmapDrawable = new RecyclingBitmapDrawable(mContext.getResources(), thumb);
			}
		}

		return bitmapDrawable;
	}

	public  void loadBitmap(ImageView imageView, ObelixClient mClient, String mReq_xml, int type)
	{
		this.client = mClient;

		this.req_xml = mReq_xml;

		// The view's tag holds the file id, which the new task receives as params[0].
		String fileId = (String) imageView.getTag();

		Bitmap bmap = null;

		// Placeholders are kept in the same memory cache under "def_img" and "def_vid"; any other
		// type leaves bmap null.
		if(type == RemoteDeviceExploreAdapter.IMAGE)
		{
			bmap = cache.get("def_img");

			if(bmap == null)
			{
				bmap = BitmapFactory.decodeResource(imageView.getResources(), R.drawable.photos);
				cache.put("def_img", bmap);
			}
		}
		else if(type == RemoteDeviceExploreAdapter.VIDEO)
		{
			bmap = cache.get("def_vid");

			if(bmap == null)
			{
				bmap = BitmapFactory.decodeResource(imageView.getResources(), R.drawable.videos);
				cache.put("def_vid", bmap);
			}
		}

		if (cancelPotentialWork(mClient, imageView, mReq_xml)) 
		{

			final ThumbnailWorkerTask task = new ThumbnailWorkerTask(mClient, imageView, mReq_xml);
			// The AsyncDrawable shows the placeholder and links the view to its task for
			// cancelPotentialWork and onPostExecute.
			final AsyncDrawable asyncDrawable =	new AsyncDrawable(imageView.getResources(), bmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(fileId);

		}
	}
	
	/**
	 * Skips events until a res_thumb start tag, advances one event and reads that event's
	 * attributes, then decodes the bitmap from the socket's raw stream. The socket is closed
	 * whatever happens.
	 */
	public  void processPullParseData(XmlPullParser xpp) throws XmlPullParserException, IOException, OutOfMemoryError
	{
		thumb = null;
		
		int eventType = xpp.getEventType();
		
		while (eventType != XmlPullParser.END_DOCUMENT) 
		{
			if(eventType == XmlPullParser.START_TAG) 
			{
				String tagName = xpp.getName();
				if("res_thumb".equals(tagName))
				{
					xpp.next();
					
					HashMap<String, String> valueMap = ObelixUtil.getXmlAttributeMap(xpp);

					if(valueMap.containsKey("fileid"))
					{
						if(valueMap != null)
						{
							// A missing or non-numeric bytescount throws NumberFormatException,
							// which doInBackground's general Exception handler treats as the end
							// of the exchange.
							int bytesCount = Integer.parseInt(valueMap.get("bytescount"));
							if(bytesCount > 0)
							{
								InputStream is = socket.getInputStream();
								BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
								// bytesCount only acts as a gate here; the decoder reads from the
								// stream without being limited to that many bytes.
								thumb = BitmapFactory.decodeStream(bufferedInputStream);
								
							}
							break;
						}
					}
				}
			}
			eventType = xpp.next();
		}
		
		closeSocket();
		
	}
	
	private void closeSocket()
	{
		// The null check makes repeated calls harmless once the socket has been cleared.
		if (socket != null) 
		{
	        try 
	        {
	        	socket.close();
	        }
	        catch(IOException ioe) 
	        {
	            
	        }
	        finally 
	        {
	            socket = null;
	        }
	       
	        connected = false;
	        done = false;
		}
	}
	
	private void startReceiving(InputStream is) throws IOException, SocketException, XmlPullParserException, OutOfMemoryError
	{
		// When no parser can be made, nothing is read and the caller's loop simply runs again.
		XmlPullParser xpp = XMLPullParserReceiver.getXMLPullParserUsingStream(is);
		
		if(xpp != null)
		{
			processPullParseData(xpp);
		}
		
	}

	/**
	 * A placeholder drawable that holds a weak reference back to the task loading the real image,
	 * so the view does not keep a finished task alive.
	 */
	public static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<ThumbnailWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, ThumbnailWorkerTask bitmapWorkerTask) 
		{
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<ThumbnailWorkerTask>(bitmapWorkerTask);
		}

		public ThumbnailWorkerTask getBitmapWorkerTask() 
		{
			return bitmapWorkerTaskReference.get();
		}
	}
}
