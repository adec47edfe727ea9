/*
 * Shows a RecyclerView list of finished prize draws, one row per WinnerInfo.DataBean: the product
 * image and name, the period, the participation count, the winning number, a fixed status text and
 * the winner's avatar and nickname. Clicks on every row go to this adapter's own onClick, which
 * finds the row's bean in the view tag set during binding. It then hands the bean to the optional
 * ListItemClickListener.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.flow.WinnerInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.callback.ListItemClickListener;
import com.wellanex.howard.view.CircleImageView;

import java.util.List;

/*
 * 全部中奖记录列表的adapter
 */
public class NewAllWinnerAdapter extends RecyclerView.Adapter<NewAllWinnerAdapter.MyViewHolder> implements View.OnClickListener {
	private Context context;
	private List<WinnerInfo.DataBean> datas;
	/**
	 * Optional; onClick checks it at click time, so it may be set before or after the list is
	 * shown.
	 */
	private ListItemClickListener<WinnerInfo.DataBean> itemClickListener;

	public NewAllWinnerAdapter(Context context, List<WinnerInfo.DataBean> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with no parent, so the layout_ attributes on the root of the item XML are not
		// resolved against the RecyclerView.
		View view = View.inflate(context, R.layout.new_all_winner_list_item, null);

		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// The product image URL is a fixed base path with the item's image name appended; the
		// winner avatar further down passes getWinUserImg unchanged.
		BitmapManager.get().display(holder.img_commodity, "http://images.example/indiana/uploads/" + datas.get(position).getImg());
		holder.tv_commodity_name.setText(datas.get(position).getCommodityName());
		holder.tv_show_name.setText("期号：" + datas.get(position).getShowName());
		// The participation count shown here is read from getCommodityPrice.
		holder.tv_total_count.setText("共" + datas.get(position).getCommodityPrice() + "人次参与夺宝");
		holder.tv_win_number.setText(datas.get(position).getWishingNo());
		// The status text is the same constant for every row, because this list only holds drawn
		// records.
		holder.tv_statu.setText("已开奖");
		BitmapManager.get().display(holder.img_winuser, datas.get(position).getWinUserImg());
		holder.tv_winuser_nickname.setText(datas.get(position).getWinUserName());
		// One listener, this adapter, serves all rows; the tag set next is replaced on every bind,
		// so a recycled row reports its current item, not the one it showed before.
		holder.parent_layout.setOnClickListener(this);
		holder.parent_layout.setTag(datas.get(position));
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty, so the RecyclerView shows no rows instead of failing.
		return null == datas ? 0 : datas.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout parent_layout;
		private ImageView img_commodity;
		private TextView tv_commodity_name;
		private TextView tv_show_name;
		private TextView tv_total_count;
		private TextView tv_win_number;
		private TextView tv_statu;
		private CircleImageView img_winuser;
		private TextView tv_winuser_nickname;

		public MyViewHolder(View itemView) {
			super(itemView);
			parent_layout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
			img_commodity = (ImageView) itemView.findViewById(R.id.img_commodity);
			tv_commodity_name = (TextView) itemView.findViewById(R.id.tv_commodity_name);
			tv_show_name = (TextView) itemView.findViewById(R.id.tv_show_name);
			tv_total_count = (TextView) itemView.findViewById(R.id.tv_total_count);
			tv_win_number = (TextView) itemView.findViewById(R.id.tv_win_number);
			tv_statu = (TextView) itemView.findViewById(R.id.tv_statu);
			img_winuser = (CircleImageView) itemView.findViewById(R.id.img_winuser);
			tv_winuser_nickname = (TextView) itemView.findViewById(R.id.tv_winuser_nickname);

		}
	}

	@Override
	public void onClick(View v) {

		// The instanceof test also rejects a null tag, so a click on a view that was never bound
		// is ignored.
		if (v.getTag() instanceof WinnerInfo.DataBean) {
			WinnerInfo.DataBean oAllIndiana = (WinnerInfo.DataBean) v.getTag();
			if (null != itemClickListener) {
				itemClickListener.onItemClick(oAllIndiana);
			}
		}
	}

	public void setItemClickListener(ListItemClickListener<WinnerInfo.DataBean> itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

}
