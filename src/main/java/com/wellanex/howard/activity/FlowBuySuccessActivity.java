/*
 * Success page for claiming a data plan, titled "领取成功", whose message names the plan from the
 * specType extra. Any click on the back or confirm button closes it.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;

/**
 * 流量套餐领取成功页, specType 1: 月套餐 2: 年流量包 3: 叠加包
 */
public class FlowBuySuccessActivity extends BaseActivity {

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
        center_title_tv.setText("领取成功");
        // A missing extra defaults to 3. Any value other than 1 or 2 (for example 7) falls through
        // to "流量叠加包", so 3 is not checked explicitly.
        int specType = getIntent().getIntExtra("specType", 3);
        String name = specType == 1 ? "月套餐" : specType == 2 ? "年流量包" : "流量叠加包";
        ((TextView) findViewById(R.id.success_tv)).setText(name + "领取成功");
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        // Both registered views, back and confirm, lead here, so either one just closes the page.
        finish();
    }
}
