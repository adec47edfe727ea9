/*
 * Shows a paged, pull-to-refresh list of items about to be drawn, ten per page, and opens a detail
 * screen when an item is tapped. initData wires the adapter, the refresh and load-more listeners
 * and the item click, then requests page 1. requestServer reads the response's status field first
 * and parses the full body into WillOpenInfo only when it is 0; refreshData then clears the list
 * on page 1, appends rows and advances mPage. mPage and mDatas are the paging state shared by the
 * listeners and callbacks.
 */
package com.wellanex.howard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MyOpenDetailActivity;
import com.wellanex.howard.adapter.WillOpenAdapter;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.bean.WillOpenInfo;
import com.wellanex.howard.callback.ListItemClickListener;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 即将开奖Fragment
 */

public class WillOpenFragment extends BaseFragment {
    private ImageView image_back;
    private TextView center_title_tv;
    private AutoRefreshLayout mAutoRefreshLayout;
    private List<WillOpenInfo.DataBean> mDatas = new ArrayList<>();
    private WillOpenAdapter mAdapter;
    /**
     * Next page to request; pull-to-refresh resets it to 1, and each accepted response and each
     * status 99 increments it.
     */
    private int mPage = 1;
    private TextView tv_error;

    @Override
    protected View initView() {
        View findView = View.inflate(getActivity(), R.layout.will_open_main_fragment, null);
        image_back = (ImageView) findView.findViewById(R.id.image_back);
        center_title_tv = (TextView) findView.findViewById(R.id.center_title_tv);
        mAutoRefreshLayout = (AutoRefreshLayout) findView.findViewById(R.id.autorefresh_layout);
        tv_error = (TextView) findView.findViewById(R.id.tv_error);
        image_back.setVisibility(View.GONE);
        center_title_tv.setText("即将开奖");
        return findView;
    }

    @Override
    public String getPageTitle() {
        // Reads back the text set in initView, so it only works after initView has run.
        return center_title_tv.getText().toString();
    }

    @Override
    protected void initData() {
        // Base setup runs before the list is wired.
        super.initData();
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        mAdapter = new WillOpenAdapter(getActivity(), mDatas);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(getActivity(), 5));
        mAutoRefreshLayout.setAdapter(mAdapter);
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes refreshData clear the old rows before appending.
                mPage = 1;
                requestServer();
            }

            @Override
            public void onLoadMore() {
                requestServer();
            }
        });
        mAdapter.setItemClickListener(new ListItemClickListener<WillOpenInfo.DataBean>() {
            @Override
            public void onItemClick(WillOpenInfo.DataBean dataBean) {
                //跳转到详情页面
                Intent mIntent = new Intent(getActivity(), MyOpenDetailActivity.class);
                Bundle mBundle = new Bundle();
                // The detail screen is opened with the nested activity's id and its commodity id,
                // not with the row's own data.
                mBundle.putInt("activityId", dataBean.getActivity().getId());
                mBundle.putInt("commodityId", dataBean.getActivity().getCommodityId());
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
            }
        });
        // First load of page 1 happens only after the listeners are set.
        requestServer();
    }

    /**
     * 请求服务器获取即将开奖列表信息
     */
    private void requestServer() {
        // Offline: stop the refresh spinner and return without a request, leaving mPage unchanged
        // so a retry asks for the same page.
        if (!isNetwork(getActivity())) {
            mAutoRefreshLayout.onRefreshComplete();
            return;
        }
        showProgressDialog("正在加载数据...");
        // The current page number is sent with a fixed page size of 10.
        OkHttpUtils
                .post()
                .url("http://www.app-server.example/hydbWS/json/hydb/commodity_searchOneWillTheLottery.ws")
                .addParams("page", mPage + "")
                .addParams("pageSize", "10")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        OLog.d(WillOpenFragment.class.getSimpleName(), "onError:" + e.getMessage());
                        cancelProgressDialog();
                        mAutoRefreshLayout.onRefreshComplete();
                        // A network failure ends both refresh and load-more so neither indicator
                        // stays active; mPage is not advanced.
                        mAutoRefreshLayout.onLoadMoreError();
                        ToastUtil.showToast(getActivity(), "加载数据失败");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        OLog.d(WillOpenFragment.class.getSimpleName(), "onResponse:" + response);
                        cancelProgressDialog();
                        // The refresh indicator is stopped before parsing, so it ends even if
                        // parsing throws.
                        mAutoRefreshLayout.onRefreshComplete();
                        try {
                            // optInt returns 0 when the field is missing, so such a body takes the
                            // success branch; a body that is not a JSON object throws and lands in
                            // the catch.
                            int status = new JSONObject(response).optInt("status");
                            if (status == 0) {
                                // The full body is parsed into the bean only after status 0 is
                                // confirmed.
                                WillOpenInfo info = JSON.parseObject(response, WillOpenInfo.class);
                                if (info == null) {
                                    ToastUtil.showToast(getActivity(), "加载数据失败");
                                    return;
                                }
                                //刷新数据
                                refreshData(info);
                                OLog.d(WillOpenFragment.class.getSimpleName(), info.toString());
                            } else if (status == 97) {           //参数异常
                                ToastUtil.showToast(getActivity(), "参数异常");

                            } else if (status == 99) {         // 已经是最后一页
                                // Status 99 ends load-more without touching the list, yet mPage
                                // still advances.
                                mAutoRefreshLayout.onLoadMoreFinish();
                                mPage++;

                            } else if (status == 100) {          //服务异常
                                // Any status outside these four cases shows nothing and changes no
                                // state.
                                ToastUtil.showToast(getActivity(), "服务异常");
                            }

                        } catch (Exception e) {
                            // A parse failure leaves the list and mPage unchanged.
                            ToastUtil.showToast(getActivity(), "解析数据失败");
                        }
                    }
                });
    }

    /**
     * 刷新数据
     *
     * @param info
     */
    private void refreshData(WillOpenInfo info) {
        // Example: with mPage 1 and 10 rows returned, the old rows are cleared, the 10 appended
        // and mPage becomes 2; page 3 returning 0 rows finishes load-more, appends nothing and
        // makes mPage 4.
        if (info.getData() != null) {
            if (info.getData().size() > 0) {
                mAutoRefreshLayout.onLoadMoreSuccesse();
            } else {               //服务器暂时没有数据
                if (mPage == 1) { //首页就没有数据
                    // An empty first page hides the list and shows the error text in its place.
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText("暂无开奖信息，敬请期待~");
                    mAutoRefreshLayout.setVisibility(View.GONE);
                } else {       //已经到最后一页
                    tv_error.setVisibility(View.GONE);
                    mAutoRefreshLayout.setVisibility(View.VISIBLE);
                    // An empty later page keeps the list visible and tells the layout there is
                    // nothing more to load.
                    mAutoRefreshLayout.onLoadMoreFinish();
                }
            }
            // Clearing happens for any page-1 result, including an empty one, so a refresh that
            // finds nothing also removes the old rows.
            if (mPage == 1) {
                mDatas.clear();
            }
            mPage++;
            mDatas.addAll(info.getData());
            mAutoRefreshLayout.notifyDataSetChanged();
        } else {         //加载数据失败
            // A missing data list counts as a failed load and does not advance mPage.
            mAutoRefreshLayout.onLoadMoreError();
            ToastUtil.showToast(getContext(), "加载数据失败");
        }
    }
}
