/*
 * Opens the forum from the interaction tab's menu with Host.openFromMenu, builds WebViewActivity
 * from the intent the main screen started, and checks which address its web view loaded.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Forum: the interaction menu's item opens the web page screen on the forum. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobTest {

	@Test
	public void forumItemOpensTheForumPage() {
		RFFCMainActivity main = Host.openFromMenu(R.id.interaction_tab, R.id.forum_fragment);

		Intent intent = shadowOf(main).getNextStartedActivity();
		WebViewActivity forum = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView page = forum.findViewById(R.id.forum_webview);
		// The last loaded address is read through the web view's shadow.
		assertEquals("http://bbs.club.example/forum.php", shadowOf(page).getLastLoadedUrl());
	}
}
