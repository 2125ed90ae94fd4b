/*
 * Lets the user accept or reject a friend invitation passed in as the Parcelable "invitation"
 * extra. initActions shows the inviter's name, message and avatar, or disables both buttons when
 * the extra is absent. Each button queues a GET request with the current user's Id, the inviter's
 * FriendId and a flag. On any response the listener records the invitation Id in
 * GzrffcApplication.readIds, sets RESULT_OK and finishes.
 */
package com.evrotia.app.gzrffc.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Invitation;
import com.evrotia.app.gzrffc.view.RoundedImageView;

public class ContactsAuthActivity extends BaseActivity {
	/**
	 * Values sent as the flg query parameter: 1 accepts, 2 rejects.
	 */
	public static final int RESPONSE_ACCEPT = 1;
	public static final int RESPONSE_REJECT = 2;
	private Invitation invitation;
	private TextView nameView, msgView;
	private RoundedImageView headView;
	private Button accept, reject;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_contacts_auth);
		accept = (Button) findViewById(R.id.contacts_auth_accept);
		reject = (Button) findViewById(R.id.contacts_auth_reject);
		nameView = (TextView) findViewById(R.id.contacts_auth_name);
		msgView = (TextView) findViewById(R.id.contacts_auth_message);
		headView = (RoundedImageView) findViewById(R.id.contacts_head);
	}

	@Override
	protected void initListeners() {
		accept.setOnClickListener(this);
		reject.setOnClickListener(this);
	}

	@Override
	protected void initActions() {
		invitation = getIntent().getParcelableExtra("invitation");
		if (invitation != null) {
			nameView.setText(invitation.FriendName);
			msgView.setText(invitation.Content);
			imageLoader.displayImage(invitation.FriendHead, headView);
		} else {
			// Disabled buttons deliver no clicks, so onClick, which reads invitation.FriendId, is
			// not reached through them when the extra is missing.
			accept.setEnabled(false);
			reject.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contacts_auth_accept:
			requestQueue.add(newResponseRequest(GzrffcApplication.user.Id, invitation.FriendId, RESPONSE_ACCEPT));
			break;
		case R.id.contacts_auth_reject:
			requestQueue.add(newResponseRequest(GzrffcApplication.user.Id, invitation.FriendId, RESPONSE_REJECT));
			break;
		}
	}

	/**
	 * The URL is built by plain concatenation; for uid 7, fid 42 and RESPONSE_ACCEPT the query is
	 * uid=7&fid=42&flg=1.
	 */
	private StringRequest newResponseRequest(long uid, long fid, int flg) {
		String url = "http://api.example/fuli/index.php/Chats/ResponseFriend?uid=" + uid + "&fid=" + fid + "&flg="
				+ flg;
		return new StringRequest(Request.Method.GET, url, new ResponseListener(), null);
	}

	private class ResponseListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			Log.i(TAG, response);
			Toast.makeText(context, R.string.auth_ok, Toast.LENGTH_SHORT).show();
			// Records the invitation's Id in the application-wide readIds before returning
			// RESULT_OK to the launching activity.
			GzrffcApplication.readIds.add(invitation.Id);
			ContactsAuthActivity.this.setResult(RESULT_OK);
			ContactsAuthActivity.this.finish();
		}
	}
}
