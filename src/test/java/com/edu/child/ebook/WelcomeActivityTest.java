/*
 * Checks the launch screen over two launches in one test. The first launch waits for a click on
 * the image, then starts MainActivity and finishes. A second launch starts MainActivity at once.
 */
package com.edu.child.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void firstLaunchWaitsForClickThenLaterLaunchSkipsTheImage() {
		WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(null, shadowOf(first).getNextStartedActivity());
		first.findViewById(R.id.welcom_iamge).performClick();
		Intent started = shadowOf(first).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(first.isFinishing());

		// This launch depends on state left by the first launch in the same test, because
		// Robolectric resets app state between tests.
		WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(),
				shadowOf(later).getNextStartedActivity().getComponent().getClassName());
		assertTrue(later.isFinishing());
	}
}
