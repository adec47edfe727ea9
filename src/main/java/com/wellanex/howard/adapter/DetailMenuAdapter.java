/*
 * Binds menu entries for the device detail page through the shared CommonAdapter base. The
 * selected entry gets a black title and a visible indicator view, and the others get grey titles
 * with no indicator. The context is kept only to look up the colours.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.View;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.MenuInfo;

import java.util.List;

/**
 * pak:com.wellanex.howard.adapter
 * des:设备详情页面菜单选择适配器
 *
 */

public class DetailMenuAdapter extends CommonAdapter<MenuInfo> {
    private Context context;

    public DetailMenuAdapter(Context context, List<MenuInfo> datas, int itemResLayout) {
        super(context, datas, itemResLayout);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder holder, MenuInfo data) {
        holder.setText(R.id.tv_title,data.getTitle());
        // Both branches set the colour and the indicator, so a reused row never keeps the look of
        // the earlier item.
        if (data.isSelected()) {
            holder.setTextColor(R.id.tv_title,context.getResources().getColor(R.color.black));
            holder.setVisibility(R.id.selected_view,View.VISIBLE);
        }else {
            holder.setTextColor(R.id.tv_title,context.getResources().getColor(R.color.gray_text3));
            holder.setVisibility(R.id.selected_view,View.GONE);
        }
    }
}
