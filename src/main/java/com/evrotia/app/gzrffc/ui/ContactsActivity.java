/*
 * Lists the user's friends, starting from the copy cached in GzrffcApplication.mFriends and then
 * replacing it with a list from the server. The response is stripped of blank names, each friend
 * gets createAll, and the list is sorted with FriendComparator and grouped by ContactsUtils. It is
 * then written back to the application cache before CAHandler tells the adapter to redraw. Typing
 * in the search box builds a new adapter over either the matches or the full list, and tapping a
 * row opens a private chat with that friend.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.FriendsBrowseAdapter;
import com.evrotia.app.gzrffc.bean.Friend;
import com.evrotia.app.gzrffc.util.ContactsUtils;
import com.evrotia.app.gzrffc.util.FriendComparator;
import com.evrotia.app.gzrffc.util.JsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ContactsActivity extends BaseActivity {

	private Button checkMsgs, checkInvitations;
	private EditText searchEditText;
	private ListView listView;
	/**
	 * Full-size view added over the content and hidden; ListView shows it while its adapter is
	 * empty.
	 */
	private View empty;

	private FriendsBrowseAdapter adapter;
	private ArrayList<Friend> friends = new ArrayList<Friend>();
	/**
	 * Holds either search output or, when the box is empty, the same object as friends.
	 */
	private ArrayList<Friend> results = new ArrayList<Friend>();

	private CAHandler mHandler;

	private static class CAHandler extends Handler {
		/**
		 * The only code this handler acts on; other codes are ignored.
		 */
		public static final int UPDATE_FRIENDS = 0x111;

		private WeakReference<ContactsActivity> mActivity;

		public CAHandler(ContactsActivity activity) {
			mActivity = new WeakReference<ContactsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ContactsActivity activity = mActivity.get();
			switch (msg.what) {
			case UPDATE_FRIENDS:
				activity.adapter.notifyDataSetChanged();
			default:
				break;
			}
		}

	};

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_contacts_browse);

		checkMsgs = (Button) findViewById(R.id.check_new_msg);
		checkInvitations = (Button) findViewById(R.id.check_invitations);
		searchEditText = (EditText) findViewById(R.id.search);
		listView = (ListView) findViewById(R.id.contacts);
		// Inflated without a parent, then attached by addContentView so it can cover the list
		// area.
		empty = View.inflate(this, R.layout.no_matched_result, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addContentView(empty, params);
		empty.setVisibility(View.GONE);
		listView.setEmptyView(empty);
	}

	@Override
	protected void initListeners() {
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					// The query is upper-cased with the Chinese locale before matching, so "zh"
					// searches as "ZH".
					results = ContactsUtils.search(s.toString().toUpperCase(
							Locale.CHINESE), friends);
				} else {
					results = friends;
				}
				// Each text change replaces the adapter instead of updating the old one, so later
				// notifications reach only the newest adapter.
				adapter = new FriendsBrowseAdapter(context, results);
				listView.setAdapter(adapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Friend f = (Friend) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, PrivateChatActivity.class);
				// Uses the same extra keys that ChatMActivity passes to PrivateChatActivity.
				intent.putExtra("uid", GzrffcApplication.user.Id);
				intent.putExtra("fid", f.UserId);
				intent.putExtra("fimg", f.HeadImage);
				intent.putExtra("fname", f.UserName);
				startActivity(intent);
			}
		});
		checkMsgs.setOnClickListener(this);
		checkInvitations.setOnClickListener(this);
		findViewById(R.id.activity_topright_button).setOnClickListener(this);
	}

	@Override
	protected void initActions() {
		mHandler = new CAHandler(this);
		// Checked once at start; the invitations button stays hidden for this screen's lifetime if
		// there were none then.
		if (GzrffcApplication.mInvitations.size() == 0) {
			checkInvitations.setVisibility(View.GONE);
		}
		if (GzrffcApplication.mFriends.size() > 0) {
			// Shows the cached friends right away, before the server answers.
			for (Friend f : GzrffcApplication.mFriends) {
				friends.add(f);
			}
		}
		adapter = new FriendsBrowseAdapter(this, friends);
		listView.setAdapter(adapter);
		// A zero user id sends no request and leaves only the cached list.
		if (GzrffcApplication.user.Id == 0) {
			Toast.makeText(this, R.string.you_do_not_login, Toast.LENGTH_LONG)
					.show();
		} else {
			requestQueue.add(newContactsRequest(GzrffcApplication.user.Id));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_new_msg:
			Intent msgIntent = new Intent(this, MsgsListActivity.class);
			startActivity(msgIntent);
			break;
		case R.id.check_invitations:
			Intent intent = new Intent(this, InvitationsActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_topright_button:
			startActivity(new Intent(this, ContactsInviteActivity.class));
			break;
		default:
			break;
		}
	}

	private class ContactsListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			ArrayList<Friend> rawFriends = JsonUtils.parseList(response,
					new TypeToken<ArrayList<Friend>>() {
					}.getType());
			createFriendsList(rawFriends);
		}

		private void createFriendsList(ArrayList<Friend> rawFriends) {
			ArrayList<Friend> tempFriends = new ArrayList<Friend>();
			// An empty or unparsable response changes nothing, not even the cache. Friends whose
			// UserName is blank after trimming are dropped, and createAll runs on every remaining
			// friend before sorting.
			if (rawFriends != null && rawFriends.size() > 0) {
				for (Friend f : rawFriends) {
					if (f.UserName.trim().length() > 0) {
						tempFriends.add(f);
					}
				}
				for (Friend f : tempFriends) {
					f.createAll(f.UserName);
				}
				Collections.sort(tempFriends, new FriendComparator());
				friends.clear();
				for (Friend f : tempFriends) {
					friends.add(f);
				}
				// Grouping runs on the sorted list, then the application cache is cleared and
				// refilled with the same Friend objects.
				ContactsUtils.groupFriends(friends);
				GzrffcApplication.mFriends.clear();
				for (Friend f : friends) {
					GzrffcApplication.mFriends.add(f);
				}
				mHandler.obtainMessage(CAHandler.UPDATE_FRIENDS)
						.sendToTarget();
			}
		}
	}

	private StringRequest newContactsRequest(long uid) {
		String url = "http://newdata.example/fuli/index.php/" + "Chats/FriendList?" + "uid=" + uid;
		// No error listener is given, so a failed request leaves the cached list as the only
		// content.
		return new StringRequest(Method.GET, url, new ContactsListener(), null);
	}
}
