/*
 * Checks that handing the same photo to MakePublicTask twice leaves a single entry of its type in
 * the data source. After phone media is installed, each pass wraps the photo in a SharedItem
 * inside a PushItemList, runs a new task on it and waits for it to finish. The second run
 * therefore sees the first one's result.
 */
package com.np.sharable.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.AsyncTask;

import com.np.sharable.PhoneMedia;
import com.np.sharable.RemoteDevice;
import com.np.sharable.PushItemList;
import com.np.sharable.SharedItem;
import com.np.sharable.db.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Vector;

/** Job 5 of ../shared/jobs.md: MakePublicTask adds a file to MY_LOF only once. */
@RunWith(RobolectricTestRunner.class)
public class MakePublicTaskTest {

	@Before
	public void setUp() throws Exception {
		PhoneMedia.install();
	}

	@Test
	public void photoAlreadyPublicIsNotAddedAgain() throws Exception {
		File photo = PhoneMedia.file("DCIM/beach.jpg");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each pass builds a new MakePublicTask, because an AsyncTask instance can be executed
		// only once.
		for (int i = 0; i < 2; i++) {
			// as My device's photos hand a chosen photo on
			Vector<SharedItem> items = new Vector<SharedItem>();
			items.add(new SharedItem(0, photo.getName(), photo.getParent(), photo.getPath(), 1, true, 1, photo.lastModified(), photo.length(), "", 3));
			PushItemList list = new PushItemList();
			list.setSharedList(items);
			final MakePublicTask task = new MakePublicTask(activity);
			task.execute(list);
			// Waiting for FINISHED keeps the two runs from overlapping, so the second one meets
			// the stored first entry.
			RemoteDevice.until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		}
		// The count is asked for type 3, the same value given as the last SharedItem argument.
		assertEquals(1, DataSource.getInstance(activity).getShareFilesTypeCount(3));
	}
}
