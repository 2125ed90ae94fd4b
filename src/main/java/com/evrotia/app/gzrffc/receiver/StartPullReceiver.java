/*
 * Cancels any pending PullService alarm on every broadcast it receives, then schedules a new
 * repeating one. Both helpers build an equal PendingIntent for PullService with request code 1.
 * That match is what lets the cancel in stopAlarmService find the alarm that startAlarmService
 * set.
 */
package com.evrotia.app.gzrffc.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrotia.app.gzrffc.service.PullService;

import java.util.Calendar;

public class StartPullReceiver extends BroadcastReceiver {

	/**
	 * 60 * 60 * 1000 = 3,600,000 ms between pulls.
	 */
	private static final long INTERVAL_TIME = 60 * 60 * 1000L; // 时间间隔 1个小时
	public static final String TAG = StartPullReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cancelling first makes each broadcast restart the cycle with a fresh 10-second delay.
		stopAlarmService(context);
		startAlarmService(context);
		 
	}

	/**
	 * 发起闹钟,周期性启动的
	 * 
	 * @param context
	 */
	private void startAlarmService(Context context) {
		Log.i(TAG, "start pull service...");
		Intent intent = new Intent(context, PullService.class);
		// Request code 1 and the same target service must match stopAlarmService, or the cancel
		// there would not find this alarm.
		PendingIntent pi = PendingIntent.getService(context, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// 初次启动延迟10秒，然后每小时一次
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				 + 10 * 1000L,  INTERVAL_TIME, pi);
	}
	


	private void stopAlarmService(Context context) {
		Log.i(TAG, "stop pull service...");
		Intent intent = new Intent(context, PullService.class);
		PendingIntent pi = PendingIntent.getService(context, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}

	private long getTriggerTime() { // 获取触发延迟
		// 初次启动延迟10秒
		Calendar currentTime = Calendar.getInstance();
		currentTime.add(Calendar.SECOND, 10);
		return 10 * 1000;
	}

}
