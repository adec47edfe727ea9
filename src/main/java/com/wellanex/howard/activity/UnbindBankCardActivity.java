/*
 * Shows the bank card bound to the user and, on confirmation, posts an unbind request using the
 * user id and token passed in the intent. The base class runs setRootView, initData and initWidget
 * in that order, so the cached personal info is loaded before the card line is drawn. A reply with
 * code 100 blanks the card fields in the cached personal info, saves it back, sends a local
 * account-changed broadcast and closes the page. Any other reply only shows the server message.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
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
 * 解绑银行卡
 */
public class UnbindBankCardActivity extends BaseActivity {

    private TextView center_title_tv;
    /**
     * Comes from the intent extra "loginInfo". requestServer reads its user id and token without a
     * null check, so the starting intent must carry it.
     */
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;
    /**
     * Read from preferences under PERSONAL_KEY. Only the first entry of its return list is shown
     * or edited here.
     */
    private PersonalInfo personalInfo;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_unbind_bankcard_activity);
    }

    @Override
    public void initData() {
        loginInfo = (LoginInfo) getIntent().getSerializableExtra("loginInfo");
        preferenceUtils = new PreferenceUtils(this);
        personalInfo = (PersonalInfo) preferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.ok_tv).setOnClickListener(this);
        center_title_tv.setText("解绑银行卡");
        // The card line is filled only when a first return entry exists; otherwise the layout's
        // own text stays.
        if (personalInfo != null && personalInfo.getReturnInfo() != null && personalInfo.getReturnInfo().size() > 0) {
            String bankCard = personalInfo.getReturnInfo().get(0).getBankCard();
            // Keeps only the last four characters, e.g. a 16-character number yields characters 13
            // to 16 (substring(12)). A null number, or one of four or fewer characters, is shown
            // unchanged.
            String tail = bankCard != null && bankCard.length() > 4 ? bankCard.substring(bankCard.length() - 4) : bankCard;
            ((TextView) findViewById(R.id.card_info_tv)).setText(personalInfo.getReturnInfo().get(0).getCardholder() + "\n"
                    + personalInfo.getReturnInfo().get(0).getDepositBank() + "(尾号" + tail + ")");
        }
    }

    @Override
    public String getPageTitle() {
        // Returns the title set in initWidget. The base class reads it for page statistics in
        // onResume and onPause, which always run after initWidget.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        } else if (v.getId() == R.id.ok_tv) {
            requestServer();
        }
    }

    private void requestServer() {
        // Without a network the tap ends here: no dialog is shown and no request is sent.
        if (!isNetwork(this)) {
            return;
        }
        showProgressDialog();
        OkHttpUtils.post().url(Constant.UNBIND_USER_BANKCARD)
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(UnbindBankCardActivity.class.getSimpleName(), "onError:" + e.getMessage());
                cancelProgressDialog();
                ToastUtil.showToast(UnbindBankCardActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(UnbindBankCardActivity.class.getSimpleName(), "onResponse:" + response);
                cancelProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    // The server message is shown whether or not the unbind succeeded.
                    ToastUtil.showToast(UnbindBankCardActivity.this, json.optString("msg"));
                    // 100 is the success code checked by the requests in this document.
                    if (json.optInt("code") == 100) {
                        refreshData();
                    }
                } catch (JSONException e) {
                    ToastUtil.showToast(UnbindBankCardActivity.this, "解析数据错误");
                }
            }
        });
    }

    // 清空本地银行卡信息, 再通知银行卡页、红包页和"我的"刷新
    private void refreshData() {
        // Clears the three card fields of the first entry and writes the object back, so the next
        // read of PERSONAL_KEY shows no card.
        if (personalInfo != null && personalInfo.getReturnInfo() != null && personalInfo.getReturnInfo().size() > 0) {
            personalInfo.getReturnInfo().get(0).setCardholder("");
            personalInfo.getReturnInfo().get(0).setDepositBank("");
            personalInfo.getReturnInfo().get(0).setBankCard("");
            preferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, personalInfo);
        }
        // Sent even when there was no local card data to clear, and the page closes right after.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constant.BrodCast.ACCOUNT_INFO_CHANGED_ACTION));
        finish();
    }
}
