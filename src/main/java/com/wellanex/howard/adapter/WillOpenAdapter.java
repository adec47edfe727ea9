/*
 * Feeds a RecyclerView with upcoming items, one row per WillOpenInfo.DataBean. onBindViewHolder
 * fills the cached views of MyViewholder, makes the adapter itself the click listener of the row's
 * parent layout, and stores the bound bean as that layout's tag. onClick reads the tag back and
 * passes the bean to the registered ListItemClickListener. Because the bean travels in the tag,
 * one listener instance serves every row and always sees the bean bound most recently.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.WillOpenInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.callback.ListItemClickListener;
import com.wellanex.howard.view.SaleProgeress;

import java.util.List;

/**
 * @ClassName WillOpenAdapter
 * @Description 期待列表适配器
 */

public class WillOpenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<WillOpenInfo.DataBean> mDatas;
    private ListItemClickListener<WillOpenInfo.DataBean> listener;

    public WillOpenAdapter(Context context, List<WillOpenInfo.DataBean> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so every row uses this one layout whatever viewType
        // is passed.
        View view = View.inflate(mContext, R.layout.will_open_list_item, null);
        return new MyViewholder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewholder viewholder = (MyViewholder) holder;
        // The list is read at bind time, so changes to it show once the adapter is notified.
        WillOpenInfo.DataBean dataBean = mDatas.get(position);
        // The image URL is the prefix joined with the first introduce image, handed to
        // BitmapManager to display.
        BitmapManager.get().display(viewholder.img_commodity, dataBean.getUrlPrefix() + dataBean.getIntroduceImg1());
        viewholder.tv_commodity_name.setText(dataBean.getActivity().getCommodityName());
        viewholder.tv_show_name.setText("期号：" + dataBean.getActivity().getShowName());
        viewholder.start_progressbar.setMax(dataBean.getActivity().getMaxJoinPeople());
        // Progress counts taken slots: a maximum of 100 with 30 remaining gives 70.
        viewholder.start_progressbar.setProgress(dataBean.getActivity().getMaxJoinPeople() - dataBean.getActivity().getRemaineWishingNo());
        // Total and remaining are combined into one label here, rather than the two labels used by
        // the list adapter.
        viewholder.tv_total_count.setText("总需" + dataBean.getActivity().getMaxJoinPeople() + "人次/" + "剩余" + dataBean.getActivity().getRemaineWishingNo() + "人次");
        viewholder.parent_layout.setOnClickListener(this);
        // The tag is reset on each bind, so a recycled row reports its new bean.
        viewholder.parent_layout.setTag(dataBean);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public void onClick(View view) {
        // Views without a bean tag are ignored.
        if (view.getTag() instanceof WillOpenInfo.DataBean) {
            WillOpenInfo.DataBean dataBean = (WillOpenInfo.DataBean) view.getTag();
            // The listener stays null until setItemClickListener is called, and clicks are dropped
            // until then.
            if (this.listener != null) {
                listener.onItemClick(dataBean);
            }
        }
    }

    public void setItemClickListener(ListItemClickListener<WillOpenInfo.DataBean> listener) {
        this.listener = listener;
    }

    /**
     * Looks up each child view once per created holder, so binds only set values.
     */
    class MyViewholder extends RecyclerView.ViewHolder {
        private ImageView img_commodity;
        private TextView tv_commodity_name;
        private TextView tv_show_name;
        private SaleProgeress start_progressbar;
        private TextView tv_total_count;
        private LinearLayout parent_layout;

        public MyViewholder(View view) {
            super(view);
            parent_layout = (LinearLayout) view.findViewById(R.id.parent_layout);
            img_commodity = (ImageView) view.findViewById(R.id.img_commodity);
            tv_commodity_name = (TextView) view.findViewById(R.id.tv_commodity_name);
            tv_show_name = (TextView) view.findViewById(R.id.tv_show_name);
            start_progressbar = (SaleProgeress) view.findViewById(R.id.start_progressbar);
            tv_total_count = (TextView) view.findViewById(R.id.tv_total_count);
        }
    }
}
