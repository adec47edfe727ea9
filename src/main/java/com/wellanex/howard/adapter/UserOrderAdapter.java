/*
 * Shows the user's orders in a ListView with the holder pattern. A row layout is inflated only
 * when no recycled view is offered, its child views are looked up once and cached in the view's
 * tag. Each later getView call only rewrites the texts and loads the product image with Glide.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wellanex.howard.R;
import com.wellanex.howard.bean.DeviceOrderInfo;

import java.util.List;

/**
 * @描述 个人中心页面订单adapter
 */

public class UserOrderAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceOrderInfo.ReturnInfoBean> datas;

    public UserOrderAdapter(Context context, List<DeviceOrderInfo.ReturnInfoBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows; getItem and getView index the list directly and are not
        // called when the count is zero.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow positions rather than staying with an order
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its holder in its tag, which is set below on first
        // inflation.
        if(convertView==  null){
            convertView = View.inflate(context, R.layout.user_order_listitem,null);
            holder = new ViewHolder();
            holder.tv_order_date = (TextView) convertView.findViewById(R.id.tv_order_date);
            holder.image_order = (ImageView) convertView.findViewById(R.id.image_order);
            holder.tv_express_company = (TextView) convertView.findViewById(R.id.tv_express_company);
            holder.tv_express_number = (TextView) convertView.findViewById(R.id.tv_express_number);
            holder.tv_order_name = (TextView) convertView.findViewById(R.id.tv_order_name);
            holder.tv_order_des = (TextView) convertView.findViewById(R.id.tv_order_des);
            holder.tv_order_money = (TextView) convertView.findViewById(R.id.tv_order_money);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_order_date.setText("下单时间: "+datas.get(position).getCreateDate());
        // The courier label is fixed text; only the waybill number comes from the order.
        holder.tv_express_company.setText("快递公司: 速尔快递");
        holder.tv_express_number.setText("快递单号: "+datas.get(position).getWaybillNo());
        holder.tv_order_des.setText(datas.get(position).getSpecName());
        holder.tv_order_name.setText(datas.get(position).getRemark());
        holder.tv_order_money.setText("总计￥ "+datas.get(position).getOrderSum());
        // Glide loads the portrait URL into this row's cached image view without blocking the
        // bind.
        Glide.with(context).load(datas.get(position).getPortraitUrl()).into(holder.image_order);
        return convertView;
    }

    /**
     * Static, so it keeps no reference to the adapter; there is one instance per inflated row.
     */
    static class ViewHolder {
        TextView tv_order_date;
        ImageView image_order;
        TextView tv_express_company;
        TextView tv_express_number;
        TextView tv_order_name;
        TextView tv_order_des;
        TextView tv_order_money;
    }
}
