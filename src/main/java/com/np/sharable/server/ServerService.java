/*
 * Serves one inbound peer connection on its own thread. The run loop reads an XML message from the
 * socket with a pull parser, acts on the first start tag it meets, and then leaves the loop. Tags
 * cover peer discovery, file-list requests, pull and push transfer setup, cancellations and
 * acknowledgments, profile icons, favorites and thumbnails. Transfer branches store rows through
 * DataSource, add entries to the active-transfer list and broadcasts, and give the live socket to
 * a FileTransferService run by FileTransferServiceManager. Replies go either on the same socket or
 * on a new connection to port 32187, and isSocketNeedToClose decides whether the finally block
 * closes the socket.
 */
package com.np.sharable.server;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.np.sharable.ActiveTransfersActivity;
import com.np.sharable.ClientListModel;
import com.np.sharable.ImageConstants;
import com.np.sharable.ObelixClient;
import com.np.sharable.ObelixUserStaticInfo;
import com.np.sharable.PushDeviceActivity;
import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.SharedItemCollection;
import com.np.sharable.bean.ActiveTransferBean;
import com.np.sharable.bean.PushFileTimerBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.handsshake.LOFXMLEntity;
import com.np.sharable.handsshake.XMLPullParser;
import com.np.sharable.handsshake.XMLPullParserReceiver;
import com.np.sharable.logger.Logger;
import com.np.sharable.logger.LoggerConstants;
import com.np.sharable.remotethumbnails.ThumbnailProvider;
import com.np.sharable.transfer.DirectoryInfo;
import com.np.sharable.transfer.FileTransferService;
import com.np.sharable.transfer.FileTransferServiceConsumerUsingPullParser;
import com.np.sharable.transfer.FileTransferServiceInfo;
import com.np.sharable.transfer.FileTransferServiceManager;
import com.np.sharable.transfer.FileTransferServiceProducerUsingPullParser;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.StringHexUtilities;
import com.np.sharable.util.UiUtilities;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each instance serves the one socket given to its constructor and is started as a thread; its
 * name carries a running counter so concurrent services can be told apart in logs.
 */
public class ServerService extends Thread implements LoggerConstants {
	/**
	 * Application context used for DataSource lookups, string resources, broadcasts and starting
	 * services.
	 */
	Context context;

	/**
	 * Shared by all instances and incremented in the constructor: the first instance is named
	 * "Server Service Thread - 0", after which the counter holds 1.
	 */
	private static int serviceCount = 0;

	/**
	 * Connection being served; closeSocket sets it to null, so any later closeSocket call does
	 * nothing.
	 */
	private Socket socket;

	/**
	 * Stays null if Logger.getInstance throws in the constructor, since that IOException is
	 * swallowed.
	 */
	private Logger logger;

	/**
	 * Static list shared by every service thread, holding transfer ids as decimal strings; the
	 * ack_transfer branch removes an id when found and otherwise replaces the whole list with the
	 * ids from DataSource.getCancelledTransferIds.
	 */
	private static ArrayList<String> cancelList = new ArrayList<String>();

