/*
 * Runs received transfers from the transfers screen into each viewer under Robolectric and checks
 * what the viewer shows or does. Each test first records a transfer with ReceivedTransfer.receive.
 * openNewestTransfer then starts the launcher, follows its next intent to the transfers list, lays
 * the list out so its first row exists and taps that row's thumbnail. The started intent must name
 * the expected viewer class. Media tests inspect the static players the viewers hold through
 * ShadowMediaPlayer. The contact test captures inserts in a ContactsRecorder provider.
 */
package com.np.sharable.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.np.sharable.LauncherActivity;
import com.np.sharable.R;
import com.np.sharable.ReceivedTransfer;
import com.np.sharable.TransfersActivity;
import com.np.sharable.contacts.ContactsRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Job 12 of ../shared/jobs.md: the viewers a received transfer opens from the transfers screen. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

	@Before
	public void freshApp() throws Exception {
		// Runs before every test because openNewestTransfer taps whatever transfer sits in row 0.
		ReceivedTransfer.resetApp();
		// stands in for the phone's media decoders: every file plays for one second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Starts the program, opens the transfers screen and taps the newest transfer's thumbnail. */
	static <T extends Activity> T openNewestTransfer(Class<T> viewer) {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
		// The launcher's next started intent is reused to build TransfersActivity, so any extras
		// it carries reach the list screen.
		TransfersActivity transfers = Robolectric.buildActivity(TransfersActivity.class, next).setup().get();
		// Idling the main looper runs work the transfers screen posted while starting, before the
		// list is measured.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ListView history = transfers.findViewById(R.id.TransferList);
		// A ListView creates its row views only during layout. Measuring at 480 by 2000 pixels and
		// laying out gives getChildAt(0) a row to click.
		history.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		history.layout(0, 0, 480, 2000);
		history.getChildAt(0).findViewById(R.id.transfer_file_thumbnail).performClick();
		// The viewer is built from the intent the click started, so it gets the same extras the
		// app passes.
		Intent open = Shadows.shadowOf(transfers).getNextStartedActivity();
		assertEquals(viewer.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(viewer, open).setup().get();
	}

	static String received(String name) {
		// For example, clip.mp4 maps to <public Downloads>/Sharable/clip.mp4, where the tests
		// expect received files to land.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Sharable/" + name).getPath();
	}

	static void swipeLeft(View view) {
		// One down, move and up gesture from x 400 to x 100 at y 300, 300 pixels leftward over 20
		// ms. The image container is expected to read it as a swipe to the next photo.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	@Test
	public void imageViewerSwipesToTheNextPhoto() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ReceivedTransfer.receive(app, "Other phone", "uuid-other", "a.jpg", ReceivedTransfer.png(), "b.jpg", ReceivedTransfer.png());

		ImageViewerActivity viewer = openNewestTransfer(ImageViewerActivity.class);
		TextView count = viewer.findViewById(R.id.imageCount);
		// Two images were received, so the counter starts on the first of two.
		assertEquals("1/2", count.getText().toString());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.imageContainer).getVisibility());

		swipeLeft(viewer.findViewById(R.id.imageContainer));
		assertEquals("2/2", count.getText().toString());
	}

	@Test
	public void videoPlayerPlaysTheReceivedVideo() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ReceivedTransfer.receive(app, "Other phone", "uuid-other", "clip.mp4", new byte[] { 1, 2, 3 });

		VideoPlayer player = openVideoPlayer();
		// mediaPlayer is static on VideoPlayer, so it is read from the class after the surface
		// callbacks have run.
		ShadowMediaPlayer shadow = Shadows.shadowOf(VideoPlayer.mediaPlayer);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		// The expected data source is built from the URI form of the received path, with the
		// player activity as context.
		assertEquals(DataSource.toDataSource(player, Uri.parse(received("clip.mp4"))), shadow.getDataSource());
		assertEquals("clip.mp4", ((TextView) player.findViewById(R.id.videoTitle)).getText().toString());
	}

	/** Deleting the video shown plays the next one; deleting that one removes its file too. */
	@Test
	public void videoPlayerDeletesEachVideoItShows() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ReceivedTransfer.receive(app, "Other phone", "uuid-other", "a.mp4", new byte[] { 1 }, "b.mp4", new byte[] { 2 },
				"c.mp4", new byte[] { 3 });

		VideoPlayer player = openVideoPlayer();
		// Three videos are received and two are deleted. The title is read anew on each pass, so
		// the second pass deletes whichever video replaced the first.
		for (int i = 0; i < 2; i++) {
			String shown = ((TextView) player.findViewById(R.id.videoTitle)).getText().toString();
			player.findViewById(R.id.deleteButton).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling lets work posted by the confirmation finish before the file is checked.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			// The title serves both as the file name and as the failure message.
			assertFalse(shown, new File(received(shown)).exists());
		}
	}

	/**
	 * The fake surface holder reports no surface on its own, so surfaceCreated is called on each
	 * callback the player registered. Code that waits for the surface then runs.
	 */
	static VideoPlayer openVideoPlayer() {
		VideoPlayer player = openNewestTransfer(VideoPlayer.class);
		SurfaceView surface = player.findViewById(R.id.surfaceview);
		for (SurfaceHolder.Callback callback : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		return player;
	}

	@Test
	public void musicPlayerPlaysTheReceivedSong() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ReceivedTransfer.receive(app, "Other phone", "uuid-other", "song.mp3", new byte[] { 1, 2, 3 },
				"next.mp3", new byte[] { 4, 5, 6 });

		MusicPlayerActivity player = openNewestTransfer(MusicPlayerActivity.class);
		// mp is static, and the same shadow is checked after btnNext, so the test expects the next
		// song to use that same player.
		ShadowMediaPlayer shadow = Shadows.shadowOf(MusicPlayerActivity.mp);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		String first = ((TextView) player.findViewById(R.id.songTitle)).getText().toString();
		// Unlike the video check, this data source is built from the plain path string.
		assertEquals(DataSource.toDataSource(received(first)), shadow.getDataSource());

		player.findViewById(R.id.btnNext).performClick();
		String second = ((TextView) player.findViewById(R.id.songTitle)).getText().toString();
		assertTrue(!first.equals(second));
		assertEquals(DataSource.toDataSource(received(second)), shadow.getDataSource());
	}

	/**
	 * A vCard 2.1 with a structured name, a formatted name, one cell number and one home email,
	 * each line ended by CRLF.
	 */
	static final String VCARD = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;John;;;\r\nFN:John Doe\r\n"
			+ "TEL;CELL:555-1234\r\nEMAIL;HOME:john@example.com\r\nEND:VCARD\r\n";

	@Test
	public void contactViewerInsertsTheReceivedVCard() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Created under ContactsContract.AUTHORITY so the viewer's contact inserts land in this
		// recorder.
		ContactsRecorder contacts = Robolectric.buildContentProvider(ContactsRecorder.class)
				.create(ContactsContract.AUTHORITY).get();
		ReceivedTransfer.receive(app, "Other phone", "uuid-other", "John Doe.vcf", VCARD.getBytes("UTF-8"));

		ContactViewerActivity viewer = openNewestTransfer(ContactViewerActivity.class);
		ExpandableListView card = viewer.findViewById(R.id.contact_viewer_list);
		assertEquals(View.VISIBLE, card.getVisibility());
		// The card is expected to show three groups, with the formatted name as child 0 of group
		// 0.
		assertEquals(3, card.getExpandableListAdapter().getGroupCount());
		assertEquals("John Doe", card.getExpandableListAdapter().getChild(0, 0));

		viewer.findViewById(R.id.insert_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The inserts may finish on another thread, so this polls up to 100 times at 50 ms, about
		// 5 seconds. It stops once four rows exist: one raw contact plus name, phone and email
		// rows.
		for (int i = 0; i < 100 && contacts.rows.size() < 4; i++) {
			Thread.sleep(50);
		}
		assertEquals(4, contacts.rows.size());
		assertEquals(ContactsContract.RawContacts.CONTENT_URI, contacts.uris.get(0));
		// 101 is the id the recorder is expected to return for the raw contact insert. The data
		// rows must point back to it.
		long rawContactId = 101;
		ContentValues name = contacts.rowsOf(StructuredName.CONTENT_ITEM_TYPE).get(0);
		assertEquals("John Doe", name.getAsString(StructuredName.DISPLAY_NAME));
		assertEquals(rawContactId, (long) name.getAsLong(Data.RAW_CONTACT_ID));
		ContentValues phone = contacts.rowsOf(Phone.CONTENT_ITEM_TYPE).get(0);
		assertEquals("555-1234", phone.getAsString(Phone.NUMBER));
		assertEquals(rawContactId, (long) phone.getAsLong(Data.RAW_CONTACT_ID));
		ContentValues email = contacts.rowsOf(Email.CONTENT_ITEM_TYPE).get(0);
		assertEquals("john@example.com", email.getAsString(Email.ADDRESS));
		// The HOME parameter on the EMAIL line must map to Email.TYPE_HOME.
		assertEquals(Email.TYPE_HOME, (int) email.getAsInteger(Email.TYPE));
	}
}
