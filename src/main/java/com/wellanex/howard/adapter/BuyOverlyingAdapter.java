/*
 * Binds each purchased add-on flow package to a row, showing its spec name and a validity line
 * built from its start and end dates. Row reuse is handled by CommonAdapter.
 */
package com.wellanex.howard.adapter;

import android.content.Context;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.flow.BuyFlowListBean;

import java.util.List;

/**
 * 我的流量: 已购买的流量叠加包列表
 */
public class BuyOverlyingAdapter extends CommonAdapter<BuyFlowListBean> {

    public BuyOverlyingAdapter(Context context, List<BuyFlowListBean> datas) {
        super(context, datas, R.layout.mine_flow_buy_overlying_item);
    }

    @Override
    public void convert(ViewHolder holder, BuyFlowListBean bean) {
        // Dates are joined exactly as the bean returns them, with no formatting. By Java string
        // concatenation, a null date prints as "null".
        holder.setText(R.id.tv_spec_name, bean.getSpecName())
                .setText(R.id.tv_spec_date, "有效期: " + bean.getStartDate() + " 至 " + bean.getEndDate());
    }
}
