/*
 * Drives the interaction screen under Robolectric. The sound button toggles a looping cheer
 * player. The word button goes through the LED input screen to a scrolling LED screen. The light
 * button switches the camera torch on and off. setUp registers the cheer resource's media info and
 * a creation listener before each test, so every MediaPlayer created afterwards lands in players;
 * the tests then read started intents, shadows and toasts to check each step.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InteractionJobTest {

	/**
	 * Filled by the ShadowMediaPlayer create listener in creation order; the first test clears it
	 * after opening the screen so index 0 is the cheer player.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private DataSource cheer;

	@Before
	public void setUp() {
		cheer = DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
				+ "/" + R.raw.cheer);
		// Without media info for this data source the shadow player cannot prepare it; 3000 is the
		// duration in ms and 0 the preparation delay.
		ShadowMediaPlayer.addMediaInfo(cheer, new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@Test
	public void cheerLedTextAndTorch() {
		RFFCMainActivity main = Host.openFromMenu(R.id.interaction_tab, R.id.interaction_fragment);
		players.clear(); // the home screen's music has its own player
		main.findViewById(R.id.interaction_sound).performClick();
		assertEquals(1, players.size());
		ShadowMediaPlayer player = shadowOf(players.get(0));
		assertEquals(cheer, player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertTrue(players.get(0).isLooping());
		main.findViewById(R.id.interaction_sound).performClick();
		// A second tap stops and releases the player, which the shadow reports as END.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());

		main.findViewById(R.id.interaction_word).performClick();
		// The word button only starts LEDInputActivity; the test builds that activity itself from
		// the recorded intent.
		Activity input = Robolectric.buildActivity(LEDInputActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		((EditText) input.findViewById(R.id.led_input_content)).setText("GO GZ");
		TextView led = submit(input);
		assertEquals("GO GZ", led.getText().toString());
		int before = led.getScrollX();
		// Advancing the main looper clock by 200 ms lets the scrolling run, so a larger scrollX
		// than before shows the text is moving.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(led.getScrollX() > before);

		// Read before the light is first tapped, so the fragment already holds a Camera when the
		// screen opens; the same object is then checked after both taps.
		Camera camera = camera(main);
		main.findViewById(R.id.interaction_light).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		main.findViewById(R.id.interaction_light).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertFalse(shadowOf(camera).isPreviewing());
		// Turning the light off must stop the preview and release the camera, not just reset the
		// flash mode.
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void emptyLedTextCheersAndNoFlashSaysSo() {
		RFFCMainActivity main = Host.openFromMenu(R.id.interaction_tab, R.id.interaction_fragment);
		main.findViewById(R.id.interaction_word).performClick();
		Activity input = Robolectric.buildActivity(LEDInputActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// With no text typed, the LED screen shows the cheer_up string instead of an empty line.
		assertEquals(main.getString(R.string.cheer_up), submit(input).getText().toString());

		camera(main).getParameters().remove("flash-mode-values"); // a camera without a flash lists no flash modes
		main.findViewById(R.id.interaction_light).performClick();
		assertEquals(main.getString(R.string.no_flashlight_hint), ShadowToast.getTextOfLatestToast());
	}

	/** The camera the screen opened (Robolectric's has flash modes auto, on and off). */
	private static Camera camera(RFFCMainActivity main) {
		// Reads the field named camera from whatever fragment sits in fragment_container, so this
		// only works while the interaction fragment is the one shown.
		return ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container),
				"camera");
	}

	/** Taps send on the LED input and opens the LED screen it asks for. */
	private static TextView submit(Activity input) {
		input.findViewById(R.id.led_submit).performClick();
		// The send button starts LEDActivity with the typed text in its intent; building that
		// activity and reading led_content gives what the LED shows.
		Intent intent = shadowOf(input).getNextStartedActivity();
		return Robolectric.buildActivity(LEDActivity.class, intent).setup().get().findViewById(R.id.led_content);
	}
}
