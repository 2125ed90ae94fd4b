/*
 * Posts a chat message typed by the user, either under the logged-in user's id or anonymously with
 * uid 0. initActions relabels the register button as send when GzrffcApplication.user is logged
 * in. onClick either posts with the stored user_id or opens RegisterActivity. newSendRequest sends
 * the fields as POST form parameters, and SendListener logs the reply, shows a toast and closes
 * the activity.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.util.PrefsUtils;

import java.util.HashMap;
import java.util.Map;

public class SendSpeechActivity extends BaseActivity {

	private Button register;
	private Button send;
	private EditText editContent;

	/**
	 * These fields are filled in onClick and passed to newSendRequest. In this code cid and type
	 * are always 0.
	 */
	private long uid;
	private long cid;
	private String content;
	private int type;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_send_speech);
		register = (Button) findViewById(R.id.speech_to_register);
		send = (Button) findViewById(R.id.send_with_anonym);
		editContent = (EditText) findViewById(R.id.edit_speech);
	}

	@Override
	protected void initListeners() {
		register.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	@Override
	protected void initActions() {
		// The same button serves as both register and send, so its label follows the login state
		// when the activity starts.
		if (GzrffcApplication.user.isLogin) {
			register.setText(R.string.send);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.speech_to_register:
			if (GzrffcApplication.user.isLogin) {
				// Reads the logged-in user's id from preferences, with 0 if none is stored.
				uid = PrefsUtils.getLong(context, "user_id", 0);
				cid = 0l;
				content = editContent.getText().toString();
				type = 0;
				requestQueue.add(newSendRequest(uid, cid, content, type));
			}else{
				// Without a login, this button opens registration and sends nothing.
				startActivity(new Intent(this, RegisterActivity.class));
			}
			break;
		case R.id.send_with_anonym:
			// Anonymous sending always uses uid 0.
			uid = 0l;
			cid = 0l;
			content = editContent.getText().toString();
			type = 0;
			requestQueue.add(newSendRequest(uid, cid, content, type));
			break;
		default:
			break;
		}
	}

	/**
	 * The parameters are final so that the anonymous subclass can read them in getParams, which
	 * Volley calls when it builds the POST body.
	 */
	private StringRequest newSendRequest(final long uid, final long cid,
			final String content, final int type) {
		return new StringRequest(Request.Method.POST,
				"http://newdata.example/fuli/index.php/Chats/UserChat?cid=0&",
				new SendListener(), null) {

			// Volley form-encodes this map as the request body. Numbers become strings by
			// concatenation with an empty string.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("uid", uid + "");
				hashMap.put("cid", cid + "");
				hashMap.put("con", content);
				hashMap.put("ty", type + "");
				return hashMap;
			}
		};
	}

	private class SendListener implements Response.Listener<String> {

		@Override
		public void onResponse(String content) {
			// Runs on any successful response: it logs the raw reply and closes the screen without
			// inspecting the content.
			Log.i(TAG, content);
			Toast.makeText(context, "\ufffd\u047e\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
