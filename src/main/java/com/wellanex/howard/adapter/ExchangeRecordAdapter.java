/*
 * Lists exchange records, each row showing the submission time, a status line and the issue
 * description. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.templet.DeviceReturnInfo;

import java.util.List;

/**
 * 换货记录适配器
 */

public class ExchangeRecordAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceReturnInfo.ReturnInfoBean> datas;

    public ExchangeRecordAdapter(Context context, List<DeviceReturnInfo.ReturnInfoBean> datas) {
        this.context = context;
        this.datas = datas;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout_ attributes on the row's root are not
            // applied.
            view = View.inflate(context,R.layout.exchange_record_item,null);
            holder.exchange_date_tv = view.findViewById(R.id.exchange_date_tv);
            holder.exchange_state_tv = view.findViewById(R.id.exchange_state_tv);
            holder.exchange_des_tv = view.findViewById(R.id.exchange_des_tv);

            // The holder is stored in the tag so that a recycled row can skip the findViewById
            // lookups.
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();

        }
        // The date is added after the fixed label exactly as the bean returns it, with no
        // formatting.
        holder.exchange_date_tv.setText("换货提交时间: "+datas.get(i).getCreateDate());
        // Only status 2 shows 已完成 (completed). Any other value, including ones not expected, shows
        // 处理中 (in progress).
        if (datas.get(i).getStatus() == 2) {
            holder.exchange_state_tv.setText("状态: 已完成");
        }else {
            holder.exchange_state_tv.setText("状态: 处理中");
        }
        holder.exchange_des_tv.setText(datas.get(i).getIssueDesc());
        return view;
    }

    static class ViewHolder {
        TextView exchange_date_tv,exchange_state_tv,exchange_des_tv;
    }
}
