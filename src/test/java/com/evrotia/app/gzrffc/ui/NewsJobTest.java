/*
 * Drives the news features under Robolectric: the paged news list with pull-up for more and
 * pull-down to reset, the home notice leading to an article and its gallery, and article loads
 * that fail or come back malformed. Each test triggers real views, takes the next started Intent
 * from the activity's shadow, and builds the target activity from that Intent, so screens chain
 * the same way the app launches them. Asynchronous loads are waited for with Host.await polls
 * bounded in milliseconds. In the failure tests, Host.network gives the answer text for each
 * requested URL.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.bean.NewsItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

	@Test
	public void newsListPagesWithPullsAndOpensArticles() {
		RFFCMainActivity main = Host.openFromMenu(R.id.news_tab, R.id.news_fragment);
		PullToRefreshListView widget = main.findViewById(R.id.news_list);
		ListView list = widget.getRefreshableView();
		// The first page holds 15 items. The count is polled because the list fills only after an
		// asynchronous load.
		assertTrue(Host.await(() -> list.getCount() == 15, 5000));
		// Host.texts(list) is read in order, so its first two entries are the first item's title
		// and its update time.
		assertEquals(List.of("新援加盟 签约仪式举行", "2026-12-10 10:30:00"), Host.texts(list).subList(0, 2));

		// A negative distance pulls up from the bottom and asks for the next page. The positive
		// pull further down goes from the top and resets the list.
		Host.pull(widget, -300);
		// The second page adds only 2 items (15 + 2 = 17). Position 16, the last, is an article
		// without body text.
		assertTrue(Host.await(() -> list.getCount() == 17, 5000));
		assertEquals("缺少正文的文章", ((NewsItem) list.getItemAtPosition(16)).title);
		Host.pull(widget, -300);
		// A third pull-up finds nothing more: a toast says so and the count stays at 17.
		assertTrue(Host.await(() -> "No more news".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(17, list.getCount());
		// Pulling down reloads the first page and replaces the list, so the count falls back to 15
		// instead of growing.
		Host.pull(widget, 300);
		assertTrue(Host.await(() -> list.getCount() == 15, 5000));

		// Clicking position 1 starts NewsActivity with that item's id and video flag as extras.
		// The defaults 0 and false make the asserts fail if an extra is missing.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1007L, intent.getLongExtra("newsId", 0));
		assertTrue(intent.getBooleanExtra("isVideo", false));
	}

	@Test
	public void homeNoticeOpensTheArticleAndItsGallery() {
		RFFCMainActivity main = Robolectric.buildActivity(RFFCMainActivity.class).setup().get();
		View notice = main.findViewById(R.id.main_notice);
		// The notice carries its NewsItem as the view tag once it has loaded, so the test waits on
		// the tag rather than on the text.
		assertTrue(Host.await(() -> notice.getTag() != null, 5000));
		NewsItem item = (NewsItem) notice.getTag();
		notice.performClick();
		// The Intent the notice click started is handed to a new NewsActivity, so the article
		// opens with exactly the extras the click put in.
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		TextView title = news.findViewById(R.id.news_title);
		// The title view fills asynchronously, and a non-empty length marks the article as loaded.
		assertTrue(Host.await(() -> title.length() > 0, 5000));
		// These are the article screen's texts in order: two toolbar labels, the title, the update
		// time, then a body built from the title and _id.new_key, with its paragraphs separated by
		// blank lines.
		assertEquals(List.of("Back", "Share", item.title, item.updateTime, item.title + "。\n\n这是第" + item._id.new_key
				+ "号文章的正文第一段。\n\n这是正文第二段。"), Host.texts(news));

		news.findViewById(R.id.news_image).performClick();
		NewsGalleryActivity gallery = Robolectric
				.buildActivity(NewsGalleryActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
		// The gallery opens on the first of three images, so its counter reads 1/3 beside the
		// title.
		assertTrue(Host.texts(gallery).containsAll(List.of(item.title, "1/3")));
		((ViewPager) gallery.findViewById(R.id.news_gallery)).setCurrentItem(2);
		// Idling the main looper lets the page change listener run before the counter is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Host.texts(gallery).contains("3/3"));
		// Robolectric's ViewAnimator shadow keeps its own shown index: the title is looked for in both views
		TextSwitcher titles = gallery.findViewById(R.id.news_gallery_title_switcher);
		assertTrue((((TextView) titles.getChildAt(0)).getText() + "|" + ((TextView) titles.getChildAt(1)).getText())
				.contains("现场图片二"));
	}

	@Test
	public void articleWithMissingFieldsSaysSo() {
		// Article 600 comes back with fields missing. The activity then shows a toast and leaves
		// the title empty instead of filling it partly.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("newsId", 600L);
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		assertTrue(Host.await(() -> "The article could not be loaded".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("", ((TextView) news.findViewById(R.id.news_title)).getText().toString());
	}

	@Test
	public void anArticleThatCanNotBeReadLeavesItsButtonsInert() {
		// Every request is answered with text that does not parse as an article.
		Host.network(url -> "not an article");
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("newsId", 1001L)).setup()
				.get();
		// The condition is never true, so await simply waits the full 300 ms and gives the failed
		// load time to finish.
		Host.await(() -> false, 300);
		// With no article read, none of the image, video indicator or share buttons may start an
		// activity.
		for (int id : new int[] { R.id.news_image, R.id.news_video_indicator, R.id.news_share }) {
			news.findViewById(id).performClick();
		}
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void failedLoadsEndTheDialogAndThePullAndAFailedPageIsAskedForAgain() {
		// A CopyOnWriteArrayList is used because the network callback may add URLs from a thread
		// other than the one asserting on them.
		List<String> asked = new CopyOnWriteArrayList<>();
		// A one-element array lets the lambda read an answer that the loop changes later. A null
		// answer makes every load fail.
		String[] answer = { null };
		Host.network(url -> {
			asked.add(url);
			return answer[0];
		});
		RFFCMainActivity main = Robolectric.buildActivity(RFFCMainActivity.class).setup().get();
		// the news list and the video grid, with the end of their second page's address
		for (Object[] screen : new Object[][] { { R.id.news_fragment, R.id.news_list, "num=15&page=2", true },
				{ R.id.video_fragment, R.id.video_list, "st=109&page=2", false } }) {
			answer[0] = null;
			// The main activity is switched to each screen through the news tab of the menu.
			PullToRefreshBase<?> widget = Host.showFromMenu(main, R.id.news_tab, (Integer) screen[0])
					.findViewById((Integer) screen[1]);
			// The loading dialog must close even though the first load failed.
			assertTrue(Host.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
			// Each of the two pull-ups on a failing page must end, leaving no "Loading…" label
			// behind.
			for (int pull = 0; pull < 2; pull++) {
				Host.pull(widget, -300);
				assertTrue(Host.await(() -> !Host.texts(widget).contains("Loading…"), 5000));
			}
			// A failed page does not move the page number on, so both pulls asked for page 2
			// again: exactly 2 requests end with that screen's page-2 query.
			assertEquals(2, asked.stream().filter(url -> url.endsWith((String) screen[2])).count());
			// Only the news list is also pulled down, and its answer is an empty JSON object, to
			// check that a refresh whose answer lacks the articles still ends the pull.
			if ((Boolean) screen[3]) {
				answer[0] = "{}"; // an answer without the articles
				Host.pull(widget, 300);
				assertTrue(Host.await(() -> !Host.texts(widget).contains("Loading…"), 5000));
			}
		}
	}
}
