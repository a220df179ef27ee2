/*
 * Tests pulling files both ways: the app downloads a song from a remote device answered by
 * RemoteDevice, and RemoteDevice pulls a public file from the app's server. downloadSong answers
 * the app's pull request with producer id 77 and hands back the connection the app then opens for
 * the transfer. The static helpers chooseAndDownload, bytes, makePublic and historyWhenDone are
 * also used by ActiveTransfersTest. Each test ends by waiting for exactly one row in the transfer
 * history.
 */
package com.np.sharable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.db.SQLiteHelper;
import com.np.sharable.fragment.RemoteDevicePublicFilesListViewDetailFragment;
import com.np.sharable.util.RemoteDeviceConstants;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 8 of ../shared/jobs.md: download (pull) into Downloads/Sharable, and the app's server serving a pull. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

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
	public void chosenRemoteFileArrivesWholeInDownloads() throws Exception {
		// 300000 bytes, large enough that serveFile may deliver it in more than one piece.
		final byte[] data = bytes(300000);
		Socket transfer = downloadSong(data.length);
		String request = RemoteDevice.read(transfer.getInputStream());
		// The transfer request the app sends must carry type 4 and the producer id 77 given in the
		// pull answer.
		assertEquals("4", RemoteDevice.attr(request, "type"));
		assertEquals("77", RemoteDevice.attr(request, "prodtfid"));
		String ack = RemoteDevice.serveFile(transfer, request, "song.mp3", data);
		assertEquals("50", RemoteDevice.attr(ack, "type"));
		transfer.close();

		Vector<TransfersScreenBean> history = historyWhenDone();
		assertArrayEquals(data, Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS), "Sharable/song.mp3").toPath()));
		assertEquals("Bob", history.get(0).clientName);
		// The history row's transferType is expected to be 10 for a download, against 20 in
		// remoteDevicePullsAPublicFileFromTheAppsServer.
		assertEquals(10, history.get(0).transferType);
	}

	/** A download that was cut off left song.mp3.part behind; the next one writes the file afresh. */
	@Test
	public void downloadAfterAnAbortedOneStartsAfresh() throws Exception {
		File downloads = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Sharable");
		downloads.mkdirs();
		// A leftover 700-byte .part file; had the new download appended to it the result would be
		// 3700 bytes and the array comparison would fail.
		Files.write(new File(downloads, "song.mp3.part").toPath(), bytes(700));
		byte[] data = bytes(3000);
		Socket transfer = downloadSong(data.length);
		String request = RemoteDevice.read(transfer.getInputStream());
		// The 3000 bytes go as chunk 1 of 2 (2000 bytes) then chunk 2 of 2 (1000 bytes).
		RemoteDevice.sendChunk(transfer, request, "song.mp3", 1, 2, Arrays.copyOfRange(data, 0, 2000));
		RemoteDevice.sendChunk(transfer, request, "song.mp3", 2, 2, Arrays.copyOfRange(data, 2000, 3000));
		transfer.close();

		historyWhenDone();
		assertArrayEquals(data, Files.readAllBytes(new File(downloads, "song.mp3").toPath()));
	}

	/** The user downloads Bob's song.mp3; the remote device answers the pull. Answers the consumer's connection. */
	private Socket downloadSong(long length) throws Exception {
		remote.listen();
		chooseAndDownload(new ClientSharedItem(1, 5, "song.mp3", 0, true, 0, length, "",
				RuntimeEnvironment.getApplication()));

		Socket pull = remote.accept();
		String reqPull = RemoteDevice.read(pull.getInputStream());
		assertTrue(reqPull, reqPull.startsWith("<req_pull"));
		String file = reqPull.substring(reqPull.indexOf("<file"));
		RemoteDevice.send(pull.getOutputStream(), "<res_pull ip=\"" + RemoteDevice.ADDRESS + "\" uuid=\""
				+ RemoteDevice.UUID + "\" type=\"0\" constfid=\"" + RemoteDevice.attr(reqPull, "constfid")
				+ "\" itemcount=\"1\"><file id=\"5\" constfid=\"" + RemoteDevice.attr(file, "constfid")
				+ "\" prodtfid=\"77\" /></res_pull>");
		pull.close();

		// the consumer starts once the pull task is back on the main thread
		final Socket[] transfer = new Socket[1];
		// The app opens the transfer connection only after the pull has finished, so the test
		// polls with short accepts rather than blocking.
		RemoteDevice.until(() -> (transfer[0] = remote.acceptWithin(100)) != null);
		return transfer[0];
	}

	@Test
	public void remoteDevicePullsAPublicFileFromTheAppsServer() throws Exception {
		byte[] data = bytes(5000);
		int fileId = makePublic("tune.mp3", data);
		remote.startAppServer();

		Socket pull = RemoteDevice.connectToApp();
		// chunksize 2097152 is 2 * 1024 * 1024 bytes, so the 5000-byte file fits in one chunk;
		// revisionno sends the app's current list revision.
		RemoteDevice.send(pull.getOutputStream(), "<req_pull ip=\"" + RemoteDevice.ADDRESS + "\" uuid=\""
				+ RemoteDevice.UUID + "\" constfid=\"40\" name=\"Bob\" chunksize=\"2097152\" revisionno=\""
				+ RemoteDevice.lofRevision() + "\" itemcount=\"1\"><file id=\"" + fileId + "\" constfid=\"41\" /></req_pull>");
		String resPull = RemoteDevice.read(pull.getInputStream());
		pull.close();
		assertEquals("0", RemoteDevice.attr(resPull, "type"));
		String prodtfid = RemoteDevice.attr(resPull.substring(resPull.indexOf("<file")), "prodtfid");

		// The bytes pulled with type 4 for file constfid 41 and the producer id from res_pull must
		// equal the file on storage.
		assertArrayEquals(data, RemoteDevice.pullFromApp("4", "41", prodtfid));

		Vector<TransfersScreenBean> history = historyWhenDone();
		assertEquals("Bob", history.get(0).clientName);
		assertEquals(20, history.get(0).transferType);
	}

	/**
	 * The user browses the remote device's music (job 7 leaves its client and list as set here),
	 * ticks the given songs and taps download.
	 */
	static void chooseAndDownload(ClientSharedItem... songs) {
		// The browsed device and its audio list are static state of the screens, set before the
		// activity is built so it lists exactly the given songs.
		RemoteDeviceFileListActivity.client = new ObelixClient(RemoteDevice.ADDRESS, RemoteDevice.APP,
				RemoteDevice.UUID, "Bob", 2097152);
		RemoteDeviceConstants.clientAudioList.clear();
		RemoteDeviceConstants.clientAudioList.addAll(Arrays.asList(songs));
		RemoteDeviceFileListActivity activity = Robolectric.buildActivity(RemoteDeviceFileListActivity.class)
				.setup().get();
		ListView categories = (ListView) activity.findViewById(android.R.id.list);
		categories.performItemClick(categories.getChildAt(2), 2, 2); // Music
		// Runs what is queued on the main looper so the music fragment and its list exist before
		// their rows are clicked.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < songs.length; i++) {
			// Ticks the songs in the order given; row i holds songs[i].
			RemoteDevicePublicFilesListViewDetailFragment.musicList.getChildAt(i).performClick();
		}
		RemoteDevicePublicFilesListViewDetailFragment.downloadButton.performClick();
	}

	static byte[] bytes(int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			// The value changes with each index (for i = 7 it is 217 + 1 = 218, kept as the byte
			// -38), so bytes written at a wrong offset would almost surely fail the array
			// comparison.
			data[i] = (byte) (i * 31 + i / 7);
		}
		return data;
	}

	/** Puts a file under Music/ on the phone's storage into MY_LOF as job 5 does; answers its FILE_ID. */
	static int makePublic(String name, byte[] data) throws Exception {
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		music.mkdirs();
		Files.write(new File(music, name).toPath(), data);
		// Stores the file under its name in MY_LOF through DataSource; the query below then reads
		// FILE_ID from the first row with that name.
		DataSource.getInstance(RuntimeEnvironment.getApplication()).makeFilePublic(
				new SharedItem(name, music.getPath(), true));
		SQLiteDatabase db = new SQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor row = db.rawQuery("select FILE_ID from MY_LOF where NAME=?", new String[] { name });
		row.moveToFirst();
		int fileId = row.getInt(0);
		row.close();
		db.close();
		return fileId;
	}

	/** The transfer history (TransfersActivity's data) once the finished group shows in it. */
	static Vector<TransfersScreenBean> historyWhenDone() throws Exception {
		final DataSource data = DataSource.getInstance(RuntimeEnvironment.getApplication());
		// The history fills once the transfer has finished, so the test polls; the list is then
		// read again and must hold exactly one row.
		RemoteDevice.until(() -> data.getTransferNewScreenDatas().size() > 0);
		Vector<TransfersScreenBean> history = data.getTransferNewScreenDatas();
		assertEquals(1, history.size());
		return history;
	}
}
