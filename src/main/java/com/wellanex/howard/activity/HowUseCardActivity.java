/*
 * Shows a fixed help page on using a dual-card phone. It sets and shows the title, and the back
 * arrow closes the page. getPageTitle reads the title back from the same text view.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;

/**
 * 如何使用双卡手机
 */
public class HowUseCardActivity extends BaseActivity {

    private TextView center_title_tv;
    @Override
    public void setRootView() {
        setContentView(R.layout.mine_how_use_card_activity);
    }



    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        ImageView imageBack=(ImageView)findViewById(R.id.image_back);
         center_title_tv=(TextView)findViewById(R.id.center_title_tv);
        center_title_tv.setText("双卡手机如何使用");
        // Made visible explicitly, so the title shows even if the layout starts with it hidden.
        center_title_tv.setVisibility(View.VISIBLE);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public String getPageTitle() {
        // Valid only after initView has run, since center_title_tv is assigned there.
        return center_title_tv.getText().toString();
    }

}
