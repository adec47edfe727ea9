/*
 * Binds product rows of two bean types into one shared row layout and reports row clicks and
 * scroll depth to callbacks. The constructor hooks the given pull-to-refresh list so that
 * scrolling shows or hides a move-to-top control through DrawDetailMoveTopListener. convert picks
 * a branch from getShowType and casts the same AllTypeParent to either AllTypeInfo.DataBean or
 * WillOpenInfo.DataBean. Both branches fill the same view ids, so one layout serves both types.
 * The setters only store the listeners and the divider flag, which are read at scroll, bind or
 * click time.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.AllTypeParent;
import com.wellanex.howard.bean.WillOpenInfo;
import com.wellanex.howard.bean.flow.AllTypeInfo;
import com.wellanex.howard.callback.DrawDetailMoveTopListener;
import com.wellanex.howard.callback.ListItemClickListener;
import com.wellanex.howard.view.SaleProgeress;

import java.util.List;

/**
 * @ClassName ShopListAdapter
 * @Description 商品列表适配器
 */

public class ShopListAdapter extends CommonAdapter<AllTypeParent> {
    /**
     * Read in convert for each bound row, so changing it through setLineShow affects only rows
     * bound afterwards, not rows already on screen.
     */
    private boolean isShowLine = false;

    private PullToRefreshListView mRefreshListView;
    private DrawDetailMoveTopListener moveTopListener;
    private ListItemClickListener<AllTypeParent> listItemClickListener;

    /**
     * refreshListView is dereferenced at once to install the scroll listener, so it must not be
     * null.
     */
    public ShopListAdapter(Context context, List<AllTypeParent> datas, int layoutId,PullToRefreshListView refreshListView) {
        super(context, datas, layoutId);
        this.mRefreshListView = refreshListView;
        mRefreshListView.setMyScrollListener(new PullToRefreshAdapterViewBase.MyScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The listener is looked up on each scroll event, so it may be registered after
                // construction; until then scrolling changes nothing.
                if (moveTopListener != null) {
                    // The control shows once the last visible row index passes 12: an index of 13
                    // shows it, and 12 or lower hides it.
                    if (mRefreshListView.getRefreshableView().getLastVisiblePosition() > 12) {
                        moveTopListener.isVisible(View.VISIBLE);
                    } else {
                        moveTopListener.isVisible(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

    }

    public void setMoveToListener(DrawDetailMoveTopListener moveTopListener) {
        this.moveTopListener = moveTopListener;
    }

    public void setListItemClickListener(ListItemClickListener<AllTypeParent> listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    public void setLineShow(boolean isShow) {
        this.isShowLine = isShow;

    }

    @Override
    public void convert(ViewHolder holder, final AllTypeParent bean) {
        // A type 1 bean must really be an AllTypeInfo.DataBean and a type 2 bean a
        // WillOpenInfo.DataBean, or the cast throws; any other type skips content binding and gets
        // only the line and click setup.
        if (bean.getShowType() == 1) {
            AllTypeInfo.DataBean dataBean = (AllTypeInfo.DataBean) bean;
            holder.setImageUrl(R.id.img_commodity, dataBean.getUrlPrefix() + dataBean.getShareImg());
            holder.setText(R.id.tv_commodity_name, dataBean.getDescribes());
            holder.setText(R.id.tv_show_name, "期号:" + dataBean.getActivity().getShowName());
            SaleProgeress progeress = (SaleProgeress) holder.getView(R.id.start_progressbar);
            progeress.setMax(dataBean.getActivity().getMaxJoinPeople());
            // The bar counts taken slots: with a maximum of 100 and 30 remaining, progress is 100
            // - 30 = 70.
            progeress.setProgress(dataBean.getActivity().getMaxJoinPeople()-dataBean.getActivity().getRemaineWishingNo());
            holder.setText(R.id.tv_total_count, "总需"+ (dataBean.getActivity().getMaxJoinPeople()));
            holder.setText(R.id.tv_remain_count, "剩余"+dataBean.getActivity().getRemaineWishingNo());
        } else if (bean.getShowType() == 2) {
            WillOpenInfo.DataBean dataBean = (WillOpenInfo.DataBean) bean;
            // Same bar arithmetic as above, but this type takes its image from the first introduce
            // image and its name from the activity.
            holder.setImageUrl(R.id.img_commodity, dataBean.getUrlPrefix() + dataBean.getIntroduceImg1());
            holder.setText(R.id.tv_commodity_name, dataBean.getActivity().getCommodityName());
            holder.setText(R.id.tv_show_name, "期号:" + dataBean.getActivity().getShowName());
            SaleProgeress progeress = (SaleProgeress) holder.getView(R.id.start_progressbar);
            progeress.setMax(dataBean.getActivity().getMaxJoinPeople());
            progeress.setProgress(dataBean.getActivity().getMaxJoinPeople()-dataBean.getActivity().getRemaineWishingNo());
            holder.setText(R.id.tv_total_count, "总需"+ (dataBean.getActivity().getMaxJoinPeople()));
            holder.setText(R.id.tv_remain_count, "剩余"+(dataBean.getActivity().getRemaineWishingNo()));
       }
        if (isShowLine) {
            holder.setVisibility(R.id.view_1, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.view_1, View.GONE);
        }
        // A new listener capturing this row's bean is set on each bind, so a recycled view always
        // reports the bean it currently shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listItemClickListener != null) {
                    listItemClickListener.onItemClick(bean);
                }
            }
        });
    }
}
