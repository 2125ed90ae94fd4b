/*
 * Logs a user in through a GET request with the typed account and password, and can request a
 * security code for password recovery. onClick encodes the fields and queues the request.
 * LoginListener treats a parsed user with a positive Id as success: it attaches the typed
 * password, hands the user to UserUtils.login and closes; any other reply marks the global user as
 * logged out. The recovery path sends the code request and opens FindPasswdActivity at once,
 * without waiting for the reply.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.User;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.util.UserUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends BaseActivity {

    private EditText account;
    private EditText passwd;
    private Button submit;
    private TextView find;

    private String userAccount;
    private String userPasswd;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_login);
        account = (EditText) findViewById(R.id.login_user_name);
        passwd = (EditText) findViewById(R.id.login_user_passwd);
        submit = (Button) findViewById(R.id.login_submit);
        find = (TextView) findViewById(R.id.find_passwd);
    }

    @Override
    protected void initListeners() {
        submit.setOnClickListener(this);
        find.setOnClickListener(this);
    }

    @Override
    protected void initActions() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_submit :
                try {
                    // Both fields are URL-encoded as UTF-8 for the query, e.g. "a b" becomes
                    // "a+b"; userPasswd keeps the raw text because LoginListener copies it onto
                    // the user.
                    userAccount = URLEncoder.encode(account.getText().toString(), "utf-8");
                    userPasswd = passwd.getText().toString();
                    requestQueue.add(newLoginRequest(userAccount, URLEncoder.encode(userPasswd, "utf-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.find_passwd :
                try {
                    userAccount = URLEncoder.encode(account.getText().toString(), "utf-8");
                    // The blank check uses the raw text, so an account of only spaces shows the
                    // empty-account toast.
                    if (StringUtils.isNotBlank(account.getText().toString())) {
                        // FindPasswdActivity receives the encoded account name.
                        requestQueue.add(newAuthCodeRequest(userAccount));
                        startActivity(new Intent(this, FindPasswdActivity.class).putExtra("name",
                                userAccount));
                    } else {
                        Toast.makeText(context, R.string.account_can_not_be_empty,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private StringRequest newLoginRequest(String name, String passwd) {
        String url = "http://api.example/fuli/index.php/Chats/Login?"
                + "n=" + name
                + "&pw=" + passwd;
        return new StringRequest(Request.Method.GET, url, new LoginListener(), new LoginErrorListener());
    }

    private class LoginListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            User user = JsonUtils.parseObject(response, User.class);
            // A failed parse or an Id of 0 or below counts as a failed login.
            if (user != null && user.Id > 0) {
                Toast.makeText(context,
                        LoginActivity.this.getResources().getString(R.string.login_succeeded),
                        Toast.LENGTH_SHORT).show();
                user.Passwd = userPasswd;
                UserUtils.login(context, user);
                finish();
            } else {
                Toast.makeText(context, R.string.login_failed_hint, Toast.LENGTH_LONG).show();
                // Makes the global user read as logged out after a failed attempt.
                GzrffcApplication.user.isLogin = false;
            }
        }

    }

    private class LoginErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Network or server errors show a separate message from a rejected login.
            Toast.makeText(context, R.string.login_failed, Toast.LENGTH_LONG).show();
        }

    }

    private StringRequest newAuthCodeRequest(String name) {
        String url = "http://api.example/fuli/index.php/Chats/SendSecurityCode?"
                + "n=" + name;
        return new StringRequest(Request.Method.GET, url, new AuthCodeListener(), null);
    }

    private class AuthCodeListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            // The reply is only logged; recovery continues in FindPasswdActivity whatever it
            // contains.
            Log.i(TAG, response);
        }

    }
}
