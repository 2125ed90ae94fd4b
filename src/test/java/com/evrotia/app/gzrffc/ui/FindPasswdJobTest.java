/*
 * Tests the forgotten-password flow for user 6: the login screen's find-password link opens
 * FindPasswdActivity with the account name, and only the right security code opens
 * ResetPasswdActivity. setUp copies System.err into a buffer, which awaitCode searches with CODE
 * and then clears, so each code read is a new one. tearDown puts the original stream back. Other
 * tests check the resend countdown and the refusal of an empty account.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Find password, for user 6 (liu). The stand-in writes the security code to its log (no SMS here). */
@RunWith(RobolectricTestRunner.class)
public class FindPasswdJobTest {

	/**
	 * Only the digits after the colon are kept, as group 1; the mobile number must match but is
	 * dropped.
	 */
	private static final Pattern CODE = Pattern.compile("security code for liu \\(mobile \\d+\\): (\\d+)");

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tearDown can restore it and so captured output still reaches the console.
	 */
	private final PrintStream err = System.err;
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();

	@Before
	public void setUp() {
		// Every byte goes to both the buffer and the original stream, and the autoflush flag
		// pushes each println through at once.
		System.setErr(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				log.write(b);
				err.write(b);
			}
		}, true));
	}

	@After
	public void tearDown() {
		System.setErr(err);
	}

	@Test
	public void forgotSendsACodeWhoseRightValueOpensResetWhichShowsTheAnswer() {
		LoginActivity login = buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_user_name)).setText("liu");
		login.findViewById(R.id.find_passwd).performClick();
		Intent opened = shadowOf(login).getNextStartedActivity();
		assertEquals(FindPasswdActivity.class.getName(), opened.getComponent().getClassName());
		// Clicking the link on the login screen is what sends the code, so the code can be awaited
		// before the next screen is built.
		String code = awaitCode();
		FindPasswdActivity find = buildActivity(FindPasswdActivity.class, opened).setup().get();

		// The "x" prefix makes a wrong code that still contains the right digits.
		submitCode(find, "x" + code);
		assertTrue(Host.await(() -> "wrong security code".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertNull(shadowOf(find).getNextStartedActivity());
		// a code typed in full-width digits reaches the stand-in too
		submitCode(find, "１２３４");
		assertTrue(Host.await(() -> "wrong security code".equals(ShadowToast.getTextOfLatestToast()), 5000));

		submitCode(find, code);
		// The reset screen opens only after the server accepts the code; peek polls without taking
		// the intent, which the next line then takes.
		assertTrue(Host.await(() -> shadowOf(find).peekNextStartedActivity() != null, 5000));
		Intent reset = shadowOf(find).getNextStartedActivity();
		assertEquals(ResetPasswdActivity.class.getName(), reset.getComponent().getClassName());
		assertEquals("liu", reset.getStringExtra("name"));
		assertTrue(find.isFinishing());
		// The activity's log must never contain the code.
		assertTrue(ShadowLog.getLogsForTag("FindPasswdActivity").stream().noneMatch(l -> l.msg.contains(code)));

		ResetPasswdActivity resetScreen = buildActivity(ResetPasswdActivity.class, reset).setup().get();
		((EditText) resetScreen.findViewById(R.id.new_passwd)).setText("lu654321");
		((EditText) resetScreen.findViewById(R.id.repeate_passwd)).setText("lu654321");
		ShadowToast.reset();
		resetScreen.findViewById(R.id.reset_passwd_submit).performClick();
		// The reset screen finishes once its request returns.
		assertTrue(Host.await(resetScreen::isFinishing, 5000));
		// The stand-in's answer to the request as its hidden text leaves it
		assertEquals("no such account", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resendWaitsForItsCountdown() {
		FindPasswdActivity find = buildActivity(FindPasswdActivity.class,
				new Intent(context, FindPasswdActivity.class).putExtra("name", "liu")).setup().get();
		TextView resend = find.findViewById(R.id.resend_auth_code);
		TextView time = find.findViewById(R.id.time);
		// 91 s on the main looper outlasts the countdown started when the screen opens, so the
		// resend label is back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		assertEquals(context.getString(R.string.resend_auth_code), resend.getText().toString());

		resend.performClick();
		// Resend asks for a new code; awaiting it also clears the buffer.
		awaitCode();
		assertEquals(context.getString(R.string.resend_auth_code_hint), resend.getText().toString());
		assertFalse(resend.isClickable());
		assertEquals(View.VISIBLE, time.getVisibility());
		// Still disabled after 89 s and enabled with the timer hidden 2 s later, so the countdown
		// after a resend ends between 89 and 91 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
		assertFalse(resend.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(resend.isClickable());
		assertEquals(View.GONE, time.getVisibility());
	}

	@Test
	public void emptyAccountSaysItCanNotBeEmpty() {
		LoginActivity login = buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.find_passwd).performClick();
		// With no account typed, the link refuses with a toast and opens nothing.
		assertEquals(context.getString(R.string.account_can_not_be_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	private static void submitCode(FindPasswdActivity find, String code) {
		((EditText) find.findViewById(R.id.auth_code)).setText(code);
		// Clearing first means the awaits on "wrong security code" see a toast from this
		// submission and not from the last one.
		ShadowToast.reset();
		find.findViewById(R.id.find_passwd_submit).performClick();
	}

	/** The code the stand-in sent, as the user reads it from the SMS. */
	private String awaitCode() {
		// The code may be written some time after the click, so the buffer is polled; only the
		// first match is used, then the buffer is cleared.
		assertTrue(Host.await(() -> CODE.matcher(log.toString()).find(), 5000));
		Matcher m = CODE.matcher(log.toString());
		m.find();
		log.reset();
		return m.group(1);
	}
}
