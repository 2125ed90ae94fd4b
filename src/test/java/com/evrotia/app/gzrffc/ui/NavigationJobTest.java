/*
 * Walks the main screen's bottom navigation. Each tab click shows only its own indicator. Each
 * item in a tab's popup menu either swaps the fragment in fragment_container or starts another
 * activity. Back opens a quit dialog. ITEMS rows give tab id, item id and target class; whether
 * that class extends the support Fragment decides which outcome the test expects. A second test
 * makes every request return nothing and checks that the list screens still close their loading
 * dialogs.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Navigation: bottom tabs, their popup menus, back. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobTest {

	/**
	 * Same order as INDICATORS: the indicator at index i belongs to the tab at index i.
	 */
	private static final int[] TABS = { R.id.news_tab, R.id.introduction_tab, R.id.interaction_tab, R.id.more_tab,
			R.id.main_tab };
	private static final int[] INDICATORS = { R.id.news_tab_indicator, R.id.introduction_tab_indicator,
			R.id.interaction_tab_indicator, R.id.more_tab_indicator, R.id.main_tab_indicator };

	/** Tab, menu item, and the fragment or screen the item shows. */
	private static final Object[][] ITEMS = {
			{ R.id.news_tab, R.id.news_fragment, NewsFragment.class },
			{ R.id.news_tab, R.id.video_fragment, VideoFragment.class },
			{ R.id.news_tab, R.id.schedule_fragment, ScheduleFragment.class },
			{ R.id.news_tab, R.id.scoreboard_fragment, ScoreFragment.class },
			{ R.id.news_tab, R.id.shooterboard_fragment, ShooterFragment.class },
			{ R.id.introduction_tab, R.id.team_fragment, TeamFragment.class },
			{ R.id.introduction_tab, R.id.squad_fragment, SquadFragment.class },
			{ R.id.introduction_tab, R.id.field_fragment, FieldFragment.class },
			{ R.id.interaction_tab, R.id.interaction_fragment, InteractionFragment.class },
			{ R.id.interaction_tab, R.id.chat_activity, ChatMActivity.class },
			{ R.id.interaction_tab, R.id.forum_fragment, WebViewActivity.class },
			{ R.id.interaction_tab, R.id.photowall_fragment, PhotoWallFragment.class },
			{ R.id.interaction_tab, R.id.jigsaw_fragment, JigsawFragment.class },
			{ R.id.more_tab, R.id.magazine_fragment, MagazineFragment.class },
			{ R.id.more_tab, R.id.wallpaper_fragment, WallpaperFragment.class },
			{ R.id.more_tab, R.id.personal_activity, PersonalActivity.class },
			{ R.id.more_tab, R.id.about_fragment, AboutActivity.class } };

	@Test
	public void tabsMenusAndBack() {
		RFFCMainActivity activity = Robolectric.buildActivity(RFFCMainActivity.class).setup().get();

		// The tabs are clicked in order and end on main_tab, so the home fragment must be shown
		// afterwards.
		for (int t = 0; t < TABS.length; t++) {
			activity.findViewById(TABS[t]).performClick();
			for (int i = 0; i < INDICATORS.length; i++) {
				// Indicators of inactive tabs must be INVISIBLE, not GONE.
				assertEquals(i == t ? View.VISIBLE : View.INVISIBLE, activity.findViewById(INDICATORS[i]).getVisibility());
			}
		}
		assertEquals(MainFragment.class, shownFragment(activity).getClass());

		for (Object[] item : ITEMS) {
			// The tab click opens the tab's popup menu, which is the latest popup window the
			// application shadow recorded.
			activity.findViewById((Integer) item[0]).performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			menu.getContentView().findViewById((Integer) item[1]).performClick();
			// Idles so the fragment transaction or activity start posted by the menu item
			// completes before the checks.
			shadowOf(Looper.getMainLooper()).idle();

			assertFalse(menu.isShowing());
			Class<?> screen = (Class<?>) item[2];
			// A support Fragment class means an in-place swap with no activity started; any other
			// class means that activity was started.
			if (Fragment.class.isAssignableFrom(screen)) {
				Fragment shown = shownFragment(activity);
				assertEquals(screen, shown.getClass());
				assertTrue(shown.getView().isShown());
				assertNull(shadowOf(activity).getNextStartedActivity());
			} else {
				// getNextStartedActivity removes the intent it returns, so an earlier start cannot
				// break the null check for later fragment rows.
				assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			}
		}

		activity.findViewById(R.id.main_tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainFragment.class, shownFragment(activity).getClass());

		// back asks before quitting; its exit ends the process, so only cancel is pressed here
		activity.onBackPressed();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		// The dialog's texts in view order: title, message, positive button, negative button.
		assertEquals(List.of("Hint", "Quit the app?", "OK", "Cancel"), Host.texts(quit.getWindow().getDecorView()));
		quit.findViewById(R.id.dialog_negative_btn).performClick();
		assertFalse(quit.isShowing());
		assertFalse(activity.isFinishing());
	}

	/** The one visible fragment in the main container. */
	private static Fragment shownFragment(RFFCMainActivity activity) {
		List<Fragment> shown = new ArrayList<>();
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			// Null entries are skipped; hidden fragments and those in other containers are
			// ignored.
			if (fragment != null && fragment.isVisible() && fragment.getId() == R.id.fragment_container) {
				shown.add(fragment);
			}
		}
		// Exactly one must match, so a fragment left visible alongside another fails here.
		assertEquals(1, shown.size());
		return shown.get(0);
	}

	@Test
	public void withNoNetworkEachListScreenStillClosesItsLoadingDialog() {
		// Every request gets a null response, so each screen's load fails.
		Host.network(url -> null);
		RFFCMainActivity activity = Robolectric.buildActivity(RFFCMainActivity.class).setup().get();
		int[][] screens = { { R.id.news_tab, R.id.scoreboard_fragment }, { R.id.news_tab, R.id.shooterboard_fragment },
				{ R.id.introduction_tab, R.id.squad_fragment }, { R.id.interaction_tab, R.id.jigsaw_fragment },
				{ R.id.more_tab, R.id.magazine_fragment }, { R.id.more_tab, R.id.wallpaper_fragment } };
		for (int[] screen : screens) {
			Host.showFromMenu(activity, screen[0], screen[1]);
			// Each screen must close its loading dialog within 5 s even though its load failed.
			assertTrue(Host.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
		}
	}
}
