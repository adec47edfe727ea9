/*
 * Binds a card, given by its number, and a device number to the logged-in user by posting both
 * with the stored userId and token. The confirm tap checks only that the card number is non-empty
 * and then sends the request. Network failure, success and parse failure reach mHandler as
 * REQUEST_FAIL, REQUEST_SUCCESS or PARSE_ERROR; on success the handler sends the bind_card_success
 * local broadcast and closes the page, while a server rejection shows the server's msg directly.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BindFlowCardActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv;
    private EditText et_card_number;
    private EditText et_device_number;
    private TextView tv_ok;

    private LoginInfo loginInfo;
    private PreferenceUtils mPreferenceUtils;

    private String cardNumber;
    private String deviceNumber;

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so its
     * messages run on the main thread's looper, where the toasts and finish happen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // 加载数据失败
                case Constant.REQUEST_FAIL:
                    ToastUtil.showToast(BindFlowCardActivity.this, "加载数据失败");
                    break;

                // 绑定成功
                case Constant.REQUEST_SUCCESS:
                    Intent intent = new Intent();
                    // Receivers registered for this action elsewhere in the app learn of the bind
                    // before this page closes.
                    intent.setAction("com.wellanex.flow.bind_card_success");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    finish();
                    break;

                // 解析 抛异常
                case Constant.PARSE_ERROR:
                    ToastUtil.showToast(BindFlowCardActivity.this, "解析数据错误, 请稍后再试~");
                    break;


                default:
                    break;
            }

        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.large_canal_activity);
    }

    @Override
    public void initData() {
        mPreferenceUtils = new PreferenceUtils(this);
        // Login info is read from preferences here rather than from an intent extra; its userId
        // and token go into the request.
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        center_title_tv.setText("绑定");

        et_card_number = (EditText) findViewById(R.id.et_card_number);
        et_device_number = (EditText) findViewById(R.id.et_device_number);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);

        // Back has its own listener, so widgetClick only has to handle tv_ok.
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                checkInputData();
                break;

            default:
                break;
        }
    }

    // 校验输入的卡号
    private void checkInputData() {
        // The device number is sent as entered, even when empty; only the card number is required.
        cardNumber = et_card_number.getText().toString().trim();
        deviceNumber = et_device_number.getText().toString().trim();

        if (TextUtils.isEmpty(cardNumber)) {
            ToastUtil.showToast(this, "请输入卡号后8位");
            return;
        }

        requestServer();
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    // 网络请求
    private void requestServer() {
        // The dialog is closed in both callbacks before their outcome is handled.
        showProgressDialog("正在加载数据...");
        OkHttpUtils.post().url("https://www.ppinfo.example/ppinfo/appEquipment/bindingEquipment")
                .addParams("userId", loginInfo.getUserId())
                .addParams("cardIccid", cardNumber)
                .addParams("mifiSn", deviceNumber)
                .addParams("token", loginInfo.getToken())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("TAG", "onError:" + e.getMessage());
                cancelProgressDialog();
                mHandler.sendEmptyMessage(Constant.REQUEST_FAIL);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("TAG", "onResponse:" + response);
                cancelProgressDialog();

                try {
                    JSONObject object = new JSONObject(response);
                    // code is read as a string and parsed below, so a missing code, which gives an
                    // empty string, or a non-numeric one throws NumberFormatException and is
                    // handled like bad JSON: "100" succeeds while "" gives PARSE_ERROR.
                    String code = object.optString("code");
                    String msg = object.optString("msg");

                    if (Integer.parseInt(code) == 100) {
                        mHandler.sendEmptyMessage(Constant.REQUEST_SUCCESS);

                    } else {
                        // A non-100 reply shows the server's msg directly from this callback
                        // rather than through mHandler.
                        ToastUtil.showToast(BindFlowCardActivity.this, msg);
                    }
                } catch (JSONException | NumberFormatException e) {

                    mHandler.sendEmptyMessage(Constant.PARSE_ERROR);
                }

            }
        });
    }
}
