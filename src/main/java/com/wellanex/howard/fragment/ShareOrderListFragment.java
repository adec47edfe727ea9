/*
 * Shows a paged, pull-to-refresh list of shared-order posts fetched from the server by page
 * number, plus a title-bar button that leads to posting one. initView builds the title bar and
 * list container, and initData wires the adapter, the refresh and load-more listeners and the
 * button, then fires the first request. Both refresh paths go through requestServer, whose
 * callback parses the JSON and passes successful results to refreshData, which appends rows and
 * advances mPage. mPage and mDatas are the paging state shared by the listeners and callbacks: a
 * refresh resets mPage to 1 so the next success replaces the list instead of extending it.
 */
package com.wellanex.howard.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.LuckDrawActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.ShareOrderListActivity;
import com.wellanex.howard.adapter.ShareOrderAdapter;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.ShareOrderInfo;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.ClickUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 晒单列表的fragment
 */

public class ShareOrderListFragment extends BaseFragment {
    private ImageView image_back;
    private TextView center_title_tv;
    private TextView right_title_tv;
    private AutoRefreshLayout mAutoRefreshLayout;
    private ShareOrderAdapter adapter;
    /**
     * Backing list handed to the adapter in initData; refreshData clears and appends to this same
     * instance before notifying the layout.
     */
    private List<ShareOrderInfo.ReturnInfoBean> mDatas = new ArrayList<>();
    /**
     * Next page to request, starting at 1; pull-to-refresh resets it and each response with a
     * non-null list increments it, so load-more asks for the following page.
     */
    private int mPage = 1;
    /**
     * Cached login record; null means logged out, and the analytics calls then send the user id
     * "0".
     */
    private LoginInfo loginInfo;
    private TextView tv_error;

    @Override
    protected View initView() {
        View findView = View.inflate(getActivity(), R.layout.home_share_order_list_activity, null);
        image_back = viewById(findView, R.id.image_back);
        center_title_tv = viewById(findView, R.id.center_title_tv);
        right_title_tv = viewById(findView, R.id.right_title_tv);
        mAutoRefreshLayout = viewById(findView, R.id.autorefresh_layout);
        tv_error = viewById(findView, R.id.tv_error);
        image_back.setVisibility(View.GONE);
        center_title_tv.setText("晒单分享");
        // setCompoundDrawables draws nothing unless bounds are set, so the bounds are taken from
        // the drawable's minimum size before it is placed above the text.
        Drawable drawable = getResources().getDrawable(R.drawable.shareorder_top);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        right_title_tv.setCompoundDrawables(null, drawable, null, null);
        right_title_tv.setPadding(UiUtils.dip2px(10), UiUtils.dip2px(5), UiUtils.dip2px(10), 0);
        right_title_tv.setText("我要晒单");
        right_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        right_title_tv.setVisibility(View.VISIBLE);
        return findView;
    }

    @Override
    public String getPageTitle() {
        // Reads back the text set in initView, so it only works after initView has run.
        return center_title_tv.getText().toString();
    }

