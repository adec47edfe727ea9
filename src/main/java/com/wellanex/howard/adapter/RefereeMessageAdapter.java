/*
 * Shows the user's messages in a RecyclerView, each row giving the creation date with a read or
 * unread marker and the message text. Unread rows (flag "N") use one text colour and all other
 * rows use another. The click listener is attached once per holder when it is created. It reports
 * the holder's layout position at the moment of the click to the optional OnMyItemClickListener.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.MessageInfo;

import java.util.List;

/*
 * 消息列表的adapter
 */
public class RefereeMessageAdapter extends RecyclerView.Adapter<RefereeMessageAdapter.MyViewHolder>{
    private Context context;
    private List<MessageInfo> datas;
    private OnMyItemClickListener onMyItemClickListener;

    public RefereeMessageAdapter(Context context, List<MessageInfo> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.mine_message_item_list, null);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Starts as the unread text; both branches below overwrite it.
        String statusStr="未读";
        // Only the exact value "N" counts as unread; any other flag, including lowercase, is shown
        // as read.
        if (datas.get(position).getMsgFlag().equals("N")){
            statusStr="未读";
            holder.tv_date.setTextColor(context.getResources().getColor(R.color.text_noread));
            holder.tv_content.setTextColor(context.getResources().getColor(R.color.text_noread));
        }else{
            statusStr="已读";
            holder.tv_date.setTextColor(context.getResources().getColor(R.color.text_readed));
            holder.tv_content.setTextColor(context.getResources().getColor(R.color.text_readed));
        }
        // The read state is appended in parentheses after the date on the same line.
        String time = datas.get(position).getCreateDate() + "(" + statusStr + ")";
        holder.tv_date.setText(time);
        holder.tv_content.setText(datas.get(position).getMsgText());
    }


    @Override
    public int getItemCount() {
        return null == datas ? 0 : datas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_date;
        private TextView tv_content;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            // Registered once per holder rather than per bind, so getLayoutPosition is what ties a
            // click to the row currently displayed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, so a listener set after the holders were created still
                    // receives clicks.
                    if (null != onMyItemClickListener) {
                        onMyItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnMyItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }

    public interface OnMyItemClickListener {
        void onItemClick(View view, int position);
    }

}
