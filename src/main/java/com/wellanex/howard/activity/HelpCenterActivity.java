/*
 * Runs the help-center menu screen, where each row either opens another screen or, for device
 * exchange and device return, asks the server about the user's current state first. Clicks reach
 * widgetClick, which moves one shared Intent between target screens. The two server-backed rows
 * first call checkIsLogin, which refreshes loginInfo. requestServer then posts that user's id and
 * token, and its callback turns the outcome into a Message for mHandler. mHandler shows an error
 * toast, or picks the next screen from the response code and from which request (arg1) produced
 * it.
 */
package com.wellanex.howard.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.meiqia.meiqiasdk.util.MQUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.templet.DeviceReturnInfo;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends BaseActivity {
    /**
     * Values for Message.what sent to mHandler: success carries the parsed response, while failure
     * and parse error carry nothing.
     */
    private static final int REQUEST_SUCCESS = 1;
    private static final int REQUEST_FAIL = 0;
    private static final int PARSE_ERROR = 2;

    /**
     * Values for Message.arg1 on a success message, telling mHandler which flow the response
     * belongs to (0x65 is 101 for exchange, 0x66 is 102 for return).
     */
    private static final int DEVICE_EXCHANGE_CODE = 0x65;
    private static final int DEVICE_RETURN_CODE = 0x66;

    private ImageView image_back;
    private TextView center_title_tv;
    private RelativeLayout how_use_card_layout;
    private RelativeLayout custom_consult_layout;
    private RelativeLayout common_trobule_layout;
    private RelativeLayout feedback_layout;
    private RelativeLayout trouble_maintain_layout;
    private RelativeLayout device_return_layout;

    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;

    /**
     * One Intent reused for every navigation; each branch calls setClass to point it at its own
     * target before startActivity.
     */
    private Intent intent;

    private DeviceReturnInfo deviceReturnInfo;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_help_center_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(HelpCenterActivity.this);
        // loginInfo is null here when nothing is stored under the login key, and the consult row
        // passes it to conversationWrapper as is.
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
        how_use_card_layout = (RelativeLayout) findViewById(R.id.how_use_card_layout);
        custom_consult_layout = (RelativeLayout) findViewById(R.id.custom_consult_layout);
        common_trobule_layout = (RelativeLayout) findViewById(R.id.common_trobule_layout);
        feedback_layout = (RelativeLayout) findViewById(R.id.feedback_layout);
        trouble_maintain_layout = (RelativeLayout) findViewById(R.id.trouble_maintain_layout);
        device_return_layout = (RelativeLayout) findViewById(R.id.device_return_layout);


        image_back.setOnClickListener(this);
        how_use_card_layout.setOnClickListener(this);
        custom_consult_layout.setOnClickListener(this);
        common_trobule_layout.setOnClickListener(this);
        feedback_layout.setOnClickListener(this);
        trouble_maintain_layout.setOnClickListener(this);
        device_return_layout.setOnClickListener(this);

        center_title_tv.setText("帮助中心");
    }

    @Override
    public String getPageTitle() {
        // Returns whatever initView set, so it depends on initView having already found
        // center_title_tv.
        return center_title_tv.getText().toString();
    }


    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:

                finish();
                break;
            case R.id.how_use_card_layout:
                intent.setClass(HelpCenterActivity.this, HowUseCardActivity.class);
                startActivity(intent);

                break;
            case R.id.custom_consult_layout:

                conversationWrapper(loginInfo);

                break;
            case R.id.common_trobule_layout:
                intent.setClass(HelpCenterActivity.this, CommonTrobuleActivity.class);
                startActivity(intent);
                break;
            case R.id.feedback_layout:
                intent.setClass(HelpCenterActivity.this, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.trouble_maintain_layout:
                // checkIsLogin must run first: it re-reads loginInfo, which requestServer
                // dereferences for userId and token. With no stored login, the user is sent to
                // LoginActivity instead.
                if (checkIsLogin()) {
                    requestServer("https://api.example/service/appEquipment/findEquipmentSwop", DEVICE_EXCHANGE_CODE);
                } else {
                    intent.setClass(HelpCenterActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.device_return_layout:
                if (checkIsLogin()) {
                    requestServer("https://api.example/service/appEquipment/findEquipmentReturn", DEVICE_RETURN_CODE);
                } else {
                    intent.setClass(HelpCenterActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }

    }


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled. If the first result is granted, the consult conversation
        // is retried with the current loginInfo. If it is denied, or the result array is empty,
        // the SDK's storage-permission message is shown.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                conversationWrapper(loginInfo);
            } else {
                MQUtils.show(HelpCenterActivity.this, com.meiqia.meiqiasdk.R.string.mq_sdcard_no_permission);
            }
        }
    }


    /**
     * 检查用户是否已经登录
     */
    public boolean checkIsLogin() {
        // Re-reads storage on every call, so a login completed after this screen opened is seen on
        // the next tap. Returns false when the read yields null.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        return loginInfo != null;
    }

    /**
     * 发送网络请求
     */
    public void requestServer(String url, final int requestCode) {
        // Precondition: loginInfo is non-null, which checkIsLogin guarantees on the click paths.
        // The callbacks never touch views; every outcome is posted to mHandler, which updates the
        // UI.
        OkHttpUtils.post().url(url).addParams("userId", loginInfo.getUserId()).addParams("token", loginInfo.getToken()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(HelpCenterActivity.class.getSimpleName(), "onError:" + e.getMessage());
                // Any transport error becomes REQUEST_FAIL; the exception text is only logged.
                mHandler.sendEmptyMessage(REQUEST_FAIL);
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(HelpCenterActivity.class.getSimpleName(), "onResponse:" + response);
                try {
                    // A null parse result and any exception thrown while parsing both end in
                    // PARSE_ERROR, so mHandler never receives a null success object.
                    DeviceReturnInfo deviceReturnInfo1 = JSON.parseObject(response, DeviceReturnInfo.class);
                    if (deviceReturnInfo1 == null) {
                        mHandler.sendEmptyMessage(PARSE_ERROR);
                        return;
                    }
                    Message message = mHandler.obtainMessage();
                    // arg1 carries the caller's code through to mHandler. Example: a tap on the
                    // exchange row passes DEVICE_EXCHANGE_CODE, so the handler takes the exchange
                    // branch.
                    message.arg1 = requestCode;
                    message.what = REQUEST_SUCCESS;
                    message.obj = deviceReturnInfo1;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(PARSE_ERROR);

                }
            }
        });
    }


    /**
     * Created as a field initializer, so the no-arg Handler binds to the Looper of the thread
     * constructing the activity. All toasts and screen launches for the network flows happen here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PARSE_ERROR:
                    ToastUtil.showToast(HelpCenterActivity.this, "解析数据错误");
                    break;
                case REQUEST_FAIL:
                    ToastUtil.showToast(HelpCenterActivity.this, "加载数据失败");
                    break;
                case REQUEST_SUCCESS:
                    // Both flows read the server code the same way: 600 opens a state screen with
                    // the parsed info attached, 610 opens the application screen, 620 opens
                    // ExpressNumberActivity, and any other code shows the server's message.
                    switch (msg.arg1) {
                        case DEVICE_EXCHANGE_CODE://更换设备
                            deviceReturnInfo = (DeviceReturnInfo) msg.obj;
                            // Example: code 600 opens DeviceExchangeStateActivity with the parsed
                            // object under "deviceReturnInfo"; code 610 opens
                            // DeviceExchangeActivity with nothing extra added.
                            if (deviceReturnInfo.getCode() == 600) {//用户处于更换状态  //跳转到换卡状态界面
                                intent.setClass(HelpCenterActivity.this, DeviceExchangeStateActivity.class);
                                intent.putExtra("deviceReturnInfo", deviceReturnInfo);
                                startActivity(intent);

                            } else if (deviceReturnInfo.getCode() == 610) {//用户不处于更换状态
                                intent.setClass(HelpCenterActivity.this, DeviceExchangeActivity.class);
                                startActivity(intent);
                            } else if (deviceReturnInfo.getCode() == 620) {//快递单号不存在
                                intent.setClass(HelpCenterActivity.this, ExpressNumberActivity.class);
                                // Shares the 620 screen with the return flow.
                                intent.putExtra("requestCode", ExpressNumberActivity.EXCHANGE_APPLY);
                                startActivity(intent);

                            } else {
                                // Covers every code besides 600, 610 and 620 (say 500), showing
                                // the server-supplied msg text as the toast.
                                ToastUtil.showToast(HelpCenterActivity.this,deviceReturnInfo.getMsg());
                            }
                            break;
                        case DEVICE_RETURN_CODE://退货
                            deviceReturnInfo = (DeviceReturnInfo) msg.obj;
                            // Mirrors the exchange branch with the return screens: 600 opens
                            // DeviceReturnStateActivity with the parsed info, and 610 opens
                            // DeviceReturnActivity.
                            if (deviceReturnInfo.getCode() == 600) {//用户处于退货状态  //跳转到退货状态界面
                                intent.setClass(HelpCenterActivity.this, DeviceReturnStateActivity.class);
                                intent.putExtra("deviceReturnInfo", deviceReturnInfo);
                                startActivity(intent);

                            } else if (deviceReturnInfo.getCode() == 610) {//用户不处于退货状态
                                intent.setClass(HelpCenterActivity.this, DeviceReturnActivity.class);
                                startActivity(intent);
                            } else if (deviceReturnInfo.getCode() == 620) {//快递单号不存在
                                intent.setClass(HelpCenterActivity.this, ExpressNumberActivity.class);
                                // Same express-number screen as the exchange flow, told by
                                // RETURN_APPLY that it serves a return rather than an exchange.
                                intent.putExtra("requestCode", ExpressNumberActivity.RETURN_APPLY);
                                startActivity(intent);

                            } else {
                                ToastUtil.showToast(HelpCenterActivity.this,deviceReturnInfo.getMsg());
                            }
                            break;

                        default:
                            break;
                    }

                // A success message whose arg1 matches neither code drops through to here and does
                // nothing.
                default:
                    break;

            }
        }

        ;
    };
}
