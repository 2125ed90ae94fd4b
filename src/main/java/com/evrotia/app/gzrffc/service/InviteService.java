/*
 * Runs as a sticky started service that polls the server for the current user's invitations every
 * 20 minutes on its own thread and broadcasts the parsed list locally. onCreate builds a private
 * Volley queue and starts the polling thread, and onDestroy stops both. Each response replaces the
 * invitations field, is passed with GzrffcApplication.readIds to InviteUtil.getFreshInvitations,
 * and is then sent on "com.evrotia.app.gzrffc.FRESH_INVITATION".
 */
package com.evrotia.app.gzrffc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.bean.Invitation;
import com.evrotia.app.gzrffc.util.InviteUtil;
import com.evrotia.app.gzrffc.util.JsonUtils;

import java.util.ArrayList;

public class InviteService extends Service {

	private static final String TAG = InviteService.class.getSimpleName();
	
	/**
	 * 20 * 60 * 1000 = 1,200,000 ms between polls.
	 */
	private static final int DURATION = 20 * 60 * 1000;
	
	private RequestQueue mQueue;
	private InviteThread iThread;
	private ArrayList<Invitation> invitations = new ArrayList<>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.i(TAG, "Service create");
		super.onCreate();
		// The queue belongs to this service, unlike the shared application queue, so it can be
		// stopped in onDestroy without affecting other requests.
		mQueue = Volley.newRequestQueue(this);
		iThread = new InviteThread();
		iThread.start();
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG, "Service stop");
		super.onDestroy();
		if(iThread != null) {
			// The flag is cleared before the interrupt, so when the interrupted sleep throws, the
			// loop check sees false and the thread ends.
			iThread.setLoop(false);
			iThread.interrupt();
		}
		mQueue.stop();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand | startId = " + startId);
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and restarts polling.
		return Service.START_STICKY;
	}


	/**
	 * 获取消息请求
	 */
	private StringRequest newInviteRequest() {
		String url = "http://newdata.3g.cn/fuli/index.php/Chats/Request"
				   + "?uid=" + GzrffcApplication.user.Id;
		Log.i(TAG, url);
		return new StringRequest(Request.Method.GET, url, new InviteListener(), null);
	}
	
	private class InviteThread extends Thread {
		/**
		 * The flag is volatile because onDestroy writes it on the main thread while the polling
		 * thread reads it.
		 */
		private volatile boolean loop = true;
		@Override
		public void run() {
			while(loop) {
				try {
					// The first request is queued as soon as the thread starts, and the sleep
					// comes after it.
					mQueue.add(newInviteRequest());
					Thread.sleep(DURATION);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		public void setLoop(boolean loop) {
			this.loop = loop;
		}
	}
	
	private class InviteListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			invitations = JsonUtils.parseList(response, new TypeToken<ArrayList<Invitation>>(){}.getType());
			// A null parse result skips both the freshness step and the broadcast.
			if(invitations != null)
			{
				Log.i(TAG, "invitations size = " + invitations.size());
				InviteUtil.getFreshInvitations(GzrffcApplication.readIds, invitations);
				Intent intent = new Intent("com.evrotia.app.gzrffc.FRESH_INVITATION");
				intent.putParcelableArrayListExtra("invitations", invitations);
				LocalBroadcastManager.getInstance(InviteService.this).sendBroadcast(intent);
			}
		}
	}
	
}
