/*
 * Profile screen for entering a real name and ID number. initData reads the stored login and the
 * cached personal info; initWidget pre-fills both boxes from the first cached entry when one
 * exists. On confirm, both trimmed values must be non-empty before requestServer posts them with
 * the user's id and token. On code 100 it sends ACCOUNT_INFO_CHANGED_ACTION as a local broadcast,
 * opens InfoPerfectSuccessActivity and closes itself. Other codes only show the server message.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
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
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料: 真实姓名和身份证号
 */
public class InfoPerfectActivity extends BaseActivity {

    private TextView center_title_tv;
    private EditText et_compellation, et_id_number;
    private LoginInfo loginInfo;
    /**
     * Cached profile from preferences; may be null when nothing was saved under PERSONAL_KEY.
     */
    private PersonalInfo personalInfo;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_info_perfect_activity);
    }

    @Override
    public void initData() {
        PreferenceUtils preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        // Both objects come from the same preferences store, keyed by LOGIN_KEY and PERSONAL_KEY
        // respectively.
        personalInfo = (PersonalInfo) preferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        et_compellation = (EditText) findViewById(R.id.et_compellation);
        et_id_number = (EditText) findViewById(R.id.et_id_number);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.ok_tv).setOnClickListener(this);
        center_title_tv.setText("我的资料");
        // Each check guards the next: a null object, a null list or an empty list all leave the
        // boxes blank instead of throwing. Only index 0 is used.
        if (personalInfo != null && personalInfo.getReturnInfo() != null && personalInfo.getReturnInfo().size() > 0) {
            et_compellation.setText(personalInfo.getReturnInfo().get(0).getCompellation());
            et_id_number.setText(personalInfo.getReturnInfo().get(0).getIdNumber());
        }
    }

    @Override
    public String getPageTitle() {
        // Depends on initWidget having bound and filled center_title_tv.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        } else if (v.getId() == R.id.ok_tv) {
            // Checks run in order, name first and then ID, so at most one prompt toast appears per
            // click.
            String compellation = et_compellation.getText().toString().trim();
            String idNumber = et_id_number.getText().toString().trim();
            if (TextUtils.isEmpty(compellation)) {
                ToastUtil.showToast(this, "请输入真实姓名");
            } else if (TextUtils.isEmpty(idNumber)) {
                ToastUtil.showToast(this, "请输入身份证号");
            } else {
                requestServer(compellation, idNumber);
            }
        }
    }

    private void requestServer(String compellation, String idNumber) {
        // The network check lives here, unlike FeedbackActivity, where widgetClick does it before
        // calling.
        if (!isNetwork(this)) {
            return;
        }
        showProgressDialog();
        // loginInfo is read from preferences in initData; its id and token identify whose profile
        // is updated.
        OkHttpUtils.post().url(Constant.UPLOAD_USER_INFO)
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .addParams("compellation", compellation)
                .addParams("idNumber", idNumber)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(InfoPerfectActivity.class.getSimpleName(), "onError:" + e.getMessage());
                cancelProgressDialog();
                ToastUtil.showToast(InfoPerfectActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(InfoPerfectActivity.class.getSimpleName(), "onResponse:" + response);
                cancelProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    // The message is shown before the code check, so success also shows the
                    // server's text.
                    ToastUtil.showToast(InfoPerfectActivity.this, json.optString("msg"));
                    if (json.optInt("code") == 100) {
                        // "我的"收到后重新获取个人信息
                        LocalBroadcastManager.getInstance(InfoPerfectActivity.this)
                                .sendBroadcast(new Intent(Constant.BrodCast.ACCOUNT_INFO_CHANGED_ACTION));
                        // No specType extra is added, so the success page falls back to 0 and
                        // shows its "提交成功" variant.
                        startActivity(new Intent(InfoPerfectActivity.this, InfoPerfectSuccessActivity.class));
                        // This page closes, so going back from the success page skips the form.
                        finish();
                    }
                } catch (JSONException e) {
                    // Reached when the body is not a JSON object.
                    ToastUtil.showToast(InfoPerfectActivity.this, "解析数据错误");
                }
            }
        });
    }
}
