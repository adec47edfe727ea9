/*
 * Wraps a pull-to-refresh RecyclerView in a FrameLayout and adds a "load more" row, driving both
 * through the RefreshListen callbacks. A pull gesture calls onRefresh, while reaching the last
 * adapter position on scroll, or tapping the load-more row, calls onLoadMore. The shared
 * loadStatus field gates these triggers: it becomes LOADING before each callback and must be reset
 * by the caller through onRefreshComplete, onLoadMoreSuccesse, onLoadMoreError or
 * onLoadMoreFinish. setAdapter must run before the position helpers or spacing decoration are
 * used, since it creates the wrapping AutoRefreshAdapter and the layout manager they read.
 */
package com.wellanex.howard.view.autorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.wellanex.howard.R;

/**
 * 支持下拉刷新和加载更多的列表布局
 */
public class AutoRefreshLayout extends FrameLayout {
    private Context mContext;

    /**
     * Load-more states held in loadStatus; updateLoadMoreStatus maps each one to the text of the
     * load-more row.
     */
    protected static final int LOAD_INIT = 0;
    protected static final int LOADING = 1;
    protected static final int LOAD_MORE_FAIRE = 2;
    protected static final int LOAD_MORE_FINISH = 3;
    /**
     * Shared by the click handler, the scroll listener and the pull callback; automatic and
     * tap-triggered loading only start from LOAD_INIT (or, for a tap, LOAD_MORE_FAIRE), so LOADING
     * and LOAD_MORE_FINISH block repeat requests.
     */
    protected int loadStatus = LOAD_INIT;

    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    /**
     * 刷新模式：默认两端刷新
     */
    private RefreshMode refreshMode = RefreshMode.getDefault();
    private RecyclerView mRecyclerView;
    /**
     * Column count used by the spacing decoration; set by setAdapter, so it is 1 until then.
     */
    private int spanCount = 1;
    /**
     * 列表项间隔
     */
    private int itemSpacing;
    /**
     * Selects between the two spacing formulas in the item decoration; nothing in this class sets
     * it to true.
     */
    private boolean includeEdge = false;

    private RefreshListen onRefreshListen;
    private OnRecyclerViewTouchListener onRecyclerViewTouchListener;
    private OnScrollListener onScrollListener;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    private Drawable spaceDivider;

    /**
     * 加载更多View
     */
    private LinearLayout mLoadMoreView;
    /**
     * 加载更多Text
     */
    private TextView mMoreTV;

    /**
     * StaggeredGrid 瀑布流实现
     */
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    /**
     * Exactly one of this and mStaggeredGridLayoutManager is in use after setAdapter; the position
     * helpers test this one for null to choose.
     */
    private GridLayoutManager mGirdLayoutManager;

    private AutoRefreshAdapter mAdapter;

    /**
     * Kept so that header and footer views set before setAdapter can be handed to the adapter when
     * it is built.
     */
    private View headerView;
    private View footerView;

