/*
 * Collects a comment for the item given by the "kid" extra and sends it with a GET request, with
 * the text and a fixed sender name both URL-encoded as UTF-8. On success the typed text goes back
 * to the caller as the "content" extra with RESULT_OK, and the screen closes. On failure only a
 * toast appears and the screen stays open.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommentActivity extends BaseActivity {

	private Button submit;

	private EditText content;

	private int kid = 0;
	/**
	 * Sender name sent with every comment, encoded the same way as the text.
	 */
	private String user = "3G\ufffd\ufffd\ufffd\ufffd";
	/**
	 * Kept as a field so the success listener can return the text as typed rather than its encoded
	 * form.
	 */
	private String ctx = "";

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_make_comment);
		submit = (Button) findViewById(R.id.comment_submit);
		content = (EditText) findViewById(R.id.comment_input_content);
	}

	@Override
	protected void initListeners() {
		submit.setOnClickListener(this);
	}

	@Override
	protected void initActions() {
		// Defaults to 0 when the extra is missing, and the request then goes out with kid 0.
		kid = getIntent().getIntExtra("kid", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_submit:
			ctx = content.getText().toString();
			// Whitespace-only input is refused, but accepted text is sent untrimmed.
			if (ctx.trim().length() == 0) {
				Toast.makeText(this, R.string.not_input_any_words,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					Toast.makeText(CommentActivity.this, R.string.sending,
							Toast.LENGTH_SHORT).show();
					// Encoding first keeps characters such as &, = and spaces in the text from
					// breaking the query string.
					requestQueue.add(newAddCommentRequest(
							kid,
							URLEncoder.encode(ctx, "utf-8"),
							URLEncoder.encode(user, "utf-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		default:
			break;
		}

	}

	/**
	 * ctx and user must already be encoded because they are concatenated into the query unchanged.
	 */
	private StringRequest newAddCommentRequest(long kid, String ctx,
			String user) {
		return new StringRequest(
				Method.GET,
				"http://newdata.example/fuli/Index.php/Fuli/AddComment?&kid="
						+ kid + "&cxt=" + ctx + "&user=" + user,
				new AddCommentListener(), new ErrorCommentListener());
	}

	private class ErrorCommentListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(CommentActivity.this, R.string.post_comment_failed,
					Toast.LENGTH_SHORT).show();
		}

	}

	private class AddCommentListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			Toast.makeText(CommentActivity.this, R.string.post_comment_succees,
					Toast.LENGTH_SHORT).show();
			// Only the extras matter here, since the result goes back to whichever activity
			// started this one.
			Intent data = new Intent(CommentActivity.this,
					PhotoCommentActivity.class);
			data.putExtra("content", ctx);
			setResult(RESULT_OK, data);
			finish();
		}
	}

}
