/*
 * Shows a pull-to-refresh list of spec entries fetched from the server, and opens
 * MineOverlyingActivity with the tapped entry's specType. initView binds the views, and initData
 * wires the adapter over the shared datas list before firing the first request. requestServer
 * posts the request, parses the JSON reply into FlowStoreInfo and hands the outcome to mHandler as
 * a message. The handler shows a toast on failure, or calls refreshData to copy the rows into
 * datas when the code is 100.
 */
package com.test.vest.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MineOverlyingActivity;
import com.wellanex.howard.adapter.FlowStoreAdapter;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.flow.FlowStoreInfo;
import com.wellanex.howard.bean.flow.SpecListBean;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FlowStoreFragment_Vest extends BaseFragment {
    private ImageView image_back;
    private TextView center_title_tv;
    private AutoRefreshLayout autorefresh_layout;
    private FlowStoreAdapter adapter;
    /**
     * The adapter and the click listener both read this same list instance, so it is only ever
     * mutated in place, never reassigned.
     */
    private List<SpecListBean> datas = new ArrayList<SpecListBean>();
    private FlowStoreInfo flowStoreInfo;
    /**
     * One Intent is reused for every item click; each click overwrites its target class and its
     * "specType" extra before starting the activity.
     */
    private Intent intent;
    /**
     * Dispatches on msg.what as set by requestServer. Only REQUEST_SUCCESS carries a payload, a
     * FlowStoreInfo in msg.obj; the two failure kinds carry nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 请求error
                case Constant.REQUEST_FAIL:
                    ToastUtil.showToast(getActivity(), "加载数据失败");
                    break;
                // 成功返回数据
                case Constant.REQUEST_SUCCESS:
                    autorefresh_layout.onLoadMoreSuccesse();
                    flowStoreInfo = (FlowStoreInfo) msg.obj;
                    // Only code 100 counts as success. Any other code shows the server's msg and
                    // leaves the rows already shown untouched.
                    if (flowStoreInfo.getCode() == 100) {
                        refreshData();
                    } else {
                        ToastUtil.showToast(getActivity(), flowStoreInfo.getMsg());
                    }
                    break;
                // 解析数据异常
                case Constant.PARSE_ERROR:
                    ToastUtil.showToast(getActivity(), "解析数据错误");
                    break;
            }
        }
    };

    /**
     * The adapter was built over datas, so the list is cleared and refilled in place. Assigning a
     * new list would leave the adapter holding the old rows. Only the first group in
     * getReturnInfo() is shown; an empty or missing list shows no rows.
     */
    private void refreshData() {
        List<SpecListBean> netData = flowStoreInfo.getReturnInfo() == null || flowStoreInfo.getReturnInfo().isEmpty()
                ? new ArrayList<SpecListBean>() : flowStoreInfo.getReturnInfo().get(0);
        datas.clear();
        datas.addAll(netData);
        autorefresh_layout.notifyDataSetChanged();
    }


    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.flow_store_main_fragment, null);
        image_back = (ImageView) view.findViewById(R.id.image_back);
        center_title_tv = (TextView) view.findViewById(R.id.center_title_tv);
        autorefresh_layout = (AutoRefreshLayout) view.findViewById(R.id.autorefresh_layout);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        intent = new Intent();
        image_back.setVisibility(View.GONE);
        center_title_tv.setText("流量超市");
        // Only pull-from-start refresh is enabled, which is why onLoadMore below is empty.
        autorefresh_layout.setRefreshMode(AutoRefreshLayout.RefreshMode.PULL_FROM_START);
        adapter = new FlowStoreAdapter(getActivity(), datas);
        autorefresh_layout.setItemSpacing(UiUtils.dip2px(getActivity(), 1));
        autorefresh_layout.setAdapter(adapter);
        autorefresh_layout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {

            @Override
            public void onRefresh() {
                requestServer();
            }

            @Override
            public void onLoadMore() {

            }

        });
        adapter.setOnMyItemClickListener(new FlowStoreAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                intent.setClass(getActivity(), MineOverlyingActivity.class);
                // position indexes datas directly. It matches the adapter's rows because
                // refreshData refills datas in place and then notifies the layout.
                intent.putExtra("specType", datas.get(position).getSpecType());
                startActivity(intent);
            }
        });
        // First load. Later loads come only from pull-to-refresh.
        requestServer();
    }

    @Override
    public String getPageTitle() {
        // Returns whatever initData wrote into the title view, so this must not be relied on
        // before initData has run.
        return center_title_tv.getText().toString();
    }

    private void requestServer() {
        // With no network the refresh spinner is stopped and nothing is posted to the handler, so
        // no toast appears.
        if (!isNetwork(getActivity())) {
            autorefresh_layout.onRefreshComplete();
            return;
        }
        showProgressDialog("正在加载数据...");
        OkHttpUtils.post().url("https://www.flowapp.example/api/appFlow/findSpecList").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                OLog.d("TAG", "onError:" + e.getMessage());
                // Both callbacks close the dialog and end the refresh before posting, so the UI is
                // reset whatever the outcome.
                cancelProgressDialog();
                autorefresh_layout.onRefreshComplete();
                autorefresh_layout.onLoadMoreError();
                mHandler.sendEmptyMessage(Constant.REQUEST_FAIL);
            }

            @Override
            public void onResponse(String response, int i) {
                OLog.d("TAG", "onResponse:" + response);
                cancelProgressDialog();
                autorefresh_layout.onRefreshComplete();
                try {
                    FlowStoreInfo msg = JSON.parseObject(response, FlowStoreInfo.class);
                    // A null parse result is reported as a parse error rather than sent on, since
                    // the handler casts msg.obj and calls getCode() on it.
                    if (msg == null) {
                        mHandler.sendEmptyMessage(Constant.PARSE_ERROR);
                        return;
                    }
                    Message message = mHandler.obtainMessage();
                    message.what = Constant.REQUEST_SUCCESS;
                    message.obj = msg;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(Constant.PARSE_ERROR);
                }
            }
        });
    }
}
