/*
 * A grid that reorders its children from touch events. ACTION_DOWN picks the child under the
 * finger with indexAt, and move events translate that child after the finger. ACTION_UP finds the
 * cell under the finger, clears the translation and moves the child within the child list. A
 * child's position is always its index, so cellAt alone maps an index to a rectangle, both for
 * layout and for hit testing. The dragged field also changes the drawing order.
 */
package com.evrotia.app.gzrffc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.app.gzrffc.R;
import com.evrotia.app.gzrffc.util.OnRearrangeListener;

/**
 * 可拖动的网格 (拼图): lays its children out in rows of `column` cells, `padding` apart, each cell
 * as big as the first child. A child dragged onto another cell moves to that place, the children
 * between shift one place towards the one it left, and the OnRearrangeListener is told both
 * positions.
 */
public class DraggableGridView extends ViewGroup {

	private int column;
	private int padding;
	private OnRearrangeListener onRearrangeListener;

	// 正在拖动的子控件位置, -1 表示没有
	private int dragged = -1;
	private float downX;
	private float downY;
	/**
	 * Reused by every cellAt call, so each returned rectangle is valid only until the next call.
	 */
	private final Rect cell = new Rect();

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DraggableGridView);
		padding = ta.getDimensionPixelSize(R.styleable.DraggableGridView_padding, 0);
		column = ta.getInteger(R.styleable.DraggableGridView_column, 4);
		ta.recycle();
		// Without this, getChildDrawingOrder is never consulted.
		setChildrenDrawingOrderEnabled(true);
	}

	public void setOnRearrangeListener(OnRearrangeListener onRearrangeListener) {
		this.onRearrangeListener = onRearrangeListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/**
	 * The cell of the given position, in this view's coordinates.
	 */
	private Rect cellAt(int index) {
		View first = getChildAt(0);
		int width = first.getMeasuredWidth();
		int height = first.getMeasuredHeight();
		// Example: with column 4, padding 10 and 100×80 cells, index 5 is row 1, column 1, so left
		// = 10 + 1×110 = 120 and top = 10 + 1×90 = 100.
		int left = padding + (index % column) * (width + padding);
		int top = padding + (index / column) * (height + padding);
		cell.set(left, top, left + width, top + height);
		return cell;
	}

	/**
	 * Tests cells rather than child bounds, so a dragged child's translation does not affect the
	 * hit. Gaps and padding return -1.
	 */
	private int indexAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			if (cellAt(i).contains((int) x, (int) y)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			Rect rect = cellAt(i);
			getChildAt(i).layout(rect.left, rect.top, rect.right, rect.bottom);
		}
	}

	// 被拖动的子控件最后画, 浮在其他子控件上面
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (dragged == -1) {
			return i;
		}
		if (i == childCount - 1) {
			return dragged;
		}
		// Example: with 4 children and child 1 being dragged, the children are drawn in the order
		// 0, 2, 3, 1.
		return i < dragged ? i : i + 1;
	}

	// 按下时落在某个子控件上才接收后续事件, 所以之后 dragged 总是有效的
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragged = indexAt(event.getX(), event.getY());
			downX = event.getX();
			downY = event.getY();
			invalidate();
			// Returning false for a miss means no further events of this gesture arrive here.
			return dragged != -1;
		case MotionEvent.ACTION_MOVE:
			View child = getChildAt(dragged);
			child.setTranslationX(event.getX() - downX);
			child.setTranslationY(event.getY() - downY);
			break;
		case MotionEvent.ACTION_UP:
			int origin = dragged;
			int target = indexAt(event.getX(), event.getY());
			// The translation is reset before the move so the child is laid out in its new cell
			// without a leftover offset.
			stopDragging();
			if (target != -1 && target != origin) {
				move(origin, target);
				if (onRearrangeListener != null) {
					onRearrangeListener.onRearrange(origin, target);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDragging();
			break;
		}
		return true;
	}

	private void stopDragging() {
		View child = getChildAt(dragged);
		child.setTranslationX(0);
		child.setTranslationY(0);
		dragged = -1;
		invalidate();
	}

	// addView 会重新布局
	private void move(int origin, int target) {
		View child = getChildAt(origin);
		// Removing and then inserting at target shifts the children in between by one place.
		// Example: moving 1 to 3 in [a,b,c,d] gives [a,c,d,b].
		removeViewAt(origin);
		addView(child, target);
	}
}
