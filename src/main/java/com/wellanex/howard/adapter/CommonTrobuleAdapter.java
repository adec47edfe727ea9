/*
 * Lists FAQ entries as expandable rows. Each item's isOpen flag decides what the row shows: the
 * answer block, the divider and a down arrow, or only the title with a right arrow. A tap on the
 * title bar reports the position to an OnMyItemClickListener. The adapter never changes isOpen
 * itself, so to expand or collapse a row the caller must flip the flag and have the row bound
 * again.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.TroubleInfo;

import java.util.List;

/**
 * 常见问题列表
 */

public class CommonTrobuleAdapter extends RecyclerView.Adapter<CommonTrobuleAdapter.ViewHolder> {
    private Context context;
    private List<TroubleInfo.ReturnInfoBean> datas;
    private OnMyItemClickListener onMyItemClickListener;

    public CommonTrobuleAdapter(Context context, List<TroubleInfo.ReturnInfoBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.common_trouble_list_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both branches set the content, the arrow and the divider. This keeps a recycled row from
        // an open item from staying expanded when it is bound to a closed one.
        if (datas.get(position).isOpen()) {
            holder.layout_content.setVisibility(View.VISIBLE);
            holder.image_right.setImageResource(R.drawable.arrow_down2x);
            holder.view_line.setVisibility(View.VISIBLE);
        }else {
            holder.layout_content.setVisibility(View.GONE);
            holder.image_right.setImageResource(R.drawable.arrow_right2x);
            holder.view_line.setVisibility(View.GONE);
        }
        // The title and the answer are bound whatever the state; while the item is closed the
        // answer simply stays hidden.
        holder.tv_title.setText(datas.get(position).getFaqTitle());
        holder.tv_content.setText(datas.get(position).getFaqText());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return datas==null ? 0 : datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout_title;
        private LinearLayout layout_content;
        private TextView tv_title,tv_content;
        private ImageView image_right;
        private View view_line;

        public ViewHolder(View itemView) {
            super(itemView);
            layout_title = itemView.findViewById(R.id.layout_title);
            layout_content = itemView.findViewById(R.id.layout_content);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
            image_right = itemView.findViewById(R.id.image_right);
            view_line = itemView.findViewById(R.id.view_line);
            // Only the title bar gets a click handler, so taps inside the expanded answer are not
            // reported.
            layout_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onMyItemClickListener !=null) {
                        // The handler reads the listener at the moment of the tap.
                        // getLayoutPosition gives the row's current position in the layout.
                        onMyItemClickListener.onItemClick(view,getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnMyItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }

    public interface OnMyItemClickListener{
        void onItemClick(View view, int pos);
    }
}
