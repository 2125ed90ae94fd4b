/*
 * Polls a news endpoint every ten seconds on a background thread and posts a notification when the
 * newest item differs from the last one seen. onCreate takes the shared Volley queue, prepares one
 * reusable notification builder, manager and target intent, then starts PushThread. Each reply
 * goes to PushListener, which compares the first NewsId with the "push_id" preference and, on a
 * change, notifies and saves it. onDestroy clears the loop flag and interrupts the thread so it
 * ends.
 */
package com.evrotia.app.gzrffc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.PushItem;
import com.evrotia.app.gzrffc.ui.NewsActivity;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.PrefsUtils;

import hirondelle.date4j.DateTime;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.TimeZone;

public class PushService extends Service {

	private static final String TAG = PushService.class.getSimpleName();
	private static final int DURATION = 10000;
	/**
	 * START_HOUR and OVER_HOUR are exclusive bounds, so polling happens only for hours 9 through
	 * 22.
	 */
	private static final int START_HOUR = 8;
	private static final int OVER_HOUR = 23;
	private PushThread mPushThread = null;

	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	/**
	 * Serves as both the PendingIntent request code and the notification id, then is incremented,
	 * so each notification stays separate with its own PendingIntent.
	 */
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationCompat.Builder messageBuilder = null;
	private NotificationManager messageNotificatioManager = null;

	private RequestQueue mQueue = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "\ufffd\ufffd\ufffd\u0377\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		super.onCreate();
		mQueue = GzrffcApplication.getRequestQueue();
		messageBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setDefaults(Notification.DEFAULT_SOUND)
				.setAutoCancel(true);
		messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// One intent is shared by all notifications, and its "newsId" extra is overwritten before
		// each one is built.
		messageIntent = new Intent(this, NewsActivity.class);
		mPushThread = new PushThread();
		mPushThread.start();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "\ufffd\ufffd\ufffd\u0377\ufffd\ufffd\ufffd\ufffd\ufffd\u05b9");
		super.onDestroy();
		if (mPushThread != null) {
			mPushThread.setLoop(false);
			mPushThread.interrupt();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand" + " | startId = " + startId);
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and restarts polling.
		return START_STICKY;
	}

	private StringRequest newPushRequest() {
		String url = "http://api.example/fuli/Index.php/Fuli/GetReport";
		return new StringRequest(Method.GET, url,
				new PushListener(), null);
	}

	private class PushThread extends Thread {
		/**
		 * volatile so that the change onDestroy makes on the main thread is seen by this loop.
		 */
		private volatile boolean loop = true;

		@Override
		public void run() {
			while (loop) {
				try {
					int now = DateTime.now(TimeZone.getDefault()).getHour();
					// Example: during hour 8 nothing is sent, from 9 through 22 a request is
					// queued each round, and from 23 it stops again.
					if (now > START_HOUR && now < OVER_HOUR) {
						mQueue.add(newPushRequest());
					}
					sleep(DURATION);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void setLoop(boolean loop) {
			this.loop = loop;
		}
	}

	private class PushListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			Type type = new TypeToken<ArrayList<PushItem>>() {
			}.getType();
			ArrayList<PushItem> newsList = JsonUtils.parseList(response, type);
			// A null or empty list is ignored, and only the first item is looked at.
			if (null != newsList && newsList.size() > 0) {
				// The stored id defaults to 0, so the first non-zero id received always produces a
				// notification.
				long oldId = PrefsUtils.getLong(PushService.this, "push_id",
						0);
				long newNewsId = newsList.get(0).NewsId;

				if (oldId != newNewsId) {
					messageIntent.putExtra("newsId", newNewsId);// 传递消息的ID
					messageBuilder.setContentTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd")// 设置标题
							.setContentText(newsList.get(0).NewsTitle);// 设置内容
					// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
					// the same request code, so the newsId just set is the one delivered.
					messagePendingIntent = PendingIntent.getActivity(
							PushService.this, messageNotificationID, messageIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					messageNotification = messageBuilder.setContentIntent(
							messagePendingIntent).build();
					// 发送通知
					messageNotificatioManager.notify(messageNotificationID++,
							messageNotification);
					// Saved only after notifying, so the same NewsId is not announced again on
					// later polls or after a restart.
					PrefsUtils.putLong(PushService.this, "push_id", newNewsId);
				}
			}
		}

	}
}
