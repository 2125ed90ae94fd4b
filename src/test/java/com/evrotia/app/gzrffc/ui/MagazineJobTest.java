/*
 * Exercises the magazine screen's cover flow. Tapping a cover does one of three things: it opens
 * an already downloaded PDF in MuPDFActivity, queues a DownloadManager request behind a progress
 * dialog, or shows a toast for a link with no file. setUp opens the screen from the menu and waits
 * for the covers, recording the selected position so tap can move relative to it. The tests then
 * drive the shadow DownloadManager by hand. They set status and byte counts, notify the downloads
 * content URI for progress, and broadcast completion, including after the screen was made anew.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.artifex.mupdf.MuPDFActivity;
import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.AppData;
import com.evrotia.app.gzrffc.util.PrefsUtils;
import com.evrotia.app.gzrffc.view.FancyCoverFlow;
import com.trinea.android.common.util.DownloadManagerPro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MagazineJobTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private RFFCMainActivity main;
	private FancyCoverFlow covers;
	/**
	 * Selected position after loading; tap adds its offset to it, so the tests do not depend on
	 * where the cover flow starts.
	 */
	private int first;

	@Before
	public void setUp() {
		main = Host.openFromMenu(R.id.more_tab, R.id.magazine_fragment);
		covers = main.findViewById(R.id.magazine_covers);
		assertTrue(Host.await(() -> Host.texts(covers).contains("俱乐部月刊 十一月号"), 5000));
		first = covers.getSelectedItemPosition();
	}

	/** Swipes the cover flow on by `by` covers (of the stand-in's three) and taps the centred one. */
	private void tap(int by) {
		// Selects, then idles so the selected view exists before performItemClick reads it.
		covers.setSelection(first + by);
		shadowOf(Looper.getMainLooper()).idle();
		covers.performItemClick(covers.getSelectedView(), first + by, covers.getSelectedItemId());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void magazineDownloadsWithProgressThenOpensInTheViewer() {
		tap(1);
		assertEquals("俱乐部月刊 十二月号", ShadowToast.getTextOfLatestToast());
		// The screen stores the id of the request it enqueued under downloadId, which is how the
		// test finds the shadow request.
		long id = PrefsUtils.getLong(app, "downloadId");
		ShadowDownloadManager.ShadowRequest request = shadowOf(
				shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
		assertEquals("http://cdn.example/magazine/magazine_2.pdf", request.getUri().toString());
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				+ "/Gzrffc/magazine/magazine_2.pdf";
		// Files go under the public Downloads directory in Gzrffc/magazine, named after the file
		// in the link.
		assertEquals(path, request.getDestination().getPath());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());

		// the host's DownloadManager reports progress on its rows, then that the download is complete
		request.setStatus(DownloadManager.STATUS_RUNNING);
		request.setBytesSoFar(512);
		request.setTotalSize(2048);
		// Progress is read when the downloads content URI changes; 512 of 2048 bytes must show as
		// 512B/2K and 25%.
		app.getContentResolver().notifyChange(DownloadManagerPro.CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Host.texts(dialog.getWindow().getDecorView()).containsAll(List.of("512B/2K", "25%")));
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		request.setBytesSoFar(2048);
		// Completion comes as the system broadcast carrying the request id; the dialog must then
		// close and the viewer open on the local path.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(path, viewer.getDataString());
	}

	@Test
	public void downloadedMagazineOpensAtOnceAndALinkWithoutFileSaysSo() throws Exception {
		// A file already present in AppData.MAGAZINE_DIRECTORY makes the tap open it at once; it
		// is created empty, so only its existence counts.
		File downloaded = new File(AppData.MAGAZINE_DIRECTORY, "magazine_1.pdf");
		downloaded.getParentFile().mkdirs();
		downloaded.createNewFile();
		tap(0);
		assertEquals(downloaded.getPath(), shadowOf(main).getNextStartedActivity().getDataString());

		tap(2);
		assertEquals("The download link is wrong", ShadowToast.getTextOfLatestToast());
		// No request was enqueued for the bad link.
		assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	@Test
	public void aDownloadEndingAfterTheScreenWasMadeAnewOpensItsFile() {
		tap(1);
		long id = PrefsUtils.getLong(app, "downloadId");
		// Opening the screen again makes a new activity; the saved downloadId lets it match the
		// completion broadcast for the earlier request.
		RFFCMainActivity again = Host.openFromMenu(R.id.more_tab, R.id.magazine_fragment);
		shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id))
				.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				+ "/Gzrffc/magazine/magazine_2.pdf", shadowOf(again).getNextStartedActivity().getDataString());
	}
}
