/*
 * Drives the home page ad carousel in a ViewPager. With two or more ads it reports
 * Integer.MAX_VALUE pages and maps each page to an ad by taking the position modulo the list size,
 * so swiping seems endless. With one ad it reports one page, and with none, zero. Each page is a
 * new ImageView sized from the pager's layout params, loaded by Glide and tagged with its ad bean.
 * One shared click listener reads that tag and the saved login to choose a target.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MineFlowActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.home.AdCarouselBean;
import com.wellanex.howard.utils.PreferenceUtils;

import java.util.List;

/**
 * Desc: 首页广告轮播
 */

public class HomeAdsPagerAdapter extends PagerAdapter {

    private Context context;
    private List<AdCarouselBean> list;

    /**
     * A single Intent is reused for every click and retargeted with setClass each time.
     */
    private Intent intent;
    private MyClickListen listen;

    /**
     * The login is read from preferences on each click, so a login or logout after construction is
     * seen.
     */
    private PreferenceUtils preferenceUtils;

    private ViewPager viewPager;

    public HomeAdsPagerAdapter(List<AdCarouselBean> list, Context context, ViewPager viewPager) {
        this.list = list;
        this.context = context;
        this.viewPager = viewPager;
        intent = new Intent();
        listen = new MyClickListen();
        preferenceUtils = new PreferenceUtils(context);
    }

    @Override
    public int getCount() {
        // For example, 3 ads report Integer.MAX_VALUE pages, 1 ad reports 1 page so the pager
        // cannot scroll, and an empty list reports 0. The list must be non-null.
        if (list.size() > 0) {
            if (list.size() == 1) {
                return list.size();
            } else {
                return Integer.MAX_VALUE;
            }
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are the ImageViews themselves, so a view matches its key object only by identity.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 ads, page 7 shows ad 7 % 3 = 1. With a single ad the count is 1, so position is
        // always 0.
        AdCarouselBean imageBean = list.get(position % list.size());
        ImageView imageView = new ImageView(context);
        imageView.setOnClickListener(listen);
        // The bean is stored under the selected_view key, which MyClickListen reads back on click.
        imageView.setTag(R.id.selected_view, imageBean);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        //图片宽高与ViewPager一致
        int height = 0;
        int width = 0;
        // Copies the pager's width and height into the image's params. If the pager has no params,
        // both stay 0.
        if (viewPager.getLayoutParams() != null) {
            width = viewPager.getLayoutParams().width;
            height = viewPager.getLayoutParams().height;
        }
        imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(width, height));
        //加载图片
        Glide.with(context).load(imageBean.getAdUrl()).into(imageView);
        // The page has to be attached to the container before it is returned as the page key.
        container.addView(imageView);
        Log.i("HomeAdsPagerAdapter", "currentPosition=" + position % list.size());
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A null page is ignored. Otherwise the view is marked with the imgview_cancel tag and
        // removed from the pager, which the cast below assumes is the container.
        ImageView view = (ImageView) object;
        if (view == null) {
            return;
        }
        view.setTag(R.id.imgview_cancel, true);
        ((ViewPager) container).removeView(view);
    }

    /**
     * 用来及时回收ImageView的Bitmap资源
     *
     * @param imageView
     */
    public void releaseImageViewResouce(ImageView imageView) {
        // Does nothing for a null view. It recycles the bitmap only when the drawable is a
        // BitmapDrawable holding a bitmap not yet recycled, then requests garbage collection.
        // After this, the bitmap must not be drawn again.
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        System.gc();
    }

    /**
     * A single instance is shared by every page and finds its ad through the view's tag.
     */
    class MyClickListen implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            AdCarouselBean imageBean = (AdCarouselBean) v.getTag(R.id.selected_view);
            // When logged out, types 1 and 2 both open LoginActivity and any other type opens the
            // ad's href in WebViewActivity. When logged in, type 1 calls MainActivity's
            // setSelectedWillOpen, which requires the context to be a MainActivity, type 2 opens
            // MineFlowActivity, and any other type opens the href.
            LoginInfo loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);

            if (loginInfo == null) {//说明用户没有登录
                //跳转到登录界面类型
                if (imageBean.getAdType() == 1) {
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                } else if (imageBean.getAdType() == 2) {
                    //跳转到登录界面
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    //跳转到webView
                    intent.setClass(context, WebViewActivity.class);
                    intent.putExtra("url", imageBean.getAdHref());
                    context.startActivity(intent);
                }
            } else {
                //用户已经是登录状态
                if (imageBean.getAdType() == 1) {
                    ((MainActivity) context).setSelectedWillOpen();
                } else if (imageBean.getAdType() == 2) {
                    //跳转到我的订卡页面
                    intent.setClass(context, MineFlowActivity.class);
                    // The saved login object is handed to MineFlowActivity as the "loginInfo"
                    // extra.
                    intent.putExtra("loginInfo",loginInfo);
                    context.startActivity(intent);
                } else {
                    //跳转到webView
                    intent.setClass(context, WebViewActivity.class);
                    intent.putExtra("url", imageBean.getAdHref());
                    context.startActivity(intent);
                }
            }

        }

    }
}
