/*
 * Binds voucher entries through the shared CommonAdapter base. Each row shows the product name and
 * a checked or unchecked mark taken from isSelected, and its height is forced to the value given
 * to the constructor.
 */
package com.wellanex.howard.adapter;

import android.content.Context;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.DepositInfo;

import java.util.List;

/**
 * 代金券选择
 */

public class CouponSelectAdapter extends CommonAdapter<DepositInfo.LotteryListBean> {
    private int itemHeight;

    public CouponSelectAdapter(Context context, List<DepositInfo.LotteryListBean> listBeans, int itemResLayout, int itemHeight) {
        super(context, listBeans, itemResLayout);
        this.itemHeight = itemHeight;
    }

    @Override
    public void convert(ViewHolder holder, DepositInfo.LotteryListBean data) {
        // On every bind, the fixed height is written into the row's existing layout params object.
        holder.getConvertView().getLayoutParams().height = itemHeight;
        holder.setText(R.id.coupon_des_tv,data.getProductName());
        // The selection mark comes only from the bean's flag, so a selection change in the data
        // shows once the row is bound again.
        if (data.isSelected()) {
            holder.setImageResource(R.id.select_coupon_image,R.drawable.sure_press2x);
        }else {
            holder.setImageResource(R.id.select_coupon_image,R.drawable.sure_not2x);
        }
    }
}
