/*
 * Tests the private chat from the side of user 4, with user 2 as the other party. User 2's side is
 * played by calling the chat server directly: linaRoom reads the room as user 2 sees it and
 * linaWrites posts into it, so those messages reach the screen only through the activity's own
 * loading and polling. chatWith builds the activity with the extras the hall passes, and each test
 * that opens it through a kept controller pauses that controller at the end.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.ChatRoom;
import com.evrotia.app.gzrffc.bean.Speech;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatJobTest {

	private static final String HEAD_2 = "http://img.portal.example/user/head_2.png";

	/** The room of lina (2) and tom (4) as lina's side of the stand-in holds it. */
	private static ChatRoom linaRoom() {
		// The room is read fresh on every call, so its cid is current for each write.
		return JsonUtils.parseObject(Host.get(ChatHallJobTest.CHATS + "/LoadTempUserChats?uid=2&fid=4"), ChatRoom.class);
	}

	private static void linaWrites(String content) {
		// The content goes into the query as given, so callers write spaces as '+'. For example,
		// "hello+tom" is shown as "hello tom".
		Host.get(ChatHallJobTest.CHATS + "/UserChat?uid=2&cid=" + linaRoom().cid + "&con=" + content);
	}

	/** The private chat as the hall opens it for tom with the user fid. */
	private static ActivityController<PrivateChatActivity> chatWith(long fid, String fname) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class)
				.putExtra("uid", 4L).putExtra("fid", fid).putExtra("fimg", HEAD_2).putExtra("fname", fname);
		return Robolectric.buildActivity(PrivateChatActivity.class, intent).setup();
	}

	private static ListView chats(PrivateChatActivity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.private_chats)).getRefreshableView();
	}

	@Test
	public void historySendPollingAndAddFriend() {
		linaWrites("hello+tom");
		assertTrue(Host.login("tom", "tom12345"));
		ActivityController<PrivateChatActivity> controller = chatWith(2, "李娜");
		PrivateChatActivity chat = controller.get();
		ListView list = chats(chat);
		// History loads when the chat opens and holds the earlier message, with its '+' read as
		// spaces.
		assertTrue(Host.await(() -> Host.texts(list).contains("hello tom"), 5000));

		linaWrites("news+from+lina");
		// A message written after opening can only arrive by polling, so the wait allows 10000 ms.
		assertTrue(Host.await(() -> Host.texts(list).contains("news from lina"), 10000));

		((EditText) chat.findViewById(R.id.chat_input)).setText("hi lina");
		chat.findViewById(R.id.chat_send).performClick();
		// The sent message is appended to the list at once, before the server answers.
		assertEquals("hi lina", ((Speech) list.getItemAtPosition(list.getCount() - 1)).Content);
		// On the other side the newest message is first in the list, and it must come from user 4.
		assertTrue(Host.await(() -> linaRoom().chats.get(0).Content.equals("hi lina"), 5000));
		assertEquals(4, linaRoom().chats.get(0).UserId);

		View addFriend = chat.findViewById(R.id.activity_topright_button);
		// User 2 is not yet a friend, so the top-right add button is shown.
		assertEquals(View.VISIBLE, addFriend.getVisibility());
		addFriend.performClick();
		ContactsAddingActivity adding = Robolectric
				.buildActivity(ContactsAddingActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertEquals("李娜", ((TextView) adding.findViewById(R.id.contacts_name)).getText().toString());
		((EditText) adding.findViewById(R.id.contacts_adding_input_content)).setText("交个朋友");
		adding.findViewById(R.id.contacts_adding_submit).performClick();
		assertTrue(Host.await(adding::isFinishing, 5000));
		// User 2's friend requests must now include one from user 4, carrying its name.
		assertTrue(Host.get(ChatHallJobTest.CHATS + "/Request?uid=2").contains("\"FriendId\":4,\"FriendName\":\"Tom\""));
		controller.pause();
	}

	@Test
	public void aFriendHasNoAddButtonAndAnEmptyMessageIsRefused() {
		assertTrue(Host.login("tom", "tom12345"));
		// The friend list loads after login. Waiting for it makes the activity see user 1 as a
		// friend when it is built.
		assertTrue(Host.await(() -> GzrffcApplication.mFriends.size() > 0, 5000));
		ActivityController<PrivateChatActivity> controller = chatWith(1, "张伟");
		PrivateChatActivity chat = controller.get();
		// For a friend, the add button is hidden.
		assertEquals(View.GONE, chat.findViewById(R.id.activity_topright_button).getVisibility());
		int count = chats(chat).getCount();
		((EditText) chat.findViewById(R.id.chat_input)).setText("  ");
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals(chat.getString(R.string.can_not_send_empty_msg), ShadowToast.getTextOfLatestToast());
		// A whitespace-only message is refused with a toast and adds no row to the list.
		assertEquals(count, chats(chat).getCount());
		controller.pause();
	}

	@Test
	public void aTapOnTheOthersHeadOpensAddFriendWithTheirName() {
		linaWrites("tap+my+head");
		assertTrue(Host.login("tom", "tom12345"));
		ActivityController<PrivateChatActivity> controller = chatWith(2, "李娜");
		ListView list = chats(controller.get());
		assertTrue(Host.await(() -> list.getCount() > 0, 5000));
		int last = list.getCount() - 1;
		// The newest loaded row is user 2's message. Its view is built straight from the adapter,
		// so its head can be clicked without a layout pass.
		list.getAdapter().getView(last, null, list).findViewById(R.id.user_head).performClick();
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		ContactsAddingActivity adding = Robolectric.buildActivity(ContactsAddingActivity.class, intent).setup().get();
		assertEquals("李娜", ((TextView) adding.findViewById(R.id.contacts_name)).getText().toString());
		// The head address passed in as fimg is forwarded unchanged to the adding screen.
		assertEquals(HEAD_2, intent.getStringExtra("fimg"));
		controller.pause();
	}

	@Test
	public void aHistoryPullAnsweredWithoutARoomStillEnds() {
		// Every answer is text that is not a room, yet the history pull-down must still end with
		// its "Loading…" label gone.
		Host.network(url -> "not a room");
		PullToRefreshListView widget = chatWith(2, "李娜").get().findViewById(R.id.private_chats);
		Host.pull(widget, 300);
		assertTrue(Host.await(() -> !Host.texts(widget).contains("Loading…"), 5000));
	}
}
