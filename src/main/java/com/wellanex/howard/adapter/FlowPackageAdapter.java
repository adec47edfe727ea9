/*
 * Lists flow packages for an AdapterView, showing each spec level and styling each row by its
 * bean's selected flag. The adapter keeps no selection of its own. Clicks go with the row position
 * to the OnSelectOverlyingListener, so the caller decides which flags are set and must refresh the
 * adapter for the look to change.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.flow.FlowHandleInfo;

import java.util.List;

/**
 * Desc: 选择流量包适配器，可以叠加
 */

public class FlowPackageAdapter extends BaseAdapter {

    private Context context;
    private List<FlowHandleInfo.FlowTypeBean> datas;
    private OnSelectOverlyingListener listener;

    public FlowPackageAdapter(Context context, List<FlowHandleInfo.FlowTypeBean> datas, OnSelectOverlyingListener listener){
        this.context = context;
        this.datas = datas;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because size() is called on it directly.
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
        View view;
        ViewHolder holder;
        // Reuses convertView and its tagged holder when one is given; otherwise it inflates a row
        // and caches its text view in a new holder.
        if(convertView == null){
            view = View.inflate(context, R.layout.flow_overlying_item, null);
            holder = new ViewHolder();
            holder.tv_name_type = (TextView) view.findViewById(R.id.tv_name_type);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_name_type.setText(datas.get(position).getSpecLevel());
        // A selected row gets white text on the selected shape and an unselected row gray text on
        // the normal shape. Both branches are needed because the view may be recycled.
        if(datas.get(position).isSelected()){
            view.setBackgroundResource(R.drawable.overlying_item_selected_shape);
            holder.tv_name_type.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            view.setBackgroundResource(R.drawable.business_item_shape);
            holder.tv_name_type.setTextColor(context.getResources().getColor(R.color.gray_text2));
        }
        // The listener is rebuilt on each call so that it captures the current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(position, v);
                }
            }
        });
        return view;
    }

    static class ViewHolder{
        TextView tv_name_type;
    }

    public interface OnSelectOverlyingListener {
        void onItemClick(int position, View view);
    }
}
