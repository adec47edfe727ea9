/*
 * A single shared helper for browser screens, not an Application subclass. setWebView turns on
 * JavaScript and DOM storage and lays pages out at a wide viewport zoomed out to fit. startHome
 * sends the home-screen intent in a new task, leaving the calling activity unfinished.
 */
package top.norbetia.shopnc.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 浏览器页面的公共操作
 */
public class BaseApplication {

    private static final BaseApplication INSTANCE = new BaseApplication();

    public static BaseApplication get() {
        return INSTANCE;
    }

    /** WebView 通用设置 */
    @SuppressLint("SetJavaScriptEnabled")
    public void setWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /** 回到桌面 */
    public void startHome(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
