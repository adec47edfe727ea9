/*
 * Password-reset screen that reuses RegisterActivity's layout, phone validation, code sending and
 * countdown, and changes only the labels and the final request. The inherited widgetClick
 * validates the fields and stores phoneNumber, checkCode and password, then calls the overridden
 * submit. That posts the same three values to the reset endpoint. It does not call super.submit,
 * so no login is saved and SubmitService is not started. Code 100 closes the page.
 */
package com.wellanex.howard.activity;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码: 与注册页同样的手机号 + 验证码 + 新密码
 */
public class ForgetPassActivity extends RegisterActivity {

    @Override
    public void initWidget() {
        // The parent must run first, because it binds center_title_tv, et_password and ok_tv and
        // sets the register texts that are overwritten below.
        super.initWidget();
        center_title_tv.setText("找回密码");
        et_password.setHint("请输入新密码(至少6位)");
        ok_tv.setText("确定");
    }

    @Override
    protected void submit() {
        showProgressDialog();
        // The three fields were filled by the parent's widgetClick just before submit was called,
        // after they passed its checks.
        OkHttpUtils.post().url(Constant.RESET_PASSWORD)
                .addParams("userPhone", phoneNumber)
                .addParams("checkCode", checkCode)
                .addParams("userPwd", password)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(ForgetPassActivity.class.getSimpleName(), "onError:" + e.getMessage());
                cancelProgressDialog();
                ToastUtil.showToast(ForgetPassActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(ForgetPassActivity.class.getSimpleName(), "onResponse:" + response);
                cancelProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    ToastUtil.showToast(ForgetPassActivity.this, json.optString("msg"));
                    // Only code 100 closes the page; the message toast above has already been
                    // shown either way.
                    if (json.optInt("code") == 100) {
                        finish();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToast(ForgetPassActivity.this, "解析数据错误");
                }
            }
        });
    }
}
