/*
 * Shows the user's red-packet balance and links to withdrawal, wallet, bank-card, profile and
 * deposit screens, logging an analytics event for some of them. The balance is read from the
 * PersonalInfo cached in preferences. It is read once when the widgets are built and again
 * whenever a local bank-card broadcast arrives. The receiver is registered in initData and
 * unregistered in onDestroy.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.PreferenceUtils;

/**
 * 功能描述：我的红包页面
 */
public class RedPacketActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;
    private TextView redpacket_info_tv; // 红包余额
    private TextView right_title_tv;
    private RelativeLayout import_bankcard_layout;
    private RelativeLayout import_wallet_layout;
    private RelativeLayout bank_card_layout; // 我的银行卡
    private RelativeLayout device_personalinfo_layout; // 用户资料
    private RelativeLayout device_deposit_layout; // 设备押金

    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    /**
     * Taken from the launching intent, defaulting to 100, and only forwarded to
     * WalletBillActivity.
     */
    private int requestCode;
    private LocalBroadcastManager mBroadcastManager;
    private PersonalInfo personalInfo;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_redpacket_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //提交埋点信息
        SubmitService.startSubmitService("我的红包", loginInfo == null ? "0" : loginInfo.getUserId());
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(RedPacketActivity.this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        // Registration happens here, so the receiver is live before the widgets are built and
        // stays registered until onDestroy.
        requestCode = getIntent().getIntExtra("requestCode", 100);
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        updateUI();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);

        redpacket_info_tv = (TextView) findViewById(R.id.redpacket_info_tv);
        import_bankcard_layout = (RelativeLayout) findViewById(R.id.import_bankcard_layout);
        import_wallet_layout = (RelativeLayout) findViewById(R.id.import_wallet_layout);
        bank_card_layout = (RelativeLayout) findViewById(R.id.bank_card_layout);
        device_personalinfo_layout = (RelativeLayout) findViewById(R.id.device_personalinfo_layout);
        device_deposit_layout = (RelativeLayout) findViewById(R.id.device_deposit_layout);

        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        import_bankcard_layout.setOnClickListener(this);
        import_wallet_layout.setOnClickListener(this);
        bank_card_layout.setOnClickListener(this);
        device_personalinfo_layout.setOnClickListener(this);
        device_deposit_layout.setOnClickListener(this);

        center_title_tv.setText("我的红包");
        right_title_tv.setText("红包明细");
        right_title_tv.setVisibility(View.VISIBLE);
    }

    private void updateUI() {
        personalInfo = (PersonalInfo) preferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
        // A missing object, a null list or an empty list all show the no-data text instead of
        // reading index 0.
        if (personalInfo == null || personalInfo.getReturnInfo() == null || personalInfo.getReturnInfo().size() <= 0) {
            redpacket_info_tv.setText("暂无数据");
        } else {
            // Reads the first entry's red-packet value and prefixes it with the yuan sign, so a
            // stored value of 12.5 shows as ￥12.5 after the label.
            redpacket_info_tv.setText("红包余额￥" + personalInfo.getReturnInfo().get(0).getRedPacket());
        }
    }

    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellanex.flow.bankcard_operate");
        // Registered with LocalBroadcastManager, so it only hears broadcasts sent through the same
        // local manager.
        mBroadcastManager.registerReceiver(mBancardChangeReceiver, filter);
    }

    private BroadcastReceiver mBancardChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On each bank-card broadcast, updateUI reads PersonalInfo from preferences again
            // instead of using the value held in the field.
            if (intent.getAction().equals("com.wellanex.flow.bankcard_operate")) {
                updateUI();
            }
        }
    };

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        Intent intent = new Intent();
        int id = v.getId();
        // Back returns early because it must not reach the shared startActivity at the end.
        if (id == R.id.image_back) {
            finish();
            return;
        }
        if (id == R.id.right_title_tv) {
            intent.setClass(this, WalletBillActivity.class);
            // The wallet and bank-card screens receive the cached LoginInfo as an extra; the
            // others get none.
            intent.putExtra("requestCode", requestCode);
        } else if (id == R.id.import_bankcard_layout) {
            intent.setClass(this, ImportBankcardActivity.class);
            intent.putExtra("loginInfo", loginInfo);
            //提交埋点信息
            SubmitService.startSubmitService("我的红包-提现", loginInfo == null ? "0" : loginInfo.getUserId());
        } else if (id == R.id.import_wallet_layout) {
            intent.setClass(this, ImportWalletActivity.class);
            intent.putExtra("loginInfo", loginInfo);
        } else if (id == R.id.bank_card_layout) {
            intent.setClass(this, BankCardActivity.class);
            //提交埋点信息
            SubmitService.startSubmitService("我的红包-我的银行卡", loginInfo == null ? "0" : loginInfo.getUserId());
        } else if (id == R.id.device_personalinfo_layout) {
            intent.setClass(this, InfoPerfectActivity.class);
            //提交埋点信息
            SubmitService.startSubmitService("我的红包-个人资料", loginInfo == null ? "0" : loginInfo.getUserId());
        } else if (id == R.id.device_deposit_layout) {
            intent.setClass(this, DeviceDepositActivity.class);
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerBroadcast in initData; without it the local manager would keep a
        // reference to this activity's receiver.
        super.onDestroy();
        // 注销广播接收者
        mBroadcastManager.unregisterReceiver(mBancardChangeReceiver);
    }
}
