/*
 * Shows a month calendar of matches and a countdown to the coming match. initViews binds the views
 * and hands the shared cells list to the grid adapter, then initActions fetches the shown month's
 * schedule and the coming game. The month buttons move date, refill cells in place and fetch
 * again. ScheduleListener caches matches in mSchedules, and findCellByDate writes the logo, time
 * and score into the cell with the same date. ComingGameListener fills the header and restarts the
 * MatchTimer, whose finish callback swaps the counter for a live button that opens nextMatch in
 * WebViewActivity.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.ScheduleAdapter;
import com.evrotia.app.gzrffc.bean.CellBean;
import com.evrotia.app.gzrffc.bean.MatchSchedule;
import com.evrotia.app.gzrffc.util.DateUtils;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.MatchTimer;
import com.evrotia.app.gzrffc.util.OnMatchCountDownFinishedListener;
import com.squareup.picasso.Picasso;

import hirondelle.date4j.DateTime;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * 赛程表界面
 */
public class ScheduleFragment extends BaseFragment implements View.OnClickListener,
		OnMatchCountDownFinishedListener {
	/**
	 * Length of the yyyy-MM-dd prefix (10). StartTime strings are split at this index into the day
	 * part and the time-of-day part.
	 */
	private static final int DATE_LENGTH = "yyyy-MM-dd".length();
	private TextView hostText, guestText, hostTeamName, guestTeamName;
	private ImageView hostLogo, guestLogo;
	private View counterView;
	private TextView live, day, hour, minute, second;
	private Button previous, next;
	private TextView current;
	private GridView schedule;
	private ScheduleAdapter adapter;
	private ImageView counterHint;

	/**
	 * Milliseconds from now until nextMatch starts, as returned by DateUtils.getMillisFromNow. It
	 * is the total length of the countdown.
	 */
	private long matchCountTime = 0l;

	/**
	 * Any day in the month on screen. Requests use only its month and year, while its day-of-month
	 * drives the arithmetic in lastMonth and nextMonth.
	 */
	private DateTime date = DateTime.today(TimeZone.getDefault());

	/**
	 * Calendar cells for the shown month. The adapter holds this same list instance, so
	 * updateMonth and findCellByDate change it in place; a newly assigned list would never reach
	 * the grid.
	 */
	private ArrayList<CellBean> cells = DateUtils.getAllDays(date);
	/**
	 * Matches last received for the displayed month, copied from a parsed response.
	 */
	private ArrayList<MatchSchedule> mSchedules = new ArrayList<>();

	/**
	 * Countdown for nextMatch. A new one is created on each coming-game response, and onDestroy
	 * cancels it.
	 */
	private MatchTimer timer;
	/**
	 * Stays null until the coming-game response parses to an object. The live button does nothing
	 * while it is null.
	 */
	private MatchSchedule nextMatch = null;

	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_schedule, container,
				false);
		hostText = (TextView) rootView.findViewById(R.id.host_text);
		guestText = (TextView) rootView.findViewById(R.id.guest_text);
		hostTeamName = (TextView) rootView.findViewById(R.id.host_team_name);
		guestTeamName = (TextView) rootView.findViewById(R.id.guest_team_name);
		hostLogo = (ImageView) rootView.findViewById(R.id.host_logo);
		guestLogo = (ImageView) rootView.findViewById(R.id.guest_logo);
		counterHint = (ImageView) rootView.findViewById(R.id.counter_hint);
		counterView = rootView.findViewById(R.id.match_time_counter);
		live = (TextView) rootView.findViewById(R.id.click_to_live);
		day = (TextView) rootView.findViewById(R.id.day_counter);
		hour = (TextView) rootView.findViewById(R.id.hour_counter);
		minute = (TextView) rootView.findViewById(R.id.minute_counter);
		second = (TextView) rootView.findViewById(R.id.second_counter);
		previous = (Button) rootView.findViewById(R.id.previous_month);
		next = (Button) rootView.findViewById(R.id.next_month);
		current = (TextView) rootView.findViewById(R.id.current_month);
		schedule = (GridView) rootView.findViewById(R.id.schedule);
		// The adapter receives cells itself, which ties the grid to every later in-place change of
		// that list.
		adapter = new ScheduleAdapter(getActivity(), cells);
		schedule.setAdapter(adapter);
		// Must run after the findViewById calls above, because it styles those views.
		adjustUI();
	}

	@Override
	protected void initListeners() {
		live.setOnClickListener(this);
		previous.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	@Override
	protected void initActions() {
		current.setText(DateUtils.getCurrentMonth(date));
		// The month request takes its month and year from date. The coming-game request below
		// takes no date.
		requestQueue.add(newScheduleRequest(date.getMonth(), date.getYear()));
		requestQueue.add(newComingGameRequest());
	}

	private void adjustUI() {
		// Fake bold draws a heavier stroke through the view's paint, so no bold typeface file is
		// needed.
		hostText.getPaint().setFakeBoldText(true);
		guestText.getPaint().setFakeBoldText(true);
		hostTeamName.getPaint().setFakeBoldText(true);
		guestTeamName.getPaint().setFakeBoldText(true);
		setTimerLCDFont();
		live.getPaint().setFakeBoldText(true);
		// A negative skew slants the glyphs to the right, which gives the label an italic look.
		live.getPaint().setTextSkewX(-0.25f);
		setTimerLCDFont();
	}

	private void setTimerLCDFont() {
		// Loads the LCD font from the app assets and applies it to the four countdown fields.
		Typeface typeface = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/lcd.ttf");
		day.setTypeface(typeface);
		hour.setTypeface(typeface);
		minute.setTypeface(typeface);
		second.setTypeface(typeface);
	}

	private void lastMonth() {
		// Subtracting the day-of-month lands on the last day of the previous month. For example,
		// from the 15th of March, minusDays(15) gives the last day of February.
		date = date.minusDays(date.getDay());
		updateMonth();
	}

	private void nextMonth() {
		// Adds the days left in the month plus one, which lands on the 1st of the next month. For
		// example, on day 15 of a 31-day month, 31 - 15 + 1 = 17 days gives day 1.
		date = date.plusDays(date.getNumDaysInMonth() - date.getDay() + 1);
		updateMonth();
	}

	private void updateMonth() {
		// Empties and refills the shared list instead of replacing it, because the adapter still
		// references this instance.
		cells.clear();
		for (CellBean cell : DateUtils.getAllDays(date)) {
			cells.add(cell);
		}
		adapter.notifyDataSetChanged();
		current.setText(DateUtils.getCurrentMonth(date));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previous_month:
			lastMonth();
			// date already points into the new month here, so the request asks for that month.
			requestQueue.add(newScheduleRequest(date.getMonth(), date.getYear()));
			break;
		case R.id.next_month:
			nextMonth();
			requestQueue.add(newScheduleRequest(date.getMonth(), date.getYear()));
			break;
		case R.id.click_to_live:
			// The button acts only after the coming-game response has set nextMatch.
			if (nextMatch != null) {
				Intent intent = new Intent(getActivity(),
						WebViewActivity.class);
				// The match's _id is appended to the live page address, which is passed to
				// WebViewActivity under the url extra.
				intent.putExtra("url", "http://nlive.example/1/?lid="
						+ nextMatch._id);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a GET request for one month's matches. The month comes straight from date4j, which
	 * numbers months 1 to 12.
	 */
	private StringRequest newScheduleRequest(int month, int year) {
		return new StringRequest(Request.Method.GET,
				"http://newdata.example/fuli/Index.php/Fuli/GetMatchByMonth?tid=1&type=0&mon="
						+ month + "&y=" + year, new ScheduleListener(), null);
	}

	/**
	 * Asks for the coming game with type=1 instead of a month. The reply is parsed as a single
	 * MatchSchedule.
	 */
	private StringRequest newComingGameRequest() {
		return new StringRequest(
				Request.Method.GET,
				"http://newdata.example/fuli/Index.php/Fuli/GetMatchByMonth?tid=1&type=1",
				new ComingGameListener(), null);
	}

	private class ScheduleListener implements Response.Listener<String> {

		@Override
		public void onResponse(String content) {
			// Gson needs the TypeToken subclass to keep the list's element type, which erasure
			// would otherwise drop.
			ArrayList<MatchSchedule> schedules = JsonUtils.parseList(content,
					new TypeToken<ArrayList<MatchSchedule>>() {
					}.getType());
			// Only a non-empty result replaces mSchedules. After an empty reply, the previously
			// cached matches are applied to the current cells again.
			if (schedules.size() > 0) {
				mSchedules.clear();
				for (MatchSchedule ms : schedules) {
					mSchedules.add(ms);
				}
			}
			// Each cached match is written into the cell with the same date. A match outside the
			// shown month finds no cell and changes nothing.
			for (MatchSchedule ms : mSchedules) {
				findCellByDate(ms);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Scans every cell and compares its date string with the first DATE_LENGTH characters of
	 * StartTime. On a hit, it sets the opponent logo, the kickoff time and, for status 1, -1 or 2,
	 * a status label followed by host:guest score.
	 */
	private void findCellByDate(MatchSchedule ms) {
		for (int i = 0; i < cells.size(); i++) {
			boolean isEquals = ms.StartTime.substring(0, DATE_LENGTH).equals(
					cells.get(i).date);
			try {
				if (isEquals) {
					// When HostTeamId is 1 the logo shows the guest team, otherwise the host team.
					// The team's ChineseName is URL-encoded as UTF-8 to form the image file name.
					if (ms.HostTeamId == 1) {
						cells.get(i).image = "http://gocache.example/now/logo/soccer_team_round/"
								+ URLEncoder.encode(ms.GuestTeam.get(0).ChineseName,
										"utf-8") + ".png";
					} else {
						cells.get(i).image = "http://gocache.example/now/logo/soccer_team_round/"
								+ URLEncoder.encode(ms.HostTeam.get(0).ChineseName,
										"utf-8") + ".png";
					}
					// Takes the 6 characters after the date and trims them. For a StartTime shaped
					// yyyy-MM-dd HH:mm:ss, that gives " HH:mm", trimmed to HH:mm.
					cells.get(i).time = ms.StartTime.substring(DATE_LENGTH,
							DATE_LENGTH + 6).trim();
					// Any other status value leaves the cell's status as it was.
					switch (ms.Status) {
					case 1:
						cells.get(i).status = "\u01bd " + ms.HostScore + ":"
								+ ms.GuestScore;
						break;
					case -1:
						cells.get(i).status = "\ufffd\ufffd " + ms.HostScore + ":"
								+ ms.GuestScore;
						break;
					case 2:
						cells.get(i).status = "\u02a4 " + ms.HostScore + ":"
								+ ms.GuestScore;
						break;
					default:
						break;
					}
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a standard charset on the Java platform, so this handler only satisfies
				// the checked exception.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the running countdown so its ticks stop once the fragment is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onCountDownFinished() {
		// MatchTimer calls this when the countdown reaches zero. It changes the hint image and
		// replaces the counter with the live button.
		counterHint.setImageResource(R.drawable.counter_finished_hint);
		counterView.setVisibility(View.GONE);
		live.setVisibility(View.VISIBLE);
	}

	private class ComingGameListener implements Response.Listener<String> {

		@Override
		public void onResponse(String content) {
			// A null parse result clears nextMatch, which disables the live button, and leaves the
			// header as it was.
			nextMatch = JsonUtils.parseObject(content, MatchSchedule.class);
			if (nextMatch != null) {
				hostTeamName.setText(nextMatch.HostTeam.get(0).ChineseName);
				guestTeamName.setText(nextMatch.GuestTeam.get(0).ChineseName);
				// Parses StartTime with this pattern and converts it to the milliseconds still to
				// go, which become the countdown length.
				matchCountTime = DateUtils.getMillisFromNow(nextMatch.StartTime,
						"yyyy-MM-dd HH:mm:ss");
				// Cancels any earlier timer so that two countdowns never write to the same fields.
				if (timer != null) {
					timer.cancel();
				}
				// Ticks every 1000 ms and writes to the day, hour, minute and second fields. It
				// reports completion to this fragment.
				timer = new MatchTimer(matchCountTime, 1000, day, hour, minute,
						second, ScheduleFragment.this);
				timer.start();
				try {
					// Picasso loads both team logos into the header ImageViews, using the same
					// encoded-name file scheme as the calendar cells.
					Picasso.with(getActivity())
							.load("http://gocache.example/now/logo/soccer_team_round/"
									+ URLEncoder.encode(
											nextMatch.HostTeam.get(0).ChineseName,
											"utf-8") + ".png").into(hostLogo);
					Picasso.with(getActivity())
							.load("http://gocache.example/now/logo/soccer_team_round/"
									+ URLEncoder.encode(
											nextMatch.GuestTeam.get(0).ChineseName,
											"utf-8") + ".png").into(guestLogo);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
