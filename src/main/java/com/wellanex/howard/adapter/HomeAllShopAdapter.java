/*
 * Binds each shop item into a CommonAdapter row. The row shows an image sized to a given width and
 * loaded from a prefix plus an image name, the commodity name, and a SaleProgeress bar showing how
 * many have joined out of the maximum. Tapping a row opens MyOpenDetailActivity with the activity
 * and commodity ids in a Bundle.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.MyOpenDetailActivity;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.AllShopInfo;
import com.wellanex.howard.view.SaleProgeress;

import java.util.List;

public class HomeAllShopAdapter extends CommonAdapter<AllShopInfo.DataBean> {

    private Context mContext;
    private int itemWidth;
    private Intent intent;

    public HomeAllShopAdapter(Context context, List<AllShopInfo.DataBean> mDatas, int layoutId, int itemWidth) {
        super(context, mDatas, layoutId);
        this.mContext = context;
        this.itemWidth = itemWidth;
        intent = new Intent();
    }

    @Override
    public void convert(ViewHolder holder, final AllShopInfo.DataBean bean) {
        //更改图片的宽高
        holder.getView(R.id.img_commodity).getLayoutParams().width = itemWidth;
        // The image URL is the plain concatenation of the URL prefix and the first introduce
        // image.
        holder.setImageUrl(R.id.img_commodity, bean.getUrlPrefix() + bean.getIntroduceImg1());
        holder.setText(R.id.tv_commodity_name, bean.getActivity().getCommodityName());
        SaleProgeress progress = (SaleProgeress) holder.getView(R.id.start_progressbar);
        progress.setMax(bean.getActivity().getMaxJoinPeople());
        // Progress is the maximum minus the remaining count. For example, a maximum of 100 with 30
        // remaining shows 70 of 100.
        progress.setProgress(bean.getActivity().getMaxJoinPeople() - bean.getActivity().getRemaineWishingNo());
        holder.setText(R.id.tv_total_count, bean.getActivity().getMaxJoinPeople() + "");
        holder.setText(R.id.tv_remain_count, bean.getActivity().getRemaineWishingNo() + "");
        // The listener is rebuilt on each bind and captures this bean, so a recycled row opens the
        // item it now shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(mContext, MyOpenDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("activityId", bean.getActivity().getId());
                bundle.putInt("commodityId", bean.getActivity().getCommodityId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }
}
