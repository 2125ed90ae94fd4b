/*
 * Checks view recycling in four adapters. For each one, item 0, which has an image URL, is bound
 * to a fresh view and awaited until Picasso has replaced the placeholder. Item 1, which has no
 * image, is then bound into that same view, which must come back as the same object and show the
 * placeholder resource again. The resource id recorded by the drawable's shadow tells a loaded
 * image apart from a placeholder.
 */
package com.evrotia.app.gzrffc.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.BriefPlayer;
import com.evrotia.app.gzrffc.bean.Conversation;
import com.evrotia.app.gzrffc.bean.Message;
import com.evrotia.app.gzrffc.bean.Squad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

/** A cover or row that its list reuses for an item without an image shows the placeholder. */
@RunWith(RobolectricTestRunner.class)
public class ReusedImageViewsTest {

	private static final String PHOTO = "http://img.portal.example/player_1.png";

	/**
	 * A bare Activity that only supplies a context and an inflater for the adapters.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void aViewReusedForAnItemWithoutImageDropsTheImageItShowed() {
		BriefPlayer[] players = { new BriefPlayer(), new BriefPlayer() };
		players[0].HeadUrl = PHOTO;
		BriefPlayerAdapter covers = new BriefPlayerAdapter(activity, new ArrayList<>(List.of(players)));
		// Cover-flow adapters are bound through getCoverFlowItem, with no parent.
		reuse((i, view) -> covers.getCoverFlowItem(i, view, null), R.id.player_cover, R.drawable.place_holder);

		Squad[] squads = { new Squad(), new Squad() };
		squads[0].HeadUrl = PHOTO;
		SquadAdapter squad = new SquadAdapter(activity, new ArrayList<>(List.of(squads)));
		reuse((i, view) -> squad.getCoverFlowItem(i, view, null), R.id.squad_position_photo, R.drawable.place_holder);

		Message[] messages = { new Message(), new Message() };
		messages[0].HeadImage = PHOTO;
		MessageAdapter rows = new MessageAdapter(activity, new ArrayList<>(List.of(messages)));
		reuse((i, view) -> rows.getView(i, view, null), R.id.conversation_head, R.drawable.place_holder_user_default_head);

		Conversation[] conversations = { new Conversation(), new Conversation() };
		conversations[0].fimg = PHOTO;
		// A blank but non-empty URL must also count as having no image.
		conversations[1].fimg = " ";
		ConversationAdapter talks = new ConversationAdapter(activity, new ArrayList<>(List.of(conversations)));
		reuse((i, view) -> talks.getView(i, view, null), R.id.conversation_head, R.drawable.place_holder_user_default_head);
	}

	/** Binds item 0, whose image loads, then item 1, which has none, to the same view. */
	private static void reuse(BiFunction<Integer, View, View> bind, int id, int placeholder) {
		// A null convertView makes the adapter inflate a new view, which is reused below.
		View view = bind.apply(0, null);
		ImageView image = view.findViewById(id);
		// Picasso hands its results on in batches 200 ms apart, by the host's clock
		assertTrue(Host.await(() -> {
			// Each poll also moves the paused looper 200 ms forward, so a batch that Picasso
			// scheduled gets delivered. await's real-time pauses give its download threads time to
			// work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			// The null check comes first, because shownFrom reads the drawable's shadow.
			return image.getDrawable() != null && shownFrom(image) != placeholder;
		}, 5000));
		// assertSame proves the adapter reused the convertView instead of inflating a new one, so
		// the image view here is the one that showed the photo.
		assertSame(view, bind.apply(1, view));
		assertEquals(placeholder, shownFrom(image));
	}

	private static int shownFrom(ImageView image) {
		// A bitmap that Picasso loaded was not created from a resource, so its id differs from any
		// placeholder's.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}
}
