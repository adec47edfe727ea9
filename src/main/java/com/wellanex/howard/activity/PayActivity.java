/*
 * Payment page that loads the URL from the "url" extra in a WebView with JavaScript and DOM
 * storage enabled. Non-http links from the page are passed to the system as ACTION_VIEW intents.
 * In initData, payType picks which local broadcast action to listen for. The receiver closes the
 * page when the matching state extra equals 0. onDestroy unregisters that receiver, pairing with
 * the registration in initData.
 */
package com.wellanex.howard.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;

/**
 * 网页支付, payType 1: 钱包充值 2: 设备/流量卡订单 3: 手机充值.
 * 支付结果由调用页轮询, 收到对应的成功广播后关闭.
 */
public class PayActivity extends BaseActivity {

    private TextView center_title_tv;
    private WebView webView;
    /**
     * Set in initData and read again later by the receiver to choose which extra key to check.
     */
    private int payType;

    @Override
    public void setRootView() {
        setContentView(R.layout.pay_load_html_activity);
    }

    @Override
    public void initData() {
        // A missing extra gives 1, so the page then waits for the wallet-deposit action.
        payType = getIntent().getIntExtra("payType", 1);
        // 2 maps to PAY_DEVICE_OR_CARD_STATE_ACTION, 3 to PHONE_DEPOSIT_STATE_ACTION, and any
        // other value, including 1, to WALLET_DEPOSIT_STATE_ACTION.
        String action = payType == 2 ? Constant.BrodCast.PAY_DEVICE_OR_CARD_STATE_ACTION
                : payType == 3 ? Constant.BrodCast.PHONE_DEPOSIT_STATE_ACTION : Constant.BrodCast.WALLET_DEPOSIT_STATE_ACTION;
        LocalBroadcastManager.getInstance(this).registerReceiver(mPayStateReceiver, new IntentFilter(action));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initWidget() {
        super.initWidget();
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        webView = (WebView) findViewById(R.id.webView);
        findViewById(R.id.image_back).setOnClickListener(this);
        center_title_tv.setText("支付");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both http and https start with "http"; returning false lets the WebView load
                // them itself.
                if (url.startsWith("http")) {
                    return false;
                }
                // alipays:// weixin:// 等交给支付客户端
                try {
                    // Any other scheme is opened by whatever app handles it; if none does,
                    // startActivity throws and the catch below shows a toast.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PayActivity.this, "未安装对应的支付客户端", Toast.LENGTH_SHORT).show();
                }
                // True tells the WebView not to try loading the custom scheme itself, whether or
                // not an app took it.
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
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

    private BroadcastReceiver mPayStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // payType 2 reads "payState", all others read "state". A missing extra defaults to
            // 100, so only an explicit 0 closes the page. PhoneDepositActivity.paySuccess sends
            // "state" 0 on PHONE_DEPOSIT_STATE_ACTION, which matches payType 3.
            if (intent.getIntExtra(payType == 2 ? "payState" : "state", 100) == 0) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered in initData; unregistering here stops it from finishing a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPayStateReceiver);
    }
}
