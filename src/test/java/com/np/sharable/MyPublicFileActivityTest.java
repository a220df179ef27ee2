/*
 * Robolectric tests of making files public from My device and making them private again from My
 * public files, for a photo and for a contact. Each test fakes phone media through PhoneMedia,
 * drives clicks through the screens and waits with RemoteDevice.until for the asynchronous work,
 * then checks the MY_LOF counts kept by DataSource. The third test puts five photos straight into
 * the database and checks that a cell of the first date row keeps that row after both rows are
 * bound. openPublicFiles is the shared path through the drawer into one kind's list.
 */
package com.np.sharable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.np.sharable.db.DataSource;
import com.np.sharable.db.DataSourcePublicFilesTest;
import com.np.sharable.fragment.TransferDetailsOfMusicAndContactsFragment;
import com.np.sharable.grouplist.support.ViewTagInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

/**
 * Job 5 of ../shared/jobs.md: Make public from My device puts the files in MY_LOF; My public files
 * (opened from the drawer) lists them and makes them private again.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPublicFileActivityTest {

	@Before
	public void setUp() throws Exception {
		// PhoneMedia sets up the faked phone storage and media before each test.
		PhoneMedia.install();
		// a public vCard is deleted on make private unless it was shared from the transfer details
		TransferDetailsByMusicAndContactsActivity.sharedFromTransferDetails = false;
		// Both flags are static and outlive a test, so they are cleared here for the contact
		// test's card deletion to be checked.
		TransferDetailsOfMusicAndContactsFragment.sharedFromTransferDetails = false;
	}

	@Test
	public void photoMadePublicIsListedAndMadePrivate() throws Exception {
		File photo = PhoneMedia.file("DCIM/beach.jpg");
		// Registers the photo in the faked MediaStore with id 7 so the My device photo grid finds
		// it.
		PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", 7, "_data", photo.getPath());
		final MyDeviceActivity myDevice = PhoneMedia.openMyDevice();
		// Category 0 shows photos in a GridView; category 3, used below, shows contacts in a
		// ListView.
		PhoneMedia.openCategory(myDevice, 0);
		RemoteDevice.until(() -> myDevice.findViewById(R.id.gridview) != null && ((GridView) myDevice.findViewById(R.id.gridview)).getChildCount() == 1);
		GridView photos = (GridView) myDevice.findViewById(R.id.gridview);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		myDevice.findViewById(R.id.public_button).performClick();
		// Kind 3 is the one makePublic in DataSourcePublicFilesTest uses for .jpg files; the count
		// reaches 1 only once the background task has stored it.
		RemoteDevice.until(() -> DataSource.getInstance(myDevice).getShareFilesTypeCount(3) == 1);
		// The stored asset URL is the photo's own path, not a copy.
		assertEquals(photo.getPath(), DataSource.getInstance(myDevice).getSharedItemList(3).get(0).getAssetURL());

		final MyPublicFileActivity publicFiles = openPublicFiles(myDevice, 0, "1");
		ListView dates = (ListView) publicFiles.findViewById(R.id.shared_gridview);
		GridView grid = (GridView) dates.getChildAt(0).findViewById(R.id.imageGrid);
		assertEquals("beach.jpg", ((TextView) grid.getChildAt(0).findViewById(R.id.textview)).getText().toString());
		// Clicking a cell selects it; the same public button then makes the selection private on
		// this screen.
		grid.getChildAt(0).performClick();
		publicFiles.findViewById(R.id.public_button).performClick();
		RemoteDevice.until(() -> publicFiles.findViewById(R.id.empty_grid_message).getVisibility() == View.VISIBLE);
		// Making it private removes the row from MY_LOF, leaving a count of 0.
		assertEquals(0, DataSource.getInstance(myDevice).getShareFilesTypeCount(3));
	}

	@Test
	public void contactMadePublicAsVCardIsListedAndMadePrivate() throws Exception {
		// A contact with a phone number and the lookup key the vCard export needs.
		PhoneMedia.add(ContactsContract.Contacts.CONTENT_URI, "_id", "5", "display_name", "Ann", "has_phone_number", 1, "lookup", "Ann");
		final MyDeviceActivity myDevice = PhoneMedia.openMyDevice();
		PhoneMedia.openCategory(myDevice, 3);
		RemoteDevice.until(() -> myDevice.findViewById(R.id.listview) != null && ((ListView) myDevice.findViewById(R.id.listview)).getChildCount() == 1);
		ListView contacts = (ListView) myDevice.findViewById(R.id.listview);
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		myDevice.findViewById(R.id.public_button).performClick();
		RemoteDevice.until(() -> DataSource.getInstance(myDevice).getShareFilesTypeCount(1) == 1);
		File card = new File(Environment.getExternalStorageDirectory(), "Sharable/SharableContacts/Ann.vcf");
		// The card written for the contact holds only the formatted name line.
		assertEquals("FN:Ann", new String(Files.readAllBytes(card.toPath()), "UTF-8"));

		final MyPublicFileActivity publicFiles = openPublicFiles(myDevice, 3, "1");
		ListView dates = (ListView) publicFiles.findViewById(R.id.shared_gridview);
		// For contacts the view under imageGrid is a ListView, one contact per row.
		ListView rows = (ListView) dates.getChildAt(0).findViewById(R.id.imageGrid);
		assertEquals("Ann.vcf", ((TextView) rows.getChildAt(0).findViewById(R.id.contact_text)).getText().toString());
		rows.getChildAt(0).performClick();
		publicFiles.findViewById(R.id.public_button).performClick();
		RemoteDevice.until(() -> publicFiles.findViewById(R.id.empty_list_message).getVisibility() == View.VISIBLE);
		assertEquals(0, DataSource.getInstance(myDevice).getShareFilesTypeCount(1));
		// With sharedFromTransferDetails false, making the contact private deletes its card.
		assertFalse(card.exists());
	}

	/** Five public photos of a day fill two rows; a photo of the first row is tagged with that row, not the last one bound. */
	@Test
	public void photoInTheFirstOfTwoRowsKnowsItsRow() throws Exception {
		MyDeviceActivity myDevice = PhoneMedia.openMyDevice();
		for (int i = 0; i < 5; i++) {
			// Writes the rows as MakePublicTask would, skipping the My device screen.
			DataSourcePublicFilesTest.makePublic("DCIM/p" + i + ".jpg", 3);
		}
		MyPublicFileActivity publicFiles = openPublicFiles(myDevice, 0, "5");
		ListView dates = (ListView) publicFiles.findViewById(R.id.shared_gridview);
		// Five photos at four a row give two date rows: four and one.
		assertEquals(2, dates.getChildCount());
		// laid out again after both rows are bound, as when a thumbnail arrives
		GridView firstRow = (GridView) TransfersActivityTest.layOut(dates.getChildAt(0).findViewById(R.id.imageGrid));
		// gridPosition 0 shows the cell took the row its adapter was built for.
		assertEquals(0, ((ViewTagInformation) firstRow.getChildAt(0).getTag()).gridPosition);
	}

	/** Opens My public files from the drawer, checks the count of a kind and opens its list. */
	private MyPublicFileActivity openPublicFiles(MyDeviceActivity myDevice, int kind, String count) throws Exception {
		// The drawer item at index 3 opens My public files; the wait makes sure that child exists
		// before it is clicked.
		myDevice.findViewById(R.id.menu_button).performClick();
		final ExpandableListView drawer = (ExpandableListView) myDevice.findViewById(R.id.drawer_menu);
		RemoteDevice.until(() -> drawer.getChildCount() > 3);
		drawer.performItemClick(drawer.getChildAt(3), 3, 3);
		// The drawer starts the activity by intent, so the test builds it from that same intent.
		Intent open = Shadows.shadowOf(myDevice).getNextStartedActivity();
		final MyPublicFileActivity publicFiles = Robolectric.buildActivity(MyPublicFileActivity.class, open).setup().get();
		final ListView kinds = (ListView) publicFiles.findViewById(android.R.id.list);
		// The kinds list has four entries; their index matches the kind argument, 0 for photos and
		// 3 for contacts.
		RemoteDevice.until(() -> kinds.getChildCount() == 4);
		assertEquals(count, ((TextView) kinds.getChildAt(kind).findViewById(R.id.item_count)).getText().toString());
		kinds.performItemClick(kinds.getChildAt(kind), kind, kind);
		// AbsListView covers both the photo GridView and the contact ListView, so one wait serves
		// every kind.
		RemoteDevice.until(() -> publicFiles.findViewById(R.id.shared_gridview) != null
				&& ((ListView) publicFiles.findViewById(R.id.shared_gridview)).getChildCount() > 0
				&& ((AbsListView) ((ListView) publicFiles.findViewById(R.id.shared_gridview)).getChildAt(0).findViewById(R.id.imageGrid)).getChildCount() > 0);
		return publicFiles;
	}
}
