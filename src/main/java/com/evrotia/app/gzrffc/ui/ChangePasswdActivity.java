/*
 * Lets a logged-in user change the password. initActions loads the stored user id and password,
 * and onClick checks the three inputs locally before queuing a GET that carries all of them.
 * ChangePWListener parses the JSON reply into Msg, saves the new password on success and shows the
 * server's message.
 */
package com.evrotia.app.gzrffc.ui;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.PrefsUtils;

public class ChangePasswdActivity extends BaseActivity {

	private Button submit;
	private EditText oldInput;
	private EditText newInput;
	private EditText reInput;

	private String opw = "";
	private String npw = "";
	private String cpw = "";
	private long uid;
	private String passwd;

	/**
	 * Shape of the server reply: mid is the result code, where OK (1) means the change succeeded,
	 * and mes is the text shown to the user.
	 */
	private class Msg {
		public static final int OK = 1;
		public int mid;
		public String mes;
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_change_passwd);
		submit = (Button) findViewById(R.id.change_passwd_submit);
		oldInput = (EditText) findViewById(R.id.old_passwd);
		newInput = (EditText) findViewById(R.id.new_passwd);
		reInput = (EditText) findViewById(R.id.repeate_passwd);
	}

	@Override
	protected void initListeners() {
		submit.setOnClickListener(this);
	}

	@Override
	protected void initActions() {
		uid = PrefsUtils.getLong(context, "user_id", 0);
		passwd = PrefsUtils.getString(context, "user_passwd", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_passwd_submit:
			opw = oldInput.getText().toString();
			npw = newInput.getText().toString();
			cpw = reInput.getText().toString();
			// Checks run in order and only the first failure is reported: a blank stored password
			// means not logged in, then any blank field, then a wrong old password, then a
			// mismatched confirmation. Example: a wrong old password together with mismatched new
			// ones reports only the wrong password.
			if (passwd.trim().length() == 0) {
				Toast.makeText(context, R.string.you_do_not_login,
						Toast.LENGTH_SHORT).show();
			} else if (opw.trim().length() == 0 || npw.trim().length() == 0
					|| cpw.trim().length() == 0) {
				Toast.makeText(context, R.string.passwd_can_not_be_empty,
						Toast.LENGTH_SHORT).show();
			} else if (!passwd.equals(opw) || !npw.equals(cpw)) {
				if (!passwd.equals(opw)) {
					Toast.makeText(context, R.string.passwd_is_wrong,
							Toast.LENGTH_SHORT).show();
				} else {
					if (!npw.equals(cpw)) {
						Toast.makeText(context, R.string.passwd_not_match,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				requestQueue.add(newChangePWRequest(uid, opw, npw, cpw));
			}
			break;
		default:
			break;
		}
	}

	private StringRequest newChangePWRequest(long uid, String opw, String npw,
			String cpw) {
		String url = "http://api.example/fuli/index.php/Chats/UpdatePassword?uid=" + uid + "&opw="
				+ Uri.encode(opw) + "&npw=" + Uri.encode(npw) + "&cpw=" + Uri.encode(cpw);
		return new StringRequest(Method.GET, url,
				new ChangePWListener(), null);
	}

	private class ChangePWListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			Log.i(TAG, response);
			Msg msg = JsonUtils.parseObject(response, Msg.class);
			// An unparseable reply shows nothing, while any parsed reply shows its message whether
			// or not the change succeeded.
			if (msg != null) {
				if (msg.mid == Msg.OK) {
					// Keeps the stored password in step with the server, so later checks compare
					// against the new one.
					PrefsUtils.putString(context, "user_passwd", npw);
				}
				Toast.makeText(context, msg.mes, Toast.LENGTH_SHORT).show();

			}
		}

	}

}
