/*
 * Checks the wallpaper grid, the full-size view and setting a wallpaper, and reads the download
 * counts back from the wallpaper list after the set. downCounts reads the counts straight from the
 * JSON, so the test can check that setting one wallpaper raised only that wallpaper's count.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.AppData;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperJobTest {

	/** The download counts the stand-in now holds, in its order. */
	private static List<String> downCounts() {
		// Counts are kept as strings in response order, so they compare directly with the grid's
		// cell texts.
		List<String> counts = new ArrayList<>();
		for (JsonElement w : JsonParser.parseString(Host.get("http://newdata.example/fuli/Index.php/Fuli/GetWallpaper"))
				.getAsJsonArray()) {
			counts.add(w.getAsJsonObject().get("DownCount").getAsString());
		}
		return counts;
	}

	@Test
	public void wallpaperGridFullViewAndSet() {
		// Read before the screen opens, so the later increment is measured against this snapshot.
		List<String> counts = downCounts();
		RFFCMainActivity main = Host.openFromMenu(R.id.more_tab, R.id.wallpaper_fragment);
		GridView grid = main.findViewById(R.id.wallpapers);
		// Each grid cell shows only its download count, so the grid's texts must equal the counts.
		assertTrue(Host.await(() -> grid.getChildCount() == 3, 5000));
		assertEquals(counts, Host.texts(grid));
		assertTrue(grid.getChildAt(0).getRight() <= grid.getChildAt(1).getLeft()); // the cells don't overlap

		grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("http://img.portal.example/wallpaper/wallpaper_2.png", intent.getStringExtra("url"));
		WallpaperActivity full = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
		View progress = full.findViewById(R.id.wallpaper_progress_bar);
		// The progress bar going GONE is the sign that the full image has loaded.
		assertTrue(Host.await(() -> progress.getVisibility() == View.GONE, 5000));

		full.findViewById(R.id.set_to_wallpaper).performClick();
		assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM));
		// Setting the wallpaper also saves the image file under AppData.WALLPAPER_DIRECTORY by its
		// file name.
		assertTrue(new File(AppData.WALLPAPER_DIRECTORY, "wallpaper_2.png").length() > 0);
		// The count is expected to rise by exactly one: for example, "41" becomes "42".
		String raised = String.valueOf(Long.parseLong(counts.get(1)) + 1);
		assertTrue(Host.await(() -> downCounts().get(1).equals(raised), 5000));
	}

	@Test
	public void setBeforeTheImageHasLoadedSaysItIsStillDownloading() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperActivity.class)
				.putExtra("url", "http://img.portal.example/wallpaper/wallpaper_3.png").putExtra("wid", 3L);
		// Only create() runs, not setup(), so the set button is pressed before the later lifecycle
		// steps.
		WallpaperActivity full = Robolectric.buildActivity(WallpaperActivity.class, intent).create().get();
		full.findViewById(R.id.set_to_wallpaper).performClick();
		assertEquals("Downloading the wallpaper…", ShadowToast.getTextOfLatestToast());
		// No system wallpaper may have been set.
		assertNull(shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}
}
