/*
 * Asks one remote client for its file list over a TCP request and walks the user from a loading
 * dialog to the remote file list screen. The UI thread shows the dialog, schedules a timeout and
 * clears the shared client lists before the background step connects, sends the request and reads
 * XML replies until a "res_lof" response arrives. That response is parsed, broadcast with the
 * client attached, and the socket is closed, which ends the read loop. The static context, dialog
 * and cancel flag are shared with the timeout task and decide in onPostExecute whether the file
 * list activity opens.
 */
package com.np.sharable.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.np.sharable.ObelixClient;
import com.np.sharable.RemoteDeviceFileListActivity;
import com.np.sharable.handsshake.XMLPullParser;
import com.np.sharable.handsshake.XMLPullParserReceiver;
import com.np.sharable.logger.Logger;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.RemoteDeviceConstants;
import com.np.sharable.util.UiUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Async Task Class To Request List Of Files from Client
 *
 */
public class RequestClientLofTask extends AsyncTask<Object, Void, Void> {

	/** Save Context Reference **/
	public static Context mContext;

	/** Client Socket **/
	private Socket socket;

	/** Remote Address **/
	private String remoteAddress;

	/** buffer used to store request data which will eventually send to client **/
	private char[] requestdata;

	private InputStream is;

	/**
	 * Set to true by the timeout task or by a failed connect; once true, onPostExecute cancels the
	 * task instead of opening the file list. The constructor resets it for each new request.
	 */
	static boolean isCancelled;

	/** Define Progress Bar **/
	public static ProgressDialog progress;

	/** Define ObelixClient **/
	private volatile ObelixClient mClient;

	/** Define and Initialize Progress Bar **/
	ProgressBar mProgressBar;

	/** Define and Initialize Timer **/
	Timer mTimer;

	/**
	 * Holds the 5000 ms timeout delay until the request is sent, then is overwritten with the send
	 * timestamp.
	 */
	private long requestSentTime;

	private Logger logger;

	/**
	 * Together with connected and socket, decides whether doInBackground keeps calling
	 * startReceiving.
	 */
	private boolean done;

	private boolean connected;

	/**
	 * Only appears in the log lines of this class.
	 */
	private volatile int fileId;

	/** Start Date **/
	Date startTime;

	/**
	 * Store client request and display progress bar
	 *
	 * @param context - context object
	 * @param client - object of selected client
	 * @param data - request data
	 */
	public RequestClientLofTask(Context context, ObelixClient client,
			char[] data) {

		mContext = context;
		requestdata = data;
		mClient = client;
		requestSentTime = 5000;
		mProgressBar = new ProgressBar(mContext);
		mTimer = new Timer();
		RequestClientLofTask.isCancelled = false;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

		RequestClientLofTask.progress = new ProgressDialog(mContext);
		UiUtilities.startLoading(mContext, RequestClientLofTask.progress, "Connecting " + mClient.getName());

		// The timeout fires 5000 ms from now unless the connect-failure handler or onPostExecute
		// cancels the timer first.
		mTimer.schedule(new ScheduleTimer(), requestSentTime);

		// Empties the shared client lists so entries from an earlier request are not shown with
		// this one.
		RemoteDeviceConstants.clientImageList.clear();
		RemoteDeviceConstants.clientVideoList.clear();
		RemoteDeviceConstants.clientAudioList.clear();
		RemoteDeviceConstants.clientContactList.clear();
		RemoteDeviceConstants.clientOtherFileList.clear();
	}

