/*
 * Fills CommonAdapter rows for the home flow ads with a title, description and image. Tapping a
 * row opens its ad href in WebViewActivity under the "url" extra. A single Intent is kept and
 * retargeted on each tap.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.home.HomeInfo;

import java.util.List;

/**
 * Desc: 首页流量列表适配器
 */

public class HomeFlowListAdapter extends CommonAdapter<HomeInfo.AdActivityListBean> {

    private Context context;
    private Intent intent;

    public HomeFlowListAdapter(Context context, List<HomeInfo.AdActivityListBean> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context = context;
        this.intent = new Intent();
    }

    @Override
    public void convert(ViewHolder holder, final HomeInfo.AdActivityListBean bean) {
        // The setters return the holder, which lets the three calls chain.
        holder.setText(R.id.tv_flowtitle, bean.getAdTitle()).setText(R.id.tv_flow_des, bean.getAdDesc()).setImageUrl(R.id.image_overlying, bean.getAdUrl());
        // The listener is rebuilt on each bind and captures this bean, so a recycled row opens its
        // current ad.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到详情页面
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("url", bean.getAdHref());
                context.startActivity(intent);
            }
        });
    }
}
