/*
 * Builds the home screen's grid of menu entries from MenuInfo items, showing each icon and title
 * and choosing what a tap does by the item's position. Each tap reads the saved login from
 * preferences. Positions 1 and 2 open the login screen when no login is stored, and otherwise open
 * a web page or the deposit screen. Positions 0, 3 and 4 open their screens whether or not anyone
 * is logged in, and report the tap to SubmitService with the user id or "0". A centred pop-up hint
 * is sized from a bundled image's proportions, which the constructor measures once.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.NewAllWinnerActivity;
import com.wellanex.howard.activity.ShareOrderListActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MenuInfo;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;

import java.util.List;

/**
 * 首页功能Item
 */
public class HomeMenuAdapter extends CommonAdapter<MenuInfo> {

    private Context context;
    private PopupWindow hintPopupWindow;
    private View popView;
    private LayoutInflater inflater;
    /**
     * One Intent instance lives as long as the adapter and is pointed at a new target with
     * setClass before each start.
     */
    private Intent intent;
    private PreferenceUtils preferenceUtils;
    /**
     * Pixel sizes of the hint and close images, captured at construction so the pop-up can be
     * sized without decoding the bitmaps again.
     */
    private int hintHeight, hintWidth, closeWidth;

    public HomeMenuAdapter(Context context, List<MenuInfo> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context = context;
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(context);
        inflater = LayoutInflater.from(context);
        // Both images are decoded only to read their sizes. The bitmaps are recycled right after,
        // so only the three int fields are kept.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.want_cart_hint2x);
        Bitmap close = BitmapFactory.decodeResource(context.getResources(), R.drawable.want_card_close2x);
        hintHeight = bitmap.getHeight();
        hintWidth = bitmap.getWidth();
        closeWidth = close.getWidth();
        if (!bitmap.isRecycled()) bitmap.recycle();
        if (!close.isRecycled()) close.recycle();
    }

    @Override
    public void convert(final ViewHolder holder, MenuInfo menuInfo) {
        holder.setImageResource(R.id.image, menuInfo.getIconResId());
        holder.setText(R.id.tv_title, menuInfo.getTitle());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read on each click, not at bind time, so logging in or out after
                // the grid is drawn changes where the next tap goes.
                LoginInfo loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
                // The holder's current position, not the item, picks the action, so the order of
                // the MenuInfo list must match these indices.
                int position = holder.getPosition();
                // With no stored login, positions 1 and 2 both go to the login screen; other
                // positions fall through to the checks below.
                if (loginInfo == null) {
                    if (position == 1) {
                        //页跳转到登录页面
                        intent.setClass(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else if (position == 2) {//充值卡
                        //页跳转到登录页面
                        intent.setClass(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                } else {
                    if (position == 1) {
                        intent.putExtra("url", "");
                        intent.setClass(context, WebViewActivity.class);
                        context.startActivity(intent);
                    } else if (position == 2) {//充值卡
                        //跳转到充值页面
                        intent.setClass(context, DepositActivity.class);
                        // requestCode 0 is passed as an extra for the deposit screen to read.
                        intent.putExtra("requestCode", 0);
                        context.startActivity(intent);
                    }
                }
                //晒单分享
                if (position == 0) {
                    intent.setClass(context, ShareOrderListActivity.class);
                    context.startActivity(intent);
                    SubmitService.startSubmitService("首页-晒单分享", loginInfo == null ? "0" : loginInfo.getUserId());
                }
                //最新揭晓
                if (position == 3) {
                    intent.setClass(context, NewAllWinnerActivity.class);
                    context.startActivity(intent);
                    SubmitService.startSubmitService("首页-最新揭晓", loginInfo == null ? "0" : loginInfo.getUserId());
                }
                //帮助中心
                if (position == 4) {
                    intent.setClass(mContext, WebViewActivity.class);
                    intent.putExtra("url", "http://www.help.example/hydbWS/help.html?appflag=android");
                    mContext.startActivity(intent);
                    SubmitService.startSubmitService("首页-帮助中心", loginInfo == null ? "0" : loginInfo.getUserId());
                }
            }
        });
    }

    /**
     * Shows a centred full-screen pop-up. Its view and window are created on the first call and
     * reused on later calls.
     */
    private void wantCardHint() {
        if (popView == null) {
            popView = inflater.inflate(R.layout.want_card_hint_window, null);
        }
        if (hintPopupWindow == null) {
            hintPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        hintPopupWindow.setFocusable(true);
        hintPopupWindow.setOutsideTouchable(true);
        hintPopupWindow.update();
        hintPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        RelativeLayout scroll_layout = (RelativeLayout) popView.findViewById(R.id.coupon_popwindow_success_ly);
        ImageView btnClose = (ImageView) popView.findViewById(R.id.image_close);
        ImageView btnHint = (ImageView) popView.findViewById(R.id.image_hint);
        // The hint box is 90% of the screen width and keeps the hint image's aspect ratio. On a
        // 1080 px wide screen with a 600×400 image, width is 972 and height is 972·400/600 = 648.
        int width = (int) (DensityUtils.getDisplayMetrics(context).widthPixels * 9f / 10);
        int height = (int) ((float) width * hintHeight / hintWidth);
        scroll_layout.getLayoutParams().width = width;
        scroll_layout.getLayoutParams().height = height;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(btnHint.getLayoutParams());
        // Insets the hint image by half the close image's width on every side.
        params.setMargins(closeWidth / 2, closeWidth / 2, closeWidth / 2, closeWidth / 2);
        btnHint.setLayoutParams(params);

        hintPopupWindow.showAtLocation(scroll_layout, Gravity.CENTER, 0, 0);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the close image dismisses the pop-up; touches outside can also close it,
                // since it is focusable, outside-touchable and has a background set.
                hintPopupWindow.dismiss();
            }
        });

    }
}
