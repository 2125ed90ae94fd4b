/*
 * Exercises the news push services against the report list the local backend serves.
 * NewsPushService's timer posts each title only once. The boot broadcast schedules an hourly
 * PullService alarm and starts PushService. PushService gives each notification its own
 * PendingIntent. setUp fetches the reports the assertions compare against and shifts the default
 * time zone so that it is noon locally; tearDown restores the zone.
 */
package com.evrotia.app.gzrffc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.ui.NewsActivity;
import com.evrotia.app.gzrffc.ui.RFFCMainActivity;
import com.evrotia.app.gzrffc.util.PrefsUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import hirondelle.date4j.DateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notifications = shadowOf(manager);
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * The backend's report array, fetched again in every setUp. Index 0 is the report the services
	 * treat as newest.
	 */
	private JsonArray reports;

	@Before
	public void setUp() {
		reports = JsonParser.parseString(Host.get("http://newdata.3g.cn/fuli/Index.php/Fuli/GetReport")).getAsJsonArray();
		// the services push by day only: a zone where it is now noon
		int hour = DateTime.now(TimeZone.getTimeZone("GMT")).getHour();
		// For example, at 15:00 GMT this picks GMT-3, where it is 12:00. Hours 0 to 23 give
		// offsets from +12 down to -11.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - hour)));
	}

	@After
	public void tearDown() {
		// TimeZone.setDefault is JVM-wide, so without this the later tests would inherit the
		// shifted zone.
		TimeZone.setDefault(zone);
	}

	private String report(int i, String field) {
		return reports.get(i).getAsJsonObject().get(field).getAsString();
	}

	private static Service started(Class<?> type) {
		// Runs every queued service and returns the first of the given type. get() throws if none
		// of that type was queued.
		return Host.runStartedServices().stream().filter(type::isInstance).findFirst().get();
	}

	@Test
	public void newsPushServiceTimerPostsEachNewTitleOnce() {
		// Setting up the main activity is what queues the NewsPushService taken on the next line.
		Robolectric.buildActivity(RFFCMainActivity.class).setup();
		NewsPushService service = (NewsPushService) started(NewsPushService.class);
		// the timer's first tick (5 s on) stores and posts both titles
		assertTrue(Host.await(() -> report(1, "NewsTitle").equals(Common.GetCache(app, "PUSHEDNEWS_1")), 10000));
		// One more second of idling and starting services, so both notifications are posted before
		// they are read.
		Host.await(() -> false, 1000);
		for (int i = 0; i < 2; i++) {
			// Notification ids 0 and 1 match the reports' indexes.
			assertEquals(report(i, "NewsTitle"), notifications.getNotification(i).tickerText.toString());
			// each opens its own article
			assertEquals(Long.parseLong(report(i, "NewsId")), shadowOf(notifications.getNotification(i).contentIntent)
					.getSavedIntent().getLongExtra("newsId", 0));
		}

		// the next tick finds the same titles
		manager.cancelAll();
		// Runs the timer's task directly on this thread. The titles are already cached, so it
		// posts nothing.
		service.mTask.run();
		assertEquals(0, notifications.size());
	}

	@Test
	public void bootSetsThePullAlarmAndStartsPushService() throws Exception {
		// The manifest's receivers get the broadcast only after the looper idles.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
		assertEquals(60 * 60 * 1000L, alarm.getIntervalMs());
		assertEquals(PullService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// PushService asks at once: a newest NewsId other than push_id is posted and stored
		Service push = started(PushService.class);
		assertTrue(Host.await(() -> notifications.getNotification(1000) != null, 5000));
		// Destroyed by hand so its polling thread stops posting during the checks below.
		push.onDestroy();
		long newest = Long.parseLong(report(0, "NewsId"));
		assertEquals(newest, PrefsUtils.getLong(app, "push_id"));
		assertEquals(report(0, "NewsTitle"), shadowOf(notifications.getNotification(1000)).getContentText());

		// the alarm runs PullService: the same NewsId posts nothing; after an older push_id, it posts
		manager.cancelAll();
		pull(alarm.operation);
		assertNull(notifications.getNotification(1000));
		// Lowering push_id to the second report's id makes the newest report new again for the
		// next pull.
		PrefsUtils.putLong(app, "push_id", Long.parseLong(report(1, "NewsId")));
		pull(alarm.operation);
		assertEquals(report(0, "NewsTitle"), shadowOf(notifications.getNotification(1000)).getContentText());
		assertEquals(newest, PrefsUtils.getLong(app, "push_id"));
		// its intent opens the article
		TextView title = Robolectric.buildActivity(NewsActivity.class,
				shadowOf(notifications.getNotification(1000).contentIntent).getSavedIntent()).setup().get()
				.findViewById(R.id.news_title);
		// Awaited, because the article screen fills its title from a request.
		assertTrue(Host.await(() -> report(0, "NewsTitle").equals(title.getText().toString()), 5000));
	}

	@Test
	public void eachOfPushServicesNotificationsOpensItsOwnArticle() throws Exception {
		// A one-element array, so the network lambda serves whatever body the test sets next.
		String[] newest = { "[{\"NewsId\":1001,\"NewsTitle\":\"A\"}]" };
		// Every URL gets this same body, so each poll sees a single newest item.
		Host.network(url -> newest[0]);
		PushService push = Robolectric.buildService(PushService.class).create().get();
		assertTrue(Host.await(() -> notifications.getNotification(1000) != null, 5000));
		newest[0] = "[{\"NewsId\":1002,\"NewsTitle\":\"B\"}]";
		ReflectionHelpers.<Thread>getField(push, "mPushThread").interrupt(); // its next poll, without the 10 s wait
		assertTrue(Host.await(() -> notifications.getNotification(1001) != null, 5000));
		push.onDestroy();
		PendingIntent first = notifications.getNotification(1000).contentIntent;
		PendingIntent second = notifications.getNotification(1001).contentIntent;
		// each has its own PendingIntent, which keeps the extras it was made with
		assertNotEquals(first, second);
		assertEquals(1002, shadowOf(second).getSavedIntent().getLongExtra("newsId", 0));
	}

	/** Fires the alarm's PendingIntent and lets PullService's report request finish. */
	private void pull(PendingIntent operation) throws Exception {
		AtomicBoolean answered = new AtomicBoolean();
		// Turns true on the first finished request whose URL contains GetReport. After that,
		// compareAndSet(false, …) fails, so the flag stays true.
		RequestQueue.RequestFinishedListener<Object> listener = r -> answered.compareAndSet(false,
				r.getUrl().contains("GetReport"));
		GzrffcApplication.getRequestQueue().addRequestFinishedListener(listener);
		operation.send();
		// The PendingIntent only records a service start. Idling, then running the started
		// services, is what creates PullService.
		shadowOf(Looper.getMainLooper()).idle();
		started(PullService.class);
		assertTrue(Host.await(answered::get, 5000));
		// Removed so that listeners do not pile up on the shared queue across pulls.
		GzrffcApplication.getRequestQueue().removeRequestFinishedListener(listener);
	}
}
