/*
 * Follows the way to registration from the logged-out personal screen and checks that submitting
 * filled-in fields has no visible effect: no toast, the screen stays open, and no user is logged
 * in.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register: its request text is hidden, so submitting does what the code as written does. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

	@Test
	public void loggedOutPersonalScreenOpensRegisterWhoseSubmitSendsNothing() {
		PersonalActivity personal = buildActivity(PersonalActivity.class).setup().get();
		// When logged out, the log in/out button opens registration instead of logging out.
		personal.findViewById(R.id.log_in_or_out).performClick();
		Intent opened = shadowOf(personal).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), opened.getComponent().getClassName());
		RegisterActivity register = buildActivity(RegisterActivity.class, opened).setup().get();

		((EditText) register.findViewById(R.id.register_nickname)).setText("new fan");
		((EditText) register.findViewById(R.id.register_phone)).setText("13800000099");
		((EditText) register.findViewById(R.id.register_set_passwd)).setText("nf123456");
		((EditText) register.findViewById(R.id.register_confirm_passwd)).setText("nf123456");
		// All four fields are filled, and the two passwords match.
		register.findViewById(R.id.register_submit).performClick();
		// Idling the main looper runs anything the submit posted before the checks are made.
		shadowOf(Looper.getMainLooper()).idle();

		// URLEncoder.encode(.., "") names no charset: the name can't be encoded and nothing is sent
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(register.isFinishing());
		assertFalse(GzrffcApplication.user.isLogin);
	}
}
