/*
 * Robolectric tests of peer-to-peer file browsing in both directions, using RemoteDevice as a
 * scripted peer on a socket. In the first test the peer's listener answers req_lof with a two-file
 * list, and req_thumb with a header followed by raw PNG bytes. Meanwhile the test drives the
 * device list, the file-kind list and the photo grid, and checks each request the app sends. In
 * the second test the peer is the client: a photo is made public through MakePublicTask, then
 * ask() requests the file list and the thumbnail from the app's server. setUp starts the peer's
 * server before each test and tearDown closes it.
 */
package com.np.sharable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.np.sharable.db.DataSource;
import com.np.sharable.fragment.RemoteDevicePublicFilesGridDetailFragment;
import com.np.sharable.util.MakePublicTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 7 of ../shared/jobs.md: browse a remote device's public files (req_lof) with their thumbnails (req_thumb). */
@RunWith(RobolectricTestRunner.class)
public class RemoteDeviceBrowseTest {

	/**
	 * Robolectric's application, set fresh in setUp; the second test writes its photo under its
	 * files directory.
	 */
	Context app;
	/**
	 * Scripted peer; JUnit builds a new test object per test method, so each test gets its own
	 * instance.
	 */
	final RemoteDevice remote = new RemoteDevice();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		RemoteDevice.setUpApp();
		// Both tests need the peer's server, so it is started before each one and closed in
		// tearDown.
		remote.startAppServer();
	}

	@After
	public void tearDown() throws Exception {
		remote.close();
	}

	@Test
	public void browsingADeviceShowsItsPublicFilesAndThumbnails() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 4x3 PNG built in memory; its width of 4 is what the final wait checks to know the
		// shown thumbnail is this image.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
		final byte[] png = out.toByteArray();
		// the peer shares a photo and a song in its public folder (id 1)
		remote.listen((message, reply) -> {
			// A list request gets revision 4 and two files in base folder 1: the PNG with folderid
			// 5 and its real byte count as size, and a 900-byte mp3 with folderid 6.
			if (message.startsWith("<req_lof")) {
				RemoteDevice.send(reply, "<res_lof ip=\"" + RemoteDevice.ADDRESS + "\" uuid=\"" + RemoteDevice.UUID
						+ "\" revisionno=\"4\" fileid=\"1\"><file name=\"beach.png\" size=\"" + png.length
						+ "\" folderid=\"5\" basefolderid=\"1\" /><file name=\"song.mp3\" size=\"900\" folderid=\"6\""
						+ " basefolderid=\"1\" /></res_lof>");
			} else if (message.startsWith("<req_thumb")) {
				// A thumbnail request gets a header for fileid 5 with bytescount set to the PNG's
				// length, then the raw PNG on the same stream; the 50 ms pause sends header and
				// image bytes as separate writes.
				RemoteDevice.send(reply, "<res_thumb ip=\"" + RemoteDevice.ADDRESS + "\" revisionno=\"4\"><file fileid=\"5\""
						+ " bytescount=\"" + png.length + "\" errorcode=\"0\" /></res_thumb>");
				Thread.sleep(50);
				reply.write(png);
				reply.flush();
			}
		});
		// The peer as an online client entry, added to RemoteDeviceActivity's static list model so
		// the device list shows it at position 0.
		ObelixClient friend = new ObelixClient(RemoteDevice.ADDRESS, RemoteDevice.APP, RemoteDevice.UUID, "Friend", 1, "Android",
				"Android Phone", Application.getInstance().VERSION, 2097152, System.currentTimeMillis(), 0);
		friend.setOnline(true);
		RemoteDeviceActivity.clientlistModel.add(friend);

		// the user taps the device: its list of files is asked for
		RemoteDeviceActivity devices = RemoteDevice.openRemoteDevices();
		ListView deviceList = (ListView) devices.findViewById(R.id.device_listview);
		// Clicking row 0 makes the app send req_lof; it must carry revisionno 0 and fileid 0,
		// unlike the peer's answer, which carries 4 and 1.
		deviceList.performItemClick(deviceList.getAdapter().getView(0, null, deviceList), 0, 0);
		String request = remote.next();
		assertTrue(request, request.startsWith("<req_lof ip=\"" + RemoteDevice.APP + "\" revisionno=\"0\" fileid=\"0\""));

		// the answer opens the device's public files by kind
		final Intent[] next = new Intent[1];
		// The answer comes back asynchronously, so the test polls until the device screen starts
		// an activity; the Intent goes in a one-slot array because a lambda can only capture
		// effectively final locals.
		RemoteDevice.until(() -> (next[0] = Shadows.shadowOf(devices).getNextStartedActivity()) != null);
		RemoteDeviceFileListActivity files = Robolectric.buildActivity(RemoteDeviceFileListActivity.class, next[0])
				.setup().get();
		assertEquals("Friend", ((TextView) files.findViewById(R.id.header_text)).getText().toString());
		ListView kinds = ((ListFragment) files.getSupportFragmentManager().findFragmentByTag("TAG")).getListView();
		// Kind rows 0, 1 and 2 count 1, 0 and 1 for one png and one mp3, so row 0 holds the photo
		// and row 2 the song.
		assertEquals("1", count(kinds.getAdapter(), 0));
		assertEquals("0", count(kinds.getAdapter(), 1));
		assertEquals("1", count(kinds.getAdapter(), 2));

		// Photos: the photo's thumbnail is asked for and shown
		kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
		// Running the main looper's queued work lets the clicked kind's grid fragment fill in
		// before its static grid is read.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		GridView grid = RemoteDevicePublicFilesGridDetailFragment.imagegrid;
		assertEquals(1, grid.getAdapter().getCount());
		// The request is read after the cell view is built; it must carry the list's revision 4
		// and the photo's folderid 5 as fileid.
		final ImageView thumbnail = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.fileIcon);
		request = remote.next();
		assertTrue(request, request.startsWith("<req_thumb ip=\"" + RemoteDevice.APP + "\" revisionno=\"4\""));
		assertTrue(request, request.contains("<file fileid=\"5\" />"));
		// Waits until the image view holds a bitmap 4 pixels wide, which is the PNG the peer sent.
		RemoteDevice.until(() -> thumbnail.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 4);
	}

	@Test
	public void appServesItsPublicFilesAndTheirThumbnailsToAPeer() throws Exception {
		// the user has made a photo public (as My device's make-public does)
		File photo = new File(app.getFilesDir(), "beach.png");
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", photo);
		// One SharedItem for the file on disk with its path, modification time and size, wrapped
		// in a PushItemList as the make-public task's input.
		Vector<SharedItem> items = new Vector<SharedItem>();
		items.add(new SharedItem(0, photo.getName(), photo.getParent(), photo.getPath(), 1, true, 1,
				photo.lastModified(), photo.length(), "", 3));
		PushItemList list = new PushItemList();
		list.setSharedList(items);
		// The file-list revision is read before the task runs; the wait after it ends only once
		// the task has raised it.
		int revision = DataSource.getInstance(app).getUserProfile().LOF_REVISION_NO;
		new MakePublicTask(RemoteDevice.openRemoteDevices()).execute(list);
		RemoteDevice.until(() -> DataSource.getInstance(app).getUserProfile().LOF_REVISION_NO > revision);

		// the peer asks for the list of files and gets the photo
		String files = ask("<req_lof ip=\"" + RemoteDevice.ADDRESS + "\" revisionno=\"0\" fileid=\"0\" />", null);
		// The answer must name my-uuid and list beach.png with its on-disk size; group 1 captures
		// the revision and group 2 the folderid, which the thumbnail request reuses as revisionno
		// and fileid.
		Matcher file = Pattern.compile("<res_lof ip=\"[^\"]*\" uuid=\"my-uuid\" revisionno=\"(\\d+)\" fileid=\"\\d+\">"
				+ "<file name=\"beach.png\" size=\"" + photo.length() + "\" folderid=\"(\\d+)\"").matcher(files);
		assertTrue(files, file.find());

		// and its thumbnail, the bytes after the answer
		ByteArrayOutputStream thumb = new ByteArrayOutputStream();
		// Asks for a 48x48 thumbnail of that file, passing a stream so the image bytes after the
		// header are captured.
		String answer = ask("<req_thumb ip=\"" + RemoteDevice.ADDRESS + "\" revisionno=\"" + file.group(1) + "\" width=\"48\""
				+ " height=\"48\"><file fileid=\"" + file.group(2) + "\" /></req_thumb>", thumb);
		Matcher header = Pattern.compile("<res_thumb ip=\"[^\"]*\" revisionno=\"" + file.group(1) + "\"><file fileid=\""
				+ file.group(2) + "\" bytescount=\"(\\d+)\" errorcode=\"0\" /></res_thumb>").matcher(answer);
		// matches() requires the header to be the whole answer; bytescount must be positive and
		// equal the number of bytes read after it.
		assertTrue(answer, header.matches());
		assertTrue(Integer.parseInt(header.group(1)) > 0);
		assertEquals(Integer.parseInt(header.group(1)), thumb.size());
	}

	/** The peer sends a request to the app and reads the answer; bytes that follow it go to data. */
	static String ask(String request, ByteArrayOutputStream data) throws Exception {
		// Each call opens its own connection and closes it in finally, even when sending or
		// reading throws.
		Socket socket = RemoteDevice.connectToApp();
		try {
			RemoteDevice.send(socket.getOutputStream(), request);
			InputStream in = socket.getInputStream();
			String answer = RemoteDevice.read(in);
			if (data != null) {
				// bytescount from the header decides how many single bytes are copied, e.g.
				// bytescount="120" copies exactly 120; with no bytescount in the answer, nothing
				// more is read.
				Matcher count = Pattern.compile("bytescount=\"(\\d+)\"").matcher(answer);
				for (int n = count.find() ? Integer.parseInt(count.group(1)) : 0; n > 0; n--)
					data.write(in.read());
			}
			return answer;
		} finally {
			socket.close();
		}
	}

	static String count(ListAdapter kinds, int position) {
		// Builds a fresh row view for the position with no parent and returns its item_count text,
		// so counts are read without laying out the list.
		View row = kinds.getView(position, null, null);
		return ((TextView) row.findViewById(R.id.item_count)).getText().toString();
	}
}
