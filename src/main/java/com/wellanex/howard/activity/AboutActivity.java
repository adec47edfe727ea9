/*
 * Shows a static about page whose title is set in code and whose back arrow closes the screen.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity{
    private ImageView image_back;
    private TextView center_title_tv;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_about_activity);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }
    @Override
    public String getPageTitle() {
        // Reads the title text that initView sets, so it needs initWidget to have run first.
        return center_title_tv.getText().toString();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        center_title_tv.setText("关于");
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
    }
}
