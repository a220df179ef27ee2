/*
 * Robolectric tests of the first start: launching the app goes through LauncherActivity to
 * SplashActivity, which saves one profile in PROFILE and shows the Wi-Fi on or off layout. The
 * first test checks registration, the refresh button and that a second start adds no profile; the
 * second opens a database written at version 2 and checks the saved profile survives the upgrade.
 */
package com.np.sharable;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.View;

import com.np.sharable.db.DataSource;
import com.np.sharable.db.SQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

/** Job 2 of ../shared/jobs.md: first run saves the profile in PROFILE, the home screen shows the Wi-Fi status. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void freshApp() {
		// Clears the app's stored state so every test starts as a first run.
		ReceivedTransfer.resetApp();
	}

	@Test
	public void firstRunRegistersOnceAndShowsWifiStatus() throws Exception {
		LauncherActivityTest.setWifi(false);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// The splash screen is built from the intent the launcher started, as on a real start.
		Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();

		DataSource data = DataSource.getInstance(splash);
		// Waits up to five seconds, checking every 20 ms, for the profile to be saved; if it never
		// is, the name assertion below fails.
		for (long end = System.currentTimeMillis() + 5000; !data.isRegister()
				&& System.currentTimeMillis() < end;)
			Thread.sleep(20);
		// With no name chosen, the profile takes the device's Build.PRODUCT.
		assertEquals(Build.PRODUCT, data.getUserProfile().NAME);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.wifi_disabled_status_layout).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.wifi_enabled_status_layout).getVisibility());

		// Wi-Fi comes on; the user taps refresh
		LauncherActivityTest.setWifi(true);
		// Refresh re-reads the Wi-Fi state and swaps the two status layouts.
		splash.findViewById(R.id.refresh_button_off).performClick();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.wifi_enabled_status_layout).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.wifi_disabled_status_layout).getVisibility());

		// the next start finds the profile and registers no second one
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Counts rows in PROFILE directly, so a duplicate made by the second start would show as
		// 2.
		Cursor count = new SQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select count(*) from PROFILE", null);
		count.moveToFirst();
		assertEquals(1, count.getInt(0));
		count.close();
	}

	/** The app updated over a version 2 database keeps the profile: the first start registers no new one. */
	@Test
	public void upgradeFromVersionTwoKeepsTheProfile() throws Exception {
		File path = RuntimeEnvironment.getApplication().getDatabasePath(SQLiteHelper.DATABASE_NAME);
		// The databases folder may not exist yet, and openOrCreateDatabase needs it.
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		// Builds the tables in the old file with the helper's own onCreate, then marks the file as
		// version 2 so the next open runs the upgrade path.
		new SQLiteHelper(RuntimeEnvironment.getApplication()).onCreate(old);
		old.execSQL("insert into PROFILE (UUID, NAME) values ('old-uuid', 'Ann')");
		old.setVersion(2);
		old.close();

		LauncherActivityTest.setWifi(false);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Robolectric.buildActivity(SplashActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup();
		// The name inserted before the upgrade is still the profile's, so no new profile replaced
		// it.
		assertEquals("Ann", DataSource.getInstance(launcher).getUserProfile().NAME);
	}
}
