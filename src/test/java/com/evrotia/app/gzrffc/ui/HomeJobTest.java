/*
 * Tests the home screen of RFFCMainActivity against the Fuli API: the next match with its
 * countdown, the players cover flow, the rotating news notice and the music player. Each test
 * first fetches the data the screen will load with Host.get, so the expected values come from the
 * server, and then calls start. setUp records the URL of every finished request on the app's
 * shared Volley queue in finished, which the music tests use to know the track list has arrived.
 * tearDown takes the activity down after each test. tracks registers media info for the track URLs
 * so the shadow media player can play them.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Home: next match and its countdown, players cover flow, news notice, music. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

	private static final String API = "http://api.example/fuli/Index.php/Fuli/";

	/**
	 * Only ever appended to, so once a request ending in Getmp3 has finished, that check stays
	 * true.
	 */
	private final List<String> finished = new ArrayList<>();
	/**
	 * Null when no activity was built or a test already destroyed it, which tearDown checks.
	 */
	private ActivityController<RFFCMainActivity> controller;
	private RFFCMainActivity home;

	@Before
	public void setUp() {
		GzrffcApplication.getRequestQueue().addRequestFinishedListener(request -> finished.add(request.getUrl()));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Runs pause, stop and destroy in lifecycle order, ending the activity that setup
			// started.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void nextMatchCountsDownThenOffersLive() throws Exception {
		// Reads the same match the screen shows, so the expected team names and start time come
		// from the server.
		JsonObject match = JsonParser.parseString(Host.get(API + "GetMatchByMonth?tid=1&type=1")).getAsJsonObject();
		start();
		// The guest team name is awaited with 8 s, leaving time for the screen's own requests.
		assertTrue(Host.await(() -> text(R.id.guest_team_name).length() > 0, 8000));
		assertEquals(team(match, "HostTeam"), text(R.id.host_team_name));
		assertEquals(team(match, "GuestTeam"), text(R.id.guest_team_name));

		// shownSeconds folds the four counters into one number, so the comparison does not depend
		// on how the screen splits days and hours.
		long left = shownSeconds();
		long toStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(match.get("StartTime").getAsString()).getTime()
				- System.currentTimeMillis();
		// Allows 60 s of difference between the countdown the screen computed and this reading of
		// the clock.
		assertEquals(toStart / 1000, left, 60);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// two ticks at least; the real clock also runs on while the test waits
		long ticked = left - shownSeconds();
		assertTrue(ticked >= 2 && ticked <= 10);

		// Advancing the shadow clock by every second still shown and then idling takes the
		// countdown to zero, which swaps the counter for the live button.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(left));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, home.findViewById(R.id.match_time_counter).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.click_to_live).getVisibility());
		home.findViewById(R.id.click_to_live).performClick();
		Intent live = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), live.getComponent().getClassName());
		// The live address ends with the match's _id as lid.
		assertEquals("http://live.example/1/?lid=" + match.get("_id").getAsInt(), live.getStringExtra("url"));
	}

	@Test
	public void playersFillTheCoverFlowAndTheCentredOneOpensHisPages() {
		// The player list read here gives the expected count, order and names.
		JsonArray players = JsonParser.parseString(Host.get(API + "GetPlayerByTeamId?pt=0&ss=0&tid=1")).getAsJsonArray();
		start();
		// player_amount shows " | " followed by the count, e.g. " | 25" for 25 players.
		assertTrue(Host.await(() -> text(R.id.player_amount).equals(" | " + players.size()), 8000));
		AdapterView<?> covers = home.findViewById(R.id.player_covers);
		int centre = covers.getSelectedItemPosition();
		// The selected position can exceed the player count, so the player index is the position
		// modulo the count; with 25 players, centre 50 gives index 0, shown as position 1.
		int index = centre % players.size();
		assertEquals(String.valueOf(index + 1), text(R.id.current_player_position));

		// A tap on the cover left of centre opens nothing; only the centred cover opens the player
		// pages.
		covers.performItemClick(covers.getChildAt(0), centre - 1, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
		covers.performItemClick(covers.getSelectedView(), centre, covers.getSelectedItemId());
		Intent pages = shadowOf(home).getNextStartedActivity();
		StringBuilder ids = new StringBuilder();
		for (JsonElement player : players) {
			ids.append(player.getAsJsonObject().get("_id").getAsInt()).append('#');
		}
		// The intent carries every player's id in list order, each followed by '#', e.g. "7#9#"
		// for ids 7 and 9.
		assertEquals(ids.toString(), pages.getStringExtra("players"));

		PlayerActivity playerPages = Robolectric.buildActivity(PlayerActivity.class, pages).setup().get();
		// The pager opens on the tapped player's index, and that page then shows the player's
		// ChineseName.
		assertEquals(index, ((ViewPager) playerPages.findViewById(R.id.player_pager)).getCurrentItem());
		String name = players.get(index).getAsJsonObject().get("ChineseName").getAsString();
		assertTrue(Host.await(() -> Host.texts(playerPages).contains(name), 8000));
	}

	@Test
	public void noticeShowsTheFirstTitleRotatesAndOpensTheArticle() {
		// Only the first two titles of this list are compared with what the notice shows.
		JsonArray news = JsonParser.parseString(Host.get(API + "GetNewsList?num=15&page=1")).getAsJsonObject()
				.getAsJsonArray("articles");
		RequestQueue queue = GzrffcApplication.getRequestQueue();
		queue.stop(); // held while the screen is built, so the watcher sees every title
		start();
		List<String> shown = new ArrayList<>();
		((TextView) home.findViewById(R.id.main_notice)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Records each text the notice shows, in order, so the rotation from the first title
			// to the second is seen.
			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		// Restarting the queue lets the screen's requests go out now that the watcher is attached.
		queue.start();

		assertTrue(Host.await(() -> shown.size() >= 2, 8000));
		// The first two texts shown must be the first two titles, in order; later rotations are
		// not checked.
		assertEquals(List.of(title(news, 0), title(news, 1)), shown.subList(0, 2));
		// The tap opens the second article: its id comes from the nested _id.new_key, and its
		// isVideo flag is passed too.
		home.findViewById(R.id.main_notice).performClick();
		Intent article = shadowOf(home).getNextStartedActivity();
		JsonObject second = news.get(1).getAsJsonObject();
		assertEquals(NewsActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(second.getAsJsonObject("_id").get("new_key").getAsLong(), article.getLongExtra("newsId", 0));
		assertEquals(second.get("isVideo").getAsBoolean(), article.getBooleanExtra("isVideo", false));
	}

	@Test
	public void musicPlaysTheFirstTrackAndSteps() {
		// Registers media info for the tracks before the screen exists, so the players it creates
		// know each track's length.
		JsonArray tracks = tracks();
		start();
		// The track list has arrived once a request ending in Getmp3 has finished.
		assertTrue(Host.await(() -> finished.stream().anyMatch(url -> url.endsWith("Getmp3")), 8000));

		home.findViewById(R.id.current_music).performClick();
		// After the first tap the button shows the music_play_stop drawable, as when a track is
		// playing.
		assertEquals(R.drawable.music_play_stop, shadowOf(home.findViewById(R.id.current_music).getBackground()).getCreatedFromResId());
		assertEquals(title(tracks, 0), text(R.id.music_name));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// the progress task waits its turn on AsyncTask's serial executor, so it may report later
		assertTrue(Host.await(() -> text(R.id.music_time).matches("00:0[1-9]"), 10000));
		ProgressBar progress = home.findViewById(R.id.music_progress_bar);
		// The bar's maximum is the track length in milliseconds, 180000 for the 180 s default set
		// by tracks; at least 1000 ms has played.
		assertEquals(180000, progress.getMax());
		assertTrue(progress.getProgress() >= 1000);

		String last = title(tracks, tracks.size() - 1);
		// From the first track, size - 1 next steps reach the last one; one more step is refused
		// with a toast and leaves the name unchanged.
		for (int i = 1; i < tracks.size(); i++) {
			home.findViewById(R.id.next_music).performClick();
		}
		assertEquals(last, text(R.id.music_name));
		home.findViewById(R.id.next_music).performClick();
		assertEquals("This is the last song", ShadowToast.getTextOfLatestToast());
		assertEquals(last, text(R.id.music_name));
		// The same number of previous steps returns to the first track, and one more is refused.
		for (int i = 1; i < tracks.size(); i++) {
			home.findViewById(R.id.previous_music).performClick();
		}
		assertEquals(title(tracks, 0), text(R.id.music_name));
		home.findViewById(R.id.previous_music).performClick();
		assertEquals("This is the first song", ShadowToast.getTextOfLatestToast());

		// Pending main-thread work runs before the stop tap, so the drawable checked next comes
		// from that tap.
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.current_music).performClick();
		assertEquals(R.drawable.music_play_play, shadowOf(home.findViewById(R.id.current_music).getBackground()).getCreatedFromResId());
	}

	@Test
	public void eachTrackPlaysOnToTheNextAndTheLastOneEndsThePlaying() {
		// Two tracks of 1000 ms each: after 1.5 s the second one plays, and 1 s later it has ended
		// with the last-song toast.
		JsonArray tracks = tracks(new ShadowMediaPlayer.MediaInfo(1000, 0), new ShadowMediaPlayer.MediaInfo(1000, 0));
		start();
		assertTrue(Host.await(() -> finished.stream().anyMatch(url -> url.endsWith("Getmp3")), 8000));

		home.findViewById(R.id.current_music).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(title(tracks, 1), text(R.id.music_name));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("This is the last song", ShadowToast.getTextOfLatestToast());
		// the play button plays again
		home.findViewById(R.id.current_music).performClick();
		assertEquals(R.drawable.music_play_stop, shadowOf(home.findViewById(R.id.current_music).getBackground()).getCreatedFromResId());
	}

	@Test
	public void leavingWhileMusicPlaysEndsItsProgressQuietly() throws Exception {
		// Copy-on-write because the handler may run on another thread while the test thread reads
		// the list.
		List<Throwable> uncaught = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread are collected instead of ending the run, so the
		// assertion below can check for them.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			tracks();
			start();
			assertTrue(Host.await(() -> finished.stream().anyMatch(url -> url.endsWith("Getmp3")), 8000));
			home.findViewById(R.id.current_music).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertTrue(Host.await(() -> text(R.id.music_time).matches("00:0[1-9]"), 10000));
			// Destroys the activity while a track plays; controller is cleared so tearDown does
			// not take it down a second time.
			controller.pause().stop().destroy();
			controller = null;
			// A short real sleep gives background work time to reach the destroyed screen; no
			// exception may be raised.
			Thread.sleep(300);
			assertEquals(List.of(), uncaught);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void beforeTheListsArriveTapsSayNoMusicAndOpenNothing() {
		// Stopping the shared queue means no list ever arrives, so every button acts as it does
		// with nothing loaded.
		GzrffcApplication.getRequestQueue().stop();
		start();
		for (int button : new int[] { R.id.current_music, R.id.next_music, R.id.previous_music }) {
			ShadowToast.reset();
			home.findViewById(button).performClick();
			// Each of the three music buttons gives the same toast.
			assertEquals("No music", ShadowToast.getTextOfLatestToast());
		}
		home.findViewById(R.id.main_notice).performClick();
		// With no news loaded, a tap on the notice opens nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * setup takes the activity through create, start and resume; controller is kept so tearDown
	 * can take it down.
	 */
	private void start() {
		controller = Robolectric.buildActivity(RFFCMainActivity.class).setup();
		home = controller.get();
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/**
	 * The stand-in's tracks, as the host's media player knows them: as given, else 180 s long. The
	 * player refuses calls in a wrong state as a device's does.
	 */
	private static JsonArray tracks(ShadowMediaPlayer.MediaInfo... infos) {
		// Set through a create listener so every player the screen makes from now on gets this
		// behaviour.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
		JsonArray tracks = JsonParser.parseString(Host.get(API + "Getmp3")).getAsJsonArray();
		for (int i = 0; i < tracks.size(); i++) {
			// Track i gets infos[i] when given, else 180000 ms; e.g. with two infos and three
			// tracks, the third lasts 180 s.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tracks.get(i).getAsJsonObject().get("url").getAsString()),
					i < infos.length ? infos[i] : new ShadowMediaPlayer.MediaInfo(180000, 0));
		}
		return tracks;
	}

	private long shownSeconds() {
		// Days, hours, minutes and seconds fold into seconds: 1 d 2 h 3 min 4 s gives
		// ((1*24+2)*60+3)*60+4 = 93784.
		return ((Long.parseLong(text(R.id.day_counter)) * 24 + Long.parseLong(text(R.id.hour_counter))) * 60
				+ Long.parseLong(text(R.id.minute_counter))) * 60 + Long.parseLong(text(R.id.second_counter));
	}

	private static String team(JsonObject match, String side) {
		// Takes the ChineseName of the first entry in that side's team array.
		return match.getAsJsonArray(side).get(0).getAsJsonObject().get("ChineseName").getAsString();
	}

	private static String title(JsonArray items, int i) {
		// Both news articles and tracks carry their name in a title field.
		return items.get(i).getAsJsonObject().get("title").getAsString();
	}
}
