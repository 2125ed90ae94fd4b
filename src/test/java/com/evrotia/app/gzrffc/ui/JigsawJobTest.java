/*
 * Plays the jigsaw game end to end. The jigsaw menu lists images, and a tap starts JigsawActivity
 * with the image URL. Start shuffles the image into a 4×4 DraggableGridView, and dragging every
 * piece into place hides the grid and opens a finish dialog with ranking and share actions. Pieces
 * are identified by the offsets their bitmaps were cut from, so the helpers can read the current
 * order, drag one cell onto another with synthesized touch events and solve the puzzle. The tests
 * then check the ranking board for a logged-in user, and the login hint, result toast and share
 * intent when logged out.
 */
package com.evrotia.app.gzrffc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.app.gzrffc.Host;
import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.view.DraggableGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class JigsawJobTest {

	@Test
	public void solvedJigsawIsRankedForTheLoggedInUser() {
		assertTrue(Host.login("lina", "ln123456"));
		RFFCMainActivity main = Host.openFromMenu(R.id.interaction_tab, R.id.jigsaw_fragment);
		GridView list = main.findViewById(R.id.jigsaw_images);
		assertTrue(Host.await(() -> list.getAdapter().getCount() == 2, 5000));
		View cell = list.getChildAt(0);
		// Taps the centre of the first cell with real touch events so the grid's own item handling
		// runs; the next started intent then carries that image's URL.
		tap(list, (cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("http://img.portal.example/jigsaw/jigsaw_1.png", intent.getStringExtra("url"));

		JigsawActivity game = Robolectric.buildActivity(JigsawActivity.class, intent).setup().get();
		DraggableGridView grid = start(game);
		TextView timer = game.findViewById(R.id.jigsaw_timer);
		assertTrue(Host.await(() -> !timer.getText().toString().equals("00:00"), 5000));
		// The identity order 0..15 would mean an unshuffled board.
		assertNotEquals(IntStream.range(0, 16).boxed().collect(Collectors.toList()), order(grid)); // shuffled
		// a dragged piece moves to where it is dropped, the pieces between shift
		List<Integer> moved = order(grid);
		// Expected result of dragging cell 5 onto cell 2: that piece lands at index 2 and the
		// pieces at 2, 3 and 4 shift to 3, 4 and 5.
		moved.add(2, moved.remove(5));
		drag(grid, 5, 2);
		assertEquals(moved, order(grid));

		solve(grid);
		// Placing the last piece hides the grid, which is also what makes solve stop.
		assertEquals(View.GONE, grid.getVisibility());
		String time = timer.getText().toString();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.jigsaw_check_ranking).performClick();
		// The ranking board is a new dialog shown after a server reply, so the test waits until
		// the latest dialog is no longer the finish menu.
		assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != menu, 5000));
		Dialog board = ShadowDialog.getLatestDialog();
		ListView ranks = board.findViewById(R.id.jigsaw_ranking_list);
		assertTrue(Host.texts(ranks).contains("李娜"));
		// In the board's texts the place comes just before the user's name, so the entry before
		// the name is that user's place.
		String place = Host.texts(ranks).get(Host.texts(ranks).indexOf("李娜") - 1);
		String mine = ((TextView) board.findViewById(R.id.jigsaw_ranking_user_score)).getText().toString();
		// The user's own line must contain both the time the timer showed, in the board's format,
		// and the place found above.
		assertTrue(mine, mine.contains(time.replace(":", "\ufffd\ufffd") + "\ufffd\ufffd") && mine.contains(place));
	}

	@Test
	public void loggedOutTheFinishMenuAsksToLogInAndSharesToWeibo() {
		// No login happens here, so the game runs logged out and start shows the login hint.
		Intent intent = new Intent().putExtra("url", "http://img.portal.example/jigsaw/jigsaw_2.png").putExtra("pid", 2L);
		JigsawActivity game = Robolectric.buildActivity(JigsawActivity.class, intent).setup().get();
		DraggableGridView grid = start(game);
		assertEquals(game.getString(R.string.jigsaw_login_hint), ShadowToast.getTextOfLatestToast());
		solve(grid);

		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.jigsaw_check_ranking).performClick();
		// Logged out, the ranking action only shows a toast and opens no board.
		assertEquals(game.getString(R.string.jigsaw_result_hint), ShadowToast.getTextOfLatestToast());
		menu.findViewById(R.id.jigsaw_share).performClick();
		Intent share = shadowOf(game).getNextStartedActivity();
		assertEquals(WeiboShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(game.getString(R.string.jigsaw_weibo_share), share.getCharSequenceExtra("status").toString());
		// pic must be present; its value is not checked.
		assertNotNull(share.getStringExtra("pic"));
	}

	/** A finger taps the view at (x, y). */
	private static void tap(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idles the main looper for a second so the posted click handling and the activity start
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Waits for the full image, taps start and returns the grid of 16 pieces. */
	private static DraggableGridView start(JigsawActivity game) {
		View start = game.findViewById(R.id.jigsaw_start);
		// The start button is shown only once the full image has loaded; up to 8 s is allowed for
		// that.
		assertTrue(Host.await(() -> start.isShown(), 8000));
		start.performClick();
		DraggableGridView grid = game.findViewById(R.id.jigsaw);
		// Waits until the pieces are measured, because touch places its events using the first
		// child's measured size; the wait result is not asserted.
		Host.await(() -> grid.getChildAt(0).getMeasuredWidth() > 0, 2000);
		assertEquals(16, grid.getChildCount());
		return grid;
	}

	/** The pieces as the grid shows them. */
	private static List<Integer> order(DraggableGridView grid) {
		List<Integer> order = new ArrayList<>();
		for (int i = 0; i < 16; i++) {
			order.add(piece(grid, i));
		}
		return order;
	}

	/** Where the shown piece was cut from, read off its bitmap. */
	private static int piece(DraggableGridView grid, int position) {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) grid.getChildAt(position)).getDrawable()).getBitmap();
		// Each piece is a bitmap cut from the full image at an offset, and dividing by the piece
		// size gives its column and row. For example, a piece cut at x=150, y=300 with 150×150
		// pieces is column 1, row 2, so piece 2*4+1 = 9.
		int x = shadowOf(bitmap).getCreatedFromX() / bitmap.getWidth();
		int y = shadowOf(bitmap).getCreatedFromY() / bitmap.getHeight();
		return y * 4 + x;
	}

	/** Drags the pieces, as the screen shows them, into their places. */
	private static void solve(DraggableGridView grid) {
		// Sorts by drags: for each target cell, the piece that belongs there is found among the
		// later cells and dragged in. A drag only shifts cells from the target onward, so cells
		// already placed before it stay put. The loop ends early once the grid is hidden.
		for (int target = 0; target < 16 && grid.getVisibility() == View.VISIBLE; target++) {
			// The inner loop ends as soon as the target cell holds the right piece, so at most one
			// drag happens per target.
			for (int from = target + 1; from < 16 && piece(grid, target) != target; from++) {
				if (piece(grid, from) == target) {
					drag(grid, from, target);
				}
			}
		}
	}

	private static void drag(View grid, int from, int to) {
		long now = SystemClock.uptimeMillis();
		// Down on the source cell, a move onto the target, then up on the target, 50 ms apart with
		// one shared downTime.
		touch(grid, MotionEvent.ACTION_DOWN, now, from);
		touch(grid, MotionEvent.ACTION_MOVE, now + 50, to);
		touch(grid, MotionEvent.ACTION_UP, now + 100, to);
	}

	/** A touch in the middle of the cell at the given position (all pieces are one size). */
	private static void touch(View grid, int action, long time, int position) {
		// Every cell takes child 0's measured size, so position 6 maps to (2.5 × width, 1.5 ×
		// height).
		View piece = ((DraggableGridView) grid).getChildAt(0);
		MotionEvent event = MotionEvent.obtain(time, time, action,
				(position % 4 + 0.5f) * piece.getMeasuredWidth(), (position / 4 + 0.5f) * piece.getMeasuredHeight(), 0);
		grid.dispatchTouchEvent(event);
		// Recycled after dispatch because MotionEvent.obtain takes events from a shared pool.
		event.recycle();
	}
}
