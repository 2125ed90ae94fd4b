/*
 * Tests the chat hall screen. Its speech list is loaded from the Chats API in pages of 15, pulled
 * to load older speeches or to refresh, and tapped to open a private chat or to be told why not.
 * The tests first post speeches with Host.get so the list holds known content, then build
 * ChatMActivity and read its items through speeches and speech. A third test gives every request a
 * null answer and checks that the loading dialog and a pull still end.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Speech;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChatHallJobTest {

	static final String CHATS = "http://newdata.example/fuli/index.php/Chats";

	/**
	 * The pull-to-refresh widget wraps the real ListView; every position the tests use is a
	 * position in this inner list.
	 */
	static ListView speeches(ChatMActivity hall) {
		return ((PullToRefreshListView) hall.findViewById(R.id.chat_main_speeches)).getRefreshableView();
	}

	static Speech speech(ListView list, int position) {
		return (Speech) list.getItemAtPosition(position);
	}

	/** Taps the newest shown speech whose author is uid. */
	private static void tapSpeechBy(ListView list, long uid) {
		for (int i = 0; i < list.getCount(); i++) {
			if (speech(list, i).UserId == uid) {
				// The view argument is null, so the click relies only on the adapter position and
				// id.
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				return;
			}
		}
		// Failing loudly keeps a missing speech from passing silently as a refused tap.
		throw new AssertionError("no speech by " + uid);
	}

	@Test
	public void hallShowsBannersAndPagedSpeechesAndATapOpensPrivateChat() {
		// more than one page (15) of speeches, the newest by Tom
		for (int i = 0; i < 16; i++) {
			// Sixteen posts by user 4, with contents tom0 to tom15, exceed one page: the first
			// load shows 15 items with tom15 at the top, and tom0 is left for the next page.
			Host.get(CHATS + "/UserChat?uid=4&cid=0&con=tom" + i);
		}
		assertTrue(Host.login("wangfang", "wf123456"));
		ChatMActivity hall = Robolectric.buildActivity(ChatMActivity.class).setup().get();
		PullToRefreshListView widget = hall.findViewById(R.id.chat_main_speeches);
		ListView list = speeches(hall);
		assertTrue(Host.await(() -> list.getCount() == 15, 5000));
		assertEquals("tom15", speech(list, 0).Content);
		// Advances the main looper 5 s so timed banner work has run before the screen's texts are
		// gathered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(Host.texts(hall).containsAll(Arrays.asList("主场套票火热发售", "Tom", "tom15")));
		assertEquals(View.VISIBLE, hall.findViewById(R.id.banner_indicator_3).getVisibility());
		assertEquals(View.GONE, hall.findViewById(R.id.banner_indicator_4).getVisibility());

		// A pull of -300 loads the next page; afterwards position 15 holds tom0, the oldest
		// speech.
		Host.pull(widget, -300);
		assertTrue(Host.await(() -> list.getCount() > 15, 5000));
		assertEquals("tom0", speech(list, 15).Content);
		// A pull of +300 refreshes, and the list is back to one page of 15.
		Host.pull(widget, 300);
		assertTrue(Host.await(() -> list.getCount() == 15, 5000));

		tapSpeechBy(list, 4);
		Intent chat = shadowOf(hall).getNextStartedActivity();
		assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
		// The four extras are joined so one assertion shows them all: the viewer's id 3, the
		// author's id 4, the author's name and head image.
		assertEquals("3 4 Tom http://img.portal.example/user/head_4.png", chat.getLongExtra("uid", 0) + " "
				+ chat.getLongExtra("fid", 0) + " " + chat.getStringExtra("fname") + " " + chat.getStringExtra("fimg"));
		// When logged in, the hall offers contact browsing and hides the register entry; the next
		// test checks the reverse.
		assertEquals(View.VISIBLE, hall.findViewById(R.id.chat_main_browse_contacts_container).getVisibility());
		assertEquals(View.GONE, hall.findViewById(R.id.chat_main_register_container).getVisibility());
	}

	@Test
	public void aTapThatCannotOpenPrivateChatSaysWhy() {
		// Speeches by uid 0, 3 and 4 give one target for each refusal case.
		Host.get(CHATS + "/UserChat?uid=0&cid=0&con=anonymous");
		Host.get(CHATS + "/UserChat?uid=3&cid=0&con=mine");
		Host.get(CHATS + "/UserChat?uid=4&cid=0&con=toms");
		ChatMActivity hall = Robolectric.buildActivity(ChatMActivity.class).setup().get();
		ListView list = speeches(hall);
		assertTrue(Host.await(() -> list.getCount() > 0, 5000));
		tapSpeechBy(list, 4);
		// Without a login the tap is refused before the author is considered, and the register
		// entry is offered instead.
		assertEquals(hall.getString(R.string.you_do_not_login), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, hall.findViewById(R.id.chat_main_register_container).getVisibility());
		assertEquals(View.GONE, hall.findViewById(R.id.chat_main_browse_contacts_container).getVisibility());

		// Logging in after the screen is built is enough, as the toasts that follow show the login
		// state is read again on each tap.
		assertTrue(Host.login("wangfang", "wf123456"));
		// User 0 is refused as anonymous and user 3, the logged-in user, as oneself, each with its
		// own toast.
		tapSpeechBy(list, 0);
		assertEquals(hall.getString(R.string.can_not_chat_with_anonym), ShadowToast.getTextOfLatestToast());
		tapSpeechBy(list, 3);
		assertEquals(hall.getString(R.string.can_not_chat_with_self), ShadowToast.getTextOfLatestToast());
		// None of the refused taps started an activity.
		assertEquals(null, shadowOf(hall).getNextStartedActivity());
	}

	@Test
	public void withNoNetworkTheLoadingDialogClosesAndAPullEnds() {
		// Every request gets a null answer, as with no network.
		Host.network(url -> null);
		ChatMActivity hall = Robolectric.buildActivity(ChatMActivity.class).setup().get();
		assertTrue(Host.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
		PullToRefreshListView widget = hall.findViewById(R.id.chat_main_speeches);
		Host.pull(widget, 300);
		// The pull has ended once the widget no longer shows its loading label.
		assertTrue(Host.await(() -> !Host.texts(widget).contains("Loading…"), 5000));
	}
}
