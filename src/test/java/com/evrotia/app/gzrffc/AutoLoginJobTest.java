/*
 * Checks the auto-login that the application queues at start. One test saves an account and runs
 * the queued services, so GzrffcWorker logs in against the local backend; it then waits for the
 * application's static friend and invitation lists to fill. The other test checks that, with no
 * saved account, the worker stops itself without queueing any request. It also checks that a
 * refused password leaves no user.
 */
package com.evrotia.app.gzrffc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;

import com.evrotia.app.gzrffc.bean.User;
import com.evrotia.app.gzrffc.service.GzrffcWorker;
import com.evrotia.app.gzrffc.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Start and auto-login: the login GzrffcApplication.onCreate asks GzrffcWorker for, with the saved account. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginJobTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savedAccountLogsInAtStartAndBringsFriends() {
		User saved = new User();
		saved.Id = 1;
		saved.Name = "zhangwei";
		saved.Passwd = "zw123456";
		// Saved before the queued services run, because the worker is only created and started in
		// runTheStartLogin.
		PrefsUtils.saveUserPrefs(context, saved);

		runTheStartLogin();

		// Both lists fill asynchronously, the friends from the login's answer and the invitations
		// from a later poll. So the test waits up to 8 s for both.
		assertTrue(Host.await(() -> GzrffcApplication.mFriends != null && GzrffcApplication.mFriends.size() > 0
				&& GzrffcApplication.mInvitations != null && GzrffcApplication.mInvitations.size() > 0, 8000));
		assertTrue(GzrffcApplication.user.isLogin);
		assertEquals(1, GzrffcApplication.user.Id);
		assertEquals("张伟", GzrffcApplication.user.NiName);
		assertEquals("zw123456", GzrffcApplication.user.Passwd);
		assertEquals(List.of("[L]", "李娜", "[T]", "Tom"), Host.rows(GzrffcApplication.mFriends));
		// InviteService, started by the login, polls user 1's invitations: user 3's one arrives
		assertTrue(GzrffcApplication.mInvitations.stream().anyMatch(invitation -> invitation.Id == 1));
	}

	@Test
	public void noLoginWithoutAValidSavedAccount() throws Exception {
		// nothing saved: nothing is sent
		GzrffcWorker worker = runTheStartLogin();
		// Sleeps without idling the main looper, so any request the worker queued stays in the
		// queue and can be found below.
		long end = System.currentTimeMillis() + 5000;
		while (!shadowOf(worker).isStoppedBySelf() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(shadowOf(worker).isStoppedBySelf());
		List<String> sent = new ArrayList<>();
		// a request stays in the queue until its answer is delivered on the main looper, not run here
		GzrffcApplication.getRequestQueue().cancelAll(request -> {
			sent.add(request.getUrl());
			return false;
		});
		assertEquals(List.of(), sent);

		// a saved password the server refuses: its answer leaves no user
		assertFalse(Host.login("zhangwei", "wrong"));
		// An Id of 0 is that of the fresh User installed by resetApp, so the refused login set no
		// user.
		assertEquals(0, GzrffcApplication.user.Id);
		assertTrue(GzrffcApplication.mFriends.isEmpty());
	}

	/** Runs the services the app's start asked for; the login worker must be among them. */
	private GzrffcWorker runTheStartLogin() {
		// runStartedServices creates and starts every queued service before this loop looks at
		// them, so other services are running by the time the worker is returned.
		for (Service service : Host.runStartedServices()) {
			if (service instanceof GzrffcWorker) {
				return (GzrffcWorker) service;
			}
		}
		throw new AssertionError("the start sent no login");
	}
}
