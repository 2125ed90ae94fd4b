/*
 * Resets the password for the account whose name arrives in the "name" intent extra. initActions
 * reads that name, and the submit handler URL-encodes both password fields and sends a GET request
 * only when both are non-blank and equal. ResetPWListener shows the raw server reply as a toast
 * and closes the screen.
 */
package com.evrotia.app.gzrffc.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

public class ResetPasswdActivity extends BaseActivity {
	
	private EditText npw;
	private EditText cpw;
	private Button submit;
	/**
	 * Start as empty strings and are overwritten on each submit.
	 */
	String newPasswd = "";
	String repeatPasswd = "";
	String name = "";

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_reset_passwd);
		npw = (EditText) findViewById(R.id.new_passwd);
		cpw = (EditText) findViewById(R.id.repeate_passwd);
		submit = (Button) findViewById(R.id.reset_passwd_submit);
	}

	@Override
	protected void initListeners() {
		submit.setOnClickListener(this);
	}

	@Override
	protected void initActions() {
		// Returns null if the extra is missing, and the null is then put into the URL as "null".
		name = getIntent().getStringExtra("name");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_passwd_submit:
			try {
				newPasswd = URLEncoder.encode(npw.getText().toString(), "utf-8");
				repeatPasswd = URLEncoder.encode(cpw.getText().toString(), "utf-8");
				// Encoding gives the same output for the same input, so comparing the encoded
				// forms matches comparing what was typed: "abc" and "abd" send nothing. A blank or
				// mismatched entry does nothing at all, with no message.
				if(StringUtils.isNotBlank(newPasswd)&&StringUtils.isNotBlank(repeatPasswd)&&newPasswd.equals(repeatPasswd)){
					requestQueue.add(newResetRequest(name, newPasswd, repeatPasswd));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	private StringRequest newResetRequest(String n, String pw, String cpw) {
		String url = "http://data.app.example/fuli/index.php/Chats/ResetPassword?n=" + n + "" + pw + "" + cpw;
		return new StringRequest(Request.Method.GET, url, new ResetPWListener(),
				null);
	}
	
	private class ResetPWListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			Log.i(TAG, response);
			// The response text is shown as is, whatever it says.
			Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
			//关闭重置密码窗口
			finish();
		}
	}
}
