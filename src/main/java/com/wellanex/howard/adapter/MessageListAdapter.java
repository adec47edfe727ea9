/*
 * Fills a message list row with the creation date, the message text and a read marker. Unread
 * messages get one text color and read messages another, and the marker is appended to the date.
 */
package com.wellanex.howard.adapter;

import android.content.Context;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.MessageInfo;

import java.util.List;

/**
 * 消息列表的listview适配器
 */
public class MessageListAdapter  extends CommonAdapter<MessageInfo>{

    private Context context;
    public MessageListAdapter(Context context, List<MessageInfo> data, int layoutId) {
        super(context, data, layoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper, MessageInfo msg) {
        String msgFlag = "";
        // Only the flag "N" counts as unread; any other flag value is shown as read.
        if (msg.getMsgFlag().equals("N")){
            msgFlag = "未读";
            helper.setTextColor(R.id.tv_date,context.getResources().getColor(R.color.text_noread));
            helper.setTextColor(R.id.tv_content,context.getResources().getColor(R.color.text_noread));
        }else {
            msgFlag = "已读";
            helper.setTextColor(R.id.tv_date,context.getResources().getColor(R.color.text_readed));
            helper.setTextColor(R.id.tv_content,context.getResources().getColor(R.color.text_readed));
        }
        // The read marker goes in parentheses after the date, e.g. the date followed by (未读) for
        // an unread message.
        helper.setText(R.id.tv_date,msg.getCreateDate() +  "(" + msgFlag + ")");
        helper.setText(R.id.tv_content,msg.getMsgText());
    }
}
