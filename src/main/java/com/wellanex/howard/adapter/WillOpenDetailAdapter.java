/*
 * Feeds a pull-to-refresh list with four kinds of rows, one per ParentBean.getType() value: buyer
 * records, single images, past draw results, and shared orders with a picture grid. getView works
 * in three steps: it picks a view type, then inflates a layout and caches its child views in a
 * holder stored as the row's tag (or takes the holder from a recycled row), then binds the bean,
 * cast to its concrete class, into that holder. The constructor also hooks the list's scroll
 * events to show or hide a menu and a back-to-top control through two optional callbacks. Tapping
 * a shared-order picture opens ShowImageActivity at that picture.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.ShowImageActivity;
import com.wellanex.howard.bean.DrawDetailInfo;
import com.wellanex.howard.bean.ImgBean;
import com.wellanex.howard.bean.OldDrawInfo;
import com.wellanex.howard.bean.ParentBean;
import com.wellanex.howard.bean.ShareOrderInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.callback.DrawDetailMenuShowListener;
import com.wellanex.howard.callback.DrawDetailMoveTopListener;
import com.wellanex.howard.view.CircleImageView;
import com.wellanex.howard.view.IGridView;

import java.util.List;

/**
 * Des：参与详情adapter
 */

public class WillOpenDetailAdapter extends BaseAdapter {

    /**
     * Used to inflate row layouts, to build each shared-order picture adapter and to start the
     * image viewer.
     */
    private Context mCotenxt;
    /**
     * Stored as given, not copied; getCount, getItemViewType and getView all read this same list.
     */
    private List<ParentBean> mDataLists;
    private PullToRefreshListView mListView;
    private DrawDetailMoveTopListener moveTopListener;
    private DrawDetailMenuShowListener menuShowListener;

    /**
     * Android requires view types to run from 0 to getViewTypeCount() - 1, so these four values
     * 0..3 match the count of 4 returned below.
     */
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;
    private final int TYPE_3 = 2;
    private final int TYPE_4 = 3;

    /**
     * Read only when a holder is first built, so it sets the divider of newly inflated rows;
     * recycled rows keep the visibility they were given.
     */
    private boolean isShowLine = false;
    private boolean isScrolling = false;

