/*
 * Shows the user's wallet balance, red-packet balance and points, fetched by posting the stored
 * user id and token to an account endpoint. initData loads the saved login record and registers a
 * local broadcast receiver; initWidget then binds the views and sends the request. A reply with
 * code 100 is parsed from the first element of returnInfo, cached under the account key and
 * displayed. The receiver redraws from that cache after a bank-card broadcast, and it fetches
 * again after a deposit broadcast whose state is 0. Taps on the title and rows reuse one Intent to
 * open the related screens.
 */
package com.test.vest.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.BankCardActivity;
import com.wellanex.howard.activity.DeviceDepositActivity;
import com.wellanex.howard.activity.IntegralActivity;
import com.wellanex.howard.activity.RedPacketActivity;
import com.wellanex.howard.activity.WalletBillActivity;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.AccountInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity_Vest extends BaseActivity{

    private ImageView image_back;
    private TextView center_title_tv, right_title_tv;
    private TextView account_balance_tv;//账户余额
    private LinearLayout deposit_layout;
    private RelativeLayout red_package_layout, integral_layout, bank_card_layout, device_deposit_layout;
    private TextView red_package_tv, integral_tv;//红包 积分

    /**钱包账单*/
    public static final int WALLET_BILL = 0;
    /**红包*/
    public static final int RED_PACKAGE_BILL = 1;

    /**积分*/
    public static final int INTEGRAL_BILL = 2;




    /**
     * One Intent serves every tap. setClass swaps the target, but it is never cleared, so extras
     * from earlier taps stay on it. After a red-packet tap, for example, a later bank-card launch
     * still carries requestCode 1.
     */
    private Intent intent;

    private PreferenceUtils preferenceUtils;
    /**
     * Read once in initData. requestServer calls its getters directly, so it must be loaded before
     * initWidget runs. The red-packet and bank-card screens receive it as the "loginInfo" extra.
     */
    private LoginInfo loginInfo;

    /**
     * Kept as a field so onDestroy can unregister the same receiver that registerBroadcast added.
     */
    private LocalBroadcastManager mBroadcastManager;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_account_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        intent = new Intent();
        // Registered before any view exists, so updates from other screens reach this activity for
        // its whole lifetime, until onDestroy.
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Sent after initView because the response callback writes straight into the text views
        // that initView binds.
        requestServer();
    }

    private void initView(){
        image_back = findViewById(R.id.image_back);
        center_title_tv = findViewById(R.id.center_title_tv);

        right_title_tv = findViewById(R.id.right_title_tv);

        account_balance_tv = findViewById(R.id.account_balance_tv);

        deposit_layout = findViewById(R.id.deposit_layout);

        red_package_layout = findViewById(R.id.red_package_layout);
        integral_layout = findViewById(R.id.integral_layout);


        bank_card_layout = findViewById(R.id.bank_card_layout);
        device_deposit_layout = findViewById(R.id.device_deposit_layout);

        red_package_tv = findViewById(R.id.red_package_tv);
        integral_tv = findViewById(R.id.integral_tv);

        // Used only to hide the divider, so it needs no field.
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
    public String getPageTitle(){
        // Valid only after initView has set the title text to 我的账户.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        // Back finishes and returns, so it is the only id that skips startActivity. Each of the
        // other six registered ids sets a target and then falls through to the shared launch.
        int i = v.getId();
        if (i == R.id.image_back) {
            finish();
            return;
        }else if(i == R.id.right_title_tv){
            intent.setClass(this, WalletBillActivity.class);
            // requestCode tells the bill screen which bill to show: 0 for wallet, 1 for red
            // packet, 2 for points.
            intent.putExtra("requestCode", WALLET_BILL);
        }else if(i == R.id.red_package_layout){
            intent.setClass(this, RedPacketActivity.class);
            intent.putExtra("loginInfo", loginInfo);
            intent.putExtra("requestCode", RED_PACKAGE_BILL);
        }else if(i == R.id.integral_layout){
            intent.setClass(this, IntegralActivity.class);
            intent.putExtra("requestCode", INTEGRAL_BILL);
        }else if(i == R.id.bank_card_layout){
            intent.setClass(this, BankCardActivity.class);
            intent.putExtra("loginInfo", loginInfo);
        }else if(i == R.id.device_deposit_layout){
            intent.setClass(this, DeviceDepositActivity.class);
        }else if(i == R.id.deposit_layout){
            intent.setClass(this, DepositActivity_Vest.class);
        }

        startActivity(intent);
    }

    //将请求到的数据显示到界面
    public void setData(AccountInfo accountInfo){
        // Cached so updateUI can redraw later without another request.
        preferenceUtils.saveObject(Constant.ShareConstant.ACCOUNT_KEY, accountInfo);

        // Fields arrive as strings, so a wallet of "12.50" shows as ￥12.50 and an integral of "30"
        // shows as 30分.
        account_balance_tv.setText("￥" + accountInfo.getWallet());
        red_package_tv.setText("￥" + accountInfo.getRedPacket());
        integral_tv.setText(accountInfo.getIntegral() + "分");
    }

    /**注册自定义的广播*/
    protected void registerBroadcast() {
        //获取LocalBroadcastManager
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        //注册广播
        IntentFilter filter = new IntentFilter();
        // Only these two actions reach the receiver, so onReceive handles each of them by name.
        filter.addAction("com.wellanex.flow.bankcard_operate");
        filter.addAction("com.wellanex.flow.wallet_deposit_state");
        mBroadcastManager.registerReceiver(mBancardChangeReceiver, filter);

    }

    /**
     * Registered through LocalBroadcastManager, so it receives only broadcasts sent inside this
     * app process.
     */
    private BroadcastReceiver mBancardChangeReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equals("com.wellanex.flow.bankcard_operate")){
                updateUI();
            }else if(action.equals("com.wellanex.flow.wallet_deposit_state")){
                // The default of 100 means a broadcast without a "state" extra does not trigger a
                // refresh; only state 0 does.
                int state = intent.getIntExtra("state", 100);
                if(state == 0){
                    requestServer();
                }
            }

        }
    };


    private void updateUI(){
        // Returns null if setData has never cached a reply, and the screen then stays as it is.
        AccountInfo info = (AccountInfo)preferenceUtils.readObject(Constant.ShareConstant.ACCOUNT_KEY);
        if(info == null){
            return;
        }

        account_balance_tv.setText("￥" + info.getWallet());
        red_package_tv.setText("￥" + info.getRedPacket());
        integral_tv.setText(info.getIntegral() + "分");
    }

    private void requestServer(){

        // Posts userId and token as form parameters. The callback parses the reply and updates the
        // views.
        OkHttpUtils
                .post()
                .url("https://www.service.example/app/appAccount/getUserAccount")
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the error is only logged, and the screen keeps whatever it
                        // showed before.
                        Log.d("TAG","onError:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG","onResponse:" + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // code is read as a string and parsed. A missing or non-numeric code
                            // makes optString give text that parseInt rejects, and the catch below
                            // absorbs it.
                            String code = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");

                            if(Integer.parseInt(code) == 100){
                                parsePersonalData(jsonObject);

                            }else{
                                // Any other code shows the server's msg as a toast.
                                ToastUtil.showToast(AccountActivity_Vest.this, msg);
                            }

                        } catch (JSONException | NumberFormatException e) {
                            // Malformed JSON or a bad code is only printed, and the views stay as
                            // they were.
                            e.printStackTrace();
                        }
                    }

                    private void parsePersonalData(JSONObject jsonObject){
                        // Only the first element is used. A missing or empty array leaves the
                        // views and the cache untouched.
                        JSONArray jsonArray = jsonObject.optJSONArray("returnInfo");
                        if(jsonArray != null && jsonArray.length() > 0){
                            JSONObject object = jsonArray.optJSONObject(0);

                            String wallet = object.optString("wallet");        //钱包余额

                            String redPacket = object.optString("redPacket");  //红包余额

                            String integral = object.optString("integral");    //积分数

                            String cardholder = object.optString("cardholder");    //持卡人

                            String depositBank = object.optString("depositBank");  //开户行

                            String bankCard = object.optString("bankCard");    //银行卡号

                            String mifiDeposit = object.optString("mifiDeposit"); //设备押金

                            // The card and deposit fields are not displayed here but are kept in
                            // the cached AccountInfo.
                            AccountInfo accountInfo = new AccountInfo(wallet, redPacket, integral, cardholder, depositBank, bankCard, mifiDeposit);

                            setData(accountInfo);
                        }

                    }
                });
    }



    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in initData so broadcasts stop reaching this destroyed
        // activity.
        super.onDestroy();
        /**销毁注册的广播消息*/
        mBroadcastManager.unregisterReceiver(mBancardChangeReceiver);

    }
}
