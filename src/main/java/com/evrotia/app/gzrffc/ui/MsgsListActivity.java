/*
 * Shows the signed-in user's chat list and opens a private chat for a tapped row. initActions puts
 * the adapter over the shared messages list and queues a GET for the user's chats.
 * MessagesListener swaps the list contents when the reply holds at least one message, then posts
 * UPDATE_MESSAGES to MessageHandler, which refreshes the adapter only while the activity is still
 * alive. A tapped row passes the current user's id and the row's user id, image and name to
 * PrivateChatActivity.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.MessageAdapter;
import com.evrotia.app.gzrffc.bean.Message;
import com.evrotia.app.gzrffc.util.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 
 * 每一条消息的展示界面
 */
public class MsgsListActivity extends BaseActivity {

	private ListView listView;
	
	/**
	 * Shared by the adapter and MessagesListener; only its contents change, through clear and
	 * addAll, so the adapter always holds the same list object.
	 */
	private ArrayList<Message> messages = new ArrayList<Message>();
	
	private MessageAdapter adapter;
	
	/**
	 * Tag that MessagesListener sends and handleMessage matches; it carries no other meaning.
	 */
	private static final int UPDATE_MESSAGES = 273;
	
	private MessageHandler handler;
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_msgs);
		listView = (ListView) findViewById(R.id.conversations);
	}

	@Override
	protected void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter's item for the row, which is cast straight to Message.
				Message msg = (Message) parent.getItemAtPosition(position);
				Intent intent = new Intent(context,PrivateChatActivity.class);
				intent.putExtra("uid", GzrffcApplication.user.Id);
				intent.putExtra("fid", msg.UserId);
				intent.putExtra("fimg", msg.HeadImage);
				intent.putExtra("fname", msg.UserName);
				startActivity(intent);
			}
			
		});
	}

	@Override
	protected void initActions() {
		// The handler must exist before the request is queued, because MessagesListener calls
		// handler.sendEmptyMessage when the reply arrives.
		handler = new MessageHandler(this);
		adapter = new MessageAdapter(this,messages);
		// Uses listView, so it relies on initViews having already run.
		listView.setAdapter(adapter);
		requestQueue.add(newMessagesRequest(GzrffcApplication.user.Id));
	}

	@Override
	public void onClick(View v) {
		
	}
	
	private StringRequest newMessagesRequest(long uid){
		String url = "http://api.example/fuli/index.php/Chats/LoadChatList?uid=" + uid;
		return new StringRequest(Request.Method.GET, url, new MessagesListener(), null);
	}
	
	private class MessagesListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			Log.i(TAG, response);
			ArrayList<Message> tempMsgs = JsonUtils.parseList(response, new TypeToken<ArrayList<Message>>(){}.getType());
			// A null or empty parse result keeps the old rows on screen.
			if(tempMsgs!=null&&tempMsgs.size()>0){
				messages.clear();
				messages.addAll(tempMsgs);
				handler.sendEmptyMessage(UPDATE_MESSAGES);
			}
		}
		
	}

	
	private static class MessageHandler extends Handler {

		/**
		 * A weak reference lets the activity be collected while a message is still pending;
		 * handleMessage then finds null and drops it.
		 */
		private WeakReference<MsgsListActivity> mActivity;

		public MessageHandler(MsgsListActivity activity) {
			mActivity = new WeakReference<MsgsListActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			MsgsListActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case UPDATE_MESSAGES:
					activity.adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
}
