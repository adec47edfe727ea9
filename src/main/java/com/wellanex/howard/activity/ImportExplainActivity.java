/*
 * Shows a static withdrawal explanation screen: initWidget sets the title and makes the back icon
 * close the activity.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;

/**
 * 描述：提现说明
 */
public class ImportExplainActivity extends BaseActivity {

    private TextView center_title_tv;

    @Override
    public void setRootView() {
        setContentView(R.layout.import_explain_activity);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        ImageView image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        // getPageTitle reads this text back, so it must be set here before any title is requested.
        center_title_tv.setText("提现说明");
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }
}
