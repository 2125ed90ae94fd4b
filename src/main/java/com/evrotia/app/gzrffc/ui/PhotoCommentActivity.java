/*
 * Shows a swipeable pager of photos with a title and date passed in by Intent, and below it a
 * comment list loaded from the server ten at a time. initActions reads the "kid", "images",
 * "title" and "date" extras, sets up both adapters and requests page nx = 1. CommentListener
 * appends each page and advances nx. CommentScrollListener asks for the next page when the list
 * nears its end. A comment written in CommentActivity is added to the top of the list locally when
 * that screen returns.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.CommentAdapter;
import com.evrotia.app.gzrffc.adapter.PhotoAdapter;
import com.evrotia.app.gzrffc.bean.Comment;
import com.evrotia.app.gzrffc.util.JsonUtils;

import hirondelle.date4j.DateTime;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class PhotoCommentActivity extends BaseActivity {

	private ViewPager gallery;
	private PhotoAdapter photoAdapter;
	private ListView listView;
	private CommentAdapter commentAdapter;
	private Button makeComment;
	private TextView titleView;
	private TextView dateView;
	private TextView positionView;
	private ImageView close;
	private View container;
	/**
	 * Seconds since the epoch, from the "date" extra; multiplied by 1000 before formatting.
	 */
	private long sec;
	private ArrayList<String> images = new ArrayList<String>();
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	private int kid = 0;
	/**
	 * Number of the next comment page to request; starts at 1 and is advanced by CommentListener.
	 */
	private int nx = 1;
	private String title = "";

	private static final int POST_COMMENT = 256;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_photo_comment);
		container = findViewById(R.id.photo_comment_container);
		close = (ImageView) findViewById(R.id.gallery_close);
		titleView = (TextView) findViewById(R.id.photo_description_title);
		dateView = (TextView) findViewById(R.id.photo_description_date);
		positionView = (TextView) findViewById(R.id.photo_comment_position_indicator);
		makeComment = (Button) findViewById(R.id.gallery_write_sth);
		gallery = (ViewPager) findViewById(R.id.gallery);
		listView = (ListView) findViewById(R.id.gallery_comments);
	}

	@Override
	protected void initListeners() {
		close.setOnClickListener(this);
		makeComment.setOnClickListener(this);
		gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// position counts from 0 and is shown from 1, so the third of five photos reads "3
				// / 5".
				positionView.setText((position + 1) + " / " + images.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	protected void initActions() {
		kid = getIntent().getIntExtra("kid", 0);
		images = getIntent().getStringArrayListExtra("images");
		title = getIntent().getStringExtra("title");
		sec = getIntent().getLongExtra("date", 0);
		titleView.setText(title);
		// The "images" extra must be present, since its size is read at once.
		positionView.setText("1 / " + images.size());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		// For example, sec = 1000 gives 1,000,000 ms. The formatter prints date and time in the
		// default time zone.
		Date date = new Date(sec * 1000);
		dateView.setText(sdf.format(date));

		photoAdapter = new PhotoAdapter(this, images, container, imageLoader);
		// The adapter gets the same `comments` list, so additions show after notifyDataSetChanged.
		commentAdapter = new CommentAdapter(comments);
		gallery.setAdapter(photoAdapter);
		listView.setAdapter(commentAdapter);
		listView.setOnScrollListener(new CommentScrollListener());

		StringRequest request = newCommentRequest(kid, nx);
		requestQueue.add(request);
	}

	private StringRequest newCommentRequest(long kid, int nx) {
		// Always asks for pages of 10 comments for the given kid and page number nx.
		return new StringRequest(Method.GET,
				"http://api.example/fuli/Index.php/Fuli/GetRecentComment?pagesize=10&kid="
						+ kid + "&nx=" + nx, new CommentListener(), null);
	}

	private class CommentListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			Log.i("PCA", response);
			// Advanced on every reply, including an empty page.
			nx++;
			ArrayList<Comment> tempComments = JsonUtils.parseList(response,
					new TypeToken<ArrayList<Comment>>() {
					}.getType());
			// An empty page leaves the list and adapter unchanged.
			if (tempComments.size() > 0) {
				for (Comment comment : tempComments) {
					comments.add(comment);
				}
				commentAdapter.notifyDataSetChanged();
			} else {
				return;
			}
		}
	}

	private class CommentScrollListener implements AbsListView.OnScrollListener {

		/**
		 * isLoading starts true so nothing is requested until the first page raises
		 * totalItemCount. Each later request sets it true again until the count grows.
		 */
		private static final int visibleThreshold = 5;
		private int previousTotal = 0;
		private boolean isLoading = true;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (isLoading) {
				if (totalItemCount > previousTotal) {
					isLoading = false;
					previousTotal = totalItemCount;
				}
			}
			// Loads more once fewer than 5 items remain below the visible window, and only when
			// the list holds more than 5. For example, total 10, visible 4, first 2: 10 − 4 = 6 <
			// 2 + 5 = 7, so a request is sent.
			if (!isLoading
					&& totalItemCount - visibleItemCount < firstVisibleItem
							+ visibleThreshold && totalItemCount > visibleThreshold) {
				requestQueue
						.add(newCommentRequest(PhotoCommentActivity.this.kid, nx));
				isLoading = true;
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery_close:
			finish();
			break;
		case R.id.gallery_write_sth:
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("kid", kid);
			startActivityForResult(intent, POST_COMMENT);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for POST_COMMENT is handled. The new comment gets the current local
		// time and is put at index 0, so it shows first without a reload.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == POST_COMMENT) {
				String content = data.getStringExtra("content");
				if (content != null) {
					DateTime time = DateTime.now(TimeZone.getDefault());
					Comment comment = new Comment(content, time
							.format("YYYY-MM-DD hh:mm:ss"), "3G\ufffd\ufffd\ufffd\ufffd");
					comments.add(0, comment);
					commentAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
