/*
 * Checks the update prompt reached both after the splash and from the About screen's version
 * check, along with RffcAlterDialog's button handling. Both paths end in awaitUpgradeDialog, which
 * polls for the latest Robolectric dialog. The About test depends on step order: it first cancels
 * the offered upgrade, then changes the installed versionName so the second check finds nothing
 * newer.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.view.RffcAlterDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Update check: after the splash, and from About's "check version". The stand-in offers 2.0; the app is 1.0. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckJobTest {

	@Test
	public void afterTheSplashTheUpgradeDialogOpensTheDownload() {
		RFFCMainActivity activity = Robolectric.buildActivity(RFFCMainActivity.class).setup().get();
		// The update check runs only after the splash, so the looper is advanced past it first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		Dialog dialog = awaitUpgradeDialog();
		// The dialog's texts must appear in this order: the offered version, its notes, then the
		// two buttons.
		assertEquals(List.of("2.0", "照片墙评论分页；修复若干问题", "Update", "Cancel"), Host.texts(dialog.getWindow().getDecorView()));
		dialog.findViewById(R.id.dialog_positive_btn).performClick();

		assertFalse(dialog.isShowing());
		// Confirming must start an ACTION_VIEW intent whose data is the download address, which
		// hands the download to another app.
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://data.app.example/download/gzrffc-2.0.apk", download.getDataString());
	}

	@Test
	public void aboutShowsTheVersionAndSaysWhenNoUpgradeIsNeeded() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());

		about.findViewById(R.id.about_check_version).performClick();
		Dialog dialog = awaitUpgradeDialog();
		dialog.findViewById(R.id.dialog_negative_btn).performClick();
		assertFalse(dialog.isShowing());
		// Cancelling must close the dialog without starting anything.
		assertNull(shadowOf(about).getNextStartedActivity());

		// the installed version is the one on offer
		shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionName = "2.0";
		about.findViewById(R.id.about_check_version).performClick();
		assertTrue(Host.await(() -> "You have the latest version".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The latest dialog is still the cancelled one, which shows that no second dialog was
		// opened.
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aDialogButtonWithoutListenerCloses() {
		// The negative button is never set, and the positive one gets a null listener; both must
		// still close the dialog.
		RffcAlterDialog dialog = new RffcAlterDialog.Builder(Robolectric.buildActivity(AboutActivity.class).get())
				.setTitle("t").setPositiveButton(R.string.ok, null).create();
		// The dialog is shown again at the start of each pass, because the previous click
		// dismissed it.
		for (int button : new int[] { R.id.dialog_positive_btn, R.id.dialog_negative_btn }) {
			dialog.show();
			dialog.findViewById(button).performClick();
			assertFalse(dialog.isShowing());
		}
	}

	/**
	 * Requires a showing RffcAlterDialog; an older dismissed dialog or a different dialog class
	 * keeps the wait going until the timeout.
	 */
	private static Dialog awaitUpgradeDialog() {
		assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() instanceof RffcAlterDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 5000));
		return ShadowDialog.getLatestDialog();
	}
}
