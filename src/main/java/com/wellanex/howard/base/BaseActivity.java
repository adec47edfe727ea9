/*
 * Base for the app's screens. onCreate records the activity in a static list and runs the three
 * setup hooks; clicks are routed to widgetClick; page start and end are reported to analytics
 * under getPageTitle. When an activity stops while the app is no longer in the foreground, a
 * "useApp" report is started through SubmitService. It also provides a single loading dialog, a
 * network check, a way to finish every tracked activity, and a customer-service launcher with a
 * storage permission step.
 */
package com.wellanex.howard.base;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.umeng.analytics.MobclickAgent;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.core.I_OActivity;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.DialogUtils;
import com.wellanex.howard.utils.NetUtil;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.dialog.ProgressCustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类: onCreate 依次调用 setRootView、initData、initWidget
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, I_OActivity {

    /** 当前打开的Activity, 按打开顺序 */
    public static List<BaseActivity> mActivitys = new ArrayList<>();

    /**
     * Holds at most one dialog, because showing a new one cancels the old one first.
     */
    protected ProgressCustomDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OLog.state(getClass().getSimpleName(), "---------onCreate");
        // Added before the hooks run and removed in onDestroy, so the list holds every activity
        // that has been created and not yet destroyed.
        mActivitys.add(this);
        // Subclasses can rely on this order: content view first, then data, then widgets that may
        // use both.
        setRootView();
        initData();
        initWidget();
    }

    @Override
    public void initDataFromThread() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initWidget() {
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after initWidget, so getPageTitle may read views set up there.
        MobclickAgent.onPageStart(getPageTitle());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageTitle());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 切到后台时上报本次使用时长
        if (!BaseApplication.getApplication().isAppOnForeground()) {
            LoginInfo loginInfo = (LoginInfo) new PreferenceUtils(this).readObject(Constant.ShareConstant.LOGIN_KEY);
            // When no login info is stored, the user id sent is "0".
            SubmitService.startSubmitService("useApp", loginInfo == null ? "0" : loginInfo.getUserId());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so the dialog is not left on a destroyed window.
        cancelProgressDialog();
        mActivitys.remove(this);
        OLog.state(getClass().getSimpleName(), "---------onDestroy");
        super.onDestroy();
    }

    /** 网络是否可用 */
    public boolean isNetwork(Context context) {
        return NetUtil.checkNetWork(context);
    }

    public void showProgressDialog() {
        showProgressDialog("正在加载数据...");
    }

    public void showProgressDialog(String msg) {
        cancelProgressDialog();
        mLoadingDialog = DialogUtils.CustomProgressDialog.showProgress(this, msg);
    }

    public void cancelProgressDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }

    /** 关闭所有Activity */
    public void killAll() {
        // Iterates over a copy, so the loop is unaffected if the list changes while activities
        // finish.
        for (BaseActivity activity : new ArrayList<>(mActivitys)) {
            activity.finish();
        }
        mActivitys.clear();
    }

    /** 在线客服: 无存储权限时先申请(请求码1) */
    protected void conversationWrapper(LoginInfo loginInfo) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // On this path the chat is not opened; only the permission request with code 1 is
            // made.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            startActivity(new MQIntentBuilder(this)
                    .setCustomizedId(loginInfo == null ? "0" : loginInfo.getUserPhone()).build());
        }
    }

    /** 内存不足时是否需要释放资源 (界面隐藏不算) */
    protected boolean isLevelRelease(int level) {
        // For example, TRIM_MEMORY_UI_HIDDEN (20) is above RUNNING_LOW (10) yet gives false, while
        // TRIM_MEMORY_BACKGROUND (40) gives true.
        return level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW && level != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN;
    }
}
