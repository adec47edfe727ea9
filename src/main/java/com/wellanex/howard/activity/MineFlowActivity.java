/*
 * Shows the logged-in user's data-plan usage. It loads the saved login, requests the usage record
 * from the server, and fills a ring gauge, usage counters, plan text, a list of purchased add-ons
 * and a promoted add-on card from the first entry of the reply. initData reads the login and
 * registers a local broadcast receiver, and only then does initWidget build the views and send the
 * first request. A purchase-success broadcast repeats the same request, and onDestroy unregisters
 * the receiver. Tapping the gauge or the card opens one of two screens, depending on whether the
 * login holds a card id.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.nineoldandroids.animation.ValueAnimator;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.BuyOverlyingAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.flow.BuyFlowListBean;
import com.wellanex.howard.bean.flow.FlowInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.IListView;
import com.wellanex.howard.view.QQStepView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

//我的流量
public class MineFlowActivity extends BaseActivity {
    private ImageView image_back, image_overlying;
    private ScrollView scrollView;
    private TextView center_title_tv, usable_flow_tv, already_use_tv, total_tv, set_meal__detail_tv, set_meal_date_tv, tv_overlying_title, tv_overlying_des, tv_overlying_price;
    private QQStepView qqStepView;
    private IListView listview;
    private BuyOverlyingAdapter adapter;
    /**
     * The adapter holds this same list instance, and refreshData clears and refills it in place
     * before notifying, so it must not be reassigned.
     */
    private List<BuyFlowListBean> datas = new ArrayList<>();
    /**
     * Each refresh creates new animators, and these fields only keep a reference to the most
     * recent ones.
     */
    private ValueAnimator viewAnimator, textAnimator;
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;
    private RelativeLayout overlying_layout;
    /**
     * One Intent is reused for every click: setClass replaces the target, but extras put on an
     * earlier click remain attached.
     */
    private Intent intent;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_folw_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        // Registration happens here and the matching unregister is in onDestroy, which relies on
        // mBroadcastManager having been set by this call.
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // The request reads loginInfo from initData, and its callback writes into the views found
        // by initView, so both must be in place first.
        requestServer();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        qqStepView = (QQStepView) findViewById(R.id.qqStepView);
        usable_flow_tv = (TextView) findViewById(R.id.usable_flow_tv);
        already_use_tv = (TextView) findViewById(R.id.already_use_tv);
        total_tv = (TextView) findViewById(R.id.total_tv);
        set_meal__detail_tv = (TextView) findViewById(R.id.set_meal__detail_tv);
        set_meal_date_tv = (TextView) findViewById(R.id.set_meal_date_tv);

        listview = (IListView) findViewById(R.id.buy_overlying_listview);

        overlying_layout = (RelativeLayout) findViewById(R.id.overlying_layout);
        image_overlying = (ImageView) findViewById(R.id.image_overlying);
        tv_overlying_title = (TextView) findViewById(R.id.tv_overlying_title);
        tv_overlying_des = (TextView) findViewById(R.id.tv_overlying_des);
        tv_overlying_price = (TextView) findViewById(R.id.tv_overlying_price);

        image_back.setOnClickListener(this);
        qqStepView.setOnClickListener(this);
        overlying_layout.setOnClickListener(this);
        center_title_tv.setText("我的流量");

        adapter = new BuyOverlyingAdapter(this, datas);
        listview.setAdapter(adapter);
    }

    private void refreshData(FlowInfo flowInfo) {
        // Only the first entry is used; an empty list throws here, and that lands in onResponse's
        // catch as a parse-error toast.
        FlowInfo.ReturnInfoBean returnInfoBean = flowInfo.getReturnInfo().get(0);
        //环形进度条处理
        if (returnInfoBean.getFlowLeft() > 0) {
            qqStepView.setStepMax(returnInfoBean.getFlowTotal());
            setCurrentState(qqStepView.getCurrentStep(), returnInfoBean.getFlowLeft(), qqStepView);
            valueAnimator(0, returnInfoBean.getFlowLeft());
        } else {
            qqStepView.setStepMax(returnInfoBean.getFlowTotal());
            usable_flow_tv.setText("0MB");
            // With nothing left the text is set directly, and the ring animates down to 0 only if
            // it currently shows something.
            if (qqStepView.getCurrentStep() > 0)
                setCurrentState(qqStepView.getCurrentStep(), 0, qqStepView);
        }

        already_use_tv.setText("已用流量：" + returnInfoBean.getFlowAlready() + "M");
        total_tv.setText("总流量：" + returnInfoBean.getFlowTotal() + "M");
        set_meal__detail_tv.setText(returnInfoBean.getSpecName());
        set_meal_date_tv.setText("有效期: " + returnInfoBean.getStartDate() + " 至 " + returnInfoBean.getEndDate());

        datas.clear();
        datas.addAll(returnInfoBean.getBuyFlowList());
        adapter.notifyDataSetChanged();
        // Posting defers the scroll until after the list has re-laid out from
        // notifyDataSetChanged, so the page ends up at the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        // The promoted card reads getSpecList without a null check; a null there throws into the
        // caller's catch.
        BitmapManager.get().display(image_overlying, returnInfoBean.getSpecList().getPortraitUrl());
        tv_overlying_title.setText(returnInfoBean.getSpecList().getSpecName());
        tv_overlying_des.setText(returnInfoBean.getSpecList().getListDesc());
        tv_overlying_price.setText("￥" + returnInfoBean.getSpecList().getDiscountPrice());
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        // The back button finishes and returns before startActivity. The gauge and the card share
        // one branch: with a card id the add-on screen opens with the flag and specType 3 extras
        // and this screen stays; without one, the card screen opens and this screen finishes.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                return;
            case R.id.overlying_layout:
            case R.id.qqStepView:
                if (!TextUtils.isEmpty(loginInfo.getCardId())) {
                    intent.setClass(this, MineOverlyingActivity.class);
                    intent.putExtra("flag", "mine_center");
                    intent.putExtra("specType", 3);
                } else {
                    intent.setClass(this, WantFlowcardActivity.class);
                }
                break;
        }
        startActivity(intent);
        if (TextUtils.isEmpty(loginInfo.getCardId()))
            finish();
    }

    /**
     * Animates a float from start to last over 2 seconds with deceleration, truncating each frame
     * to an int step. For example, start 0, last 300: a frame value of 149.7 sets step 149.
     */
    public void setCurrentState(int start, int last, final QQStepView qQStepView) {
        viewAnimator = ValueAnimator.ofFloat(start, last);
        viewAnimator.setDuration(2000);
        viewAnimator.setInterpolator(new DecelerateInterpolator());
        viewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction1 = (float) animation.getAnimatedValue();
                int f = (int) fraction1;
                qQStepView.setmCurrentStep(f);
            }
        });
        viewAnimator.start();
    }

    private void valueAnimator(final int startValue, final int endValue) {
        // The int animator only serves as a 2-second clock; its animated fraction, not its value,
        // is fed to evaluate with the real range.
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

    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        // Linear interpolation truncated toward zero: start 0, end 300, fraction 0.5 → 150;
        // fraction 0.999 → 299.7 → 299; fraction 1 gives exactly 300.
        int currentValue = (int) (startValue + fraction * (endValue - startValue));
        return currentValue;
    }

    private LocalBroadcastManager mBroadcastManager;

    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wellanex.flow.flow_buy_success");
        mBroadcastManager.registerReceiver(mBancardChangeReceiver, intentFilter);
    }

    /**
     * Created with the activity instance, so it already exists when initData registers it.
     */
    private BroadcastReceiver mBancardChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Any buy-success broadcast reloads the whole page through the same request, progress
            // dialog included.
            if (action.equals("com.wellanex.flow.flow_buy_success")) {
                requestServer();
            }
        }
    };

    /**
     * 请求用户流量信息
     */
    private void requestServer() {
        // Without a network connection nothing further happens here: no dialog and no request.
        if (!isNetwork(this))
            return;
        showProgressDialog("正在加载数据...");
        // userId and token from the saved login are sent as form parameters; a null loginInfo
        // would throw before the request is built.
        OkHttpUtils.post().url("https://www.flowapp.example/api/appNewUserFlow/findUserFlow").addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(MineFlowActivity.class.getSimpleName(), "onError:" + e.getMessage());
                // On a transport error only the dialog is closed; whatever is already displayed
                // stays.
                cancelProgressDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(MineFlowActivity.class.getSimpleName(), "onResponse:" + response);
                cancelProgressDialog();
                try {
                    FlowInfo fInfo = JSON.parseObject(response, FlowInfo.class);
                    // fastjson yields null for an empty body; that case gets its own failure toast
                    // instead of an exception.
                    if (fInfo == null) {
                        ToastUtil.showToast(MineFlowActivity.this, "加载数据失败");
                        return;
                    }
                    // 100 is the success code; any other code shows the server's own message.
                    switch (fInfo.getCode()) {
                        case 100:
                            refreshData(fInfo);
                            break;
                        default:
                            ToastUtil.showToast(MineFlowActivity.this, fInfo.getMsg());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(MineFlowActivity.this, "解析数据错误");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBroadcastManager.unregisterReceiver(mBancardChangeReceiver);
        if (image_overlying != null) {
            // Glide.clear detaches any pending or finished load from the view before its current
            // drawable is inspected.
            Glide.clear(image_overlying);
            Drawable mDrawable = image_overlying.getDrawable();
            // 判断是否是BitmapDrawable
            if (mDrawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) mDrawable).getBitmap();
                // The view field is cleared and the bitmap recycled only when the drawable still
                // holds a live bitmap.
                if (bitmap != null && !bitmap.isRecycled()) {
                    image_overlying = null;
                    bitmap.recycle();
                }
            }
        }
        System.gc();
    }
}
