/*
 * Feedback screen that posts the trimmed text from one input box to the feedback endpoint. The
 * stored login is read once in initData and sent along if present. Without it, the request carries
 * userId "0" and an empty token, so users who are not logged in can still submit. On confirm, the
 * text must be non-empty and the network available before requestServer runs. The server's msg is
 * always shown, and the page closes only when the response code is 100.
 */
package com.wellanex.howard.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈, 未登录也可提交
 */
public class FeedbackActivity extends BaseActivity {

    private TextView center_title_tv;
    private EditText et_feedback;
    private LoginInfo loginInfo;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_feedback_activity);
    }

    @Override
    public void initData() {
        // Null when nobody is logged in; requestServer checks for null instead of requiring a
        // login.
        loginInfo = (LoginInfo) new PreferenceUtils(this).readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.ok_tv).setOnClickListener(this);
        center_title_tv.setText("意见反馈");
    }

    @Override
    public String getPageTitle() {
        // Reads the title text set in initWidget, so it depends on initWidget having already bound
        // center_title_tv.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        } else if (v.getId() == R.id.ok_tv) {
            // Trimming first means input of only spaces counts as empty and gets the prompt toast
            // rather than being sent.
            String text = et_feedback.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                ToastUtil.showToast(this, "请输入反馈内容");
            } else if (isNetwork(this)) {
                requestServer(text);
            }
        }
    }

    private void requestServer(String text) {
        showProgressDialog();
        // A null login falls back to userId "0" and token "", so the request shape is the same for
        // guests and logged-in users.
        OkHttpUtils.post().url(Constant.FEEDBACK)
                .addParams("userId", loginInfo == null ? "0" : loginInfo.getUserId())
                .addParams("token", loginInfo == null ? "" : loginInfo.getToken())
                .addParams("feedbackText", text)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(FeedbackActivity.class.getSimpleName(), "onError:" + e.getMessage());
                // The dialog is dismissed in both callbacks so a failed request does not leave the
                // page blocked.
                cancelProgressDialog();
                ToastUtil.showToast(FeedbackActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(FeedbackActivity.class.getSimpleName(), "onResponse:" + response);
                cancelProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    // The server message is shown for success and failure alike; an absent msg
                    // gives an empty toast, since optString returns "".
                    ToastUtil.showToast(FeedbackActivity.this, json.optString("msg"));
                    // Only code 100 closes the page; any other code keeps the text so the user can
                    // retry.
                    if (json.optInt("code") == 100) {
                        finish();
                    }
                } catch (JSONException e) {
                    // Reached when the body is not a JSON object, for example an HTML error page.
                    ToastUtil.showToast(FeedbackActivity.this, "解析数据错误");
                }
            }
        });
    }
}
