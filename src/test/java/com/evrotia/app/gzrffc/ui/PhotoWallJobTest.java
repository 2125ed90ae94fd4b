/*
 * Drives the photo wall: the first page spread over three columns, the next page loading when the
 * scroll view is dragged to its bottom, a photo's page viewer with its comments, comment paging,
 * writing a comment, and the refusal of a blank one. Photos are found by the image id tag on each
 * photo view, not by position, because the columns fill asynchronously. pullUp and touch dispatch
 * real MotionEvent sequences, so the scroll view's own touch handling decides when the bottom has
 * been reached.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.view.PhotoScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PhotoWallJobTest {

	/**
	 * The ten newest comments, read straight from the server to see what a submit stored.
	 */
	private static final String COMMENTS = "http://api.example/fuli/Index.php/Fuli/GetRecentComment?pagesize=10&nx=1&kid=0";

	@Test
	public void wallPagesPhotoPagesAndComments() {
		RFFCMainActivity main = Host.openFromMenu(R.id.interaction_tab, R.id.photowall_fragment);
		PhotoScrollView wall = main.findViewById(R.id.scrollview);
		// The first page gives 18 photos in total, and every column must receive some.
		assertTrue(Host.await(() -> photos(wall) == 18, 10000));
		for (int column : new int[] {R.id.first_column, R.id.second_column, R.id.third_column}) {
			assertTrue(((ViewGroup) wall.findViewById(column)).getChildCount() > 0);
		}
		// Entry "1" is not on the first page and arrives only with the next one.
		assertEquals(null, photo(wall, "1"));

		// pulled up to the bottom: the next page comes
		int bottom = wall.getChildAt(0).getHeight() - wall.getHeight();
		// At most ten drags are made, stopping once the bottom is reached. idleFor lets the scroll
		// frames run between drags.
		for (int i = 0; i < 10 && wall.getScrollY() < bottom; i++) {
			pullUp(wall);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(Host.await(() -> photo(wall, "1") != null, 10000));
		View first = photo(wall, "1");
		// The comment count label sits in the photo's parent item, and entry 1 shows 11.
		assertEquals("11", ((TextView) ((View) first.getParent()).findViewById(R.id.photo_comment_amount)).getText());

		first.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		PhotoCommentActivity pages = Robolectric.buildActivity(PhotoCommentActivity.class, intent).setup().get();
		assertEquals("主场看台", Host.text(pages, R.id.photo_description_title));
		// The expected date is formatted locally, the same way the screen formats it, rather than
		// written out.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(1796587200000L)),
				Host.text(pages, R.id.photo_description_date));
		// This entry has two pictures, and moving the pager to the second one updates the
		// indicator to match.
		assertEquals("1 / 2", Host.text(pages, R.id.photo_comment_position_indicator));
		((ViewPager) pages.findViewById(R.id.gallery)).setCurrentItem(1);
		assertEquals("2 / 2", Host.text(pages, R.id.photo_comment_position_indicator));

		ListView comments = pages.findViewById(R.id.gallery_comments);
		assertTrue(Host.await(() -> comments.getCount() == 10, 5000));
		// Selecting the last of the 10 loaded comments triggers the load of the next page.
		comments.setSelection(9);
		assertTrue(Host.await(() -> comments.getCount() > 10, 5000));

		pages.findViewById(R.id.gallery_write_sth).performClick();
		// The editor is started for result, and its result is handed back by hand further down so
		// the viewer can add the new comment.
		Intent write = shadowOf(pages).getNextStartedActivityForResult().intent;
		Activity comment = Robolectric.buildActivity(CommentActivity.class, write).setup().get();
		((EditText) comment.findViewById(R.id.comment_input_content)).setText("Great save!");
		comment.findViewById(R.id.comment_submit).performClick();
		assertTrue(Host.await(comment::isFinishing, 5000));
		assertEquals(comment.getString(R.string.post_comment_succees), ShadowToast.getTextOfLatestToast());
		// The newest comment on the server is the one just sent.
		assertTrue(Host.get(COMMENTS).startsWith("[{\"cxt\":\"Great save!\""));
		shadowOf(pages).receiveResult(write, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		comments.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// After the result is handed back, the new comment is first. Scrolling to the top and
		// idling lays out row 0, and the comment is that row's third text.
		assertEquals("Great save!", Host.texts(comments.getChildAt(0)).get(2));
	}

	@Test
	public void emptyCommentIsNotSent() {
		Activity comment = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("kid", 0)).setup().get();
		String before = Host.get(COMMENTS);
		((EditText) comment.findViewById(R.id.comment_input_content)).setText("  ");
		comment.findViewById(R.id.comment_submit).performClick();
		// The full 500 ms wait gives any send time to reach the server before the comments are
		// compared.
		Host.await(() -> false, 500);
		assertEquals(comment.getString(R.string.not_input_any_words), ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());
		// The server's comments are unchanged, so nothing was posted.
		assertEquals(before, Host.get(COMMENTS));
	}

	private static int photos(PhotoScrollView wall) {
		int count = 0;
		for (int column : new int[] {R.id.first_column, R.id.second_column, R.id.third_column}) {
			count += ((ViewGroup) wall.findViewById(column)).getChildCount();
		}
		return count;
	}

	/** The shown photo of wall entry id, or null. */
	private static View photo(PhotoScrollView wall, String id) {
		for (int column : new int[] {R.id.first_column, R.id.second_column, R.id.third_column}) {
			ViewGroup group = wall.findViewById(column);
			for (int i = 0; i < group.getChildCount(); i++) {
				View photo = group.getChildAt(i).findViewById(R.id.photo);
				if (id.equals(photo.getTag(R.string.image_id))) {
					return photo;
				}
			}
		}
		return null;
	}

	/** A finger drawn slowly up over half the view and lifted. */
	private static void pullUp(View view) {
		// All events share the down time as the gesture start. The moves go from 3/4 to 1/4 of the
		// height over two seconds, slowly enough not to fling.
		long down = SystemClock.uptimeMillis();
		touch(view, down, down, MotionEvent.ACTION_DOWN, 0.75f);
		touch(view, down, down + 500, MotionEvent.ACTION_MOVE, 0.5f);
		touch(view, down, down + 1000, MotionEvent.ACTION_MOVE, 0.25f);
		touch(view, down, down + 2000, MotionEvent.ACTION_MOVE, 0.25f);
		touch(view, down, down + 2000, MotionEvent.ACTION_UP, 0.25f);
	}

	private static void touch(View view, long down, long time, int action, float y) {
		// x is the view's centre, y is the given fraction of its height, and the meta state is 0.
		MotionEvent event = MotionEvent.obtain(down, time, action, view.getWidth() / 2f, view.getHeight() * y, 0);
		view.dispatchTouchEvent(event);
		// The event is recycled back to the pool after dispatch, since obtain took it from there.
		event.recycle();
	}
}
