/*
 * Shows one news article, whose id and video flag come from the launching intent, as NewsFragment
 * supplies them. initActions asks for the content only for a non-zero id, and NewsContentListener
 * parses the reply into news. The listener then either shows the video indicator or makes the
 * image tappable, and fills the title, time, text and image, or shows a toast when someNull
 * reports true. onClick sends image taps to NewsGalleryActivity, indicator taps to VideoActivity
 * and share taps to WeiboShareActivity, each built from the parsed fields.
 */
package com.evrotia.app.gzrffc.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.News;
import com.evrotia.app.gzrffc.util.JsonUtils;
import com.evrotia.app.gzrffc.view.ScaleImageView;

import java.io.File;

/**
 * 新闻具体内容
 * 
 */
public class NewsActivity extends BaseActivity {

	private View back;
	private TextView title; // 新闻标题
    private TextView time; // 时间
	private TextView content; // 新闻内容
	private ScaleImageView image; // 新闻图片
	private ImageView indicator; // 视频指示
	private View share; // 分享

	/**
	 * Starts as an empty News, so taps that come before the reply see a non-null object; the parse
	 * result replaces it, and that result may be null.
	 */
	private News news = new News(); // 新闻

	/**
	 * 0 stands for no id in the intent; the request is then skipped and the views keep their
	 * layout defaults.
	 */
	private long newsId = 0; // 新闻Id

	private boolean isVideo = false; // 是否为视频新闻

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_news);
		back = findViewById(R.id.news_back);
		title = (TextView) findViewById(R.id.news_title);
		time = (TextView) findViewById(R.id.news_source_and_time);
		content = (TextView) findViewById(R.id.news_content);
		image = (ScaleImageView) findViewById(R.id.news_image);
		indicator = (ImageView) findViewById(R.id.news_video_indicator);
		share = findViewById(R.id.news_share);
	}

	@Override
	protected void initListeners() {
		back.setOnClickListener(this);
		image.setOnClickListener(this);
		indicator.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	@Override
	protected void initActions() {
		newsId = getIntent().getLongExtra("newsId", 0);
		isVideo = getIntent().getBooleanExtra("isVideo", false);
		if(newsId!=0)
			requestQueue.add(newNewsContentRequest(newsId));
	}

	private StringRequest newNewsContentRequest(long id) {
		String url = "http://api.example/fuli/Index.php/Fuli/GetNewsContent?nid=" + id;
		return new StringRequest(Request.Method.GET, url,new NewsContentListener(),null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_back:
			finish();
			break;
		case R.id.news_image:
			// news is null when the answer could not be parsed
			if (news != null && news.imgList != null) {
				Intent i = new Intent(this, NewsGalleryActivity.class);
				i.putExtra("images", news.imgList);
				i.putExtra("baseUrl", news.imgBaseUrl);
				startActivity(i);
			}
			break;
		case R.id.news_video_indicator:
			// Goes ahead only when the last VideoUrl entry has at least one url. For example, with
			// three entries it reads entry 2, appends that entry's url.get(0) to videoBaseUrl, and
			// passes the result on.
			if(news!=null&&news.VideoUrl!=null&&
				news.VideoUrl.size()>0&&
				news.VideoUrl.get(news.VideoUrl.size()-1).url.size()>0){
				String url = news.videoBaseUrl + news.VideoUrl.get(news.VideoUrl.size()-1).url.get(0);
				Intent intent = new Intent(this,VideoActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			break;
		case R.id.news_share:
			// Looks up the image under the same key displayImage uses, imgBaseUrl plus firstImg,
			// so sharing only starts once the cache gives back a file for it.
			File image = news == null ? null : imageLoader.getDiscCache().get(news.imgBaseUrl+news.firstImg);
			if(image!=null){
				Intent intent = new Intent();
				// The status text holds the title on screen and a web link built from newsId, and
				// the cached image path goes with it.
				intent.putExtra("status", "\ufffd\ufffd"+title.getText().toString()+"\ufffd\ufffd\ufffd\ufffd"+"http://www.example/newscontent.php?nid="+newsId);
				intent.putExtra("pic", image.getAbsolutePath());
				intent.setClass(this, WeiboShareActivity.class);
				startActivity(intent);
				}
			break;
		}
	}

	private class NewsContentListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			news = JsonUtils.parseObject(response, News.class);
			if(news!=null){
				// For video news the image is disabled, so taps go to the indicator and the video
				// instead of the gallery.
				if(isVideo){
					indicator.setVisibility(View.VISIBLE);
					image.setEnabled(false);
				} else {
					indicator.setVisibility(View.GONE);
					image.setEnabled(true);
				}
				if(news.someNull())
					Toast.makeText(context, R.string.news_wrong, Toast.LENGTH_SHORT).show();
				else {
					// The placeholder stays visible until the image loader delivers the real
					// picture.
					image.setImageResource(R.drawable.place_holder_news_image);
					imageLoader.displayImage(news.imgBaseUrl + news.firstImg, image);
					title.setText(news.title);
					time.setText(news.ti);
					// Each "<br/>" becomes a blank line, so "a<br/>b" is shown as "a", an empty
					// line, then "b".
					content.setText(news.content.replace("<br/>", "\n\n"));
				}
			}
		}
	}
}
