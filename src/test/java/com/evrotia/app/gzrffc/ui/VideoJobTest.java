/*
 * Checks the news menu's video grid: the first page of ten, one more item loaded by pulling up,
 * and a tapped video that opens its article and then the player with the video's address. Each
 * screen is built from the intent the previous one recorded, so the steps must run in this order.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.Video;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {

	@Test
	public void videoGridPagesAndPlaysTheTappedVideo() {
		RFFCMainActivity main = Host.openFromMenu(R.id.news_tab, R.id.video_fragment);
		PullToRefreshGridView widget = (PullToRefreshGridView) main.findViewById(R.id.video_list);
		GridView grid = widget.getRefreshableView();
		// The first load must fill exactly ten cells.
		assertTrue(Host.await(() -> grid.getCount() == 10, 5000));
		assertEquals("球员专访：陈一鸣", Host.texts(grid).get(0));

		// A negative distance pulls from the bottom, which loads the next page; here it adds
		// exactly one item.
		Host.pull(widget, -300);
		assertTrue(Host.await(() -> grid.getCount() == 11, 5000));
		assertEquals("训练视频601", ((Video) grid.getItemAtPosition(10)).Title);

		// Taps the third cell, whose video must carry news id 1002.
		grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(1002L, intent.getLongExtra("newsId", 0));
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		View indicator = news.findViewById(R.id.news_video_indicator);
		// The video indicator is shown only once the article has loaded, so the test waits for it
		// before clicking.
		assertTrue(Host.await(() -> indicator.getVisibility() == View.VISIBLE, 5000));
		indicator.performClick();
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(news).getNextStartedActivity())
				.setup().get();
		assertEquals("http://cache.portal.example/sports/video_1002.mp4",
				shadowOf((VideoView) video.findViewById(R.id.news_video)).getVideoURIString());
	}
}
