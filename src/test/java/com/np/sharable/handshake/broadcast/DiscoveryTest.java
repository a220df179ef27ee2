package com.np.sharable.handshake.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.np.sharable.ObelixClient;
import com.np.sharable.R;
import com.np.sharable.RemoteDevice;
import com.np.sharable.RemoteDeviceActivity;
import com.np.sharable.util.StringHexUtilities;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Job 6 of ../shared/jobs.md: discovery by broadcast, the list of devices, the 60 s drop, icons by req_user_icon. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

	/**
	 * iconno -1 makes the app ask this peer for its icon. The other fields are sent as they are.
	 */
	static final String PEER_FINDER = "<req_finder ip=\"" + RemoteDevice.ADDRESS + "\" name=\"Friend\" uuid=\"" + RemoteDevice.UUID
			+ "\" iconno=\"-1\" icon=\"\" platform=\"Android\" platformname=\"Android Phone\" version=\"1.2.8\""
			+ " chunksize=\"2097152\" profilerevisionno=\"0\" />";

	Application app;
	String broadcastAddress;
	ServiceController<BroadcastClientService> broadcastClient;
	BroadcastServer broadcastServer;
	DatagramSocket peerUdp;
	final RemoteDevice remote = new RemoteDevice();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		RemoteDevice.setUpApp();
		// The setting is saved here and restored in tearDown, or cleared if it was unset, so later
		// tests see their own value.
		broadcastAddress = System.getProperty("sharable.broadcast.address");
		System.setProperty("sharable.broadcast.address", RemoteDevice.ADDRESS);
	}

	@After
	public void tearDown() throws Exception {
		// Both threads are interrupted explicitly so they stop broadcasting and dropping devices,
		// and cannot run on into later tests.
		if (broadcastClient != null) {
			BroadcastClientService service = broadcastClient.get();
			broadcastClient.destroy();
			service.clientThread.interrupt();
			service.isAliveThread.interrupt();
		}
		// The socket is still null if the server thread never got to bind it.
		if (broadcastServer != null && broadcastServer.socket != null)
			broadcastServer.socket.close();
		if (peerUdp != null)
			peerUdp.close();
		remote.close();
		if (broadcastAddress == null)
			System.clearProperty("sharable.broadcast.address");
		else
			System.setProperty("sharable.broadcast.address", broadcastAddress);
	}

	@Test
	public void answeringDeviceIsListedWithItsNameAndIcon() throws Exception {
		remote.startAppServer();

		// the app broadcasts its req_finder to the address the setting gives
		peerUdp = new DatagramSocket(new InetSocketAddress(RemoteDevice.ADDRESS, 32186));
		// The 10 s timeout turns a missing broadcast into a failure instead of a hang.
		peerUdp.setSoTimeout(10000);
		broadcastClient = Robolectric.buildService(BroadcastClientService.class).create();
		// Datagrams longer than 15000 bytes would be cut to the buffer.
		DatagramPacket packet = new DatagramPacket(new byte[15000], 15000);
		peerUdp.receive(packet);
		String finder = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
		assertTrue(finder, finder.startsWith("<req_finder ip=\"" + RemoteDevice.APP + "\" name=\"Me\" uuid=\"my-uuid\" iconno=\"3\""));
		// The socket is closed before peerUdp is reassigned in listedAfterPeerSends, or it would
		// be left open.
		peerUdp.close();

		// the peer's own req_finder reaches the app's broadcast server: it is listed by its name
		remote.listen((message, out) -> { });
		ListView list = listedAfterPeerSends(PEER_FINDER);
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.devicename);
		assertEquals("Friend", name.getText().toString());

		// its icon number is -1 (a photo of its own): the app asks it for the icon and takes the answer
		String request = remote.next();
		assertTrue(request, request.startsWith("<req_user_icon ip=\"" + RemoteDevice.APP + "\" uuid=\"my-uuid\""));
		BufferedImage icon = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(icon, "png", png);
		// The icon goes over the wire as the hex of the PNG's bytes.
		RemoteDevice.sendToApp("<res_user_icon ip=\"" + RemoteDevice.ADDRESS + "\" uuid=\"" + RemoteDevice.UUID + "\" icon=\""
				+ StringHexUtilities.toHexString(png.toByteArray()) + "\" />");
		// The bitmap is set asynchronously, so the test waits for it. A width of 4 then shows that
		// the 4×3 image sent is the one taken.
		RemoteDevice.until(() -> ((ObelixClient) list.getAdapter().getItem(0)).getImageBitmap() != null);
		assertEquals(4, ((ObelixClient) list.getAdapter().getItem(0)).getImageBitmap().getWidth());
	}

	/** A device that answers the app's broadcast with its res_finder is listed too. */
	@Test
	public void deviceAnsweringWithItsFinderResponseIsListed() throws Exception {
		// No listener is started in this test, so the icon number is moved off -1, the value that
		// makes the app ask for an icon.
		ListView list = listedAfterPeerSends(PEER_FINDER.replace("req_finder", "res_finder").replace("\"-1\"", "\"1\""));
		assertEquals(RemoteDevice.UUID, ((ObelixClient) list.getAdapter().getItem(0)).getUUID());
	}

	/** Starts the app's broadcast server and the device list; the peer sends the server its finder message. */
	private ListView listedAfterPeerSends(String finder) throws Exception {
		broadcastServer = new BroadcastServer(app);
		// The server runs on its own thread, so its socket appears some time after start.
		new Thread(broadcastServer).start();
		RemoteDeviceActivity screen = RemoteDevice.openRemoteDevices();
		// Port 0 lets the system pick any free port for the sender.
		peerUdp = new DatagramSocket(new InetSocketAddress(RemoteDevice.ADDRESS, 0));
		byte[] data = finder.getBytes("UTF-8");
		// A datagram sent before the server has bound port 32186 would be lost, so the test waits
		// for the socket first.
		RemoteDevice.until(() -> broadcastServer.socket != null);
		peerUdp.send(new DatagramPacket(data, data.length, new InetSocketAddress(RemoteDevice.APP, 32186)));
		ListView list = (ListView) screen.findViewById(R.id.device_listview);
		RemoteDevice.until(() -> list.getAdapter().getCount() == 1);
		return list;
	}

	/** A req_finder over TCP is answered with the app's res_finder (its profile has no image). */
	@Test
	public void tcpFinderIsAnsweredWithTheFinderResponse() throws Exception {
		remote.startAppServer();
		remote.listen((message, out) -> { });
		RemoteDevice.sendToApp(PEER_FINDER);
		String response = remote.next();
		assertTrue(response, response.startsWith("<res_finder ip=\"" + RemoteDevice.APP + "\" name=\"Me\" uuid=\"my-uuid\" iconno=\"3\""));
	}

	/** isAlive, started with the broadcasts, checks every 60 s: a favourite not heard stays, offline. Takes a minute. */
	@Test
	public void deviceNotHeardFor60SecondsDropsOutUnlessFavourite() throws Exception {
		// three devices last heard a second ago
		long heardAt = System.currentTimeMillis() - 1000;
		// About 60 s after start, silent was last heard about 61 s earlier and is dropped. heard
		// was refreshed at 50 s, so it is about 10 s old. favourite stays, marked offline.
		ObelixClient silent = device("127.0.0.7", heardAt);
		ObelixClient favourite = device("127.0.0.8", heardAt);
		favourite.setFavoriteStatus(2);
		ObelixClient heard = device("127.0.0.9", heardAt);
		broadcastClient = Robolectric.buildService(BroadcastClientService.class).create();

		// "heard" is heard again 50 s later; the check runs every 60 s
		Thread.sleep(50000);
		heard.setTimeStamp(System.currentTimeMillis());
		RemoteDevice.until(() -> RemoteDeviceActivity.clientlistModel.size() == 2);
		assertFalse(RemoteDeviceActivity.clientlistModel.contains(silent));
		assertTrue(RemoteDeviceActivity.clientlistModel.contains(heard));
		assertTrue(heard.isOnline());
		assertTrue(RemoteDeviceActivity.clientlistModel.contains(favourite));
		assertFalse(favourite.isOnline());
	}

	/**
	 * The address doubles as uuid and name. The device is added online to the static list the
	 * screen shows.
	 */
	static ObelixClient device(String address, long lastHeard) {
		ObelixClient client = new ObelixClient(address, RemoteDevice.APP, address, address, 1, "Android", "Android Phone",
				"1.2.8", 2097152, lastHeard, 0);
		client.setOnline(true);
		RemoteDeviceActivity.clientlistModel.add(client);
		return client;
	}
}
