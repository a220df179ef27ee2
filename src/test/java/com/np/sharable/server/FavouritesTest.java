/*
 * Drives favourites in both directions against a peer played by RemoteDevice: a listener on the
 * peer side collects what the app sends, and sendToApp delivers the peer's messages. In one test
 * the user taps the star, and the device goes partial on req_mark_fav, full on the peer's
 * res_mark_fav with type 1, and back to not favourite after a second tap sends req_unfav. In the
 * other the peer's request starts FavouriteIntentService, which opens AskFriendOptionActivity, and
 * accepting its dialog answers with res_mark_fav. Each outcome is checked in both
 * FavoriteClientManager and DataSource, waiting with RemoteDevice.until because messages are
 * handled off the test thread.
 */
package com.np.sharable.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.np.sharable.AskFriendOptionActivity;
import com.np.sharable.ObelixClient;
import com.np.sharable.R;
import com.np.sharable.RemoteDevice;
import com.np.sharable.RemoteDeviceActivity;
import com.np.sharable.db.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Job 13 of ../shared/jobs.md: star a device (req_mark_fav / req_unfav) and answer a friend's request (AskFriendOptionActivity). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	Context app;
	final RemoteDevice remote = new RemoteDevice();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Sets up the app's identity, which shows up in its messages as uuid my-uuid and name Me.
		RemoteDevice.setUpApp();
		remote.startAppServer();
		// The listener does nothing with incoming messages; the test reads them one by one with
		// remote.next.
		remote.listen((message, reply) -> { });
	}

	@After
	public void tearDown() throws Exception {
		remote.close();
	}

	@Test
	public void starringADeviceMakesItAFavouriteWhenItAccepts() throws Exception {
		// The device carries the peer's address and UUID, so the app's messages about it go to the
		// peer's server.
		ObelixClient friend = new ObelixClient(RemoteDevice.ADDRESS, RemoteDevice.APP, RemoteDevice.UUID, "Friend", 1, "Android",
				"Android Phone", "1.2.8", 2097152, System.currentTimeMillis(), 0);
		friend.setOnline(true);
		// Adding to the shared static list before opening the screen puts the device at row 0 of
		// the list.
		RemoteDeviceActivity.clientlistModel.add(friend);
		RemoteDeviceActivity devices = RemoteDevice.openRemoteDevices();
		ListView list = (ListView) devices.findViewById(R.id.device_listview);

		// the user taps the star: the device is asked
		list.getAdapter().getView(0, null, list).findViewById(R.id.fav_imageview).performClick();
		// The next message the app sent to the peer must be the star request.
		String request = remote.next();
		assertTrue(request, request.startsWith("<req_mark_fav ip=\""));
		assertTrue(request, request.contains(" uuid=\"my-uuid\" name=\"Me\" "));
		// The device becomes a partial favourite once asked, before any answer.
		RemoteDevice.until(() -> friend.getFavoriteStatus() == ObelixClient.PARTIAL_FAVORITE);

		// it accepts: the star is full
		RemoteDevice.sendToApp("<res_mark_fav ip=\"" + RemoteDevice.ADDRESS + "\" uuid=\"" + RemoteDevice.UUID + "\" type=\"1\" />");
		RemoteDevice.until(() -> friend.getFavoriteStatus() == ObelixClient.FAVORITE);
		// After acceptance the favourite is held both in the manager and in the database.
		assertTrue(FavoriteClientManager.getInstance(app).isClientFavorite(RemoteDevice.UUID));
		assertTrue(DataSource.getInstance(app).getFavoriteClientUUIDs(2).contains(RemoteDevice.UUID));
		// A new row view is built so the star reflects the status after the answer.
		ImageView star = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.fav_imageview);
		assertEquals(R.drawable.fav_, Shadows.shadowOf(star.getDrawable()).getCreatedFromResId());

		// a second tap takes it out of the favourites, and tells the device
		star.performClick();
		request = remote.next();
		assertTrue(request, request.startsWith("<req_unfav ip=\""));
		assertTrue(request, request.endsWith(" uuid=\"my-uuid\" />"));
		// Waits for the manager to drop the device, since the unfavourite is handled off the test
		// thread.
		RemoteDevice.until(() -> !FavoriteClientManager.getInstance(app).isClientFavorite(RemoteDevice.UUID));
		assertEquals(ObelixClient.NOT_FAVORITE, friend.getFavoriteStatus());
		assertFalse(DataSource.getInstance(app).getFavoriteClientUUIDs(2).contains(RemoteDevice.UUID));
	}

	@Test
	public void friendsRequestIsAskedAndAccepted() throws Exception {
		// a device asks to be a friend: the app starts FavouriteIntentService
		RemoteDevice.sendToApp("<req_mark_fav ip=\"" + RemoteDevice.ADDRESS + "\" uuid=\"" + RemoteDevice.UUID
				+ "\" name=\"Friend\" iconno=\"0\" profilerevisionno=\"0\" icon=\"0\" platform=\"Android Phone\" />");
		final Intent[] started = new Intent[1];
		// The lambda stores into an array slot because locals it captures must be effectively
		// final; the wait ends once a started service has been recorded.
		RemoteDevice.until(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService()) != null);
		assertEquals(FavouriteIntentService.class.getName(), started[0].getComponent().getClassName());

		// which opens AskFriendOptionActivity, asking the user
		Robolectric.buildService(FavouriteIntentService.class, started[0]).create().startCommand(0, 1);
		RemoteDevice.until(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		assertEquals(AskFriendOptionActivity.class.getName(), started[0].getComponent().getClassName());
		// The activity is built from the recorded intent so it gets the request's extras.
		Robolectric.buildActivity(AskFriendOptionActivity.class, started[0]).setup();
		// Waits for the dialog to be shown, since it is not known to be open right after setup.
		RemoteDevice.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();

		// the user accepts: the device is told and becomes a favourite
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The reply carries the app's own address and uuid with type 1, the same form the peer
		// used to accept.
		assertEquals("<res_mark_fav ip=\"" + RemoteDevice.APP + "\" uuid=\"my-uuid\" type=\"1\" />", remote.next());
		RemoteDevice.until(() -> FavoriteClientManager.getInstance(app).isClientFavorite(RemoteDevice.UUID));
		assertTrue(DataSource.getInstance(app).getFavoriteClientUUIDs(2).contains(RemoteDevice.UUID));

		// the device unfavourites the app
		RemoteDevice.sendToApp("<req_unfav ip=\"" + RemoteDevice.ADDRESS + "\" uuid=\"" + RemoteDevice.UUID + "\" />");
		// A req_unfav from the peer must clear the favourite in the manager and in the database.
		RemoteDevice.until(() -> !FavoriteClientManager.getInstance(app).isClientFavorite(RemoteDevice.UUID));
		assertFalse(DataSource.getInstance(app).getFavoriteClientUUIDs(2).contains(RemoteDevice.UUID));
	}
}
