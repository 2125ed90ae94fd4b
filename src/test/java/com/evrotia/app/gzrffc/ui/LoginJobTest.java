/*
 * Drives LoginActivity against the backend and checks what a successful login leaves behind. That
 * is a toast, the finished screen, the user id in preferences, an InviteService start for that
 * user and a GzrffcWorker friends fetch. submit types the credentials and pumps only the main
 * looper until a toast appears. autoLoginAs starts the worker's login action as a fresh start
 * would, then waits for GzrffcApplication.user to match the saved account. One test switches a
 * server-side password to one that URL-encoding alters, and restores it in finally.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.service.GzrffcWorker;
import com.evrotia.app.gzrffc.service.InviteService;
import com.evrotia.app.gzrffc.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Login (as user 5 chen, and 6 liu with a password that URL-encoding changes). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

	/**
	 * The Robolectric application, used for strings, preferences and starting services.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void rightAccountFromRegisterLogsInSavesTheUserAndNextStartLogsInByItself() {
		RegisterActivity register = buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.goto_login).performClick();
		Intent opened = shadowOf(register).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
		LoginActivity login = buildActivity(LoginActivity.class, opened).setup().get();

		submit(login, "chen", "ch123456");

		assertEquals(context.getString(R.string.login_succeeded), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		// 0 is the default returned when no user_id was saved.
		assertEquals(5, PrefsUtils.getLong(context, "user_id", 0));
		List<Intent> services = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		assertTrue(services.stream().anyMatch(i -> i.getComponent().getClassName()
				.equals(InviteService.class.getName()) && i.getLongExtra("userId", 0) == 5));
		// Only the action extra is matched here, not the service class.
		assertTrue(services.stream().anyMatch(i -> i.getIntExtra("action", 0) == GzrffcWorker.ACTION_GET_FRIENDS));

		// Auto-login reads user_name and user_passwd
		assertTrue(autoLoginAs(5));
	}

	@Test
	public void wrongPasswordSaysLoginFailed() {
		LoginActivity login = buildActivity(LoginActivity.class).setup().get();

		submit(login, "chen", "wrong-password");

		assertEquals(context.getString(R.string.login_failed_hint), ShadowToast.getTextOfLatestToast());
		// GzrffcApplication.user is shared static state; a failed attempt must leave isLogin
		// false.
		assertFalse(GzrffcApplication.user.isLogin);
		assertFalse(login.isFinishing());
	}

	/** Auto-login (and change password) read the saved password as the typed one. */
	@Test
	public void aPasswordThatUrlEncodingChangesIsSavedAsTyped() {
		String special = "lu!23456";
		// %21 is the URL-encoded exclamation mark, so the server stores exactly the special string
		// as user 6's password.
		Host.get("http://api.example/fuli/index.php/Chats/UpdatePassword?uid=6&opw=lu123456&npw=lu%2123456&cpw=lu%2123456");
		try {
			submit(buildActivity(LoginActivity.class).setup().get(), "liu", special);
			// The preference holds the raw typed text, not its encoded form.
			assertEquals(special, PrefsUtils.getString(context, "user_passwd", ""));
			assertTrue(autoLoginAs(6));
		} finally {
			// Restores the old password even when an assertion failed, so later logins as this
			// user still work.
			Host.get("http://api.example/fuli/index.php/Chats/UpdatePassword?uid=6&opw=lu%2123456&npw=lu123456&cpw=lu123456");
		}
	}

	private static void submit(LoginActivity login, String name, String passwd) {
		((EditText) login.findViewById(R.id.login_user_name)).setText(name);
		((EditText) login.findViewById(R.id.login_user_passwd)).setText(passwd);
		// Cleared first so the wait below stops on this click's toast, not an earlier one.
		ShadowToast.reset();
		login.findViewById(R.id.login_submit).performClick();
		// Only the main looper: the services the login starts stay recorded
		long end = System.currentTimeMillis() + 5000;
		// Loops for up to 5 s of wall-clock time, idling the main looper and yielding so
		// background threads can post their results.
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
	}

	/** The app's next start: a fresh process logs in with what was saved. */
	private boolean autoLoginAs(long id) {
		context.startService(new Intent(context, GzrffcWorker.class).putExtra("action", GzrffcWorker.ACTION_LOGIN));
		// Passes only when the logged-in id equals the expected one, not merely when some user is
		// logged in.
		return Host.await(() -> GzrffcApplication.user.isLogin && GzrffcApplication.user.Id == id, 5000);
	}
}
