/*
 * Checks the photo upload path: the picker lists the device's pictures, allows at most nine to be
 * chosen, and hands their paths to the upload screen, which posts them with a caption to the wall.
 * setUp enters ten pictures in the media provider and copies a sample file to each path the
 * provider reports, so the picker finds real files. openPicker resolves an implicit Intent, which
 * also confirms that the picker is registered for it. tap scrolls a position into view before
 * clicking it, because a GridView only has children for visible rows.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadJobTest {

	@Before
	public void setUp() throws Exception {
		// the device's pictures: ten entered in the media provider, their files where it says
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// i % 5 + 1 cycles through sample files 1 to 5, so entries 0 and 5 share photo_1, entries
		// 1 and 6 share photo_2, and so on.
		for (int i = 0; i < 10; i++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + i + ".png");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			Uri photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// The DATA column gives the file path the provider assigned. Its directory may not
			// exist yet, which is why mkdirs comes next.
			try (Cursor row = resolver.query(photo, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
				row.moveToFirst();
				File file = new File(row.getString(0));
				file.getParentFile().mkdirs();
				Files.copy(Paths.get("stubs/data/files/photo_" + (i % 5 + 1) + ".png"), file.toPath());
			}
		}
	}

	@Test
	public void chosenPhotosAreUploadedToTheWall() {
		RFFCMainActivity main = Host.openFromMenu(R.id.interaction_tab, R.id.photowall_fragment);
		main.findViewById(R.id.photowall_upload).performClick();
		PhotoPickerActivity picker = openPicker(shadowOf(main).getNextStartedActivity());

		GridView gallery = picker.findViewById(R.id.upload_gallery);
		// Positions 0 and 2 are chosen, so the upload screen should list exactly two photos.
		tap(gallery, 0);
		tap(gallery, 2);
		picker.findViewById(R.id.go_to_upload_page).performClick();
		Intent intent = shadowOf(picker).getNextStartedActivity();
		// Going to the upload page starts the next screen and finishes the picker.
		assertTrue(picker.isFinishing());

		Activity upload = Robolectric.buildActivity(PhotoUploadActivity.class, intent).setup().get();
		AdapterView<?> chosen = upload.findViewById(R.id.selected_photos);
		assertEquals(2, chosen.getChildCount());
		((EditText) upload.findViewById(R.id.upload_input_content)).setText("看台上的我们 Match day");
		upload.findViewById(R.id.upload_submit).performClick();
		// Sending two photos takes longer, so the wait allows 10000 ms, and the activity finishing
		// marks the upload as done.
		assertTrue(Host.await(upload::isFinishing, 10000));
		assertEquals(upload.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
		// The first wall entry is read back as raw JSON. It must carry the caption and, as its
		// last image, a file whose name ends in _2.png.
		String wall = Host.get("http://photowall.example/fuli/Index.php/Fuli/GetImageWall?num=1&page=1");
		assertTrue(wall, wall.contains("\"Introduce\":\"看台上的我们 Match day\"") && wall.contains("_2.png\",\"Title\":\"\",\"PageNum\":2}]"));
	}

	@Test
	public void pickerTakesAtMostNineAndNone() {
		PhotoPickerActivity picker = openPicker(new Intent("luminous.ACTION_MULTIPLE_PICK"));
		// Submitting with nothing chosen shows a toast and leaves the picker open.
		picker.findViewById(R.id.go_to_upload_page).performClick();
		assertEquals(picker.getString(R.string.not_choose_any_photo), ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());

		GridView gallery = picker.findViewById(R.id.upload_gallery);
		for (int i = 0; i < 9; i++) {
			tap(gallery, i);
		}
		// Nine taps fill the limit. The tenth tap must add exactly one toast and leave its
		// checkbox showing the unselected drawable.
		int toasts = ShadowToast.shownToastCount();
		View tenth = tap(gallery, 9);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		ImageView checkbox = tenth.findViewById(R.id.upload_photo_checkbox);
		// getCreatedFromResId tells which drawable resource the checkbox holds.
		assertEquals(R.drawable.photo_checkbox_unselected, shadowOf(checkbox.getDrawable()).getCreatedFromResId());
		picker.findViewById(R.id.go_to_upload_page).performClick();
		// Only the nine accepted paths are sent out in the "paths" extra.
		assertEquals(9, shadowOf(picker).getNextStartedActivity().getStringArrayExtra("paths").length);
	}

	/** The implicit action, resolved as the system would, opens the picker on the device's pictures. */
	private static PhotoPickerActivity openPicker(Intent intent) {
		// resolveActivity goes through the manifest's intent filters, so this fails if the picker
		// no longer declares the action.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(PhotoPickerActivity.class.getName(), info.activityInfo.name);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
		GridView gallery = picker.findViewById(R.id.upload_gallery);
		// The grid fills from an asynchronous query of the provider, and all ten pictures must
		// appear.
		assertTrue(Host.await(() -> gallery.getCount() == 10, 5000));
		return picker;
	}

	private static View tap(GridView gallery, int position) {
		gallery.setSelection(position);
		// setSelection only takes effect at the next layout pass, and that pass runs only when the
		// main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		// Children are indexed from the first visible row, so the child index is the position
		// minus getFirstVisiblePosition.
		View item = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
		gallery.performItemClick(item, position, position);
		return item;
	}

	/** The device's pictures as a media provider gives them, noting the thread that asks for them. */
	public static class Pictures extends ContactsInviteJobTest.DeviceContacts {
		/**
		 * It is static because Robolectric creates the provider instance, and the test reads the
		 * field from outside that instance.
		 */
		static Thread asker;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			asker = Thread.currentThread();
			// Each row holds a path followed by an index, so the projection must name two columns
			// in that order.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < 10; i++) {
				cursor.addRow(new Object[] { "/sdcard/DCIM/IMG_" + i + ".png", i });
			}
			return cursor;
		}
	}

	@Test
	public void pickerReadsThePicturesOnAThreadOfItsOwnWhichThenEnds() throws Exception {
		// Registers Pictures under the media authority, replacing the provider for this test only.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		openPicker(new Intent("luminous.ACTION_MULTIPLE_PICK"));
		// The query must not run on the main thread, and its thread must end within 5000 ms once
		// loading is done.
		assertNotSame(Looper.getMainLooper().getThread(), Pictures.asker);
		Pictures.asker.join(5000);
		assertFalse(Pictures.asker.isAlive());
	}

	@Test
	public void anUploadThatCanNotBeSentSaysItFailed() {
		// The only path points at a file that does not exist, so sending fails. That must produce
		// the failure toast and close the progress dialog.
		Activity upload = Robolectric.buildActivity(PhotoUploadActivity.class,
				new Intent().putExtra("paths", new String[] { "/sdcard/DCIM/deleted.png" })).setup().get();
		upload.findViewById(R.id.upload_submit).performClick();
		assertTrue(Host.await(() -> upload.getString(R.string.upload_failed).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
