/*
 * Registration screen. The fields are protected, and submit is overridable, so ForgetPassActivity
 * can reuse the form with a different final request. The get-code button checks the phone and
 * requests an SMS code, and the countdown starts only when the server answers 100. Confirm checks
 * the phone, code and password, then calls submit. The register reply's first returnInfo object
 * becomes a LoginInfo. It is saved to preferences and to USER_FLAG, and a register broadcast is
 * sent. If the registerType extra is 18, MainActivity is opened before this page closes. onDestroy
 * cancels the countdown.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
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
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.CountDownTimerUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册: 手机号 + 短信验证码 + 密码, 成功后即登录
 */
public class RegisterActivity extends BaseActivity {

    protected ImageView image_back;
    protected TextView center_title_tv, get_code_tv, ok_tv;
    protected EditText et_phone_number, et_check_code, et_password;
    /**
     * phoneNumber is set by checkPhone, and checkCode and password by widgetClick; submit and
     * sendCheckCode only read them, so they rely on that validation having run.
     */
    protected String phoneNumber, checkCode, password;
    private CountDownTimerUtils countDownTimer;

    /**
     * Compared with the registerType extra in saveData; only this value sends the user on to
     * MainActivity.
     */
    public static final int APP_USER_GUIDE_REGISTER = 18;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_register_activity);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        get_code_tv = (TextView) findViewById(R.id.get_code_tv);
        ok_tv = (TextView) findViewById(R.id.ok_tv);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_check_code = (EditText) findViewById(R.id.et_check_code);
        et_password = (EditText) findViewById(R.id.et_password);
        image_back.setOnClickListener(this);
        get_code_tv.setOnClickListener(this);
        ok_tv.setOnClickListener(this);
        // Configured for 60000 ms in steps of 1000 ms on the get-code view, which gives 60 steps;
        // it is only started after the server accepts a code request.
        countDownTimer = new CountDownTimerUtils(get_code_tv, 60000, 1000);
        center_title_tv.setText("注册");
        ok_tv.setText("注册");
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        int id = v.getId();
        if (id == R.id.image_back) {
            finish();
        } else if (id == R.id.get_code_tv) {
            if (checkPhone()) {
                sendCheckCode();
            }
        } else if (id == R.id.ok_tv) {
            // Code and password are read before the phone check, but nothing is sent unless every
            // check passes.
            checkCode = et_check_code.getText().toString().trim();
            password = et_password.getText().toString().trim();
            if (!checkPhone()) {
                return;
            } else if (TextUtils.isEmpty(checkCode)) {
                ToastUtil.showToast(this, "请输入验证码");
            } else if (TextUtils.isEmpty(password)) {
                ToastUtil.showToast(this, "请输入密码");
            } else if (password.length() < 6) {
                ToastUtil.showToast(this, "密码长度最少6位");
            } else if (isNetwork(this)) {
                submit();
            }
        }
    }

    private boolean checkPhone() {
        // Besides validating, this stores the trimmed number in phoneNumber, which both
        // sendCheckCode and submit send.
        phoneNumber = et_phone_number.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showToast(this, "请输入手机号");
            return false;
        } else if (!phoneNumber.matches(Constant.PHONE_REGEX)) {
            ToastUtil.showToast(this, "手机号格式不正确");
            return false;
        }
        return true;
    }

    // 发送验证码
    private void sendCheckCode() {
        if (!isNetwork(this)) {
            return;
        }
        // No progress dialog is shown for this request, unlike submit.
        OkHttpUtils.post().url(Constant.SEND_CHECK_CODE)
                .addParams("userPhone", phoneNumber)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(RegisterActivity.class.getSimpleName(), "onError:" + e.getMessage());
                ToastUtil.showToast(RegisterActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(RegisterActivity.class.getSimpleName(), "onResponse:" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // A rejected request leaves the button without a countdown, so the user can
                    // ask again at once.
                    if (json.optInt("code") == 100) {
                        countDownTimer.start();
                    }
                    // The server message is shown whether or not the code was sent.
                    ToastUtil.showToast(RegisterActivity.this, json.optString("msg"));
                } catch (JSONException e) {
                    ToastUtil.showToast(RegisterActivity.this, "解析数据错误");
                }
            }
        });
    }

    protected void submit() {
        // Called before the request is sent, so it runs whatever the outcome. ForgetPassActivity's
        // override does not call it.
        SubmitService.startSubmitService("注册页-注册", "0");
        showProgressDialog();
        OkHttpUtils.post().url(Constant.REGISTER_USER)
                .addParams("userPhone", phoneNumber)
                .addParams("checkCode", checkCode)
                .addParams("userPwd", password)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(RegisterActivity.class.getSimpleName(), "onError:" + e.getMessage());
                cancelProgressDialog();
                ToastUtil.showToast(RegisterActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                // the response carries the password and token, so only its arrival is logged
                OLog.d(RegisterActivity.class.getSimpleName(), "onResponse");
                // The dialog is dismissed before parsing, so a parse failure does not leave it
                // open.
                cancelProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray array = json.optJSONArray("returnInfo");
                    // Success needs code 100 and a non-empty returnInfo array. Code 100 with an
                    // empty array shows the server message instead of logging in.
                    if (json.optInt("code") == 100 && array != null && array.length() > 0) {
                        // Only the first returnInfo object is used.
                        saveData(array.getJSONObject(0));
                    } else {
                        ToastUtil.showToast(RegisterActivity.this, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showToast(RegisterActivity.this, "解析数据错误");
                }
            }
        });
    }

    // 保存登录信息, 通知"我的"和首页刷新
    private void saveData(JSONObject o) {
        // optString returns "" for a missing key, so every LoginInfo field is a string, never
        // null.
        LoginInfo loginInfo = new LoginInfo(o.optString("userId"), o.optString("userPhone"), o.optString("userPwd"),
                o.optString("userName"), o.optString("compellation"), o.optString("specType"), o.optString("createDate"),
                o.optString("shareCode"), o.optString("portraitUrl"), o.optString("token"), o.optString("hydbUserId"));
        // Keeps the new user's phone in a static flag held in Constant.
        Constant.ShareConstant.USER_FLAG = loginInfo.getUserPhone();
        // Saved under LOGIN_KEY, the same key FeedbackActivity, InfoPerfectActivity and
        // PhoneDepositActivity read their login from.
        new PreferenceUtils(this).saveObject(Constant.ShareConstant.LOGIN_KEY, loginInfo);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constant.BrodCast.MINE_USER_REGISTER_ACTION));
        // A missing extra gives -1, so only callers that pass 18 get MainActivity, with their
        // targetUrl passed along.
        if (getIntent().getIntExtra("registerType", -1) == APP_USER_GUIDE_REGISTER) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("targetUrl", getIntent().getStringExtra("targetUrl"));
            startActivity(intent);
        }
        // The page closes in both cases once the login is saved.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before initWidget has created the timer; cancelling
        // stops further ticks against a destroyed page.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
