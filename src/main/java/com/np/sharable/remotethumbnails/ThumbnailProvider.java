/*
 * Answers thumbnail requests that arrive as XML on a socket. addNewTask hands each request to a
 * pool of two threads. Each task reads the request attributes and compares the requested revision
 * with the local profile's LOF_REVISION_NO. It then looks up the shared file by id, builds an
 * image or video thumbnail, and writes back a res_thumb XML header, followed by the PNG bytes when
 * a thumbnail exists. The static mContext is set by each constructor call and is read by every
 * task.
 */
package com.np.sharable.remotethumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.np.sharable.ImageConstants;
import com.np.sharable.SharedItem;
import com.np.sharable.db.DataSource;
import com.np.sharable.server.ServerUtilities;
import com.np.sharable.util.Mime;
import com.np.sharable.util.ObelixUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThumbnailProvider {

	static String TAG = "Thumbnail Provider";
	ScheduledExecutorService workers = Executors.newScheduledThreadPool(5);
	ExecutorService executor = Executors.newFixedThreadPool(2);

	ThreadPoolExecutor mDecodeThreadPool;

	final int KEEP_ALIVE_TIME;
	final TimeUnit KEEP_ALIVE_TIME_UNIT;

	int NUMBER_OF_CORES;

	LinkedBlockingQueue<Runnable> mDecodeWorkQueue;
	static Context mContext;

	static ThumbnailProvider mThumbnailProvider;

	/**
	 * Creates the shared provider on the first call and keeps that call's context. Later calls
	 * return the same object and do not store their context.
	 */
	public static ThumbnailProvider getInstance(Context context) {

		if (mThumbnailProvider == null) {
			mThumbnailProvider = new ThumbnailProvider(context);
		}
		return mThumbnailProvider;
	}

	public ThumbnailProvider(Context context) {

		mContext = context;

		KEEP_ALIVE_TIME = 0;

		KEEP_ALIVE_TIME_UNIT = TimeUnit.MILLISECONDS;

		NUMBER_OF_CORES = 2;

		// The queue is bounded at 128. Once both threads are busy and 128 tasks wait, execute
		// throws RejectedExecutionException under the default policy.
		mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>(128);

		// Core and maximum size are both two, so the zero keep-alive never shrinks the pool.
		mDecodeThreadPool = new ThreadPoolExecutor(NUMBER_OF_CORES, // Initial
																	// pool size
				NUMBER_OF_CORES, // Max pool size
				KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mDecodeWorkQueue);
	}

	static Runnable task;

	/**
	 * The task advances the parser on a pool thread, so the caller should not read the same parser
	 * while the task runs.
	 */
	public void addNewTask(XmlPullParser xpp, Socket socket) {

		task = new ProviderTask(xpp, socket);

		mDecodeThreadPool.execute(task);

	}

	private class ProviderTask implements Runnable {

		Socket socket;
		XmlPullParser xpp;

		public ProviderTask(XmlPullParser xpp, Socket socket) {

			this.socket = socket;
			this.xpp = xpp;
		}

		@Override
		public void run() {

			InetAddress localAddress = socket.getLocalAddress();

			int lof_Revision_No = DataSource.getInstance(mContext)
					.getUserProfile().LOF_REVISION_NO;
			// A request without revisionno keeps -1 and gets errorcode 1 unless the profile
			// revision is also -1.
			int revisionNo = -1;
			String ip = null;

			HashMap<String, String> xmlMap = ObelixUtil
					.getXmlAttributeMap(xpp);

			if (xmlMap.containsKey("revisionno")) {
				// A non-numeric value throws NumberFormatException, which nothing here catches, so
				// the task ends without replying.
				revisionNo = Integer.parseInt(xmlMap
						.get("revisionno"));
			}

			ip = xmlMap.get("ip");

			StringBuilder xmlBuilder = new StringBuilder();

			int fileId = 0;

			Bitmap bm = null;
			byte[] byteArray = null;

			int byteCount = 0;

			// Only serve thumbnails for the current revision
			if (revisionNo == lof_Revision_No) {

				int width = 0;
				int height = 0;

				if (xmlMap.containsKey("width")) {

					width = Integer.parseInt(xmlMap.get("width"));
				} else {
					width = ImageConstants.IMAGE_WIDTH;
				}

				if (xmlMap.containsKey("height")) {
					height = Integer.parseInt(xmlMap
							.get("height"));
				} else {
					height = ImageConstants.IMAGE_HEIGHT;
				}

				// Zero or negative sizes fall back to the defaults, so width="0" becomes
				// IMAGE_WIDTH.
				if (width <= 0) {
					width = ImageConstants.IMAGE_WIDTH;
				}

				if (height <= 0) {
					height = ImageConstants.IMAGE_HEIGHT;
				}

				try {
					// Moves to the next element, whose fileid is read below. Parse errors are only
					// printed, and the attributes are then read from wherever the parser stands.
					xpp.next();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				HashMap<String, String> xmlFileMap = ObelixUtil
						.getXmlAttributeMap(xpp);

				String file_id = null;

				if ((file_id = xmlFileMap
						.get("fileid")) != null) {
					
					// fileId stays 0 in the reply when the file element has no fileid.
					fileId = Integer.parseInt(file_id);

					SharedItem localItem = DataSource.getInstance(mContext)
							.getMyFileById(fileId);

					if (localItem != null) {
						Mime mime = Mime.getInstance(mContext);
						// The first character of the extension is dropped before the MIME lookup,
						// so an empty extension makes substring throw.
						String fileType = mime.getMime(localItem.getFileExt()
								.substring(1));

						if (fileType.startsWith("image")) {

							System.currentTimeMillis();

							// Requests up to 96x96 use MICRO_KIND and larger ones use MINI_KIND.
							// For example, 96x80 gets micro and 120x96 gets mini. Types that are
							// neither image nor video leave bm null.
							if (width <= 96 && height <= 96) {
								bm = Mime.getImageThumbnail(localItem,
										ImageConstants.MICRO_KIND);
							} else {
								bm = Mime.getImageThumbnail(localItem,
										ImageConstants.MINI_KIND);
							}

						} else if (fileType.startsWith("video")) {

							if (width <= 96 && height <= 96) {
								bm = Mime.getVideoThumbnail(localItem,
										ImageConstants.MICRO_KIND);
							} else {
								bm = Mime.getVideoThumbnail(localItem,
										ImageConstants.MINI_KIND);
							}
						}
					}

				}

				if (bm != null) {

					System.currentTimeMillis();

					// Resizes only when neither side equals 96. A 120x96 request is sent as the
					// thumbnail comes, while 200x150 is resized to 200x150.
					if (width != 96 && height != 96) {

						bm = Utils.resizeBitmap(bm, width, height);
					}

					ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument has no effect. The bitmap is
					// recycled right after compressing and must not be used again.
					bm.compress(Bitmap.CompressFormat.PNG, 100,
							bytearrayoutputstream);
					bm.recycle();
					byteArray = bytearrayoutputstream.toByteArray();
					
					// Sent as bytescount so the receiver knows how many raw bytes follow the
					// header.
					byteCount = byteArray.length;
				
					xmlBuilder.append("<res_thumb");
					xmlBuilder.append(" ip=\"");
					// Reports this side's local socket address. The requester's ip is used only
					// for the raw payload send.
					xmlBuilder.append(localAddress.getHostAddress()).append("\"");

					xmlBuilder.append(" revisionno=\"");
					xmlBuilder.append(revisionNo).append("\">");

					xmlBuilder.append("<file");

					xmlBuilder.append(" fileid=\"");
					xmlBuilder.append(fileId).append("\"");

					xmlBuilder.append(" bytescount=\"");
					xmlBuilder.append(byteCount).append("\"");

					// error code 0: thumbnail follows
					xmlBuilder.append(" errorcode=\"");
					xmlBuilder.append(0).append("\"");
					xmlBuilder.append(" />");

					xmlBuilder.append("</res_thumb>");

				} else {

					// Errorcode 2 with bytescount 0 covers a missing fileid, an unknown id, an
					// unsupported type or a failed thumbnail.
					xmlBuilder.append("<res_thumb");
					xmlBuilder.append(" ip=\"");
					xmlBuilder.append(localAddress.getHostAddress()).append("\"");

					xmlBuilder.append(" revisionno=\"");
					xmlBuilder.append(revisionNo).append("\">");

					xmlBuilder.append("<file");

					xmlBuilder.append(" fileid=\"");
					xmlBuilder.append(fileId).append("\"");

					xmlBuilder.append(" bytescount=\"");
					xmlBuilder.append(byteCount).append("\"");

					// error code 2: no thumbnail for the requested file
					xmlBuilder.append(" errorcode=\"");
					xmlBuilder.append(2).append(
							"\" />");

					xmlBuilder.append("</res_thumb>");
				}

			} else {

				// The file element is never read on a revision mismatch, so fileid and bytescount
				// are both 0.
				xmlBuilder.append("<res_thumb");
				xmlBuilder.append(" ip=\"");
				xmlBuilder.append(localAddress.getHostAddress()).append("\"");

				xmlBuilder.append(" revisionno=\"");
				xmlBuilder.append(revisionNo).append("\">");

				xmlBuilder.append("<file");

				xmlBuilder.append(" fileid=\"");
				xmlBuilder.append(fileId).append("\"");

				xmlBuilder.append(" bytescount=\"");
				xmlBuilder.append(byteCount).append("\"");

				// error code 1: requested revision does not match
				xmlBuilder.append(" errorcode=\"");
				xmlBuilder.append(1)
						.append("\" />");

				xmlBuilder.append("</res_thumb>");
			}


			String strXML = xmlBuilder.toString();
			
			OutputStream os = null;
			try {
				os = socket.getOutputStream();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

			try {
				// The header goes out first. The socket is not closed here.
				ServerUtilities.sendDataToServer(os,
						strXML.getBytes("UTF-8"));
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			
			// Raw bytes follow only when a thumbnail was encoded, after a 50 ms pause. They are
			// sent without the framing that sendDataToServer applies.
			if (byteCount > 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				try {
					ServerUtilities.sendDataToServerWithoutAppending(os,
							byteArray, ip);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Wraps the bitmap in a drawable and measures it through getBitmapSize. A null bitmap gives 0.
	 */
	private static int getImageByteCount(Bitmap bitmap) {

		int byteCount = 0;

		if (bitmap != null) {

			BitmapDrawable value = new BitmapDrawable(mContext.getResources(),
					bitmap);

			if (value != null) {

				int bitmapSize = getBitmapSize(value);

				byteCount += bitmapSize;
			}
		}

		return byteCount;
	}

	/**
	 * Uses getByteCount where Utils reports Honeycomb MR1 or later, and otherwise rowBytes times
	 * height. For example, 96 rows of 384 bytes give 36864.
	 */
	public static int getBitmapSize(BitmapDrawable value) {
		Bitmap bitmap = value.getBitmap();

		if (Utils.hasHoneycombMR1()) {
			return bitmap.getByteCount();
		} else {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}

}
