/*
 * Tests push transfers in both directions between the app and a RemoteDevice on loopback. For an
 * incoming push, offerPush has the remote device send req_transmit to the app's server, builds the
 * PushOptionActivity that the app starts, and returns its dialog; the test's button click makes
 * the app answer on the remote device's own server. For an outgoing push, share hands
 * PushDeviceActivity a share intent with Bob as the only listed device and reads the offer the
 * remote device accepts. answerOffer then replies with res_transmit type 0 or 1. Results are
 * checked in files on storage, the transfers history, toasts and STATUS values from the TRANSFER
 * table.
 */
package com.np.sharable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.np.sharable.bean.PushFileTimerBean;
import com.np.sharable.bean.TransfersScreenBean;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9 of ../shared/jobs.md: push; the receiver is asked (PushOptionActivity), accepts or declines. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Closed after each test so that port 32187 and the app's ServerChannel are released for the
	 * next one.
	 */
	private final RemoteDevice remote = new RemoteDevice();

	@Before
	public void setUp() throws Exception {
		// Resets statics and registers the app on APP with storage and Wi-Fi in place; every test
		// here relies on this.
		RemoteDevice.setUpApp();
	}

	@After
	public void tearDown() throws Exception {
		remote.close();
	}

	@Test
	public void pushedFileIsOfferedAndArrivesWholeWhenAccepted() throws Exception {
		byte[] data = DownloadTest.bytes(40000);
		AlertDialog question = offerPush(data.length);

		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click's work run before the remote device waits on
		// accept.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Socket transfer = null;
		// After an accept, two connections arrive in no fixed order: the res_transmit answer (type
		// 0) and the req_transfer (type 3) pulling the file; the loop takes both.
		for (int i = 0; i < 2; i++) {
			Socket socket = remote.accept();
			String message = RemoteDevice.read(socket.getInputStream());
			if (message.startsWith("<res_transmit")) {
				assertEquals("0", RemoteDevice.attr(message, "type"));
				assertEquals("7", RemoteDevice.attr(message, "prodtfid"));
				socket.close();
			} else {
				assertEquals("3", RemoteDevice.attr(message, "type"));
				assertEquals("7", RemoteDevice.attr(message, "prodtfid"));
				// serveFile sends the 40000 bytes as one chunk and returns the app's
				// acknowledgement, which must be type 50.
				assertEquals("50", RemoteDevice.attr(RemoteDevice.serveFile(socket, message, "song.mp3", data), "type"));
				transfer = socket;
			}
		}
		Vector<TransfersScreenBean> history = DownloadTest.historyWhenDone();
		transfer.close();
		// The accepted file must land whole in Downloads/Sharable under the offered name.
		assertArrayEquals(data, Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), "Sharable/song.mp3").toPath()));
		// The history names the sender by the prodname sent in req_transmit.
		assertEquals("Bob", history.get(0).clientName);
	}

	@Test
	public void declineTellsTheSender() throws Exception {
		AlertDialog question = offerPush(100);

		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Socket socket = remote.accept();
		String answer = RemoteDevice.read(socket.getInputStream());
		socket.close();
		// Declining is sent as res_transmit type 1 for the same prodtfid 7.
		assertEquals("1", RemoteDevice.attr(answer, "type"));
		assertEquals("7", RemoteDevice.attr(answer, "prodtfid"));
	}

	@Test
	public void fileSharedFromAnotherAppIsPushedToTheChosenDevice() throws Exception {
		byte[] data = DownloadTest.bytes(30000);
		String prodtfid = sendFromShareMenu("tune.mp3", data);

		// the remote device accepts: it answers and pulls the pushed file from the app's server
		answerOffer("0", prodtfid);
		// type 3 is the push request and 60 the remote device's own constfid; pullFromApp
		// acknowledges the single chunk before returning the bytes.
		assertArrayEquals(data, RemoteDevice.pullFromApp("3", "60", prodtfid));

		Vector<TransfersScreenBean> history = DownloadTest.historyWhenDone();
		assertEquals("Bob", history.get(0).clientName);
		// The history row for this outgoing push records transferType 21.
		assertEquals(21, history.get(0).transferType);
	}

	@Test
	public void senderLearnsThatThePushWasDeclined() throws Exception {
		String prodtfid = sendFromShareMenu("tune.mp3", DownloadTest.bytes(100));
		final Integer id = Integer.valueOf(prodtfid);
		// Waiting for the timer entry keyed by the offered id means the decline arrives while the
		// push is still pending.
		RemoteDevice.until(() -> PushDeviceActivity.timeHashMap.containsKey(id));

		answerOffer("1", prodtfid);

		// Status 310 is awaited on the item row; the row just before it, id - 1, is checked as its
		// group.
		RemoteDevice.until(() -> RemoteDevice.transferStatus(id) == 310);
		assertEquals(310, RemoteDevice.transferStatus(id - 1)); // its group
		// A decline also removes the item's push timer entry.
		assertFalse(PushDeviceActivity.timeHashMap.containsKey(id));
	}

	@Test
	public void declinedPushOfSeveralFilesNamesTheDeviceAndLeavesActiveTransfers() throws Exception {
		ArrayList<Uri> songs = new ArrayList<Uri>();
		songs.add(song("one.mp3", DownloadTest.bytes(100)));
		songs.add(song("two.mp3", DownloadTest.bytes(200)));
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
		share.setType("audio/mpeg");
		share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, songs);
		// Two streams make one group offer: type 1 with itemcount 2.
		String request = share(share);
		assertEquals("1", RemoteDevice.attr(request, "type"));
		assertEquals("2", RemoteDevice.attr(request, "itemcount"));

		// the remote device's user answers No for the group
		answerOffer("1", RemoteDevice.attr(request, "prodtfid"));

		Context app = RuntimeEnvironment.getApplication();
		final String denied = app.getString(R.string.has_denied_request);
		// Waiting on the ending alone avoids depending on the device-name prefix, which the next
		// line then checks in full.
		RemoteDevice.until(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().endsWith(denied));
		assertEquals(app.getString(R.string.the_remote_device) + " Bob " + denied, ShadowToast.getTextOfLatestToast());
		ActiveTransfersActivity activity = Robolectric.buildActivity(ActiveTransfersActivity.class).setup().get();
		// After the decline, no row is left in the active transfers list.
		assertEquals(0, activity.activeAdapter.getCount());
	}

	@Test
	public void pushTimerGivesUpAndALateAcceptGetsNothing() throws Exception {
		String prodtfid = sendFromShareMenu("tune.mp3", DownloadTest.bytes(100));
		final Integer id = Integer.valueOf(prodtfid);
		RemoteDevice.until(() -> PushDeviceActivity.timeHashMap.containsKey(id));
		PushFileTimerBean waiting = PushDeviceActivity.timeHashMap.get(id);
		// Cancelling the scheduled timer leaves only the manual run below, so the timeout happens
		// at a known moment.
		waiting.timer.cancel();

		// its time (302 s) is up
		new PushTimer(waiting, RuntimeEnvironment.getApplication()).run();

		// A timed-out push is marked 312.
		assertEquals(312, RemoteDevice.transferStatus(id));
		remote.startAppServer();
		Socket transfer = RemoteDevice.connectToApp();
		RemoteDevice.send(transfer.getOutputStream(), "<req_transfer ip=\"" + RemoteDevice.ADDRESS + "\" uuid=\""
				+ RemoteDevice.UUID + "\" type=\"3\" constfid=\"60\" prodtfid=\"" + prodtfid + "\" />");
		// A req_transfer after the timeout gets no reply: nothingMore is true if no byte arrives
		// within 1.5 s or the app closes the connection.
		assertTrue(RemoteDevice.nothingMore(transfer));
		transfer.close();
		assertEquals(312, RemoteDevice.transferStatus(id));
	}

	/**
	 * Another app shares a song through Android's Share menu (ACTION_SEND); the user picks the remote
	 * device (127.0.0.3, found by discovery) and sends. Answers the producer transfer id it offers.
	 */
	private String sendFromShareMenu(String name, byte[] data) throws Exception {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("audio/mpeg");
		share.putExtra(Intent.EXTRA_STREAM, song(name, data));
		String request = share(share);
		// A single shared file is offered as type 0, with its name and byte count.
		assertEquals("0", RemoteDevice.attr(request, "type"));
		assertEquals(name, RemoteDevice.attr(request, "fname"));
		assertEquals("" + data.length, RemoteDevice.attr(request, "fsize"));
		return RemoteDevice.attr(request, "prodtfid");
	}

	private static Uri song(String name, byte[] data) throws Exception {
		// The song is written under Music on external storage, and its file URI is what the share
		// intent carries.
		File song = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
		song.getParentFile().mkdirs();
		Files.write(song.toPath(), data);
		return Uri.fromFile(song);
	}

	/** The user sends what another app shares to the remote device, picked in PushDeviceActivity; answers the offer. */
	private String share(Intent share) throws Exception {
		ObelixClient bob = new ObelixClient(RemoteDevice.ADDRESS, RemoteDevice.APP, RemoteDevice.UUID, "Bob", 0, "Android",
				"Android", Application.getInstance().VERSION, 2097152, System.currentTimeMillis(), 0);
		// Leaving Bob as the only entry makes list position 0 the remote device that is tapped
		// below.
		RemoteDeviceActivity.clientlistModel.clear();
		RemoteDeviceActivity.clientlistModel.add(bob);
		// The remote device must listen before the share button is tapped, because the app sends
		// its offer to ADDRESS:32187.
		remote.listen();

		PushDeviceActivity activity = Robolectric.buildActivity(PushDeviceActivity.class, share).setup().get();
		ListView devices = (ListView) activity.findViewById(R.id.device_listview);
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		activity.findViewById(R.id.share_button).performClick();

		Socket offer = remote.accept();
		String request = RemoteDevice.read(offer.getInputStream());
		// The offer connection is closed without a reply; the answer comes later on a new
		// connection through answerOffer.
		offer.close();
		return request;
	}

	/** The remote device's user answers the app's offer prodtfid: type 0 accepts, 1 declines. */
	private void answerOffer(String type, String prodtfid) throws Exception {
		// The app's server must be bound first; sendToApp then retries its connection until the
		// server listens.
		remote.startAppServer();
		RemoteDevice.sendToApp("<res_transmit ip=\"" + RemoteDevice.ADDRESS + "\" uuid=\"" + RemoteDevice.UUID
				+ "\" type=\"" + type + "\" prodtfid=\"" + prodtfid + "\" />");
	}

	/**
	 * The remote device (127.0.0.3) offers the app one song with req_transmit; answers the question
	 * PushOptionActivity asks, with the remote device's server listening for the answer.
	 */
	private AlertDialog offerPush(int size) throws Exception {
		remote.listen();
		remote.startAppServer();
		Socket offer = RemoteDevice.connectToApp();
		RemoteDevice.send(offer.getOutputStream(), "<req_transmit ip=\"" + RemoteDevice.ADDRESS + "\" uuid=\""
				+ RemoteDevice.UUID + "\" type=\"0\" prodtfid=\"7\" prodname=\"Bob\" prodsize=\"2097152\" fid=\"5\""
				+ " fname=\"song.mp3\" isf=\"Y\" fsize=\"" + size + "\" />");
		final Intent[] asked = new Intent[1];
		// A one-element array carries the intent out of the lambda, which can only capture
		// effectively final locals.
		RemoteDevice.until(() -> (asked[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		offer.close();
		assertEquals(PushOptionActivity.class.getName(), asked[0].getComponent().getClassName());

		// Setting up the activity shows the accept/decline dialog; the test clicks one of its
		// buttons.
		Robolectric.buildActivity(PushOptionActivity.class, asked[0]).setup();
		RemoteDevice.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
