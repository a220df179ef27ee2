/*
 * Checks that a crash handed to ACRA ends up as a "Crash report" in the log file on external
 * storage, polling that file for up to ten seconds because the report is written asynchronously.
 */
package com.np.sharable;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.np.sharable.logger.Logger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 17 of ../shared/jobs.md: ACRA hands a crash to CreashReportSender, which writes it into the app's log. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void crashReportIsWrittenToTheLog() throws Exception {
		// The log lives on external storage, so it must report mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clearing the static logger makes the log open again under this test's storage.
		ReflectionHelpers.setStaticField(Logger.class, "logger", null); // an earlier test's log file
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

		ACRA.getErrorReporter().handleException(new IllegalStateException("test crash"));

		File log = new File(Environment.getExternalStorageDirectory(), "logs/Obelix.log");
		String text = "";
		// Polls every 50 ms, rereading the whole file, until the crash text appears or the 10000
		// ms run out.
		for (long end = System.currentTimeMillis() + 10000; !text.contains("test crash")
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			if (log.exists())
				text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		}
		assertTrue(text, text.contains("Crash report\n")); // leaked threads of earlier tests may log too
		assertTrue(text.contains("STACK_TRACE: java.lang.IllegalStateException: test crash"));
	}
}
