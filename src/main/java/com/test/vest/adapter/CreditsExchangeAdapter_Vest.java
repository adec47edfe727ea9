/*
 * Shows a list of ShopInfo items in a RecyclerView; each row has an image loaded through
 * BitmapManager, plus a title and a subtitle. The adapter itself is the click listener for every
 * row. Each bind stores the row's ShopInfo as the tag of its parent layout, and onClick reads the
 * tag back and passes it to the listener set through setItemClickListener.
 */
package com.test.vest.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.test.vest.bean.ShopInfo;
import com.wellanex.howard.R;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.callback.ListItemClickListener;

import java.util.List;

public class CreditsExchangeAdapter_Vest extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    private Context mContext;
    /**
     * Held by reference: changes to the caller's list appear once the adapter is notified.
     */
    private List<ShopInfo> mDatas;
    private ListItemClickListener<ShopInfo> listener;

    public CreditsExchangeAdapter_Vest(Context mContext, List<ShopInfo> list) {
        this.mContext = mContext;
        this.mDatas = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(mContext, R.layout.credits_exchange_item, null);
        return new MyViewholder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewholder holder1 = (MyViewholder) holder;
        ShopInfo shopInfo = mDatas.get(position);
        BitmapManager.get().display(holder1.img_shop, shopInfo.getImageUrl());
        holder1.tv_title.setText(shopInfo.getTitle());
        holder1.tv_subtitle.setText(shopInfo.getSubtitle());
        holder1.parent_layout.setOnClickListener(this);
        // The row is re-tagged on every bind, so a recycled row always reports the item it now
        // shows.
        holder1.parent_layout.setTag(shopInfo);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with a ShopInfo are handled, and clicks made before a listener is set
        // are dropped.
        if (v.getTag() instanceof ShopInfo) {
            ShopInfo shopInfo = (ShopInfo) v.getTag();
            if (listener != null) {
                listener.onItemClick(shopInfo);
            }
        }
    }

    class MyViewholder extends RecyclerView.ViewHolder {
        private LinearLayout parent_layout;
        private ImageView img_shop;
        private TextView tv_title;
        private TextView tv_subtitle;

        public MyViewholder(View itemView) {
            super(itemView);
            parent_layout = itemView.findViewById(R.id.parent_layout);
            img_shop = itemView.findViewById(R.id.img_shop);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_subtitle = itemView.findViewById(R.id.tv_subtitle);
        }
    }

    public void setItemClickListener(ListItemClickListener<ShopInfo> listener) {
        this.listener = listener;
    }
}
