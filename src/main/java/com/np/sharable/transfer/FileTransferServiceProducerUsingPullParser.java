/*
 * Sends one file or folder to a consumer over a TCP socket and drives the exchange from the
 * sending side. run() opens the socket if needed, sends an XML command built by createCommandXML,
 * and then sendDataToServer sends the raw bytes of the chunk that command announced. Afterwards it
 * loops on startReceiving, which parses one consumer message per turn, and processServerData
 * answers each ack by sending the next chunk, moving to the next file of a folder, or closing and
 * recording a transfer status. The methods share chunkToSend, totalChunks, fileToSend, dirInfo and
 * fileDataStatus, so createCommandXML must run before each sendDataToServer. A Timer armed around
 * each blocking send or parse closes the socket after respondTime, which ends the loop.
 */
package com.np.sharable.transfer;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import com.np.sharable.Application;
import com.np.sharable.ImageConstants;
import com.np.sharable.ObelixClient;
import com.np.sharable.SharedItem;
import com.np.sharable.api.usagemetrics.TransferMetricsItem;
import com.np.sharable.api.usagemetrics.TransferUsageMetricsRecorderTask;
import com.np.sharable.api.usagemetrics.TransferUsageRecord;
import com.np.sharable.api.usagemetrics.UsageRecord;
import com.np.sharable.db.DataSource;
import com.np.sharable.handsshake.XMLPullParserReceiver;
import com.np.sharable.logger.Logger;
import com.np.sharable.remotethumbnails.TestUtils;
import com.np.sharable.server.ServerUtilities;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.StringHexUtilities;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 	This class defines the producer of the file transfer
 */
