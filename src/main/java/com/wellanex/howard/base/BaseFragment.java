/*
 * Base for the app's fragments. onCreateView returns the view built by initView, initData runs
 * once that view exists, clicks go to widgetClick, and analytics page start and end are reported
 * under getPageTitle. It keeps the context it was attached to and offers a loading dialog and
 * network check like the activity base.
 */
package com.wellanex.howard.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.wellanex.howard.utils.DialogUtils;
import com.wellanex.howard.utils.NetUtil;
import com.wellanex.howard.view.dialog.ProgressCustomDialog;

/**
 * Fragment基类: onCreateView 返回 initView 的视图, 视图创建后调用 initData
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;

    protected ProgressCustomDialog mLoadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored in onAttach, so it is already set when initView and initData run.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whatever initView returns becomes the root view. If it returns null, the fragment has no
        // UI and onViewCreated, and with it initData, is not called.
        return initView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    protected abstract View initView();

    protected void initData() {
    }

    public abstract String getPageTitle();

    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getPageTitle());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageTitle());
    }

    @Override
    public void onDestroy() {
        cancelProgressDialog();
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T viewById(View root, int id) {
        return (T) root.findViewById(id);
    }

    /** 网络是否可用 */
    public boolean isNetwork(Context context) {
        return NetUtil.checkNetWork(context);
    }

    public void showProgressDialog(String msg) {
        cancelProgressDialog();
        // Built on getActivity(), so it must be called while the fragment is attached.
        mLoadingDialog = DialogUtils.CustomProgressDialog.showProgress(getActivity(), msg);
    }

    public void cancelProgressDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }
}
