/*
 * Runs the app's launch under Robolectric with native graphics. It starts the services the
 * application queued, sets up the main activity and moves the looper past the splash. It then
 * prints the visible texts of the screen and of any showing dialog, and renders the decor view to
 * a PNG.
 */
package com.evrotia.app.gzrffc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evrotia.app.gzrffc.ui.RFFCMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, as the README runs it: the backend stand-in (started by TestGzrffcApplication), then
 * the app as its host would start it (application from the manifest, launcher activity, services
 * it starts), the 4 s splash let pass. Prints the texts the screen and its dialog show and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.runStartedServices();
		ActivityController<RFFCMainActivity> controller = Robolectric.buildActivity(RFFCMainActivity.class)
				.setup();
		RFFCMainActivity activity = controller.get();
		// Moves the paused main looper's clock forward 5 s, so delayed posts such as the 4 s
		// splash run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The condition never holds, so await spends the full 3 s idling the looper and starting
		// services queued meanwhile, which lets network answers arrive.
		Host.await(() -> false, 3000);
		View screen = activity.getWindow().getDecorView();
		for (String text : Host.texts(screen)) {
			System.out.println(text);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			for (String text : Host.texts(dialog.getWindow().getDecorView())) {
				System.out.println("[dialog] " + text);
			}
		}
		// Native graphics mode lets the decor view draw real pixels into this bitmap. Its size
		// comes from the layout done during setup.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory. The target folder must already exist, or
		// FileOutputStream throws.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}
}