public class FileTransferServiceProducerUsingPullParser extends
		FileTransferService {
	/**
	 * Used for DataSource lookups and to get the power and wifi system services in run.
	 */
	Context context;
	private ObelixClient client; // Client to which the producer send the data
	private Socket socket;
	/**
	 * Set on cancellation or on an error in the receive loop; once true, the loop in run stops.
	 */
	private boolean done = false;
	/**
	 * Becomes true only after the first command and data were sent without error;
	 * closeSocketChannel and resetSocketChannel clear it, which also ends the receive loop.
	 */
	private boolean connected = false;
	/**
	 * run passes this to createCommandXML for the first message; setCommand can replace it before
	 * run.
	 */
	private int commandType; // command which is sent to the consumer
	private int subCommandType; // sub command for the command sent to the
								// consumer
	private int consumerTransferId; // Consumer Transfer ID which is sent in the
									// request to the consumer
	private int producerTransferId; // Producer Transfer ID to which the data
									// send to the consumer
	private int prodTransferType;
	/**
	 * One-based, while getBytesToSend and getBytesCountToSend take a zero-based index, so callers
	 * pass chunkToSend - 1.
	 */
	private int chunkToSend = 1; // Chunk number to be send to the consumer
	private int chunkSent; // Chunk number sent to the consumer in ack
	/**
	 * Zero means not yet computed for the current file; createCommandXML fills it once, and the
	 * folder path resets it to 0 before each new file.
	 */
	private int totalChunks = 0;
	/**
	 * A new Timer is created before each guarded wait because a cancelled java.util.Timer cannot
	 * accept new tasks.
	 */
	Timer timer = new Timer();
	/**
	 * If a guarded send or parse takes longer than this, ScheduleTransferTimer closes the socket.
	 */
	long respondTime = 60 * 1000; // 1 min respond time

	private InputStream is;
	private OutputStream os;
	private SharedItem item;
	/**
	 * When false, a type 2 command becomes a self-closed res_transfer element with no file_data or
	 * structure child.
	 */
	private boolean isChildNeeded;
	/**
	 * Its fileCount decides, on acks 10 and 51, whether a folder still has files to send;
	 * createCommandXML replaces it when it builds a structure message.
	 */
	private DirectoryInfo dirInfo;
	/**
	 * The file inside a folder transfer that is being sent now, fetched from DataSource by
	 * producerTransferId and sequence number.
	 */
	private Transaction fileToSend;
	private String fromAdapter;
	/**
	 * Chunk size in bytes; zero-based chunk n starts at byte n * MAX_SIZE_CHUNK.
	 */
	private long MAX_SIZE_CHUNK;

	private Logger logger;
	private Date startTimeFolder;
	private Date startTimeFile;
	/**
	 * Static counters shared by every instance and used only in log lines.
	 */
	static int scheduleCount = 0;
	static int dismissCount = 0;
	static int completeCount = 0;
	/**
	 * Set by createCommandXML when a file_data element was written, read and cleared by
	 * sendDataToServer.
	 */
	private FileDataStatus fileDataStatus;

	/**
	 * Created lazily by addToMetricsItemList with one entry per file extension; stays null until a
	 * file of a folder finishes.
	 */
	private List<TransferMetricsItem> metricsItems;

	/**
	 * item and dirInfo may be null; run then reloads both from DataSource by producerTransferId.
	 */
	public FileTransferServiceProducerUsingPullParser(Context context,
			ObelixClient client, Socket socket, int commandType,
			int subCommandType, int consumerTransferId, int producerTransferId,
			int prodTransferType, SharedItem item, DirectoryInfo dirInfo) {
		this.context = context;
		this.client = client;
		this.socket = socket;
		this.commandType = commandType;
		this.subCommandType = subCommandType;
		this.consumerTransferId = consumerTransferId;
		this.producerTransferId = producerTransferId;
		this.prodTransferType = prodTransferType;
		this.item = item;
		this.dirInfo = dirInfo;
		isChildNeeded = true;

		// If the logger cannot be obtained, the exception is ignored and logger stays null.
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {

		}

		// Uses the smaller of the app-wide and client chunk sizes, e.g. app 4 MB and client 1 MB
		// gives 1 MB.
		MAX_SIZE_CHUNK = Math.min(Application.getInstance().MAX_SIZE_CHUNK,
				client.getChunkSize());

		// A zero result, for example when the client reports 0, falls back to the app value, and
		// to 2 MB if that is also 0.
		if (MAX_SIZE_CHUNK == 0) {
			MAX_SIZE_CHUNK = Application.getInstance().MAX_SIZE_CHUNK;
			if (MAX_SIZE_CHUNK == 0) {
				MAX_SIZE_CHUNK = 2 * 1024 * 1024;
			}
		}

		// Initializing FileDataStatus for first call
		fileDataStatus = new FileDataStatus();
	}

	/**
	 * With no item or dirInfo, run loads both from DataSource before building the first command.
	 */
	public FileTransferServiceProducerUsingPullParser(Context context,
			ObelixClient client, Socket socket, int commandType,
			int subCommandType, int consumerTransferId, int producerTransferId,
			int prodTransferType) {
		this(context, client, socket, commandType, subCommandType,
				consumerTransferId, producerTransferId, prodTransferType, null,
				null);
	}

	/**
	 * dirInfo stays null here, so run reloads both dirInfo and the supplied item from DataSource.
	 */
	public FileTransferServiceProducerUsingPullParser(Context context,
			ObelixClient client, Socket socket, int commandType,
			int subCommandType, int consumerTransferId, int producerTransferId,
			int prodTransferType, SharedItem item) {
		this(context, client, socket, commandType, subCommandType,
				consumerTransferId, producerTransferId, prodTransferType, item,
				null);
	}

	/**
	 * Changes which message the next run sends first; isChildNeeded is read only by the type 2
	 * branch of createCommandXML.
	 */
	@Override
	public void setCommand(int commandType, int subCommandType,
			boolean isChildNeeded) {
		this.commandType = commandType;
		this.subCommandType = subCommandType;
		this.isChildNeeded = isChildNeeded;
	}

	/**
	 * Drops the socket reference without closing it, so the next run opens a new connection.
	 */
	@Override
	public void resetSocketChannel() {
		socket = null;
		connected = false;
	}

	/**
	 * Clearing socket and connected in finally ends the loop in run even if close fails; this is
	 * also called from the timer thread.
	 */
	private void closeSocketChannel() {
		try {
			socket.close();
		} catch (IOException cie) {
		} finally {
			socket = null;
			connected = false;
		}
	}

	/**
	 * Does nothing unless createCommandXML has just flagged file data; the flag is cleared first
	 * so the same chunk is not sent twice.
	 */
	private void sendDataToServer() throws IOException {
		if (fileDataStatus.isContainsData) {
			fileDataStatus.isContainsData = false;
			try {
				// Waits 100 ms after the XML command before the raw chunk bytes follow.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

			// The timer is armed only for the length of the blocking send, so a stalled write
			// closes the socket after respondTime.
			timer = new Timer();
			timer.schedule(new ScheduleTransferTimer(), respondTime);
			Log.e("TIMER_SCHEDULE",
					"sendDataToServer() :: Timer Schedule Count "
							+ (scheduleCount++));
			// The chunk is read as raw bytes; for chunkToSend 3 and a 2 MB chunk size this reads
			// from byte 4 MB.
			ServerUtilities.sendDataToServerWithoutAppending(os,
					getBytesToSend(fileDataStatus.file, chunkToSend - 1),
					client.getAddress());
			Log.e("TIMER_DISMISS", "sendDataToServer() :: Timer Dismiss Count "
					+ (dismissCount++));
			// Cancelling right after the send stops the timeout from closing a socket whose send
			// has already finished.
			timer.cancel();
			timer.purge();
		}
	}

	/**
	 * Runs the whole transfer on the calling thread: a cancel check, the connection, the first
	 * command and chunk, then the receive loop until it is done or disconnected.
	 */
	@Override
	public void run() {
		// A cancel request made before the transfer starts is handled here; the status is stored
		// unless the type is 320 or 321, and the entry is removed so a later run is not cancelled
		// again.
		if (FileTransferServiceManager.getInstance().cancelTransfer
				.containsKey(producerTransferId)) {
			int type = FileTransferServiceManager.getInstance().cancelTransfer
					.get(producerTransferId);
			if(type != 320 && type != 321) {
				DataSource.getInstance(context)
						.updateTransferStatus(producerTransferId, type);
			} else {
				Log.d("DEBUG", "FileTransferServiceProducerUsingPullParser Cancel Self line 199.. " + 
				"STATUS : " + type);
			}
			FileTransferServiceManager.getInstance().cancelTransfer
					.remove(producerTransferId);
		} else {
			try {
				// socket is null when none was passed in or after resetSocketChannel; the
				// connection goes to the client address on port 32187 with a 20 second connect
				// timeout.
				if (socket == null) {
					socket = new Socket();
					// Disables Nagle's algorithm so short XML messages are sent at once instead of
					// being held back.
					socket.setTcpNoDelay(true);

					socket.connect(new InetSocketAddress(client.getAddress(),
							32187),
							(int) (20 * 1000));

				}

				// Load the transfer details when they were not supplied
				if (item == null || dirInfo == null) {
					// Empty objects that fetchTransferDetails fills from the stored transfer.
					item = new SharedItem(0, "", "", false, 0,
							0);
					dirInfo = new DirectoryInfo();
					DataSource.getInstance(context).fetchTransferDetails(
							producerTransferId, item, dirInfo);
				}

				ObelixUtil.printLog(logger,
						"Started Producer Transfer for Client Id : "
								+ client.getClientId() + "" + " File Id : "
								+ item.getFileId() + " File Name : "
								+ item.getFileName() + " File Parent : "
								+ item.getFileParent() + "" + " Transfer Id : "
								+ producerTransferId + "\t" + "on : "
								+ (new Date()).toString());

				os = socket.getOutputStream();
				// Building the command may set fileDataStatus, which the sendDataToServer call
				// below depends on, so the order must be kept.
				StringBuilder command = createCommandXML(commandType,
						subCommandType);

				log(command.toString());

				ServerUtilities.sendDataToServer(os, command.toString()
						.toCharArray());


				// sending data to server.
				sendDataToServer();

				is = socket.getInputStream();
				ObelixUtil.printLog(logger, "socket.getInputStream()");
				// Reached only if every step above succeeded; on any failure connected stays
				// false, the loop below is skipped and the status is set to 30.
				connected = true;
			} catch (IOException ex) {
				ObelixUtil.printLog(logger,
						"File Transfer Producer IOException e" + ex.getMessage());
				DataSource.getInstance(context).updateTransferStatus(
						producerTransferId,
						30);
			} catch (Exception e) {
				ObelixUtil.printLog(logger,
						"File Transfer Producer Exception " + e.getMessage());
				DataSource.getInstance(context).updateTransferStatus(
						producerTransferId,
						30);
			} catch (OutOfMemoryError oe) {
				ObelixUtil.printLog(logger,
						"File Transfer Producer OutOfMemoryError.."
								+ oe.getMessage());
				DataSource.getInstance(context).updateTransferStatus(
						producerTransferId,
						30);
			}

			// Keep the device and wifi awake while transferring

			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// Both locks are taken even when the connection failed and are released after the
			// loop, so each acquire is paired with one release.
			PowerManager.WakeLock wakeLockTransfer = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "TransferPowerWakeLock");
			wakeLockTransfer.acquire();

			WifiManager wifimgr = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			WifiManager.WifiLock transferWifiLock = wifimgr.createWifiLock(
					WifiManager.WIFI_MODE_FULL, "TransferWifiLock");
			transferWifiLock.acquire();

			// Ends when done is set or when closeSocketChannel, from ack handling or the timeout,
			// has cleared socket and connected.
			while (socket != null && connected && !done) {

				try {

					// Checked before each receive so a cancel stops the transfer between messages;
					// here only type 320 skips the status update, while the check before
					// connecting also skips 321.
					if (FileTransferServiceManager.getInstance().cancelTransfer
							.containsKey(producerTransferId)) {
						ObelixUtil.printLog(logger,
								"Cancelled producerTransferId.."
										+ producerTransferId);

						done = true;
						Log.d("test",
								"line no 295 fileTransferserviceProducerUsingPullParser");
						int type = FileTransferServiceManager.getInstance().cancelTransfer
								.get(producerTransferId);
						if(type != 320) {
							DataSource.getInstance(context)
									.updateTransferStatus(producerTransferId, type);
						} else {
							Log.d("DEBUG", "FileTransferServiceProducerUsingPullParser Cancel Self " +
									"line 318.. STATUS : " + type);
						}
						FileTransferServiceManager.getInstance().cancelTransfer
								.remove(producerTransferId);

					} else {
						// Blocks until one consumer message arrives and then handles it.
						startReceiving();
					}
				}
				catch (SocketException se) {
					ObelixUtil
							.printLog(
									logger,
									"FileTransferServiceProducer : Client Disconneted : SocketException : "
											+ se.toString());
					DataSource.getInstance(context).updateTransferStatus(
							producerTransferId,
							30);
					Log.e("TRANSFER", "SocketException" + se.getMessage());
					se.printStackTrace();
					done = true;
				} catch (SocketTimeoutException se) {
					done = true;
					ObelixUtil
							.printLog(
									logger,
									"FileTransferServiceProducer : SocketTimeoutException : "
											+ se.toString());
					DataSource.getInstance(context).updateTransferStatus(
							producerTransferId,
							30);
					Log.e("TRANSFER", "SocketTimeOutException"
							+ se.getMessage());
					se.printStackTrace();
				} catch (NullPointerException npe) {
				} catch (StreamCorruptedException sce) {
				} catch (Exception e) {
					DataSource
							.getInstance(context)
							.updateTransferStatus(
									producerTransferId,
									30);
					ObelixUtil
							.printLog(
									logger,
									"FileTransferServiceProducer : Exception :"
											+ "Producer Id.."
											+ producerTransferId
											+ e.toString());
					Log.e("TRANSFER", "Exception " + e.getMessage());
					e.printStackTrace();
					done = true;
				}

				// handling the OutOfMemoryError exception
				catch (OutOfMemoryError ome) {
					DataSource
							.getInstance(context)
							.updateTransferStatus(
									producerTransferId,
									30);
					done = true;
					ObelixUtil
							.printLog(logger,
									"FileTransferServiceProducer : OutOfMemoryError : "
											+ ome);
					Log.e("TRANSFER",
							"OutOfMemoryException" + ome.getMessage());
					ome.printStackTrace();
				}
			}

			// The socket is still open when the loop ended through done, for example after a
			// cancel or an error.
			if (socket != null) {
				closeSocketChannel();
			}

			// Both locks are released after the socket is closed.
			wakeLockTransfer.release();
			transferWifiLock.release();
		}
	}

	/**
	 * Builds the next outgoing XML message by commandType: 2 is a res_transfer reply with a
	 * file_data or structure child, 3 an ack_transfer, 4 a file_data header for a single file (sub
	 * 0) or a file in a folder (sub 1), and 5 a structure listing. File headers also set
	 * totalChunks, startTimeFile and fileDataStatus, and structure messages replace dirInfo. An
	 * unknown commandType returns an empty builder, and a missing file or folder yields an
	 * ack_transfer of subtype 80 or 81 instead.
	 */
	private StringBuilder createCommandXML(int commandType, int subCommandType) {

		StringBuilder commandString = new StringBuilder();

		switch (commandType) {
		case 2:
			commandString.append("<res_transfer");
			commandString.append(" ip=\"");
			commandString.append(client.getFromAdapter());
			commandString.append("\" uuid=\"");
			commandString.append(DataSource.getInstance(context).getUserProfile().UUID);
			commandString.append("\" type=\"");
			commandString.append(subCommandType);
			commandString.append("\" constfid=\"");
			commandString.append(consumerTransferId);
			commandString.append("\" prodtfid=\"");
			commandString.append(producerTransferId);
			Log.i("DEBUG", "isChildNeeded in createCommandXML(): " + isChildNeeded);
			// Only with children is the element left open and closed by the res_transfer end tag.
			if (isChildNeeded) {
				commandString.append("\">");
				// The stored parent can be a "Device Memory/" label, a path under external
				// storage, or a full path; each form is turned into an absolute file path.
				if (item.isFile()) {
					String filePath = "";
					ObelixUtil.printLog(logger, "item.getFileParent().."
							+ item.getFileParent());

					String parent = item.getFileParent();
					String sdPath = Environment.getExternalStorageDirectory()
							.getPath();

					String externalPath = ObelixUtil
							.getExternalStorageStatus(context);

					// Example: parent "Device Memory/Music/" and name "a.mp3" keeps "/Music/" from
					// the first slash and gives sdPath + "/Music/a.mp3".
					if (parent.startsWith("Device Memory/")) {
						parent = parent.substring(parent.indexOf("/"),
								parent.length());
						ObelixUtil.printLog(logger, "parentPath.." + parent);

						filePath = sdPath + parent + item.getFileName();
					} else if (parent.startsWith(sdPath)
							&& !(parent.endsWith(item.getFileName()))) {

						if (item.getFileParent().endsWith(File.separator)) {
							filePath = item.getFileParent()
									+ item.getFileName();
						} else {
							filePath = item.getFileParent() + File.separator
									+ item.getFileName();
						}
					} else if (parent.endsWith(item.getFileName())) {
						filePath = parent;
					} else if (parent.startsWith(externalPath)) {
						filePath = item.getFileParent() + File.separator
								+ item.getFileName();
					} else {
						ObelixUtil.printLog(logger, "AssetURL.."
								+ item.getAssetURL());
						filePath = item.getAssetURL();
					}

					File file = new File(filePath); 

					if (file.exists()) {
						// Only the first chunk starts the per-file timer used in the finish log.
						if (chunkToSend == 1) {
							startTimeFile = new Date();
							ObelixUtil.printLog(logger,
									"Started Transfer for File ::: "
											+ item.getFileName() + "\t" + "on : "
											+ startTimeFile.toString());
						}

						// Example: a 5 MB file with 2 MB chunks gives ceil(2.5) = 3 chunks, and an
						// empty file still counts as one chunk of 0 bytes.
						if (totalChunks == 0) {
							if (file.length() == 0)
								totalChunks = 1;
							else
								totalChunks = (int) Math.ceil((double) file
										.length() / (double) MAX_SIZE_CHUNK);
						}
						
						// Tells sendDataToServer which file to read once this header has been
						// sent.
						fileDataStatus.isContainsData = true;
						fileDataStatus.file = file;

						ObelixUtil.printLog(logger, "Total Chunks.."
								+ totalChunks);

						ObelixUtil.printLog(logger, "file.length().."
								+ file.length());
						ObelixUtil.printLog(logger, "MAX_SIZE_CHUNK.."
								+ MAX_SIZE_CHUNK);

						commandString.append("<file_data type=\"0\" name=\"");
						commandString.append(ObelixUtil
								.getXMLSafeString(file.getName()));
						commandString.append("\" chunkno=\"");
						commandString.append(chunkToSend);
						commandString.append("\" totalchunks=\"");
						commandString.append(totalChunks);
						// md5 and bytes are sent empty; the chunk content follows this XML as raw
						// bytes, and bytescount gives their length.
						commandString.append("\" md5=\"");
						commandString.append("\" bytes=\"");
						commandString.append("\" bytescount=\"");
						commandString.append(getBytesCountToSend(file,
								chunkToSend - 1));
						commandString.append("\" />");
					} else {
						ObelixUtil.printLog(logger, "Request File Not Exists");

						// A missing file is reported as a nested ack_transfer of subtype 80 inside
						// the res_transfer.
						StringBuilder command = createCommandXML(
								3,
								80);

						commandString.append(command.toString());
					}
				} else {
					// Resolves the folder path with the same three forms as files; here a "Device
					// Memory/" parent also gets the folder name appended.
					String parent = item.getFileParent();

					ObelixUtil.printLog(logger, "First parentPath.." + parent);
					String sdPath = Environment.getExternalStorageDirectory()
							.getPath();

					String externalPath = ObelixUtil
							.getExternalStorageStatus(context);

					if (parent.startsWith("Device Memory/")) {
						parent = parent.substring(parent.indexOf("/"),
								parent.length());

						ObelixUtil.printLog(logger, "parentPath.." + parent);
						parent = sdPath + parent + item.getFileName();
					} else if (parent.startsWith(sdPath)
							|| parent.startsWith(externalPath)) {
						parent = item.getFileParent();
					} else {
						ObelixUtil.printLog(logger, "AssetURL.."
								+ item.getAssetURL());
						parent = item.getAssetURL();
					}
					ObelixUtil.printLog(logger, "Original parentPath.."
							+ parent);
					File file = new File(parent);

					if (file.exists()) {
						ObelixUtil.printLog(logger, "File exists");

						// This local shadows the field and is stored into it below, so acks 10 and
						// 51 read the counts of the folder just described.
						DirectoryInfo dirInfo = new DirectoryInfo();
						StringBuilder sb = new StringBuilder();
						// Fills dirInfo with the folder and file counts and size and sb with the
						// child XML, both read right after.
						ObelixUtil
								.addTransferTransactionsAndFetchDirectoryInfoAndStructure(
										item, producerTransferId, dirInfo, sb,
										context);

						this.dirInfo = dirInfo;

						commandString.append("<structure root=\"");
						commandString.append(ObelixUtil.getXMLSafeString(item
								.getFileName()));
						commandString.append("\" nooffolders=\"");
						commandString.append(dirInfo.folderCount);
						commandString.append("\" nooffiles=\"");
						commandString.append(dirInfo.fileCount);
						commandString.append("\" totalsize=\"");
						commandString.append(dirInfo.size);
						commandString.append("\"");

						// A folder with no child XML is written as a self-closed structure
						// element.
						if (sb.toString().trim().length() == 0) {
							commandString.append(" />");
						} else {
							commandString.append(">");
							commandString.append(sb.toString());
							commandString.append("</structure>");
						}
					} else {
						ObelixUtil.printLog(logger, "Request Folder not Exists");

						StringBuilder command = createCommandXML(
								3,
								80);

						commandString.append(command.toString());
					}
				}
				commandString.append("</res_transfer>");
			} else {
				commandString.append("\" />");
			}
			break;
		// ack_transfer carries ImageConstants.MY_IP rather than the client adapter address, and
		// every subtype gives a self-closed element.
		case 3:
			commandString.append("<ack_transfer ip=\"");
			commandString.append(ImageConstants.MY_IP);
			commandString.append("\" type=\"");
			commandString.append(subCommandType);
			commandString.append("\" constfid=\"");
			commandString.append(consumerTransferId);
			commandString.append("\" prodtfid=\"");
			commandString.append(producerTransferId);
			commandString.append("\"");
			switch (subCommandType) {
			default:
				commandString.append(" />");
				break;
			}
			break;
		case 4:
			switch (subCommandType) {

			// Single-file header sent for each chunk after the first and after ack 60; the path is
			// resolved from the item again on every call.
			case 0:
				String parent = item.getFileParent();

				ObelixUtil.printLog(logger, "parentPath......." + parent);
				String sdPath = Environment.getExternalStorageDirectory()
						.getPath();
				String filePath = "";

				if (parent.startsWith("Device Memory/")) {
					parent = parent.substring(parent.indexOf("/"),
							parent.length());

					ObelixUtil.printLog(logger, "parentPath.." + parent);
					filePath = sdPath + parent + item.getFileName();
				} else if (parent.startsWith(sdPath)) {
					filePath = item.getFileParent();

					if (!filePath.endsWith(item.getFileName())) {

						if (filePath.endsWith(File.separator)) {
							filePath = filePath + item.getFileName();
						} else {
							filePath = filePath + File.separator
									+ item.getFileName();
						}
					}

				} else {
					ObelixUtil.printLog(logger, "AssetURL.."
							+ item.getAssetURL());
					filePath = item.getAssetURL();
				}

				// Example: an asset URL "/x/dir" with name "a.txt" becomes "/x/dir/a.txt", while a
				// path already ending in the name is left alone.
				if (!filePath.endsWith(item.getFileName())) {
					if (filePath.endsWith(File.separator)) {
						filePath = filePath + item.getFileName();
					} else {
						filePath = filePath + File.separator
								+ item.getFileName();
					}

				}

				ObelixUtil.printLog(logger, "Final File Path.." + filePath);

				File file = new File(filePath);

				if (file.exists()) {
					if (chunkToSend == 1) {
						startTimeFile = new Date();
						ObelixUtil.printLog(logger,
								"Started Transfer for File : "
										+ item.getFileName() + "\t" + "on : "
										+ startTimeFile.toString());
					}

					if (totalChunks == 0) {
						if (file.length() == 0)
							totalChunks = 1;
						else
							totalChunks = (int) Math.ceil((double) file
									.length() / (double) MAX_SIZE_CHUNK);
					}

					fileDataStatus.isContainsData = true;
					fileDataStatus.file = file;
					
					commandString.append("<file_data type=\"0\" name=\"");
					commandString.append(ObelixUtil.getXMLSafeString(file
							.getName()));
					commandString.append("\" chunkno=\"");
					commandString.append(chunkToSend);
					commandString.append("\" totalchunks=\"");
					commandString.append(totalChunks);
					commandString.append("\" md5=\"");
					commandString.append("\" bytes=\"");
					commandString.append("\" bytescount=\"");
					commandString
							.append(getBytesCountToSend(file, chunkToSend - 1));
					commandString.append("\" />");
				} else {
					StringBuilder command = createCommandXML(
							3,
							80);

					commandString.append(command.toString());
				}
				break;

			// A file inside a folder: the path joins the folder root, the file's relative parent
			// and its name.
			case 1:

				if (chunkToSend == 1) {
					startTimeFile = new Date();
					ObelixUtil.printLog(logger,
							"FILE_TYPE_1_COMMAND Started Transfer for File : "
									+ fileToSend.getFileName() + "\t" + "on : "
									+ startTimeFile.toString());
				}

				ObelixUtil.printLog(logger, "item.getFileParent()"
						+ item.getFileParent() + "..item.getFileName()"
						+ item.getFileName());
				
				String parentPath = item.getFileParent();
				String sd = Environment.getExternalStorageDirectory().getPath();
				String essExternalPath = ObelixUtil
						.getExternalStorageStatus(context);

				// Example: sd "/sd", parent "Device Memory/Pics/", item "Trip", file parent
				// "/day1/" and name "b.jpg" give "/sd/Pics/Trip/day1/b.jpg".
				if (parentPath.startsWith("Device Memory/")) {
					parentPath = parentPath.substring(
							parentPath.indexOf("/"), parentPath.length());
					ObelixUtil.printLog(logger, "parentPath.." + parentPath);
					filePath = sd + parentPath + item.getFileName();
					filePath = filePath + fileToSend.getFileParent()
							+ fileToSend.getFileName();
					ObelixUtil.printLog(logger, "filePath.." + filePath);
				} else if (parentPath.startsWith(sd)
						&& !parentPath.equals(sd + "/")) {
					ObelixUtil.printLog(logger, "parent start wid sdcard::"
							+ parentPath);
					if (!parentPath.endsWith(File.separator)) {
						parentPath = parentPath + File.separator;
					}
					filePath = parentPath + item.getFileName();
					if (!item.getFileName().equals(fileToSend.getFileName())) {
						ObelixUtil.printLog(logger, "Diff..");

						filePath = filePath + fileToSend.getFileParent()
								+ fileToSend.getFileName();
					}
					ObelixUtil.printLog(logger, "Final Path.." + filePath);
				} 
				else if (parentPath.equals(sd + "/")) {
					ObelixUtil.printLog(logger, "parent equals sdcard");
					filePath = sd + File.separator + item.getFileName();
					filePath = filePath + fileToSend.getFileParent()
							+ fileToSend.getFileName();
				} 
				else if (parentPath.startsWith(essExternalPath)) {
					filePath = parentPath + File.separator + item.getFileName()
							+ fileToSend.getFileParent();
					if (filePath.endsWith(File.separator)) {
						filePath = filePath + fileToSend.getFileName();
					} else {
						filePath = filePath + File.separator
								+ fileToSend.getFileName();
					}
				}
				else {
					ObelixUtil.printLog(logger, "AssetURL.."
							+ item.getAssetURL());
					filePath = item.getAssetURL();
				}
				
				if (filePath.endsWith(File.separator)) {
					filePath.substring(0, filePath.length() - 1);
				}

				ObelixUtil.printLog(logger,
						"Before Going to Start Reading File Full Path : "
								+ filePath);

				file = new File(filePath);
				if (file.exists()) {
					if (totalChunks == 0) {
						if (file.length() == 0)
							totalChunks = 1;
						else
							totalChunks = (int) Math.ceil((double) file
									.length() / (double) MAX_SIZE_CHUNK);
					}

					fileDataStatus.isContainsData = true;
					fileDataStatus.file = file;
					

					// Type 1 headers add the relative parent and fileseqno so the consumer can
					// place the file within the folder.
					commandString.append("<file_data type=\"1\" name=\"");
					commandString.append(ObelixUtil
							.getXMLSafeString(fileToSend.getFileName()));
					commandString.append("\" parent=\"");
					// Separators are sent as backslashes, so "/day1/" goes out as "\day1\".
					commandString.append(ObelixUtil
							.getXMLSafeString(fileToSend.getFileParent().replace(
									File.separatorChar, '\\')));
					commandString.append("\" fileseqno=\"");
					commandString.append(fileToSend.getFileSequenceNo());
					commandString.append("\" chunkno=\"");
					commandString.append(chunkToSend);
					commandString.append("\" totalchunks=\"");
					commandString.append(totalChunks);
					commandString.append("\" md5=\"");
					commandString.append("\" bytes=\"");
					commandString.append("\" bytescount=\"");
					commandString
							.append(getBytesCountToSend(file, chunkToSend - 1));
					commandString.append("\" />");
				} else {
					// A missing file inside a folder is answered with subtype 81 instead of 80.
					StringBuilder command = createCommandXML(
							3,
							81);

					commandString.append(command.toString());
				}
				break;
			}
			break;
		// The folder path is parent plus name with no separator added, so the stored parent must
		// end with one.
		case 5:
			String filePath = item.getFileParent() + item.getFileName();

			File file = new File(filePath);

			if (file.exists()) {
				DirectoryInfo dirInfo = new DirectoryInfo();
				StringBuilder sb = new StringBuilder();

				ObelixUtil
						.addTransferTransactionsAndFetchDirectoryInfoAndStructure(
								item, producerTransferId, dirInfo, sb, context);

				this.dirInfo = dirInfo;

				commandString.append("<structure root=\"");
				commandString.append(ObelixUtil.getXMLSafeString(item
						.getFileName()));
				commandString.append("\" nooffolders=\"");
				commandString.append(dirInfo.folderCount);
				commandString.append("\" nooffiles=\"");
				commandString.append(dirInfo.fileCount);
				commandString.append("\" totalsize=\"");
				commandString.append(dirInfo.size);
				commandString.append("\"");

				if (sb.toString().trim().length() == 0) {
					commandString.append(" />");
				} else {
					commandString.append(">");
					commandString.append(sb.toString());
					commandString.append("</structure>");
				}

			} else {
				StringBuilder command = createCommandXML(
						3,
						80);

				commandString.append(command.toString());
			}
			break;
		}

		return commandString;
	}

	/**
	 * Returns one chunk, by zero-based index, as a hex string.
	 */
	private String getFileData(File file, int chunkToSend) {

		return getFileDataByReadFully(file, chunkToSend);
	}

	/**
	 * Reads zero-based chunk chunkToSend of the file and returns it hex-encoded, or an empty
	 * string when reading fails.
	 */
	private String getFileDataByReadFully(File file, int chunkToSend) {

		Date initTime = new Date();
		ObelixUtil.printLog(logger,
				"Started File Reading and Hex Conversion for Transfer Id : "
						+ producerTransferId + " against Transfer Id : "
						+ consumerTransferId + " and Chunk No : "
						+ (chunkToSend + 1) + "\t" + "on : "
						+ initTime.toString());
		// Computed as long, so offsets past 2 GB do not overflow int.
		long skipBytes = chunkToSend * MAX_SIZE_CHUNK;
		String fileData = "";
		DataInputStream dis = null;

		try {
			dis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(file)));
			dis.skip(skipBytes);

			long size = file.length();
			long startDate = System.currentTimeMillis();
			// Only the last chunk is shorter: a 5 MB file with 2 MB chunks, index 2, skips 4 MB
			// and reads the remaining 1 MB.
			int bufferLen = (skipBytes + MAX_SIZE_CHUNK) > size ? (int) (size - skipBytes)
					: (int) MAX_SIZE_CHUNK;
			byte[] buffer = new byte[bufferLen];

			try {
				// If the file ends early the EOFException is ignored and the unread end of the
				// buffer stays zero.
				dis.readFully(buffer);
			} catch (EOFException e) {
			}
			ObelixUtil
					.printLog(
							logger,
							"Finished File Reading for Transfer Id : "
									+ producerTransferId
									+ " against Transfer Id : "
									+ consumerTransferId + " and Chunk No : "
									+ (chunkToSend + 1) + "\t" + "on : "
									+ (new Date()).toString() + "\t" + "in : "
									+ ObelixUtil.dateDiff(new Date(startDate),
											new Date()));

			startDate = System.currentTimeMillis();

			fileData = StringHexUtilities.toHexString(buffer);
			ObelixUtil.printLog(logger,
					"Finished Hex Conversion for Transfer Id : "
							+ producerTransferId + " against Transfer Id : "
							+ consumerTransferId + " and Chunk No : "
							+ (chunkToSend + 1) + "\t" + "on : "
							+ (new Date()).toString() + "\t" + "in : "
							+ ObelixUtil.dateDiff(new Date(startDate),
									new Date()));
		} catch (IOException ioException) {
			ObelixUtil.printLog(logger, "In file Reading IOException::"
					+ ioException);
		} catch (Exception e) {
			ObelixUtil.printLog(logger, "In file Reading Exception::" + e);
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException ioe) {
				}
			}
		}

		ObelixUtil.printLog(logger,
				"Finished File Reading and Hex Conversion for Transfer Id : "
						+ producerTransferId + " against Transfer Id : "
						+ consumerTransferId + " and Chunk No : "
						+ (chunkToSend + 1) + "\t" + "on : "
						+ (new Date()).toString() + "\t" + "in : "
						+ ObelixUtil.dateDiff(initTime, new Date()));
		return fileData;
	}

	// Waits for the consumer's reply and handles it
	private void startReceiving() throws IOException, SocketException,
			Exception, OutOfMemoryError {
		ObelixUtil.printLog(logger, "Producer Receiving initialised Service");

		timer = new Timer();
		timer.schedule(new ScheduleTransferTimer(), respondTime);
		XmlPullParser xpp = XMLPullParserReceiver
				.getXMLPullParserUsingStream(is);

		timer.cancel();
		timer.purge();

		if (xpp != null) {
			processServerData(xpp);
		}
	}

	// Receiving the server Data
	private void processServerData(XmlPullParser xpp)
			throws XmlPullParserException, IOException, OutOfMemoryError {

		int eventType = xpp.getEventType();
		eventType = xpp.next();

		String tagName;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tagName = xpp.getName();
				ObelixUtil.printLog(logger, "FileTransferServiceProducerUsingPullParser : processPullParseData : " +tagName);				
				if ("req_transfer".equals(tagName)) {

				} else if ("res_transfer".equals(tagName)) {

				} else if ("ack_transfer".equals(tagName)) {
					// Attribute 1 is the ack type, chosen by position, not by name.
					String strType = xpp.getAttributeValue(1).trim();
					Log.i("TRANSFER", "In Producer ");
					// The map is only printed for debugging.
					HashMap<String, String> mapFile = ObelixUtil
							.getXmlAttributeMap(xpp);
					TestUtils.printMap(mapFile);
					Log.i("TRANSFER", "In Producer BaseId  " + baseTransferId);
					int type = strType == null ? 0 : Integer.parseInt(strType);

					ObelixUtil.printLog(logger, "Ack Type::" + type
							+ "...Producer Id.." + producerTransferId);
					switch (type) {

					// Ack 10 starts sending the folder's files at sequence number 1 with fresh
					// chunk counters; a folder with no files just closes.
					case 10:
						if (dirInfo.fileCount > 0) {
							startTimeFolder = new Date();
							ObelixUtil.printLog(logger,
									"Started Transfer for Folder : "
											+ item.getFileName() + "\t" + "on : "
											+ startTimeFolder.toString());
							fileToSend = DataSource.getInstance(context)
									.getTransaction(producerTransferId, 1);
							chunkToSend = 1;
							totalChunks = 0;

							StringBuilder command = createCommandXML(4, 1);
							log(command.toString());
							ServerUtilities.sendDataToServer(os,
									command.toString().toCharArray());

							// sending data
							sendDataToServer();
						} else {
							closeSocketChannel();
						}
						break;
					// Acks 30 and 31 close the connection and store status 341.
					case 30:
						closeSocketChannel();
						Log.d("test",
								"FileTransferConstants.ACK_TYPE_30_COMMAND:  --------- line no 1013");
						DataSource
								.getInstance(context)
								.updateTransferStatus(
										producerTransferId,
										341);
						break;
					case 31:
						closeSocketChannel();
						DataSource
								.getInstance(context)
								.updateTransferStatus(
										producerTransferId,
										341);
						break;
					// Ack 50 confirms a single-file chunk, whose number is attribute 4.
					case 50:

						strType = xpp.getAttributeValue(4).trim();
						chunkSent = strType == null ? 0 : Integer
								.parseInt(strType);

						// An ack for any chunk other than the one just sent is ignored, and the
						// loop waits for the next message.
						if (chunkSent == chunkToSend) {
							ObelixUtil.printLog(logger, "totalChunks.."
									+ totalChunks);
							// Example with totalChunks 3: ack 1 sends chunk 2, ack 2 sends chunk
							// 3, and ack 3 finishes with status 4.
							if (chunkSent < totalChunks) {
								chunkToSend++;
								StringBuilder command = createCommandXML(
										4,
										0);

								log(command.toString());
								ServerUtilities.sendDataToServer(os,
										command.toString().toCharArray());

								// sending data
								sendDataToServer();
							} else {
								Log.d("test", "---------------   line no 1167");
								DataSource
										.getInstance(context)
										.updateTransferStatus(
												producerTransferId,
												4);
								closeSocketChannel();

								ObelixUtil
										.printLog(
												logger,
												"Finished Transfer for File : "
														+ item.getFileName()
														+ "\t"
														+ "on : "
														+ (new Date())
																.toString()
														+ "\t"
														+ "in : "
														+ ObelixUtil
																.dateDiff(
																		startTimeFile,
																		new Date()));

								String ext = SharedItem.getFileExt(item
										.getFileName());
								if (ext.equals("vcf")) {
									File fileContact = new File(
											item.getFileParent()
													+ File.separator
													+ item.getFileName());

									if (fileContact.exists()
											&& item.getFileParent().endsWith(
													"SharableContacts")) {

									}
								}

								ObelixUtil.printLog(
										logger,
										"File Name.."
												+ item.getFileName()
												+ "File ext::"
												+ ext
												+ " Path..."
												+ item.getFileParent());

								TransferMetricsItem metricsItem;

								// A single file is recorded as one item with count 1 and the
								// item's stored size.
								metricsItem = new TransferMetricsItem(SharedItem
										.getFileExt(item.getFileName()), 1, item
										.getFileSize());

								UsageRecord metricsRecord = new TransferUsageRecord(
										context, prodTransferType,
										metricsItem, client.getUUID(),
										client.getPlatform(), (new Date()));
								ObelixUtil
										.runUsageMetricsRecorder(new TransferUsageMetricsRecorderTask(
												metricsRecord));
							}
						}
						break;
					// Ack 51 confirms a chunk of a file in a folder; the chunk number is attribute
					// 7.
					case 51:
						strType = xpp.getAttributeValue(7).trim();

						chunkSent = strType == null ? 0 : Integer
								.parseInt(strType);

						if (chunkSent == chunkToSend) {
							if (chunkSent < totalChunks) {
								chunkToSend++;

								ObelixUtil.printLog(logger,
										"item.getFileName().."
												+ item.getFileName()
												+ "..fileToSend.getFileName()"
												+ fileToSend.getFileName());
								StringBuilder command = createCommandXML(
										4,
										1);
								log(command.toString());
								ServerUtilities.sendDataToServer(os,
										command.toString().toCharArray());

								// sending data to server
								sendDataToServer();
							} else {
								// Builds the finished file's path only to read its extension and
								// length for metrics.
								String parent;

								if (!item.getFileParent().endsWith(
										File.separator)) {
									parent = item.getFileParent()
											+ File.separator
											+ item.getFileName();
								} else {
									parent = item.getFileParent()
											+ item.getFileName();
								}

								if (parent.endsWith(File.separator)) {
									parent.substring(0, parent.length() - 1);
								}

								parent = parent + fileToSend.getFileParent()
										+ fileToSend.getFileName();

								File file = new File(parent);

								TransferMetricsItem metricsItem = new TransferMetricsItem(
										SharedItem.getFileExt(file.getName()),
										1, file.length());

								// Adds the finished file to the per-extension totals sent when the
								// folder completes or is stopped.
								addToMetricsItemList(metricsItem);

								ObelixUtil
										.printLog(
												logger,
												"Finished Transfer for File : "
														+ fileToSend
																.getFileName()
														+ "\t"
														+ "on : "
														+ (new Date())
																.toString()
														+ "\t"
														+ "in : "
														+ ObelixUtil
																.dateDiff(
																		startTimeFile,
																		new Date()));

								// Files are fetched by sequence number: with fileCount 3, a
								// finished file 2 fetches file 3, and a finished file 3 ends the
								// folder.
								if (dirInfo.fileCount > fileToSend
										.getFileSequenceNo()) {
									fileToSend = DataSource
											.getInstance(context)
											.getTransaction(
													producerTransferId,
													fileToSend
															.getFileSequenceNo() + 1);
									chunkToSend = 1;
									totalChunks = 0;

									StringBuilder command = createCommandXML(
											4,
											1);
									log(command.toString());

									// A failed header send is ignored here, and sendDataToServer
									// still tries the bytes.
									try {
										ServerUtilities.sendDataToServer(os,
												command.toString()
														.toCharArray());
									} catch (IOException ioe) {
									}

									// sending data
									sendDataToServer();
								} else {
									Log.d("test",
											"-------------------line no 1337");
									// The folder is complete: status 4, and metricsItems holds at
									// least the file just added above.
									closeSocketChannel();
									DataSource
											.getInstance(context)
											.updateTransferStatus(
													producerTransferId,
													4);

									ObelixUtil
											.printLog(
													logger,
													"Finished Transfer for Folder : "
															+ item.getFileName()
															+ "\t"
															+ "on : "
															+ (new Date())
																	.toString()
															+ "\t"
															+ "in : "
															+ ObelixUtil
																	.dateDiff(
																			startTimeFolder,
																			new Date()));

									UsageRecord metricsRecord = new TransferUsageRecord(
											context, prodTransferType,
											metricsItems
													.toArray(new TransferMetricsItem[0]),
											client.getUUID(),
											client.getPlatform(),
											(new Date()));
									ObelixUtil
											.runUsageMetricsRecorder(new TransferUsageMetricsRecorderTask(
													metricsRecord));
								}
							}
						}
						break;
					// Ack 70 only closes the connection and stores no status.
					case 70:
						Log.i("DEBUG", "ACK_TYPE_70_COMMAND");
						closeSocketChannel();
						break;
					// Ack 60 starts the transfer: a file gets its first chunk header and bytes, a
					// folder gets its structure listing and then waits for ack 10.
					case 60:
						Log.i("DEBUG", "ACK_TYPE_60_COMMAND");
						if (item.isFile()) {
							StringBuilder command = createCommandXML(
									4,
									0);
							log(command.toString());

							ServerUtilities.sendDataToServer(os, command
									.toString().toCharArray());

							// sending data
							sendDataToServer();
						} else {
							StringBuilder command = createCommandXML(
									5,
									0);
							log(command.toString());

							try {
								ServerUtilities.sendDataToServer(os, command
										.toString().toCharArray());
							} catch (IOException ioe) {

							}
						}
						break;
					// Acks 91 and 92 close the connection, store status 351, and still record the
					// metrics of folder files finished so far.
					case 91:
					case 92:
						closeSocketChannel();
						DataSource
								.getInstance(context)
								.updateTransferStatus(
										producerTransferId,
										351);

						if (!item.isFile() && metricsItems != null) {
							UsageRecord metricsRecord = new TransferUsageRecord(
									context, prodTransferType,
									metricsItems
											.toArray(new TransferMetricsItem[0]),
									client.getUUID(), client.getPlatform(),
									(new Date()));
							ObelixUtil
									.runUsageMetricsRecorder(new TransferUsageMetricsRecorderTask(
											metricsRecord));
						}

						break;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			}

			// Only the first element of each message is handled
			break;
		}
	}

	/**
	 * Merges metrics by file extension, ignoring case. Example: an existing "JPG" entry with count
	 * 2 and size 300 plus a new "jpg" item with count 1 and size 100 is replaced by the new item
	 * holding count 3 and size 400. An unseen extension is appended.
	 */
	private void addToMetricsItemList(TransferMetricsItem metricsItem) {
		if (metricsItems == null) {
			metricsItems = new ArrayList<TransferMetricsItem>();
		}

		int index = -1;
		int listSize = metricsItems.size();

		TransferMetricsItem tempMetricsItem = null;
		for (int i = 0; i < listSize; i++) {
			tempMetricsItem = metricsItems.get(i);

			if (tempMetricsItem.getFileExt().toLowerCase()
					.equals(metricsItem.getFileExt().toLowerCase())) {
				index = i;
				metricsItem.setFileCount(tempMetricsItem.getFileCount()
						+ metricsItem.getFileCount());
				metricsItem.setTotalSize(tempMetricsItem.getTotalSize()
						+ metricsItem.getTotalSize());
				break;
			}
		}

		if (index >= 0) {
			metricsItems.set(index, metricsItem);
		} else {
			metricsItems.add(metricsItem);
		}
	}

	/**
	 * Runs on the Timer's own thread; closing the socket makes the I/O blocked on the transfer
	 * thread fail, which ends the loop in run.
	 */
	class ScheduleTransferTimer extends TimerTask {
		@Override
		public void run() {
			dismissTimer();
		}
	}

	/**
	 * Stops the timer and closes the connection when a guarded send or parse runs past
	 * respondTime.
	 */
	public void dismissTimer() {
		ObelixUtil.printLog(logger, "In Producer Timer Time out");
		Log.i("TIMER_COMPLETE",
				"FileTransferServiceProducerUsingPullParser : In dismiss ScheduleTimer Timer Complete "
						+ completeCount++);
		timer.cancel();
		timer.purge();

		closeSocketChannel();
	}

	/**
	 * Byte count of zero-based chunk chunkToSend, by the same formula getBytesToSend uses, so
	 * bytescount matches the bytes sent. An empty file gives 0 for chunk 0.
	 */
	private int getBytesCountToSend(File file, int chunkToSend) {
		long skipBytes = chunkToSend * MAX_SIZE_CHUNK;
		long fileLen = file.length();

		int bufferLen = (skipBytes + MAX_SIZE_CHUNK) > fileLen ? (int) (fileLen - skipBytes)
				: (int) MAX_SIZE_CHUNK;

		return bufferLen;
	}

	/**
	 * Reads zero-based chunk chunkToSend as raw bytes. An empty file returns an empty array
	 * without opening it, and if the file cannot be opened the empty array is returned as well.
	 */
	private byte[] getBytesToSend(File file, int chunkToSend) {
		long size = file.length();

		byte[] fileData = new byte[0];
		if (size == 0)
			return fileData;

		Date initTime = new Date();
		ObelixUtil.printLog(logger,
				"Started File Reading and Hex Conversion for Transfer Id : "
						+ producerTransferId + " against Transfer Id : "
						+ consumerTransferId + " and Chunk No : "
						+ (chunkToSend + 1) + "\t" + "on : "
						+ initTime.toString());
		// A long product, so large offsets do not overflow int.
		long skipBytes = chunkToSend * MAX_SIZE_CHUNK;

		DataInputStream dis = null;

		try {
			dis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(file)));
			dis.skip(skipBytes);

			long startDate = System.currentTimeMillis();
			// The cast to int requires the chunk size to fit in an int.
			int bufferLen = (skipBytes + MAX_SIZE_CHUNK) > size ? (int) (size - skipBytes)
					: (int) MAX_SIZE_CHUNK;
			fileData = new byte[bufferLen];

			try {
				dis.readFully(fileData);
			} catch (EOFException e) {
			}
			ObelixUtil
					.printLog(
							logger,
							"Finished File Reading for Transfer Id : "
									+ producerTransferId
									+ " against Transfer Id : "
									+ consumerTransferId + " and Chunk No : "
									+ (chunkToSend + 1) + "\t" + "on : "
									+ (new Date()).toString() + "\t" + "in : "
									+ ObelixUtil.dateDiff(new Date(startDate),
											new Date()));

		} catch (IOException ioException) {
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException ioe) {
				}
			}
		}
		return fileData;

	}

}
