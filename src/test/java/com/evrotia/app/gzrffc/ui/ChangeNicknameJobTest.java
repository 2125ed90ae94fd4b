/*
 * Drives the nickname change end to end. One test logs in, opens the change screen from the
 * personal screen's nickname row and submits a new name. It then checks the toast, the saved pref
 * and the refreshed row. The other test saves only a user id, submits a blank name, and expects
 * the failure toast with nothing saved.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Change nickname, as user 5 (chen). */
@RunWith(RobolectricTestRunner.class)
public class ChangeNicknameJobTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void theStandInsOkSavesTheNewNicknameWhichThePersonalScreenShows() {
		assertTrue(Host.login("chen", "ch123456"));
		ActivityController<PersonalActivity> controller = buildActivity(PersonalActivity.class).setup();
		TextView shown = controller.get().findViewById(R.id.account_nickname);
		((View) shown.getParent()).performClick();
		Intent opened = shadowOf(controller.get()).getNextStartedActivity();
		// The started intent is only recorded, so the test launches it by hand on the next line.
		assertEquals(ChangeNicknameActivity.class.getName(), opened.getComponent().getClassName());
		ChangeNicknameActivity change = buildActivity(ChangeNicknameActivity.class, opened).setup().get();

		// Non-ASCII text, spaces and an ampersand, all of which the request must carry intact.
		String nickname = "陈晨 & Co";
		submit(change, nickname);

		assertTrue(Host.await(() -> context.getString(R.string.change_nickname_ok)
				.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(change.isFinishing());
		assertEquals(nickname, PrefsUtils.getString(context, "user_nickname", ""));
		// Pausing and resuming makes the screen show the saved nickname again, which the same
		// TextView must then display.
		controller.pause().resume();
		assertEquals(nickname, shown.getText().toString());
	}

	@Test
	public void anAnswerOtherThanOkSaysItFailed() {
		// Saves a user id without a login, so the request has a user, while the blank nickname
		// draws an answer other than ok.
		PrefsUtils.putLong(context, "user_id", 5);
		ChangeNicknameActivity change = buildActivity(ChangeNicknameActivity.class).setup().get();

		submit(change, " ");

		assertTrue(Host.await(() -> context.getString(R.string.change_nickname_failed)
				.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(change.isFinishing());
		assertEquals("", PrefsUtils.getString(context, "user_nickname", ""));
	}

	private static void submit(ChangeNicknameActivity change, String nickname) {
		((EditText) change.findViewById(R.id.nickname_input)).setText(nickname);
		// Cleared so that getTextOfLatestToast can only match a toast raised by this submission.
		ShadowToast.reset();
		change.findViewById(R.id.nickname_submit).performClick();
	}
}
