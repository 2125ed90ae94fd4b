/*
 * Pages through a news article's images with a ViewPager, using the image list and base URL from
 * the intent. A TextSwitcher fades between the titles of the images, and a counter shows the
 * position as "n/total". The close button finishes the activity. When the list is null or empty,
 * no adapter or page listener is set up.
 */
package com.evrotia.app.gzrffc.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.adapter.NewsGalleryAdapter;
import com.evrotia.app.gzrffc.bean.News;

import java.util.ArrayList;

/**
 * 新闻图片浏览
 * 
 */
public class NewsGalleryActivity extends BaseActivity implements
		ViewSwitcher.ViewFactory {

	private NewsGalleryAdapter adapter;

	private ViewPager gallery;

	private ImageView close;
	
	private TextSwitcher titleSwitcher;
	
	private TextView photoPosition;
	
	/**
	 * Comes from the "images" extra; each title is shown as its page is selected.
	 */
	private ArrayList<News.Img> images;
	
	private String baseurl;
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_news_gallery);
		gallery = (ViewPager) findViewById(R.id.news_gallery);
		close = (ImageView) findViewById(R.id.news_gallery_close);
		titleSwitcher = (TextSwitcher) findViewById(R.id.news_gallery_title_switcher);
		photoPosition = (TextView) findViewById(R.id.news_gallery_position);
	}

	@Override
	protected void initListeners() {
		close.setOnClickListener(this);
	}

	@Override
	protected void initActions() {
		images = (ArrayList<News.Img>)getIntent().getSerializableExtra("images");
		baseurl = getIntent().getStringExtra("baseUrl");
		if(images!=null&&images.size()>0){
			adapter = new NewsGalleryAdapter(this,baseurl,images,imageLoader);
			gallery.setAdapter(adapter);
			// The factory must be set before setText, since the switcher builds its text views
			// through makeView.
			titleSwitcher.setFactory(this);
			titleSwitcher.setInAnimation(this, android.R.anim.fade_in);
			titleSwitcher.setOutAnimation(this, android.R.anim.fade_out);
			titleSwitcher.setText(images.get(0).title);
			// The pager opens on the first image, so the counter starts at 1; five images give
			// "1/5".
			photoPosition.setText("1/"+images.size());
			gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

				@Override
				public void onPageScrollStateChanged(int arg0) {}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}

				@Override
				public void onPageSelected(int position) {
					titleSwitcher.setText(images.get(position).title);
					// position counts from 0, so the third of five images shows "3/5".
					photoPosition.setText((position+1)+"/"+images.size());
				}
				
			});
		}
	}

	@Override
	public View makeView() {
		// Called by the switcher to build each text view it swaps, from the title layout.
		return View.inflate(this,R.layout.news_gallery_title_text,null);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.news_gallery_close:
			finish();
			break;
		}
	}
}
