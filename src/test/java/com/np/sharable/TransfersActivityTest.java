/*
 * Robolectric tests of the transfer history screen and one device's transfer details.
 * openDeviceDetails starts the app, checks it lands on TransfersActivity, records the tapped
 * history row's texts and opens TransferDetailsActivity for that device. The tests then drive the
 * kinds list, the date rows and their grids or lists, calling layOut wherever child views must
 * exist, and check selection, sharing and making a received contact public and private again.
 */
package com.np.sharable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.np.sharable.adapter.ViewTagInformation;
import com.np.sharable.db.DataSource;
import com.np.sharable.fragment.TransferDetailsOfPhotosAndVideosFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** Job 11 of ../shared/jobs.md: transfer history (TransfersActivity) and a device's transfer details. */
@RunWith(RobolectricTestRunner.class)
public class TransfersActivityTest {

	@Before
	public void freshApp() throws Exception {
		// Clears stored transfers and settings so each test sees only what it receives.
		ReceivedTransfer.resetApp();
	}

	/**
	 * Views get no children until measured and laid out; forcing an exact 480 by 2000 pixel pass
	 * makes a ListView or GridView create the cells the test reads.
	 */
	static View layOut(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 2000);
		return view;
	}

	/**
	 * Filled by openDeviceDetails from the tapped row and checked by the tests afterwards.
	 */
	String rowDevice, rowText;

	/** Starts the program (it opens the transfers screen) and taps the device name of the given history row. */
	TransferDetailsActivity openDeviceDetails(int position, int rows) {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertEquals(TransfersActivity.class.getName(), next.getComponent().getClassName());
		TransfersActivity transfers = Robolectric.buildActivity(TransfersActivity.class, next).setup().get();
		// Idling the main looper runs the work the screen posted while starting, so the history
		// list has its data before it is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		ListView history = (ListView) layOut(transfers.findViewById(R.id.TransferList));
		assertEquals(rows, history.getAdapter().getCount());
		View row = history.getChildAt(position);
		rowDevice = ((TextView) row.findViewById(R.id.device_name)).getText().toString();
		rowText = ((TextView) row.findViewById(R.id.no_of_transfers)).getText().toString();

		// Only the device name panel opens the details; the row's texts were read before this tap.
		row.findViewById(R.id.device_name_panel_layout).performClick();
		Intent details = Shadows.shadowOf(transfers).getNextStartedActivity();
		assertEquals(TransferDetailsActivity.class.getName(), details.getComponent().getClassName());
		TransferDetailsActivity detailsScreen = Robolectric.buildActivity(TransferDetailsActivity.class, details).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return detailsScreen;
	}

	/** History rows are the finished groups, newest first; a device's photos fill rows of four under their date. */
	@Test
	public void receivedPhotosShowInHistoryAndDeviceDetails() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		byte[] photo = ReceivedTransfer.png();
		ReceivedTransfer.receive(app, "Other phone", "uuid-other",
				"a.jpg", photo, "b.jpg", photo, "c.jpg", photo, "d.jpg", photo, "e.jpg", photo);
		// Received after the photos, so this device's group is the newer one and comes first.
		ReceivedTransfer.receive(app, "Third phone", "uuid-third", "song.mp3", new byte[] { 1 });

		// Row 1 of 2 is the older Other phone group.
		TransferDetailsActivity detailsScreen = openDeviceDetails(1, 2);
		assertEquals("Other phone", rowDevice);
		assertEquals("5 Photos", rowText);

		ListView kinds = (ListView) layOut(detailsScreen.findViewById(android.R.id.list));
		assertEquals("5", ((TextView) kinds.getChildAt(0).findViewById(R.id.item_count)).getText().toString());
		kinds.performItemClick(kinds.getChildAt(0), 0, 0);
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		ListView dates = (ListView) layOut(detailsScreen.findViewById(R.id.shared_gridview));
		// Five photos at four a row give two date rows.
		assertEquals(2, dates.getAdapter().getCount());
		assertEquals("5", ((TextView) dates.getChildAt(0).findViewById(R.id.imageCount)).getText().toString());
		// The second row continues the same day, so its date is hidden.
		assertEquals(View.GONE, dates.getChildAt(1).findViewById(R.id.dateMonth).getVisibility());
		assertEquals(1, ((GridView) dates.getChildAt(1).findViewById(R.id.imageGrid)).getAdapter().getCount());
		GridView photos = (GridView) layOut(dates.getChildAt(0).findViewById(R.id.imageGrid));
		assertEquals(4, photos.getAdapter().getCount());
		// laid out after both rows are bound, a photo still knows it is in the first row
		assertEquals(0, ((ViewTagInformation) photos.getChildAt(0).getTag()).gridPosition);
		// The cell is laid out before the click so the click listener sees a sized view.
		layOut(photos.getChildAt(0)).performClick();
		assertEquals(1, TransferDetailsOfPhotosAndVideosFragment.selectedImages.size());

		detailsScreen.findViewById(R.id.share_button).performClick();
		Intent share = Shadows.shadowOf(detailsScreen).getNextStartedActivity();
		assertEquals(PushDeviceActivity.class.getName(), share.getComponent().getClassName());
		// The chosen items travel to PushDeviceActivity as a serializable extra named pushitem.
		PushItemList items = (PushItemList) share.getSerializableExtra("pushitem");
		assertEquals(1, items.getSharedList().size());
		assertTrue(items.getSharedList().get(0).getFileName().endsWith(".jpg"));
	}

	/** A received contact made public from the transfer details is still there after it is made private again. */
	@Test
	public void contactSharedFromTransferDetailsSurvivesMakePrivate() throws Exception {
		// AsyncTasks now run at once on the calling thread, so background work finishes before the
		// next step.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context app = RuntimeEnvironment.getApplication();
		ReceivedTransfer.receive(app, "Other phone", "uuid-other", "John Doe.vcf",
				"BEGIN:VCARD\r\nVERSION:2.1\r\nFN:John Doe\r\nEND:VCARD\r\n".getBytes("UTF-8"));
		// Received files are stored in Downloads/Sharable, where the test checks the card is kept.
		File received = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Sharable/John Doe.vcf");

		TransferDetailsActivity details = openDeviceDetails(0, 1);
		ListView kinds = (ListView) layOut(details.findViewById(android.R.id.list));
		// Index 3 is the contacts kind.
		kinds.performItemClick(kinds.getChildAt(3), 3, 3);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ListView dates = (ListView) layOut(details.findViewById(R.id.shared_gridview));
		ListView contacts = (ListView) layOut(dates.getChildAt(0).findViewById(R.id.imageGrid));
		contacts.getChildAt(0).performClick();
		// Making the contact public from the transfer details is what lets the received card
		// survive the make private below.
		details.findViewById(R.id.public_button).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// My public files is opened directly, with no intent, since only its lists are tested
		// here.
		MyPublicFileActivity publicFiles = Robolectric.buildActivity(MyPublicFileActivity.class).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ListView publicKinds = (ListView) layOut(publicFiles.findViewById(android.R.id.list));
		publicKinds.performItemClick(publicKinds.getChildAt(3), 3, 3);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ListView publicDates = (ListView) layOut(publicFiles.findViewById(R.id.shared_gridview));
		ListView publicContacts = (ListView) layOut(publicDates.getChildAt(0).findViewById(R.id.imageGrid));
		assertEquals(1, publicContacts.getAdapter().getCount());
		publicContacts.getChildAt(0).performClick();
		publicFiles.findViewById(R.id.public_button).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// The contact is no longer public, yet the received file at the end of the test still
		// exists.
		assertEquals(0, DataSource.getInstance(app).getAllMusicAndContactsPublicFiles(1, 1).size());
		assertTrue(received.exists());
	}
}
