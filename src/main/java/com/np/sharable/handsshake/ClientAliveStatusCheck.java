/*
 * Runs as a background thread that wakes every 60 seconds and walks the shared static
 * RemoteDeviceActivity.clientlistModel, probing each remote client with a TCP connect to port
 * 32187 from that client's adapter address. Clients that fail the probe have their transfer record
 * updated and are removed from the shared list, the remote view and the database, while the entry
 * matching the local user profile is skipped. refreshDatabase is a one-shot path that probes given
 * addresses from ImageConstants.MY_IP with a finder request sent, adding reachable clients already
 * known to the database and purging the rest. The list is changed without locking, so removals
 * here race with any other thread that modifies it.
 */
package com.np.sharable.handsshake;

import android.content.Context;

import com.np.sharable.ClientListModel;
import com.np.sharable.ImageConstants;
import com.np.sharable.ObelixClient;
import com.np.sharable.ObelixUserStaticInfo;
import com.np.sharable.RemoteDeviceActivity;
import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;
import com.np.sharable.server.ServerUtilities;
import com.np.sharable.ui.old.RemoteViewList;
import com.np.sharable.util.ObelixUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Its a thread class, which will eliminate all the dead entries from database
 * and from application view.
 */
public class ClientAliveStatusCheck extends Thread {

	/**
	 * Left null by the no-argument constructor, yet still passed to DataSource.getInstance and
	 * ObelixUserStaticInfo.getInstance.
	 */
	Context context;
	/**
	 * Stays null if Logger.getInstance throws, since that IOException is swallowed.
	 */
	private Logger logger;

	public ClientAliveStatusCheck(Context context) {
		this.context = context;
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {

		}
	}

	public ClientAliveStatusCheck() {
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {

		}
	}

	/**
	 * The loop ends only through interruption, either seen before the sleep or thrown during it,
	 * because isDone is never set to true.
	 */
	public void run() {
		boolean isDone = false;
		while (!isDone) {
			if (Thread.currentThread().isInterrupted()) {
				break;
			}

			// Pause for the specified amount of time.
			try {
				Thread.sleep(60000L);
			} catch (InterruptedException e1) {
				break;
			}

			// Print out the InterruptedException
			if (Thread.interrupted()) {
				// If the interrupt flag was set after the sleep, Thread.interrupted clears it and
				// a stack trace is printed, and the pass still runs.
				try {
					throw new InterruptedException();
				} catch (InterruptedException e2) {
					e2.printStackTrace();

				}
			}

			ObelixUtil.printLog(logger, "Client Alive Status Check Started"
					+ "\ton :" + new Date().toString());

			ObelixUtil.printLog(logger, "RemoteDeviceActivity.clientlistModel.size().."+RemoteDeviceActivity.clientlistModel.size());
			
			// Size is re-read on every pass because entries are removed in place; see the
			// decrement at the end of the removal branch.
			for (int i = 0; i < RemoteDeviceActivity.clientlistModel.size(); i++) {
				ObelixClient client = RemoteDeviceActivity.clientlistModel
						.get(i);
				boolean isClientFound=false;
				if (client != null) {
					try {
						// Any exception here, such as a failing profile lookup, leaves
						// isClientFound false, so that client is treated as dead and removed.
						if (client.getUUID().equals(DataSource.getInstance(context).getUserProfile().UUID)) {
							continue;
						}
						// isSendRequest is false, so a successful connect alone counts as alive
						// and nothing is written.
						isClientFound = isClientAlivePlainSocket(
								client.getFromAdapter(), client.getAddress(),
								false);
		
					} catch (Exception e) {
		
					}
					ObelixUtil.printLog(logger, "isClient found::" + isClientFound);
					if (!isClientFound) {
						try {
							String clientAddress = client.getAddress();
							// The UUID is looked up by address in the database rather than taken
							// from the client; failures are ignored so the removal below still
							// happens.
							String clientUUID = DataSource.getInstance(context).getClientUUID(clientAddress);
							DataSource.getInstance(context).updateTransferTable(clientUUID, 30);
						} catch (Exception e) {
	
						}
						// The list entry goes first, then the adapter is notified, then the view
						// and the database entries are dropped.
						RemoteDeviceActivity.clientlistModel.remove(i);
						// Notify Remote Device adapter
						ObelixUtil.notifyChangeRemoteDevice();
						if (RemoteViewList.getInstance() != null) {
							RemoteViewList.getInstance().remove(
									client.getUUID());
						}
						DataSource.getInstance(context)
								.removeClientsLOF(client);
						DataSource.getInstance(context).removeClient(client);
						// Compensates for the shift after removal: removing index 2 of 5 moves the
						// old index 3 into 2, and this decrement plus the loop increment revisits
						// 2.
						i--;
					}
				}
			}

		}

	}

