package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.RefereeMessagesActivity;
import com.wellanex.howard.activity.SystemMsgDetailActivity;
import com.wellanex.howard.bean.MessageInfo;
import com.wellanex.howard.bean.templet.MessageTemplet;
import com.wellanex.howard.bean.templet.TempletEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A mixed-type list with two kinds of row. A Head row shows the referee unread count, and a Body
 * row holds a nested ListView of messages. Each entity's indexType is also its view type.
 */
public class MessageMainAdapter extends RecyclerView.Adapter{

    private HeadViewHolder headViewHolder;
    private BodyViewholder bodyViewholder;
    private Context context;
    private LayoutInflater mInflater;
    private List<TempletEntity> templetList;
    public MessageMainAdapter(Context context, List<TempletEntity> datas){
        this.context = context;
        templetList = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder  = null;
        // A view type that maps to no template, or to one without a layout here, falls back to an
        // empty placeholder row. The method never returns null.
        MessageTemplet messageTemplet = MessageTemplet.getType(viewType);
        if (messageTemplet != null) {
            View view = null;
            switch (messageTemplet) {
                case Head:
                    view = mInflater.inflate(R.layout.mine_message_head, null);
                    holder = new HeadViewHolder(context, view);
                    break;
                case Body:
                    view = mInflater.inflate(R.layout.mine_message_list, null);
                    holder = new BodyViewholder(context,view);
                    break;
                default:
                    break;
            }
        }
        if (holder  == null) {
            View view = mInflater.inflate(R.layout.mine_message_item_empty, null);
            holder = new EmptyViewHolder(context,view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The payload type depends on the template: Head expects a String count, and Body expects
        // a List of MessageInfo. A mismatched payload fails at the cast.
        MessageTemplet messageTemplet = MessageTemplet.getType(templetList.get(position).getIndexType());
        TempletEntity templet = templetList.get(position);
        switch (messageTemplet) {
            case Head:
                // These fields keep only the most recently bound holder of each kind.
                headViewHolder = (HeadViewHolder) holder;
                headViewHolder.refreshData((String)templet.getTempletData());
                break;
            case Body:
                bodyViewholder = (BodyViewholder) holder;
                bodyViewholder.refresh((List<MessageInfo>)templet.getTempletData());
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return templetList.get(position).getIndexType();
    }

    @Override
    public int getItemCount() {
        return templetList == null ? 0 : templetList.size();
    }

    class HeadViewHolder extends RecyclerView.ViewHolder{
        private TextView referee_msg_tv;
        public HeadViewHolder(final Context context,View itemView) {
            super(itemView);
            referee_msg_tv = (TextView) itemView.findViewById(R.id.referee_msg_tv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context,RefereeMessagesActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        public void refreshData(String data){
            // The count is shown exactly as given, so "3" becomes 推荐人消息(3条未读).
            referee_msg_tv.setText("推荐人消息" + "(" + data + "条未读)");
        }
    }

    class BodyViewholder extends RecyclerView.ViewHolder{
        private ListView msg_listview;
        /**
         * This list is shared with messageListAdapter. refresh changes it in place rather than
         * replacing it, so the inner adapter keeps pointing at the same list.
         */
        private List<MessageInfo> datas = new ArrayList<MessageInfo>();
        /**
         * One Intent is reused for every click, and its messageInfo extra is overwritten each
         * time.
         */
        private Intent intent = new Intent();
        private MessageListAdapter messageListAdapter;

        public BodyViewholder(final Context context,View itemView) {
            super(itemView);
            msg_listview = (ListView) itemView.findViewById(R.id.msg_listview);
            messageListAdapter = new MessageListAdapter(context,datas,R.layout.mine_message_item_list);
            msg_listview.setAdapter(messageListAdapter);
            msg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    intent.setClass(context, SystemMsgDetailActivity.class);
                    // The clicked message is read by position from the shared list and passed as a
                    // Serializable extra.
                    intent.putExtra("messageInfo",(Serializable) datas.get(position));
                    context.startActivity(intent);
                }
            });
        }

        public void refresh(List<MessageInfo> strings){
            datas.clear();
            datas.addAll(strings);
            messageListAdapter.notifyDataSetChanged();
            // A ListView detached from the window misses the change above; a new layout shows the new rows.
            msg_listview.requestLayout();
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder{
        public EmptyViewHolder(Context context, View view) {
            super(view);
        }
    }
}
