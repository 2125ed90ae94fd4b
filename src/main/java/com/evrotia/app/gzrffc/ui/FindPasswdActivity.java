/*
 * Checks a password-recovery security code for the account name passed in the "name" extra. A
 * 90-second countdown starts on entry and again after each resend, and the resend link is not
 * clickable while it runs. Submitting sends the name and the typed code. Only a response equal to
 * "OK", ignoring case, opens ResetPasswdActivity with the same name and closes this screen.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.R;

public class FindPasswdActivity extends BaseActivity {
	/**
	 * 90 * 1000 ms gives a 90-second wait; with ticks every DURATION of 500 ms, the seconds label
	 * is refreshed twice a second.
	 */
	private static final long TIME = 90 * 1000;
	private static final long DURATION = 500;
	private TextView resend, time;
	private Button submit;
	private EditText input;

	private CountDownTimer timer;

	/**
	 * name is read once in initActions and reused by both the resend and the submit requests.
	 */
	private String name = "", code = "";

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_find_passwd);
		input = (EditText) findViewById(R.id.auth_code);
		resend = (TextView) findViewById(R.id.resend_auth_code);
		time = (TextView) findViewById(R.id.time);
		submit = (Button) findViewById(R.id.find_passwd_submit);
	}

	@Override
	protected void initListeners() {
		resend.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	protected void initActions() {
		name = getIntent().getStringExtra("name");
		startCountDown();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resend_auth_code:// 发送验证码
			requestQueue.add(newAuthCodeRequest(name));
			resend.setText(R.string.resend_auth_code_hint);
			resend.setClickable(false);
			time.setVisibility(View.VISIBLE);
			// startCountDown cancels any running timer first, so repeated resends never leave two
			// timers updating the label.
			startCountDown();
			break;
		case R.id.find_passwd_submit:// 提交
			code = input.getText().toString();
			requestQueue.add(newFindRequest(name, code));
			Toast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05a4\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			break;
		}

	}

	private StringRequest newFindRequest(String name, String code) {
		// Uri.encode escapes the typed code, so an & or a space in it stays inside the cd
		// parameter.
		String url = "http://api.example/fuli/index.php/Chats/SubmitSecurityCode?n=" + name + "&cd=" + Uri.encode(code);
		// Only the path is logged; the query carries the security code
		Log.i(TAG, url.split("\\?")[0]);
		return new StringRequest(Request.Method.GET, url, new ResultListener(), null);
	}

	private class ResultListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			Log.i(TAG, response);
			// Every response is shown to the user, but only "OK" moves on; any other text leaves
			// this screen open for another try.
			Toast.makeText(context, response, Toast.LENGTH_LONG).show();
			if ("OK".equalsIgnoreCase(response)) {
				Intent new_pwd = new Intent(context, ResetPasswdActivity.class);
				new_pwd.putExtra("name", name);
				startActivity(new_pwd);
				finish();
			}
		}
	}

	private StringRequest newAuthCodeRequest(String name) {
		String url = "http://api.example/fuli/index.php/Chats/SendSecurityCode?n=" + name;
		return new StringRequest(Request.Method.GET, url, new AuthCodeListener(), null);
	}

	private class AuthCodeListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			Log.i(TAG, response);
		}
	}

	private void startCountDown() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new CountDownTimer(TIME, DURATION) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 89,600 ms left shows "89".
				time.setText(millisUntilFinished / 1000 + "");
			}

			@Override
			public void onFinish() {
				// When the time runs out, the resend link is restored and made clickable again,
				// and the seconds label is hidden.
				resend.setText(R.string.resend_auth_code);
				resend.setClickable(true);
				time.setVisibility(View.GONE);
			}
		};
		timer.start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops onTick and onFinish from touching views after the activity is
		// gone.
		timer.cancel();
		super.onDestroy();
	}
}
