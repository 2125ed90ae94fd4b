/*
 * Checks the launch: the application class is GzrffcApplication, the splash is visible at first,
 * and after four seconds of main-looper time the home cover flow and tab indicator are showing.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsHomeAfterTheSplash() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GzrffcApplication);
		RFFCMainActivity activity = Robolectric.buildActivity(RFFCMainActivity.class).setup().get();
		View splash = activity.findViewById(R.id.splash);
		assertEquals(View.VISIBLE, splash.getVisibility());

		// Advances Robolectric's main looper clock by four seconds, so delayed work such as hiding
		// the splash runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		assertEquals(View.GONE, splash.getVisibility());
		assertNotNull(activity.findViewById(R.id.player_covers));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tab_indicator).getVisibility());
	}
}
