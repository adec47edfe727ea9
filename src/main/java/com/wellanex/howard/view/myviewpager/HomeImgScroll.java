/*
 * A home-screen ad carousel. Tapping a page reports the ad title with the signed-in user id, or
 * "0" when nobody is signed in, and then routes by the ad's fields. An ad flagged as needing login
 * sends a signed-out user to the login screen and stops there. Otherwise the ad type picks a web
 * page, a product detail screen, a deposit screen, the card screen, a tab change on the main
 * activity, or a login prompt or toast. Any other type only reports the tap.
 */
package com.wellanex.howard.view.myviewpager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MyOpenDetailActivity;
import com.wellanex.howard.activity.WantFlowcardActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.home.HomeAdInfo;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

public class HomeImgScroll extends BaseImgScroll<HomeAdInfo.ReturnMsgBean> {

    /**
     * One Intent is reused for every tap, so extras put by an earlier tap, such as url or
     * activityId, stay on it for later ones.
     */
    private Intent intent = new Intent();
    private PreferenceUtils preferenceUtils;

    public HomeImgScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned after the base constructor has already created the listener. This works because
        // the listener reads the field only when a page is tapped.
        preferenceUtils = new PreferenceUtils(context);
    }


    @Override
    public MyPagerAdapter createPagerAdapter() {
        return new MyPagerAdapter() {
            @Override
            public String getUrl(HomeAdInfo.ReturnMsgBean info) {
                return info.getAdUrl();
            }
        };
    }

    @Override
    public OnClickListener createListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set on each page view by instantiateItem.
                final HomeAdInfo.ReturnMsgBean info = (HomeAdInfo.ReturnMsgBean) v.getTag(R.id.selected_view);
                // Login state is read fresh on each tap, so signing in or out takes effect on the
                // next tap.
                LoginInfo loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
                // Reported before any login check, so taps by signed-out users are counted too.
                SubmitService.startSubmitService(info.getAdTitle(), null == loginInfo ? "0" : loginInfo.getUserId());
                if (info.getAdFlag() == 1 && loginInfo == null) {//需要登录
                    intent.setClass(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    return;
                }
                if (info.getAdType() == 0) {//跳转网页
                    intent.setClass(mContext, WebViewActivity.class);
                    intent.putExtra("url", info.getAdHref());
                    mContext.startActivity(intent);
                } else if (info.getAdType() == 1) {//开包
                    // Requires the carousel to be hosted in MainActivity; any other context makes
                    // this cast throw.
                    MainActivity mainActiviy = (MainActivity) mContext;
                    mainActiviy.setSelectedWillOpen();
                } else if (info.getAdType() == 2) {//要领卡
                    intent.setClass(mContext, WantFlowcardActivity.class);
                    mContext.startActivity(intent);
                } else if (info.getAdType() == 3) {//跳转h5活动url
                    intent.setClass(mContext, WebViewActivity.class);
                    // Opens the web view with an empty url rather than the ad's href.
                    intent.putExtra("url", "");
                    mContext.startActivity(intent);
                } else if (info.getAdType() == 4) {//跳转商品详情
                    intent.setClass(mContext, MyOpenDetailActivity.class);
                    Bundle args = new Bundle();
                    args.putInt("activityId", info.getActivityId());
                    args.putInt("commodityId", info.getCommodityId());
                    intent.putExtras(args);
                    mContext.startActivity(intent);
                } else if (info.getAdType() == 5) {
                    intent.setClass(mContext, DepositActivity.class);
                    intent.putExtra("requestCode", 0);
                    mContext.startActivity(intent);
                } else if (info.getAdType() == 6) {
                    // Type 6 checks login on its own, because it does not depend on the login flag
                    // checked above.
                    if (loginInfo == null) {
                        intent.setClass(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        ToastUtil.showToast(mContext, "您已经是老用户了哦");
                    }
                }
            }
        };
    }

}
