/*
 * Lets a logged-in user describe a device problem, submit an exchange request, read a pop-up
 * notice, or open the exchange record list. The user id and token are loaded from preferences in
 * initData, and both the record link and the request depend on them. A tap on tv_exchange runs
 * checkData, which stores the trimmed description in content and rejects blank input, and then
 * calls requestServer. That posts userId, token and issueDesc. On code 100 it moves to
 * ExpressNumberActivity and closes this screen; any other code shows the server's msg. One Intent
 * field serves both navigations.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * <pre>
 *     name    : 设备换货页
 * </pre>
 */

public class DeviceExchangeActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;
    private TextView right_title_tv;
    private EditText et_exchange_content;
    private TextView tv_exchange;
    private LinearLayout read_exchange_layout;
    /**
     * Created once in initData and reused: setClass replaces the target each time, but extras
     * build up. After the record screen is opened, the "loginInfo" extra is still there when
     * intoExpressInput adds "requestCode".
     */
    private Intent intent;
    private PreferenceUtils preferenceUtils;
    /**
     * Loaded once in initData; requestServer reads its userId and token without checking, so a
     * stored login must exist before a submission.
     */
    private LoginInfo loginInfo;
    /**
     * The trimmed description saved by checkData and sent as issueDesc, so checkData must run
     * before requestServer.
     */
    private String content;
    /**
     * Replaced on every readInfo call; each close button dismisses the window stored here at the
     * time it is tapped.
     */
    private PopupWindow readPopupWindow;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_device_exchange_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();

        preferenceUtils = new PreferenceUtils(this);
        // The stored object is cast to LoginInfo, so the value kept under LOGIN_KEY must be of
        // that type.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        et_exchange_content = (EditText) findViewById(R.id.et_exchange_content);
        tv_exchange = (TextView) findViewById(R.id.tv_exchange);
        read_exchange_layout = (LinearLayout) findViewById(R.id.read_exchange_layout);
        // The activity itself is the click listener for these four views; widgetClick branches on
        // these same four ids.
        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        tv_exchange.setOnClickListener(this);
        read_exchange_layout.setOnClickListener(this);
        center_title_tv.setText("MIFI设备换货");
        right_title_tv.setText("换货记录");
        right_title_tv.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only after the server returns code 100. finish() takes the form off the back stack, so
     * Back from the express screen does not bring it back.
     */
    public void intoExpressInput() {
        intent.setClass(this, ExpressNumberActivity.class);
        intent.putExtra("requestCode", ExpressNumberActivity.EXCHANGE_APPLY);
        startActivity(intent);
        finish();
    }

    @Override
    public String getPageTitle() {
        // Returns the title set in initView, so it is only meaningful after initWidget has run.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        int id = v.getId();
        if (id == R.id.image_back) {
            finish();
        } else if (id == R.id.right_title_tv) {
            intent.setClass(this, ExchangeRecordActivity.class);
            // Hands the cached login to the record screen as an extra instead of leaving that
            // screen to read preferences.
            intent.putExtra("loginInfo", loginInfo);
            startActivity(intent);
        } else if (id == R.id.tv_exchange) {
            // Submitting always goes through checkData, which blocks empty descriptions before any
            // network call.
            checkData();
        } else if (id == R.id.read_exchange_layout) {
            readInfo();
        }
    }


    /***
     * 阅读换货设备注意事项弹窗
     */
    private void readInfo() {
        // Inflated with a null parent, so the root's XML layout params are not applied; the popup
        // sizes the root through MATCH_PARENT instead.
        View view = LayoutInflater.from(this).inflate(R.layout.device_exchange_window, null);
        readPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        readPopupWindow.setTouchable(true);
        readPopupWindow.setOutsideTouchable(true);
        readPopupWindow.update();
        // setOutsideTouchable has effect only when the window has a background, hence the empty
        // BitmapDrawable.
        readPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        RelativeLayout read_view = (RelativeLayout) view.findViewById(R.id.coupon_popwindow_success_ly);
        TextView close_tv = (TextView) view.findViewById(R.id.close_tv);
        //获取屏幕尺寸
        DisplayMetrics dm = DensityUtils.getDisplayMetrics(this);
        int w = dm.widthPixels;
        int h = dm.heightPixels;

        // The notice panel is 90% of screen width and 50% of screen height; on 1080×1920,
        // 9*1080/10 = 972 px wide and 5*1920/10 = 960 px high.
        read_view.getLayoutParams().width = (int) ((9 * w) / 10.0f);
        read_view.getLayoutParams().height = (int) ((5 * h) / 10.0f);
        close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readPopupWindow.dismiss();
            }
        });

        readPopupWindow.showAtLocation(read_view, Gravity.CENTER, 0, 0);

    }

    /***
     * 检查数据
     */
    private void checkData() {
        // trim() means input made only of spaces counts as empty and is rejected.
        content = et_exchange_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, "请输入您的问题描述");
            return;
        }
        requestServer();

    }

    /***
     * 提交设备换货请求
     */
    public void requestServer() {
        OkHttpUtils
                .post()
                .url("https://www.service.example/api/appEquipment/begEquipmentSwop")
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .addParams("issueDesc", content)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                        ToastUtil.showToast(DeviceExchangeActivity.this, "网络请求失败，请稍后重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.d("TAG", "onResponse:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // If "code" is absent, optString gives "" and parseInt throws; the
                            // catch below then shows the generic failure toast. The same happens
                            // for a response that is not JSON.
                            if (Integer.parseInt(code) == 100) {
                                intoExpressInput();
                            } else {
                                // Any non-100 code shows the server's own msg, and the user stays
                                // on the form to retry.
                                ToastUtil.showToast(DeviceExchangeActivity.this, msg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(DeviceExchangeActivity.this, "提交失败，请稍后重试");
                        }

                    }
                });
    }

}
