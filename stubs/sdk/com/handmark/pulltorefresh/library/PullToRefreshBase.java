// Stand-in for the pulltorefresh library (com.handmark.pulltorefresh.library, not served by any
// registry): a vertical layout around the refreshable view with a header and a footer label. Pulling
// down at the top (or up at the end, in BOTH mode) past a threshold and releasing starts a refresh
// and calls the listener; onRefreshComplete() closes it again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    private final int mTouchSlop;
    private final int mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    /** 1 while pulling down from the start, -1 while pulling up from the end, 0 otherwise. */
    private int mPullDirection;
    private float mInitialY;
    private int mPullDistance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        mFooter = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHeader.setVisibility(GONE);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mFooter.setVisibility(GONE);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mPullDirection = 0;
        setPull(mHeader, 0);
        setPull(mFooter, 0);
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                mHeader.setLastUpdatedLabel(label);
                mFooter.setLastUpdatedLabel(label);
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handlePull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handlePull(event) || (event.getActionMasked() == MotionEvent.ACTION_DOWN && canPull());
    }

    private boolean canPull() {
        return mMode != Mode.DISABLED && !mRefreshing;
    }

    /** Tracks one gesture; returns true while it is a pull. */
    private boolean handlePull(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mPullDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mInitialY;
                if (mPullDirection == 0) {
                    if (dy > mTouchSlop && !mRefreshableView.canScrollVertically(-1)) {
                        mPullDirection = 1;
                    } else if (dy < -mTouchSlop && mMode == Mode.BOTH && !mRefreshableView.canScrollVertically(1)) {
                        mPullDirection = -1;
                    } else {
                        return false;
                    }
                    mInitialY = event.getY();
                    return true;
                }
                mPullDistance = (int) Math.max(0, dy * mPullDirection / 2);
                setPull(mPullDirection > 0 ? mHeader : mFooter, mPullDistance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullDirection == 0) {
                    return false;
                }
                boolean fromStart = mPullDirection > 0;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && mPullDistance >= mThreshold) {
                    startRefresh(fromStart);
                } else {
                    onRefreshComplete();
                }
                mPullDistance = 0;
                return true;
        }
        return mPullDirection != 0;
    }

    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        LoadingLayout layout = fromStart ? mHeader : mFooter;
        setPull(layout, mThreshold);
        layout.mLabel.setText(layout.mRefreshingText);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void setPull(LoadingLayout layout, int height) {
        layout.mLabel.setText(height >= mThreshold ? layout.mReleaseText : layout.mPullText);
        layout.getLayoutParams().height = height;
        layout.setVisibility(height > 0 ? VISIBLE : GONE);
        layout.requestLayout();
    }

    static class LoadingLayout extends LinearLayout {
        final TextView mLabel;
        final TextView mLastUpdated;
        final String mPullText, mReleaseText, mRefreshingText;

        LoadingLayout(Context context, String pullText, String releaseText, String refreshingText) {
            super(context);
            mPullText = pullText;
            mReleaseText = releaseText;
            mRefreshingText = refreshingText;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            mLabel = new TextView(context);
            mLabel.setText(pullText);
            mLastUpdated = new TextView(context);
            mLastUpdated.setTextSize(12);
            mLastUpdated.setVisibility(GONE);
            addView(mLabel);
            addView(mLastUpdated);
        }

        void setLastUpdatedLabel(CharSequence label) {
            mLastUpdated.setText(label);
            mLastUpdated.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }
    }
}