	/**
	 * Checks each passed address from this device's IP, adding live clients
	 * to the list and removing dead ones
	 * 
	 * @param adapters
	 */

	public void refreshDatabase(ArrayList<String> adapters) {
		// Each adapter string is probed on its own, and its exceptions are caught so the remaining
		// adapters are still checked.
		for (Iterator iterator = adapters.iterator(); iterator.hasNext();) {
			String adapter = (String) iterator.next();
			try {
				ObelixUtil.printLog(logger, " Refresh database adapter.."
						+ adapter);
				// The local IP is passed as the bind address and the adapter string as the address
				// to probe, so the names are swapped relative to checkIsAliveStatus.
				checkIsAliveStatus(ImageConstants.MY_IP, new String[] { adapter });
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Check each client address over a socket and update the list and
	 * database accordingly
	 * 
	 * @param adapter
	 * @param clientList
	 */
	private void checkIsAliveStatus(String adapter, String[] clientList) {

		// Duplicate checks use ClientListModel.getClientIndex, while removal below uses this
		// class's own getClientIndex scan.
		ClientListModel listModel = ClientListModel.getInstance(context);
		for (int i = 0; i < clientList.length; i++) {

			boolean isClientFound = false;

			try {
				isClientFound = isClientAlivePlainSocket(adapter,
						clientList[i], true);
				ObelixUtil.printLog(logger, "isClientFound.."+isClientFound);
			} catch (Exception e) {

			}

			if (isClientFound) {
				// The lookup key is a new ObelixClient built from address and adapter, so only
				// clients already stored in the database are added.
				ObelixClient client = DataSource.getInstance(context)
						.getClient(new ObelixClient(clientList[i], adapter));
				if ((client != null)
						&& (listModel.getClientIndex(client) == -1)) {
					ObelixUtil.printLog(
							logger,
							this.getClass().getName() + "..Add to list.."
									+ client);
					RemoteDeviceActivity.clientlistModel.add(client);
					ObelixUtil.printLog(logger, "Client added to View");

				}
			} else {

				// The database rows are removed even when the client was never in the list.
				ObelixClient client = new ObelixClient(clientList[i], adapter);
				DataSource.getInstance(context).removeClientsLOF(client);
				DataSource.getInstance(context).removeClient(client);
				int index = getClientIndex(client);
				if (index >= 0) {
					RemoteDeviceActivity.clientlistModel.remove(index);
				}
			}
		}
	}

	/**
	 * Get the clients index form list
	 */
	public synchronized int getClientIndex(ObelixClient client) {
		// Linear scan using ObelixClient.equals that returns the first match, or -1 when absent or
		// the list is empty.
		int index = -1;
		for (int i = 0; i < RemoteDeviceActivity.clientlistModel.size(); i++) {
			if (RemoteDeviceActivity.clientlistModel.get(i).equals(client)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Non-blocking variant of the probe that polls the pending connect every 50 ms until it
	 * succeeds or 500 ms have elapsed.
	 */
	private boolean isClientAlive(String fromAdapter, String address)
			throws Exception {

		// With 50 ms polls, timeElapsed reaches 500 on the tenth poll, which sets isDone if no
		// connection was made.
		int[] TIMEOUTS = { 500 };
		SocketAddress socketAddressServer = null;
		try {
			java.net.InetAddress inetAddressServer = InetAddress
					.getByAddress(ObelixUtil.inet4AddresstoByteArray(address));
			socketAddressServer = new InetSocketAddress(inetAddressServer,
					32187);
		} catch (UnknownHostException e) {

			ObelixUtil.printLog(logger, "4Exception in socketAddressServer");

		}
		SocketAddress socketAddressBase = null;
		try {
			java.net.InetAddress inetAddressBase = InetAddress
					.getByAddress(ObelixUtil
							.inet4AddresstoByteArray(fromAdapter));
			socketAddressBase = new InetSocketAddress(inetAddressBase, 0);
		} catch (UnknownHostException e) {
			ObelixUtil.printLog(logger, "4Exception in socketAddressBase");

		}

		// Returns false without connecting when either address could not be resolved.
		if (socketAddressServer != null && socketAddressBase != null) {

			ObelixUtil.printLog(logger, "2Trying to Connect : "
					+ socketAddressServer.toString());

			SocketChannel socketChannel = null;
			try {

				socketChannel = SocketChannel.open();

			} catch (IOException e) {
				ObelixUtil.printLog(logger, "5SocketChannel Opening Exception");
				return false;
			}
			try {
				// A bind failure is only logged, and the connect still proceeds from whatever
				// local address the system picks.
				socketChannel.socket().bind(socketAddressBase);
			} catch (IOException e1) {
				ObelixUtil.printLog(logger, "5SocketChannel Binding Exception");
			}
			try {
				socketChannel.configureBlocking(false);
			} catch (IOException e2) {
				ObelixUtil.printLog(logger,
						"5SocketChannel configureBlocking Exception");
				return false;
			}

			boolean result = false;
			boolean isDone = false;
			long timeElapsed = 0L;
			int pollTime = 50;
			try {
				// A non-blocking connect may finish at once, and then the channel is closed and
				// the probe returns true immediately.
				if (socketChannel.connect(socketAddressServer)) {

					try {
						socketChannel.close();
					} catch (IOException e4) {
						ObelixUtil.printLog(logger,
								"5SocketChannel Connection Exception");
					}
					return true;
				}
			} catch (IOException e5) {
				ObelixUtil.printLog(logger, "5SocketChannel Connection Exception");
				if (socketChannel != null) {
					try {
						socketChannel.close();
					} catch (IOException e6) {
						ObelixUtil.printLog(logger, "5SocketChannel Closing Exception");
					}
				}
				return false;
			}

			// Poll the non-blocking connect until it completes or times out
			while (!isDone) {

				try {
					// An interrupt during the poll sleep is only logged, so the loop keeps
					// counting toward the timeout.
					Thread.sleep(pollTime);
				} catch (InterruptedException e3) {
					ObelixUtil.printLog(logger,
							"5InterruptedException Exception");
				}
				timeElapsed += pollTime;

				if (socketChannel.isConnected()) {
					isDone = true;
					result = true;
				} else {

					if (socketChannel.isConnectionPending()) {

						try {
							if (socketChannel.finishConnect()) {
								isDone = true;
								result = true;
							}

						} catch (IOException ioe) {

							// A refused or failed finishConnect ends the wait only once the
							// timeout is reached, otherwise polling continues.
							if (timeElapsed >= TIMEOUTS[0]) {

								isDone = true;

							}
						} finally {

							// Repeats the timeout check for the case where finishConnect returned
							// false without throwing.
							if (timeElapsed >= TIMEOUTS[0]) {
								isDone = true;
							}
						}

					} else {
						if (socketChannel.isConnected()) {
							isDone = true;
							result = true;
						} else {

							try {
								if (socketChannel.finishConnect()) {
									isDone = true;
									result = true;
								}

							} catch (IOException ioe) {

								if (timeElapsed >= TIMEOUTS[0]) {
									isDone = true;
								}

							} finally {

								if (timeElapsed >= TIMEOUTS[0]) {
									isDone = true;
								}
							}

						}
					}
				}
			}

			// The channel is closed on every path that reaches the polling loop, whether connected
			// or timed out.
			if (socketChannel != null) {
				try {
					socketChannel.close();
				} catch (IOException e6) {
					ObelixUtil.printLog(logger, "5SocketChannel Connection Exception");
				}
			}
			
			return result;
		}

		return false;

	}

	private boolean isClientAlivePlainSocket(String fromAdapter,
			String address, boolean isSendRequest) throws Exception {

		int[] TIMEOUTS = { 5000 };
		SocketAddress socketAddressServer = null;
		try {
			java.net.InetAddress inetAddressServer = InetAddress
					.getByAddress(ObelixUtil.inet4AddresstoByteArray(address));
			socketAddressServer = new InetSocketAddress(inetAddressServer,
					32187);
		} catch (UnknownHostException e) {

			ObelixUtil.printLog(logger, "4Exception in socketAddressServer");

		}
		SocketAddress socketAddressBase = null;
		try {
			java.net.InetAddress inetAddressBase = InetAddress
					.getByAddress(ObelixUtil
							.inet4AddresstoByteArray(fromAdapter));
			socketAddressBase = new InetSocketAddress(inetAddressBase, 0);
		} catch (UnknownHostException e) {
			ObelixUtil.printLog(logger, "4Exception in socketAddressBase");

		}

		if (socketAddressServer != null && socketAddressBase != null) {

			ObelixUtil.printLog(logger, "2Trying to Connect : "
					+ socketAddressServer.toString());

			// A blocking socket is used, so connect waits until the system completes or refuses
			// the connection.
			Socket socket = new Socket();
			socket.setTcpNoDelay(true);
			boolean result = false;

			try {
				socket.connect(socketAddressServer);

				// Only the refresh path sends a finder request built for the local adapter; a
				// write failure is ignored and the client still counts as alive.
				if (isSendRequest) {
					try {
						ServerUtilities.sendDataToServer(
								socket.getOutputStream(), ObelixUserStaticInfo
										.getInstance(context)
										.getFinderRequest(fromAdapter));
					} catch (IOException e) {

					}
				}

				result = true;
			} catch (IOException e5) {

			} finally {

				// Closes the socket on success and failure alike, so each probe leaves no open
				// connection.
				if (!socket.isClosed()) {
					try {
						socket.close();
					} catch (IOException e6) {
						ObelixUtil.printLog(logger,
								"5SocketChannel Connection Exception");
					}
				}

			}

			return result;
		}

		return false;

	}

}
