/*
 * Binds lottery-draw entries to RecyclerView rows in one of two modes chosen by requestType: a
 * participation list that shows draw status, and a share-order list that shows exchange and share
 * actions. onBindViewHolder fills the shared fields, then sets each sub-layout's visibility for
 * the mode and status. For in-progress entries it calls setCountdownTime, which keeps one
 * CountDownTimer per row view in countDownCounters. Clicks go to one ListItemTypeClickListener
 * with a type code: 0 for the whole row, 1 for exchange, 2 for share. cancelAllTimers stops every
 * running timer and is meant for when the list is torn down.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.LuckInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.callback.ListItemTypeClickListener;
import com.wellanex.howard.utils.ClickUtils;
import com.wellanex.howard.utils.TimeTools;
import com.wellanex.howard.view.CircleImageView;
import com.wellanex.howard.view.SaleProgeress;

import java.util.List;

/**
 * The adapter is also the click listener for every row's parent_layout, so one instance handles
 * row taps for all positions.
 */
public class LuckDrawAdapter extends RecyclerView.Adapter<LuckDrawAdapter.MyViewHolder>
        implements View.OnClickListener{

    private Context mContext;
    private List<LuckInfo.LuckBean> datas;
    /**
     * Per the code's comments, 1 is the participation list and 2 is the share-order list; any
     * other value binds only the common fields with the default participation layout.
     */
    private int requestType;
    private ListItemTypeClickListener<LuckInfo.LuckBean> itemClickListener;

    /**
     * Timers are keyed by the hashCode of a holder's countdown TextView, so a recycled row reuses
     * its own slot instead of gaining a second timer.
     */
    private SparseArray<CountDownTimer> countDownCounters;

    public LuckDrawAdapter(Context context,List<LuckInfo.LuckBean> mData,int requestType){
        this.mContext = context;
        this.datas = mData;
        this.requestType = requestType;
        this.countDownCounters = new SparseArray<>();
    }

    /**
     * Cancels each stored timer, clears the map and then nulls it, so a second call returns at
     * once through the null check.
     */
    public void cancelAllTimers() {
        if (countDownCounters == null) {
            return;
        }
       int size = countDownCounters.size();
       for (int i = 0; i < size; i++) {
          CountDownTimer countDownTimer = countDownCounters
                .get(countDownCounters.keyAt(i));
          if (countDownTimer != null) {
              countDownTimer.cancel();
          }
       }
       countDownCounters.clear();
       countDownCounters = null;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View view = View.inflate(mContext, R.layout.luck_draw_list_item,null);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // These four fields are filled for every mode before the mode-specific branches run.
        BitmapManager.get().display(holder.img_commodity,datas.get(position).getImg());
        holder.tv_commodity_name.setText(datas.get(position).getCommodityName());
        holder.tv_show_name.setText("期号："+datas.get(position).getShowName());
        holder.tv_buy_count.setText(datas.get(position).getBuyNumber() + "人次");
        //默认参与中的视图样式
        holder.luckdraw_layout.setVisibility(View.VISIBLE);
        holder.user_winning_layout.setVisibility(View.GONE);
        if (requestType == 1) {//参与grid_item
            // Per the code's comment: 0 in progress, 1 and 2 drawn, 3 expired and refunding, 4
            // expired and refunded; other values leave only the common fields set.
            int status = datas.get(position).getStatus();
            //当前的开奖状态 0、进行中 ;1、2、已开奖 ;3、已过期(退款中) ;4、已过期(已退款)
            switch (status) {
                case 0:
                    holder.tv_statu_des.setVisibility(View.GONE);
                    holder.winuser_layout.setVisibility(View.GONE);
                    holder.countdown_layout.setVisibility(View.VISIBLE);
                    holder.start_progressbar.setVisibility(View.VISIBLE);
                    // The bar fills with seats taken: with price 100 and 30 remaining, max is 100
                    // and progress is 70.
                    holder.start_progressbar.setMax(datas.get(position).getCommodityPrice());
                    holder.start_progressbar.setProgress(datas.get(position).getCommodityPrice()-datas.get(position).getRemaineWishingNo());
                    holder.tv_total_count.setText("总需"+datas.get(position).getCommodityPrice()+"人次/剩余"
                            +datas.get(position).getRemaineWishingNo()+"人次");
                    holder.tv_statu.setText("进行中");
                    holder.tv_statu.setTextColor(mContext.getResources().getColor(R.color.button_red));
                    //传毫秒，获取时间
                    long time = TimeTools.strToMillis(datas.get(position).getFinishTime())- System.currentTimeMillis();
                    setCountdownTime(time,holder);
                    break;
                // Statuses 1 and 2 share one drawn layout that shows the winner's image and name
                // instead of the countdown.
                case 1:case 2:
                    holder.tv_statu_des.setVisibility(View.GONE);
                    holder.countdown_layout.setVisibility(View.GONE);
                    holder.start_progressbar.setVisibility(View.GONE);
                    holder.winuser_layout.setVisibility(View.VISIBLE);
                    holder.tv_total_count.setText("共"+datas.get(position).getCommodityPrice()+"人次参与夺宝");
                    holder.tv_statu.setText("已开奖");
                    holder.tv_statu.setTextColor(mContext.getResources().getColor(R.color.gray_text));
                    BitmapManager.get().display(holder.img_winuser,datas.get(position).getWinUserImg());
                    holder.tv_winuser_phone.setText(datas.get(position).getWinUserName());
                    break;
                // Statuses 3 and 4 differ only in the text of tv_statu_des.
                case 3:
                    holder.tv_statu_des.setVisibility(View.VISIBLE);
                    holder.winuser_layout.setVisibility(View.GONE);
                    holder.countdown_layout.setVisibility(View.GONE);
                    holder.start_progressbar.setVisibility(View.GONE);
                    holder.tv_total_count.setText("共"+datas.get(position).getCommodityPrice()+"人次参与夺宝");
                    holder.tv_statu.setText("已过期");
                    holder.tv_statu.setTextColor(mContext.getResources().getColor(R.color.gray_text));
                    holder.tv_statu_des.setText("退款中");
                    break;
                case 4:
                    holder.tv_statu_des.setVisibility(View.VISIBLE);
                    holder.winuser_layout.setVisibility(View.GONE);
                    holder.countdown_layout.setVisibility(View.GONE);
                    holder.start_progressbar.setVisibility(View.GONE);
                    holder.tv_total_count.setText("共"+datas.get(position).getCommodityPrice()+"人次参与夺宝");
                    holder.tv_statu.setText("已过期");
                    holder.tv_statu.setTextColor(mContext.getResources().getColor(R.color.gray_text));
                    holder.tv_statu_des.setText("已退款");
            }
        }else if (requestType == 2){//晒单grid_item
            holder.start_progressbar.setVisibility(View.GONE);
            holder.luckdraw_layout.setVisibility(View.GONE);
            holder.user_winning_layout.setVisibility(View.VISIBLE);
            holder.img_winning.setVisibility(View.VISIBLE);
            holder.tv_total_count.setText("共"+datas.get(position).getCommodityPrice()+"人次参与夺宝");
            holder.tv_exchange_des.setText(datas.get(position).getExchangeDesc());
            holder.tv_share_des.setText(datas.get(position).getShareOrderDesc());
            // Each listener captures this bind's position, and ClickUtils.isFastDoubleClick with
            // the view id and 2000 drops repeat taps inside that window; the exchange button
            // reports type 1.
            holder.tv_exchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!ClickUtils.isFastDoubleClick(v.getId(),2000)){
                        itemClickListener.onItemClick(datas.get(position),1);
                    }
                }
            });
            // The share button reports type 2 with the same repeat-tap guard.
            holder.tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickUtils.isFastDoubleClick(v.getId(),2000)){
                        itemClickListener.onItemClick(datas.get(position),2);
                    }
                }
            });
            // An exchangeId of 0 shows the exchange button; otherwise INVISIBLE hides it but keeps
            // its space, so the row layout does not shift.
            if (datas.get(position).getExchangeId() == 0){
                holder.tv_exchange.setVisibility(View.VISIBLE);
            }else {
                holder.tv_exchange.setVisibility(View.INVISIBLE);
            }
            // A shareOrderId of 0 means not yet shared: the button gets the deep style and stays
            // clickable; otherwise it shows the shared label and is made non-clickable.
            if (datas.get(position).getShareOrderId() == 0){
                holder.tv_share.setBackgroundResource(R.drawable.mine_luck_deep_shape);
                holder.tv_share.setText("晒单");
                holder.tv_share.setClickable(true);
            }else {
                holder.tv_share.setBackgroundResource(R.drawable.mine_luck_easy_shape);
                holder.tv_share.setText("已晒单");
                holder.tv_share.setClickable(false);
            }
        }
        // The bean is stored as the row's tag so the shared onClick can recover which item was
        // tapped without a position.
        holder.parent_layout.setOnClickListener(this);
        holder.parent_layout.setTag(datas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Holds each row's views, looked up once here so that binding does no findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout parent_layout;
        private ImageView img_commodity;
        private TextView tv_commodity_name;
        private TextView tv_show_name;
        private SaleProgeress start_progressbar;
        private TextView tv_total_count;
        private TextView tv_buy_count;
        private RelativeLayout luckdraw_layout;
        private TextView tv_statu;
        private LinearLayout countdown_layout;
        private TextView tv_countdown_time;
        private LinearLayout winuser_layout;
        private CircleImageView img_winuser;
        private TextView tv_winuser_phone;
        private TextView tv_statu_des;
        private ImageView img_winning;
        private LinearLayout user_winning_layout;
        private TextView tv_exchange;
        private TextView tv_exchange_des;
        private TextView tv_share;
        private TextView tv_share_des;

        public MyViewHolder(View itemView) {
            super(itemView);
            parent_layout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
            img_commodity = (ImageView) itemView.findViewById(R.id.img_commodity);
            tv_commodity_name = (TextView) itemView.findViewById(R.id.tv_commodity_name);
            tv_show_name = (TextView) itemView.findViewById(R.id.tv_show_name);
            start_progressbar = (SaleProgeress) itemView.findViewById(R.id.start_progressbar);
            tv_total_count = (TextView) itemView.findViewById(R.id.tv_total_count);
            tv_buy_count = (TextView) itemView.findViewById(R.id.tv_buy_count);
            luckdraw_layout = (RelativeLayout) itemView.findViewById(R.id.luckdraw_layout);
            tv_statu = (TextView) itemView.findViewById(R.id.tv_statu);
            countdown_layout = (LinearLayout) itemView.findViewById(R.id.countdown_layout);
            tv_countdown_time = (TextView) itemView.findViewById(R.id.tv_countdown_time);
            winuser_layout = (LinearLayout) itemView.findViewById(R.id.winuser_layout);
            img_winuser = (CircleImageView) itemView.findViewById(R.id.img_winuser);
            tv_winuser_phone = (TextView) itemView.findViewById(R.id.tv_winuser_phone);
            tv_statu_des = (TextView) itemView.findViewById(R.id.tv_statu_des);
            img_winning = (ImageView) itemView.findViewById(R.id.img_winning);
            user_winning_layout = (LinearLayout) itemView.findViewById(R.id.user_winning_layout);
            tv_exchange = (TextView) itemView.findViewById(R.id.tv_exchange);
            tv_exchange_des = (TextView) itemView.findViewById(R.id.tv_exchange_des);
            tv_share = (TextView) itemView.findViewById(R.id.tv_share);
            tv_share_des = (TextView) itemView.findViewById(R.id.tv_share_des);
        }
    }

    //设置计时器
    private void setCountdownTime(long time, final MyViewHolder holder){
        // The row's previous timer is cancelled first; without this, a recycled row would run two
        // countdowns writing to the same TextView.
        CountDownTimer timer = countDownCounters.get(holder.tv_countdown_time.hashCode());
        if (timer != null) {
            timer.cancel();
        }
        // Only a positive remainder starts a timer, which ticks every 1000 ms and formats the
        // remaining millis through TimeTools.getHours; otherwise the text shows zero at once.
        if (time > 0) {
            countDownCounters.put(holder.tv_countdown_time.hashCode(), new CountDownTimer(time, 1000){
            public void onTick(long millisUntilFinished) {
                holder.tv_countdown_time.setText(TimeTools.getHours(millisUntilFinished));
            }

            public void onFinish() {
                holder.tv_countdown_time.setText("00: 00: 00");
            }
           }.start());
        }else {
            holder.tv_countdown_time.setText("00: 00: 00");
        }
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with a bean are handled, so any other view routed here is ignored; row
        // taps report type 0.
        if (v.getTag() instanceof LuckInfo.LuckBean) {
            LuckInfo.LuckBean data = (LuckInfo.LuckBean) v.getTag();
            if(itemClickListener != null){
                itemClickListener.onItemClick(data,0);
            }
        }
    }
    /**
     * 设置子项点击监听
     */
    public void setItemClickListener(ListItemTypeClickListener<LuckInfo.LuckBean> itemClickListener) {
        // Row taps are ignored until this is set.
        this.itemClickListener = itemClickListener;
    }

}
