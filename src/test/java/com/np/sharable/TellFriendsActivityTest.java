/*
 * Checks the Tell friends and About screens by the intents they start when tapped. The e-mail
 * intent must be an HTML send with a set subject and a body that opens with a greeting and holds a
 * link span. The About screen must show the version string and the support line, and tapping the
 * support line must send mail to the support address. freshApp resets app state and builds the
 * launcher before each test.
 */
package com.np.sharable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 15 of ../shared/jobs.md: Tell friends (the e-mail it hands to a mail app) and About. */
@RunWith(RobolectricTestRunner.class)
public class TellFriendsActivityTest {

	@Before
	public void freshApp() throws Exception {
		ReceivedTransfer.resetApp();
		Robolectric.buildActivity(LauncherActivity.class).setup();
	}

	@Test
	public void tellFriendsHandsAnEmailToTheMailApp() {
		TellFriendsActivity tell = Robolectric.buildActivity(TellFriendsActivity.class).setup().get();
		// The tap only starts a send intent, so the shadow's next started activity is where it is
		// read back.
		tell.findViewById(R.id.tell_friend_button).performClick();

		Intent mail = Shadows.shadowOf(tell).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		assertEquals("Try Sharable", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is a Spanned, not a plain String, so its links can be read back as URLSpan
		// objects; trim() allows whitespace before the greeting.
		Spanned text = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
		assertTrue(text.toString(), text.toString().trim().startsWith("Hi,")
				&& text.toString().contains("recommend you to use Sharable"));
		URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
		assertEquals("http://www.app-site.example/", links[0].getURL());
	}

	@Test
	public void aboutOpensWithVersionAndContact() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.app_version), ((TextView) about.findViewById(R.id.version_text)).getText().toString());
		assertEquals("Support and Contact\ncontact@app.example",
				((TextView) about.findViewById(R.id.feedback_text)).getText().toString());

		// Tapping the support text starts a send intent whose first EXTRA_EMAIL entry must be the
		// address shown in that text.
		about.findViewById(R.id.feedback_text).performClick();
		Intent feedback = Shadows.shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, feedback.getAction());
		assertEquals("contact@app.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
