/*
 * Shared success page whose title and message depend on the specType extra. 0 means profile data
 * was submitted; any other value means an order was paid. Either click closes it.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;

/**
 * 资料提交成功页; 带 specType 时为流量卡(5) / 设备订单支付成功页
 */
public class InfoPerfectSuccessActivity extends BaseActivity {

    private TextView center_title_tv;

    @Override
    public void setRootView() {
        setContentView(R.layout.common_success_activity);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.ok_tv).setOnClickListener(this);
        // Default 0 covers InfoPerfectActivity, which sends no extra. A nonzero value such as 5
        // gives "您的流量卡订单已支付成功"; any other nonzero value, for example 2, gives the device wording.
        int specType = getIntent().getIntExtra("specType", 0);
        center_title_tv.setText(specType == 0 ? "提交成功" : "支付成功");
        ((TextView) findViewById(R.id.success_tv)).setText(specType == 0 ? "您的资料已提交成功"
                : "您的" + (specType == 5 ? "流量卡" : "设备") + "订单已支付成功");
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        // Back and confirm are the only views registered, and both just close the page.
        finish();
    }
}
