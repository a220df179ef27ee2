/*
 * Backs the remote-device list view from a static Vector shared with setRemoteDeviceList. It draws
 * each row's name and favorite icon. When getView meets an offline client, it posts a task that
 * removes that client from the shared list and signals a change. Tapping a row's favorite icon
 * sends an unfavorite or mark-favorite XML request to the client on TCP port 32187 from a
 * background thread. The client's favorite status picks which request is sent. A sent mark request
 * arms a Timer, kept in RemoteDeviceActivity.reqFavTimerHashMap, which MarkFavoriteTimer clears
 * after 302 seconds.
 */
package com.np.sharable.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.np.sharable.Application;
import com.np.sharable.ClientListModel;
import com.np.sharable.ObelixClient;
import com.np.sharable.R;
import com.np.sharable.RemoteDeviceActivity;
import com.np.sharable.bean.ProfileBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;
import com.np.sharable.server.FavoriteClientManager;
import com.np.sharable.server.ServerUtilities;
import com.np.sharable.util.ObelixUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class RemoteDeviceAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Static and shared with setRemoteDeviceList; every new adapter replaces it with its
	 * constructor argument.
	 */
	public static Vector<ObelixClient> clientListData = null;
	LayoutInflater mInflater;
	Context mContext = null;
	Typeface SHARABLE_CUSTOM_FONT = null;
	private Logger logger;

	public RemoteDeviceAdapter(Context context, Vector<ObelixClient> result) {
		clientListData = result;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		try {
			// When getInstance throws IOException the exception is dropped and logger stays null.
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}

		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Lato-Regular.ttf");
	}

	@Override
	public int getCount() {
		// The count reflects the list currently shared, including removals made by the runnable
		// posted from getView.
		return clientListData.size();
	}

	@Override
	public Object getItem(int position) {
		return clientListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when offline clients are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On first use the row is inflated and its child views cached in a ViewHolder tag;
		// recycled rows reuse the holder.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.remote_device_row, null);
			holder.selectionThumb = (ImageView) convertView
					.findViewById(R.id.selectionThumb);
			holder.deviceName = (TextView) convertView
					.findViewById(R.id.devicename);
			holder.favThumb = (ImageView) convertView
					.findViewById(R.id.fav_imageview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset on every call because a recycled row may now show another position; onClick reads
		// this tag.
		convertView.findViewById(R.id.fav_imageview).setOnClickListener(this);

		convertView.findViewById(R.id.fav_imageview).setTag(position);

		// Stays empty when the position is out of range or getName throws, so the row then shows a
		// blank name.
		String deviceName = "";
		// Guards against a position past the end, which can happen after the posted removals
		// shrink the list.
		if (clientListData.size() > 0 && position < clientListData.size()) {
			ObelixClient client = clientListData.get(position);
			try {
				deviceName = client.getName();

			} catch (NullPointerException e) {
				ObelixUtil.printLog(logger,
						"Exception in Remote Device Adapter.." + e);
			}catch(Exception e){
				
			}

			try {
				// Offline clients get the fav drawable and are queued for removal; online clients
				// show fav_ for status 2 and fav otherwise.
				if (client.isOnline() != true) {
					((ImageView) convertView.findViewById(R.id.fav_imageview))
							.setImageResource(R.drawable.fav);
					// Removal is posted rather than done inline so the list is not changed while
					// the view is laying out rows. remove returns false if an earlier posted task
					// already took the client, so each client triggers notifyChangeRemoteDevice at
					// most once.
					parent.post(new Runnable() {
						@Override
						public void run() {
							if (clientListData.remove(client)) {
								ObelixUtil.notifyChangeRemoteDevice();
							}
						}
					});
				} else if (client.getFavoriteStatus() == 2) {
					((ImageView) convertView.findViewById(R.id.fav_imageview))
							.setImageResource(R.drawable.fav_);
				} else {
					((ImageView) convertView.findViewById(R.id.fav_imageview))
							.setImageResource(R.drawable.fav);
				}

			} catch (NullPointerException e) {
				ObelixUtil.printLog(logger,
						"Exception in Remote Device Adapter.." + e);
			}
		}
		holder.deviceName.setTypeface(SHARABLE_CUSTOM_FONT);
		holder.deviceName.setText(deviceName);

		return convertView;
	}

	/**
	 * Replaces the shared list and redraws through the activity's adapter;
	 * RemoteDeviceActivity.adapter must be set, results must be non-null for the log line, and the
	 * call belongs on the UI thread.
	 */
	public static void setRemoteDeviceList(Vector<ObelixClient> results) {
		clientListData = results;
		RemoteDeviceActivity.adapter.notifyDataSetChanged();

		Log.i("obelix", "setList..RemoteDeviceActivity.adapter.notifyDataSetChanged() "
				+ results.size());
	}

	class ViewHolder {
		TextView deviceName;
		ImageView selectionThumb;
		ImageView favThumb;
	}

	@Override
	public void onClick(View v) {
		// for Fav image click
		if (v.getId() == R.id.fav_imageview) {

			// The position is the one stored when this row was last drawn, indexed against the
			// list as it was then.
			int position = (Integer) v.getTag();
			ObelixClient client = clientListData.get(position);

			ObelixUtil.printLog(logger, "Clicked Clients Favorite Status..."
					+ client.getFavoriteStatus());

			// Status 2 starts removal and status 0 starts a mark request; other values, such as 1
			// or 3, are ignored.
			if (client.getFavoriteStatus() == 2) {
				sendRequestRemoveFavorite(position, client);
			} else if (client.getFavoriteStatus() == 0) {
				sendRequestMakeFavorite(client);
			}
		}
	}

	// Escapes characters that would break out of an XML attribute value
	private static String escapeXmlAttribute(String value) {
		if (value == null) {
			return null;
		}
		// Ampersands are handled first so the later entities are not escaped again; for example,
		// x<"y" becomes x&lt;&quot;y&quot;.
		return value.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}

	private void sendRequestRemoveFavorite(final int index,
			final ObelixClient client) {
		// Cleared to 0 on the UI thread before the request goes out, so a repeat tap sees status
		// 0.
		client.setFavoriteStatus(0);

		ObelixUtil.printLog(logger, "In Remove Favorite");
		Thread threadRemoveFavorite = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					Socket newSocket = new Socket();
					newSocket.setTcpNoDelay(true);
					// Connect waits at most 20000 ms; failure goes to the catch branch, which
					// marks the client 3.
					newSocket
							.connect(new InetSocketAddress(client.getAddress(),
									32187), 20000);

					StringBuilder strXMLBuilder = new StringBuilder();
					strXMLBuilder.append("<req_unfav");
					strXMLBuilder.append(" ip=\"");
					strXMLBuilder.append(newSocket.getLocalAddress()
							.getHostAddress());
					strXMLBuilder.append("\" uuid=\"");
					strXMLBuilder.append(DataSource.getInstance(mContext)
							.getUserProfile().UUID);
					strXMLBuilder.append("\" />");

					String strXML = strXMLBuilder.toString();
					strXMLBuilder.delete(0, strXMLBuilder.length());

					ServerUtilities.sendDataToServer(
							newSocket.getOutputStream(),
							strXML.getBytes("UTF-8"));

					logger.println("Data Sent (" + client.getAddress() + ") : "
							+ strXML);

					// Reached only if the send completes, so the record is removed and the model
					// gets 0 only on success.
					DataSource.getInstance(mContext).removeFavoriteClient(
							client.getUUID());

					ClientListModel.getInstance(mContext)
							.processClientFavorite(client, 0);

				} catch (IOException e) {
					DataSource.getInstance(mContext).updateFavoriteClient(
							client.getUUID(), 3);

					ClientListModel.getInstance(mContext)
							.processClientFavorite(client, 3);

				}

				// Runs after either branch, so the manager forgets the UUID even when the request
				// failed.
				FavoriteClientManager.getInstance(mContext).removeFavorite(
						client.getUUID());

			}
		});

		threadRemoveFavorite.start();
	}

	private void sendRequestMakeFavorite(final ObelixClient client) {

		Thread threadMakeFavorite = new Thread(new Runnable() {

			@Override
			public void run() {

				// Read outside the try, so only IOException from the connection and send is
				// caught.
				DataSource db = DataSource.getInstance(mContext);
				ProfileBean user = db.getUserProfile();

				try {

					ObelixClient requestedClient = client;
					Socket newSocket = new Socket();
					newSocket.setTcpNoDelay(true);
					newSocket
							.connect(new InetSocketAddress(requestedClient
									.getAddress(),
									32187), 20000);
					StringBuilder strXMLBuilder = new StringBuilder();
					strXMLBuilder.append("<req_mark_fav");
					strXMLBuilder.append(" ip=\"");
					strXMLBuilder.append(newSocket.getLocalAddress()
							.getHostAddress());
					strXMLBuilder.append("\" uuid=\"");
					strXMLBuilder.append(user.UUID);
					strXMLBuilder.append("\" name=\"");
					strXMLBuilder.append(escapeXmlAttribute(user.NAME));
					strXMLBuilder.append("\" iconno=\"");
					strXMLBuilder.append(0);
					strXMLBuilder.append("\" profilerevisionno=\"");
					strXMLBuilder.append(user.PROFILE_REVISION_NO);
					strXMLBuilder.append("\" icon=\"");
					strXMLBuilder.append(0);
					strXMLBuilder.append("\" platform=\"");
					strXMLBuilder
							.append(Application.getInstance().PLATFORM_NAME);
					strXMLBuilder.append("\" />");

					String strXML = strXMLBuilder.toString();
					strXMLBuilder.delete(0, strXMLBuilder.length());

					ServerUtilities.sendDataToServer(
							newSocket.getOutputStream(),
							strXML.getBytes("UTF-8"));

					logger.println("Data Sent (" + requestedClient.getAddress()
							+ ") : " + strXML);

					// Status 1 and the partial-favorite entry are recorded only after the request
					// was sent.
					requestedClient.setFavoriteStatus(1);
					db.addClientToFavorite(requestedClient, 1);
					FavoriteClientManager.getInstance(mContext)
							.addPartialFavorite(requestedClient.getUUID());
					ClientListModel.getInstance(mContext)
							.processClientFavorite(requestedClient, 1);

					// =======REQUEST TIMER START=========

					Timer timer = new Timer();
					// The task fires once after 302000 ms, which is 302 seconds.
					timer.schedule(
							new MarkFavoriteTimer(requestedClient.getUUID(),
									mContext),
							302000L);

					// Keyed by UUID so the timer task can look itself up and cancel its Timer.
					RemoteDeviceActivity.reqFavTimerHashMap.put(
							requestedClient.getUUID(), timer);

					// =======REQUEST TIMER End=========
				} catch (IOException ioe) {
					// On failure the exception is only logged and no local state changes.
					ObelixUtil
							.printLog(logger, "IOExceptio sendRequestMakeFavorite." + ioe);

				}

			}
		});

		threadMakeFavorite.start();
	}

	class MarkFavoriteTimer extends TimerTask {

		String uuid = "";
		Context context;

		public MarkFavoriteTimer(String uuid, Context context) {
			this.uuid = uuid;
			this.context = context;
		}

		@Override
		public void run() {

			// Does nothing when the entry was already removed before the delay ran out.
			if (RemoteDeviceActivity.reqFavTimerHashMap.containsKey(uuid)) {

				Timer timer = RemoteDeviceActivity.reqFavTimerHashMap
						.get(uuid);

				// cancel ends the Timer's thread and purge drops cancelled tasks before the map
				// entry is removed.
				timer.cancel();
				timer.purge();

				RemoteDeviceActivity.reqFavTimerHashMap.remove(uuid);

				// The icon name is built from the UUID's hashCode, which may be negative, for
				// example -1234.png.
				ObelixUtil.deleteFavoriteIcon(uuid.hashCode() + ".png");

			}
		}
	}

}
