/*
 * Contract for screens covering data setup, root view, widgets, data loading, page title and
 * widget click handling.
 */
package com.wellanex.howard.core;

import android.view.View;

public interface I_OActivity {


    /**
     * 初始化对象信息
     */
    void initDataFromThread();

    /**
     * 初始化视图
     */
    void setRootView();

    /**
     * 初始化widget
     */
    void initWidget();

    /**
     * 初始化数据
     */
    void initData();

    /**
     * 获取页面标题
     */
    String getPageTitle();

    void widgetClick(View v);
}
