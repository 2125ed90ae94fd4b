/*
 * Registers a new account from a nickname, phone number, password and confirmation, using
 * BaseActivity's hooks to build the views and listeners. On submit it URL-encodes the nickname,
 * checks the phone number with RegisterUtils.isMobileNum and queues a GET request on the inherited
 * requestQueue. RegisterListener parses the reply into a RegisterBean. If the reply holds a user,
 * that user becomes the logged-in application user and is saved to prefs, and the activity
 * finishes with RESULT_OK.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.RegisterBean;
import com.evrotia.app.gzrffc.bean.User;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.PrefsUtils;
import com.evrotia.app.gzrffc.util.RegisterUtils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterActivity extends BaseActivity {
	
	private EditText name;
	private EditText phone;
	private EditText passwd;
	private EditText repasswd;
	private Button submit;
	private Button login;
	
	/**
	 * Holds the last submitted values; pw is read again in RegisterListener, so it carries the
	 * typed password over to the async response.
	 */
	private String mb, pw, cpw, n;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_register);
		name = (EditText) findViewById(R.id.register_nickname);
		phone = (EditText) findViewById(R.id.register_phone);
		passwd = (EditText) findViewById(R.id.register_set_passwd);
		repasswd = (EditText) findViewById(R.id.register_confirm_passwd);
		submit = (Button) findViewById(R.id.register_submit);
		login = (Button) findViewById(R.id.goto_login);
	}

	@Override
	protected void initListeners() {
		submit.setOnClickListener(this);
		login.setOnClickListener(this);
	}

	@Override
	protected void initActions() {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_submit:
			try {
				//名字需要编码
				n = URLEncoder.encode(name.getText().toString(), "");
				mb = phone.getText().toString();
				pw = passwd.getText().toString();
				cpw = repasswd.getText().toString();
				
				// Only the phone number is checked here; the password and confirmation are not
				// compared and both go into the request.
				if(RegisterUtils.isMobileNum(mb)){
					requestQueue.add(newRegisterRequest(n, mb, pw, cpw));
				}else{
					Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case R.id.goto_login:
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// Finishing here removes the register screen, so Back from LoginActivity does not
			// return to it.
			finish();
			break;
		default:
			break;
		}
	}
	
	private StringRequest newRegisterRequest(String n, String mb, String pw, String cpw){
		String url = ""+n+""+mb+""+pw+""+cpw;
		return new StringRequest(Request.Method.GET, url, new RegisterListener(), null);
	}
	
	private class RegisterListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			RegisterBean registerBean = JsonUtils.parseObject(response, RegisterBean.class);
			if(registerBean!=null){
				if(registerBean.user!=null&&registerBean.user.size()>0){
					// Only the first user in the list is used.
					User user = registerBean.user.get(0);
					Log.i(TAG, user.Name+"");
					Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					// The typed password is attached to the user before it is stored, so the saved
					// prefs hold it.
					user.Passwd = RegisterActivity.this.pw;
					GzrffcApplication.user = user;
					GzrffcApplication.user.isLogin = true;
					PrefsUtils.saveUserPrefs(context, user);
					// RESULT_OK tells the activity that started this one that registration
					// succeeded and the user is now logged in.
					setResult(RESULT_OK);
					RegisterActivity.this.finish();
				}else{
					Toast.makeText(context, ""+registerBean.mes, Toast.LENGTH_LONG).show();
					// Needs GzrffcApplication.user to be non-null here, because only the flag is
					// changed, not the object.
					GzrffcApplication.user.isLogin = false;
				}
			}
		}
	}
}
