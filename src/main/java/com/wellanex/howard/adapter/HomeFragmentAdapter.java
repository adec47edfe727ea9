/*
 * Builds the home screen as a RecyclerView whose rows come from a list of TempletEntity items.
 * Each item's integer index type is mapped through HomeTemplet to choose a layout and a holder.
 * onBindViewHolder casts the item's templet data to whatever that holder expects. Most holders
 * wrap a nested grid or list adapter over a list they own and refill it on each refresh. The
 * adapter remembers the last-bound holder of each content type, so the host can pause and resume
 * the banner carousel and the text ticker through startTimer and stopTimer. Index types that
 * HomeTemplet does not recognise get an empty placeholder row and are never bound.
 */
package com.wellanex.howard.adapter;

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
import com.wellanex.howard.R;
import com.wellanex.howard.activity.AccountActivity;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MineOverlyingActivity;
import com.wellanex.howard.bean.AllShopInfo;
import com.wellanex.howard.bean.MenuInfo;
import com.wellanex.howard.bean.WillOpenInfo;
import com.wellanex.howard.bean.home.HomeAdInfo;
import com.wellanex.howard.bean.home.HomeInfo;
import com.wellanex.howard.bean.home.UserBean;
import com.wellanex.howard.bean.templet.HomeTemplet;
import com.wellanex.howard.bean.templet.TempletEntity;
import com.wellanex.howard.fragment.HomeFragment;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.AutoVerticalScrollTextView;
import com.wellanex.howard.view.IGridView;
import com.wellanex.howard.view.IListView;
import com.wellanex.howard.view.QQStepView;
import com.wellanex.howard.view.myviewpager.HomeImgScroll;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragmentAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up after a
     * notify call; a null list counts as zero rows.
     */
    private List<TempletEntity> templetList;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Set in onBindViewHolder and null until an Ad row is first bound, which is why startTimer and
     * stopTimer check for null before using it.
     */
    private AdViewHolder adViewHolder;

    /**
     * Like adViewHolder, each of these holds only the most recently bound holder of its type,
     * replaced on every bind of that type.
     */
    private TextScrollViewHolder textScrollViewHolder;
    private HomeFragment fragment;
    private WillOpenViewHolder willOpenViewHolder;
    private AllTypeViewHolder allTypeViewHolder;
    private FlowListViewHolder flowListViewholder;
    private HeadViewHolder headViewHolder;

    /**
     * Width passed to the will-open and all-shop grid adapters: half the screen width after
     * subtracting 100dp, truncated by integer division; if dip2px(100) returns 300 on a 1080 px
     * screen, each item is (1080 - 300) / 2 = 390 px.
     */
    private int itemWidth;
    private MenuViewHolder menuViewHolder;

    /**
     * Resumes the carousel and the ticker only if their rows have been bound; both holder methods
     * stop any running timer first, so each call restarts the timer from a stopped state.
     */
    public void startTimer() {
        if (adViewHolder != null) {
            adViewHolder.startTime();
        }
        if (textScrollViewHolder != null) {
            textScrollViewHolder.startTimer();
        }
    }

    /**
     * Pauses the same two timers; safe to call before any row is bound, because the null checks
     * skip holders that don't exist yet.
     */
    public void stopTimer() {
        if (adViewHolder != null) {
            adViewHolder.stopTime();
        }
        if (textScrollViewHolder != null) {
            textScrollViewHolder.stopTimer();
        }
    }

    public HomeFragmentAdapter(Context context, List<TempletEntity> templetList, HomeFragment fragment) {
        this.context = context;
        this.templetList = templetList;
        inflater = LayoutInflater.from(context);
        this.fragment = fragment;
        // Computed once here, so it reflects the screen width at the time the adapter is
        // constructed.
        itemWidth = (DensityUtils.getScreenW(context) - UiUtils.dip2px(100)) / 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // viewType is the entity's index type returned by getItemViewType; getType returns null
        // for a value it doesn't know, which sends the row to the empty layout below.
        HomeTemplet type = HomeTemplet.getType(viewType);
        if (type != null) {
            switch (type) {
                case HeadView:
                    view = inflater.inflate(R.layout.home_head_layout, null);
                    holder = new HeadViewHolder(context, view);
                    break;
                case Ad:
                    view = inflater.inflate(R.layout.home_viewpager_container, null);
                    holder = new AdViewHolder(context, view);
                    break;
                case Menu:
                    view = inflater.inflate(R.layout.home_menu_container, null);
                    holder = new MenuViewHolder(context, view);
                    break;
                case TextScroll:
                    view = inflater.inflate(R.layout.home_textscroll_container, null);
                    holder = new TextScrollViewHolder(view);
                    break;
                case WillHead:
                    view = inflater.inflate(R.layout.home_will_open_head, null);
                    holder = new WillHeadViewHolder(context, view);
                    break;
                case WillOpen:
                    view = inflater.inflate(R.layout.home_will_open_grid, null);
                    holder = new WillOpenViewHolder(context, view);
                    break;
                case AllHead:
                    // AllHead reuses the will-open header layout; AllHeadViewHolder overwrites the
                    // title and shows the divider line, so both headers can share one XML.
                    view = inflater.inflate(R.layout.home_will_open_head, null);
                    holder = new AllHeadViewHolder(view);
                    break;
                case AllType:
                    view = inflater.inflate(R.layout.home_all_type_grid, null);
                    holder = new AllTypeViewHolder(context, view);
                    break;
                case FlowList:
                    view = inflater.inflate(R.layout.home_flowlist_container, null);
                    holder = new FlowListViewHolder(context, view);
                    break;
            }
        } else {
            // Placeholder for unknown types; onBindViewHolder returns early for these rows, so
            // nothing is ever bound into it.
            view = inflater.inflate(R.layout.mine_message_item_empty, null);
            holder = new EmptyViewHolder(context, view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the entity rather than read from the holder; a null type
        // leaves the row as created.
        HomeTemplet type = HomeTemplet.getType(templetList.get(position).getIndexType());
        if (type == null) {
            return;
        }
        TempletEntity entity = templetList.get(position);
        // WillHead and AllHead have no case because their content is fixed in their constructors.
        switch (type) {
            case HeadView:
                headViewHolder = (HeadViewHolder) holder;
                // These casts are unchecked: whoever builds each TempletEntity must put into
                // templetData the object type that its index type's case expects here, or a
                // ClassCastException follows.
                headViewHolder.refreshData((UserBean.ReturnInfoBean) entity.getTempletData());
                break;
            case Ad:
                adViewHolder = (AdViewHolder) holder;
                adViewHolder.refreshData((List<HomeAdInfo.ReturnMsgBean>) entity.getTempletData());
                break;
            case Menu:
                menuViewHolder = (MenuViewHolder) holder;
                menuViewHolder.refresh((List<MenuInfo>) entity.getTempletData());
                break;
            case TextScroll:
                textScrollViewHolder = (TextScrollViewHolder) holder;
                textScrollViewHolder.refresh((List<String>) entity.getTempletData());
                break;
            case WillOpen:
                willOpenViewHolder = (WillOpenViewHolder) holder;
                willOpenViewHolder.refresh((List<WillOpenInfo.DataBean>) entity.getTempletData());
                break;
            case AllType:
                allTypeViewHolder = (AllTypeViewHolder) holder;
                allTypeViewHolder.refresh((List<AllShopInfo.DataBean>) entity.getTempletData());
                break;
            case FlowList:
                flowListViewholder = (FlowListViewHolder) holder;
                flowListViewholder.refresh((List<HomeInfo.AdActivityListBean>) entity.getTempletData());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Using the index type as the view type means RecyclerView recycles a holder only into
        // rows of the same template type, which is what makes the casts in onBindViewHolder hold.
        return templetList.get(position).getIndexType();
    }

    @Override
    public int getItemCount() {
        return templetList == null ? 0 : templetList.size();
    }

    // 轮播图
    class AdViewHolder extends RecyclerView.ViewHolder {
        public HomeImgScroll viewPager;      // 轮播区
        private LinearLayout ovalLayout;        // 圆点区

        /**
         * Filled only once; together with the size check in refreshData, this keeps the first
         * non-empty banner list for the life of the holder.
         */
        private List<HomeAdInfo.ReturnMsgBean> datas = new ArrayList<>();

        public AdViewHolder(Context context, View view) {
            super(view);
            viewPager = (HomeImgScroll) view.findViewById(R.id.myvp);
            int screenW = DensityUtils.getScreenW(context);
            int dip2px = UiUtils.dip2px(150);
            RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            ll.width = screenW;
            ll.height = dip2px;
            viewPager.setLayoutParams(ll);
            ovalLayout = (LinearLayout) view.findViewById(R.id.vb);
        }

        public void refreshData(List<HomeAdInfo.ReturnMsgBean> data) {
            // Later binds with new data are ignored once datas is non-empty, so rebinding while
            // scrolling does not restart the carousel; an empty or null list leaves the carousel
            // unstarted.
            if (data != null && data.size() > 0 && datas.size() == 0) {
                datas.addAll(data);
                viewPager.setTotalCount(Integer.MAX_VALUE);
                viewPager.start(context, datas, 5000, ovalLayout, R.layout.csl_ad_bottom_item,
                        R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
            }
        }

        /**
         * Stopping before starting lets host lifecycle calls and repeated binds land on the same
         * single timer.
         */
        public void startTime() {
            if (viewPager != null) {
                viewPager.stopTimer();
                viewPager.startTimer();
            }
        }

        public void stopTime() {
            if (viewPager != null) {
                viewPager.stopTimer();
            }
        }

    }

    /**
     * 菜单项
     */
    class MenuViewHolder extends RecyclerView.ViewHolder {
        private IGridView gridview;
        public HomeMenuAdapter adapter;
        private List<MenuInfo> datas = new ArrayList<>();

        public MenuViewHolder(Context context, View view) {
            super(view);
            gridview = (IGridView) view.findViewById(R.id.gridview);
            // The adapter is built over the holder's own datas list, so refresh changes its
            // content by mutating that list in place.
            adapter = new HomeMenuAdapter(context, datas, R.layout.home_menu_item);
            gridview.setAdapter(adapter);
        }

        /**
         * Unlike the other refresh methods, this one has no null check, so data must be non-null.
         */
        public void refresh(List<MenuInfo> data) {
            datas.clear();
            datas.addAll(data);
            // Attaching the same adapter again makes the grid re-read the list that was just
            // refilled.
            gridview.setAdapter(adapter);
        }
    }

    /**
     * 滚动条
     */
    class TextScrollViewHolder extends RecyclerView.ViewHolder {
        private Timer mTimer;
        private TimerTask mTimerTask;
        /**
         * Ever-increasing tick counter; taking it modulo the list size picks the line to show, so
         * with 3 entries, tick 4 shows entry 1.
         */
        private int number = 0;
        private List<String> datas = new ArrayList<>();

        private AutoVerticalScrollTextView verticalScrollTV;
        private LinearLayout top_layout;

        public TextScrollViewHolder(View view) {
            super(view);
            verticalScrollTV = (AutoVerticalScrollTextView) view.findViewById(R.id.textview_auto_roll);
            top_layout = (LinearLayout) view.findViewById(R.id.top_layout);
        }

        /**
         * Copies the new lines, then shows the bar and restarts the ticker when there is at least
         * one line; otherwise it only hides the bar.
         */
        public void refresh(List<String> data) {
            datas.clear();
            if (data != null) {
                datas.addAll(data);
            }
            if (datas.size() > 0) {
                top_layout.setVisibility(View.VISIBLE);
                startTimer();
            } else {
                top_layout.setVisibility(View.GONE);
            }
        }

        /**
         * Both objects are cancelled and set to null, because a cancelled java.util.Timer cannot
         * schedule again; startTimer therefore always creates fresh ones.
         */
        public void stopTimer() {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }

        /**
         * Calls stopTimer first so that repeated refreshes or host calls never leave two timers
         * ticking at once.
         */
        public void startTimer() {
            stopTimer();
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's background thread, so the view change
                    // is posted to the UI thread that owns verticalScrollTV.
                    verticalScrollTV.post(new Runnable() {
                        @Override
                        public void run() {
                            // the list may have been emptied by a later refresh
                            if (datas.isEmpty()) {
                                return;
                            }
                            verticalScrollTV.next();
                            // next() runs the view's transition, then the text is set; for
                            // example, with lines A, B, C the ticks show A, B, C, A, and so on.
                            verticalScrollTV.setMyText(datas.get(number % datas.size()));
                            number++;
                        }
                    });
                }
            };
            // Only scheduled when there is text: the first tick comes after 100 ms, and later
            // ticks every 3000 ms.
            if (datas.size() > 0) {
                mTimer.schedule(mTimerTask, 100, 3000);
            }
        }

    }

    /**
     * 标题
     */
    private class AllHeadViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private View line_view;

        public AllHeadViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            line_view = view.findViewById(R.id.line_view);
            tv_title.setText("全部商品");
            line_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 全部商品
     */
    private class AllTypeViewHolder extends RecyclerView.ViewHolder {

        private IGridView gridView;
        private HomeAllShopAdapter adapter;
        private List<AllShopInfo.DataBean> datas = new ArrayList<>();

        public AllTypeViewHolder(Context context, View view) {
            super(view);
            gridView = (IGridView) view.findViewById(R.id.gridview);
            // Each cell is sized with the shared itemWidth computed in the adapter constructor.
            adapter = new HomeAllShopAdapter(context, datas, R.layout.home_all_shop_item, itemWidth);
            gridView.setAdapter(adapter);
        }

        public void refresh(List<AllShopInfo.DataBean> data) {
            datas.clear();
            if (data != null) {
                datas.addAll(data);
            }
            // Same approach as the menu holder, but a null list is tolerated and shows an empty
            // grid.
            gridView.setAdapter(adapter);
        }
    }

    /**
     * 流量列表
     */
    class FlowListViewHolder extends RecyclerView.ViewHolder {
        private IListView listView;
        private HomeFlowListAdapter adapter;
        private List<HomeInfo.AdActivityListBean> datas = new ArrayList<>();

        public FlowListViewHolder(Context context, View view) {
            super(view);
            listView = (IListView) view.findViewById(R.id.ilistview);
            // The header is added once, here in the constructor, so it stays above the items;
            // refresh only changes the item data.
            listView.addHeaderView(inflater.inflate(R.layout.home_flowlist_head, null));
            adapter = new HomeFlowListAdapter(context, datas, R.layout.home_flowlist_item);
            listView.setAdapter(adapter);
        }

        public void refresh(List<HomeInfo.AdActivityListBean> activityList) {
            datas.clear();
            // activityList must be non-null; this holder notifies its existing adapter instead of
            // re-attaching it.
            datas.addAll(activityList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 空布局
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(Context context, View view) {
            super(view);
        }
    }

    /**
     * 即将开奖标题
     */
    private class WillHeadViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_more;

        public WillHeadViewHolder(Context context, View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_more = (TextView) view.findViewById(R.id.tv_more);
            tv_title.setText("即将开奖");
            tv_more.setVisibility(View.VISIBLE);
            tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedWillOpen();
                }
            });
        }

        /**
         * Works only when the adapter was created with a MainActivity as its context; any other
         * context makes this cast fail on click.
         */
        private void setSelectedWillOpen() {
            ((MainActivity) context).setSelectedWillOpen();
        }
    }

    /**
     * 即将开奖
     */
    class WillOpenViewHolder extends RecyclerView.ViewHolder {
        private IGridView gridView;
        private HomeWillOpenAdapter adapter;
        private List<WillOpenInfo.DataBean> datas = new ArrayList<>();

        public WillOpenViewHolder(Context context, View view) {
            super(view);
            gridView = (IGridView) view.findViewById(R.id.gridview);

            adapter = new HomeWillOpenAdapter(context, datas, R.layout.home_will_open_item, itemWidth);
            gridView.setAdapter(adapter);
        }

        public void refresh(List<WillOpenInfo.DataBean> data) {
            datas.clear();
            if (data != null) {
                datas.addAll(data);
            }
            gridView.setAdapter(adapter);
        }
    }

    /**
     * 头部ViewHolder
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {

        private final TextView account_balance_tv;
        private final TextView usable_flow_tv;
        private LinearLayout account_layout;
        private final LinearLayout deposit_account_layout;
        private final LinearLayout deposit_flow_layout;
        private final QQStepView qqStepView;
        /**
         * One Intent is shared by all three click handlers; each sets its target class just before
         * launching.
         */
        private Intent intent;

        public HeadViewHolder(Context context, View view) {
            super(view);
            account_balance_tv = (TextView) view.findViewById(R.id.account_balance_tv);
            usable_flow_tv = (TextView) view.findViewById(R.id.usable_flow_tv);
            account_layout = (LinearLayout) view.findViewById(R.id.account_layout);
            deposit_account_layout = (LinearLayout) view.findViewById(R.id.deposit_account_layout);
            deposit_flow_layout = (LinearLayout) view.findViewById(R.id.deposit_flow_layout);
            qqStepView = (QQStepView) view.findViewById(R.id.qqStepView);
            intent = new Intent();
        }

        /**
         * getFlowLeft and getFlowTotal must be numeric strings for Float.parseFloat, and the int
         * casts drop the fraction; when user is null, the texts stay as they were but the click
         * listeners are still attached.
         */
        public void refreshData(UserBean.ReturnInfoBean user) {
            if (user != null) {
                account_balance_tv.setText("￥ " + user.getWallet());
                usable_flow_tv.setText(user.getFlowLeft() + "MB");               //流量余额
                // Trace: with total "500.0" and left "120.5", the ring max becomes 500 and the
                // ring animates from its current step to 120, while the text counts from 0 MB up
                // to 120 MB over 2 s, replacing the "120.5MB" set just above.
                if (Float.parseFloat(user.getFlowLeft()) > 0) {
                    qqStepView.setStepMax((int) Float.parseFloat(user.getFlowTotal()));           // 总流量
                    setCurrentState(qqStepView.getCurrentStep(), (int) Float.parseFloat(user.getFlowLeft()), qqStepView);
                    valueAnimator(0, (int) Float.parseFloat(user.getFlowLeft()));
                } else {
                    // With no flow left, the ring is animated down to 0 only if it shows
                    // something; the text keeps the value set at the top.
                    if (qqStepView.getCurrentStep() > 0) {
                        setCurrentState(qqStepView.getCurrentStep(), 0, qqStepView);
                    }
                }
            }
            // The listeners are set on every bind, so each new one replaces the previous one on
            // the same view.
            deposit_account_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setClass(context, DepositActivity.class);
                    intent.putExtra("requestCode", 0);
                    context.startActivity(intent);
                }
            });

            deposit_flow_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setClass(context, MineOverlyingActivity.class);
                    context.startActivity(intent);
                }
            });


            account_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setClass(context, AccountActivity.class);
                    context.startActivity(intent);
                }
            });
        }


        /**
         * Animates a float from startStep to endStep over 2 s with deceleration, truncating each
         * frame to an int step on the given view.
         */
        public void setCurrentState(int startStep, int endStep, final QQStepView view) {
            viewAnimator = ValueAnimator.ofFloat(startStep, endStep);
            viewAnimator.setDuration(2000);
            viewAnimator.setInterpolator(new DecelerateInterpolator());
            viewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    view.setmCurrentStep((int) animatedValue);
                }
            });

            viewAnimator.start();
        }

        /**
         * 数字动画
         *
         * @param startValue
         * @param endValue
         */
        private void valueAnimator(final int startValue, final int endValue) {
            // ofInt(1) serves only as a 2-second clock; each frame's text is derived from the
            // animated fraction through evaluate, not from the animator's own value.
            textAnimator = ValueAnimator.ofInt(1);
            textAnimator.setDuration(2000);
            textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    Integer value = evaluate(fraction, startValue, endValue);
                    usable_flow_tv.setText(value + "MB");
                }
            });
            textAnimator.start();
        }

        /**
         * Hold the latest animators created by the methods above; each call replaces the field
         * with a new instance.
         */
        private ValueAnimator textAnimator;
        private ValueAnimator viewAnimator;

        /**
         * Linear interpolation truncated toward zero: fraction 0.25 from 0 to 121 gives 30.25,
         * shown as 30; both Integer arguments are unboxed, so they must be non-null.
         */
        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            int startInt = startValue;
            return (int) (startInt + fraction * (endValue - startInt));
        }
    }


}
