/*
 * Tests the contacts screen reached from the chat hall while logged in as user 1: friends are
 * grouped under letter headers, searched by name or pinyin initials and tapped to open a private
 * chat. The conversations list is opened from the same screen. assertOpensChatWithLina holds the
 * intent expected from both ways of opening that chat. Without a login the screen shows a toast
 * and hides the invitations entry.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

	private static void assertOpensChatWithLina(Intent intent) {
		assertEquals(PrivateChatActivity.class.getName(), intent.getComponent().getClassName());
		// uid is the logged-in user and fid the friend, the same extras the chat hall sets.
		assertEquals(1, intent.getLongExtra("uid", 0));
		assertEquals(2, intent.getLongExtra("fid", 0));
		assertEquals("李娜", intent.getStringExtra("fname"));
	}

	/** User 1's friends (2 李娜, 4 Tom) and conversation with 李娜, only read. */
	@Test
	public void friendsGroupedSearchedAndOpenedAndConversationsListed() {
		assertTrue(Host.login("zhangwei", "zw123456"));
		// Waits after login until the application's static invitation list has entries, before any
		// screen is built.
		assertTrue(Host.await(() -> GzrffcApplication.mInvitations.size() > 0, 5000));
		ChatMActivity hall = Robolectric.buildActivity(ChatMActivity.class).setup().get();
		hall.findViewById(R.id.chat_main_browse_contacts_container).performClick();
		ContactsActivity contacts = Robolectric
				.buildActivity(ContactsActivity.class, shadowOf(hall).getNextStartedActivity()).setup().get();
		ListView list = contacts.findViewById(R.id.contacts);
		assertTrue(Host.await(() -> Host.texts(list).equals(Arrays.asList("L", "李娜", "T", "Tom")), 5000));
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.check_invitations).getVisibility());

		EditText search = contacts.findViewById(R.id.search);
		search.setText("ln");
		assertTrue(Host.await(() -> Host.texts(list).equals(Arrays.asList("李娜")), 5000));
		// After filtering, the single match sits at position 0 with no header row before it.
		list.performItemClick(null, 0, 0);
		assertOpensChatWithLina(shadowOf(contacts).getNextStartedActivity());
		search.setText("xyz");
		// A search that matches nobody shows the no_matched_contacts text instead of rows.
		assertTrue(Host.await(() -> Host.texts(contacts).contains(contacts.getString(R.string.no_matched_contacts)), 5000));

		contacts.findViewById(R.id.check_new_msg).performClick();
		MsgsListActivity msgs = Robolectric
				.buildActivity(MsgsListActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
		ListView conversations = msgs.findViewById(R.id.conversations);
		assertTrue(Host.await(() -> Host.texts(conversations).contains("李娜"), 5000));
		// Position 0 of the conversations list must be the conversation with user 2.
		conversations.performItemClick(null, 0, 0);
		assertOpensChatWithLina(shadowOf(msgs).getNextStartedActivity());
	}

	@Test
	public void withoutLoginTheScreenSaysSoAndOffersNoInvitations() {
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		assertEquals(contacts.getString(R.string.you_do_not_login), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, contacts.findViewById(R.id.check_invitations).getVisibility());
	}
}
