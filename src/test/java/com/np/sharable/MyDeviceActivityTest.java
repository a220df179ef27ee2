/*
 * Fills the phone's media and contacts providers through PhoneMedia, opens My device and visits
 * each of its four categories in turn, checking the header and the one entry shown. The category
 * screen must be back with its four rows before the next category is opened, and the contacts list
 * left open at the end is checked for the phone number.
 */
package com.np.sharable;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4 of ../shared/jobs.md: My device shows the phone's photos, videos, music and contacts. */
@RunWith(RobolectricTestRunner.class)
public class MyDeviceActivityTest {

	@Before
	public void setUp() throws Exception {
		PhoneMedia.install();
	}

	@Test
	public void homeScreenOpensPhotosVideosMusicAndContacts() throws Exception {
		PhoneMedia.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", 7, "_data", PhoneMedia.file("DCIM/beach.jpg").getPath());
		PhoneMedia.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 8, "_data", PhoneMedia.file("Movies/party.mp4").getPath(),
				"_display_name", "party.mp4");
		PhoneMedia.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data", PhoneMedia.file("Music/song.mp3").getPath(), "title", "Song",
				"_size", 3L, "artist", "Artist", "album", "Album", "_id", 9L, "album_id", 1L);
		PhoneMedia.add(ContactsContract.Contacts.CONTENT_URI, "_id", "5", "display_name", "Ann", "has_phone_number", 1);
		PhoneMedia.add(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "contact_id", "5", "data1", "555 0100");

		final MyDeviceActivity myDevice = PhoneMedia.openMyDevice();
		ListView categories = (ListView) myDevice.findViewById(android.R.id.list);
		assertEquals("Photos", ((TextView) categories.getChildAt(0).findViewById(R.id.itemName)).getText().toString());
		assertEquals("Contacts", ((TextView) categories.getChildAt(3).findViewById(R.id.itemName)).getText().toString());

		// The arrays are indexed by category position 0 to 3. Photos show no text label, so their
		// label id is 0 and their expected text null, which skips the label check.
		String[] headers = { "My Photos", "My Video", "My Music", "My Contacts" };
		int[] lists = { R.id.gridview, R.id.gridview, R.id.listview, R.id.listview };
		int[] labels = { 0, R.id.textview, R.id.song_name, R.id.contact_text };
		String[] shown = { null, "party.mp4", "Song", "Ann" };
		for (int i = 0; i < 4; i++) {
			if (i > 0) {
				// From the second category on, goes back and waits until the category list is
				// shown again with its four rows.
				myDevice.findViewById(R.id.back_button).performClick();
				RemoteDevice.until(() -> myDevice.findViewById(android.R.id.list) != null
						&& ((ListView) myDevice.findViewById(android.R.id.list)).getChildCount() == 4);
			}
			PhoneMedia.openCategory(myDevice, i);
			final int list = lists[i];
			// Each category's list must show exactly the one item added above.
			RemoteDevice.until(() -> myDevice.findViewById(list) != null && ((AbsListView) myDevice.findViewById(list)).getChildCount() == 1);
			assertEquals(headers[i], MyDeviceActivity.header_textView.getText().toString());
			if (shown[i] != null) {
				AbsListView items = (AbsListView) myDevice.findViewById(list);
				assertEquals(shown[i], ((TextView) items.getChildAt(0).findViewById(labels[i])).getText().toString());
			}
		}
		// The loop ends on Contacts, so its list is still shown and its single row holds Ann's
		// number.
		ListView contacts = (ListView) myDevice.findViewById(R.id.listview);
		assertEquals("555 0100", ((TextView) contacts.getChildAt(0).findViewById(R.id.contact_number)).getText().toString());
	}
}
