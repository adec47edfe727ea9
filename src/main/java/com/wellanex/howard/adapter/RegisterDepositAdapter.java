/*
 * Backs a ListView or grid of flow-card registration top-up options, showing each option's spec
 * name and its selected state. Rows reuse convertView, keeping the looked-up child views in a
 * ViewHolder stored as its tag. Selection is read from each bean's isSelected flag on every bind,
 * so callers change the flags and refresh to move the highlight. Clicks report the row position
 * and view to OnSelectDepositListener.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.flow.FlowcardRegisterInfo;

import java.util.List;

/**
 * 流量卡 注册充值选项的adapter
 */
public class RegisterDepositAdapter extends BaseAdapter {
    private Context context;
    private List<FlowcardRegisterInfo.ReturnInfoBean.PriceListBean> datas;
    private LayoutInflater layoutInflater;
    private OnSelectDepositListener listener;

    public RegisterDepositAdapter(Context context, List<FlowcardRegisterInfo.ReturnInfoBean.PriceListBean> datas, OnSelectDepositListener onSelectDepositListener) {
        this.context = context;
        this.datas = datas;
        this.listener=onSelectDepositListener;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty; getItem does not make that check.
        return null == datas ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no view to recycle; otherwise the holder is
        // taken back from the tag set when it was first created.
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.flow_deposit_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.image_selected=(ImageView) convertView.findViewById(R.id.image_selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_title.setText(datas.get(position).getSpecName());
        // Both branches set the background, text colour and check-mark visibility, so a recycled
        // row never keeps the previous option's look.
        if (datas.get(position).isSelected()){
            convertView.setBackgroundResource(R.drawable.flow_deposit_select_shape);
            viewHolder.tv_title.setTextColor(context.getResources().getColor(R.color.top_title_color));
            viewHolder.image_selected.setVisibility(View.VISIBLE);
        }else{
            convertView.setBackgroundResource(R.drawable.flow_deposit_noselect_shape);
            viewHolder.tv_title.setTextColor(context.getResources().getColor(R.color.box_border));
            viewHolder.image_selected.setVisibility(View.GONE);
        }
        // Rebound on every getView so the listener carries this call's position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null!=listener){
                    listener.onItemClick(position,v);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder{
        TextView tv_title;
        ImageView image_selected;
    }

    public interface OnSelectDepositListener{
        void onItemClick(int position, View view);
    }
}
