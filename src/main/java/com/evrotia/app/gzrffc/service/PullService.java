/*
 * Runs one poll each time an intent arrives: between 08:00 and 23:59 local time it queues a GET
 * for the news report on the shared application queue. The response handler parses the list and
 * looks only at the first item. If that item's NewsId differs from the "push_id" saved in
 * preferences, it posts a notification that opens NewsActivity for that id and then saves the id,
 * so the same item is not announced twice.
 */
package com.evrotia.app.gzrffc.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.android.volley.Request;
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

import java.util.ArrayList;
import java.util.TimeZone;

public class PullService extends IntentService {
	
	private static final String TAG = PullService.class.getSimpleName();
	
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	//消息通知栏
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationCompat.Builder messageBuilder = null;
	private NotificationManager messageNotificatioManager = null;
	
	private RequestQueue mQueue = null;
	
	private static final int START_HOUR = 8;
	private static final int OVER_HOUR = 23;
	
	public PullService() {
		super(TAG);
	}
	
	public PullService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mQueue = GzrffcApplication.getRequestQueue();
		// getHour gives 0 to 23, so the check below allows every hour from 8 up to the last hour
		// of the day.
		int now = DateTime.now(TimeZone.getDefault()).getHour();
		if(now >= START_HOUR && now <= OVER_HOUR){
			Log.i(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u037d\u04ff\ufffd");
			mQueue.add(newPushRequest());
		}
	}
	
	private StringRequest newPushRequest() {
		return new StringRequest(Request.Method.GET,
				"http://newdata.3g.cn/fuli/Index.php/Fuli/GetReport",
				new PushListener(), null);
	}
	
	private class PushListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			Log.i(TAG, response);
			ArrayList<PushItem> items = JsonUtils.parseList(response,
					new TypeToken<ArrayList<PushItem>>(){}.getType());
			if(items != null && items.size() > 0)
			{
				// The default 0 means the first non-empty response always notifies, unless its
				// first NewsId is also 0.
				long oldId = PrefsUtils.getLong(PullService.this, "push_id", 0L);
				long newId = items.get(0).NewsId;
				if(oldId != newId)
				{
					messageBuilder = new NotificationCompat.Builder(PullService.this)
					.setSmallIcon(R.drawable.ic_launcher).setDefaults(Notification.DEFAULT_SOUND)
					.setAutoCancel(true);
					messageNotificatioManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					//实例化Intent
					messageIntent = new Intent(PullService.this, NewsActivity.class);
					messageIntent.putExtra("newsId", newId);
					//设置通知的标题和内容
					messageBuilder.setContentTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd").setContentText(items.get(0).NewsTitle);
					//创建通知
					messagePendingIntent = PendingIntent.getActivity(PullService.this, 0, 
							messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					messageBuilder.setContentIntent(messagePendingIntent);
					messageNotification = messageBuilder.build();
					//发送通知
					messageNotificatioManager.notify(messageNotificationID++, messageNotification);
					
					// The id is saved only after the notification is posted. A response whose
					// first item is unchanged does nothing.
					PrefsUtils.putLong(PullService.this, "push_id", newId);
				}
			}
		}
		
	}

}
