/*
 * Sets up app state and checks which screen LauncherActivity starts next: SplashActivity on a
 * fresh app, TransfersActivity once the TRANSFER table holds a group with a file. setWifi stubs
 * the Wi-Fi network through Robolectric's ConnectivityManager shadow so the network services can
 * start. The second test then polls for the four services over up to five seconds and finally
 * builds TransfersActivity to check its drawer menu.
 */
package com.np.sharable;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ExpandableListView;

import com.np.sharable.db.SQLiteHelper;
import com.np.sharable.handshake.broadcast.BroadcastClientService;
import com.np.sharable.handshake.broadcast.BroadcastService;
import com.np.sharable.server.ServerChannel;
import com.np.sharable.slidingmenu.GroupDetails;
import com.np.sharable.util.HotSpotCheckService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 1 of ../shared/jobs.md: the launcher opens SplashActivity on first run, TransfersActivity when transfers exist. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	public static void setWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// DetailedState.valueOf(state.name()) works because both enums have CONNECTED and
		// DISCONNECTED constants, so the detailed state always matches the plain one.
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	@Before
	public void freshApp() {
		// Each test starts from a reset app, so the first test sees no transfers.
		ReceivedTransfer.resetApp();
	}

	@Test
	public void firstRunOpensSplash() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
		System.out.println("LauncherActivity opened " + next.getComponent().getShortClassName());
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, next).setup();
	}

	@Test
	public void transfersOpenTransfersScreenAndStartTheServices() throws Exception {
		SQLiteDatabase db = new SQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// A group row (IS_FILE "N") and a file row that copies its values, switches IS_FILE to "Y"
		// and points BASE_TRANSFER_ID at the group's row id returned by insert.
		ContentValues group = new ContentValues();
		group.put("STATUS", 4);
		group.put("IS_FILE", "N");
		group.put("CLIENT_NAME", "Other phone");
		group.put("TYPE", 10);
		group.put("FILE_TYPE", ".jpg");
		// The copy constructor copies the values, so the puts below change only the file row.
		ContentValues file = new ContentValues(group);
		file.put("IS_FILE", "Y");
		file.put("FILE_NAME", "a.jpg");
		file.put("BASE_TRANSFER_ID", db.insert("TRANSFER", null, group));
		db.insert("TRANSFER", null, file);
		setWifi(true);

		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
		System.out.println("LauncherActivity opened " + next.getComponent().getShortClassName());
		assertEquals(TransfersActivity.class.getName(), next.getComponent().getClassName());

		// the services SplashActivity would have started (the network ones from a thread)
		Set<String> expected = new HashSet<String>(Arrays.asList(HotSpotCheckService.class.getName(),
				ServerChannel.class.getName(), BroadcastService.class.getName(), BroadcastClientService.class.getName()));
		Set<String> started = new HashSet<String>();
		// Some services start from another thread, so this polls for up to 5000 ms and sleeps 20
		// ms whenever no started service is queued. Every started service is recorded, so the
		// equality below also fails on an extra service.
		for (long end = System.currentTimeMillis() + 5000; !started.containsAll(expected)
				&& System.currentTimeMillis() < end;) {
			Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service == null)
				Thread.sleep(20);
			else
				started.add(service.getComponent().getClassName());
		}
		assertEquals(expected, started);

		TransfersActivity transfers = Robolectric.buildActivity(TransfersActivity.class, next).setup().get();
		ExpandableListView drawer = (ExpandableListView) transfers.findViewById(R.id.drawer_menu);
		// The drawer's first group is expected to read "Completed Transfers".
		assertEquals("Completed Transfers",
				((GroupDetails) drawer.getExpandableListAdapter().getGroup(0)).getName());
	}
}
