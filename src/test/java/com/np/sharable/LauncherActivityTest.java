package com.np.sharable;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	@Test
	public void firstRunOpensSplash() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
		System.out.println("LauncherActivity opened " + next.getComponent().getShortClassName());
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, next).setup();
	}
}
