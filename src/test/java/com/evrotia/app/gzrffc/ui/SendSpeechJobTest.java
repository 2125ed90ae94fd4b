/*
 * Checks posting a speech from the chat hall, both under the logged-in account and anonymously,
 * and checks that posting without a login only leads to registration. Each post goes through
 * speak, which taps the hall's speech entry and builds the screen from the intent Robolectric
 * recorded. Whether a speech arrived is then read from the hall's chat JSON through held, not from
 * the UI. The hall is refreshed by a pull at the end, so the order of the steps matters.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.MainChat;
import com.evrotia.app.gzrffc.bean.Speech;
import com.evrotia.app.gzrffc.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SendSpeechJobTest {

	/** The speech the stand-in's hall holds with this content, or null. */
	private static Speech held(String content) {
		// Scans the chat list in returned order and returns the first speech with exactly this
		// content; a content that appears twice only ever yields its first match.
		for (Speech s : JsonUtils.parseObject(Host.get(ChatHallJobTest.CHATS + "?c=15&od=0&eid=0"), MainChat.class).chats) {
			if (s.Content.equals(content)) {
				return s;
			}
		}
		return null;
	}

	/** Opens the speech screen from the hall, types the content and taps the button. */
	private static SendSpeechActivity speak(ChatMActivity hall, String content, int button) {
		// Robolectric records the started intent instead of launching anything, so the activity is
		// built by hand from that recorded intent.
		hall.findViewById(R.id.chat_main_make_speech_container).performClick();
		Intent intent = shadowOf(hall).getNextStartedActivity();
		SendSpeechActivity screen = Robolectric.buildActivity(SendSpeechActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.edit_speech)).setText(content);
		// The content is set before the click, so the button always acts on the typed text.
		screen.findViewById(button).performClick();
		return screen;
	}

	@Test
	public void speechesGoNamedOrAnonymousAndTheHallShowsThem() {
		assertTrue(Host.login("wangfang", "wf123456"));
		ChatMActivity hall = Robolectric.buildActivity(ChatMActivity.class).setup().get();
		// When logged in, the named button reads "send" rather than "register".
		SendSpeechActivity named = speak(hall, "王芳的发言", R.id.speech_to_register);
		assertEquals(hall.getString(R.string.send), ((Button) named.findViewById(R.id.speech_to_register)).getText());
		// The screen finishing is the sign that the send completed; after it, the speech must
		// carry UserId 3.
		assertTrue(Host.await(named::isFinishing, 5000));
		assertEquals(3, held("王芳的发言").UserId);
		SendSpeechActivity anonymous = speak(hall, "匿名的发言", R.id.send_with_anonym);
		assertTrue(Host.await(anonymous::isFinishing, 5000));
		// An anonymous speech is stored with UserId 0.
		assertEquals(0, held("匿名的发言").UserId);

		// A downward pull of 300 refreshes the hall, so that it shows both new speeches.
		Host.pull(hall.findViewById(R.id.chat_main_speeches), 300);
		ListView list = ChatHallJobTest.speeches(hall);
		assertTrue(Host.await(() -> Host.texts(list).containsAll(
				Arrays.asList(hall.getString(R.string.anonymous_users), "匿名的发言", "王芳", "王芳的发言")), 5000));
		// The speech sent later appears first in the list.
		assertEquals("匿名的发言", ChatHallJobTest.speech(list, 0).Content);
		assertEquals("王芳的发言", ChatHallJobTest.speech(list, 1).Content);
	}

	@Test
	public void withoutLoginTheNamedButtonOpensRegisterAndSendsNothing() {
		ChatMActivity hall = Robolectric.buildActivity(ChatMActivity.class).setup().get();
		SendSpeechActivity screen = speak(hall, "未登录的发言", R.id.speech_to_register);
		assertEquals(hall.getString(R.string.register), ((Button) screen.findViewById(R.id.speech_to_register)).getText());
		assertEquals(RegisterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The condition is never true, so this only waits 500 ms, which gives any stray send time
		// to land before absence is checked.
		Host.await(() -> false, 500);
		assertEquals(null, held("未登录的发言"));
	}
}
