/*
 * Tests that the Sound row of the settings list sets a saved flag, and that this flag decides
 * whether an arriving push starts SoundAlertIntentService. pushArrives builds PushOptionActivity
 * as a push would and returns the service it started, or null. The test then runs that service by
 * hand and waits for its MediaPlayer to start. freshApp resets app state and clears the service's
 * static player before each test, so the wait cannot see a player left from an earlier run.
 */
package com.np.sharable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.np.sharable.soundalert.SoundAlertIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/** Job 14 of ../shared/jobs.md: the Sound on/off setting and the sound alert when a push arrives. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	Application app;

	@Before
	public void freshApp() throws Exception {
		ReceivedTransfer.resetApp();
		SoundAlertIntentService.player = null;
		app = RuntimeEnvironment.getApplication();
		// stands in for the phone's media decoder: every sound lasts one second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** A push arrives from another device: ServerChannel opens PushOptionActivity with what ServerService read. */
	Intent pushArrives() {
		Intent pushed = new Intent(app, PushOptionActivity.class);
		// The sender client, one jpg item with id 7, type 0 and item count 1 are the extras the
		// push screen is started with.
		pushed.putExtra("client", new ObelixClient("127.0.0.2", "127.0.0.1", "uuid-other", "Other phone", 1024));
		SharedItemCollection items = new SharedItemCollection();
		ArrayList<SharedItem> list = new ArrayList<SharedItem>();
		list.add(new SharedItem(7, "a.jpg", 0, true, 0, 100));
		items.setSharedItem(list);
		pushed.putExtra("item", items);
		pushed.putExtra("type", 0);
		pushed.putExtra("itemcount", 1);
		Robolectric.buildActivity(PushOptionActivity.class, pushed).setup();
		// Idling the main looper runs work the activity posted, so a service start it queues is
		// recorded before getNextStartedService is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return Shadows.shadowOf(app).getNextStartedService();
	}

	@Test
	public void soundRowTurnsTheArrivalAlertOffAndOn() throws Exception {
		Robolectric.buildActivity(LauncherActivity.class).setup();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView rows = settings.findViewById(R.id.settings_list_view);
		// The list creates child rows only once it is measured and laid out, here at 480x800, so
		// getChildAt(0) returns the Sound row.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 800);
		View soundRow = rows.getChildAt(0);
		assertEquals(settings.getString(R.string.sound), ((TextView) soundRow.findViewById(R.id.textview)).getText().toString());

		// The first click turns the flag off; the check uses default true so a missing key fails,
		// and a push then starts no service.
		soundRow.findViewById(R.id.soundButton).performClick();
		assertFalse(app.getSharedPreferences("sharable", 0).getBoolean("flag", true));
		assertNull(pushArrives());

		soundRow.findViewById(R.id.soundButton).performClick();
		// The second click turns it back on, checked with default false, and the next push must
		// start the alert service.
		assertTrue(app.getSharedPreferences("sharable", 0).getBoolean("flag", false));
		Intent alert = pushArrives();
		assertEquals(SoundAlertIntentService.class.getName(), alert.getComponent().getClassName());

		// Robolectric does not run started services on its own, so the returned intent is
		// delivered here with start id 1.
		Robolectric.buildService(SoundAlertIntentService.class, alert).create().startCommand(0, 1);
		// the service's thread sets player to the sound MediaPlayer.create prepared, then starts it
		for (int i = 0; i < 100 && (SoundAlertIntentService.player == null || Shadows.shadowOf(
				SoundAlertIntentService.player).getState() != ShadowMediaPlayer.State.STARTED); i++) {
			Thread.sleep(50);
		}
		ShadowMediaPlayer sound = Shadows.shadowOf(SoundAlertIntentService.player);
		// The player must hold the sonar raw resource, addressed by package name and resource id.
		assertEquals(DataSource.toDataSource("android.resource://com.np.sharable/" + R.raw.sonar), sound.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
	}
}
