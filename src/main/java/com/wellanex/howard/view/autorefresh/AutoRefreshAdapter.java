/*
 * Wraps a data RecyclerView adapter and adds up to three extra rows around its items: an optional
 * header first, then the data rows, then an optional footer, then an optional load-more row.
 * Counts, view types, holder creation and binding all use this same layout. Positions are shifted
 * by the header count before the wrapped adapter is called. Each time the load-more row is bound,
 * it reads the refresh mode of the given AutoRefreshLayout to decide whether it is shown.
 */
package com.wellanex.howard.view.autorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public class AutoRefreshAdapter extends RecyclerView.Adapter {

    /**
     * These are reserved view types for the three extra rows. getItemViewType and
     * onCreateViewHolder check them before the wrapped adapter does, so a data view type equal to
     * one of them would get the wrapper's holder instead.
     */
    public static final int ITEM_HEADER = 9001;
    public static final int ITEM_FOOTER = 9002;
    public static final int ITEM_LOADMORE = 9003;

    private RecyclerView.Adapter mDataAdapter;
    private Context mContext;

    /**
     * Any of these three may be null, in which case that row is left out of the count and never
     * reported as a view type.
     */
    private View loadMoreView;
    private View footerView;
    private View headerView;

    private RecyclerView mRecyclerView;
    private AutoRefreshLayout mAutoRefreshLayout;

    public AutoRefreshAdapter(Context context, AutoRefreshLayout autoRefreshLayout, RecyclerView recyclerView, RecyclerView.Adapter adapter, View loadmoreView) {
        super();
        this.mContext = context;
        this.mDataAdapter = adapter;
        this.loadMoreView = loadmoreView;
        this.mRecyclerView = recyclerView;
        this.mAutoRefreshLayout = autoRefreshLayout;
    }

    public AutoRefreshAdapter(Context context, AutoRefreshLayout autoRefreshLayout, RecyclerView recyclerView, RecyclerView.Adapter adapter, View loadmoreView, View headerview, View footerview) {
        super();
        this.mContext = context;
        this.mDataAdapter = adapter;
        this.loadMoreView = loadmoreView;
        this.footerView = footerview;
        this.headerView = headerview;
        this.mRecyclerView = recyclerView;
        this.mAutoRefreshLayout = autoRefreshLayout;
    }

    /**
     * Setting or clearing the header or footer changes getItemCount and moves later rows; for
     * example, adding a header shifts every data row down by one.
     */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * Example with a header, five data items, a footer and a load-more view: position 0 is the
     * header, 1 to 5 map to data positions 0 to 4, 6 is the footer and 7 is load-more. Without a
     * footer, load-more moves to 6.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return ITEM_HEADER;
        } else if (footerView != null && position == mDataAdapter.getItemCount() + getHeaderCount()) {
            return ITEM_FOOTER;
        } else if (loadMoreView != null && position == mDataAdapter.getItemCount() + getHeaderCount() + getFootViewCount()) {
            return ITEM_LOADMORE;
        } else {
            return mDataAdapter.getItemViewType(position - getHeaderCount());
        }
    }

    class LoadHeaderViewHolder extends RecyclerView.ViewHolder {

        public LoadHeaderViewHolder(View headerView) {
            super(headerView);
        }
    }

    class LoadFooterViewHolder extends RecyclerView.ViewHolder {

        public LoadFooterViewHolder(View footerView) {
            super(footerView);
        }
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadMoreViewHolder(View loadMoreView) {
            super(loadMoreView);
        }

        /**
         * Runs on every bind, so the row follows the current item count and refresh mode; when
         * hidden with GONE it still keeps its adapter position.
         */
        public void refreshData() {
            if (mDataAdapter.getItemCount() == 0 || mAutoRefreshLayout.getRefreshMode() == AutoRefreshLayout.RefreshMode.PULL_FROM_START || mAutoRefreshLayout.getRefreshMode() == AutoRefreshLayout.RefreshMode.DISABLED) {
                this.itemView.setVisibility(View.GONE);
            } else {
                this.itemView.setVisibility(View.VISIBLE);
            }
        }
    }

    public int getFootViewCount() {
        if (footerView != null) {
            return 1;
        }
        return 0;
    }

    public int getHeaderCount() {
        if (headerView != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_HEADER) {
            return new LoadHeaderViewHolder(headerView);
        } else if (viewType == ITEM_FOOTER) {
            return new LoadFooterViewHolder(footerView);
        } else if (viewType == ITEM_LOADMORE) {
            return new LoadMoreViewHolder(loadMoreView);
        }
        // Any other type came from the wrapped adapter, so that adapter creates the holder itself.
        return mDataAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        int item = 0;
        if (headerView != null) {
            item++;
        }
        if (footerView != null) {
            item++;
        }
        if (loadMoreView != null) {
            item++;
        }
        return item + mDataAdapter.getItemCount();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == ITEM_HEADER) {
            // Only a staggered grid is adjusted: full span makes the header take the whole width
            // rather than one column.
            if (mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams headLayoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                headLayoutParams.setFullSpan(true);
            }
        } else if (viewType == ITEM_FOOTER) {
            if (mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams headLayoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                headLayoutParams.setFullSpan(true);
            }
        } else if (viewType == ITEM_LOADMORE) {
            if (mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams headLayoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                headLayoutParams.setFullSpan(true);
            }
            final LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            loadMoreViewHolder.refreshData();
        } else {
            // Subtracting the header count gives the wrapped adapter its own zero-based position.
            mDataAdapter.onBindViewHolder(holder, position - getHeaderCount());
        }
    }
}
