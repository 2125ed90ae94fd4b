/*
 * Shows one prospective contact's avatar and name, taken from the launching intent, and sends them
 * a friend request with a typed message. initActions reads the fid, fimg and fname extras into the
 * views that initViews built, so it relies on initViews having run first. Tapping submit
 * URL-encodes the message and queues a GET request with the current user's Id, fid and the
 * message. The response listener then shows a toast and closes the screen.
 */
package com.evrotia.app.gzrffc.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.view.RoundedImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

public class ContactsAddingActivity extends BaseActivity {
	private RoundedImageView head;
	private TextView name;
	private EditText msg;
	private Button submit;
	/**
	 * Stays 0 when the intent has no fid extra, because initActions passes 0 as the getLongExtra
	 * default.
	 */
	private long fid = 0l;
	private String fimg = "";
	private String fname = "";

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_contacts_adding);
		submit = (Button) findViewById(R.id.contacts_adding_submit);
		head = (RoundedImageView) findViewById(R.id.contacts_head);
		name = (TextView) findViewById(R.id.contacts_name);
		msg = (EditText) findViewById(R.id.contacts_adding_input_content);
	}

	@Override
	protected void initListeners() {
		submit.setOnClickListener(this);
	}

	@Override
	protected void initActions() {
		fid = this.getIntent().getLongExtra("fid", 0);
		fimg = this.getIntent().getStringExtra("fimg");
		fname = this.getIntent().getStringExtra("fname");
		// The avatar is loaded only for a non-blank URL; otherwise the head view keeps what the
		// layout gives it.
		if (StringUtils.isNotBlank(fimg)) {
			imageLoader.displayImage(fimg, head);
		}
		name.setText(fname);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contacts_adding_submit:
			String content;
			try {
				// UTF-8 URL encoding keeps spaces, ampersands and non-ASCII text from splitting
				// the query string; for example "hi & bye" becomes "hi+%26+bye".
				content = URLEncoder.encode(msg.getText().toString(), "utf-8");
				requestQueue.add(newAddingContactsRequest(GzrffcApplication.user.Id, fid, content));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private StringRequest newAddingContactsRequest(long uid, long fid, String content) {
		String url = "http://api.example/fuli/index.php/Chats/RequestFriend?&uid=" + uid + "&fid=" + fid + "&con="
				+ content;
		Log.i(TAG, url);
		return new StringRequest(Request.Method.GET, url, new AddingContactsListener(), null);
	}

	private class AddingContactsListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			Toast.makeText(context, R.string.request_has_send, Toast.LENGTH_LONG).show();
			Log.i(TAG, response);
			// Any response counts as success here; its text is only logged.
			ContactsAddingActivity.this.finish();
		}
	}
}
