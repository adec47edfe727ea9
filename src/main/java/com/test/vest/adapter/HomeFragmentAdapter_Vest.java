/*
 * Drives a multi-type home-screen RecyclerView from a list of TempletEntity items. Each item's
 * index type is its view type, and HomeTemplet.getType maps it to a header, an ad carousel, a menu
 * grid or a flow activity list; an empty holder is used when no type matches. onBindViewHolder
 * casts each item's templet data to the bean or list its type expects and hands it to that
 * holder's refresh method. The adapter remembers the last holder bound for each type, which lets
 * startTimer and stopTimer reach the carousel from outside; before an ad row is bound, both do
 * nothing.
 */
package com.test.vest.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.test.vest.activity.AccountActivity_Vest;
import com.test.vest.activity.DepositActivity_Vest;
import com.test.vest.view.MyImgScroll;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MineOverlyingActivity;
import com.wellanex.howard.adapter.HomeFlowListAdapter;
import com.wellanex.howard.bean.MenuInfo;
import com.wellanex.howard.bean.home.AdCarouselBean;
import com.wellanex.howard.bean.home.HomeInfo;
import com.wellanex.howard.bean.home.UserBean;
import com.wellanex.howard.bean.templet.HomeTemplet;
import com.wellanex.howard.bean.templet.TempletEntity;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.IGridView;
import com.wellanex.howard.view.IListView;
import com.wellanex.howard.view.QQStepView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentAdapter_Vest extends RecyclerView.Adapter {


    private Context context;
    private List<TempletEntity> templetList;
    private LayoutInflater inflater;
    /**
     * Last holder bound for each type, overwritten on every bind of that type; only adViewHolder
     * is read back, by startTimer and stopTimer.
     */
    private MenuViewHolder menuViewHolder;
    private FlowListViewHolder flowListViewholder;
    private AdViewHolder adViewHolder;
    private HeadViewHolder headViewHolder;

    public HomeFragmentAdapter_Vest(Context context, List<TempletEntity> templetList) {
        this.context = context;
        this.templetList = templetList;
        this.inflater = LayoutInflater.from(context);
    }


    /**
     * 开始轮播图滚动
     */
    public void startTimer() {
        if (adViewHolder != null) {
            adViewHolder.startTime();
        }
    }

    /**
     * 暂停轮播图滚动
     */
    public void stopTimer() {
        if (adViewHolder != null) {
            adViewHolder.stopTime();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holderView = null;
        // The view type is the raw index type from getItemViewType; a value HomeTemplet does not
        // recognise gets the empty layout.
        HomeTemplet templet = HomeTemplet.getType(viewType);
        if (templet != null) {
            switch (templet) {
                case HeadView:
                    View headView = inflater.inflate(R.layout.home_head_layout, null);
                    holderView = new HeadViewHolder(context, headView);
                    break;
                case Ad:
                    View adView = inflater.inflate(R.layout.home_viewpager_container_vest, null);
                    holderView = new AdViewHolder(context, adView);
                    break;
                case Menu:
                    View menuView = inflater.inflate(R.layout.home_menu_container_vest, null);
                    holderView = new MenuViewHolder(context, menuView);
                    break;
                case FlowList:
                    View flowListView = inflater.inflate(R.layout.home_flowlist_container, null);
                    holderView = new FlowListViewHolder(context, flowListView);
                    break;
                default:
                    break;
            }
        } else {
            View view = inflater.inflate(R.layout.mine_message_item_empty, null);
            holderView = new EmptyViewHolder(context, view);
        }
        return holderView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Same lookup as in onCreateViewHolder, so an unknown type leaves the empty holder blank.
        // The casts below rely on each type carrying matching data: a user bean for the header,
        // and lists of carousel, menu or flow beans for the others.
        HomeTemplet templet = HomeTemplet.getType(templetList.get(position).getIndexType());
        if (templet == null) {
            return;
        }
        TempletEntity templetEntity = templetList.get(position);
        switch (templet) {
            case HeadView:
                headViewHolder = (HeadViewHolder) holder;
                headViewHolder.refreshData((UserBean.ReturnInfoBean) templetEntity.getTempletData());
                break;
            case Ad:
                adViewHolder = (AdViewHolder) holder;
                adViewHolder.refreshData((List<AdCarouselBean>) templetEntity.getTempletData());
                break;
            case Menu:
                menuViewHolder = (MenuViewHolder) holder;
                menuViewHolder.refresh((List<MenuInfo>) templetEntity.getTempletData());
                break;
            case FlowList:
                flowListViewholder = (FlowListViewHolder) holder;
                flowListViewholder.refresh((List<HomeInfo.AdActivityListBean>) templetEntity.getTempletData());
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Items with the same index type share recycled holders.
        return templetList.get(position).getIndexType();
    }

    @Override
    public int getItemCount() {
        return templetList == null ? 0 : templetList.size();
    }

    /**
     * 菜单
     */
    class MenuViewHolder extends RecyclerView.ViewHolder {
        private IGridView gridlist;
        public MenuAdapter_Vest adapter;
        /**
         * Shared by reference with MenuAdapter_Vest, so refresh changes what the grid shows by
         * changing this list in place.
         */
        private List<MenuInfo> datas = new ArrayList<>();

        public MenuViewHolder(Context context, View itemView) {
            super(itemView);
            gridlist = itemView.findViewById(R.id.gridlist);
            adapter = new MenuAdapter_Vest(context, datas);
            gridlist.setAdapter(adapter);
        }

        /**
         * 刷新菜单数据
         */
        public void refresh(List<MenuInfo> menuDatas) {
            datas.clear();
            datas.addAll(menuDatas);
            // Setting the same adapter again makes the grid rebuild its cells from the updated
            // list.
            gridlist.setAdapter(adapter);
        }
    }

    /**
     * 流量活动
     */
    class FlowListViewHolder extends RecyclerView.ViewHolder {
        private IListView listView;
        private HomeFlowListAdapter adapter;
        private List<HomeInfo.AdActivityListBean> datas = new ArrayList<>();

        public FlowListViewHolder(Context context, View itemView) {
            super(itemView);
            listView = itemView.findViewById(R.id.ilistview);
            View view = inflater.inflate(R.layout.home_flowlist_head, null);
            // The header row sits above the flow items and stays while the data list is replaced.
            listView.addHeaderView(view);
            adapter = new HomeFlowListAdapter(context, datas, R.layout.home_flowlist_item);
            listView.setAdapter(adapter);
        }

        /**
         * 刷新流量活动
         */
        public void refresh(List<HomeInfo.AdActivityListBean> flows) {
            datas.clear();
            // A null list is treated as empty, so the flow list is cleared rather than left as it
            // was.
            List<HomeInfo.AdActivityListBean> list = flows == null ? new ArrayList<HomeInfo.AdActivityListBean>() : flows;
            datas.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 轮播图
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        public MyImgScroll myPager;
        private LinearLayout ovalLayout;

        public AdViewHolder(final Context context, View adView) {
            super(adView);
            myPager = adView.findViewById(R.id.myvp);
            DensityUtils.getScreenW(context);
            // 宽度填满，高度为150dp
            int height = UiUtils.dip2px(150);
            // The cast requires the pager's parent in this layout to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myPager.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
            myPager.setLayoutParams(layoutParams);
            ovalLayout = (LinearLayout) adView.findViewById(R.id.vb);
        }

        /**
         * 刷新轮播图数据
         */
        public void refreshData(List<AdCarouselBean> carouselList) {
            List<AdCarouselBean> lists = carouselList;
            // A null or empty list leaves the pager as it was. Otherwise the pager is started with
            // the list, the interval 5000, the dot container and the focused and normal dot
            // drawables.
            if (lists != null && lists.size() > 0) {
                myPager.start(context, lists, 5000, ovalLayout, R.layout.csl_ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
            }
        }

        /**
         * 开始广告轮播图
         */
        public void startTime() {
            if (myPager != null) {
                // Stopping first means every start begins from a stopped timer.
                myPager.stopTimer();
                myPager.startTimer();
            }
        }

        /**
         * 停止广告轮播图
         */
        public void stopTime() {
            if (myPager != null) {
                myPager.stopTimer();
            }
        }
    }

    /**
     * HeadView
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {
        private final TextView account_balance_tv;
        private final TextView usable_flow_tv;
        private LinearLayout account_layout;
        private Intent intent;
        private final LinearLayout deposit_account_layout;
        private final LinearLayout deposit_flow_layout;
        private final QQStepView qqStepView;
        private ValueAnimator viewAnimator;
        private ValueAnimator textAnimator;


        public HeadViewHolder(Context context, View head_view) {
            super(head_view);
            account_balance_tv = (TextView) head_view.findViewById(R.id.account_balance_tv);
            usable_flow_tv = (TextView) head_view.findViewById(R.id.usable_flow_tv);
            account_layout = (LinearLayout) head_view.findViewById(R.id.account_layout);
            deposit_account_layout = head_view.findViewById(R.id.deposit_account_layout);
            deposit_flow_layout = head_view.findViewById(R.id.deposit_flow_layout);
            qqStepView = (QQStepView) head_view.findViewById(R.id.qqStepView);
            intent = new Intent();
        }

        public void refreshData(UserBean.ReturnInfoBean memberInfo) {
            // With no member info, the texts and the ring stay as they are, but the click
            // listeners below are still attached.
            if (memberInfo != null) {
                account_balance_tv.setText("￥ " + memberInfo.getWallet());
                usable_flow_tv.setText(memberInfo.getFlowLeft() + "MB");
                // flowLeft and flowTotal are parsed as floats and cut to int for the ring; a
                // non-numeric string throws NumberFormatException. For example, flowLeft "350.7"
                // and flowTotal "1024" set the ring's maximum to 1024, move it from its current
                // step to 350, and count the label from 0MB up to 350MB, replacing the "350.7MB"
                // set just above.
                if (Float.parseFloat(memberInfo.getFlowLeft()) > 0) {
                    qqStepView.setStepMax((int) Float.parseFloat(memberInfo.getFlowTotal()));
                    setCurrentState(qqStepView.getCurrentStep(), (int) Float.parseFloat(memberInfo.getFlowLeft()), qqStepView);
                    valueAnimator(0, (int) Float.parseFloat(memberInfo.getFlowLeft()));
                } else {
                    // With no flow left, the ring animates down only when it is not already at 0.
                    if (qqStepView.getCurrentStep() > 0) {
                        setCurrentState(qqStepView.getCurrentStep(), 0, qqStepView);
                    }
                }
            }
            // The three listeners share one Intent and change only its target class; context here
            // is the adapter's field, not the holder constructor's parameter.
            deposit_account_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent.setClass(context, DepositActivity_Vest.class);
                    context.startActivity(intent);
                }
            });
            deposit_flow_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent.setClass(context, MineOverlyingActivity.class);
                    context.startActivity(intent);
                }
            });
            account_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    intent.setClass(context, AccountActivity_Vest.class);
                    context.startActivity(intent);
                }
            });
        }

        public void setCurrentState(int currentState, int state, final QQStepView qqStepView) {
            // Animates between the two step values over 2000 ms, slowing toward the end, and
            // truncates each frame's value to int before passing it to the view.
            viewAnimator = ValueAnimator.ofFloat(currentState, state);
            viewAnimator.setDuration(2000);
            viewAnimator.setInterpolator(new DecelerateInterpolator());
            viewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValue = (float) animation.getAnimatedValue();
                    qqStepView.setmCurrentStep((int) currentValue);
                }
            });
            viewAnimator.start();
        }

        /**
         * 剩余流量变化
         */
        private void valueAnimator(final int value, final int value2) {
            // The animator's own value is unused; only its fraction over 2000 ms drives the label,
            // through evaluate.
            textAnimator = ValueAnimator.ofInt(1);
            textAnimator.setDuration(2000);
            textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float fraction = valueAnimator.getAnimatedFraction();
                    Integer evaluate = evaluate(fraction, value, value2);
                    usable_flow_tv.setText(evaluate + "MB");
                }
            });
            textAnimator.start();
        }

        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            // Linear interpolation truncated to int; for example, fraction 0.5 from 0 to 350 gives
            // 175.
            return (int) (startValue + fraction * (endValue - startValue));
        }
    }

    /**
     * 空布局
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the layout for index types HomeTemplet does not map; nothing is bound to it.
         */
        public EmptyViewHolder(Context context, View view) {
            super(view);
        }
    }


}
