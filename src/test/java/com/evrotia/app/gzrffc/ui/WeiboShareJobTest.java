/*
 * Checks sharing a news article to Weibo: the prefilled text and picture, the length rules, and a
 * refused share. shareArticle opens the article, waits until its picture is in the image loader's
 * disc cache, and builds the share screen from the recorded intent. Results are checked through
 * the toast and through the timeline JSON that Host.get returns, not through the share screen
 * itself.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrotia.app.gzrffc.GzrffcApplication;
import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeiboShareJobTest {

	/** Article nid as the news list opens it, its picture loaded, then its share button. */
	private static WeiboShareActivity shareArticle(long nid) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("newsId", nid);
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
		// The share is started only once the article's picture file exists in the disc cache, so
		// the share screen has a picture to attach.
		File cached = GzrffcApplication.getImageLoader().getDiscCache()
				.get("http://img.portal.example/sports/news_" + nid + ".png");
		assertTrue(Host.await(cached::exists, 5000));
		news.findViewById(R.id.news_share).performClick();
		return Robolectric.buildActivity(WeiboShareActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
	}

	private static String text(WeiboShareActivity share) {
		return ((EditText) share.findViewById(R.id.weibo_content)).getText().toString();
	}

	/** The stand-in's statuses, as Weibo's user_timeline lists them. */
	private static String timeline() {
		return Host.get("http://api.weibo.example/2/statuses/user_timeline.json");
	}

	@Test
	public void articleShareSendsTextAndPicture() {
		WeiboShareActivity share = shareArticle(1003);
		String text = text(share);
		// The prefilled text holds the article title and ends with the article's nid parameter.
		assertTrue(text.contains("主场球迷开放日") && text.endsWith("?nid=1003"));
		// The counter shows the current length next to the fixed "/140" limit.
		assertTrue(Host.texts(share).containsAll(List.of(text.length() + "", "/140")));
		ImageView picture = share.findViewById(R.id.screen_shot);
		assertTrue(Host.await(() -> picture.getDrawable() != null, 5000));

		share.findViewById(R.id.weibo_send).performClick();
		assertTrue(Host.await(() -> "Shared".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(share.isFinishing());
		// The "pic" extra is a file path, and the size of that file must match the picture bytes
		// the timeline recorded.
		long picBytes = new File(share.getIntent().getStringExtra("pic")).length();
		// The timeline must hold a status with exactly this text and one picture of that size.
		assertTrue(timeline().contains("\"text\":\"" + text + "\",\"pictures\":1,\"pic_bytes\":" + picBytes + "}"));
	}

	@Test
	public void emptyOrOverlongTextIsNotSent() {
		WeiboShareActivity share = shareArticle(1001);
		EditText content = share.findViewById(R.id.weibo_content);
		// Text made only of spaces counts as empty.
		content.setText("   ");
		share.findViewById(R.id.weibo_send).performClick();
		assertEquals("Write something to share", ShadowToast.getTextOfLatestToast());
		// 70 × 2 characters plus "!" gives 141, one over the 140 limit, and the counter must show
		// 141.
		content.setText("加油".repeat(70) + "!");
		assertTrue(Host.texts(share).contains("141"));
		share.findViewById(R.id.weibo_send).performClick();
		assertEquals("The text is too long", ShadowToast.getTextOfLatestToast());
		// Neither rejected text may have been posted.
		assertFalse(timeline().contains("加油"));
		assertFalse(share.isFinishing());
	}

	@Test
	public void refusedShareIsShown() {
		shareArticle(1004).findViewById(R.id.weibo_send).performClick();
		assertTrue(Host.await(() -> "Shared".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// the same text again: the stand-in, as Weibo, refuses a repeated status (HTTP 400, onError)
		WeiboShareActivity again = shareArticle(1004);
		again.findViewById(R.id.weibo_send).performClick();
		assertTrue(Host.await(() -> "Sharing failed".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A refused share leaves the screen open.
		assertFalse(again.isFinishing());
	}
}
