/*
 * Moves an amount from the user's red packet balance into their wallet. initData loads the login
 * info from the launching intent and the cached PersonalInfo from preferences. initView shows the
 * first ReturnInfo entry's red packet balance and checks each edit against it. A confirm click
 * runs checkData, then requestServer, and a server code of 100 leads to refreshData, which updates
 * and re-saves the cached balances, sends a local broadcast and closes the screen.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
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
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包充入钱包（获取积分）
 */

public class ImportWalletActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;
    private EditText et_input_money;
    private TextView available_balance_tv;
    private RelativeLayout ok_layout;

    /**
     * Created once in initData and reused in refreshData as the broadcast intent.
     */
    private Intent intent;
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;
    private PersonalInfo personalInfo;

    /**
     * Trimmed input captured by checkData; refreshData reads it again after the server succeeds,
     * so it must not change while the request is in flight.
     */
    private String money;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_import_wallet_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) getIntent().getSerializableExtra("loginInfo");
        personalInfo = (PersonalInfo) preferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    /**
     * Relies on initData having already loaded personalInfo, since both the balance text and the
     * watcher depend on it.
     */
    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        et_input_money = (EditText) findViewById(R.id.et_input_money);
        available_balance_tv = (TextView) findViewById(R.id.available_balance_tv);
        ok_layout = (RelativeLayout) findViewById(R.id.ok_layout);

        image_back.setOnClickListener(this);
        ok_layout.setOnClickListener(this);

        center_title_tv.setText("红包充值飞币获取积分");
        setEditHitSize(et_input_money, 16);

        // The watcher is attached only when a ReturnInfo entry exists, so its callbacks can safely
        // read entry 0.
        if (personalInfo != null && personalInfo.getReturnInfo() != null && personalInfo.getReturnInfo().size() > 0) {
            available_balance_tv.setText("可用余额￥" + personalInfo.getReturnInfo().get(0).getRedPacket());

            et_input_money.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A lone "." is skipped because Double.parseDouble(".") throws; it is treated
                    // like empty input and shows the normal balance.
                    if (!TextUtils.isEmpty(s) && !".".equals(s.toString())) {
                        // Only an amount strictly greater than the balance switches to the
                        // over-limit text. With a balance of 50, typing 50 keeps the normal label.
                        if (Double.parseDouble(s.toString()) > personalInfo.getReturnInfo().get(0).getRedPacket()) {
                            available_balance_tv.setText("提现金额超限");
                            available_balance_tv.setTextColor(Color.parseColor("#ffff4444"));
                        } else {
                            available_balance_tv.setText("可用余额￥" + personalInfo.getReturnInfo().get(0).getRedPacket());
                            available_balance_tv.setTextColor(Color.parseColor("#4a4a4a"));
                        }
                    } else {
                        available_balance_tv.setText("可用余额￥" + personalInfo.getReturnInfo().get(0).getRedPacket());
                        available_balance_tv.setTextColor(Color.parseColor("#4a4a4a"));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        } else {
            available_balance_tv.setText("暂无数据");
        }
    }

    /**
     * Returns the title that initView sets, so it reflects that text only after initView has run.
     */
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

            case R.id.ok_layout:
                checkData();
                break;
        }
    }

    /**
     * 充值成功之后刷新数据
     */
    private void refreshData() {
        // Applies the transfer locally instead of re-fetching it. With a red packet balance of
        // 50.0, a wallet of 10.0 and money "20", the result is a red packet balance of 30.0 and a
        // wallet of 30.0.
        double currentRedpacket = personalInfo.getReturnInfo().get(0).getRedPacket() - Double.parseDouble(money);
        double currentWallet = personalInfo.getReturnInfo().get(0).getWallet() + Double.parseDouble(money);

        personalInfo.getReturnInfo().get(0).setRedPacket(currentRedpacket);
        personalInfo.getReturnInfo().get(0).setWallet(currentWallet);

        // Writing back under the same key keeps later readers of the cached PersonalInfo
        // consistent with the new balances.
        preferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, personalInfo);

        intent.setAction("com.wellanex.flow.bankcard_operate");
        // Other screens listening for this action on the LocalBroadcastManager can refresh their
        // bank card or balance views.
        LocalBroadcastManager.getInstance(ImportWalletActivity.this).sendBroadcast(intent);

        finish();
    }

    /**
     * The checks run in order: empty input or a lone "." first, then missing account data, then an
     * amount above the balance. Only input that passes all three reaches the network.
     */
    private void checkData() {
        money = et_input_money.getText().toString().trim();

        if (TextUtils.isEmpty(money) || ".".equals(money)) {
            ToastUtil.showToast(ImportWalletActivity.this, "请输入金额");
            return;
        }

        // The amount is parsed before the personalInfo check, which only affects which message
        // appears first.
        double value = Double.parseDouble(money);

        if (personalInfo == null || personalInfo.getReturnInfo() == null || personalInfo.getReturnInfo().size() == 0) {
            ToastUtil.showToast(ImportWalletActivity.this, "暂无数据");
            return;
        }

        // An amount equal to the balance is allowed, so the whole red packet balance can be moved.
        if (value > personalInfo.getReturnInfo().get(0).getRedPacket()) {
            ToastUtil.showToast(ImportWalletActivity.this, "余额不足");
            return;
        }

        requestServer();
    }

    /**
     * AbsoluteSizeSpan with dip=true sizes the hint in dp. Wrapping it in a SpannedString keeps
     * the span, so the hint has its own size independent of the field's text size.
     */
    private void setEditHitSize(EditText editText, int size) {
        SpannableString ss = new SpannableString("请输入金额");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));
    }

    private void requestServer() {
        // The dialog is cancelled at the start of both callbacks, so it closes whether the request
        // fails or succeeds.
        showProgressDialog();
        OkHttpUtils.post()
                .url("https://api.example/app/appAccount/userRedpacketToWallet")
                .addParams("userId", loginInfo.getUserId())
                .addParams("wallet", money)
                .addParams("token", loginInfo.getToken())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(ImportWalletActivity.class.getSimpleName(), "onError:" + e.getMessage());
                cancelProgressDialog();
                ToastUtil.showToast(ImportWalletActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(ImportWalletActivity.class.getSimpleName(), "onResponse:" + response);
                cancelProgressDialog();
                try {
                    // optString returns an empty string for a missing code, and Integer.parseInt
                    // then throws NumberFormatException. That case is caught below and shown as a
                    // parse error, not a server message.
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("msg");

                    // Only code 100 counts as success. Any other code shows the server's msg and
                    // leaves the cached balances unchanged.
                    if (Integer.parseInt(code) == 100) {
                        refreshData();
                    } else {
                        ToastUtil.showToast(ImportWalletActivity.this, msg);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ImportWalletActivity.this, "解析数据错误");
                }
            }
        });
    }
}
