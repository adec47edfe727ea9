/*
 * Shows the signed-in user's wallet balance, red packet and points, and links to screens for the
 * wallet bill, red packets, points, bank card, device deposit and deposits. initData reads the
 * stored login info, and requestServer sends its user id and token to the server. A successful
 * reply is turned into an AccountInfo, which setData saves to preferences under the account key
 * and shows in three labels. Each tappable row or title button opens its screen through one shared
 * Intent.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.AccountInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户
 */
public class AccountActivity extends BaseActivity {
    //标题栏
    private ImageView image_back;
    private TextView center_title_tv;
    private TextView right_title_tv;
    //账户信息展示
    private TextView account_balance_tv;

    /**
     * Reused for every click, so extras such as requestCode that an earlier click set stay on it
     * for later ones.
     */
    private Intent intent;
    private LinearLayout deposit_layout;
    private RelativeLayout red_package_layout;
    private RelativeLayout integral_layout;
    private RelativeLayout bank_card_layout;
    private RelativeLayout device_deposit_layout;

    private TextView red_package_tv;
    private TextView integral_tv;

    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;

    private LocalBroadcastManager mBroadcastManager;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_account_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        // requestServer reads the user id and token from this object, so it must be loaded before
        // initWidget runs.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        intent = new Intent();
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // The request starts after initView, so the callback can fill the text views found there.
        requestServer();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        account_balance_tv = (TextView) findViewById(R.id.account_balance_tv);
        deposit_layout = (LinearLayout) findViewById(R.id.deposit_layout);
        red_package_layout = (RelativeLayout) findViewById(R.id.red_package_layout);
        integral_layout = (RelativeLayout) findViewById(R.id.integral_layout);
        bank_card_layout = (RelativeLayout) findViewById(R.id.bank_card_layout);
        device_deposit_layout = (RelativeLayout) findViewById(R.id.device_deposit_layout);
        red_package_tv = (TextView) findViewById(R.id.red_package_tv);
        integral_tv = (TextView) findViewById(R.id.integral_tv);
        View view_line = findViewById(R.id.view_line);
        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        deposit_layout.setOnClickListener(this);
        red_package_layout.setOnClickListener(this);
        integral_layout.setOnClickListener(this);
        bank_card_layout.setOnClickListener(this);
        device_deposit_layout.setOnClickListener(this);

        center_title_tv.setText("我的账户");
        right_title_tv.setText("钱包账单");
        right_title_tv.setVisibility(View.VISIBLE);
        view_line.setVisibility(View.GONE);
    }
    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View view) {
        // Back finishes and returns before the shared startActivity below; every other listed view
        // falls through to it.
        switch (view.getId()){
            case R.id.image_back:
                finish();
                return;
            case R.id.right_title_tv:
                intent.setClass(this,WalletBillActivity.class);
                // The wallet bill, red packet and points screens receive requestCode 0, 1 and 2,
                // and the deposit screen also receives 0.
                intent.putExtra("requestCode",0);
                break;
            case R.id.red_package_layout:
                intent.setClass(this,RedPacketActivity.class);
                intent.putExtra("requestCode",1);
                break;
            case R.id.integral_layout:
                intent.setClass(this,IntegralActivity.class);
                intent.putExtra("requestCode",2);
                break;
            case R.id.bank_card_layout:
                intent.setClass(this,BankCardActivity.class);
                break;
            case R.id.device_deposit_layout:
                intent.setClass(this,DeviceDepositActivity.class);
                break;
            case R.id.deposit_layout:
                intent.setClass(this,DepositActivity.class);
                intent.putExtra("requestCode",0);
                break;
        }
        startActivity(intent);
    }

    public void setData(AccountInfo accountInfo){
        // The summary is saved before it is displayed, so any reader of the account key sees the
        // latest values.
        preferenceUtils.saveObject(Constant.ShareConstant.ACCOUNT_KEY,accountInfo);
        // Amounts are shown as received, with a yuan sign in front and a points suffix for
        // integral; a wallet value of "12.5" shows as ￥12.5.
        account_balance_tv.setText("￥"+accountInfo.getWallet());
        red_package_tv.setText("￥"+accountInfo.getRedPacket());
        integral_tv.setText(accountInfo.getIntegral()+"分");
    }

    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wellanex.flow.wallet_deposit_state");
    }

    private void updateUI(){
        // Rebuilds the three labels from the copy setData saved, not from the network.
        AccountInfo accountInfo = (AccountInfo) preferenceUtils.readObject(Constant.ShareConstant.ACCOUNT_KEY);
        account_balance_tv.setText("￥"+accountInfo.getWallet());
        red_package_tv.setText("￥"+accountInfo.getRedPacket());
        integral_tv.setText(accountInfo.getIntegral()+"分");
    }

    private void requestServer(){
        OkHttpUtils.post()
                .url("https://app.example/service/appAccount/getUserAccount")
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures are only logged, and the labels keep their layout text.
                        OLog.d(AccountActivity.class.getSimpleName(), "onError:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d(AccountActivity.class.getSimpleName(), "onResponse:" + response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // The code field arrives as a string; a missing or non-numeric value
                            // makes parseInt throw NumberFormatException, which the catch below
                            // only prints.
                            int error = Integer.parseInt(code);
                            // 100 marks success; any other code shows the server's msg as a toast.
                            if (error == 100) {
                                parsePersonalData(jsonObject);
                            } else {
                                ToastUtil.showToast(AccountActivity.this, msg);
                            }

                        } catch (JSONException | NumberFormatException e1) {
                            e1.printStackTrace();
                        }
                    }

                    private void parsePersonalData(JSONObject jsonObject) {
                        // Only the first entry of returnInfo is read; an absent or empty array
                        // leaves the screen unchanged.
                        JSONArray jsonArray = jsonObject.optJSONArray("returnInfo");
                        if(jsonArray!=null&&jsonArray.length()>0){
                            JSONObject jsonObject1 = jsonArray.optJSONObject(0);
                            // optString returns a default instead of throwing when a field is
                            // absent, so a partial entry still builds an AccountInfo.
                            String wallet = jsonObject1.optString("wallet");        //钱包余额
                            String redPacket = jsonObject1.optString("redPacket");  //红包
                            String integral = jsonObject1.optString("integral");    //积分
                            String cardholder = jsonObject1.optString("cardholder");//绑定银行卡持卡人姓名
                            String depositBank = jsonObject1.optString("depositBank");//绑定银行卡开户行
                            String bankCard = jsonObject1.optString("bankCard");    //绑定银行卡号
                            String mifiDeposit = jsonObject1.optString("mifiDeposit");//已缴纳设备押金

                            // The bank card and device deposit fields are stored with the rest,
                            // but this screen shows only the wallet, red packet and points.
                            AccountInfo accountInfo = new AccountInfo(wallet,redPacket,integral,cardholder,depositBank,bankCard,mifiDeposit);
                            setData(accountInfo);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
