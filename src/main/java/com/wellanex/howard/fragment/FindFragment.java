/*
 * Shows a paged list of discovery items fetched from the server, with pull-to-refresh and
 * load-more. mPage holds the next page to request: a refresh resets it to 1, and every response
 * with a non-null list advances it. Page 1 replaces the list, while later pages are appended. The
 * first request is sent from initData, together with a page-visit report that uses the stored user
 * id, or "0" when nobody is logged in.
 */
package com.wellanex.howard.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.FindListAdapter;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.FindInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FindFragment extends BaseFragment {
    private TextView center_title_tv;
    private AutoRefreshLayout mAutoRefreshLayout;
    private FindListAdapter mAdapter;
    private List<FindInfo.ReturnMsgBean> mDatas = new ArrayList<>();
    /**
     * Next page number to request. The value 1 also tells refreshData to replace the list instead
     * of appending to it.
     */
    private int mPage = 1;
    private ImageView image_back;
    private TextView tv_error;

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.main_find_fragment, null);
        image_back = (ImageView) viewById(view, R.id.image_back);
        center_title_tv = (TextView) viewById(view, R.id.center_title_tv);
        mAutoRefreshLayout = (AutoRefreshLayout) viewById(view, R.id.autorefresh_layout);
        tv_error =  (TextView)viewById(view, R.id.tv_error);
        image_back.setVisibility(View.GONE);
        center_title_tv.setText("发现");
        return view;
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    protected void initData() {
        super.initData();
        LoginInfo loginInfo = (LoginInfo) new PreferenceUtils(getActivity()).readObject(Constant.ShareConstant.LOGIN_KEY);
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.PULL_FROM_START);
        mAdapter = new FindListAdapter(getActivity(), mDatas);
        // Spacing of 8 dp converted to pixels for the current screen density.
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(getActivity(), 8));
        mAutoRefreshLayout.setAdapter(mAdapter);
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                mPage = 1;
                requestServer();
            }

            @Override
            public void onLoadMore() {
                // Keeps mPage as is, since the last successful response already advanced it to the
                // next page.
                requestServer();
            }
        });
        // 请求数据
        requestServer();
        // 访问页面统计
        SubmitService.startSubmitService("发现栏目",loginInfo == null ? "0" : loginInfo.getUserId());
    }

    private void requestServer() {
        // Without a network only the refresh indicator is stopped. No toast is shown and mPage is
        // unchanged.
        if (!isNetwork(getActivity())) {
            mAutoRefreshLayout.onRefreshComplete();
            return;
        }
        showProgressDialog("正在加载数据...");
        OkHttpUtils
                .post()
                .url("http://app-server.example/portal/appStateless/queryFindList")
                .addParams("page", mPage + "")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OLog.d(FindListAdapter.class.getSimpleName(), "onError:" + e.getMessage());
                        cancelProgressDialog();
                        mAutoRefreshLayout.onRefreshComplete();
                        mAutoRefreshLayout.onLoadMoreError();
                        ToastUtil.showToast(getActivity(), "加载数据失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d(FindListAdapter.class.getSimpleName(), "onResponse:" + response);
                        cancelProgressDialog();
                        // The refresh indicator stops before parsing, so it ends even when parsing
                        // fails. Code 100 is the only success code. Any other code shows the
                        // server's message. Exceptions thrown inside refreshData are also caught
                        // below and reported as a parse failure.
                        mAutoRefreshLayout.onRefreshComplete();

                        try {
                            FindInfo findInfo = JSON.parseObject(response, FindInfo.class);
                            if (findInfo == null) {
                                ToastUtil.showToast(getActivity(), "加载数据失败");
                                return;
                            }
                            if (findInfo.getCode() == 100) {
                                refreshData(findInfo);
                            } else {
                                ToastUtil.showToast(getActivity(), findInfo.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(getActivity(), "解析数据失败");
                        }
                    }
                });
    }

    private void refreshData(FindInfo findInfo) {
        // A null list counts as a load-more error and leaves mPage as it was, so the next attempt
        // asks for the same page.
        if (findInfo.getReturnMsg() != null) {

            // An empty first page hides the list and shows the "no data" text. An empty later page
            // marks load-more as finished and keeps the list visible.
            if (findInfo.getReturnMsg().size() > 0) {
                mAutoRefreshLayout.onLoadMoreSuccesse();
            } else {
                if (mPage == 1) {
                    tv_error.setVisibility(View.VISIBLE);
                    tv_error.setText("暂无数据~");
                    mAutoRefreshLayout.setVisibility(View.GONE);
                }else {
                    tv_error.setVisibility(View.GONE);
                    mAutoRefreshLayout.setVisibility(View.VISIBLE);
                    mAutoRefreshLayout.onLoadMoreFinish();
                }
            }

            if (mPage == 1) {
                mDatas.clear();
            }
            // mPage advances even when the page is empty. Example: page 1 brings 10 items, so the
            // list is cleared, filled and mPage becomes 2. If page 2 then comes back empty,
            // load-more is marked finished and mPage becomes 3.
            ++mPage;
            mDatas.addAll(findInfo.getReturnMsg());
            mAutoRefreshLayout.notifyDataSetChanged();
        } else {
            mAutoRefreshLayout.onLoadMoreError();
            ToastUtil.showToast(getContext(), "加载数据失败");
        }
    }
}
