/*
 * Fills a list of deposit options, one row per DepositInfo_Vest, showing the face value, the sale
 * price, a selected or normal background and an optional first-activity badge. The constructor
 * decodes the selected-background drawable only to read its pixel height, then recycles the
 * bitmap. Every row gets that fixed height, so rows match the size of the selected image. Clicks
 * report the row's position and view to the OnDepositListener passed in.
 */
package com.test.vest.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.test.vest.bean.DepositInfo_Vest;
import com.wellanex.howard.R;

import java.util.List;

public class DepositAdapter_Vest extends BaseAdapter {

    private List<DepositInfo_Vest> datas;
    private OnDepositListener listener;
    private Context context;
    /**
     * Pixel height of the decoded deposit_selected2x bitmap; for example, a bitmap decoded 180 px
     * high makes every row 180 px high.
     */
    private final int height;

    public interface OnDepositListener {
        void onItemClick(int position, View convertView);
    }

    public DepositAdapter_Vest(Context context, List<DepositInfo_Vest> datas, OnDepositListener listener) {
        this.context = context;
        this.datas = datas;
        this.listener = listener;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.deposit_selected2x);
        height = bitmap.getHeight();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public int getCount() {
        // Expects a non-null list.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.wallet_deposit_item, null);
            holder = new ViewHolder();
            holder.specPrice = (TextView) convertView.findViewById(R.id.specPrice);
            holder.discountPrice = (TextView) convertView.findViewById(R.id.discountPrice);
            holder.first_image = (ImageView) convertView.findViewById(R.id.first_image);
            // The width fills the list and the height is the value read in the constructor. It is
            // set only when a row is first inflated, since reused rows keep it.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            convertView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.specPrice.setText(datas.get(position).getSpecPrice() + "元");//面值
        holder.discountPrice.setText("售价:" + datas.get(position).getDiscountPrice() + "元");//售价
        // Both branches set a background because a reused row may still carry the previous item's
        // background.
        if (datas.get(position).isSelected()) {
            convertView.setBackgroundResource(R.drawable.deposit_selected2x);
        } else {
            convertView.setBackgroundResource(R.drawable.deposit_item_shape);
        }

        // Only the exact string "Y" shows the badge; visibility is set in both cases for the same
        // reuse reason.
        if (datas.get(position).getFirstActivity().equals("Y")) {
            holder.first_image.setVisibility(View.VISIBLE);
        } else {
            holder.first_image.setVisibility(View.GONE);
        }

        // A new listener is attached on every call, so a reused row reports its current position,
        // not the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, v);
                }
            }
        });


        return convertView;
    }


    static class ViewHolder {
        TextView specPrice;
        TextView discountPrice;
        ImageView first_image;
    }
}
