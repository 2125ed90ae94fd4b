/*
 * Checks the league-table screens of the news menu against the JSON that Host.get returns for the
 * same requests the app makes. The two live tests open the screen from the menu and wait for the
 * rows to fill. They then walk the parsed array index by index, so list order must match the
 * response order exactly. The colour test builds the two score adapters directly with hand-made
 * Score objects, so it needs no network; both adapters must highlight the same row.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.ScoreAdapter;
import com.evrotia.app.gzrffc.adapter.ScoreItemAdapter;
import com.evrotia.app.gzrffc.bean.Score;
import com.evrotia.app.gzrffc.bean.Shooter;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The league tables of the news menu: the scoreboard and the top scorers. */
@RunWith(RobolectricTestRunner.class)
public class ScoreboardJobTest {

	/**
	 * Expected text colours as ARGB ints, compared directly with getCurrentTextColor(): one for
	 * the club's rows and one for all others.
	 */
	private static final int CLUB = 0xffeb9809, OTHERS = 0xffffffff;

	@Test
	public void scoreboardShowsTheStandInsTableInBothLists() {
		RFFCMainActivity activity = Robolectric.buildActivity(RFFCMainActivity.class).setup().get();
		View screen = Host.showFromMenu(activity, R.id.news_tab, R.id.scoreboard_fragment);
		// The expected table is parsed from the same request the scoreboard makes, so a change to
		// the request id must be mirrored here.
		Score[] table = new Gson().fromJson(Host.get("http://newdata.example/fuli/index.php/Fuli/GetScoreboard?id=60"),
				Score[].class);
		ViewGroup teams = screen.findViewById(R.id.scoreboard_content);
		ViewGroup figures = screen.findViewById(R.id.lv_list);
		// Also requiring more than five teams makes the loop below check both sides of the
		// top-five tag rule.
		assertTrue(Host.await(() -> teams.getChildCount() == table.length && table.length > 5, 5000));
		// The figures list is a separate view beside the team list, and it must hold exactly one
		// row per team.
		assertEquals(table.length, figures.getChildCount());
		for (int i = 0; i < table.length; i++) {
			View row = teams.getChildAt(i);
			// Each team row holds exactly two texts, its 1-based rank and the team name, in that
			// order.
			assertEquals(Arrays.asList(String.valueOf(i + 1), table[i].n), Host.texts(row));
			// Only the first five rows (i = 0..4) show the tag; later rows use INVISIBLE rather
			// than GONE, so they keep their space.
			assertEquals(i < 5 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.scoreboard_tag).getVisibility());
			Score s = table[i];
			// Both sides are compared as joined strings, so the Score field types need not match
			// the TextView texts; the order is the column order of a figures row.
			assertEquals(Arrays.asList(s.r, s.w, s.t, s.l, s.g, s.gl, s.gd, s.o, s.o).toString(),
					Host.texts(figures.getChildAt(i)).toString());
		}
	}

	@Test
	public void topScorersRankedWithGoalsAndTheClubsRowsHighlighted() {
		RFFCMainActivity activity = Robolectric.buildActivity(RFFCMainActivity.class).setup().get();
		View screen = Host.showFromMenu(activity, R.id.news_tab, R.id.shooterboard_fragment);
		// The request carries the current calendar year, so the expected list is the one for
		// whatever year the test runs in.
		Shooter[] scorers = new Gson().fromJson(Host.get("http://newdata.example/fuli/Index.php/Fuli/GetShookerList?lid=60&year="
				+ Calendar.getInstance().get(Calendar.YEAR)), Shooter[].class);
		ListView list = screen.findViewById(R.id.shooterboard_content);
		// As with the scoreboard, waiting for more than five scorers makes the tag check below
		// cover both states.
		assertTrue(Host.await(() -> list.getChildCount() == scorers.length && scorers.length > 5, 5000));
		for (int i = 0; i < scorers.length; i++) {
			Shooter s = scorers[i];
			View row = list.getChildAt(i);
			// The goals column is derived, not read: for example, homeShot "3" and guestShot "2"
			// must show as "5". A non-numeric value fails the test with NumberFormatException.
			int goals = Integer.parseInt(s.homeShot) + Integer.parseInt(s.guestShot);
			assertEquals(Arrays.asList(String.valueOf(i + 1), s.name, String.valueOf(goals), s.teamName), Host.texts(row));
			assertEquals(i < 5 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.shooterboard_tag).getVisibility());
			// A row takes the club colour only when teamId is exactly "16668"; the name and team
			// texts must then share that colour.
			int colour = s.teamId.equals("16668") ? CLUB : OTHERS;
			assertEquals(colour, ((TextView) row.findViewById(R.id.shooter_name)).getCurrentTextColor());
			assertEquals(colour, ((TextView) row.findViewById(R.id.shooter_team)).getCurrentTextColor());
		}
	}

	/** The club's row is the one whose name holds the club's (hidden) name; it alone is drawn in amber on dark. */
	@Test
	public void clubsRowInItsColoursInBothLists() {
		// The club row is put second (position 1), so a pass shows that the highlight follows the
		// name and not the row position.
		Score club = new Score(), other = new Score();
		club.n = "\ufffd\ufffd\ufffd\ufffd";
		other.n = "other";
		ArrayList<Score> scores = new ArrayList<>(Arrays.asList(other, club));
		ScoreAdapter teams = new ScoreAdapter(RuntimeEnvironment.getApplication());
		ScoreItemAdapter figures = new ScoreItemAdapter(RuntimeEnvironment.getApplication());
		// Both adapters receive the same list, so positions 0 and 1 refer to the same teams in
		// each.
		teams.change(scores);
		figures.change(scores);
		// getView is called with a null convertView and a null parent, so each call inflates a
		// fresh row.
		assertColours(teams.getView(1, null, null), R.id.score_team, CLUB, 0xff0b111e);
		assertColours(figures.getView(1, null, null), R.id.score_win, CLUB, 0xff0b111e);
		assertColours(teams.getView(0, null, null), R.id.score_team, OTHERS, 0x71010510);
		assertColours(figures.getView(0, null, null), R.id.score_win, OTHERS, 0x71010510);
	}

	/**
	 * Checks one TextView's colour and the row's background. The background must be a
	 * ColorDrawable, or the cast throws and the test fails.
	 */
	private static void assertColours(View row, int textId, int text, int background) {
		assertEquals(text, ((TextView) row.findViewById(textId)).getCurrentTextColor());
		assertEquals(background, ((ColorDrawable) row.getBackground()).getColor());
	}
}
