package com.np.sharable.server;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.np.sharable.handshake.broadcast.BroadcastService;

import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 16 of ../shared/jobs.md: a server's message (the broadcast com.np.sharable.toastMessage) shows as a
 * toast and its notification is posted. Holds UDP port 32186 on 127.0.0.1: run under /tmp/net.lock.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastMessageReceiverTest {

	@Test
	public void portConflictShowsToastAndNotification() throws Exception {
		String message = "Broadcast port conflict, please free your port.";
		DatagramSocket otherProgram = null;
		try {
			// If this bind succeeds the test holds the port itself; otherwise another holder keeps
			// it busy anyway.
			otherProgram = new DatagramSocket(32186, InetAddress.getByName("127.0.0.1"));
		} catch (BindException heldAlready) {
			// an earlier test's discovery server still holds the port: the conflict is there anyway
		}
		try {
			Robolectric.buildService(BroadcastService.class).create();
			NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Each pass sleeps 20 ms, then runs the main looper's queued tasks, where the toast is
			// shown; the loop ends on the message or after 5000 ms, and the assertion below
			// reports a miss.
			for (long end = System.currentTimeMillis() + 5000; !message.equals(ShadowToast.getTextOfLatestToast())
					&& System.currentTimeMillis() < end;) {
				Thread.sleep(20);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(message, ShadowToast.getTextOfLatestToast());
			List<Notification> posted = Shadows.shadowOf(notifications).getAllNotifications();
			// Exactly one notification must be posted for the conflict.
			assertEquals(1, posted.size());
			assertEquals(message, posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		} finally {
			// Only a socket bound here is closed; a port held by something else is left as it is.
			if (otherProgram != null)
				otherProgram.close();
		}
	}
}
