/*
 * Seeds the database with one unfinished transfer, a group row and one file row under it, then
 * opens the home screen the way the launcher does and drains the activities started on the way.
 * click() performs a drawer click on a group or child row and returns the class of the activity it
 * started, or null if none. The second test marks the file done and checks that the heading's
 * counter hides and the transfer list shrinks to its "See All" entry.
 */
package com.np.sharable.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.np.sharable.AboutActivity;
import com.np.sharable.ActiveTransfersActivity;
import com.np.sharable.LauncherActivity;
import com.np.sharable.MyPublicFileActivity;
import com.np.sharable.R;
import com.np.sharable.ReceivedTransfer;
import com.np.sharable.RemoteDeviceActivity;
import com.np.sharable.SettingsActivity;
import com.np.sharable.SplashActivity;
import com.np.sharable.TellFriendsActivity;
import com.np.sharable.db.DataSource;
import com.np.sharable.db.SQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/** Job 3 of ../shared/jobs.md: every drawer entry opens its screen; the active-transfer counter updates. */
@RunWith(RobolectricTestRunner.class)
public class DrawerMenuTest {

	Activity home;
	ExpandableListView drawer;
	int fileTransferId;

	@Before
	public void homeScreenWithOneActiveTransfer() {
		// Clears state left by other tests so the counter sees only the transfer added here.
		ReceivedTransfer.resetApp();
		SQLiteDatabase db = new SQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues group = new ContentValues();
		group.put("STATUS", 2);
		group.put("IS_FILE", "N");
		group.put("TYPE", 10);
		group.put("FILE_TYPE", ".jpg");
		group.put("CLIENT_NAME", "Other phone");
		group.put("NO_OF_FILES_OR_NO_OF_CHUNKS", 1);
		group.put("FILE_NO_OR_CHUNK_NO", 0);
		// The file row copies the group's values, then is marked as a file and points at the group
		// through the row id insert returned.
		ContentValues file = new ContentValues(group);
		file.put("IS_FILE", "Y");
		file.put("BASE_TRANSFER_ID", db.insert("TRANSFER", null, group));
		// The row id is kept to change the file's status later.
		fileTransferId = (int) db.insert("TRANSFER", null, file);

		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// The launcher starts the next screen; building SplashActivity from that intent keeps its
		// extras.
		Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
		home = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
		drawer = (ExpandableListView) home.findViewById(R.id.drawer_menu);
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// Emptying the queue of started activities means opened() later sees only what a click
		// started.
		while (app.getNextStartedActivity() != null)
			;
	}

	/** Clicks the drawer row of the group (child -1) or child as the user does; returns the screen it opened. */
	String click(int group, int child) {
		ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
		// performItemClick takes a flat list position, so the group or child is packed and then
		// converted.
		int flatPosition = drawer.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child));
		View row = child < 0 ? adapter.getGroupView(group, false, null, drawer)
				: adapter.getChildView(group, child, false, null, drawer);
		drawer.performItemClick(row, flatPosition, drawer.getItemIdAtPosition(flatPosition));
		return opened();
	}

	static String opened() {
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Null when nothing was started since the last call.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void everyEntryOpensItsScreen() {
		assertEquals(SplashActivity.class.getName(), click(0, -1));
		// Clicking the Active Transfers heading only expands it, so no screen opens.
		assertNull(click(1, -1)); // Active Transfers only opens its list: the device, then "See All"
		// Child 0 is the one active transfer and child 1 is "See All"; both open
		// ActiveTransfersActivity.
		assertEquals(ActiveTransfersActivity.class.getName(), click(1, 0));
		assertEquals(ActiveTransfersActivity.class.getName(), click(1, 1));
		assertEquals(RemoteDeviceActivity.class.getName(), click(2, -1));
		assertEquals(MyPublicFileActivity.class.getName(), click(3, -1));
		assertEquals(TellFriendsActivity.class.getName(), click(4, -1));
		assertEquals(SettingsActivity.class.getName(), click(5, -1));
		assertEquals(AboutActivity.class.getName(), click(6, -1));

		// the counter on the Active Transfers heading
		drawer.getExpandableListAdapter().getGroupView(1, true, null, drawer).findViewById(R.id.transferCount)
				.performClick();
		assertEquals(ActiveTransfersActivity.class.getName(), opened());
	}

	@Test
	public void counterFollowsTheActiveTransfers() {
		TextView counter = (TextView) home.findViewById(R.id.transferCount);
		assertEquals(View.VISIBLE, counter.getVisibility());
		// The counter reads 1 for the single row left at status 2, and child 0 is named after its
		// client.
		assertEquals("1", counter.getText().toString());
		assertEquals("Other phone", ((ChildDetails) drawer.getExpandableListAdapter().getChild(1, 0)).getName());

		// the file arrives: the group is complete
		DataSource.getInstance(home).updateTransferStatus(fileTransferId, 4);
		// Running the main looper's queued tasks lets the drawer handle the change before the
		// checks.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, counter.getVisibility());
		// With no active transfer left, only "See All" stays under the heading.
		assertEquals(1, drawer.getExpandableListAdapter().getChildrenCount(1));
		assertEquals("See All", ((ChildDetails) drawer.getExpandableListAdapter().getChild(1, 0)).getName());
	}
}
