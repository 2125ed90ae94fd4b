/*
 * Checks the schedule screen against the match data the server gives: each month's calendar grid,
 * moving back and forward a month, the countdown to the next match, and the live link that
 * replaces it at kickoff. assertCalendar fetches the same month's matches directly and checks each
 * match's day cell, which cellOf finds by date. The countdown is tested by computing the time left
 * to the next match against the clock and then advancing Robolectric's system clock by exactly
 * that amount.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.CellBean;
import com.evrotia.app.gzrffc.bean.MatchSchedule;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** The schedule of the news menu: month calendar with the club's matches, countdown to the next, live link. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobTest {

	/**
	 * tid=1 here and HostTeamId == 1 in assertCalendar both treat team 1 as the club, so the
	 * opponent is always the other side.
	 */
	private static final String API = "http://newdata.example/fuli/Index.php/Fuli/GetMatchByMonth?tid=1";

	@Test
	public void calendarMonthsCountdownAndLiveLink() throws Exception {
		RFFCMainActivity activity = Robolectric.buildActivity(RFFCMainActivity.class).setup().get();
		View screen = Host.showFromMenu(activity, R.id.news_tab, R.id.schedule_fragment);
		TextView month = screen.findViewById(R.id.current_month);
		GridView grid = screen.findViewById(R.id.schedule);
		// assertCalendar takes the year from the label's first four characters and the month from
		// index 5 onward.
		String thisMonth = month.getText().toString();

		assertCalendar(grid, thisMonth);
		screen.findViewById(R.id.previous_month).performClick();
		assertFalse(thisMonth.equals(month.getText().toString()));
		assertCalendar(grid, month.getText().toString());
		screen.findViewById(R.id.next_month).performClick();
		// Going back a month and then forward returns the same label.
		assertEquals(thisMonth, month.getText().toString());
		assertCalendar(grid, thisMonth);

		// With type=1 the server returns the next match. The month lists are requested with
		// type=0.
		MatchSchedule next = new Gson().fromJson(Host.get(API + "&type=1"), MatchSchedule.class);
		TextView host = screen.findViewById(R.id.host_team_name);
		assertTrue(Host.await(() -> host.getText().length() > 0, 5000));
		assertEquals(next.HostTeam.get(0).ChineseName, host.getText().toString());
		long left = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(next.StartTime).getTime()
				- System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The day counter shows the whole days left as two digits, so 3.5 days gives 3 and is
		// shown as "03".
		assertEquals(String.format("%02d", left / 86400000),
				((TextView) screen.findViewById(R.id.day_counter)).getText().toString());
		View live = screen.findViewById(R.id.click_to_live);
		assertEquals(View.GONE, live.getVisibility());

		// Advancing the clock by exactly left reaches kickoff. After idling, the countdown is
		// hidden and the live button is shown.
		ShadowSystemClock.advanceBy(Duration.ofMillis(left));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, live.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.match_time_counter).getVisibility());
		live.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// The live address ends with the next match's _id.
		assertEquals("http://nlive.example/1/?lid=" + next._id, intent.getStringExtra("url"));
	}

	/** Each match the stand-in lists for the month shown has its day: opponent's logo, and time or result. */
	private static void assertCalendar(GridView grid, String shown) throws Exception {
		MatchSchedule[] matches = new Gson().fromJson(Host.get(API + "&type=0&mon=" + shown.substring(5)
				+ "&y=" + shown.substring(0, 4)), MatchSchedule[].class);
		// For a month with matches, the wait is on the first match's cell receiving its logo,
		// which shows the month's data has reached the grid.
		assertTrue(Host.await(() -> matches.length == 0
				|| ((CellBean) grid.getAdapter().getItem(cellOf(grid, matches[0]))).image != null, 5000));
		// today uses the same yyyy-MM-dd form as StartTime's first ten characters, so comparing
		// the strings orders the days.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		for (MatchSchedule m : matches) {
			int i = cellOf(grid, m);
			String opponent = (m.HostTeamId == 1 ? m.GuestTeam : m.HostTeam).get(0).ChineseName;
			CellBean cell = (CellBean) grid.getAdapter().getItem(i);
			assertEquals("http://gocache.example/now/logo/soccer_team_round/"
					+ URLEncoder.encode(opponent, StandardCharsets.UTF_8) + ".png", cell.image);
			TextView text = grid.getAdapter().getView(i, null, grid).findViewById(R.id.game_time);
			assertEquals(View.VISIBLE, text.getVisibility());
			String day = m.StartTime.substring(0, 10);
			// A future day shows the kickoff time from characters 11 to 16. A played match on
			// today or earlier (Status != 0) shows its score with a space on each side.
			if (day.compareTo(today) > 0) {
				assertEquals(m.StartTime.substring(11, 16), text.getText().toString());
			} else if (m.Status != 0) {
				assertTrue(text.getText().toString().endsWith(" " + m.HostScore + ":" + m.GuestScore + " "));
			}
		}
	}

	private static int cellOf(GridView grid, MatchSchedule m) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((CellBean) grid.getAdapter().getItem(i)).date.equals(m.StartTime.substring(0, 10))) {
				return i;
			}
		}
		// A match whose day has no cell in the grid fails the test.
		throw new AssertionError("no day " + m.StartTime);
	}
}
