/*
 * Handles action codes from incoming intents on the IntentService worker thread by queuing Volley
 * GET requests to the chat server, and republishes the replies as local broadcasts. A login action
 * reads the stored user name and password, URL-encodes them into the query string and broadcasts
 * the raw response on "com.evrotia.app.gzrffc.LOGIN". A friends action runs only when
 * GzrffcApplication.user is logged in; it fetches that user's list, filters, sorts and groups it,
 * and broadcasts it on "com.evrotia.app.gzrffc.FRIENDS". The static tryLogin flag lets only the
 * first login intent send a request.
 */
package com.evrotia.app.gzrffc.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.bean.Friend;
import com.evrotia.app.gzrffc.util.ContactsUtils;
import com.evrotia.app.gzrffc.util.FriendComparator;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.PrefsUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

public class GzrffcWorker extends IntentService {
	public static final String TAG = GzrffcWorker.class.getSimpleName();
	
	/**
	 * Shifting gives 256 and 768. Any other value of the "action" extra, including the default 0,
	 * falls to the default branch and does nothing.
	 */
	public static final int ACTION_LOGIN = 1 << 8;
	public static final int ACTION_GET_FRIENDS = 3 << 8;
	
	public GzrffcWorker() {
		super(TAG);
	}
	
	public GzrffcWorker(String name)
	{
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int action = intent.getIntExtra("action", 0);
		switch(action)
		{
		case ACTION_LOGIN:
			// The flag is set before any check or request, so later login intents are skipped
			// until other code resets it, even when the credentials were blank.
			if(!tryLogin)
			try {
				tryLogin = true;
				Log.i(TAG, "\ufffd\ufffd\ufffd\u06b5\ufffd\u00bc...");
				// Encoding keeps characters such as '&' or '=' in a name or password from breaking
				// the query string.
				String name = URLEncoder.encode(PrefsUtils.getString(this, "user_name", ""), "utf-8");
				String passwd = URLEncoder.encode(PrefsUtils.getString(this, "user_passwd", ""), "utf-8");
				
				// With a blank name or password no request is queued, so no LOGIN broadcast is
				// sent.
				if(StringUtils.isNotBlank(name) && StringUtils.isNotBlank(passwd)) {
					String url = "http://newdata.3g.cn/fuli/index.php/Chats/Login?n=" + name + "&pw=" + passwd;
					GzrffcApplication.getRequestQueue().add(newRequest(action, url));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case ACTION_GET_FRIENDS:
			if(GzrffcApplication.user.isLogin)
				GzrffcApplication.getRequestQueue().add(newContactsRequest(GzrffcApplication.user.Id));
			break;
		default:
			break;
		}
	}

	private StringRequest newRequest(int action, String url) {
		// Only the path is logged; the query carries the credentials
		Log.i(TAG, url.split("\\?")[0]);
		// The error listener is null, so a failed request produces no broadcast. The listener
		// keeps the action code so the response can choose the broadcast.
		return new StringRequest(Request.Method.GET, url, new RequesListener(action), null);
	}
	
	private StringRequest newContactsRequest(long uid) {
		String url = "http://newdata.3g.cn/fuli/index.php/Chats/FriendList"
            	 + "?uid=" + uid;
		return new StringRequest(Request.Method.GET, url, new ContactsListener(), null);
	}

	private class RequesListener implements Response.Listener<String> {
		private int action;
		
		public RequesListener(int action) {
			this.action = action;
		}
		@Override
		public void onResponse(String response) {
			Log.i(TAG, response);
			Intent localIntent;
			switch(action) {
			case ACTION_LOGIN:
				localIntent = new Intent("com.evrotia.app.gzrffc.LOGIN")
					.putExtra("network_action", action)
					.putExtra("network_result", response);
				 LocalBroadcastManager.getInstance(GzrffcWorker.this).sendBroadcast(localIntent);
				break;
			default:
				break;
			}
		}
	}
	
	private class ContactsListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			// The anonymous TypeToken subclass keeps the generic ArrayList<Friend> type, which
			// would otherwise be erased, so JsonUtils can build Friend objects.
			Type listType = new TypeToken<ArrayList<Friend>>(){}.getType();
			ArrayList<Friend> rawFriends = JsonUtils.parseList(response, listType);
			createFriendsList(rawFriends);
		}
		
		private void createFriendsList(ArrayList<Friend> rawFriends)
		{
			ArrayList<Friend> friends = new ArrayList<>();
			ArrayList<Friend> tempFriends = new ArrayList<>();
			// A null or empty parse result sends no broadcast at all, so receivers cannot tell it
			// from a request that never answered.
			if(rawFriends != null && rawFriends.size() > 0)
			{
				for(Friend friend : rawFriends)
				{
					// Friends whose UserName is empty or only whitespace are dropped before
					// sorting.
					if(friend.UserName.trim().length() > 0){
						tempFriends.add(friend);
					}
				}
				
				for(Friend friend : tempFriends)
				{
					// createAll runs on every kept friend before the sort, so FriendComparator can
					// use whatever it fills in.
					friend.createAll(friend.UserName);
				}
				Collections.sort(tempFriends, new FriendComparator());
				friends.clear();
				for(Friend friend : tempFriends)
				{
					friends.add(friend);
				}
				ContactsUtils.groupFriends(friends);
				Intent friendIntent = new Intent("com.evrotia.app.gzrffc.FRIENDS")
						.putParcelableArrayListExtra("friends", friends);
				LocalBroadcastManager.getInstance(GzrffcWorker.this).sendBroadcast(friendIntent);
			}
		}
	}

	public static boolean tryLogin = false;
}