	/**
	 * Only stores the socket and context and prepares the logger; no network I/O happens until
	 * run.
	 */
	public ServerService(Socket socket, Context context) {
		super("Server Service Thread - " + serviceCount++);
		this.socket = socket;
		this.context = context;
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}
	}

	/**
	 * Reads one message and dispatches on its first start tag; every branch breaks out of the
	 * event loop or returns, so a connection carries at most one command. Exceptions from parsing,
	 * number conversion, database or I/O land in the outer catch, which logs them, and the finally
	 * block then closes the socket unless a branch cleared isSocketNeedToClose.
	 */
	public void run() {
		// Cleared by branches that keep writing on the socket or give it to a transfer or
		// thumbnail task; if finally closed it for them, those writers would lose their
		// connection.
		boolean isSocketNeedToClose = true;
		try {
			// Captured before any branch can call closeSocket, because later replies still need
			// the local host address after the socket field becomes null.
			InetAddress localAddress = socket.getLocalAddress();
			InetAddress remoteInetAddress = socket.getInetAddress();

			// Disables Nagle buffering so short XML replies are sent at once.
			socket.setTcpNoDelay(true);

			ObelixUtil.printLog(logger, "localAddress" + localAddress);

			ObelixUtil.printLog(logger, getClass().getName() + " : Receiving initialised Service : "
			        + remoteInetAddress.getHostAddress());

			// When this returns null the loop is skipped and finally closes the socket.
			XmlPullParser xpp = XMLPullParserReceiver.getXMLPullParserUsingStream(socket.getInputStream());

			if (xpp != null) {

				int eventType = xpp.getEventType();

				// Document-start and text events are stepped over until a start tag appears.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						String tagName = xpp.getName();
						tagName = tagName.trim();
						ObelixUtil.printLog(logger, getClass().getName() + " : " + tagName);
						// Discovery request: the incoming socket is closed first, the sender is
						// parsed into an ObelixClient and merged into ClientListModel, and the
						// answer goes back over a new connection to port 32187 on the client's
						// address rather than on the incoming socket.
						if ("req_finder".equals(tagName)) {
							closeSocket();
							ObelixClient client = XMLPullParser.parseFinderDocument(xpp, localAddress.getHostAddress());

							ObelixUtil.printLog(logger, "req_finder:::" + client.toString());
							ObelixUtil.printLog(logger, "Client to String:" + client.toString());

							ClientListModel.getInstance(context).process(client);

							//sending back response
							Socket clientSocket = new Socket(client.getAddress(), 32187);
							clientSocket.setTcpNoDelay(true);

							// The finder answer is built by ObelixUserStaticInfo for this device's
							// local address and written as characters.
							ServerUtilities.sendDataToServer(clientSocket.getOutputStream(), ObelixUserStaticInfo
							        .getInstance(context).getFinderResponse(localAddress.getHostAddress()).toCharArray());
							break;
						}
						else if ("res_finder".equals(tagName)) {
							// Discovery answer: it only updates ClientListModel, and no reply is
							// sent.
							closeSocket();

							ObelixUtil.printLog(logger, "in res_finder");

							ObelixClient client = XMLPullParser.parseFinderDocument(xpp, localAddress.getHostAddress());
							ObelixUtil.printLog(logger, "Client to String:" + client.toString());
							ClientListModel.getInstance(context).process(client);
							break;

						}

						/**
						 * LOF Request from other client.
						 */
						else if ("req_lof".equals(tagName)) {
							Log.i("allfiles", "getting request lof");
							ObelixUtil.getXmlAttributeMap(xpp);
							ObelixUtil.printLog(logger, "req lof:" + tagName);

							Date strt = new Date();
							ObelixUtil.printLog(logger, "Lof Request recieved at:" + strt.getTime());

							// Cleared before parsing so the socket stays open for the
							// list-of-files response written on it below.
							isSocketNeedToClose = false;
							LOFXMLEntity entity = XMLPullParser.parseLOFDocument(xpp, localAddress.getHostAddress(),
							        1);

							// Sending Data to remote Device.
							Object xmlData = ObelixUserStaticInfo.getInstance(context).getListOfFilesResponse(
							        entity.getFromAdapter(), entity.getRevisionNo(), entity.getFileId());
							// The response depends on the requester's adapter, revision number and
							// file id taken from the parsed entity, and is written on the same
							// socket the request arrived on.
							ServerUtilities.sendDataToServer(socket.getOutputStream(), xmlData);
							ObelixUtil.printLog(logger, "Time takes in sending LOF response:"
							        + ObelixUtil.dateDiff(strt, new Date()));
							break;
						}
						else if ("res_lof".equals(tagName)) {
							// A list-of-files response arriving here only closes the socket.
							Log.i("allfiles", "getting response lof");
							closeSocket();
							break;
						}
						else if ("req_transfer".equals(tagName)) {
							// Transfer setup, with the types named by the case labels below; the
							// incoming socket becomes the data channel of the producer service, so
							// it must stay open.
							isSocketNeedToClose = false;

							HashMap<String, String> xmlMap = ObelixUtil.getXmlAttributeMap(xpp);

							Socket consumerSocket = socket;

							// type and constfid are required: a missing attribute makes
							// Integer.parseInt throw NumberFormatException, which the outer catch
							// logs.
							int type = Integer.parseInt(xmlMap.get("type"));
							ObelixUtil.printLog(logger, getClass().getName() + " : " + " " + type);

							int consumerTransferId = Integer.parseInt(xmlMap.get("constfid"));
							ObelixUtil.printLog(logger, "consumerTransferId.." + consumerTransferId);

							boolean needToProcess = true;
							int lof_Revision_No = 0;
							int revisionNo = 0;

							// Only pull requests carry a list revision, and it must equal this
							// device's LOF_REVISION_NO before any file is served.
							if (type == 1) {

								revisionNo = Integer.parseInt(xmlMap.get("revisionno"));
								lof_Revision_No = DataSource.getInstance(context).getUserProfile().LOF_REVISION_NO;

								ObelixUtil.printLog(logger, "revisionNo..." + revisionNo + "...My lof_Revision_No.."
								        + lof_Revision_No);

								// Example: the requester sends revisionno 4 while the profile
								// holds 5, so the reply is a res_transfer of type 1 with the
								// requester's constfid, and needToProcess stays false so nothing
								// is stored or started.
								if (lof_Revision_No != revisionNo) {

									needToProcess = false;

									StringBuilder commandString = new StringBuilder();
									commandString.append("<res_transfer");
									commandString.append(" ip=\"");
									commandString.append(localAddress.getHostAddress());
									commandString.append("\" type=\"");
									commandString.append(1);
									commandString.append("\" constfid=\"");
									commandString.append(consumerTransferId);
									commandString.append("\">");
									commandString.append("</res_transfer>");
									ObelixUtil.printLog(logger,"commandString:::"+commandString.toString());
									ServerUtilities.sendDataToServer(consumerSocket.getOutputStream(), commandString
									        .toString().toCharArray());

								
								}
							}

							if (needToProcess) {
								String address = xmlMap.get("ip");
								String uuid = xmlMap.get("uuid");
								String name = xmlMap.get("name");
								long chunkSize = 0;

								// chunksize is optional and defaults to 0.
								if (xmlMap.get("chunksize") != null) {
									chunkSize = Long.parseLong(xmlMap.get("chunksize"));
								}

								ObelixClient client = null;

								// Both arms build the same client, so a null name is passed on
								// either way.
								if (name == null) {
									client = new ObelixClient(address, localAddress.getHostAddress(), uuid, name,
									        chunkSize);
								} else {
									client = new ObelixClient(address, localAddress.getHostAddress(), uuid, name,
									        chunkSize);
								}

								FileTransferService producerService = null;
								int producerTransferId = 0;

								boolean needToSubmit = false;

								if (client != null) {
									switch (type) {
									case 1:
										// Pull - Request
										int fileId = Integer.parseInt(xmlMap.get("fileid"));
										ObelixUtil.printLog(logger, getClass().getName() + " : "
										        + "Requested File Id : " + fileId);

										SharedItem item = DataSource.getInstance(context)
										        .getRequestedPublicFileDetails(fileId);

										ObelixUtil
										        .printLog(logger, getClass().getName() + " : " + item.toString());
										DirectoryInfo dirInfo = new DirectoryInfo();

										// Joins parent and name with exactly one separator: parent
										// "/sdcard/" or "/sdcard" with name "a.txt" both give
										// "/sdcard/a.txt".
										String filePath = "";
										if (item.getFileParent().endsWith(File.separator)) {
											filePath = item.getFileParent() + item.getFileName();
										} else {
											filePath = item.getFileParent() + File.separator + item.getFileName();
										}

										// The size is read from the file system at request time,
										// replacing the stored value; File.length gives 0 for a
										// missing path.
										item.setFileSize(new File(filePath).length());

										// For a folder, dirInfo is filled by counting its
										// contents; for a file it stays at its defaults.
										if (!item.isFile()) {
											ObelixUtil.printLog(logger, getClass().getName() + " : " + filePath);
											ObelixUtil.countFileFolderOfDirectory(new File(filePath), dirInfo);

										}

										boolean isValidBuild = false;

										if (ObelixUtil.isTrialValid(context)) {
											isValidBuild = true;
										}

										// Status 0 and the success toast are used unless the trial
										// check fails, in which case the transfer is recorded with
										// status 350 and the failure text.
										int transferStatus = 0;
										String msg = context.getString(R.string.file) + " added to transfer group for "
										        + client.getName();

										if (!isValidBuild) {
											transferStatus = 350;
											msg = context.getString(R.string.transfer_failed);
										}

										// A group row with one item is stored first; the file's
										// own row then points at it through setBaseTransferId, and
										// the active-transfer entry uses the group id.
										DirectoryInfo groupdirInfo = new DirectoryInfo();
										groupdirInfo.itemCount = 1;

										// The group entry uses a placeholder item at "/" that only
										// copies the file's extension.
										SharedItem myItem = new SharedItem("/");
										myItem.setFileExt(item.getFileExt());

										FileTransferServiceInfo groupTransferServiceInfo = new FileTransferServiceInfo(
										        client,
										        myItem,
										        0,
										        DataSource.getInstance(context).getUserProfile().LOF_REVISION_NO,
										        groupdirInfo, 20,
										        0);

										groupTransferServiceInfo.setFilesType(item.getFileExt());

										int groupProducerTransferId = DataSource.getInstance(context)
										        .addTransferAndGetTransferId(groupTransferServiceInfo);

										logger.println("Generated Group Producer Transfer Id : "
										        + groupProducerTransferId);

										// An id of 0 means the row was not stored; the bare
										// Exception goes to the outer catch, which logs it and
										// skips every step below.
										if (groupProducerTransferId == 0) {
											throw new Exception();
										}

										ActiveTransferBean activeTfBean = new ActiveTransferBean();
										activeTfBean.setClient_uuid(client.getUUID());
										activeTfBean.setClientName(client.getName());
										activeTfBean
										        .setCompletedItemCount(0);
										activeTfBean.setTotalItemCount(1);
										activeTfBean.setTransferId(groupProducerTransferId);
										activeTfBean.setTransferType(20);
										activeTfBean.setStatus(0);
										activeTfBean.setClientAddress(client.getAddress());
										activeTfBean.setFilesType(item.getFileExt());

										// The list is a static Vector on the activity, created
										// here when still null; new entries go to index 0 so the
										// newest transfer comes first.
										if (ActiveTransfersActivity.ActiveTransfersListData == null)
											ActiveTransfersActivity.ActiveTransfersListData = new Vector<ActiveTransferBean>();

										ActiveTransfersActivity.ActiveTransfersListData.add(0, activeTfBean);
										ActiveTransfersActivity.notifiChangeInActiveTransfers();

										// The counter and the local broadcast on
										// ACTIVE_TRANSFER_COUNT_FILTER are raised once per group,
										// not once per file.
										UiUtilities.ACTIVE_TRANSFERS_COUNT++;
										Intent transferCountIntent = new Intent(
										        UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER);
										LocalBroadcastManager.getInstance(context).sendBroadcast(transferCountIntent);

										// The per-file row carries the real item, the counted
										// dirInfo and the status chosen above.
										FileTransferServiceInfo transferServiceInfo = new FileTransferServiceInfo(
										        client,
										        item,
										        0,
										        DataSource.getInstance(context).getUserProfile().LOF_REVISION_NO,
										        dirInfo, 20, transferStatus);

										transferServiceInfo.setBaseTransferId(groupProducerTransferId);

										// Generating transfer Id for file and adding transfer to DataBase
										producerTransferId = DataSource.getInstance(context)
										        .addTransferAndGetTransferId(transferServiceInfo);

										if (producerTransferId == 0) {
											throw new Exception();
										}

										// Linking the consumer's transfer id to this producer transfer
										DataSource.getInstance(context).updateClientTransferId(producerTransferId,
										        consumerTransferId);

										// The toast text goes out as a global broadcast, followed
										// by the com.np.sharable.trasfer broadcast.
										Intent intents = new Intent("com.np.sharable.toastMessage");
										intents.putExtra("msg", msg);
										context.sendBroadcast(intents);
										context.sendBroadcast(new Intent("com.np.sharable.trasfer"));

										ObelixUtil.printLog(logger, "producerTransferId..:" + producerTransferId);

										// The producer gets the incoming socket, both transfer
										// ids, the item and its dirInfo, and is tied to the group
										// row just stored.
										producerService = new FileTransferServiceProducerUsingPullParser(context,
										        client, consumerSocket, 2,
										        2, consumerTransferId,
										        producerTransferId, 20, item, dirInfo);

										producerService.setBaseTransferId(groupProducerTransferId);

										needToSubmit = true;

										break;

									case 2: // Pull - Acknowledgment
										// Reads the fifth attribute by position, not by name, so
										// the sender must put the producer transfer id in that
										// slot; XmlPullParser throws IndexOutOfBoundsException
										// when fewer attributes exist.
										producerTransferId = Integer.parseInt(xpp.getAttributeValue(4).trim());
										Log.d("DEBUG", "Transfer Id in req_transfer in req_type 2 : "
										        + producerTransferId);

										ObelixClient newclient = new ObelixClient(address,
										        localAddress.getHostAddress(), uuid);
										// Client details are replaced by those stored with the
										// earlier transfer, and the transfer type comes from the
										// stored producer row instead of being fixed as in case 1.
										newclient = DataSource.getInstance(context).getTransferClientInfo(
										        producerTransferId, newclient);

										int prodTransferType = DataSource.getInstance(context).getProducerTransferType(
										        producerTransferId);

										producerService = new FileTransferServiceProducerUsingPullParser(context,
										        newclient, consumerSocket, 2,
										        2, consumerTransferId,
										        producerTransferId, prodTransferType);
										producerService.setBaseTransferId(DataSource.getInstance(context)
										        .getGroupTransferId(producerTransferId));

										needToSubmit = true;

										break;
									case 3: // Push - Request

										// Positional read as in case 2; the push service is
										// created with transfer type 21.
										String strProducerTransferId = xpp.getAttributeValue(4).trim();
										ObelixUtil.printLog(logger, "In Request 3");
										if (strProducerTransferId == null) {
											producerTransferId = 0;
										} else {
											producerTransferId = Integer.parseInt(strProducerTransferId);
										}

										ObelixClient newclient2 = new ObelixClient(address,
										        localAddress.getHostAddress(), uuid);
										newclient2 = DataSource.getInstance(context).getTransferClientInfo(
										        producerTransferId, newclient2);

										producerService = new FileTransferServiceProducerUsingPullParser(context,
										        newclient2, consumerSocket, 2,
										        2, consumerTransferId,
										        producerTransferId, 21);

										// The group id is looked up from the stored producer
										// transfer, so the pushed item stays under its existing
										// group.
										producerService.setBaseTransferId(DataSource.getInstance(context)
										        .getGroupTransferId(producerTransferId));
										
										needToSubmit = true;
										break;
									case 4: // Push - Acknowledgment

										// Builds the service the same way as case 3, with the
										// producer id again read from the fifth attribute.
										String strProducerTransferId2 = xpp.getAttributeValue(4).trim();
										if (strProducerTransferId2 == null) {
											producerTransferId = 0;
										} else {
											producerTransferId = Integer.parseInt(strProducerTransferId2);
										}

										ObelixClient newclient2A = new ObelixClient(address,
										        localAddress.getHostAddress(), uuid);
										newclient2A = DataSource.getInstance(context).getTransferClientInfo(
										        producerTransferId, newclient2A);

										producerService = new FileTransferServiceProducerUsingPullParser(context,
										        newclient2A, consumerSocket, 2,
										        2, consumerTransferId,
										        producerTransferId, 21);

										producerService.setBaseTransferId(DataSource.getInstance(context)
										        .getGroupTransferId(producerTransferId));
										
										needToSubmit = true;
										break;

									}
								}
								
								ObelixUtil.printLog(logger, "needToSubmit..:" + needToSubmit);

								// execute returns false when the manager does not start the
								// service now; the service is then queued instead.
								if (needToSubmit) {
									FileTransferServiceManager transferServiceManager = FileTransferServiceManager
									        .getInstance();

									boolean isTransferStarted = transferServiceManager.execute(producerService);
									
									ObelixUtil.printLog(logger, "isTransferStarted..:" + isTransferStarted);

									// When not started at once, the requester gets a res_transfer
									// of type 3 carrying both ids, and the service is switched
									// with setCommand(2, 2, false) and resetSocketChannel before
									// addToExecutor queues it.
									if (!isTransferStarted) {

										StringBuilder commandString = new StringBuilder();
										commandString.append("<res_transfer");
										commandString.append(" ip=\"");
										commandString.append(localAddress.getHostAddress());
										commandString.append("\" uuid=\"");
										commandString.append(DataSource.getInstance(context).getUserProfile().UUID);
										commandString.append("\" type=\"");
										commandString.append(3);
										commandString.append("\" constfid=\"");
										commandString.append(consumerTransferId);
										commandString.append("\" prodtfid=\"");
										commandString.append(producerTransferId);
										commandString.append("\" />");

										ServerUtilities
										        .sendDataToServer(consumerSocket.getOutputStream(), commandString
										                .toString().toCharArray());

										ObelixUtil.printLog(logger, commandString.toString());

										producerService.setCommand(2,
										        2, false);
										producerService.resetSocketChannel();

										transferServiceManager.addToExecutor(producerService);

									}
								}

							}
							break;

						}// File Transfer Request Ends Here....
						else if ("req_pull".equals(tagName)) {
							// Multi-item pull: one group row for the whole request and one row per
							// file or folder child are stored, and a single res_pull listing every
							// producer id is written back on the same socket, which is left open.
							isSocketNeedToClose = false;

							HashMap<String, String> valueMap = ObelixUtil.getXmlAttributeMap(xpp);

							InetAddress localAddresses = socket.getLocalAddress();
							Socket consumerSocket = socket;

							// itemcount, revisionno and constfid are required attributes;
							// itemcount sizes every per-item array below.
							int itemCount = Integer.parseInt(valueMap.get("itemcount"));
							String address = valueMap.get("ip");
							String uuid = valueMap.get("uuid");
							String name = valueMap.get("name");
							String strChunkSize = valueMap.get("chunksize");
							long chunkSize;

							if (strChunkSize == null) {
								chunkSize = 0;
							} else {
								chunkSize = Long.parseLong(strChunkSize);
							}
							
							int revisionNo = Integer.parseInt(valueMap.get("revisionno"));
							
							int groupConsumerTransferId = Integer.parseInt(valueMap.get("constfid"));
															
							int myRevisionNo = DataSource.getInstance(context).getUserProfile().LOF_REVISION_NO;
							
							ObelixUtil.printLog(logger, "revisionNo..." + revisionNo + "...My lof_Revision_No.."
							        + myRevisionNo);
														
							// On a revision mismatch the reply is a res_pull of type 1 echoing the
							// group constfid and itemcount, and nothing is stored.
							if(myRevisionNo != revisionNo){
								StringBuilder commandString = new StringBuilder();
								commandString.append("<res_pull");
								commandString.append(" ip=\"");
								commandString.append(localAddress.getHostAddress());
								commandString.append("\" uuid=\"");
								commandString.append(DataSource.getInstance(context).getUserProfile().UUID);
								commandString.append("\" type=\"");
								commandString.append(1);
								commandString.append("\" constfid=\"");
								commandString.append(groupConsumerTransferId);
								commandString.append("\" itemcount=\"");
								commandString.append(itemCount);
								commandString.append("\" />");
								
								ObelixUtil.printLog(logger, "commandString:::"+commandString.toString());
								
								String strXML = commandString.toString();
								commandString.delete(0, commandString.length());
								
								logger.println("Data Sent (" + address + ") : " + strXML);
								ServerUtilities.sendDataToServer(consumerSocket.getOutputStream(), strXML.getBytes("UTF-8"));
								
								break;
							}
							
							ObelixClient client = new ObelixClient(address, localAddresses.getHostAddress(), uuid,
							        name, chunkSize);
							

							// Parse here
							int[] fileIds = new int[itemCount];
							// Parallel arrays filled in document order: slot i holds the id and
							// constfid of the i-th child. More children than itemcount overflow
							// the arrays and throw; fewer leave trailing slots at 0, and file id 0
							// is then looked up like any other.
							int[] consumerTransferIds = new int[itemCount];

							try {
								// Moves from the req_pull tag to its first child before scanning.
								int eventTypes = xpp.nextTag();
								int index = 0;

								while (eventTypes != XmlPullParser.END_DOCUMENT) {
									if (eventTypes == XmlPullParser.START_TAG) {
										String tagNames = xpp.getName();

										// file and folder children are read the same way; the tag
										// matters again only when item.isFile chooses the element
										// name in the reply.
										if ("file".equals(tagNames)) {
											Map<String, String> attribValueMapChild = ObelixUtil.getXmlAttributeMap(xpp);

											int fileId = 0;
											int consumerTransferId = 0;
											String strFileId = attribValueMapChild.get("id");
											if (strFileId == null) {
												fileId = 0;
											} else {
												fileId = Integer.parseInt(strFileId);
											}

											String strConsumerTransferId = attribValueMapChild.get("constfid");
											if (strConsumerTransferId == null) {
												consumerTransferId = 0;
											} else {
												consumerTransferId = Integer.parseInt(strConsumerTransferId);
											}

											fileIds[index] = fileId;
											consumerTransferIds[index] = consumerTransferId;

											index++;

										} else if ("folder".equals(tagNames)) {
											Map<String, String> attribValueMapChild = ObelixUtil.getXmlAttributeMap(xpp);
											int fileId = 0;
											int consumerTransferId = 0;
											String strFileId = attribValueMapChild.get("id");
											if (strFileId == null) {
												fileId = 0;
											} else {
												fileId = Integer.parseInt(strFileId);
											}

											String strConsumerTransferId = attribValueMapChild.get("constfid");

											if (strConsumerTransferId == null) {
												consumerTransferId = 0;
											} else {
												consumerTransferId = Integer.parseInt(strConsumerTransferId);
											}

											fileIds[index] = fileId;
											consumerTransferIds[index] = consumerTransferId;

											index++;
										}
									}
									eventTypes = xpp.next();
								}
							} catch (XmlPullParserException xppe) {
								logger.println(getClass().getName() + " : " + "XmlPullParserException : " + xppe);
							}

							int[] producerTransferIds = new int[itemCount];
							SharedItem[] itemsToBePull = new SharedItem[itemCount];

							Log.i("transferNew", "fileIds array size : " + fileIds.length);

							int index = 0;
							// Each id is resolved against the shared-file table, sized from disk
							// and, for folders, counted, as in the single-pull case.
							for (Integer fileId : fileIds) {

								logger.println(getClass().getName() + " : " + "Requested File Id : " + fileId);

								SharedItem item = DataSource.getInstance(context).getRequestedPublicFileDetails(fileId);

								logger.println(getClass().getName() + " : " + item.toString());
								DirectoryInfo dirInfo = new DirectoryInfo();

								String filePath = "";
								if (item.getFileParent().endsWith(File.separator)) {
									filePath = item.getFileParent() + item.getFileName();
								} else {
									filePath = item.getFileParent() + File.separator + item.getFileName();
								}

								item.setFileSize(new File(filePath).length());

								if (!item.isFile()) {
									ObelixUtil.printLog(logger, getClass().getName() + " : " + filePath);
									ObelixUtil.countFileFolderOfDirectory(new File(filePath), dirInfo);
								}
								itemsToBePull[index] = item;
								index++;
							}

							// creating a Group Transfer folder

							DirectoryInfo groupdirInfo = new DirectoryInfo();
							// The group row counts all items and copies the first item's
							// extension, so itemcount must be at least 1; with 0, itemsToBePull[0]
							// throws ArrayIndexOutOfBoundsException.
							groupdirInfo.itemCount = itemCount;

							SharedItem myItem = new SharedItem("/");
							myItem.setFileExt(itemsToBePull[0].getFileExt());

							// Unlike the single pull, the group row stores the requester's group
							// constfid and the requester's revision number.
							FileTransferServiceInfo groupServiceInfo = new FileTransferServiceInfo(client, myItem,
							        groupConsumerTransferId, revisionNo, groupdirInfo,
							        20, 0);
							groupServiceInfo.setFilesType(myItem.getFileExt());
							groupServiceInfo.setFile(myItem.isFile());

							int groupProducerTransferId = DataSource.getInstance(context).addTransferAndGetTransferId(
							        groupServiceInfo);

							ActiveTransferBean activeTfBean = new ActiveTransferBean();
							activeTfBean.setClient_uuid(client.getUUID());
							activeTfBean.setClientName(client.getName());
							activeTfBean.setCompletedItemCount(0);
							activeTfBean.setTotalItemCount(itemCount);
							activeTfBean.setTransferId(groupProducerTransferId);
							activeTfBean.setTransferType(20);
							activeTfBean.setStatus(0);
							activeTfBean.setClientAddress(client.getAddress());
							activeTfBean.setFilesType(itemsToBePull[0].getFileExt());

							if (ActiveTransfersActivity.ActiveTransfersListData == null)
								ActiveTransfersActivity.ActiveTransfersListData = new Vector<ActiveTransferBean>();

							ActiveTransfersActivity.ActiveTransfersListData.add(0, activeTfBean);
							ActiveTransfersActivity.notifiChangeInActiveTransfers();

							// Second pass stores one row per item with its matching consumer id
							// and the group as base, keeping producer ids in the same order for
							// the reply.
							index = 0;
							for (Integer fileId : fileIds) {
								int consumerTransferId = consumerTransferIds[index];
								SharedItem item = itemsToBePull[index];

								FileTransferServiceInfo transferServiceInfo = new FileTransferServiceInfo(client, item,
								        consumerTransferId, revisionNo, null, 20,
								        0);
								transferServiceInfo.setFilesType(item.getFileExt());
								transferServiceInfo.setFile(item.isFile());
								transferServiceInfo.setBaseTransferId(groupProducerTransferId);

								int producerTransferId = DataSource.getInstance(context).addTransferAndGetTransferId(
								        transferServiceInfo);

								producerTransferIds[index] = producerTransferId;

								index++;
							}

							// For two items the reply is a res_pull of type 0 with itemcount 2
							// holding two file or folder elements, each with id, constfid and
							// prodtfid in the order the request listed them.
							StringBuilder commandString = new StringBuilder();
							commandString.append("<res_pull");
							commandString.append(" ip=\"");
							commandString.append(localAddress.getHostAddress());
							commandString.append("\" uuid=\"");
							commandString.append(DataSource.getInstance(context).getUserProfile().UUID);
							commandString.append("\" type=\"");
							commandString.append(0);
							commandString.append("\" constfid=\"");
							commandString.append(groupConsumerTransferId);
							commandString.append("\" itemcount=\"");
							commandString.append(itemCount);
							commandString.append("\">");

							index = 0;
							for (SharedItem item : itemsToBePull) {
								int consumerTransferId = consumerTransferIds[index];
								int producerTransferId = producerTransferIds[index];

								if (item.isFile()) {
									commandString.append("<file");
								} else {
									commandString.append("<folder");
								}
								commandString.append(" id=\"");
								commandString.append(item.getFileId());
								commandString.append("\" constfid=\"");
								commandString.append(consumerTransferId);
								commandString.append("\" prodtfid=\"");
								commandString.append(producerTransferId);
								commandString.append("\" />");
								index++;
							}

							commandString.append("</res_pull>");

							String strXML = commandString.toString();
							commandString.delete(0, commandString.length());

							logger.println("Data Sent (" + address + ") : " + strXML);

							Log.i("transferNew", "Data Sent (" + address + ") : " + strXML);
							// Sent as UTF-8 bytes, while the req_transfer replies are sent as
							// characters.
							ServerUtilities.sendDataToServer(consumerSocket.getOutputStream(), strXML.getBytes("UTF-8"));
							

							// The counter and both broadcasts go out only after the reply has been
							// written.
							UiUtilities.ACTIVE_TRANSFERS_COUNT++;
							Intent transferCountIntent = new Intent(UiUtilities.ACTIVE_TRANSFER_COUNT_FILTER);
							LocalBroadcastManager.getInstance(context).sendBroadcast(transferCountIntent);

							context.sendBroadcast(new Intent("com.np.sharable.trasfer"));

							break;

						}// File Pull Request Ends Here....
						else if ("res_transfer".equals(tagName)) {
							// Answer to a transfer this device asked for; type 2 starts a consumer
							// service on this same socket, and other types do nothing beyond
							// leaving the socket open.
							isSocketNeedToClose = false;

							Map<String, String> attribValueMap = ObelixUtil.getXmlAttributeMap(xpp);

							String strType = attribValueMap.get("type");
							int type;

							// A missing type counts as 0, which matches no branch.
							if (strType == null) {
								type = 0;
							} else {
								type = Integer.parseInt(strType);
							}

							ObelixUtil.printLog(logger, getClass().getName() + " : " + "res_transfer type : " + type);

							if (type == 2) {
								String address = attribValueMap.get("ip");
								String uuid = attribValueMap.get("uuid");

								String strConsumerTransferId = attribValueMap.get("constfid");
								int consumerTransferId;

								if (strConsumerTransferId == null) {
									consumerTransferId = 0;
								} else {
									consumerTransferId = Integer.parseInt(strConsumerTransferId);
								}

								String strProducerTransferId = attribValueMap.get("prodtfid");
								int producerTransferId;

								if (strProducerTransferId == null) {
									producerTransferId = 0;
								} else {
									producerTransferId = Integer.parseInt(strProducerTransferId);
								}
								ObelixClient client = new ObelixClient(address, localAddress.getHostAddress(), uuid);
								// Client details are taken from what DataSource holds for the
								// consumer transfer id.
								client = DataSource.getInstance(context).getTransferClientInfo(consumerTransferId,
								        client);

								// The consumer reads on the socket this reply arrived on and is
								// given both transfer ids.
								FileTransferService consumerService = new FileTransferServiceConsumerUsingPullParser(
								        context, client, socket, 3,
								        60, consumerTransferId, producerTransferId);

								FileTransferServiceManager transferServiceManager = FileTransferServiceManager
								        .getInstance();

								boolean isTransferStarted = transferServiceManager.execute(consumerService);

								// If queued, the producer gets an ack_transfer of type 70 with
								// both ids, then the service gets setCommand(1, 2, false) and
								// resetSocketChannel before addToExecutor.
								if (!isTransferStarted) {
									// If Transfer Queued.
									StringBuilder commandString = new StringBuilder();
									commandString.append("<ack_transfer");
									commandString.append(" ip=\"");
									commandString.append(localAddress.getHostAddress());
									commandString.append("\" type=\"");
									commandString.append(70);
									commandString.append("\" constfid=\"");
									commandString.append(consumerTransferId);
									commandString.append("\" prodtfid=\"");
									commandString.append(producerTransferId);
									commandString.append("\" />");

									ObelixUtil.printLog(logger, "Data Sent " + commandString.toString());
									ServerUtilities.sendDataToServer(socket.getOutputStream(), commandString
									        .toString().toCharArray());

									consumerService.setCommand(1,
									        2, false);
									consumerService.resetSocketChannel();

									transferServiceManager.addToExecutor(consumerService);
								}
							}
							break;
						}
						else if ("res_transmit".equals(tagName)) {
							// Producer-side notice about a push: prodtfid and type are required; a
							// pending push timer for that id is stopped, then the stored status is
							// updated.
							closeSocket();

							HashMap<String, String> xmlValues = ObelixUtil.getXmlAttributeMap(xpp);
							int transferId = Integer.parseInt(xmlValues.get("prodtfid"));
							int type = Integer.parseInt(xmlValues.get("type"));
							ObelixUtil.printLog(logger, "Push Cancelled Type.." + type);

							// The timer is cancelled and removed from the map only when its bean's
							// status flag is set; otherwise the entry stays.
							if (PushDeviceActivity.timeHashMap.containsKey(transferId)) {
								PushFileTimerBean tfBean = PushDeviceActivity.timeHashMap.get(transferId);
								if (tfBean.status) {
									tfBean.timer.cancel();
									tfBean.timer.purge();
									PushDeviceActivity.timeHashMap.remove(transferId);
								}
							}

							
							// The lookup picks the path below: when it returns 0 the status is
							// written to this transfer and put into cancelTransfer, and any other
							// value sends the status through updateMultipleTransferData instead.
							int myTransferId = DataSource.getInstance(context).getTransferId(transferId);
							ObelixUtil.printLog(logger, "myTransferId...."+myTransferId);
							
							// Type 1 maps to status 310, type 2 to 311 and type 3 to 351; any
							// other type changes nothing.
							if (type == 1) {
								if(myTransferId == 0){
									DataSource.getInstance(context).updateTransferStatus(transferId,
									        310);
									FileTransferServiceManager.getInstance().cancelTransfer.put(transferId,310);
								}
								else{
									ObelixUtil.updateMultipleTransferData(context, 310, transferId);
								}
								
							} else if (type == 2) {
								if(myTransferId == 0){
									DataSource.getInstance(context).updateTransferStatus(transferId,
									        311);
									FileTransferServiceManager.getInstance().cancelTransfer.put(transferId,311);
								}
								else{
									ObelixUtil.updateMultipleTransferData(context, 311, transferId);
								}
							} else if (type == 3) {
								DataSource.getInstance(context).updateTransferStatus(transferId,
								        351);
							}
							break;
						}
						else if ("req_transmit".equals(tagName)) {

							// Incoming push offer: the pushed items are gathered and passed on by
							// a filepushed broadcast; nothing is stored here, and finally closes
							// the socket because the flag stays set.
							ObelixUtil.printLog(logger, "File Pushed");

							HashMap<String, String> valueMap = ObelixUtil.getXmlAttributeMap(xpp);

							String strType = valueMap.get("type");
							int type;

							if (strType == null) {
								type = 0;
							} else {
								type = Integer.parseInt(strType);
							}

							SharedItemCollection sharedItemCollection = new SharedItemCollection();

							logger.println(getClass().getName() + " : " + "req_transmit type : " + type);

							int itemCount = 1;
							String strProducerTransferId = valueMap.get("prodtfid");
							int producerTransferId;

							if (strProducerTransferId == null) {
								producerTransferId = 0;
							} else {
								producerTransferId = Integer.parseInt(strProducerTransferId);
							}

							// Type 0 carries one item in the tag's own attributes; any other type
							// needs itemcount and file or folder children.
							if (type == 0) // Single File
							{
								String strFileId = valueMap.get("fid");
								int fileId;

								if (strFileId == null) {
									fileId = 0;
								} else {
									fileId = Integer.parseInt(strFileId);
								}

								String fileName = valueMap.get("fname");
								String strIsFile = valueMap.get("isf");
								boolean isFile = false;

								// Only the exact value "Y" marks a file; a missing or other value
								// makes the item a folder.
								if ("Y".equals(strIsFile)) {
									isFile = true;
								} else {
									isFile = false;
								}

								String strFileSize = valueMap.get("fsize");
								long fileSize;

								if (strFileSize == null) {
									fileSize = 0;
								} else {
									fileSize = Long.parseLong(strFileSize);
								}

								SharedItem item = new SharedItem(fileId, fileName, 0, isFile, 0, fileSize);
								// The producer's transfer id is kept on the item itself.
								item.transferId = producerTransferId;

								ArrayList<SharedItem> itemList = new ArrayList<SharedItem>();
								itemList.add(item);

								sharedItemCollection.setSharedItem(itemList);
							}
							else
							{
								// itemcount is required here, and the children are read by
								// getPushedFileList starting from the current tag.
								itemCount = Integer.parseInt(valueMap.get("itemcount"));

								sharedItemCollection = getPushedFileList(xpp);
							}
							
							ObelixUtil.printLog(logger, "sharedItemCollection size.." + sharedItemCollection.getSharedItem().size());
							
							String address = valueMap.get("ip");
							String uuid = valueMap.get("uuid");
							String name = valueMap.get("prodname");
							
							// prodsize is parsed as an int and passed where the other branches
							// pass a chunk size.
							String strChunkSize = valueMap.get("prodsize");
							int producerSize;

							if (strChunkSize == null) {
								producerSize = 0;
							} else {
								producerSize = Integer.parseInt(strChunkSize);
							}

							ObelixClient client = new ObelixClient(address, localAddress.getHostAddress(), uuid, name,
							        producerSize);

							// passing those parameters via intent
							Intent filePushedIntent = new Intent(new Intent("com.np.sharable.filepushed"));
							// Client and item collection travel as Serializable extras; addresses,
							// producer id, type and itemcount go as plain extras.
							Bundle bundle = new Bundle();
							bundle.putSerializable("client", client);
							bundle.putSerializable("item", sharedItemCollection);
							filePushedIntent.putExtras(bundle);
							filePushedIntent.putExtra("producerTransferId", producerTransferId);
							filePushedIntent.putExtra("localaddress", localAddress.getHostAddress());
							filePushedIntent.putExtra("remoteaddress", remoteInetAddress.getHostAddress());

							filePushedIntent.putExtra("type", type);
							filePushedIntent.putExtra("itemcount", itemCount);
							context.sendBroadcast(filePushedIntent);
							break;

						}// File Pushed Ends Here....
						else if ("ack_transfer".equals(tagName)) {
							// Cancellation and rejection notices. Attributes are read by position,
							// index 1 uuid, 2 type, 3 consumer id and 4 producer id, so the sender
							// must keep that order.
							closeSocket();

							String uuid = xpp.getAttributeValue(1);
							int type = Integer.parseInt(xpp.getAttributeValue(2));
							int cons_tf_id = Integer.parseInt(xpp.getAttributeValue(3));
							int prod_tf_id = Integer.parseInt(xpp.getAttributeValue(4));
							
							ObelixUtil.printLog(logger, "Type.." + type);

							// 801 acts on the producer id and 802 on the consumer id; an id of 0
							// is recovered from the sender's uuid and the other id.
							if (type == 801) {
								if (prod_tf_id == 0) {
									ObelixUtil.printLog(logger, "cons_tf_id.." + cons_tf_id);
									prod_tf_id = DataSource.getInstance(context).getTransferIdByUuid(uuid, cons_tf_id);
								}
								ObelixUtil.printLog(logger, "prod_tf_id.." + prod_tf_id);

								// An id already in cancelList is just removed; otherwise
								// cancelList is replaced by the ids DataSource returns for it and
								// status 321 is written through updatePushRejectedStatus.
								if (cancelList.contains("" + prod_tf_id)) {
									cancelList.remove("" + prod_tf_id);

								} else {
									// Not in producer side , check in database
									cancelList = DataSource.getInstance(context).getCancelledTransferIds(prod_tf_id);
									DataSource.getInstance(context).updatePushRejectedStatus(
									        prod_tf_id,
									        321);
								}
								// update Local map.
								FileTransferServiceManager.getInstance().cancelTransfer.put(
								        prod_tf_id,321);
								
								
							} else if (type == 802) {
								if (cons_tf_id == 0) {
									cons_tf_id = DataSource.getInstance(context).getTransferIdByUuid(uuid, prod_tf_id);
								}
								ObelixUtil.printLog(logger, "cons_tf_id.." + cons_tf_id);
								ObelixUtil.printLog(logger, "prod_tf_id..." + prod_tf_id);

								if (cancelList.contains("" + cons_tf_id)) {
									cancelList.remove("" + cons_tf_id);

								} else {
									// Not in producer side , check in database
									cancelList = DataSource.getInstance(context).getCancelledTransferIds(cons_tf_id);
									DataSource.getInstance(context).updatePushRejectedStatus(
									        cons_tf_id,
									        321);
								}
								// Either path records 321 in the manager's cancelTransfer map, as
								// in type 801.
								FileTransferServiceManager.getInstance().cancelTransfer.put(
								        cons_tf_id,321);

							} else if (type == 91) { 
								// Types 91 and 92 only set status 351, on the producer and the
								// consumer id respectively.
								DataSource.getInstance(context).updateTransferStatus(prod_tf_id,
								        351);
							} else if (type == 92) {
								DataSource.getInstance(context).updateTransferStatus(cons_tf_id,
								        351);
							}
							
							break;
						}

						else if ("req_user_icon".equals(tagName)) {
							// Icon request: the socket is closed first, and the request's
							// attributes go to ObelixUtil.sendProfileImageData.
							closeSocket();

							HashMap<String, String> valueMap = ObelixUtil.getXmlAttributeMap(xpp);
							ObelixUtil.sendProfileImageData(context, valueMap);

							break;

						} else if ("res_user_icon".equals(tagName)) {
							// Icon answer: after the socket is closed, the attribute map goes to
							// updateProfileImageData.
							closeSocket();

							ObelixUtil.printLog(logger,"Response user icon");
							
							HashMap<String, String> valueMap = ObelixUtil.getXmlAttributeMap(xpp);
							ObelixUtil.updateProfileImageData(context, valueMap);

							break;

						} else if ("req_mark_fav".equals(tagName)) {

							closeSocket();
							ObelixUtil.printLog(logger, "Request to make favorite");
							HashMap<String, String> valueMap = ObelixUtil.getXmlAttributeMap(xpp);
							String address = valueMap.get("ip");

							// When getPopupCount is 5 or more the request is refused with a
							// res_mark_fav of type 2 sent on a new connection to port 32187; an
							// IOException there is only logged, and the branch then ends.
							PopupManager popupManager = PopupManager.getInstance();
							if (popupManager.getPopupCount() >= 5) {
								//send Rejected  

								StringBuilder strXMLBuilder = new StringBuilder();

								strXMLBuilder.append("<res_mark_fav");
								strXMLBuilder.append(" ip=\"");
								strXMLBuilder.append(localAddress.getHostAddress());
								strXMLBuilder.append("\" uuid=\"");
								strXMLBuilder.append(DataSource.getInstance(context).getUserProfile().UUID);
								strXMLBuilder.append("\" type=\"");
								strXMLBuilder.append(2);
								strXMLBuilder.append("\" />");

								String strXML = strXMLBuilder.toString();
								strXMLBuilder.delete(0, strXMLBuilder.length());

								logger.println("Data Sent (" + address + ") : " + strXML);
								try{
									Socket newSocket = new Socket();
									newSocket.setTcpNoDelay(true);
									newSocket.connect(new InetSocketAddress(address, 32187));
									ServerUtilities.sendDataToServer(newSocket.getOutputStream(),
											strXML.getBytes("UTF-8"));
									
								}catch(IOException ioe)
								{
									Log.d("test", "line number 807 :: "+ioe.getMessage());
								}

								if (!isSocketNeedToClose) {
									return;
								} else {
									break;
								}
							} else {
								// Accepted requests raise the popup count before the favorite
								// service is started.
								popupManager.increasePopupCount();
							}

							String uuid = valueMap.get("uuid");
							String name = valueMap.get("name");
							String platform = valueMap.get("platform");
							String strIconNo = valueMap.get("iconno");
							int iconNo;
							if (strIconNo == null) {
								iconNo = 0;
							} else {
								iconNo = Integer.parseInt(strIconNo);
							}

							ObelixClient client = null;
							// A negative iconno means a custom picture follows as hex in the icon
							// attribute; it is decoded, scaled to IMAGE_WIDTH by IMAGE_HEIGHT and
							// saved as the uuid's hashCode plus ".png", so a uuid hashing to 12345
							// gives "12345.png".
							if (iconNo < 0) {
								Log.d("test", "if iconNo :: " + iconNo);
								String icon = valueMap.get("icon");
								client = new ObelixClient(address, ImageConstants.MY_IP, uuid, name, iconNo,
								        platform);
								if (icon != null) {
									byte[] imageByteData = StringHexUtilities.fromHexString(icon);
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inSampleSize = 8;

									Bitmap bmp = BitmapFactory.decodeByteArray(imageByteData, 0, imageByteData.length);
									bmp = Bitmap.createScaledBitmap(bmp, ImageConstants.IMAGE_WIDTH,
									        ImageConstants.IMAGE_HEIGHT, false);
									String iconName = uuid.hashCode() + ".png";
									ObelixUtil.saveFavoriteImagetoDisk(bmp, iconName);
								}
							} else {
								client = new ObelixClient(address, ImageConstants.MY_IP, uuid, name, iconNo, platform);
							}

							// The client reaches FavouriteIntentService as a Serializable extra.
							Intent intent = new Intent(context, FavouriteIntentService.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("client", client);
							intent.putExtras(bundle);
							context.startService(intent);

							break;

						} else if ("res_mark_fav".equals(tagName)) {
							// Outcome of a favorite request this device made: type 1 stores the
							// client with value 2 and passes 2 to processClientFavorite; type 2
							// and any other or missing type remove the client and pass 0.
							// removePartialFavorite runs in every case.
							closeSocket();
							Map<String, String> attribValueMap = ObelixUtil.getXmlAttributeMap(xpp);

							String address = attribValueMap.get("ip");
							String uuid = attribValueMap.get("uuid");

							String strType = attribValueMap.get("type");
							int type;

							if (strType == null) {
								type = 0;
							} else {
								type = Integer.parseInt(strType);
							}

							String msg = "";
							Log.d("test", "favorite Type " + type);
							DataSource db = DataSource.getInstance(context);

							switch (type) {
							case 1:
								msg = "Added to Favorite.";
								Log.d("test", "Case 1 :: " + msg);

								db.updateFavoriteClient(uuid, 2);

								ObelixClient favClient = new ObelixClient(address, localAddress.getHostAddress(),
								        uuid);
								favClient.setOnline(true);
								ClientListModel.getInstance(context).processClientFavorite(favClient, 2);
								break;

							case 2:
								msg = "Not added to Favorite as Popup limit crossed.";
								Log.d("test", "Case 2 :: " + msg);
								db.removeFavoriteClient(uuid);

								favClient = new ObelixClient(address, localAddress.getHostAddress(), uuid);
								favClient.setOnline(true);
								ClientListModel.getInstance(context).processClientFavorite(favClient, 0);
								break;

							default:
								msg = "Not added to Favorite as request rejected.";

								db.removeFavoriteClient(uuid);

								favClient = new ObelixClient(address, localAddress.getHostAddress(), uuid);
								favClient.setOnline(true);
								ClientListModel.getInstance(context).processClientFavorite(favClient, 0);
							}

							FavoriteClientManager.getInstance(context).removePartialFavorite(uuid);

							ObelixUtil.printLog(logger, getClass().getName() + " : " + msg);

							break;

						} else if ("req_unfav".equals(tagName)) {
							// Remote removal: the client is dropped from the favorites table and
							// ClientListModel gets it with value 3.
							closeSocket();

							Map<String, String> attribValueMap = ObelixUtil.getXmlAttributeMap(xpp);
							String address = attribValueMap.get("ip");
							String uuid = attribValueMap.get("uuid");

							String msg = "Client : " + uuid + "\tRemoved from Favorite.";

							DataSource db = DataSource.getInstance(context);
							db.removeFavoriteClient(uuid);

							ObelixClient client = new ObelixClient(address, localAddress.getHostAddress(), uuid);
							client.setOnline(true);
							ClientListModel.getInstance(context).processClientFavorite(client, 3);

							logger.println(getClass().getName() + " : " + msg);

							break;

						} // Thumbnails 
						else if("req_thumb".equals(tagName))
						{
							// The thumbnail task takes the parser, positioned on this tag,
							// together with the open socket, so the socket must not be closed
							// here.
							isSocketNeedToClose = false;
							ThumbnailProvider.getInstance(context).addNewTask(xpp,socket);
							break;
						}
						else if("res_thumb".equals(tagName)) {
							// res_thumb only logs; finally closes the socket.
							Log.e("thumbnails", "RESPONSE RECEIVED *****************");
							break;
						}

						else {
							// Unknown tags close the socket and end the loop.
							closeSocket();

							ObelixUtil.printLog(logger, "Undefined Command");

							break;
						}
					}
					// Reached only for events that are not start tags, since every start-tag
					// branch above leaves the loop.
					eventType = xpp.next();
				}// while loop ends
			}
		} catch (Exception e) {
			ObelixUtil.printLog(logger, "Exception ::" + e);
		} finally {
			// Runs after success and after a logged exception alike.
			if (isSocketNeedToClose) {
				closeSocket();
			}
		}
	}

	/**
	 * Collects file and folder children into one SharedItemCollection, marking items from file
	 * tags as files and storing each prodtfid as the item's transferId. The loop test uses the
	 * event read before the loop, so the scan ends when getName returns null. After an item, one
	 * next steps past its end tag and the loop's next reaches the following event. A child without
	 * prodtfid makes Integer.parseInt throw.
	 */
	private SharedItemCollection getPushedFileList(XmlPullParser xpp) throws XmlPullParserException, IOException {

		SharedItemCollection pushedItems = new SharedItemCollection();

		int eventType = xpp.getEventType();

		ArrayList<SharedItem> itemList = new ArrayList<SharedItem>();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {
				String tagName = xpp.getName();
				if (tagName == null) {
					break;
				}

				if (tagName != null) {
					if (tagName.equals("file") || tagName.equals("folder")) {

						HashMap<String, String> valueMap = ObelixUtil.getXmlAttributeMap(xpp);

						String strFileId = valueMap.get("id");
						int fileId;

						if (strFileId == null) {
							fileId = 0;
						} else {
							fileId = Integer.parseInt(strFileId);
						}

						String fileName = valueMap.get("name");

						ObelixUtil.printLog(logger, "File Name.." + fileName);

						boolean isFile = false;
						if (tagName.equals("file")) {
							isFile = true;
						}

						String producerTransferId = valueMap.get("prodtfid");

						String strFileSize = valueMap.get("size");
						long fileSize;

						if (strFileSize == null) {
							fileSize = 0;
						} else {
							fileSize = Long.parseLong(strFileSize);
						}
						
						// The size comes from the size attribute and defaults to 0 when absent.
						SharedItem item = new SharedItem(fileId, fileName, 0, isFile, 0, fileSize);
						item.transferId = Integer.parseInt(producerTransferId);
						itemList.add(item);
						pushedItems.setSharedItem(itemList);
						xpp.next();

					}

				}
			}
			xpp.next();

		}
		return pushedItems;

	}

	/**
	 * Reads children the same way as getPushedFileList, except that each item's transferId comes
	 * from the constfid attribute; a child without constfid makes Integer.parseInt throw.
	 */
	private SharedItemCollection getPulledFileList(XmlPullParser xpp) throws XmlPullParserException, IOException {

		SharedItemCollection pushedItems = new SharedItemCollection();

		int eventType = xpp.getEventType();

		ArrayList<SharedItem> itemList = new ArrayList<SharedItem>();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {
				String tagName = xpp.getName();
				if (tagName == null) {
					break;
				}

				if (tagName != null) {
					if (tagName.equals("file") || tagName.equals("folder")) {

						HashMap<String, String> valueMap = ObelixUtil.getXmlAttributeMap(xpp);

						String strFileId = valueMap.get("id");
						int fileId;

						if (strFileId == null) {
							fileId = 0;
						} else {
							fileId = Integer.parseInt(strFileId);
						}

						String fileName = valueMap.get("name");

						ObelixUtil.printLog(logger, "File Name.." + fileName);

						boolean isFile = false;
						if (tagName.equals("file")) {
							isFile = true;
						}

						String conTransferId = valueMap.get("constfid");

						String strFileSize = valueMap.get("size");
						long fileSize;

						if (strFileSize == null) {
							fileSize = 0;
						} else {
							fileSize = Long.parseLong(strFileSize);
						}
						
						SharedItem item = new SharedItem(fileId, fileName, 0, isFile, 0, fileSize);

						item.transferId = Integer.parseInt(conTransferId);

						itemList.add(item);
						pushedItems.setSharedItem(itemList);
						xpp.next();

					}

				}
			}
			xpp.next();

		}
		return pushedItems;

	}

	/**
	 * Close failures are ignored, and the field is nulled either way, so later calls, including
	 * the one in run's finally, do nothing.
	 */
	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			} finally {
				socket = null;
			}
		}
	}

	public static void printMap(HashMap<String, String> inputMap) {
		Set<String> keySet = inputMap.keySet();
		for (String key : keySet) {
		}
	}

}
