/*
 * Binds the home screen's strip of items about to be drawn, showing each commodity's image, name
 * and a participation progress bar. Tapping an item opens the detail screen with its activity and
 * commodity ids. When the first item is bound, a one-time beginner guide may highlight its draw
 * area. This needs the stored "_first_show" flag, HomeFragment.refreshFlag equal to 4, and no
 * earlier trigger in this adapter. Showing the guide hides MainActivity's bottom bar and writes
 * the flag back to false, and dismissing the guide shows the bar again.
 */
package com.wellanex.howard.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.wu.mylibrary.HighLight;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MyOpenDetailActivity;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.WillOpenInfo;
import com.wellanex.howard.fragment.HomeFragment;
import com.wellanex.howard.guide.SimpleComponent;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.SaleProgeress;

import java.util.List;

/**
 * 首页下面即将开奖
 */
public class HomeWillOpenAdapter extends CommonAdapter<WillOpenInfo.DataBean> {

    /**
     * Width in pixels forced onto each commodity image.
     */
    private int itemWidth;
    private Context mContext;
    private PreferenceUtils preferenceUtils;
    /**
     * Read once in the constructor with a default of false, so a flag written later only takes
     * effect in a new adapter.
     */
    private boolean isShow;
    /**
     * Counts guide triggers in this adapter, so binding position 0 again does not show the guide
     * twice.
     */
    private int showTimes = 0;
    private HighLight mHightLight;

    public HomeWillOpenAdapter(Context context, List<WillOpenInfo.DataBean> datas, int layoutId, int itemWidth) {
        super(context, datas, layoutId);
        mContext = context;
        this.itemWidth = itemWidth;
        preferenceUtils = new PreferenceUtils(mContext);
        isShow = preferenceUtils.readBoolean("_first_show", false);
    }

    @Override
    public void convert(ViewHolder holder, final WillOpenInfo.DataBean bean) {
        holder.getView(R.id.img_commodity).getLayoutParams().width = itemWidth;
        holder.setImageUrl(R.id.img_commodity, bean.getUrlPrefix() + bean.getIntroduceImg1());
        holder.setText(R.id.tv_commodity_name, bean.getActivity().getCommodityName());

        SaleProgeress progressBar = (SaleProgeress) holder.getView(R.id.start_progressbar);
        progressBar.setMax(bean.getActivity().getMaxJoinPeople());
        // Progress is the number already joined: with 100 maximum and 30 remaining, the bar shows
        // 70 of 100.
        progressBar.setProgress(bean.getActivity().getMaxJoinPeople() - bean.getActivity().getRemaineWishingNo());

        holder.setText(R.id.tv_total_count, bean.getActivity().getMaxJoinPeople() + "");
        holder.setText(R.id.tv_remain_count, bean.getActivity().getRemaineWishingNo() + "");
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyOpenDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("activityId", bean.getActivity().getId());
                bundle.putInt("commodityId", bean.getActivity().getCommodityId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        //新手指引即将开奖
        if (holder.getPosition() == 0 && showTimes == 0 && HomeFragment.refreshFlag == 4 && isShow) {
            showTimes += 1;
            ((MainActivity) mContext).setBottomVisibility(View.GONE);
            final View finalView = (LinearLayout) holder.getView(R.id.draw_layout);
            // The guide is shown 1000 ms after binding, targeting the first item's draw layout.
            finalView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuideView(finalView);
                }
            }, 1000);
        }
    }

    /**
     * 显示新手指引引导页
     */
    public void showGuideView(View view) {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(view)
                .setAlpha(150)
                .setHighTargetCorner(10)
                .setHighTargetPadding(0)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                ((MainActivity) mContext).setBottomVisibility(View.VISIBLE);
            }
        });
        builder.addComponent(new SimpleComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show((Activity) mContext);
        // Clearing the flag after the guide is shown stops later adapters from showing it again.
        preferenceUtils.write("_first_show", false);
    }
}
