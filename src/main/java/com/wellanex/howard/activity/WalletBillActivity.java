/*
 * Lists one kind of account history (wallet, red packet, points or gold), picked by the
 * "requestCode" intent extra, which indexes both the title array and the URL array. initData
 * clamps the code and reads the login info from preferences; initWidget then sets the title and
 * fires a single request. A reply with code 100 is parsed by the matching ParseAccountUtil method
 * and handed to BurseBillAdapter together with the code. A null or empty result shows the empty
 * text instead.
 */
package com.wellanex.howard.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.BurseBillAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.BillInterface;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.jsonparse.ParseAccountUtil;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账单明细, requestCode 0: 钱包 1: 红包 2: 积分(成长值) 3: 金币
 */
public class WalletBillActivity extends BaseActivity {

    /**
     * Index-aligned with URLS and with the cases in parseBills, so a new kind of bill needs an
     * entry in all three.
     */
    private static final String[] TITLES = {"钱包账单", "红包明细", "积分明细", "金币明细"};
    private static final String[] URLS = {Constant.FIND_WALLET_INFO, Constant.FIND_RED_PACKAGE_INFO,
            Constant.FIND_INTEGRAL_INFO, Constant.FIND_GOLD_INFO};

    private TextView center_title_tv, empty_tv;
    private RecyclerView recyclerView;
    /**
     * Always 0 to 3 once initData has run, which keeps TITLES[requestCode] and URLS[requestCode]
     * in range.
     */
    private int requestCode;
    private LoginInfo loginInfo;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_wallet_bill_activity);
    }

    @Override
    public void initData() {
        // Defaults to 0, the wallet list, when the extra is absent.
        requestCode = getIntent().getIntExtra("requestCode", 0);
        // 充值页未带requestCode时(100)为充值明细, 即钱包账单
        if (requestCode < 0 || requestCode > 3) {
            // Any value outside 0..3, such as -1 or 7, falls back to the wallet list instead of
            // overrunning TITLES and URLS.
            requestCode = 0;
        }
        // Login info comes from preferences, not from the intent. If it is missing, requestServer
        // returns at once and the page stays blank without the empty text.
        loginInfo = (LoginInfo) new PreferenceUtils(this).readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        empty_tv = (TextView) findViewById(R.id.empty_tv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.image_back).setOnClickListener(this);
        center_title_tv.setText(TITLES[requestCode]);
        // The request runs once per creation of the activity; the page offers no reload.
        requestServer();
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        }
    }

    private void requestServer() {
        // Returns before the progress dialog is shown, so a missing login or network leaves no
        // dialog to cancel.
        if (loginInfo == null || !isNetwork(this)) {
            return;
        }
        showProgressDialog();
        OkHttpUtils.post().url(URLS[requestCode])
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(WalletBillActivity.class.getSimpleName(), "onError:" + e.getMessage());
                cancelProgressDialog();
                ToastUtil.showToast(WalletBillActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(WalletBillActivity.class.getSimpleName(), "onResponse:" + response);
                cancelProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    // A non-100 reply shows the server message and leaves both the list and the
                    // empty text untouched.
                    if (json.optInt("code") == 100) {
                        showBills(parseBills(json));
                    } else {
                        ToastUtil.showToast(WalletBillActivity.this, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.showToast(WalletBillActivity.this, "解析数据错误");
                }
            }
        });
    }

    private List<BillInterface> parseBills(JSONObject json) {
        // Codes 1 to 3 pick their own parser. 0, and any other value, uses the wallet parser,
        // matching the clamp in initData.
        switch (requestCode) {
            case 1:
                return ParseAccountUtil.parseRedPacketBill(json);
            case 2:
                return ParseAccountUtil.parseIntegralBill(json);
            case 3:
                return ParseAccountUtil.parseGoldBill(json);
            default:
                return ParseAccountUtil.parseWalletBill(json);
        }
    }

    private void showBills(List<BillInterface> bills) {
        // In this case only the empty text is made visible; no adapter is set on the list.
        if (bills == null || bills.isEmpty()) {
            empty_tv.setVisibility(View.VISIBLE);
        } else {
            // The adapter receives requestCode along with the rows.
            recyclerView.setAdapter(new BurseBillAdapter(this, bills, requestCode));
        }
    }
}
