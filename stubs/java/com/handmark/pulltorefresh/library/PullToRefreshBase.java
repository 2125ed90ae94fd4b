/*
 * Stand-in for PullToRefreshBase of Chris Banes' Android-PullToRefresh library
 * (com.handmark.pulltorefresh.library), which is not served. Written for this app from its callers:
 * a vertical layout holding a header text, the wrapped list and a footer text. A touch pull down at
 * the top or up at the bottom shows the header or footer; released far enough it calls the
 * OnRefreshListener, and onRefreshComplete() hides it again. The directions allowed come from the
 * library's ptrMode attribute in the layout (pullFromStart when it is not set).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.app.gzrffc.R;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    private static final int MODE_PULL_FROM_START = 0x1;
    private static final int MODE_PULL_FROM_END = 0x2;
    private static final int PULL_DISTANCE_DP = 48;

    private T mRefreshableView;
    private TextView mHeader, mFooter;
    private OnRefreshListener<T> mOnRefreshListener;

    private int mMode;
    private int mTouchSlop;
    private int mPullDistance;
    private float mInitialY;
    private boolean mIsBeingDragged = false;
    private boolean mRefreshing = false;
    private boolean mHeaderShown = false;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mMode = a.getInteger(R.styleable.PullToRefresh_ptrMode, MODE_PULL_FROM_START);
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = (int) (PULL_DISTANCE_DP * getResources().getDisplayMetrics().density);

        mHeader = createIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mFooter = createIndicator(context);
        addView(mHeader);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Whether the current refresh was started by pulling the header down (false: the footer up).
     */
    public final boolean isHeaderShown() {
        return mHeaderShown;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(View.GONE);
        mFooter.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mInitialY = event.getY();
            mIsBeingDragged = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
            checkPullStarted(event.getY() - mInitialY);
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - mInitialY;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // reached only when the list did not take the touch, e.g. an empty list; mInitialY
            // was set by onInterceptTouchEvent, which always sees the down first
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged) {
                checkPullStarted(dy);
            }
            if (mIsBeingDragged) {
                TextView indicator = mHeaderShown ? mHeader : mFooter;
                indicator.setText(pulledFarEnough(dy) ? "Release to refresh…" : "Pull to refresh…");
                return true;
            }
            return false;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                mIsBeingDragged = false;
                if (event.getAction() == MotionEvent.ACTION_UP && pulledFarEnough(dy)) {
                    mRefreshing = true;
                    (mHeaderShown ? mHeader : mFooter).setText("Loading…");
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                } else {
                    onRefreshComplete();
                }
                return true;
            }
            return false;
        }
        return false;
    }

    private void checkPullStarted(float dy) {
        if (mRefreshing) {
            return;
        }
        if (dy > mTouchSlop && (mMode & MODE_PULL_FROM_START) != 0 && isReadyForPullStart()) {
            mHeaderShown = true;
        } else if (dy < -mTouchSlop && (mMode & MODE_PULL_FROM_END) != 0 && isReadyForPullEnd()) {
            mHeaderShown = false;
        } else {
            return;
        }
        mIsBeingDragged = true;
        (mHeaderShown ? mHeader : mFooter).setVisibility(View.VISIBLE);
    }

    // down for the header, up for the footer
    private boolean pulledFarEnough(float dy) {
        return (mHeaderShown ? dy : -dy) >= mPullDistance;
    }

    private boolean isReadyForPullStart() {
        if (mRefreshableView.getChildCount() == 0) {
            return true;
        }
        return mRefreshableView.getFirstVisiblePosition() == 0
                && mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getListPaddingTop();
    }

    private boolean isReadyForPullEnd() {
        int count = mRefreshableView.getChildCount();
        if (count == 0) {
            return true;
        }
        return mRefreshableView.getLastVisiblePosition() == mRefreshableView.getCount() - 1
                && mRefreshableView.getChildAt(count - 1).getBottom()
                        <= mRefreshableView.getHeight() - mRefreshableView.getListPaddingBottom();
    }

    private static TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        indicator.setPadding(padding, padding, padding, padding);
        indicator.setVisibility(View.GONE);
        return indicator;
    }

    public interface OnRefreshListener<V extends AbsListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }
}
