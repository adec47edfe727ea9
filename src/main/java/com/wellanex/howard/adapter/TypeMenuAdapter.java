/*
 * Renders the category side menu and highlights one row: the row whose position equals the
 * selected index gets a visible indicator line and a white background, and every other row hides
 * the line and uses the menu background color.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.View;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.TypeInfo;

import java.util.List;

/**
 * @描述 商品分类页左侧侧滑菜单的adapter
 */

public class TypeMenuAdapter extends CommonAdapter<TypeInfo.DataBean> {

    private Context mContext;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectPosition is called.
     */
    private int mSelectPosition;
    public TypeMenuAdapter(Context context, List<TypeInfo.DataBean> datas, int layoutId) {
        super(context, datas, layoutId);
        this.mContext = context;
    }
    public void setSelectPosition(int type) {
        this.mSelectPosition = type;
        // Rebinds every row so the old highlight is cleared and the new one is drawn.
        notifyDataSetChanged();

    }
    @Override
    public void convert(ViewHolder holder, TypeInfo.DataBean bean) {
        holder.setText(R.id.tv_title,bean.getName());
        if(  mSelectPosition== holder.getPosition()){
            holder.setVisibility(R.id.view_line, View.VISIBLE);
            holder.setBackgroundColor(R.id.root_layout, R.color.white,mContext);
        }else{
            // INVISIBLE keeps the line's space in the layout, unlike GONE.
            holder.setVisibility(R.id.view_line, View.INVISIBLE);
            holder.setBackgroundColor(R.id.root_layout, R.color.type_bg,mContext);
        }
    }
}
