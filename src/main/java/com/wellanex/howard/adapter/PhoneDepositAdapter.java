/*
 * Binds phone top-up products in a CommonAdapter list, showing either call-credit or data-bundle
 * items depending on mProductSort. A row is filled in only when its object's exact class matches
 * the current sort. Selected items get the highlighted drawable as background, and every row's
 * height is forced to the height of that drawable. Row clicks are forwarded to
 * OnPhoneDepositListener along with the item and the holder's position.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.PhoneCostInfo;
import com.wellanex.howard.bean.PhoneFlowInfo;
import com.wellanex.howard.bean.PhoneType;

import java.util.List;

public class PhoneDepositAdapter extends CommonAdapter<PhoneType> {

    public OnPhoneDepositListener mListener;
    private int mProductSort = 1; // 产品类型: 1表示是话费充值; 2表示是流量充值
    /**
     * Measured once in the constructor by decoding the highlight drawable, and then applied to
     * every row in convert.
     */
    private final int mHeight; // item的高度应该和选中时的背景的高度保持一致

    public PhoneDepositAdapter(Context context, List<PhoneType> list, int layoutId, OnPhoneDepositListener listener) {
        super(context, list, layoutId);
        mListener = listener;

        // The bitmap is decoded only so its pixel height can be read, and is recycled right after
        // to free its memory.
        Bitmap selectedBm = BitmapFactory.decodeResource(context.getResources(), R.drawable.deposit_selected2x);
        mHeight = selectedBm.getHeight();
        if (!selectedBm.isRecycled()) {
            selectedBm.recycle();
        }
    }

    /**
     * Only changes which branch convert takes for later binds; it does not refresh rows already on
     * screen.
     */
    public void setProductSort(int productSort) {
        mProductSort = productSort;
    }

    @Override
    public void convert(final ViewHolder holder, final PhoneType phoneType) {
        holder.getConvertView().getLayoutParams().height = mHeight;
        // The exact getClass comparison means a subclass of PhoneCost does not match. When neither
        // branch matches, the text and background are left as they were, so a reused row keeps
        // what it showed before.
        if (mProductSort == 1 && phoneType.getClass() == PhoneCostInfo.PhoneCost.class) {
            PhoneCostInfo.PhoneCost cost = (PhoneCostInfo.PhoneCost) phoneType;
            holder.setText(R.id.specPrice, cost.getProductName()).setText(R.id.discountPrice, "售价:" + cost.getSellingPrice() + "元");
            if (cost.isSelected()) {
                holder.getConvertView().setBackgroundResource(R.drawable.deposit_selected2x);
            } else {
                holder.getConvertView().setBackgroundResource(R.drawable.deposit_item_shape);
            }
        } else if (mProductSort == 2 && phoneType.getClass() == PhoneFlowInfo.PhoneFlow.class) {
            PhoneFlowInfo.PhoneFlow flow = (PhoneFlowInfo.PhoneFlow) phoneType;
            // Unlike the cost branch, the price here gets only the currency suffix and no label
            // prefix.
            holder.setText(R.id.specPrice, flow.getProductName()).setText(R.id.discountPrice, flow.getSellingPrice() + "元");
            if (flow.isSelected()) {
                holder.getConvertView().setBackgroundResource(R.drawable.deposit_selected2x);
            } else {
                holder.getConvertView().setBackgroundResource(R.drawable.deposit_item_shape);
            }
        }

        // A new listener is set on every bind, capturing this bind's item, so a recycled row
        // reports its current product.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(phoneType, holder.getPosition());
                }
            }
        });
    }

    public interface OnPhoneDepositListener {
        void onItemClick(PhoneType phone, int position);
    }
}
