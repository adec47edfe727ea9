/*
 * Shows the user's bound bank card from locally cached personal info, or a prompt to bind one when
 * no cardholder or card number is cached. initData loads the login info and registers a local
 * broadcast receiver, and initWidget finds the views and draws the first state. Tapping the card
 * area opens the bind page with request code 106, and the title action opens the unbind page.
 * Whenever the bankcard_operate broadcast arrives, updateUI reads the cache again and redraws, and
 * onDestroy unregisters the receiver.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.utils.PreferenceUtils;

public class BankCardActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv;
    private TextView right_title_tv;
    private TextView title1, title2;
    private TextView name, tv_name, bank_name, tv_bank_name, card, tv_card;
    private RelativeLayout bank_card_layout;

    /**
     * Card details copied from the first cached personal info entry; they keep their last values
     * when a later read finds no entry, since nothing resets them.
     */
    private String cardholder;
    private String bankCardName;
    private String bankCard;

    /**
     * Login info is only forwarded as the loginInfo extra to the bind and unbind pages and is not
     * otherwise read here.
     */
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;

    private LocalBroadcastManager mBroadcastManager;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_bankcard_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);

        // 注册广播用于刷新银行卡信息
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();

        // updateUI uses preferenceUtils, which initData creates, so initData has to have run
        // before this point.
        updateUI();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        title1 = (TextView) findViewById(R.id.title1);
        title2 = (TextView) findViewById(R.id.title2);
        name = (TextView) findViewById(R.id.name);
        tv_name = (TextView) findViewById(R.id.tv_name);
        bank_name = (TextView) findViewById(R.id.bank_name);
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        card = (TextView) findViewById(R.id.card);
        tv_card = (TextView) findViewById(R.id.tv_card);
        bank_card_layout = (RelativeLayout) findViewById(R.id.bank_card_layout);

        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        bank_card_layout.setOnClickListener(this);

        center_title_tv.setText("我的银行卡");
    }

    /**
     * Chooses between the bound and unbound layouts: both cardholder and bankCard must be
     * non-empty to count as bound, while the bank name may be empty.
     */
    private void updateUI() {
        // 从本地获取个人信息
        PersonalInfo personalInfo = (PersonalInfo) preferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
        // Guards against a missing object, a missing list or an empty list before reading entry 0;
        // later entries are ignored.
        if (personalInfo != null && personalInfo.getReturnInfo() != null && personalInfo.getReturnInfo().size() > 0) {
            cardholder = personalInfo.getReturnInfo().get(0).getCardholder();
            bankCardName = personalInfo.getReturnInfo().get(0).getDepositBank();
            bankCard = personalInfo.getReturnInfo().get(0).getBankCard();
        }

        if (!TextUtils.isEmpty(cardholder) && !TextUtils.isEmpty(bankCard)) {
            //  已绑定
            right_title_tv.setVisibility(View.VISIBLE);
            right_title_tv.setText("解绑");
            name.setVisibility(View.VISIBLE);
            tv_name.setVisibility(View.VISIBLE);
            bank_name.setVisibility(View.VISIBLE);
            tv_bank_name.setVisibility(View.VISIBLE);
            card.setVisibility(View.VISIBLE);
            tv_card.setVisibility(View.VISIBLE);
            title1.setVisibility(View.GONE);
            title2.setVisibility(View.GONE);

            // In the bound state the card area no longer reacts to taps, so the bind page can't be
            // opened and only the unbind action remains.
            bank_card_layout.setClickable(false);

            tv_name.setText(cardholder);
            tv_bank_name.setText(bankCardName);
            // Masks all but the last four characters, e.g. 1234567890123456 becomes **** **** ****
            // 3456; a number of four characters or fewer leaves tv_card with whatever text it
            // already had.
            if (bankCard.length() > 4) {
                tv_card.setText("**** **** **** " + bankCard.substring(bankCard.length() - 4, bankCard.length()));
            }

        } else {
            // 未绑定
            right_title_tv.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
            tv_name.setVisibility(View.GONE);
            bank_name.setVisibility(View.GONE);
            tv_bank_name.setVisibility(View.GONE);
            card.setVisibility(View.GONE);
            tv_card.setVisibility(View.GONE);
            title1.setVisibility(View.VISIBLE);
            title2.setVisibility(View.VISIBLE);

            // In the unbound state the whole card area becomes the way into the bind page.
            bank_card_layout.setClickable(true);
        }
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        // Dispatches by view id; these three ids are the views given this activity as click
        // listener in initView.
        switch (v.getId()) {

            case R.id.image_back:
                finish();
                break;

            case R.id.right_title_tv:
                Intent i1 = new Intent(this, UnbindBankCardActivity.class);
                i1.putExtra("loginInfo",loginInfo);
                startActivity(i1);
                break;

            case R.id.bank_card_layout:
                Intent i2 = new Intent(this, BindBankCardActivity.class);
                i2.putExtra("loginInfo",loginInfo);
                // Request code 106 is matched in onActivityResult below.
                startActivityForResult(i2, 106);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful bind with request 106 is handled: the bind page's data, which carries
        // cardNumber, becomes this page's result for its own caller while this page stays open;
        // the display itself is refreshed by the broadcast, not here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 106) {
                setResult(RESULT_OK, data);
            }
        }
    }

    /**
     * 注册广播
     */
    protected void registerBroadcast() {
        // The in-process LocalBroadcastManager delivers only broadcasts sent through it within
        // this app, and the action string must match the one the bind page sends.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter pFilter = new IntentFilter();
        pFilter.addAction("com.wellanex.flow.bankcard_operate");
        mBroadcastManager.registerReceiver(mBancardChangeReceiver, pFilter);
    }


    private BroadcastReceiver mBancardChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws from the cache, which the bind page writes before broadcasting, so the new
            // card shows without reopening the page.
            if (intent.getAction().equals("com.wellanex.flow.bankcard_operate")) {
                updateUI();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initData so it no longer refers to this destroyed
        // activity.
        mBroadcastManager.unregisterReceiver(mBancardChangeReceiver);
    }
}
