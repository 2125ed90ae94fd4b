/*
 * Exercises the personal screen in its logged-out and logged-in states: the placeholder head,
 * login, choosing a new head from the gallery or the camera through a crop step, the upload that
 * stores the new head address, and logout. Results are fed back with the shadow's receiveResult,
 * so each started Intent is first checked and then answered as the system would answer it.
 * Host.login changes shared application state in GzrffcApplication.user, and an already built
 * screen shows the change only after it resumes.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.AppData;
import com.evrotia.app.gzrffc.service.InviteService;
import com.evrotia.app.gzrffc.util.PrefsUtils;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** The personal screen, as user 5 (chen). */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobTest {

	/**
	 * The application context, used here for string resources, preferences and drawables in the
	 * checks.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void showsTheAccountTakesAGalleryPhotoAsTheUploadedHeadAndLogsOut() {
		ActivityController<PersonalActivity> controller = buildActivity(PersonalActivity.class).setup();
		PersonalActivity personal = controller.get();
		ImageView head = personal.findViewById(R.id.account_head);
		// When logged out, the head shows the placeholder drawable and the button offers login or
		// register.
		assertTrue(isDefaultHead(head));
		assertEquals(context.getString(R.string.login_or_register), Host.text(personal, R.id.log_in_or_out));

		assertTrue(Host.login("chen", "ch123456"));
		// Pausing and resuming makes the activity read the login state again, because that state
		// changed after the activity was created.
		controller.pause().resume();
		assertEquals(GzrffcApplication.user.NiName, Host.text(personal, R.id.account_nickname));
		assertEquals(context.getString(R.string.logout), Host.text(personal, R.id.log_in_or_out));
		// The user's head image loads asynchronously and replaces the placeholder.
		assertTrue(Host.await(() -> !isDefaultHead(head), 5000));

		((View) head.getParent()).performClick();
		// The head's parent is the clickable row. It opens a dialog whose gallery entry starts a
		// picking activity for result.
		ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery).performClick();
		IntentForResult pick = shadowOf(personal).getNextStartedActivityForResult();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Answering the pick with a content URI makes the activity start a crop of that same URI.
		shadowOf(personal).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(personal).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		// The crop result carries the Bitmap in the "data" extra. The activity shows that very
		// object, which assertSame checks by identity.
		shadowOf(personal).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		assertSame(cropped, ((BitmapDrawable) head.getDrawable()).getBitmap());
		// The upload finishes asynchronously and stores the address it gets back under
		// "user_head".
		assertTrue(Host.await(() -> PrefsUtils.getString(context, "user_head", "").contains("/upload/"), 5000));
		// Logging in again reads the account as the server now holds it. Its HeadImage must equal
		// the stored address, which proves the upload reached the server.
		assertEquals(PrefsUtils.getString(context, "user_head", ""), JsonParser.parseString(Host.get(
				"http://api.example/fuli/index.php/Chats/Login?n=chen&pw=ch123456")).getAsJsonObject()
				.get("HeadImage").getAsString());

		// Logout clears the login flag and the stored id and name, stops InviteService, and brings
		// back the placeholder and the login label.
		personal.findViewById(R.id.log_in_or_out).performClick();
		assertFalse(GzrffcApplication.user.isLogin);
		assertEquals(0, PrefsUtils.getLong(context, "user_id", 0));
		assertEquals("", PrefsUtils.getString(context, "user_name", ""));
		assertEquals(InviteService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(context.getString(R.string.login_or_register), Host.text(personal, R.id.log_in_or_out));
		assertTrue(isDefaultHead(head));
		// The logout listener logs the stand-in's answer
		assertTrue(Host.await(() -> ShadowLog.getLogsForTag("PersonalActivity").stream()
				.anyMatch(l -> l.msg.endsWith("OK")), 5000));
	}

	@Test
	public void cameraPhotoIsCroppedFromTheFileTheCameraWrote() {
		// The login happens before the activity is built, so the activity already sees a logged-in
		// user when it is created.
		assertTrue(Host.login("chen", "ch123456"));
		PersonalActivity personal = buildActivity(PersonalActivity.class).setup().get();

		((View) personal.findViewById(R.id.account_head).getParent()).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.from_camera).performClick();
		IntentForResult camera = shadowOf(personal).getNextStartedActivityForResult();
		Uri file = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is told to write into USER_HEAD_FILE, and the crop later reads that same
		// file.
		assertEquals(Uri.fromFile(new File(AppData.USER_HEAD_FILE)), file);
		// the camera closed without a photo: nothing to crop
		shadowOf(personal).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// A cancelled camera result must not start a crop.
		assertNull(shadowOf(personal).getNextStartedActivityForResult());
		// RESULT_OK with null data is enough here, because the photo is taken from the file the
		// camera wrote, not from the result Intent.
		shadowOf(personal).receiveResult(camera.intent, Activity.RESULT_OK, null);

		IntentForResult crop = shadowOf(personal).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(file, crop.intent.getData());
		// The crop asks for a 180-pixel wide output, the same size as the bitmap used in the
		// gallery test.
		assertEquals(180, crop.intent.getIntExtra("outputX", 0));
	}

	private boolean isDefaultHead(ImageView head) {
		// Each load creates a new Drawable instance, so the placeholder is recognised by
		// ConstantState equality instead.
		return head.getDrawable().getConstantState()
				.equals(context.getDrawable(R.drawable.place_holder_user_default_head).getConstantState());
	}
}
