/*
 * Lets the user edit the text and preview the picture before posting. initViews, initListeners and
 * initActions must run in that order, since each uses the views the first sets up. Send checks the
 * text, shows loadingDialog and calls upload on a new thread. upload reports to a ShareListener,
 * which moves to the main thread to dismiss the dialog and either close the screen or leave it
 * open.
 */
package com.evrotia.app.gzrffc.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.util.weibo.RequestListener;
import com.evrotia.app.gzrffc.util.weibo.WeiboHttpException;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 分享到微博: the text ("status") and the picture ("pic", a file path) the caller passed, posted
 * together as one multipart request.
 */
public class WeiboShareActivity extends BaseActivity {

	private static final String UPLOAD_URL = "http://api.weibo.example/2/statuses/upload.json";
	// 微博字数上限
	private static final int MAX_LENGTH = 140;

	private Button cancel, send;
	private EditText content;
	private TextView currentLength;
	private ImageView screenShot;
	/**
	 * File path of the picture, read once in initActions and sent with every upload.
	 */
	private String pic;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_share);
		cancel = (Button) findViewById(R.id.cancle_sending_weibo);
		send = (Button) findViewById(R.id.weibo_send);
		content = (EditText) findViewById(R.id.weibo_content);
		currentLength = (TextView) findViewById(R.id.weibo_current_length);
		screenShot = (ImageView) findViewById(R.id.screen_shot);
	}

	@Override
	protected void initListeners() {
		cancel.setOnClickListener(this);
		send.setOnClickListener(this);
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the char count as the text changes; nothing stops typing past the limit,
				// which is checked only on send.
				currentLength.setText(s.length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void initActions() {
		// JigsawActivity passes a CharSequence from getText, NewsActivity a String.
		content.setText(getIntent().getCharSequenceExtra("status"));
		pic = getIntent().getStringExtra("pic");
		// pic is a plain path, so it becomes a file URI for the loader.
		imageLoader.displayImage("file://" + pic, screenShot);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle_sending_weibo:
			finish();
			break;
		case R.id.weibo_send:
			// Read on the main thread before the worker starts; final so the Runnable can capture
			// it.
			final String status = content.getText().toString();
			// Whitespace-only text counts as empty, but the length limit uses the untrimmed text,
			// which is also what gets sent. Length is in Java chars, so each Chinese character
			// counts as one, e.g. 141 chars are refused.
			if (status.trim().length() == 0) {
				Toast.makeText(context, R.string.weibo_content_is_empty, Toast.LENGTH_SHORT).show();
			} else if (status.length() > MAX_LENGTH) {
				Toast.makeText(context, R.string.weibo_content_is_too_long, Toast.LENGTH_SHORT).show();
			} else {
				// Dismissed in ShareListener.showResult for success and failure alike.
				loadingDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						upload(status, pic, new ShareListener());
					}
				}).start();
			}
			break;
		}
	}

	/**
	 * Posts status and pic. A reply other than 200 reaches the listener as a WeiboHttpException.
	 */
	private void upload(String status, String pic, RequestListener listener) {
		try {
			// A new client per upload; nothing is reused between shares.
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(UPLOAD_URL);
			MultipartEntity reqEntity = new MultipartEntity();
			// The charset is set explicitly so Chinese text goes out as UTF-8.
			reqEntity.addPart("status", new StringBody(status, Charset.forName("UTF-8")));
			reqEntity.addPart("pic", new FileBody(new File(pic)));
			request.setEntity(reqEntity);

			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// The body is read for every status, so an error reply's text goes into the
			// WeiboHttpException along with its code.
			String res = EntityUtils.toString(response.getEntity());
			if (statusCode == HttpStatus.SC_OK) {
				listener.onComplete(res);
			} else {
				listener.onError(new WeiboHttpException(res, statusCode));
			}
		} catch (IOException e) {
			// ClientProtocolException is a subclass of IOException, so protocol errors also end
			// here.
			listener.onIOException(e);
		}
	}

	/**
	 * Called on the upload thread, so the results are shown on the main thread.
	 */
	private class ShareListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			showResult(true);
		}

		@Override
		public void onComplete4binary(ByteArrayOutputStream responseOS) {
			// Binary replies are decoded with the platform charset and then treated like a text
			// reply.
			onComplete(responseOS.toString());
		}

		@Override
		public void onError(WeiboException e) {
			// HTTP errors and I/O failures both end in the same failure message.
			showResult(false);
		}

		@Override
		public void onIOException(IOException e) {
			showResult(false);
		}

		private void showResult(final boolean succeed) {
			// The toasts, the dialog and finish must run on the main thread; succeed is final so
			// the Runnable can capture it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingDialog.dismiss();
					if (succeed) {
						Toast.makeText(context, R.string.weibo_share_succeed, Toast.LENGTH_SHORT).show();
						// Only success closes the screen; on failure the text stays for another
						// try.
						finish();
					} else {
						Toast.makeText(context, R.string.weibo_share_failed, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