    @Override
    protected void initData() {
        // Read once here for the analytics call at the end of this method; checkIsLogin reads it
        // again at click time so a login done later is seen.
        loginInfo = (LoginInfo) new PreferenceUtils(getActivity()).readObject(Constant.ShareConstant.LOGIN_KEY);
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        adapter = new ShareOrderAdapter(getActivity(), mDatas);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(getActivity(), 5));
        mAutoRefreshLayout.setAdapter(adapter);
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes refreshData clear the old rows before appending the
                // fresh ones.
                mPage = 1;
                requestServer();
            }

            @Override
            public void onLoadMore() {
                // Load-more reuses mPage as already advanced by the last successful response.
                requestServer();
            }
        });
        right_title_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isFastDoubleClick(view.getId(), 2000)) {           //防止双击事件
                    Intent intent = new Intent();
                    if (checkIsLogin()) {
                        //已登录, 跳转到LuckDrawActivity
                        intent.setClass(getActivity(), LuckDrawActivity.class);
                        intent.putExtra("requestType", LuckDrawActivity.WING_DRAW_CODE);
                        // Request code 106 is matched in onActivityResult to switch MainActivity
                        // to its home tab when posting succeeds.
                        startActivityForResult(intent, 106);
                    } else {
                        //未登录, 跳转到登录页面
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    // Logged for each accepted click, whether it led to the post screen or to
                    // login, using the loginInfo just refreshed by checkIsLogin.
                    SubmitService.startSubmitService("我要晒单", loginInfo == null ? "0" : loginInfo.getUserId());
                }
            }
        });
        // First load of page 1 happens only after the listeners are set.
        requestServer();
        SubmitService.startSubmitService("晒单栏目", loginInfo == null ? "0" : loginInfo.getUserId());
    }

    /**
     * 检查是否登录
     */
    private boolean checkIsLogin() {
        // Overwrites the cached field on each call, so loginInfo follows the latest stored state.
        loginInfo = (LoginInfo) new PreferenceUtils(getActivity()).readObject(Constant.ShareConstant.LOGIN_KEY);
        return loginInfo != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled post screen does nothing; only an OK result with the matching request code
        // switches tabs.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 106) {
                //跳转到晒单页面 并且晒单成功
                ((MainActivity) getActivity()).setSelectedHome();
            }
        }

    }

    private void requestServer() {
        // Offline: stop the refresh spinner and return without a request, leaving mPage unchanged
        // so a retry asks for the same page.
        if (!isNetwork(getActivity())) {
            mAutoRefreshLayout.onRefreshComplete();
            return;
        }
        // Each callback path below cancels this dialog.
        showProgressDialog("正在加载数据...");
        // Only the page number is sent, as a string form parameter; no page size is given.
        OkHttpUtils
                .post()
                .url("http://www.app-server.example/app/hydbVisit/getUserLuckDrawList")
                .addParams("page", mPage + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OLog.d(ShareOrderListActivity.class.getSimpleName(), "onError:" + e.getMessage());
                        cancelProgressDialog();
                        mAutoRefreshLayout.onRefreshComplete();
                        // A network failure ends both refresh and load-more so neither indicator
                        // stays active; mPage is not advanced, so a retry reloads the same page.
                        mAutoRefreshLayout.onLoadMoreError();
                        ToastUtil.showToast(getActivity(), "加载数据失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d(ShareOrderListActivity.class.getSimpleName(), "onResponse:" + response);
                        cancelProgressDialog();
                        // The refresh indicator is stopped before parsing, so it ends even if
                        // parsing throws.
                        mAutoRefreshLayout.onRefreshComplete();
                        try {
                            ShareOrderInfo info = JSON.parseObject(response,
                                    ShareOrderInfo.class);
                            if (info == null) {
                                ToastUtil.showToast(getActivity(), "加载数据失败");
                                return;
                            }
                            // Code 100 is treated as success; any other code shows the server's
                            // message and leaves mPage unchanged.
                            if (info.getCode() == 100) {
                                refreshData(info);
                            } else {
                                ToastUtil.showToast(getActivity(), info.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(getActivity(), "解析数据失败");
                        }
                    }
                });
    }

    /**
     * Example: with mPage 1 and 8 rows returned, the old rows are cleared, the 8 appended and
     * mPage becomes 2; a later page with 0 rows finishes load-more, appends nothing and still
     * increments mPage.
     */
    private void refreshData(ShareOrderInfo info) {
        if (info.getReturnInfo() != null) {
            if (info.getReturnInfo().size() > 0) {
                if (mPage == 1) {
                    mDatas.clear();
                }
                mAutoRefreshLayout.onLoadMoreSuccesse();
            } else {
                if (mPage == 1) { //首页就没有数据
                    // An empty first page hides the list and shows the error text in its place.
                    tv_error.setVisibility(View.VISIBLE);
                    mAutoRefreshLayout.setVisibility(View.GONE);
                    tv_error.setText("暂无更多晒单信息，快去晒单吧~");

                } else {
                    // An empty later page keeps the list visible and tells the layout there is
                    // nothing more to load.
                    tv_error.setVisibility(View.GONE);
                    mAutoRefreshLayout.setVisibility(View.VISIBLE);
                    mAutoRefreshLayout.onLoadMoreFinish();
                }
            }
            mPage++;
            mDatas.addAll(info.getReturnInfo());
            mAutoRefreshLayout.notifyDataSetChanged();
        } else {
            // A missing list counts as a failed load and does not advance mPage.
            mAutoRefreshLayout.onLoadMoreError();
            ToastUtil.showToast(getActivity(), "加载数据失败");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter releases its bitmaps before the reference is dropped; it is created in
        // initData.
        adapter.reloadBitmapResours();
        adapter = null;
    }

}
