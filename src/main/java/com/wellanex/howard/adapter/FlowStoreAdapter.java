/*
 * RecyclerView adapter for the flow store list. Each row loads a portrait image with Glide and
 * shows the spec name, the description and a price prefixed with ￥. The click listener is attached
 * once per holder when it is created and reads the OnMyItemClickListener field only at click time.
 * So the listener can be set before or after rows exist, and while it is null clicks are ignored.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wellanex.howard.R;
import com.wellanex.howard.bean.flow.SpecListBean;

import java.util.List;

/**
 * Desc: 流量商店列表适配器
 */

public class FlowStoreAdapter extends RecyclerView.Adapter<FlowStoreAdapter.ViewHolder> {

    private Context context;
    private List<SpecListBean> datas;
    private OnMyItemClickListener onMyItemClickListener;

    public FlowStoreAdapter(Context context, List<SpecListBean> datas){
        this.context = context;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.flow_store_list_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //加载数据
        Glide.with(context).load(datas.get(position).getPortraitUrl()).into(holder.image_overlying);
        holder.tv_flowtitle.setText(datas.get(position).getSpecName());
        holder.tv_flow_des.setText(datas.get(position).getListDesc());
        // The price is joined to the ￥ sign as text, so a value that prints as 10 shows as ￥10.
        holder.tv_flow_price.setText("￥"+datas.get(position).getDiscountPrice());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas==null ? 0: datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image_overlying;
        private TextView tv_flowtitle;
        private TextView tv_flow_des;
        private TextView tv_flow_price;

        public ViewHolder(View itemView) {
            super(itemView);
            image_overlying = (ImageView) itemView.findViewById(R.id.image_overlying);
            tv_flowtitle = (TextView) itemView.findViewById(R.id.tv_flowtitle);
            tv_flow_des = (TextView) itemView.findViewById(R.id.tv_flow_des);
            tv_flow_price = (TextView) itemView.findViewById(R.id.tv_flow_price);
            // getLayoutPosition is read when the click happens, so the reported position stays
            // correct after the holder is rebound to another row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onMyItemClickListener!=null){
                        onMyItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
    public interface OnMyItemClickListener{
        void onItemClick(View view, int position);
    }

    /**
     * Replaces the listener; existing holders pick up the change on their next click.
     */
    public void setOnMyItemClickListener(OnMyItemClickListener onMyItemClickListener){
        this.onMyItemClickListener = onMyItemClickListener;
    }

}