    public WillOpenDetailAdapter(Context context, List<ParentBean> datas, PullToRefreshListView listView) {
        this.mCotenxt = context;
        this.mDataLists = datas;
        this.mListView = listView;

        // Toggle the menu and the back-to-top button depending on the scroll position
        this.mListView.setMyScrollListener(new PullToRefreshAdapterViewBase.MyScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(menuShowListener != null){
                    // Uses the list's own first visible position rather than the callback
                    // argument; positions 0 and 1 hide the menu, and from position 2 onward it is
                    // shown.
                    if(mListView.getRefreshableView().getFirstVisiblePosition() >= 2) {
                        menuShowListener.isVisible(View.VISIBLE);
                    }else{
                        menuShowListener.isVisible(View.GONE);
                    }
                }
                // Both callbacks are null-checked on every scroll event, so they may be attached
                // after construction with setMoveToListener and setMenuShowListener.
                if(moveTopListener != null) {
                    // The back-to-top control appears once the last visible position is 16 or
                    // more, e.g. 15 hides it and 16 shows it.
                    if(mListView.getRefreshableView().getLastVisiblePosition() > 15) {
                        moveTopListener.isVisible(View.VISIBLE);
                    }else{
                        moveTopListener.isVisible(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Call before rows are inflated; it has no effect on holders that already exist.
     */
    public void setLineShow(boolean isShowLine) {
        this.isShowLine = isShowLine;
    }

    @Override
    public int getCount() {
        return mDataLists.size();
    }

    @Override
    public int getViewTypeCount(){
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the ParentBean at that position.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps bean types 1–4 onto view types 0–3. Any other value, e.g. 0 or 5, falls through to
        // TYPE_2, so that row is inflated as an image row and its bean is cast to ImgBean when
        // bound.
        ParentBean base = mDataLists.get(position);
        if(base.getType() == 1){
            return TYPE_1;
        }else if(base.getType() == 2){
            return TYPE_2;
        }else if(base.getType() == 3){
            return TYPE_3;
        }else if(base.getType() == 4){
            return TYPE_4;
        }
        return TYPE_2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Computed once so that the inflate switch, the tag switch and the bind switch all agree
        // on the row kind.
        int type = getItemViewType(position);
        View view;
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;
        ViewHolder4 holder4 = null;

        // A fresh row gets the layout for its type, inflated with attachToRoot false so the list
        // does the attaching; each setViewHolderN call also stores the holder as the view's tag.
        if (convertView == null) {
            switch (type) {
                case TYPE_1:
                    view = LayoutInflater.from(mCotenxt).inflate(R.layout.join_draw_item, parent, false);
                    holder1 = new ViewHolder1();
                    setViewHolder1(holder1, view);
                    break;
                case TYPE_2:
                    view = LayoutInflater.from(mCotenxt).inflate(R.layout.shop_detail_item, parent, false);
                    holder2 = new ViewHolder2();
                    setViewHolder2(holder2, view);
                    break;
                case TYPE_3:
                    view = LayoutInflater.from(mCotenxt).inflate(R.layout.old_draw_item, parent, false);
                    holder3 = new ViewHolder3();
                    setViewHolder3(holder3, view);
                    break;
                case TYPE_4:
                    view = LayoutInflater.from(mCotenxt).inflate(R.layout.share_order_list_item, parent, false);
                    holder4 = new ViewHolder4();
                    setViewHolder4(holder4, view);
                    break;
                // getItemViewType only returns the four constants, so this default branch and the
                // two below are not reached.
                default:
                    view = convertView;
                    break;
            }
        } else {
            // Because the adapter reports its view types, the list only hands back a row of the
            // same type, so the tag holds the matching holder class.
            view = convertView;
            switch (type) {
                case TYPE_1:
                    holder1 = (ViewHolder1) view.getTag();
                    break;
                case TYPE_2:
                    holder2 = (ViewHolder2) view.getTag();
                    break;
                case TYPE_3:
                    holder3 = (ViewHolder3) view.getTag();
                    break;
                case TYPE_4:
                    holder4 = (ViewHolder4) view.getTag();
                    break;
                default:
                    view = convertView;
                    break;
            }
        }

        ParentBean bean = mDataLists.get(position);

        // Binding runs on every call, fresh or recycled, so each row always shows the bean at the
        // current position.
        switch (type) {
            case TYPE_1:
                setViewHolder1Show(holder1, bean, position);
                break;
            case TYPE_2:
                setViewHolder2Show(holder2, bean, position);
                break;
            case TYPE_3:
                setViewHolder3Show(holder3, bean, position);
                break;
            case TYPE_4:
                setViewHolder4Show(holder4, bean, position);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * The listener is read on each scroll event.
     */
    public void setMoveToListener(DrawDetailMoveTopListener listener) {
        moveTopListener = listener;
    }

    public void setMenuShowListener(DrawDetailMenuShowListener listener) {
        menuShowListener = listener;
    }

    /**
     * 0 参与
     */
    private void setViewHolder1(ViewHolder1 holder, View view) {
        holder.img_user = (CircleImageView) view.findViewById(R.id.img_user);
        holder.tv_user_phone = (TextView) view.findViewById(R.id.tv_user_phone);
        holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        holder.tv_join_count = (TextView) view.findViewById(R.id.tv_join_count);
        holder.view_1 = view.findViewById(R.id.view_1);
        // The divider is set once here, at creation, and not in setViewHolder1Show, so a recycled
        // row is not updated.
        if (isShowLine) {
            holder.view_1.setVisibility(View.VISIBLE);
        } else {
            holder.view_1.setVisibility(View.GONE);
        }
        view.setTag(holder);
    }

    /**
     * 1 图片
     */
    private void setViewHolder2(ViewHolder2 holder, View view) {
        holder.image = (ImageView) view.findViewById(R.id.image);
        holder.view_2 = view.findViewById(R.id.view_2);
        if (isShowLine) {
            holder.view_2.setVisibility(View.VISIBLE);
        } else {
            holder.view_2.setVisibility(View.GONE);
        }
        view.setTag(holder);
    }

    /**
     * 2 往期
     */
    private void setViewHolder3(ViewHolder3 holder, View view) {
        holder.img_user = (CircleImageView) view.findViewById(R.id.img_user);
        holder.tv_show_name = (TextView) view.findViewById(R.id.tv_show_name);
        holder.tv_win_user = (TextView) view.findViewById(R.id.tv_win_user);
        holder.tv_current_join = (TextView) view.findViewById(R.id.tv_current_join);
        holder.tv_win_number = (TextView) view.findViewById(R.id.tv_win_number);
        holder.tv_open_time = (TextView) view.findViewById(R.id.tv_open_time);
        holder.view_3 = view.findViewById(R.id.view_3);
        if (isShowLine) {
            holder.view_3.setVisibility(View.VISIBLE);
        } else {
            holder.view_3.setVisibility(View.GONE);
        }
        view.setTag(holder);
    }

    /**
     * 3 晒单
     */
    private void setViewHolder4(ViewHolder4 holder, View view) {
        holder.img_user = (CircleImageView) view.findViewById(R.id.img_user);
        holder.tv_nike_name = (TextView) view.findViewById(R.id.tv_nike_name);
        holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        holder.tv_show_name = (TextView) view.findViewById(R.id.tv_show_name);
        holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
        holder.pic_gridview = (IGridView) view.findViewById(R.id.pic_gridview);
        holder.view_4 = view.findViewById(R.id.view_4);

        // Each shared-order holder owns one picture adapter, which is reused with new data each
        // time the row is recycled.
        holder.picAdapter = new ShareOrderPictureAdapter(mCotenxt, R.layout.share_order_picture_item);
        holder.pic_gridview.setAdapter(holder.picAdapter);

        if (isShowLine) {
            holder.view_4.setVisibility(View.VISIBLE);
        } else {
            holder.view_4.setVisibility(View.GONE);
        }

        view.setTag(holder);
    }

    private void setViewHolder1Show(ViewHolder1 holder, ParentBean parent, int position) {
        // Assumes every type-1 bean is a DrawDetailInfo.DataBean.ListBean; the user object is read
        // twice, for the avatar and the name.
        DrawDetailInfo.DataBean.ListBean bean = (DrawDetailInfo.DataBean.ListBean) parent;
        BitmapManager.get().display(holder.img_user, bean.getUser().getImg());
        holder.tv_user_phone.setText(bean.getUser().getNiceName());
        holder.tv_time.setText(bean.getPayTime());
        // A buy number of 3 is shown as "3人次".
        holder.tv_join_count.setText(bean.getBuyNumber() + "人次");
    }

    private void setViewHolder2Show(ViewHolder2 holder, ParentBean parent, int position) {
        ImgBean bean = (ImgBean) parent;
        // BitmapManager loads the image from the URL into the view; the divider set at creation is
        // left unchanged.
        BitmapManager.get().display(holder.image,bean.getImgUrl());
    }

    private void setViewHolder3Show(ViewHolder3 holder, ParentBean parent, int position) {
        // Type-3 beans are taken to be OldDrawInfo.DataBean; the winner's avatar and name come
        // from its nested user.
        OldDrawInfo.DataBean oldBean = (OldDrawInfo.DataBean) parent;
        BitmapManager.get().display(holder.img_user, oldBean.getUser().getImg());
        holder.tv_show_name.setText(oldBean.getShowName());
        holder.tv_win_user.setText(oldBean.getUser().getNiceName());
        // Shows the winner's purchase count with the same unit suffix as type-1 rows, e.g. 5
        // becomes "5人次".
        holder.tv_current_join.setText(oldBean.getWinBuyNumber() + "人次");
        holder.tv_win_number.setText(oldBean.getWishingNo());
        holder.tv_open_time.setText(oldBean.getUpdateTime());
    }

    private void setViewHolder4Show(ViewHolder4 holder, ParentBean parent, int position) {
        // Declared final so the bean can be captured by the picture click listener created below.
        final ShareOrderInfo.ReturnInfoBean orderBean = (ShareOrderInfo.ReturnInfoBean) parent;

        BitmapManager.get().display(holder.img_user, orderBean.getUserImg());

        holder.tv_nike_name.setText(orderBean.getNiceName());
        holder.tv_time.setText(orderBean.getCreateDate());
        // With show name 12 and commodity name X, the text is "第12期X".
        holder.tv_show_name.setText("第" + orderBean.getShowName() + "期" + orderBean.getCommodityName());
        holder.tv_content.setText(orderBean.getShareDesc());

        // Loads this order's picture list into the holder's adapter, then sets that same adapter
        // on the grid again so the grid shows the new data.
        holder.picAdapter.setDatas(orderBean.getSorList());
        holder.pic_gridview.setAdapter(holder.picAdapter);

        // The listener is attached only when the order has at least one picture. It captures this
        // row's bean, so a tap opens that order's pictures.
        if (orderBean.getSorList().size() > 0) {
            holder.pic_gridview.setOnItemClickListener(new PicLookClickListener(orderBean));
        }
    }

    /**
     * Holds the child views of a type-1 row, cached so findViewById runs once per inflated row.
     */
    public class ViewHolder1 {
        public CircleImageView img_user;
        public TextView tv_user_phone;
        public TextView tv_time;
        public TextView tv_join_count;
        public View view_1;
    }

    public class ViewHolder2 {
        public ImageView image;
        public View view_2;
    }

    public class ViewHolder3 {
        public CircleImageView img_user;
        public TextView tv_show_name;
        public TextView tv_win_user;
        public TextView tv_current_join;
        public TextView tv_win_number;
        public TextView tv_open_time;
        public View view_3;
    }

    /**
     * Besides its views, this holder keeps the picture adapter that setViewHolder4 created for the
     * grid.
     */
    public class ViewHolder4 {
        private CircleImageView img_user;
        private TextView tv_nike_name;
        private TextView tv_time;
        private TextView tv_show_name;
        private TextView tv_content;
        private IGridView pic_gridview;
        private ShareOrderPictureAdapter picAdapter;
        public View view_4;
    }

    /**
     * 查看晒单图
     */
    public class PicLookClickListener implements AdapterView.OnItemClickListener {
        /**
         * Fixed at bind time, so tap positions are matched against this bean's picture list.
         */
        private ShareOrderInfo.ReturnInfoBean bean;

        public PicLookClickListener(ShareOrderInfo.ReturnInfoBean bean) {
            this.bean = bean;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped grid position is used as the index into sorList, since the grid adapter
            // was loaded from that same list.
            toPicture(position, bean.getSorList());
        }
    }

    /**
     * Copies each picture's share image URL into an array of the same length as the list. It sends
     * that array as "imageUrls" and the tapped index as "image_position", e.g. a tap on the second
     * of three pictures sends three URLs and position 1.
     */
    private void toPicture(int position, List<ShareOrderInfo.ReturnInfoBean.SorListBean> dtos) {
        Intent intent = new Intent(mCotenxt, ShowImageActivity.class);
        String[] imageUrls = new String[dtos.size()];
        String[] imageThumb = new String[dtos.size()];

        for (int i = 0; i < dtos.size(); i++) {
            imageUrls[i] = dtos.get(i).getShareImg();
            imageThumb[i] = dtos.get(i).getShareImg();
        }
        intent.putExtra("imageUrls", imageUrls);
        intent.putExtra("image_position", position);
        mCotenxt.startActivity(intent);
    }

}
