/*
 * Backs an AdapterView of package spec choices, each row showing its spec level and a highlight
 * when selected. Selection lives in each bean's selected flag, which getView only reads. Clicks
 * are passed with their position to the OnSelectComboListener from the constructor, so the
 * highlight moves only when the caller changes the flags and refreshes the adapter.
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
 * Desc: 流量套餐Adapter
 */

public class FlowComboAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater layoutInflater;
    private List<FlowcardRegisterInfo.ReturnInfoBean.SpecListBean> datas;
    private OnSelectComboListener listener;

    public FlowComboAdapter(Context context, List<FlowcardRegisterInfo.ReturnInfoBean.SpecListBean> datas, OnSelectComboListener listener){
        this.context = context;
        this.datas = datas;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem still indexes the list directly.
        return datas == null ? 0: datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // Reuses convertView together with its cached holder when one is given. Otherwise it
        // inflates a row and stores a new holder as the tag, so every view made here carries a
        // ViewHolder tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.flow_combo_item, null);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.image_selected = (ImageView) view.findViewById(R.id.image_selected);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        //显示title,和图标
        viewHolder.tv_title.setText(datas.get(position).getSpecLevel());

        // Background, text color and check icon are all set in both branches because a recycled
        // view may still show the other state.
        if(datas.get(position).isSelected()){
            view.setBackgroundResource(R.drawable.flow_combo_select_shape);
            viewHolder.tv_title.setTextColor(context.getResources().getColor(R.color.top_title_color));
            viewHolder.image_selected.setVisibility(View.VISIBLE);
        }else{
            view.setBackgroundResource(R.drawable.flow_combo_noselect_shape);
            viewHolder.tv_title.setTextColor(context.getResources().getColor(R.color.box_border));
            viewHolder.image_selected.setVisibility(View.GONE);
        }

        // A new listener is made on each call and captures this call's position, so a recycled
        // view reports the row it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, clicks do nothing.
                if(listener != null){
                    listener.onItemClick(position, v);
                }
            }
        });
        return view;
    }

    static class ViewHolder{
        TextView tv_title;
        ImageView image_selected;
    }

    public interface OnSelectComboListener {
        void onItemClick(int position, View view);
    }

}
