/*
 * Plays the other device's side over sockets through RemoteDevice while Robolectric runs the app's
 * screens, in two tests. The first answers the app's pull of two songs, delivers one whole and a
 * third of the other, checks the active transfers row, then cancels from the screen and expects a
 * message naming the unfinished transfer and the partial song removed. The second pulls a public
 * file from the app's own server, cancels from the remote side and checks how many chunks are
 * still sent. Each test has its own RemoteDevice, closed after the test, and the app is set up
 * again before it.
 */
package com.np.sharable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;


import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 10 of ../shared/jobs.md: active transfers, their progress and cancel on both sides. */
@RunWith(RobolectricTestRunner.class)
public class ActiveTransfersTest {

	/**
	 * A new instance per test, so sockets opened in one test are closed in tearDown and never
	 * reach the next.
	 */
	private final RemoteDevice remote = new RemoteDevice();

	@Before
	public void setUp() throws Exception {
		RemoteDevice.setUpApp();
	}

	@After
	public void tearDown() throws Exception {
		remote.close();
	}

	@Test
	public void progressShowsAndCancelStopsTheDownloadAndTellsTheRemoteDevice() throws Exception {
		// The sizes match the items below: first is the whole 2000-byte one.mp3, and chunk is 1000
		// bytes, one third of the 3000-byte two.mp3.
		byte[] first = DownloadTest.bytes(2000);
		byte[] chunk = DownloadTest.bytes(1000);
		remote.listen();

		// two songs of the browsed device are downloaded
		DownloadTest.chooseAndDownload(
				new ClientSharedItem(1, 5, "one.mp3", 0, true, 0, 2000, "", RuntimeEnvironment.getApplication()),
				new ClientSharedItem(1, 6, "two.mp3", 0, true, 0, 3000, "", RuntimeEnvironment.getApplication()));

		Socket pull = remote.accept();
		String reqPull = RemoteDevice.read(pull.getInputStream());
		String[] files = reqPull.split("<file");
		RemoteDevice.send(pull.getOutputStream(), "<res_pull ip=\"" + RemoteDevice.ADDRESS + "\" uuid=\""
				+ RemoteDevice.UUID + "\" type=\"0\" constfid=\"" + RemoteDevice.attr(reqPull, "constfid")
				+ "\" itemcount=\"2\"><file id=\"5\" constfid=\"" + RemoteDevice.attr(files[1], "constfid")
				+ "\" prodtfid=\"77\" /><file id=\"6\" constfid=\"" + RemoteDevice.attr(files[2], "constfid")
				+ "\" prodtfid=\"78\" /></res_pull>");
		pull.close();
		// The two transfer connections may arrive in either order, so sockets and their first
		// messages are keyed by the prodtfid each request carries.
		final Map<String, Socket> transfers = new HashMap<String, Socket>();
		final Map<String, String> requests = new HashMap<String, String>();
		RemoteDevice.until(() -> {
			// A short accept timeout lets until re-run the check instead of blocking when no
			// second connection has come yet.
			Socket socket = remote.acceptWithin(100);
			if (socket != null) {
				String request = RemoteDevice.read(socket.getInputStream());
				transfers.put(RemoteDevice.attr(request, "prodtfid"), socket);
				requests.put(RemoteDevice.attr(request, "prodtfid"), request);
			}
			return transfers.size() == 2;
		});

		// the first song arrives whole, the second is one chunk of three in
		RemoteDevice.serveFile(transfers.get("77"), requests.get("77"), "one.mp3", first);
		// Sends chunk 1 of 3 of the second song and keeps its socket open, so that transfer stays
		// unfinished.
		String ack = RemoteDevice.sendChunk(transfers.get("78"), requests.get("78"), "two.mp3", 1, 3, chunk);
		assertEquals("1", RemoteDevice.attr(ack, "chunkno"));
		// Waits for the first song to count as complete before building the screen, so the row
		// shows one finished song and one in progress.
		RemoteDevice.until(() -> ActiveTransfersActivity.ActiveTransfersListData.get(0).getCompletedItemCount() == 1);

		ActiveTransfersActivity activity = Robolectric.buildActivity(ActiveTransfersActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		assertEquals(1, list.getChildCount());
		// The single row stands for the whole group of two songs.
		assertEquals(50, ((ProgressBar) list.getChildAt(0).findViewById(R.id.progressBar1)).getProgress());
		String shown = ((TextView) list.getChildAt(0).findViewById(R.id.transferStatus)).getText().toString();
		assertTrue(shown, shown.startsWith("Receiving 2/2 ") && shown.endsWith("(50%)"));

		// the user cancels the group: the remote device is told which transfer stops
		list.getChildAt(0).findViewById(R.id.cancelTransferButton).performClick();
		// Cancelling asks for confirmation; the positive button of the latest dialog confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array, because the lambda can only write into an effectively final
		// variable.
		final Socket[] told = new Socket[1];
		RemoteDevice.until(() -> (told[0] = remote.acceptWithin(100)) != null);
		String cancel = RemoteDevice.read(told[0].getInputStream());
		told[0].close();
		assertEquals("801", RemoteDevice.attr(cancel, "type"));
		// Only transfer 78 is still running, so the message must carry its constfid and producer
		// id, not those of the finished song.
		assertEquals(RemoteDevice.attr(requests.get("78"), "constfid"), RemoteDevice.attr(cancel, "constfid"));
		assertEquals("78", RemoteDevice.attr(cancel, "prodtfid"));

		// the chunk already on its way is the last one the app takes: the partial song is removed
		RemoteDevice.sendChunk(transfers.get("78"), requests.get("78"), "two.mp3", 2, 3, chunk);
		final File downloads = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), "Sharable");
		RemoteDevice.until(() -> !new File(downloads, "two.mp3.part").exists() && !new File(downloads, "two.mp3").exists());
		RemoteDevice.until(() -> activity.activeAdapter.getCount() == 0);
		for (Socket socket : transfers.values()) {
			socket.close();
		}
		// The cancel must not touch the song that had already arrived whole.
		assertArrayEquals(first, Files.readAllBytes(new File(downloads, "one.mp3").toPath()));
		// The pull's group row, found by the constfid the app sent in its request, is expected to
		// end with status 320.
		assertEquals(320, RemoteDevice.transferStatus(Integer.parseInt(RemoteDevice.attr(reqPull, "constfid"))));
	}

	@Test
	public void remoteDevicesCancelStopsWhatTheAppServes() throws Exception {
		// 3000 bytes at the chunk size of 1000 asked for below give three chunks, matching
		// totalchunks="3" in acknowledge.
		int fileId = DownloadTest.makePublic("tune.mp3", DownloadTest.bytes(3000));
		remote.startAppServer();

		// the remote device pulls the file in chunks of 1000 bytes
		Socket pull = RemoteDevice.connectToApp();
		RemoteDevice.send(pull.getOutputStream(), "<req_pull ip=\"" + RemoteDevice.ADDRESS + "\" uuid=\""
				+ RemoteDevice.UUID + "\" constfid=\"40\" name=\"Bob\" chunksize=\"1000\" revisionno=\""
				+ RemoteDevice.lofRevision() + "\" itemcount=\"1\"><file id=\"" + fileId + "\" constfid=\"41\" /></req_pull>");
		String resPull = RemoteDevice.read(pull.getInputStream());
		pull.close();
		String prodtfid = RemoteDevice.attr(resPull.substring(resPull.indexOf("<file")), "prodtfid");
		Socket transfer = RemoteDevice.connectToApp();
		RemoteDevice.send(transfer.getOutputStream(), "<req_transfer ip=\"" + RemoteDevice.ADDRESS
				+ "\" uuid=\"" + RemoteDevice.UUID + "\" type=\"4\" constfid=\"41\" prodtfid=\"" + prodtfid + "\" />");
		assertEquals("1", RemoteDevice.attr(receiveChunk(transfer), "chunkno"));

		// its user cancels; the chunk its last acknowledgement asks for is the last one sent
		Socket cancel = RemoteDevice.connectToApp();
		RemoteDevice.send(cancel.getOutputStream(), "<ack_transfer ip=\"" + RemoteDevice.ADDRESS + "\" uuid=\""
				+ RemoteDevice.UUID + "\" type=\"801\" constfid=\"41\" prodtfid=\"" + prodtfid + "\" />");
		cancel.close();
		final int producer = Integer.parseInt(prodtfid);
		// Waits for the app to record the cancel before acknowledging chunk 1, so the
		// acknowledgements below all come after it.
		RemoteDevice.until(() -> RemoteDevice.transferStatus(producer) == 321);
		// Chunk 2 is still sent because this acknowledgement asks for it; after the
		// acknowledgement of chunk 2 nothing more comes, so chunk 3 is never sent.
		acknowledge(transfer, prodtfid, 1);
		assertEquals("2", RemoteDevice.attr(receiveChunk(transfer), "chunkno"));
		acknowledge(transfer, prodtfid, 2);
		assertTrue(RemoteDevice.nothingMore(transfer));
		transfer.close();
		assertEquals(321, RemoteDevice.transferStatus(producer));
	}

	/** Reads one chunk (its message and its bytes) that the app's producer sends; answers the message. */
	private static String receiveChunk(Socket transfer) throws Exception {
		// The chunk's bytes follow the message on the same stream; reading exactly bytescount of
		// them leaves the stream at the next message.
		String message = RemoteDevice.read(transfer.getInputStream());
		new DataInputStream(transfer.getInputStream()).readFully(
				new byte[Integer.parseInt(RemoteDevice.attr(message, "bytescount"))]);
		return message;
	}

	/**
	 * Acknowledges chunk chunkNo of the three on the transfer's connection, with the test's file
	 * constfid 41 and no uuid attribute.
	 */
	private static void acknowledge(Socket transfer, String prodtfid, int chunkNo) throws Exception {
		RemoteDevice.send(transfer.getOutputStream(), "<ack_transfer ip=\"" + RemoteDevice.ADDRESS
				+ "\" type=\"50\" constfid=\"41\" prodtfid=\"" + prodtfid + "\" chunkno=\"" + chunkNo
				+ "\" totalchunks=\"3\" />");
	}
}
