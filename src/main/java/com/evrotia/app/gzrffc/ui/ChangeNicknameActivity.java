/*
 * Lets the user submit a new nickname. onClick URL-encodes the typed text, reads the stored user
 * id and queues a GET. NicknameListener treats an "OK" reply as success: it saves the unencoded
 * name in preferences and closes the screen. Any other reply shows a failure toast.
 */
package com.evrotia.app.gzrffc.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.util.PrefsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangeNicknameActivity extends BaseActivity {

	private Button submit;
	private EditText input;

	public static final String CHANGED_OK = "OK";

	/**
	 * Kept as a field so that the listener can store the name as typed rather than its encoded
	 * form.
	 */
	private String rawName = "";
	private String newName = "";
	private long uid = 0;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_change_nickname);
		submit = (Button) findViewById(R.id.nickname_submit);
		input = (EditText) findViewById(R.id.nickname_input);
	}

	@Override
	protected void initListeners() {
		submit.setOnClickListener(this);
	}

	@Override
	protected void initActions() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nickname_submit:
			try {
				rawName = input.getText().toString();
				// Encodes for use as a query value, so "a b&c" becomes "a+b%26c" and cannot break
				// the URL. UTF-8 is always supported, so the catch below is not reached in
				// practice.
				newName = URLEncoder.encode(rawName, "utf-8");
				// Defaults to 0 when no user id has been stored.
				uid = PrefsUtils.getLong(context, "user_id", 0);
				requestQueue.add(newNicknameRequest(uid, newName));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	private StringRequest newNicknameRequest(long uid, String nickname) {
		String url = "http://api.example/fuli/index.php/Chats/UpdateNiName?uid=" + uid + "&n="
				+ nickname;
		return new StringRequest(Method.GET, url, new NicknameListener(), null);
	}

	private class NicknameListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			// The comparison ignores case, so "ok" also counts as success, while any other body,
			// including an empty one, is a failure.
			if (CHANGED_OK.equalsIgnoreCase(response)) {
				Toast.makeText(context, R.string.change_nickname_ok,
						Toast.LENGTH_SHORT).show();
				PrefsUtils
						.putString(context, "user_nickname", rawName);
				finish();
			} else {
				Toast.makeText(context, R.string.change_nickname_failed,
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
