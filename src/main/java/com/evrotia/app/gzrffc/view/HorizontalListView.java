/*
 * An AdapterView that creates a view for every adapter item at once, places the views edge to edge
 * in onLayout and scrolls the whole row through scrollX. Touches go to a GestureDetector whose
 * listener drags the row directly and starts unbounded Scroller flings. computeScroll stops a
 * fling at 0 or maxX and hands its speed to the edge effects, which dispatchDraw paints at either
 * end. Adapter changes only set dataChanged; views are rebuilt at the next layout and are never
 * recycled.
 */
package com.evrotia.app.gzrffc.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表: lays the adapter's views out in one row, from left to right, and scrolls them by
 * dragging and flinging, with the edge glow where the row ends.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private boolean dataChanged;
	private int selection;
	// 最大滚动距离
	private int maxX;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final EdgeEffectCompat leftEdge;
	private final EdgeEffectCompat rightEdge;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureListener());
		leftEdge = new EdgeEffectCompat(context);
		rightEdge = new EdgeEffectCompat(context);
		setWillNotDraw(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(selection);
	}

	/**
	 * Scrolls the row so that the item at this position comes to its left (as far as the row
	 * goes).
	 */
	@Override
	public void setSelection(int position) {
		selection = position;
		View child = getChildAt(position);
		if (child != null) {
			scroller.forceFinished(true);
			// Clamped to maxX, so a position near the end stops with the last item at the right
			// edge. A position without a child only records the selection.
			scrollTo(Math.min(child.getLeft() - getPaddingLeft(), maxX), 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		if (dataChanged) {
			dataChanged = false;
			// All views are dropped and recreated from the adapter without a convertView, so a
			// change to one item rebuilds the whole row.
			removeAllViewsInLayout();
			int count = adapter != null ? adapter.getCount() : 0;
			for (int i = 0; i < count; i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}

		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// Width is measured unconstrained, so wrap_content children take their natural width.
			// match_parent children fill the inner height, and wrap_content children get at most
			// that height.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, params.height));
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Example: three 300 px items with 10 px padding on each side in a 600 px view end at x =
		// 910, so maxX = 910 + 10 - 600 = 320.
		maxX = Math.max(0, x + getPaddingRight() - (right - left));
		// Pulls the row back if the content shrank, keeping the scroll position within 0..maxX.
		if (getScrollX() > maxX) {
			scrollTo(maxX, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			leftEdge.onRelease();
			rightEdge.onRelease();
			ViewCompat.postInvalidateOnAnimation(this);
		}
		return handled;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int x = scroller.getCurrX();
			if (x < 0 || x > maxX) {
				// 惯性滚动到头时, 把剩下的速度交给边缘光效
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					(x < 0 ? leftEdge : rightEdge).onAbsorb((int) ScrollerCompatIcs.getCurrVelocity(scroller));
				}
				scroller.abortAnimation();
				x = x < 0 ? 0 : maxX;
			}
			scrollTo(x, 0);
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int width = getWidth();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		boolean more = false;
		if (!leftEdge.isFinished()) {
			int count = canvas.save();
			canvas.rotate(270);
			canvas.translate(-height - getPaddingTop(), 0);
			leftEdge.setSize(height, width);
			more = leftEdge.draw(canvas);
			canvas.restoreToCount(count);
		}
		if (!rightEdge.isFinished()) {
			int count = canvas.save();
			canvas.rotate(90);
			// The canvas is already offset by scrollX, so the right end of the content lies at
			// maxX + width. That is the view's right side when the row is fully scrolled.
			canvas.translate(getPaddingTop(), -(maxX + width));
			rightEdge.setSize(height, width);
			more |= rightEdge.draw(canvas);
			canvas.restoreToCount(count);
		}
		if (more) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is the previous position minus the new one, so dragging left gives a
			// positive value and increases scrollX.
			int x = getScrollX() + (int) distanceX;
			if (x < 0) {
				// Overscroll is reported as a fraction of the view width, and the scroll is pinned
				// at the end.
				leftEdge.onPull(-x / (float) getWidth());
				x = 0;
			} else if (x > maxX) {
				rightEdge.onPull((x - maxX) / (float) getWidth());
				x = maxX;
			}
			scrollTo(x, 0);
			ViewCompat.postInvalidateOnAnimation(HorizontalListView.this);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// 不限边界, 到头时在computeScroll里停下
			scroller.fling(getScrollX(), 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
			ViewCompat.postInvalidateOnAnimation(HorizontalListView.this);
			return true;
		}
	}
}
