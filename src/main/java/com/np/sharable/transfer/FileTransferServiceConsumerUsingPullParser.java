/*
 * Downloads one shared file or folder from another device over a TCP socket and records its
 * progress in DataSource. run first checks trial validity and any pending cancellation. It then
 * opens a socket to port 32187 if none was given, loads the transfer details and sends a
 * req_transfer XML command. After that it calls startReceiving in a loop until done is set or
 * connected is cleared. Each pass parses one XML message: processPullParseData dispatches on its
 * tag, and parseXmlPullChild handles file_data chunks, folder structure and acks, replying with
 * ack_transfer commands built by createCommandXML. Fields such as totalChunks, chunkReceived,
 * fileReceived and dirInfo carry state between passes, and closeSocketChannel or
 * resetSocketChannel ends the loop by clearing connected.
 */
package com.np.sharable.transfer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.np.sharable.Application;
import com.np.sharable.ClientSharedItem;
import com.np.sharable.ObelixClient;
import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.SplashActivity;
import com.np.sharable.db.DataSource;
import com.np.sharable.handsshake.XMLPullParser;
import com.np.sharable.handsshake.XMLPullParserReceiver;
import com.np.sharable.logger.Logger;
import com.np.sharable.server.ServerUtilities;
import com.np.sharable.util.ObelixUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FileTransferServiceConsumerUsingPullParser extends FileTransferService {
	private ObelixClient client;
	private Socket socket;
	private SharedItem item;
	/**
	 * Selects the outer branch of createCommandXML for the request sent in run: 1 builds
	 * req_transfer, 3 builds ack_transfer, and 2 builds an empty string.
	 */
	private int commandType;
	private int subCommandType;
	/**
	 * consumerTransferId keys every DataSource status update and the cancelTransfer map.
	 * producerTransferId is sent as prodtfid and is replaced by the prodtfid of a res_transfer
	 * reply of type 2 or 3.
	 */
	private int consumerTransferId;
	private int producerTransferId;
	/**
	 * Chunk number from the latest file_data element, echoed back as chunkno in the ack.
	 */
	private int chunkReceived;
	/**
	 * Folder member currently being received; set only by a type 1 file_data header, so it stays
	 * null for a single-file transfer.
	 */
	private Transaction fileReceived;
	/**
	 * Set to null by the constructor, so run always fetches item and dirInfo from DataSource; its
	 * fileCount tells when the last folder member has arrived.
	 */
	private DirectoryInfo dirInfo;
	private InputStream is;
	/**
	 * Element 0 is the allotted name and element 1 the parent path, as returned by
	 * ObelixUtil.getAllotedSharedItemNameAndPath or createFoldersAndGetRootNameAndPath.
	 */
	String[] itemDetail;
	Context context;
	/**
	 * Local address of the socket, sent as the ip attribute of every ack_transfer.
	 */
	private String fromAdapter;
	private OutputStream os;
	private Logger logger;
	/**
	 * Start times used only to log how long a file or a folder took.
	 */
	private Date startTimeFile;
	private Date startTimeFolder;

	public static int SIMPLE_NOTFICATION_DISKFULL = 1;

	/**
	 * done is set when the receive loop must stop; connected becomes true only after the request
	 * has been sent. The loop in run needs connected true and done false.
	 */
	private boolean done;
	private boolean connected;
	/**
	 * A new Timer is made on each startReceiving; respondTime is 60 000 ms, the longest wait for
	 * one message.
	 */
	Timer timer = new Timer();
	long respondTime = 1000 * 60;

	/**
	 * Advanced by one whenever the received chunk number differs from it.
	 */
	private int chunkToReceive = 1;
	/**
	 * 0 means no file is in progress, so the next file_data element is read as a file header; it
	 * is reset to 0 after each folder member completes.
	 */
	private int totalChunks = 0;
	public NotificationManager mNotificationManager;

	/**
	 * Stores the arguments and starts disconnected. If Logger.getInstance fails, the error is
	 * ignored and logger stays null. Because dirInfo starts null, run replaces the given item with
	 * one loaded from DataSource.
	 */
	public FileTransferServiceConsumerUsingPullParser(Context context, ObelixClient client, Socket socket,
			int commandType, int subCommandType, int consumerTransferId, int producerTransferId, ClientSharedItem item) {
		this.context = context;
		this.client = client;
		this.socket = socket;
		this.commandType = commandType;
		this.subCommandType = subCommandType;
		this.consumerTransferId = consumerTransferId;
		this.producerTransferId = producerTransferId;
		this.item = item;
		this.dirInfo = null;
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {

		}
		Log.e("transferNew", "In FlTrServDOM - consumerTransferId : " + consumerTransferId + " producerTransferId : " + producerTransferId);
		done = false;
		connected = false;

	}

	/**
	 * For callers with no item; run loads it from DataSource.
	 */
	public FileTransferServiceConsumerUsingPullParser(Context context, ObelixClient client, Socket socket,
			int commandType, int subCommandType, int consumerTransferId, int producerTransferId) {
		this(context, client, socket, commandType, subCommandType, consumerTransferId, producerTransferId, null);
	}

	/**
	 * Starts with producerTransferId 0; a res_transfer reply of type 2 or 3 supplies the real
	 * value.
	 */
	public FileTransferServiceConsumerUsingPullParser(Context context, ObelixClient client, Socket socket,
			int commandType, int subCommandType, int consumerTransferId, ClientSharedItem item) {
		this(context, client, socket, commandType, subCommandType, consumerTransferId, 0, item);
	}

	/**
	 * Changes only the command sent on the next run; isChildNeeded is ignored.
	 */
	@Override
	public void setCommand(int commandType, int subCommandType, boolean isChildNeeded) {
		this.commandType = commandType;
		this.subCommandType = subCommandType;
	}

	@Override
	public void resetSocketChannel() {
		socket = null;
		connected = false;
	}

	/**
	 * Close errors are ignored; the finally block always nulls the socket and clears connected, so
	 * the receive loop ends.
	 */
	private void closeSocketChannel() {
		try {
			socket.close();
		} catch (IOException e) {
		} finally {
			socket = null;
			connected = false;
		}
	}

	public ObelixClient getClient() {
		return client;
	}

	public int getCommandType() {
		return commandType;
	}

	public int getSubCommandType() {
		return subCommandType;
	}

	public SharedItem getItem() {
		return item;
	}

	public int getConsumerTransferId() {
		return consumerTransferId;
	}

	@Override
	public void run() {

		ObelixUtil.printLog(logger, "In FileTransferServiceConsumerUsingDOM.." + consumerTransferId);

		// When the trial is not valid, the device connects if needed, sends an expire ack with
		// code 91, and marks the transfer 350 without receiving anything.
		final boolean isBuildValid = ObelixUtil.isTrialValid(this.context);
		if (!isBuildValid) {
			try {
				if (this.socket == null) {
					this.socket = new Socket();
					this.socket.setTcpNoDelay(true);
					this.socket.connect(new InetSocketAddress(client.getAddress(), 32187), 20000);
				}

				ObelixUtil.sendExpireAcktoClient(
						this.socket, this.consumerTransferId, this.producerTransferId,
						91, this.context
				);
			} catch (IOException ex) {
				ObelixUtil.printLog(logger, "FileTranserServiceDOM..ex.." + ex.getMessage());
			}

			DataSource.getInstance(this.context).updateTransferStatus(
					this.consumerTransferId, 350
			);

		} else if (FileTransferServiceManager.getInstance().cancelTransfer.containsKey(consumerTransferId)) {
			final int type = FileTransferServiceManager.getInstance().cancelTransfer.get(consumerTransferId);
			Log.d("DEBUG", "FileTransferServiceConsumerUsingPullParser line 205.. STATUS : " + type);
			if (type != 320) {
				DataSource.getInstance(this.context).updateTransferStatus(consumerTransferId, type);
			} else {
				Log.d("DEBUG", "FileTransferServiceConsumerUsingPullParser Cancel Self line 214.. STATUS : " + type);
			}
			FileTransferServiceManager.getInstance().cancelTransfer.remove(consumerTransferId);
		} else {

			if (commandType == 1 && subCommandType == 1) {
				final int revisionNo = client.getRevisionNo();
				ObelixUtil.printLog(logger, "Cliennt Revision No..." + revisionNo);
				ObelixUtil.printLog(logger, "client.getRevisionNo()..." + client.getRevisionNo());
				if (revisionNo != client.getRevisionNo()) {
					final int type = 30;
					DataSource.getInstance(this.context).updateTransferStatus(consumerTransferId, type);
					return;
				}
			}
			try {
				// Connects with a 20 s timeout. TCP_NODELAY sends the small XML commands without
				// Nagle delay.
				if (socket == null) {
					long time1 = System.currentTimeMillis();
					socket = new Socket();
					socket.setTcpNoDelay(true);
					socket.connect(new InetSocketAddress(client.getAddress(), 32187), 20000);
					ObelixUtil.printLog(logger, "Time to make Socket::" + (System.currentTimeMillis() - time1));
				}

				if (item == null || dirInfo == null) {
					item = new SharedItem(0, "", "", false, 0, 0);
					dirInfo = new DirectoryInfo();
					DataSource.getInstance(context).fetchTransferDetails(consumerTransferId, item, dirInfo);
				}

				ObelixUtil.printLog(logger,
						"Started Consumer Transfer for Client Id : " + client.getClientId() + " File Id : "
								+ item.getFileId() + " Transfer Id : " + consumerTransferId + "\ton : "
								+ new Date().toString());
				// The request is sent before the input stream is taken. connected is set only
				// after every step succeeds, so an IOException records status 30 and skips the
				// loop.
				fromAdapter = socket.getLocalAddress().getHostAddress();
				os = socket.getOutputStream();

				String command = createCommandXML(commandType, subCommandType);
				log(command);
				ServerUtilities.sendDataToServer(os, command.toCharArray());
				is = socket.getInputStream();
				connected = true;
			} catch (IOException ex) {
				DataSource.getInstance(this.context).updateTransferStatus(consumerTransferId, 30);
				ObelixUtil.printLog(logger, "FileTranserServiceDOM..ex.." + ex.getMessage());
			}
			// A partial wake lock and a full Wi-Fi lock are held for the whole receive loop and
			// released after it.
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TransferPowerWakeLock");
			wakeLock.acquire();

			WifiManager wifimgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiManager.WifiLock wifiLock = wifimgr.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"TransferWifiLock");
			wifiLock.acquire();

			while (connected && !done) {
				try {
					// Cancellation is checked between messages; the entry is removed and the loop
					// ends without sending anything.
					if (FileTransferServiceManager.getInstance().cancelTransfer.containsKey(this.consumerTransferId)) {
						FileTransferServiceManager.getInstance().cancelTransfer.remove(this.consumerTransferId);
						done = true;
					} else {
						startReceiving();
					}
				} catch (SocketException se) {
					DataSource.getInstance(this.context).updateTransferStatus(consumerTransferId, 30);
					ObelixUtil.printLog(logger,
							"FileTransferServiceConsumer : Client Disconneted : SocketException : " + se.toString());
					done = true;
				} catch (NullPointerException e) {
					ObelixUtil.printLog(logger, "NullPointerException");
				} catch (StreamCorruptedException e) {
					ObelixUtil.printLog(logger, "StreamCorruptedException");
				} catch (SocketTimeoutException se) {
					done = true;
					ObelixUtil.printLog(logger, "FileTransferServiceConsumer : SocketTimeoutException : "
							+ se.toString());
					DataSource.getInstance(this.context).updateTransferStatus(consumerTransferId, 30);
				} catch (Exception e) {
					DataSource.getInstance(this.context).updateTransferStatus(consumerTransferId, 30);
					ObelixUtil.printLog(logger, "FileTransferServiceConsumer : Exception : " + e);
					done = true;
				} catch (OutOfMemoryError oem) {
					DataSource.getInstance(this.context).updateTransferStatus(consumerTransferId, 30);
					ObelixUtil.printLog(logger, "FileTransferServiceConsumer : OutOfMemoryError : " + oem);
					done = true;
				}
			}

			if (wakeLock != null) {
				wakeLock.release();
			}
			if (wifiLock != null) {
				wifiLock.release();
			}

			// After the loop, if a ".part" file remains for the item, both it and the final path
			// are deleted. For example, parent "/sd/" and name "a.txt" give "/sd/a.txt.part". For
			// a folder, the path is the folder path plus the member's parent and name.
			if (item != null && item.isFile()) {
				String fullPath = (item.getFileParent() + item.getFileName());
				File partFile = new File(fullPath + ".part");
				if (partFile.exists()) {
					partFile.delete();
					new File(fullPath).delete();
				}
			} else {
				if (fileReceived != null) {
					String fullPath = item.getFileParent()
							+ item.getFileName()
							+ fileReceived.getFileParent().replace('\\', File.separatorChar)
							+ fileReceived.getFileName();
					File partFile = new File(fullPath + ".part");
					if (partFile.exists()) {
						partFile.delete();
						new File(fullPath).delete();
					}
				}

			}

		}
	}

	/**
	 * Builds one self-closing XML element from the current fields. For example, type 3 and subtype
	 * 50 with chunkReceived 4 and totalChunks 10 give <ack_transfer ip="…" type="50" constfid="…"
	 * prodtfid="…" chunkno="4" totalchunks="10" />.
	 */
	private String createCommandXML(int commandType, int subCommandType) {
		final StringBuilder commandString = new StringBuilder();
		switch (commandType) {
		case 1:
			commandString.append("<req_transfer");
			commandString.append(" ip=\"");
			commandString.append(client.getFromAdapter());
			commandString.append("\" uuid=\"");
			commandString.append(DataSource.getInstance(context).getUserProfile().UUID);
			commandString.append("\" type=\"");
			commandString.append(subCommandType);
			commandString.append("\" constfid=\"");
			commandString.append(consumerTransferId);

			// Subtype 1 adds the user name, chunk size, file id and revision number; subtypes 2 to
			// 4 add prodtfid. Any other subtype just closes the constfid attribute.
			switch (subCommandType) {
			case 1:
				commandString.append("\" name=\"");
				commandString.append(DataSource.getInstance(context).getUserProfile().NAME);
				commandString.append("\" chunksize=\"");
				commandString.append(Application.getInstance().MAX_SIZE_CHUNK);
				commandString.append("\" fileid=\"");
				commandString.append(item.getFileId());
				commandString.append("\" revisionno=\"");
				commandString.append(client.getRevisionNo());
				break;
			case 2:
				commandString.append("\" prodtfid=\"");
				commandString.append(producerTransferId);
				break;
			case 3:
				commandString.append("\" prodtfid=\"");
				commandString.append(producerTransferId);
				break;
			case 4:
				commandString.append("\" prodtfid=\"");
				commandString.append(producerTransferId);
				break;
			}
			commandString.append("\" />");

			break;
		case 2:
			break;
		case 3:
			commandString.append("<ack_transfer ip=\"");
			commandString.append(fromAdapter);
			commandString.append("\" type=\"");
			commandString.append(subCommandType);
			commandString.append("\" constfid=\"");
			commandString.append(consumerTransferId);
			commandString.append("\" prodtfid=\"");
			commandString.append(producerTransferId);
			commandString.append("\"");
			switch (subCommandType) {
			case 50:
				commandString.append(" chunkno=\"");
				commandString.append(chunkReceived);
				commandString.append("\" totalchunks=\"");
				commandString.append(totalChunks);
				commandString.append("\"");
				break;
			case 10:
				commandString.append(" fileseqno=\"");
				commandString.append(1);
				commandString.append("\"");
				break;
			// Subtypes 30 and 31 add no attributes. Building them records 340 in cancelTransfer
			// and in the database, so the loop in run stops at its next check.
			case 30:
				FileTransferServiceManager.getInstance().cancelTransfer.put(consumerTransferId, 340);
				DataSource.getInstance(context).updateTransferStatus(consumerTransferId, 340);
				break;
			case 31:
				FileTransferServiceManager.getInstance().cancelTransfer.put(consumerTransferId, 340);
				DataSource.getInstance(context).updateTransferStatus(consumerTransferId, 340);
				break;
			// Needs fileReceived, which only a type 1 file_data header sets; the name and parent
			// are escaped for XML.
			case 51:
				commandString.append(" name=\"");
				commandString.append(ObelixUtil.getXMLSafeString(fileReceived.getFileName()));
				commandString.append("\" parent=\"");
				commandString.append(ObelixUtil.getXMLSafeString(fileReceived.getFileParent()));
				commandString.append("\" fileseqno=\"");
				commandString.append(fileReceived.getFileSequenceNo());
				commandString.append("\" chunkno=\"");
				commandString.append(chunkReceived);
				commandString.append("\" totalchunks=\"");
				commandString.append(totalChunks);
				commandString.append("\"");
				break;
			}
			commandString.append(" />");
			break;
		}
		return commandString.toString();
	}

	/**
	 * The timer is armed before the blocking parse. If no parser is returned within respondTime,
	 * dismissTimer closes the socket from the timer thread and the blocked read fails. A null
	 * parser means nothing is processed on this pass.
	 */
	private void startReceiving() throws IOException, SocketException, XmlPullParserException, OutOfMemoryError {
		ObelixUtil.printLog(logger, "Consumer Receiving initialised Service");
		// closes the socket if nothing arrives within respondTime
		timer = new Timer();
		timer.schedule(new ScheduleTransferTimer(), respondTime);
		XmlPullParser xpp = XMLPullParserReceiver.getXMLPullParserUsingStream(is);
		timer.cancel();
		timer.purge();
		if (xpp != null) {
			processPullParseData(xpp);
		}
	}

	/**
	 * Called for a file_data element or a res_transfer of type 2. When positioned on res_transfer,
	 * it advances one event so getName gives the child tag.
	 */
	private void parseXmlPullChild(XmlPullParser xpp) throws XmlPullParserException, IOException {
		
		Log.i("obelix", "In parseXmlPullChild");
		
		if (xpp.getName().equals("res_transfer")) {
			xpp.next();
		}

		String childTagName = xpp.getName();
		ObelixUtil.printLog(logger,
				"FileTransferConsumerService : parseXmlPullChild : " + childTagName);

		if ("res_lof".equals(childTagName)) {

		} else if ("file_data".equals(childTagName)) {
			// Header attributes are read by position, so they depend on the sender's order. Type 0
			// uses index 1 for the name and index 3 for the chunk total; type 1 uses 1 name, 2
			// parent, 3 sequence number and 5 chunk total.
			final int type = Integer.parseInt(xpp.getAttributeValue(0));
			ObelixUtil.printLog(logger, "file_data type : " + type);
			if (totalChunks == 0) {
				if (type == 0) {
					totalChunks = Integer.parseInt(xpp.getAttributeValue(3).trim());
					startTimeFile = new Date();
					String name = xpp.getAttributeValue(1).trim();
					// The allotted name and path replace the item's own, and the new name is
					// stored in the database before any data is written.
					itemDetail = ObelixUtil.getAllotedSharedItemNameAndPath(name, true);
					DataSource.getInstance(context).updateTransferFileParentName(itemDetail[0],
							consumerTransferId);
					ObelixUtil.printLog(logger,
							"Started Transfer for File : " + item.getFileName() + "\t with Alloted Name : "
									+ itemDetail[0] + "\ton : " + startTimeFile.toString());
					item.setFileName(itemDetail[0]);
					item.setFileParent(itemDetail[1]);
				} else if (type == 1) {
					totalChunks = Integer.parseInt(xpp.getAttributeValue(5).trim());
					startTimeFile = new Date();
					String name = xpp.getAttributeValue(1).trim();
					String parent = xpp.getAttributeValue(2).trim();
					int seqNo = Integer.parseInt(xpp.getAttributeValue(3).trim());
					fileReceived = new Transaction(seqNo, name, parent);

					ObelixUtil.printLog(logger,
							"Started Transfer for File : " + name + "\ton : " + startTimeFile.toString());
				}
			}

			// A missing bytescount attribute counts as 0 bytes.
			final HashMap<String, String> attribValueMap = ObelixUtil.getXmlAttributeMap(xpp);
			int bytesCount;
			final String strBytesCount = attribValueMap.get("bytescount");
			if (strBytesCount == null) {
				bytesCount = 0;
			} else {
				bytesCount = Integer.parseInt(strBytesCount);
			}

			final int bytesCountCopy = bytesCount;
			byte[] buffer;
			try {

				// Reads in pieces of up to 8192 bytes until bytescount is reached or the stream
				// ends. For example, 20000 bytes arrive as 8192, 8192 and 3616.
				final DataInputStream inChannel = new DataInputStream(new BufferedInputStream(is));

				logger.println(getClass().getName() + " : " + "Reading initialised for Address : "
						+ client.getAddress());

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				int byteCount = 0;
				final Date startTime = new Date();
				byte[] buf = new byte[8192];
				while (bytesCount > 0) {
					final int len = inChannel.read(buf);
					if (len == -1) {
						break;
					}
					byteCount += len;
					bytesCount -= len;
					baos.write(buf, 0, len);
				}
				// Reading nothing, or a total that differs from bytescount, raises an IOException.
				if (byteCount == 0) {
					throw new IOException("Data size too small (" + client.getAddress() + ").");
				}

				logger.println(getClass().getName() + " : "
						+ "Finished Reading of Data for Address : " + client.getAddress() + "\ton : "
						+ new Date().toString() + "\tin : " + ObelixUtil.dateDiff(startTime, new Date()));

				logger.println(getClass().getName() + " : " + "Received Data Size : " + byteCount);
				buffer = baos.toByteArray();
				baos.close();

				if (bytesCountCopy != buffer.length) {
					throw new IOException("Incomplete data (" + client.getAddress() + ").");
				}
			} catch (IOException ioe) {
				logger.println("parseXmlPullChild : " + ioe);
				if (bytesCount != 0) {
					throw ioe;
				} else {
					buffer = new byte[0];
				}
			}
			// The chunk number is at attribute index 2 for a single file and index 4 for a folder
			// member. Chunk 1 of a single file sets transfer status 1.
			if (type == 0) {
				chunkReceived = Integer.parseInt(xpp.getAttributeValue(2).trim());
				Log.d("TRANSFER", "count " + chunkReceived + "/" + totalChunks);
				if (chunkReceived == 1) {
					DataSource.getInstance(context).updateTransferStatus(consumerTransferId, 1);
					Log.e("TRANSFER", "Transfer Status Updated");
				}
			} else if (type == 1) {
				chunkReceived = Integer.parseInt(xpp.getAttributeValue(4).trim());
			}
			// XMLPullParser writes the buffer; the status it returns becomes the subtype of the
			// ack sent below.
			int status = XMLPullParser.parseAndWriteFileData(
					ObelixUtil.getXmlAttributeMap(xpp), item, buffer
					);
			Log.i("test", "status.." + status);

			// Status 30 or 31 posts the notification and broadcasts the disk-full message resource
			// as a toast message.
			if (status == 30 || status == 31) {
				Log.i("test", "status.." + status);
				diskFullNotification(context.getString(R.string.disk_full_notificationMsg)

				);
				Intent intent = new Intent("com.np.sharable.toastMessage");
				intent.putExtra("msg", context.getString(R.string.disk_full_notificationMsg));
				context.sendBroadcast(intent);
			}
			if (chunkReceived != chunkToReceive) {
				chunkToReceive++;
			}
			// Every chunk is acknowledged, including the last one.
			String command = createCommandXML(3, status);
			log(command);
			ServerUtilities.sendDataToServer(os, command.toCharArray());

			ObelixUtil.printLog(logger, "chunkReceived.." + chunkReceived + "....totalChunks.." + totalChunks);

			// On the last chunk of a folder member, a sequence number equal to dirInfo.fileCount
			// finishes the folder. For example, with fileCount 3, member 2 resets totalChunks so
			// the next header is parsed, and member 3 closes the socket and records status 4.
			if (chunkReceived == totalChunks) {
				ObelixUtil.printLog(logger,
						"Finished Transfer for File : " + item.getFileName() + "\ton : "
								+ new Date().toString() + "\tin : "
								+ ObelixUtil.dateDiff(startTimeFile, new Date()));

				if (type == 1) {
					Log.d("test", "FileTransferConstants.FILE_TYPE_1_COMMAND  line number 860");
					if (fileReceived.getFileSequenceNo() == dirInfo.fileCount) {
						ObelixUtil.printLog(logger,
								"Finished Transfer for Folder : " + item.getFileName() + "\ton : "
										+ new Date().toString() + "\tin : "
										+ ObelixUtil.dateDiff(startTimeFolder, new Date()));
						closeSocketChannel();
						DataSource.getInstance(context).updateTransferStatus(consumerTransferId, 4);
					} else {
						totalChunks = 0;

						// The trial is checked again after each finished member; if it has
						// expired, an expire ack 91 is sent and the method returns.
						final boolean isBuildValid = ObelixUtil.isTrialValid(this.context);
						if (!isBuildValid) {
							ObelixUtil.sendExpireAcktoClient(
									this.socket, this.consumerTransferId, this.producerTransferId,
									91, this.context
									);
							return;
						}
					}
				} else if (type == 0) {
					ObelixUtil.printLog(logger, "Single File Download Completed");
					DataSource.getInstance(context).updateTransferStatus(consumerTransferId, 4);
					closeSocketChannel();
				}
			}
			ObelixUtil.printLog(logger, "fileReceived.getFileSequenceNo().." + fileReceived.getFileSequenceNo());
			ObelixUtil.printLog(logger, "dirInfo.fileCount.." + dirInfo.fileCount);

		} else if ("structure".equals(childTagName)) {
			startTimeFolder = new Date();

			final String rootDir = xpp.getAttributeValue(0).trim();

			final String strFileCount = xpp.getAttributeValue(2).trim();
			ObelixUtil.printLog(logger, "strFileCount.." + strFileCount);
			dirInfo.fileCount = strFileCount == null ? 0 : Integer.parseInt(strFileCount);

			final String strFolderCount = xpp.getAttributeValue(1).trim();
			ObelixUtil.printLog(logger, "strFolderCount.." + strFolderCount);
			dirInfo.folderCount = strFolderCount == null ? 0 : Integer.parseInt(strFolderCount);

			final String strSize = xpp.getAttributeValue(3).trim();
			ObelixUtil.printLog(logger, "strSize.." + strSize);
			dirInfo.size = strSize == null ? 0 : Long.parseLong(strSize);

			// Consumes the rest of the document while creating the folders, then acknowledges with
			// subtype 10, which carries fileseqno 1.
			itemDetail = createFoldersAndGetRootNameAndPath(xpp, rootDir);
			ObelixUtil.printLog(logger,
					"Started Transfer for Folder : " + item.getFileName() + "\t with Alloted Name : "
							+ itemDetail[0] + "\ton : " + startTimeFolder.toString());
			item.setFileName(itemDetail[0]);
			item.setFileParent(itemDetail[1]);

			String command = createCommandXML(3, 10);
			log(command);
			ServerUtilities.sendDataToServer(os, command.toCharArray());

			// UPDATE DB WITH MORE INFO
			DataSource.getInstance(context).updateConsumerTransfer(consumerTransferId, dirInfo);
			// An empty folder is finished at once: the loop ends through resetSocketChannel and
			// status 4 is recorded.
			if (dirInfo.fileCount == 0) {
				resetSocketChannel();
				ObelixUtil.printLog(logger,
						"Finished Transfer for Folder : " + item.getFileName() + "\ton : "
								+ new Date().toString() + "\tin : "
								+ ObelixUtil.dateDiff(startTimeFolder, new Date()));
				DataSource.getInstance(context).updateTransferStatus(consumerTransferId, 4);
			}
		}

		else if ("ack_transfer".equals(childTagName)) {
			closeSocketChannel();
			int type = Integer.parseInt(xpp.getAttributeValue(1).trim());
			ObelixUtil.printLog(logger, "Consumer Ack Type::" + type);
			switch (type) {
			case 80:
			case 81:
				DataSource.getInstance(context).updateTransferStatus(consumerTransferId, 33);
				break;
			case 91:
			case 92:
				DataSource.getInstance(context).updateTransferStatus(consumerTransferId, 351);
				break;
			}
		}
	}

	/**
	 * Strips one trailing separator and then a trailing colon, so "C:/" becomes "C". Each folder
	 * element gets allotted path + allotted name + parent (backslashes turned into separators) +
	 * name. It is created only if missing and inside the root. Parse errors are ignored and the
	 * root details are still returned.
	 */
	private String[] createFoldersAndGetRootNameAndPath(XmlPullParser xpp, String root) {
		// strips a trailing separator (and drive colon) from the root, then creates every listed folder
		if (root.endsWith(File.separator)) {
			root = root.substring(0, root.length() - 1);
			if (root.endsWith(":")) {
				root = root.substring(0, root.length() - 1);
			}
		}
		String[] itemDetail = ObelixUtil.getAllotedSharedItemNameAndPath(root, false);
		try {
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				ObelixUtil.printLog(logger, "eventTpe::" + eventType);
				if (eventType == XmlPullParser.START_TAG) {
					String tag = xpp.getName();
					ObelixUtil.printLog(logger, "tag::" + tag);
					if (tag.equals("folder")) {
						String name = xpp.getAttributeValue(0).trim();
						String parent = xpp.getAttributeValue(1).trim();
						parent = parent.replace("\\", File.separator);
						String fullPath = itemDetail[1] + itemDetail[0] + parent + name;
						ObelixUtil.printLog(logger, "Full PAth ::" + fullPath);
						File childFile = new File(fullPath);
						if (!childFile.exists() && XMLPullParser.isInsideFolder(itemDetail[1] + itemDetail[0], childFile)) {
							childFile.mkdir();
						}
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
		}
		return itemDetail;
	}

	/**
	 * Handles only the first start tag of the message, because every branch ends in a break.
	 * res_transfer type 1 closes the socket and records 30. Type 2 stores the producer id and
	 * parses the child. Type 3 closes the socket and stores the id. Any other type throws an
	 * IOException, which run records as status 30.
	 */
	public void processPullParseData(XmlPullParser xpp) throws XmlPullParserException, IOException,
			OutOfMemoryError {
		int eventType = xpp.getEventType();
		ObelixUtil.printLog(logger, "eventType.." + eventType);
		while ((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT) {
			if (!(eventType == XmlPullParser.START_TAG)) {
				continue;
			}
			final String tagName = xpp.getName();
			ObelixUtil.printLog(logger,
					"FileTransferConsumerService : processPullParseData : " + tagName);
			if ("req_transfer".equals(tagName)) {
				int type = Integer.parseInt(xpp.getAttributeValue(2).trim());
				switch (type) {
				default:
					break;
				}
			} else if ("res_transfer".equals(tagName)) {
				HashMap<String, String> mapValue = new HashMap<String, String>();
				for (int i = 0; i < xpp.getAttributeCount(); i++) {
					mapValue.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
				}
				int type = Integer.parseInt(mapValue.get("type"));
				ObelixUtil.printLog(logger, "Response trasnsfer Type::" + type);
				switch (type) {
				case 1:
					closeSocketChannel();
					Integer.parseInt(ObelixUtil.getXmlAttributeMap(xpp).get("cons_tf_id"));
					DataSource.getInstance(context).updateTransferStatus(consumerTransferId, 30);
					break;
				case 2:
					producerTransferId = Integer.parseInt(mapValue.get("prodtfid"));
					ObelixUtil.printLog(logger, "producerTransferId::" + producerTransferId);
					DataSource.getInstance(context).updateConsumerTransfer(consumerTransferId,
							producerTransferId);
					parseXmlPullChild(xpp);
					break;
				case 3:
					closeSocketChannel();
					producerTransferId = Integer.parseInt(mapValue.get("prodtfid"));
					DataSource.getInstance(context).updateConsumerTransfer(consumerTransferId,
							producerTransferId);
					break;
				default:
					throw new IOException();
				}
				break;
			} else if ("file_data".equals(tagName)) {
				parseXmlPullChild(xpp);
			} else if ("ack_transfer".equals(tagName)) {
				// Unlike the child form, this ack carries its type at attribute index 2. Types 80
				// and 81 record 33 and types 91 and 92 record 351, each after closing the socket.
				int type = Integer.parseInt(xpp.getAttributeValue(2).trim());
				switch (type) {
				case 80:
				case 81:
					closeSocketChannel();
					DataSource.getInstance(context).updateTransferStatus(consumerTransferId, 33);
					break;
				case 91:
				case 92:
					closeSocketChannel();
					DataSource.getInstance(context).updateTransferStatus(consumerTransferId, 351);
					break;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Uses notification id 0, so a repeat replaces the earlier one. Tapping it opens
	 * SplashActivity, and it clears itself once tapped.
	 */
	public void diskFullNotification(String Msg) {
		Intent notificationIntent = new Intent(context, SplashActivity.class);
		String strtitle = context.getString(R.string.notificationtitle);
		String strtext = Msg;
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.sharable_app_icon)
				.setTicker(context.getString(R.string.notificationticker))
				.setContentTitle(strtitle)
				.setContentText(strtext)
				.setContentIntent(pIntent).setAutoCancel(true);

		NotificationManager notificationmanager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationmanager.notify(0, builder.build());
	}

	/**
	 * Runs on the Timer's own thread when no message arrives within respondTime.
	 */
	class ScheduleTransferTimer extends TimerTask {
		@Override
		public void run() {
			Log.i("obelix", "FileTransferServiceConsumerUsingPullParser : In ScheduleTimer");
			dismissTimer();
		}
	}

	/**
	 * Stops the timer and closes the socket. The resulting SocketException in the receiving thread
	 * makes run record status 30 and stop.
	 */
	public void dismissTimer() {
		ObelixUtil.printLog(logger, "FileTransferServiceConsumerUsingPullParser : In Consumer Timer Timeout");
		Log.i("obelix", "In dismiss ScheduleTimer");
		timer.cancel();
		timer.purge();
		closeSocketChannel();
	}
}
