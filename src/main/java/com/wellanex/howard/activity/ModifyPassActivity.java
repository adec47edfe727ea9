/*
 * Lets a logged-in user change the login password. The stored LoginInfo is read once in initData,
 * the save button validates both inputs, and a valid pair is posted together with the user id and
 * token. On a code-100 reply the server message is shown and the screen closes half a second later
 * through mHandler; any other code only shows the message.
 */
package com.wellanex.howard.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class ModifyPassActivity extends BaseActivity {
    private EditText old_inputpass;
    private EditText new_inputpass;
    private RelativeLayout save_layout;
    private ImageView image_back;
    private TextView center_title_tv;
    /**
     * Filled by checkInputData and read by modifyRequestServer, so the values that passed
     * validation are exactly the ones posted.
     */
    private String oldPass;
    private String newPass;
    private PreferenceUtils mPreferenceUtils;
    /**
     * Read once in initData and used for userId and token in the request.
     */
    private LoginInfo loginInfo;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_modifypass_activity);
    }

    @Override
    public void initData() {
        mPreferenceUtils = new PreferenceUtils(this);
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
        old_inputpass = (EditText) findViewById(R.id.old_inputpass);
        new_inputpass = (EditText) findViewById(R.id.new_inputpass);
        save_layout = (RelativeLayout) findViewById(R.id.save_layout);

        image_back.setOnClickListener(this);
        save_layout.setOnClickListener(this);

        center_title_tv.setText("修改登录密码");
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                this.finish();
                break;
            case R.id.save_layout:
                //请求更改密码
                checkInputData();
                break;
        }
    }

    /**
     * 保存之前判断数据
     */
    private void checkInputData() {
        // Inputs are trimmed, so surrounding spaces neither count toward the length nor reach the
        // server.
        oldPass = old_inputpass.getText().toString().trim();
        newPass = new_inputpass.getText().toString().trim();
        if (TextUtils.isEmpty(oldPass)) {
            ToastUtil.showToast(this, "请输入旧密码");
            return;
        }
        if (TextUtils.isEmpty(newPass)) {
            ToastUtil.showToast(this, "请输入新密码");
            return;
        }
        // Both passwords need at least 6 characters after trimming; empty fields were already
        // rejected with their own messages, so this check only catches lengths 1 to 5.
        if (oldPass.length() < 6 || newPass.length() < 6) {
            ToastUtil.showToast(this, "密码长度最少6位");
            return;
        }
        modifyRequestServer();
    }

    private void modifyRequestServer() {
        OkHttpUtils
                .post()
                .url("https://www.flowshop.example/shop/appUser/updatePwd")
                .addParams("userId", loginInfo.getUserId())
                .addParams("oldPwd", oldPass)
                .addParams("newPwd", newPass)
                .addParams("token", loginInfo.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.d("TAG", "onError:" + e.getMessage());
                        ToastUtil.showToast(ModifyPassActivity.this, "网络请求失败，请检查网络后重试");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        Log.d("TAG", "onResponse:" + response);
                        try {
                            JSONObject jsob = new JSONObject(response);
                            // code is read as a string and then parsed; a missing code yields an
                            // empty string, whose parseInt throws NumberFormatException and lands
                            // in the catch with a parse-error toast.
                            String code = jsob.optString("code");
                            String msg = jsob.optString("msg");
                            if (Integer.parseInt(code) == 100) {
                                ToastUtil.showToast(ModifyPassActivity.this, msg);
                                // finish is deferred by 500 ms through mHandler rather than called
                                // here, so the success toast is shown first.
                                mHandler.sendEmptyMessageDelayed(0, 500);
                            } else {
                                ToastUtil.showToast(ModifyPassActivity.this, msg);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(ModifyPassActivity.this, "数据解析失败，请稍后重试");
                        }
                    }
                });
    }

    /**
     * Any message closes the screen; only the success branch sends one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };


}
