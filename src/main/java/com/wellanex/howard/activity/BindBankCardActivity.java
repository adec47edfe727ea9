/*
 * Collects a new bank card's holder, bank, branch and number, checks them locally, and posts them
 * together with the login's userId and token to the bank-card binding service. The save tap is
 * throttled, then checkData validates the inputs in order and calls requestServer, whose callback
 * reads code and msg from the JSON reply. On code 100 refreshData writes the card into the cached
 * personal info, sends the bankcard_operate local broadcast so the card page redraws, returns the
 * card number as RESULT_OK and closes.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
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
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.utils.CheckBankcardUtil;
import com.wellanex.howard.utils.ClickUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv;
    private EditText et_cardown_name;
    private EditText et_openbank_name;
    private EditText et_opensubbank_name;
    private EditText et_card_number;
    private RelativeLayout save_layout;

    /**
     * Trimmed copies of the inputs captured by checkData; requestServer and refreshData read these
     * fields rather than the EditTexts.
     */
    private String cardown_name;
    private String openbank_name;
    private String opensubbank_name;
    private String card_number;

    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_bind_bankcard_activity);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Login info comes from the starting page's extra; its userId and token are added to the
        // bind request.
        loginInfo = (LoginInfo) intent.getSerializableExtra("loginInfo");
        preferenceUtils = new PreferenceUtils(this);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        et_cardown_name = (EditText) findViewById(R.id.et_cardown_name);
        et_openbank_name = (EditText) findViewById(R.id.et_openbank_name);
        et_opensubbank_name = (EditText) findViewById(R.id.et_opensubbank_name);
        et_card_number = (EditText) findViewById(R.id.et_card_number);
        save_layout = (RelativeLayout) findViewById(R.id.save_layout);

        image_back.setOnClickListener(this);
        save_layout.setOnClickListener(this);

        center_title_tv.setText("添加银行卡");
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {

            case R.id.image_back:
                finish();
                break;

            case R.id.save_layout:
                // checkData runs only when ClickUtils.isFastDoubleClick returns false for
                // save_layout with a 2000 ms window, which keeps rapid repeated taps from each
                // sending a request.
                if (!ClickUtils.isFastDoubleClick(R.id.save_layout, 2000L))
                    checkData();

                break;

            default:
                break;
        }
    }

    /**
     * Runs only after the server accepted the bind; it mirrors holder, bank and number into the
     * first cached personal info entry, leaves the branch unstored, and writes nothing when the
     * cache has no entry.
     */
    private void refreshData() {
        PersonalInfo personalInfo = (PersonalInfo) preferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
        if (personalInfo != null && personalInfo.getReturnInfo() != null && !personalInfo.getReturnInfo().isEmpty()) {
            personalInfo.getReturnInfo().get(0).setCardholder(cardown_name);
            personalInfo.getReturnInfo().get(0).setDepositBank(openbank_name);
            personalInfo.getReturnInfo().get(0).setBankCard(card_number);
            preferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, personalInfo);
        }

        // 发广播表示绑定了银行卡
        Intent intent = new Intent();
        // BankCardActivity listens for this same action and reloads the cache on receipt, so the
        // save above has to happen before the broadcast.
        intent.setAction("com.wellanex.flow.bankcard_operate");
        LocalBroadcastManager.getInstance(BindBankCardActivity.this).sendBroadcast(intent);

        // The cardNumber extra is the full entered number, which BankCardActivity passes on to its
        // own caller.
        Intent userintent = new Intent();
        userintent.putExtra("cardNumber", card_number);
        setResult(RESULT_OK, userintent);
        finish();
    }

    // 校验输入的银行卡
    private void checkData() {
        // Inputs are trimmed, so a field holding only spaces counts as empty.
        cardown_name = et_cardown_name.getText().toString().trim();
        openbank_name = et_openbank_name.getText().toString().trim();
        opensubbank_name = et_opensubbank_name.getText().toString().trim();
        card_number = et_card_number.getText().toString().trim();

        // Checks stop at the first failure with a single toast, in the order holder, bank, branch,
        // number, then card validity; no request is sent unless all of them pass.
        if (TextUtils.isEmpty(cardown_name)) {
            ToastUtil.showToast(this, "请输入持卡人姓名");
            return;
        }

        if (TextUtils.isEmpty(openbank_name)) {
            ToastUtil.showToast(this, "请输入开户银行");
            return;
        }

        if (TextUtils.isEmpty(opensubbank_name)) {
            ToastUtil.showToast(this, "请输入开户支行");
            return;
        }

        if (TextUtils.isEmpty(card_number)) {
            ToastUtil.showToast(this, "请输入银行卡号");
            return;
        }

        // Validity is decided by CheckBankcardUtil.checkBankCard; a number it rejects never
        // reaches the server.
        if (!CheckBankcardUtil.checkBankCard(card_number)) {
            ToastUtil.showToast(this, "请输入有效的银行卡号");
            return;
        }

        requestServer();
    }

    // 网络请求数据
    private void requestServer() {
        // Without a network the method returns before the progress dialog is shown, so no dialog
        // is left open.
        if (!isNetwork(this)) {
            return;
        }

        showProgressDialog();
        OkHttpUtils.post().url("https://www.ppinfo.example/ppinfo/appNewAccount/bindingUserbankCard")
                .addParams("userId", loginInfo.getUserId())
                .addParams("cardholder", cardown_name)
                .addParams("depositBank", openbank_name)
                .addParams("subBranch", opensubbank_name)
                .addParams("bankCard", card_number)
                .addParams("token", loginInfo.getToken())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(BindBankCardActivity.class.getSimpleName(), "onError:" + e.getMessage());
                cancelProgressDialog();
                ToastUtil.showToast(BindBankCardActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(BindBankCardActivity.class.getSimpleName(), "onResponse:" + response);
                cancelProgressDialog();

                try {
                    JSONObject object = new JSONObject(response);
                    // optInt gives 0 when code is missing or not numeric, which lands in the
                    // failure branch; only 100 counts as success, and msg becomes an empty string
                    // if absent.
                    int code = object.optInt("code");
                    String msg = object.optString("msg");

                    if (code == 100) {
                        refreshData();
                    } else {
                        ToastUtil.showToast(BindBankCardActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(BindBankCardActivity.this, "解析数据错误");
                }
            }
        });
    }

}
