/*
 * Shows the user's income screen as a RecyclerView of template entries. IncomeTemplet maps each
 * entry's index type to either a head or a body layout. The head shows six figures passed as a
 * list of strings, and the body wraps a ListView fed by MineIncomeListAdapter. getItemViewType and
 * onBindViewHolder both read the type from the same TempletEntity, so the holder created for a
 * position is the one cast during binding.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.IncomeInfo;
import com.wellanex.howard.bean.templet.IncomeTemplet;
import com.wellanex.howard.bean.templet.TempletEntity;

import java.util.ArrayList;
import java.util.List;

public class IncomeMainAdapter extends RecyclerView.Adapter {

    private List<TempletEntity> templetList;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * These fields keep the most recently bound holder of each kind.
     */
    private HeadViewHolder headViewHolder;//头部ViewHolder
    private BodyViewholder bodyViewholder;//列表部分ViewHolder

    public IncomeMainAdapter(Context context, List<TempletEntity> templetList) {
        this.context = context;
        this.templetList = templetList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when IncomeTemplet has no match for the view type.
        RecyclerView.ViewHolder viewHolder = null;
        IncomeTemplet incomeTemplet = IncomeTemplet.getType(viewType);
        if (incomeTemplet != null) {
            switch (incomeTemplet) {
                case Head: {
                    View view = mInflater.inflate(R.layout.mine_income_head, null);
                    viewHolder = new HeadViewHolder(context, view);
                    break;
                }
                case Body: {
                    View view = mInflater.inflate(R.layout.mine_income_list, null);
                    viewHolder = new BodyViewholder(context, view);
                    break;
                }
                default:
                    break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The entity's getTempletData is cast by its type: a list of strings for Head, a list of
        // IncomeBean for Body.
        IncomeTemplet type = IncomeTemplet.getType(templetList.get(position).getIndexType());
        TempletEntity templetEntity = templetList.get(position);
        switch (type) {
            case Head:
                headViewHolder = (HeadViewHolder) holder;
                headViewHolder.refreshData((List<String>) templetEntity.getTempletData());
                break;
            case Body:
                bodyViewholder = (BodyViewholder) holder;
                bodyViewholder.refresh((List<IncomeInfo.ReturnInfoBean.IncomeBean>) templetEntity.getTempletData());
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
        // A null list counts as empty.
        return templetList == null ? 0 : templetList.size();
    }

    class HeadViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_redpaket_balance, tv_redpaket_total, tv_redpaket_today,
                tv_gold_balance, tv_gold_total, tv_gold_today;

        public HeadViewHolder(Context context, View itemView) {
            super(itemView);
            tv_redpaket_balance = (TextView) itemView.findViewById(R.id.tv_redpaket_balance);
            tv_redpaket_total = (TextView) itemView.findViewById(R.id.tv_redpaket_total);
            tv_redpaket_today = (TextView) itemView.findViewById(R.id.tv_redpaket_today);
            tv_gold_balance = (TextView) itemView.findViewById(R.id.tv_gold_balance);
            tv_gold_total = (TextView) itemView.findViewById(R.id.tv_gold_total);
            tv_gold_today = (TextView) itemView.findViewById(R.id.tv_gold_today);
        }

        /**
         * Expects at least six strings, in order: red packet balance, total and today, then gold
         * balance, total and today. A shorter list throws IndexOutOfBoundsException.
         */
        public void refreshData(List<String> incomeInfo) {
            tv_redpaket_balance.setText(incomeInfo.get(0));
            tv_redpaket_total.setText(incomeInfo.get(1));
            tv_redpaket_today.setText(incomeInfo.get(2));
            tv_gold_balance.setText(incomeInfo.get(3));
            tv_gold_total.setText(incomeInfo.get(4));
            tv_gold_today.setText(incomeInfo.get(5));
        }
    }

    class BodyViewholder extends RecyclerView.ViewHolder {
        private ListView mIListView;
        private MineIncomeListAdapter adapter;
        /**
         * The nested adapter is built over this list once, so refresh must change the list in
         * place rather than replace it.
         */
        private List<IncomeInfo.ReturnInfoBean.IncomeBean> mDatas = new ArrayList<>();

        public BodyViewholder(Context context, View itemView) {
            super(itemView);
            mIListView = (ListView) itemView.findViewById(R.id.ilistview);
            adapter = new MineIncomeListAdapter(context, mDatas, R.layout.mine_item_income_list);
            mIListView.setAdapter(adapter);
        }

        public void refresh(List<IncomeInfo.ReturnInfoBean.IncomeBean> incomeBeen) {
            // Clearing and then adding all the new entries replaces the rows, and notifying the
            // nested adapter redraws the ListView.
            mDatas.clear();
            mDatas.addAll(incomeBeen);
            adapter.notifyDataSetChanged();
        }
    }

}