    public AutoRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public AutoRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Builds the child views in a fixed order: the load-more text view must exist before
     * updateLoadMoreStatus sets its text, and both the refresh view and the load-more row must
     * exist before setRefreshMode toggles them.
     */
    private void init(Context context) {
        mContext = context;

        setBackgroundColor(this.mContext.getResources().getColor(R.color.refresh_bg));

        // 3 dp in pixels, truncated by dip2px; at a density of 2.0 this is 6 px.
        itemSpacing = dip2px(context, 3.0f);
        // 设置刷新控件
        mPullToRefreshRecyclerView = new PullToRefreshRecyclerView(mContext);
        mPullToRefreshRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerView =  mPullToRefreshRecyclerView.getRefreshableView();

        // 设置加载更多 View
        mLoadMoreView = new LinearLayout(mContext);

        // Height is 50 dp; the params are of the staggered-grid type, so the row can be given a
        // full-span flag by the adapter that hosts it.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                LayoutParams.MATCH_PARENT, dip2px(mContext, 50.0f));
        mLoadMoreView.setLayoutParams(layoutParams);
        mLoadMoreView.setOrientation(LinearLayout.VERTICAL);
        mLoadMoreView.setGravity(Gravity.CENTER);
        // Hidden until setRefreshMode, called at the end of init, shows it for modes that allow
        // loading more.
        mLoadMoreView.setVisibility(GONE);
        mLoadMoreView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 自动加载 或 加载失败 点击
                switch (loadStatus) {
                    case LOAD_INIT:
                        if (onRefreshListen != null && canLoadMore()) {
                            updateLoadMoreStatus(LOADING);
                            onRefreshListen.onLoadMore();
                        }
                        break;
                    case LOAD_MORE_FAIRE:
                        if (onRefreshListen != null && canLoadMore()) {
                            updateLoadMoreStatus(LOADING);
                            onRefreshListen.onLoadMore();
                        }
                        break;
                }
            }
        });

        mMoreTV = new TextView(mContext);
        mMoreTV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLoadMoreView.addView(mMoreTV);
        // 设置默认状态
        updateLoadMoreStatus(LOAD_INIT);

        // Sets up the refresh and touch listeners before the view is added; the pull mode chosen
        // here is replaced by setRefreshMode below.
        initSwipeRefreshLayout();
        initRecyclerView();

        // Index 0 keeps the refresh view beneath any children added to this layout later.
        addView(mPullToRefreshRecyclerView, 0);
        setRefreshMode(refreshMode);
    }

    /**
     * 刷新初始化
     */
    private void initSwipeRefreshLayout() {
        // Default pull direction, overridden by setRefreshMode at the end of init.
        mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Entering LOADING here also stops the scroll listener from firing a load-more
                // while the refresh is in progress.
                if (onRefreshListen != null && canRefresh()) {
                    // 刷新
                    updateLoadMoreStatus(LOADING);
                    onRefreshListen.onRefresh();
                } else {
                    // 取消刷新
                    mPullToRefreshRecyclerView.onRefreshComplete();
                }
            }
        });

        mPullToRefreshRecyclerView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (onRecyclerViewTouchListener != null) {
                    onRecyclerViewTouchListener.onTouch(v, event);
                }
                // Returning false leaves the event unconsumed, so the list still scrolls and the
                // pull gesture still works; the listener's return value is ignored.
                return false;
            }
        });

    }

    /**
     * 触摸事件监听
     * 
     * @param onRecyclerViewTouchListener
     */
    public void setOnRecyclerViewTouchListener(OnRecyclerViewTouchListener onRecyclerViewTouchListener) {
        this.onRecyclerViewTouchListener = onRecyclerViewTouchListener;
    }

    public RefreshListen getOnRefreshListen() {
        return onRefreshListen;
    }

    public OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    /**
     * 列表初始化
     */
    private void initRecyclerView() {
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Depends on mAdapter, so the decoration only works once setAdapter has run.
                int position = parent.getChildAdapterPosition(view);
                int type = mAdapter.getItemViewType(position);
                // 顶部下面添加间距
                if (type == 9001) {
                    if (!includeEdge) {
                        outRect.bottom = itemSpacing;
                    } else {
                        outRect.top = itemSpacing;
                        outRect.left = itemSpacing;
                        outRect.right = itemSpacing;
                        outRect.bottom = 0;
                    }
                }
                // 底部上面添加间距
                else if (type == 9002) {
                    if (!includeEdge) {
                        outRect.top = itemSpacing;
                        outRect.bottom = 0;
                    } else {
                        outRect.left = itemSpacing;
                        outRect.right = itemSpacing;
                        outRect.top = 0;
                        outRect.bottom = itemSpacing;
                    }
                }
                // 正常的item
                else {
                    // item在列表中索引
                    int listPosition = position - mAdapter.getHeaderCount();
                    // item所在的列
                    int column = view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams
                            ? ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex()
                            : listPosition % spanCount;
                    if (!includeEdge) {
                        // Splits the gaps evenly so every column loses the same total width; with
                        // spanCount 3 and itemSpacing 9, columns 0, 1, 2 get left/right of 0/6,
                        // 3/3 and 6/0, each totalling 6.
                        outRect.left = column * itemSpacing / spanCount;
                        outRect.right = itemSpacing - (column + 1) * itemSpacing / spanCount;
                        // 第一行以外的行顶部添加间隙
                        if (listPosition >= spanCount) {
                            outRect.top = itemSpacing;
                        }
                    } else {
                        // 边缘处需要重新计算
                        outRect.left = itemSpacing - column * itemSpacing / spanCount;
                        outRect.right = (column + 1) * itemSpacing / spanCount;
                        // 第一行顶部添加间隙
                        if (listPosition < spanCount) {
                            outRect.top = itemSpacing;
                        }
                        // 底部需要添加间隙
                        outRect.bottom = itemSpacing;
                    }
                }
            }

        });

        // 设置动画
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 设置固定大小
        mRecyclerView.setHasFixedSize(true);
        // 设置加载更多监听器
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(recyclerView, newState);
                }
                // Checks only in LOAD_INIT and only when the list can scroll at all, so a list
                // shorter than the screen never loads more on its own; the row can still be
                // tapped.
                if (loadStatus == LOAD_INIT && (canChildScrollDown(recyclerView) || canChildScrollUp(recyclerView))) {
                    // 拿到我们的最后一个可见的item的索引
                    int lastVisibleItemPosition = findLastVisibleItemPosition();
                    // 判断当前是滚动或停止时
                    boolean isScrollOrIdle = newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE;
                    // 已经到了底部并且没有加载
                    if (isScrollOrIdle && (lastVisibleItemPosition + 1) == mAdapter.getItemCount() && onRefreshListen != null && canLoadMore()) {
                        updateLoadMoreStatus(LOADING);
                        onRefreshListen.onLoadMore();
                    }
                }
            }

        });

    }

    public boolean isRefreshing() {
        return mPullToRefreshRecyclerView.isRefreshing();
    }

    /**
     * 找到最后显示的item的position
     * 
     * @return
     */
    public int findLastVisibleItemPosition() {
        if (mGirdLayoutManager != null) {
            return mGirdLayoutManager.findLastVisibleItemPosition();
        }

        // Passing null lets the staggered manager allocate the array, one entry per span; only the
        // first span's entry is returned.
        int[] positions = mStaggeredGridLayoutManager.findLastVisibleItemPositions(null);
        return positions[0];
    }

    public int findFirstVisibleItemPosition() {
        if (mGirdLayoutManager != null) {
            return mGirdLayoutManager.findFirstVisibleItemPosition();
        }

        // As above, returns only the first span's first visible position.
        int[] positions = mStaggeredGridLayoutManager.findFirstVisibleItemPositions(null);
        return positions[0];
    }

    private void drawHorizontal(Canvas c, RecyclerView parent, int itemSpacing, Drawable divider) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            int type = mAdapter.getItemViewType(position);
            if (type == 9001 || type == 9003 || type == 9002) {
                continue;
            }

            final int left = child.getLeft() - itemSpacing;
            final int right = child.getRight() + itemSpacing;
            final int top = child.getTop() - itemSpacing;
            final int bottom = child.getTop();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

            final int top2 = child.getBottom();
            final int bottom2 = child.getBottom() + itemSpacing;
            divider.setBounds(left, top2, right, bottom2);
            divider.draw(c);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent, int divideSize, Drawable divider) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            int type = mAdapter.getItemViewType(position);
            if (type == 9001 || type == 9003 || type == 9002) {
                continue;
            }

            final int left = child.getLeft() - divideSize;
            final int right = child.getLeft();
            final int top = child.getTop() - divideSize;
            final int bottom = child.getBottom() + divideSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

            final int left2 = child.getRight();
            final int right2 = child.getRight() + divideSize;
            divider.setBounds(left2, top, right2, bottom);
            divider.draw(c);

        }
    }

    public void setOnRefreshListen(RefreshListen onRefreshListen) {
        this.onRefreshListen = onRefreshListen;
    }

    /**
     * 初始化
     * 
     * @param adapter
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        // A null layout mode takes the grid branch with one span, which lays items out as a
        // single-column list.
        setAdapter(adapter, null, 1);
    }

    /**
     * 初始化
     *
     */
    public void setAdapter(RecyclerView.Adapter adapter, Layout layoutMode, int spanCount) {
        // Stored before building the layout manager so the spacing decoration uses the same column
        // count.
        this.spanCount = spanCount;
        // 瀑布流结构实现
        if (layoutMode == Layout.StaggeredGrid) {
            // Wraps the caller's adapter together with the load-more row and any header and footer
            // already set, so positions seen by the decoration and scroll listener include those
            // extra rows.
            mAdapter = new AutoRefreshAdapter(mContext,this,mRecyclerView, adapter, mLoadMoreView, headerView, footerView);
            mRecyclerView.setAdapter(mAdapter);
            mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
            // Cleared so the position helpers switch to the staggered manager.
            mGirdLayoutManager = null;
        }
        // 网格
        else {
            mAdapter = new AutoRefreshAdapter(mContext,this,mRecyclerView, adapter, mLoadMoreView, headerView, footerView);
            // 初始化自定义的适配器
            mRecyclerView.setAdapter(mAdapter);
            // 创建网格布局管理器
            mGirdLayoutManager = new GridLayoutManager(mContext, spanCount);
            mGirdLayoutManager.setSpanCount(spanCount);
            // 设置布局管理器
            mRecyclerView.setLayoutManager(mGirdLayoutManager);
            mGirdLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The three special view types fill the whole row; other items use the
                    // caller's lookup if set, otherwise one span each.
                    if (mAdapter.getItemViewType(position) == 9001 || mAdapter.getItemViewType(position) == 9002
                            || mAdapter.getItemViewType(position) == 9003) {
                        return mGirdLayoutManager.getSpanCount();
                    }
                    if (spanSizeLookup != null)
                        return spanSizeLookup.getSpanSize(position);
                    return 1;
                }
            });

        }

    }

    /**
     * Re-attaches the existing wrapper adapter without creating a new one or changing the layout
     * manager.
     */
    public void notifySetAdapter() {
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 刷新
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (mAdapter != null)
            mAdapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    public void notifyItemRemoved(int position) {
        if (mAdapter != null)
            mAdapter.notifyItemRemoved(position);
    }

    /**
     * Ends the pull animation and returns to LOAD_INIT, which re-enables both scroll-triggered and
     * tap-triggered loading.
     */
    public void onRefreshComplete() {
        loadStatus = LOAD_INIT;
        mPullToRefreshRecyclerView.onRefreshComplete();
        updateLoadMoreStatus(LOAD_INIT);
    }

    public void onLoadMoreSuccesse() {
        loadStatus = LOAD_INIT;
        updateLoadMoreStatus(LOAD_INIT);
    }

    /**
     * LOAD_MORE_FAIRE disables automatic loading on scroll; only a tap on the row retries.
     */
    public void onLoadMoreError() {
        loadStatus = LOAD_MORE_FAIRE;
        updateLoadMoreStatus(LOAD_MORE_FAIRE);
    }

    /**
     * 没有更多了
     */
    public void onLoadMoreFinish() {
        loadStatus = LOAD_MORE_FINISH;
        updateLoadMoreStatus(loadStatus);
    }

    /**
     * 更新加载更多状态
     * 
     * @param loadStatus
     */
    private void updateLoadMoreStatus(int loadStatus) {
        this.loadStatus = loadStatus;
        switch (loadStatus) {
            case LOAD_INIT:
                mMoreTV.setText("点击加载更多");
                break;
            case LOAD_MORE_FINISH:
                mMoreTV.setText("没有更多内容了");
                break;
            case LOAD_MORE_FAIRE:
                mMoreTV.setText("加载失败，点击重新加载");
                break;
            case LOADING:
                mMoreTV.setText("加载中...");
                break;
        }
    }

    /**
     * 相似SwipeRefreshLayout，判断列表是否可上滑
     * 
     * @param view
     * @return
     */
    public boolean canChildScrollUp(ViewGroup view) {
        // On API 14 and later this delegates to ViewCompat with direction -1, meaning the content
        // is scrolled away from its top; older versions inspect the first child or the scroll
        // offset.
        if (Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0 && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                return view.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(view, -1);
        }
    }

    /**
     * 相似SwipeRefreshLayout，判断列表是否可下滑
     * 
     * @param view
     * @return
     */
    public boolean canChildScrollDown(ViewGroup view) {
        // Direction 1 on API 14 and later asks whether more content lies below; the scroll
        // listener treats either direction as proof that the list overflows the screen.
        if (Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                View bottomChildView = absListView.getChildAt(absListView.getChildCount() - 1);
                if (bottomChildView != null) {
                    return absListView.getLastVisiblePosition() == (absListView.getCount() - 1) && bottomChildView.getBottom() > absListView.getPaddingBottom();
                } else {
                    return false;
                }

            } else {
                return view.getHeight() - view.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(view, 1);
        }

    }

    public int getItemSpacing() {
        return itemSpacing;
    }

    /**
     * Read when item offsets are next computed, so a change shows after the next layout pass.
     */
    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    public Drawable getSpaceDivider() {
        return spaceDivider;
    }

    public void setSpaceDivider(Drawable spaceDivider) {
        this.spaceDivider = spaceDivider;
    }

    public RefreshMode getRefreshMode() {
        return refreshMode;
    }

    /**
     * A null mode is ignored and the current one kept.
     */
    public void setRefreshMode(RefreshMode refreshMode) {
        if (refreshMode == null) {
            return;
        }
        this.refreshMode = refreshMode;
        switch (refreshMode) {
            case DISABLED:
                mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
                mLoadMoreView.setVisibility(GONE);
                break;
            case PULL_FROM_START:
                mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mLoadMoreView.setVisibility(GONE);
                break;
            // Load-more only: the pull gesture is turned off but the load-more row is shown and
            // canLoadMore returns true.
            case PULL_FROM_END:
                mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
                mLoadMoreView.setVisibility(VISIBLE);
                break;
            case BOTH:
                mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mLoadMoreView.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Checked before every onLoadMore call, from the click handler and from the scroll listener.
     */
    private boolean canLoadMore() {
        return refreshMode == RefreshMode.BOTH || refreshMode == RefreshMode.PULL_FROM_END;
    }

    /**
     * Checked in the pull callback; when false the pull is cancelled at once.
     */
    private boolean canRefresh() {
        return refreshMode == RefreshMode.BOTH || refreshMode == RefreshMode.PULL_FROM_START;
    }

    public interface RefreshListen {
        public void onLoadMore();

        public void onRefresh();
    }

    public static enum RefreshMode {
        /**
         * 禁用
         */
        DISABLED(0x0),
        /**
         * 只有刷新
         */
        PULL_FROM_START(0x1),
        /**
         * 只有加载
         */
        PULL_FROM_END(0x2),
        /**
         * 两端，即刷新，也可加载
         */
        BOTH(0x3);

        static RefreshMode getDefault() {
            return BOTH;
        }

        private int mIntValue;

        RefreshMode(int modeInt) {
            mIntValue = modeInt;
        }

        int getIntValue() {
            return mIntValue;
        }
    }

    /**
     * 3种布局：瀑布流，网格，列表
     */
    public static enum Layout {
        /**
         * 网格瀑布流
         */
        StaggeredGrid(0x10),
        /**
         * 网格分布
         */
        Grid(0x11),
        /**
         * 线性布局
         */
        Linear(0x12);

        static Layout getDefault() {
            return Linear;
        }

        private int mIntValue;

        Layout(int modeInt) {
            mIntValue = modeInt;
        }

        int getIntValue() {
            return mIntValue;
        }


    }

    /**
     * 列表触摸事件监听，返回值不会被使用
     */
    public static interface OnRecyclerViewTouchListener {
        public boolean onTouch(View v, MotionEvent event);
    }

    /**
     * 列表滚动监听
     */
    public interface OnScrollListener {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    /**
     * Converts dp to pixels and truncates; 50 dp at a density of 3.0 gives 150 px.
     */
    public int dip2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public void scrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    public void smoothScrollToPosition(int position) {
        mRecyclerView.smoothScrollToPosition(position);
    }

    /**
     * 添加头部View
     * @param headerView
     */
    public void setHeaderView(View headerView) {
        // Before setAdapter the view is only stored and passed to the adapter when it is built;
        // afterwards it is forwarded and the whole list is redrawn.
        this.headerView = headerView;
        if (mAdapter != null) {
            mAdapter.setHeaderView(headerView);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加底部View
     * @param footerView
     */
    public void setFooterView(View footerView) {
        // Same rule as setHeaderView: stored until setAdapter, or forwarded to the existing
        // adapter followed by a full redraw.
        this.footerView = footerView;
        if (mAdapter != null) {
            mAdapter.setFooterView(footerView);
            mAdapter.notifyDataSetChanged();
        }
    }

}
