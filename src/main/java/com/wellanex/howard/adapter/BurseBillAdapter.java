/*
 * Shows one kind of bill history in a RecyclerView, with a description, a date and an amount on
 * each row. The requestCode given to the constructor decides which bill class every item is cast
 * to and how its amount is written. Codes 0 and 1 put a currency sign before the amount, code 2
 * shows a bare number, and code 3 adds the unit 个 to non-matching types. Every item in the list
 * must be of the class that matches requestCode. Row taps go to an optional OnMyItemClickListener
 * that can be set after construction.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.BillInterface;
import com.wellanex.howard.bean.GoldBill;
import com.wellanex.howard.bean.IntegralBill;
import com.wellanex.howard.bean.RedPacketBill;
import com.wellanex.howard.bean.WalletBill;

import java.util.List;

/**
 * 账单适配器
 */

public class BurseBillAdapter extends RecyclerView.Adapter<BurseBillAdapter.MyViewHolder> {
    private Context context;
    private List<BillInterface> datas;
    /**
     * The mode: 0 wallet, 1 red packet, 2 integral, 3 gold. With any other value no branch runs,
     * so a new row keeps its layout text and a recycled row keeps its old text.
     */
    private int requestCode;
    private OnMyItemClickListener onMyItemClickListener;

    public BurseBillAdapter(Context context, List<BillInterface> datas,int requestCode) {
        this.context = context;
        this.datas = datas;
        this.requestCode = requestCode;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params on the row's XML root are not applied.
        View view = View.inflate(context, R.layout.wallet_bill_item_list, null);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each branch casts the item to its own bill class. An item of another class throws
        // ClassCastException here.
        if (requestCode == 0) {
            WalletBill bill = (WalletBill) datas.get(position);
            holder.des_tv.setText(bill.getDealDesc());
            holder.date_tv.setText(bill.getCreateDate());
            // Deal type "1" gets an explicit plus and the title colour, e.g. a sum of 20 becomes
            // "￥+20". Any other type shows "￥20" in grey. The sum is added as it comes, so any
            // minus sign must come from the data.
            if (bill.getDealType().equals("1")) {
                holder.sum_tv.setText("￥+"+bill.getDealSum());
                holder.sum_tv.setTextColor(context.getResources().getColor(R.color.top_title_color));
            }else {
                holder.sum_tv.setText("￥"+bill.getDealSum());
                holder.sum_tv.setTextColor(context.getResources().getColor(R.color.gray_text2));
            }
        }else if (requestCode == 1) {
            RedPacketBill bill = (RedPacketBill) datas.get(position);
            holder.des_tv.setText(bill.getDealDesc());
            holder.date_tv.setText(bill.getCreateDate());
            if (bill.getDealType().equals("1")) {
                holder.sum_tv.setText("￥+"+bill.getDealSum());
                holder.sum_tv.setTextColor(context.getResources().getColor(R.color.top_title_color));
            }else {
                holder.sum_tv.setText("￥"+bill.getDealSum());
                holder.sum_tv.setTextColor(context.getResources().getColor(R.color.gray_text2));
            }
        }else if (requestCode == 2) {
            IntegralBill bill = (IntegralBill) datas.get(position);
            holder.des_tv.setText(bill.getIntegralDesc());
            holder.date_tv.setText(bill.getCreateDate());
            // Integral rows have no currency sign. Type "1" gives "+5"; other types show the sum
            // unchanged.
            if (bill.getIntegralType().equals("1")) {
                holder.sum_tv.setText("+"+bill.getIntegralSum());
                holder.sum_tv.setTextColor(context.getResources().getColor(R.color.top_title_color));
            }else {
                holder.sum_tv.setText(bill.getIntegralSum());
                holder.sum_tv.setTextColor(context.getResources().getColor(R.color.gray_text2));
            }
        }else if (requestCode == 3) {
            GoldBill bill = (GoldBill) datas.get(position);
            holder.des_tv.setText(bill.getDealDesc());
            holder.date_tv.setText(bill.getCreateDate());
            // For gold rows, type "1" gives "+5" and any other type adds the unit, e.g. "5个".
            if (bill.getDealType().equals("1")) {
                holder.sum_tv.setText("+"+bill.getDealSum());
                holder.sum_tv.setTextColor(context.getResources().getColor(R.color.top_title_color));
            }else {
                holder.sum_tv.setText(bill.getDealSum()+"个");
                holder.sum_tv.setTextColor(context.getResources().getColor(R.color.gray_text2));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return datas==null ? 0:datas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView des_tv,date_tv,sum_tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            des_tv = itemView.findViewById(R.id.des_tv);
            date_tv = itemView.findViewById(R.id.date_tv);
            sum_tv = itemView.findViewById(R.id.sum_tv);

            // The click handler is registered once per holder. It reads the listener field at the
            // moment of the tap, so a listener set after rows exist still receives taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onMyItemClickListener !=null) {
                        // getLayoutPosition is the row's position in the latest layout, so the
                        // reported index stays correct after recycling.
                        onMyItemClickListener.onItemClick(view,getLayoutPosition());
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