	@Override
	protected Void doInBackground(Object... params) {

		// close socket here on starting new thread
		closeSocketChannel();

		remoteAddress = mClient.getAddress();

		try {
			startTime = new Date();
			ObelixUtil.printLog(logger, "LOF Request for child of folder Id: " + fileId + "\t to Address : " + remoteAddress + "\tInitiated on : " + startTime);
			socket = new Socket();
			socket.setTcpNoDelay(true);
			// Waits up to 20000 ms for the connection; any failure here leaves connected false and
			// takes the "not available" branch below.
			socket.connect(new InetSocketAddress(remoteAddress, ServerConstants.SERVER_PORT ), 20000);
			ObelixUtil.printLog(logger, "LOF Request for child of folder Id: " + fileId + "\t to Address : " + remoteAddress + "\tSent on : " + new Date() + "\tin : " + ObelixUtil.dateDiff(startTime, new Date()));

			ServerUtilities.sendDataToServer(socket.getOutputStream(), requestdata);
			// The timer was scheduled with the earlier 5000 value, so this reassignment does not
			// move the timeout.
			requestSentTime = System.currentTimeMillis();
			is = socket.getInputStream();
			connected = true;
		} catch (UnknownHostException uhe) {
			ObelixUtil.printLog(logger, this.getClass().toString() + uhe);
		} catch (IOException ioe) {
			ObelixUtil.printLog(logger, this.getClass().toString() + ioe);
		} catch (Exception e) {
			ObelixUtil.printLog(logger, this.getClass().toString() + e);
		}

		if (!connected) {
			ObelixUtil.printLog(logger, "Selected Client no Longer Available");
			// Dialog and message calls are posted to the main looper because doInBackground runs
			// on a worker thread.
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {

				public void run() {
					RequestClientLofTask.isCancelled = true;
					mTimer.cancel();
					mTimer.purge();
					UiUtilities.stopLoading(progress);
					UiUtilities.showMessage(mContext, "Device Not Available");
				}
			});
		} else {
			// Each pass reads one reply; the loop stops when an exception sets done or when
			// closeSocketChannel, called after a "res_lof" reply, clears socket and connected.
			while (connected && !done && socket != null) {
				try {
					startReceiving();
				} catch (SocketException se) {
					ObelixUtil.printLog(logger, this.getClass().getName() + " : " + "Client Disconneted : SocketException : " + se.toString());
					done = true;
				} catch (NullPointerException e) {
					ObelixUtil.printLog(logger, "NullPointerException " );
					done = true;
				} catch (StreamCorruptedException e) {
					ObelixUtil.printLog(logger, "StreamCorruptedException " );
					done = true;
				} catch (XmlPullParserException xmlse) {
					ObelixUtil.printLog(logger, this.getClass().getName() + " : " + "XmlPullParserException : " + xmlse.toString());
					done = true;
				} catch (IOException ioe) {
					ObelixUtil.printLog(logger, this.getClass().getName() + " : " + "IOException : " + ioe.toString());
					done = true;
				} catch (Exception e) {
					ObelixUtil.printLog(logger, this.getClass().getName() + " : " + "Exception : " + e.toString());
					done = true;
				}
			}
			closeSocketChannel();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		super.onPostExecute(result);

		// Opens the file list only if neither the timeout nor the connect failure flagged the
		// request as cancelled.
		if (!RequestClientLofTask.isCancelled) {
			mTimer.cancel();
			mTimer.purge();
			UiUtilities.stopLoading(progress);
			Intent i = new Intent(mContext, RemoteDeviceFileListActivity.class);
			mContext.startActivity(i);
		} else {
			cancel(true);
		}
	}

	/**
	 * Builds a pull parser over the socket stream and advances to the first start tag; a "res_lof"
	 * tag is parsed into the client's file data and announced, while any other tag just returns so
	 * the caller reads again. A null parser or a document with no start tag also returns without
	 * changing state.
	 */
	private void startReceiving() throws IOException, XmlPullParserException {

		ObelixUtil.printLog(logger, "In LOF Start Recieving.." + ObelixUtil.dateDiff(startTime, new Date()));

		XmlPullParser xpp = XMLPullParserReceiver.getXMLPullParserUsingStream(is);

		if (xpp != null) {

			int eventType;
			eventType = xpp.getEventType();
			ObelixUtil.printLog(logger, "Event.." + eventType + "....End Doc1");

			while (eventType != XmlPullParser.END_DOCUMENT) {

				ObelixUtil.printLog(logger, "Time.." + ObelixUtil.dateDiff(startTime, new Date()));
				if (eventType == XmlPullParser.START_TAG) {

					String tagName = xpp.getName();

					if ("res_lof".equals(tagName)) {

						Date strt = new Date();
						ObelixUtil.printLog(logger, "Lof Response recieved at:" + strt.getTime());
						ObelixUtil.printLog(logger, "Time taken in getting the response.." + ObelixUtil.dateDiff(startTime, strt));
						// Passes this device's local address so the parser can relate the response
						// to the current connection.
						XMLPullParser.parseAndUpdateLOFXML(xpp, socket.getLocalAddress().getHostAddress(), mClient);
						Intent i = new Intent(ServerChannel.BROADCAST_ACTION_LOF);
						i.putExtra("client", mClient);
						mContext.sendBroadcast(i);
						ObelixUtil.printLog(logger, "Time takes in Parsing and displaying LOF :" + ObelixUtil.dateDiff(strt, new Date()));
						// Closing here clears socket and connected, which ends the caller's
						// receive loop after this reply.
						closeSocketChannel();
					}
					// only the first start tag is examined per call
					return;
				}
				eventType = xpp.next();
			}
		}
	}

	/**
	 * Called before connecting, after a "res_lof" reply and after the read loop, so every path
	 * leaves the task with no socket and both loop flags cleared; close errors are ignored.
	 */
	public void closeSocketChannel() {

		ObelixUtil.printLog(logger, "In Socket close..");
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {

			} finally {
				socket = null;
			}
		}
		done = false;
		connected = false;
	}

	/**
	 * Runs on the Timer thread: the dialog is cancelled directly, while the cancel flag and the
	 * user message are posted to the main thread.
	 */
	static class ScheduleTimer extends TimerTask {

		private Handler mHandler = new Handler(Looper.getMainLooper());
		@Override
		public void run() {
			RequestClientLofTask.progress.cancel();
			mHandler.post(new Runnable() {

				public void run() {
					RequestClientLofTask.isCancelled = true;
					UiUtilities.stopLoading(progress);
					UiUtilities.showMessage(mContext, "Device is not responding. Please try again after some time.");
				}
			});
		}
	}
}
