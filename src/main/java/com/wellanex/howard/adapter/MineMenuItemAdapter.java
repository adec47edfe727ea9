/*
 * Lays out a grid of menu items, each with a title and an icon, and gives every row a height of
 * one third of the screen width. The item at position 5 also shows an unread-message badge. Taps
 * are passed to an OnMenuItemClickListener together with the item position.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.MenuInfo;
import com.wellanex.howard.utils.DensityUtils;

import java.util.List;

public class MineMenuItemAdapter extends CommonAdapter<MenuInfo>{

    private OnMenuItemClickListener mListener;
    /**
     * Computed once in the constructor from the display width; a width of 1080 px gives rows 360
     * px high.
     */
    private int height;
    /**
     * Set through setUnMsgCount; the badge only changes when convert runs again for position 5.
     */
    private int unMsgCount;


    public void setUnMsgCount(int unMsgCount) {
        this.unMsgCount = unMsgCount;
    }

    public MineMenuItemAdapter(Context context, List<MenuInfo> datas, int layoutId, OnMenuItemClickListener clickListener) {
        super(context, datas, layoutId);
        mListener = clickListener;
        height = DensityUtils.getDisplayMetrics(context).widthPixels / 3;
    }

    @Override
    public void convert(final ViewHolder holder, MenuInfo menuInfo) {
        // The height is written straight into the item view's existing layout params.
        holder.getConvertView().getLayoutParams().height = height;
        holder.setText(R.id.tv_title,menuInfo.getTitle())
                .setImageResource(R.id.image,menuInfo.getIconResId());

        // Per the code's comment, position 5 is the messages item, and only it can show the badge.
        if (holder.getPosition() == 5){//消息
            if(unMsgCount > 0){
                // Counts above 99 are capped, so 150 shows as "99"; a count of zero or less hides
                // the badge.
                if (unMsgCount <= 99){
                    ((Button)holder.getView(R.id.btn_msg_num)).setText(unMsgCount + "");
                }else {
                    ((Button)holder.getView(R.id.btn_msg_num)).setText("99");
                }
                holder.setVisibility(R.id.btn_msg_num,View.VISIBLE);
            }else {
                holder.setVisibility(R.id.btn_msg_num,View.GONE);
            }
        }else {
            holder.setVisibility(R.id.btn_msg_num,View.GONE);
        }
        // The position is read when the tap happens rather than when the row is bound, so the
        // reported position matches the holder's current place.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v,holder.getPosition());
                }
            }
        });
    }

    /**
     * Receives the tapped item view and its position.
     */
    public interface OnMenuItemClickListener {
        void onClick(View v, int position);
    }
}
