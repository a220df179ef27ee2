/*
 * Listens on UDP port 32186 for discovery datagrams. It turns each req_finder or res_finder
 * message into an ObelixClient, merges it into the shared RemoteDeviceActivity.clientlistModel
 * list and tells the UI to refresh. run() loops over receive, trim and prefix check, and hands
 * matching text to parseAndUpdateUI. That method skips this device's own announcements, finds any
 * existing entry through getClientIndex, and either replaces it or inserts a new one at the front.
 * Side requests go out over TCP port 32187: a profile icon request on a new thread, and an
 * unfavorite request inline on the receiving thread. A failure that escapes the loop ends it and
 * raises a notification plus a toast broadcast.
 */
package com.np.sharable.handshake.broadcast;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.np.sharable.Application;
import com.np.sharable.ClientListModel;
import com.np.sharable.ImageConstants;
import com.np.sharable.ObelixClient;
import com.np.sharable.R;
import com.np.sharable.RemoteDeviceActivity;
import com.np.sharable.SplashActivity;
import com.np.sharable.bean.ProfileBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;
import com.np.sharable.logger.LoggerConstants;
import com.np.sharable.server.FavoriteClientManager;
import com.np.sharable.server.ServerUtilities;
import com.np.sharable.util.ObelixUtil;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BroadcastServer implements Runnable,LoggerConstants{
	/**
	 * Assigned in run() and used only by its receive loop.
	 */
	DatagramSocket socket;
	Context	context;

	public  NotificationManager mNotificationManager;
	public static 	int SIMPLE_NOTFICATION_SERVER_NOT_STARTED 	 = 2;
	public static 	int SIMPLE_NOTFICATION_PORT_CONFLICT 		 = 3;

	private Logger logger;
	

	/**
	 * If Logger.getInstance throws, the exception is ignored and logger is left unset.
	 */
	BroadcastServer(Context context) {
		this.context = context;

		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}
	}
	public void run() {
		try {

			ObelixUtil.printLog(logger,"In BroadCast Service");
			socket = new DatagramSocket(32186,InetAddress.getByName("0.0.0.0"));
			ObelixUtil.printLog(logger,"Ready to received Packets:");
			while (true) {
				
				// A fresh 15000-byte buffer is used for each datagram, and DatagramSocket.receive
				// truncates longer datagrams to this size.
				byte[]			recvBuf 		= new byte[15000];
				DatagramPacket	packet 			= new DatagramPacket(recvBuf, recvBuf.length);

					socket.receive(packet);
					logger.println("BroadCast received from:"+packet.getAddress().getHostAddress());
					String remoteAddress = packet.getAddress().getHostAddress();
					// Decodes the entire buffer with the platform default charset; the unfilled
					// tail becomes NUL chars, which trim() removes because it strips every char at
					// or below U+0020.
					String message = new String(packet.getData());

					if(message != null) {

						message = message.trim();

						// Requests and responses are handled identically, and any other text is
						// ignored.
						if(message.startsWith("<req_finder")) {

							// Parse errors are logged per packet, so one malformed datagram does
							// not stop the loop.
							try {
								parseAndUpdateUI(message,remoteAddress);
							} catch (Exception e) {
								Log.i("obelix","Exception in parsing"+e);
								ObelixUtil.printLog(logger,"Error in parsing Client.." + e);
							}

						}else if(message.startsWith("<res_finder")){
							try {

								parseAndUpdateUI(message,remoteAddress);

							} catch (Exception e) {
								Log.i("obelix","Exception in parsing"+e);
								ObelixUtil.printLog(logger,"Error in parsing Client.." + e);
							}
						}
					}

			}

		} catch (IOException ex) {
			// Any IOException, whether from binding the port or from receive, lands here and is
			// reported as a port conflict.
			ObelixUtil.printLog(logger,"BroadcastServer IOException.." + ex);
			portConflictNotification("Broadcast port conflict, please free your port.");
			Intent toastIntent = new Intent("com.np.sharable.toastMessage");
			toastIntent.putExtra("msg","Broadcast port conflict, please free your port.");
			context.sendBroadcast(toastIntent);
		}  catch(Exception e){
			Intent toastIntent = new Intent("com.np.sharable.toastMessage");
			serverNotStartNotification("Broadcast server not started successfully.");
			toastIntent.putExtra("msg","Broadcast server not started successfully.");
			context.sendBroadcast(toastIntent);
			ObelixUtil.printLog(logger,"BroadcastServer Exception.." + e);
		}catch(OutOfMemoryError oe){
			ObelixUtil.printLog(logger,""+oe);
		}
	}

	/**
	 * Parses the text with a namespace-aware pull parser and examines only the first start tag.
	 * The name and iconno attributes must be present: a null name fails at trim(), and a missing
	 * or non-numeric iconno makes parseInt throw, with the exception propagating to run(), which
	 * logs it.
	 */
	public void parseAndUpdateUI( String xml,String remoteAddress) throws XmlPullParserException, IOException {
		XmlPullParserFactory	factory 			= XmlPullParserFactory.newInstance();
								factory.setNamespaceAware(true);
		XmlPullParser  			xpp 				= factory.newPullParser();
								xpp.setInput( new StringReader (xml));

		if(xpp!=null){
			int eventType;


			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {


				if(eventType == XmlPullParser.START_TAG) {

					String name = xpp.getName();
					if (name.equals("req_finder") || name.equals("res_finder")) {

						HashMap<String, String> map = ObelixUtil.getXmlAttributeMap(xpp);
						String address 			= map.get("ip"					   );
						String name1 			= map.get("name"				   );
						// A blank or whitespace-only name becomes "Unknown Device".
						if("".equals(name1.trim()))
							name1="Unknown Device";
						String uuid 			= map.get("uuid"    			   );
						String platform 		= map.get("platform"           	   );
						String plateformName 	= map.get("platformname"       	   );
						String version 	  	= map.get("version"            	   );
						String strChunkSize 	= map.get("chunksize"          	   );

						int 	imageId         = Integer.parseInt(map.get("iconno"));
						int     profile_revision_no = 0;

						// A missing profilerevisionno defaults to 0.
						if(map.get("profilerevisionno")!=null)
							profile_revision_no = Integer.parseInt(map.get("profilerevisionno"));

						long    	chunkSize 	= 0;
						// Without a chunksize attribute the application's MAX_SIZE_CHUNK is used;
						// chunksize="4096" gives 4096, and a non-numeric value throws
						// NumberFormatException.
						if(strChunkSize==null){
							chunkSize		= Application.getInstance().MAX_SIZE_CHUNK;
						} else {
							chunkSize		= Long.parseLong(strChunkSize);
						}

						// The advertised ip attribute is used only for the self check below, after
						// which the packet's source address replaces it.
						ObelixClient clientModel=new ObelixClient(address, ImageConstants.MY_IP, uuid, name1, imageId, platform, plateformName, version,chunkSize,System.currentTimeMillis(),profile_revision_no);


						// Drops announcements from this device itself, matched either by the
						// profile UUID or by the advertised ip equalling ImageConstants.MY_IP.
						if ((!clientModel.getUUID().equals(DataSource.getInstance(context).getUserProfile().UUID)) && !clientModel.getAddress().equals(ImageConstants.MY_IP)) {

							// Add or Update the List.

							clientModel.setAddress(remoteAddress);
							clientModel.setOnline(true);

							int i = getClientIndex(clientModel);

							if (i >= 0) {

								// A changed profile revision with a negative image number triggers
								// a fresh icon request, sent to the advertised ip. With the same
								// revision, the bitmap from the old entry is carried over instead.
								if((clientModel.getProfileRevisionNo() != RemoteDeviceActivity.clientlistModel.get(i).getProfileRevisionNo()) && clientModel.getImageNo()<0){
									new Thread(new sendRequestforProfileImage(context,address)).start();
								}else if(clientModel.getImageNo()<0){
									clientModel.setImageBitmap(RemoteDeviceActivity.clientlistModel.get(i).getImageBitmap());
								}

								// Keeps the selection state across refreshes of the same client.
								clientModel.setSelected(RemoteDeviceActivity.clientlistModel.get(i).isSelected());

								// Favorite status 2 is what lets isAlive keep the entry, marked
								// offline, instead of removing it. A client flagged unfavorite
								// gets a req_unfav sent synchronously on this receive thread, with
								// a connect timeout of up to 20 s.
								if(FavoriteClientManager.getInstance(context).isClientFavorite(clientModel.getUUID())){
									clientModel.setFavoriteStatus(2);
								}else if(FavoriteClientManager.getInstance(context).isClientUnFavorite(clientModel.getUUID())){
									sendRequestUnFavorite(clientModel);
								}

								// Favorites move to the front of the list, and other clients keep
								// their position.
								if(FavoriteClientManager.getInstance(context).isClientFavorite(clientModel.getUUID())){
									RemoteDeviceActivity.clientlistModel.remove(i);
									RemoteDeviceActivity.clientlistModel.add(0,clientModel);
								}else{
									RemoteDeviceActivity.clientlistModel.set(i, clientModel);
								}

							} else {

								if(clientModel.getImageNo()<0){
									new Thread(new sendRequestforProfileImage(context,address)).start();
								}

								if(FavoriteClientManager.getInstance(context).isClientFavorite(clientModel.getUUID())){
									clientModel.setFavoriteStatus(2);
								}else if(FavoriteClientManager.getInstance(context).isClientUnFavorite(clientModel.getUUID())){
									sendRequestUnFavorite(clientModel);
								}
								// New clients are inserted at index 0, ahead of existing entries.
								RemoteDeviceActivity.clientlistModel.add(0, clientModel);
							}


							// Fires once per accepted announcement, whether it updated an entry or
							// added one.
							ObelixUtil.notifyChangeRemoteDevice();

						}
					}
					// Only the first element of the message is examined.
					break;
				}
			    eventType = xpp.next();
			 }

		}

	}

	
	/**
	 * Sends req_user_icon, carrying this device's IP, UUID and the wanted image width and height,
	 * to TCP port 32187 of the given address. It reads no reply and only logs connection errors.
	 */
	class sendRequestforProfileImage implements Runnable{
		String remoteAddress;
		Context context;
		public sendRequestforProfileImage(Context context, String remoteAddress) {
			super();
			this.remoteAddress = remoteAddress;
			this.context = context;
			
		}

		public void run() {

			DataSource 		db 				= DataSource.getInstance(context);
			ProfileBean 	bean 			= db.getUserProfile();
		
			StringBuilder stringBuilder=new StringBuilder();
			stringBuilder.append("<req_user_icon");
			stringBuilder.append(" ip=");
			stringBuilder.append("\"");
			stringBuilder.append(ImageConstants.MY_IP);
			stringBuilder.append("\"");
			stringBuilder.append(" uuid=");
			stringBuilder.append("\"");
			stringBuilder.append(bean.UUID);
			stringBuilder.append("\"");
			stringBuilder.append(" width=");
			stringBuilder.append("\"");
			stringBuilder.append(ImageConstants.IMAGE_WIDTH);
			stringBuilder.append("\"");
			stringBuilder.append(" height=");
			stringBuilder.append("\"");
			stringBuilder.append(ImageConstants.IMAGE_HEIGHT);
			stringBuilder.append("\"");
			stringBuilder.append(" />");
			// Uses the enclosing BroadcastServer's logger.
			ObelixUtil.printLog(logger,"Data Sent (" + remoteAddress  +") : " + stringBuilder.toString());
			
			try {
				
				Socket newSocket=new Socket(remoteAddress, 32187);
				newSocket.setTcpNoDelay(true);
				ServerUtilities.sendDataToServer(newSocket.getOutputStream(),  stringBuilder.toString().toCharArray());

			} catch (UnknownHostException e) {
				ObelixUtil.printLog(logger,"uhe" +e);
			} catch (IOException e) {
				ObelixUtil.printLog(logger,"IOE" +e);
				e.printStackTrace();
			}
			
		}
		
	}
	
	
		
	/**
	 * Connects with a 20000 ms timeout and sends req_unfav with this side's address and UUID,
	 * encoded as UTF-8. On success it removes the favorite record and passes status 0 to
	 * ClientListModel. On any IOException, the stored favorite status is set to 3 instead.
	 */
	private void sendRequestUnFavorite(ObelixClient clientModel){

		try {
			Socket socket=new Socket();
			socket.setTcpNoDelay(true);
			socket.connect(new InetSocketAddress(clientModel.getAddress(), 32187), 20000);
			
			StringBuilder strXMLBuilder=new StringBuilder();
			strXMLBuilder.append("<req_unfav");
			strXMLBuilder.append(" ip=");
			strXMLBuilder.append("\"");
			// Uses the local address of this connection, which is the interface that actually
			// routes to the peer.
			strXMLBuilder.append(socket.getLocalAddress().getHostAddress());
			strXMLBuilder.append("\"");
			strXMLBuilder.append(" uuid=");
			strXMLBuilder.append("\"");
			strXMLBuilder.append(DataSource.getInstance(context).getUserProfile().UUID);
			strXMLBuilder.append("\"");
			strXMLBuilder.append(" />");
		
			String strXML=strXMLBuilder.toString();
			strXMLBuilder.delete(0, strXMLBuilder.length());

			ServerUtilities.sendDataToServer(socket.getOutputStream(), strXML.getBytes("UTF-8"));
			
			logger.println("Data Sent (" + clientModel.getAddress() +") : " + strXML);

			DataSource.getInstance(context).removeFavoriteClient(clientModel.getUUID());
			
			ClientListModel.getInstance(context).processClientFavorite(clientModel, 0);
	
		} catch (IOException e) {
			DataSource.getInstance(context).updateFavoriteClient(clientModel.getUUID(), 3);

		}
		
		
	}

	/**
	 * Linear scan that returns the index of the first entry equal to clientModel per
	 * ObelixClient.equals, or -1 when nothing matches or the list is empty.
	 */
	public synchronized int getClientIndex(ObelixClient clientModel) {
		int i = -1;
		for (int j = 0; j < RemoteDeviceActivity.clientlistModel.size(); j++) {
			ObelixClient data = RemoteDeviceActivity.clientlistModel.get(j);
			if (data.equals(clientModel)) {
				i = j;
				break;
			}
		}
		return i;
	}

	/**
	 * Both notification methods post with id 0, so each replaces whichever was shown before.
	 * Tapping the notification or its action opens SplashActivity, and the notification
	 * auto-cancels.
	 */
	public void portConflictNotification(String Msg)
	{
		Intent notificationIntent = new Intent(context,SplashActivity.class);
		String strtitle = context.getString(R.string.notificationtitle);
		String strtext = Msg;

		PendingIntent pIntent =  PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.sharable_app_icon)
		.setTicker("Port conflict!")
		.setContentTitle(strtitle)
		.setContentText(strtext)
		.addAction(R.drawable.sharable_app_icon,"Action Button",pIntent)
		.setContentIntent(pIntent)
		.setAutoCancel(true);
		NotificationManager notificationmanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationmanager.notify(0,builder.build());
	}
	/**
	 * Same as portConflictNotification apart from the ticker text.
	 */
	public void serverNotStartNotification(String Msg)
	{
		Intent notificationIntent = new Intent(context,SplashActivity.class);
		String strtitle = context.getString(R.string.notificationtitle);
		String strtext = Msg;

		PendingIntent pIntent =  PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.sharable_app_icon)
		.setTicker("Server not started!")
		.setContentTitle(strtitle)
		.setContentText(strtext)
		.addAction(R.drawable.sharable_app_icon,"Action Button",pIntent)
		.setContentIntent(pIntent)
		.setAutoCancel(true);
		NotificationManager notificationmanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationmanager.notify(0,builder.build());
	}
}
