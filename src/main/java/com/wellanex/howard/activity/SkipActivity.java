/*
 * Sends the user straight to the system Wi‑Fi settings screen and closes itself, so none of its
 * own layout is ever shown.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.provider.Settings;

import com.wellanex.howard.base.BaseActivity;

/**
 * 去连接WiFi: 跳到系统WiFi设置, 连接设备的WiFi
 */
public class SkipActivity extends BaseActivity {

    /**
     * No content view is set because initWidget finishes the activity before it could be seen.
     */
    @Override
    public void setRootView() {
    }

    @Override
    public void initWidget() {
        super.initWidget();
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        finish();
    }

    @Override
    public String getPageTitle() {
        return "连接WiFi";
    }
}
