/*
 * Shows the top-up amount choices, each row holding a spec name and a description. The selected
 * item uses the selected image as its background, and the others use a shape drawable. Row height
 * is the pixel height of that selected image, measured once in the constructor, so every row
 * matches it. Tapping a row reports its position to an OnDepositListener, and selection state
 * lives in the data beans.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.DepositInfo;

import java.util.List;

/**
 * 充值金额选择
 */

public class DepositAdapter extends BaseAdapter {
    private List<DepositInfo.ReturnMsgBean> datas;
    private LayoutInflater mInflater;
    private OnDepositListener listener;
    /**
     * The height of the decoded selected-background bitmap in pixels. decodeResource scales it for
     * the screen density.
     */
    private final int height;

    public DepositAdapter(Context context, List<DepositInfo.ReturnMsgBean> datas, OnDepositListener listener) {
        this.datas = datas;
        this.listener = listener;
        mInflater = LayoutInflater.from(context);
        // The bitmap is decoded only to read its height. It is then recycled so its pixel memory
        // is released right away.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.deposit_selected2x);
        height = bitmap.getHeight();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.wallet_deposit_item, null);
            holder = new ViewHolder();
            holder.specPrice = view.findViewById(R.id.specPrice);
            holder.discountPrice = view.findViewById(R.id.discountPrice);
            holder.first_image = view.findViewById(R.id.first_image);

            // Row params are set only when the row is created, and recycled rows keep them.
            // AbsListView.LayoutParams are used because the row sits inside an AbsListView.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,height);
            view.setLayoutParams(layoutParams);

            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();

        }
        holder.specPrice.setText(datas.get(position).getSpecName());
        holder.discountPrice.setText(datas.get(position).getSpecDesc());
        // Both branches set the background, so a recycled row never keeps the look of a previous
        // selection.
        if (datas.get(position).isSelected()) {
            view.setBackgroundResource(R.drawable.deposit_selected2x);
        }else {
            view.setBackgroundResource(R.drawable.deposit_item_shape);
        }

        // The listener is attached again on each bind so that the captured position matches the
        // item now shown.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener !=null) {
                    listener.onItemClick(position,view);
                }
            }
        });

        return view;
    }

    public interface OnDepositListener{
        void onItemClick(int position,View v);
    }

    static class ViewHolder{
        TextView specPrice,discountPrice;
        ImageView first_image;
    }
}
