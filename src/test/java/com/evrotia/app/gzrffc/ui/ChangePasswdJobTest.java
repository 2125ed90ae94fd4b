/*
 * Drives the password-change screen under Robolectric. One test logs in as user 6, reaches the
 * screen from the personal screen and submits a new password that holds characters needing URL
 * escaping. It then checks the saved preference, the toast and a login against the server with
 * that password, and a finally block puts the old password back. The other test walks the refusal
 * cases in order (not logged in, empty fields, wrong old password, mismatch), each reported by its
 * own toast. Both tests go through submit, which fills the three fields and presses the submit
 * button.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Change password, as user 6 (liu), whose password is put back. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswdJobTest {

	private static final String STAND_IN = "http://api.example/fuli/index.php/Chats/";

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void rightChangeFromThePersonalScreenUpdatesTheSavedAndTheStandInsPassword() {
		assertTrue(Host.login("liu", "lu123456"));
		PersonalActivity personal = buildActivity(PersonalActivity.class).setup().get();
		// The "change password" row, above the log in/out button
		View logInOrOut = personal.findViewById(R.id.log_in_or_out);
		ViewGroup rows = (ViewGroup) logInOrOut.getParent();
		// The row is found by position, as the child just before the log in/out view in the same
		// parent, so reordering the rows in that layout would click a different row.
		rows.getChildAt(rows.indexOfChild(logInOrOut) - 1).performClick();
		Intent opened = shadowOf(personal).getNextStartedActivity();
		assertEquals(ChangePasswdActivity.class.getName(), opened.getComponent().getClassName());
		try {
			submit(buildActivity(ChangePasswdActivity.class, opened).setup().get(),
					"lu123456", "lu&65 43+21", "lu&65 43+21");

			// The new password is saved only after a network round trip, so the preference is
			// polled with a 5000 ms limit instead of being read once.
			assertTrue(Host.await(() -> "lu&65 43+21".equals(PrefsUtils.getString(context, "user_passwd", "")), 5000));
			assertEquals("password changed", ShadowToast.getTextOfLatestToast());
			// the password reaches the stand-in whole
			assertTrue(Host.get(STAND_IN + "Login?n=liu&pw=lu%2665%2043%2B21").contains("\"Id\":6"));
		} finally {
			// Runs even when an assertion fails, so user 6 gets back the original password that
			// the other tests log in with; the old-password parameter is the escaped new value.
			Host.get(STAND_IN + "UpdatePassword?uid=6&opw=lu%2665%2043%2B21&npw=lu123456&cpw=lu123456");
		}
	}

	@Test
	public void notLoggedInEmptyFieldsWrongOldPasswordAndMismatchEachSaySo() {
		submit(buildActivity(ChangePasswdActivity.class).setup().get(), "lu123456", "a1", "a1");
		assertEquals(context.getString(R.string.you_do_not_login), ShadowToast.getTextOfLatestToast());

		// Writing user_id and user_passwd directly gives the screen a logged-in state without a
		// network login; the wrong-old-password case shows the old password is compared with this
		// saved value.
		PrefsUtils.putLong(context, "user_id", 6);
		PrefsUtils.putString(context, "user_passwd", "lu123456");
		ChangePasswdActivity change = buildActivity(ChangePasswdActivity.class).setup().get();
		submit(change, "lu123456", "", "");
		assertEquals(context.getString(R.string.passwd_can_not_be_empty), ShadowToast.getTextOfLatestToast());
		submit(change, "lu000000", "a1", "a1");
		assertEquals(context.getString(R.string.passwd_is_wrong), ShadowToast.getTextOfLatestToast());
		submit(change, "lu123456", "a1", "b2");
		assertEquals(context.getString(R.string.passwd_not_match), ShadowToast.getTextOfLatestToast());
		// None of the refused submissions changed the saved password.
		assertEquals("lu123456", PrefsUtils.getString(context, "user_passwd", ""));
	}

	private static void submit(ChangePasswdActivity change, String old, String npw, String cpw) {
		((EditText) change.findViewById(R.id.old_passwd)).setText(old);
		((EditText) change.findViewById(R.id.new_passwd)).setText(npw);
		((EditText) change.findViewById(R.id.repeate_passwd)).setText(cpw);
		// Clearing toasts first means a click that shows no toast leaves null, so an assertion
		// cannot pass on a message left by an earlier submit.
		ShadowToast.reset();
		change.findViewById(R.id.change_passwd_submit).performClick();
	}
}
