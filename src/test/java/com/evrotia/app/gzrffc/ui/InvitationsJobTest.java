/*
 * Checks the invitation flow against the backend reached through Host. After login the app fills
 * GzrffcApplication.mInvitations, and the contacts screen offers a button to the invitations list.
 * Accepting an invitation on ContactsAuthActivity makes the sender a friend and clears the pending
 * request. Once that result returns, the invitation drops off the list. The second test seeds
 * readIds before login to show that InviteService drops an invitation already marked there while
 * the server still holds it.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Invitation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InvitationsJobTest {

	/** Invitation 2, from tom (4) to wangfang (3), accepted. */
	@Test
	public void anInvitationIsListedAcceptedAndNotListedAgain() {
		assertTrue(Host.login("wangfang", "wf123456"));
		// Login only starts the background fetch, so the test polls for up to 5 s until exactly
		// one invitation has arrived.
		assertTrue(Host.await(() -> GzrffcApplication.mInvitations.size() == 1, 5000));
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		View button = contacts.findViewById(R.id.check_invitations);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		InvitationsActivity invitations = Robolectric
				.buildActivity(InvitationsActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
		ListView list = invitations.findViewById(R.id.invitations);
		assertTrue(Host.await(() -> Host.texts(list).equals(Arrays.asList("Tom: Hi, nice to meet you")), 5000));

		// Clicks position 0 with id 2, the invitation's id; no row view is passed.
		list.performItemClick(null, 0, 2);
		Intent auth = shadowOf(invitations).getNextStartedActivity();
		ContactsAuthActivity screen = Robolectric.buildActivity(ContactsAuthActivity.class, auth).setup().get();
		assertTrue(Host.texts(screen).containsAll(Arrays.asList("Tom", "Hi, nice to meet you")));
		screen.findViewById(R.id.contacts_auth_accept).performClick();
		assertTrue(Host.await(screen::isFinishing, 5000));
		// The server is queried directly: user 3's friend list must now include user 4, and user
		// 3's pending requests must be empty.
		assertTrue(Host.get(ChatHallJobTest.CHATS + "/FriendList?uid=3").contains("\"UserId\":4"));
		assertEquals("[]", Host.get(ChatHallJobTest.CHATS + "/Request?uid=3"));

		// Delivers RESULT_OK from the auth screen back to the invitations screen, which must then
		// refresh to an empty list.
		shadowOf(invitations).receiveResult(auth, Activity.RESULT_OK, null);
		assertTrue(Host.await(() -> list.getCount() == 0, 5000));
	}

	/** InviteService leaves out what was answered here; user 1's invitation 1 is only read. */
	@Test
	public void inviteServiceBroadcastsOnlyUnansweredInvitations() {
		// Marked before login so InviteService already sees it when it filters the fetched
		// invitations.
		GzrffcApplication.readIds.add(1L);
		ArrayList<Invitation> before = GzrffcApplication.mInvitations;
		assertTrue(Host.login("zhangwei", "zw123456"));
		// Waits for a new list object rather than a size change, because the expected result is
		// empty either way.
		assertTrue(Host.await(() -> GzrffcApplication.mInvitations != before, 5000));
		assertTrue(GzrffcApplication.mInvitations.isEmpty());
		// The request still exists on the server, so the empty list comes from the local filter.
		assertTrue(Host.get(ChatHallJobTest.CHATS + "/Request?uid=1").contains("\"Id\":1,"));
	}
}
