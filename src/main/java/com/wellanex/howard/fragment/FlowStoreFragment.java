/*
 * Shows the flow-store list. One POST fetches the spec list, and the network callback parses the
 * body and passes the result to mHandler as a message. The handler then swaps the parsed specs
 * into datas, the list the adapter was built with. Pull-down refresh repeats the same request, and
 * load-more does nothing. Tapping a row opens MineOverlyingActivity with that row's spec type.
 * initData and getPageTitle use the views found in initView, so initView must have run first.
 */
package com.wellanex.howard.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FlowStoreFragment extends BaseFragment {
    private ImageView image_back;
    private TextView center_title_tv;
    private AutoRefreshLayout autorefresh_layout;
    /**
     * One Intent is reused for every item click; each click sets its target class and overwrites
     * the specType extra from the previous click.
     */
    private Intent intent;
    private FlowStoreInfo flowStoreInfo;
    /**
     * Passed to the adapter at construction and indexed by the click listener, so refreshData
     * clears and refills it instead of replacing it.
     */
    private List<SpecListBean> datas=new ArrayList<>();
    private FlowStoreAdapter adapter;

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.flow_store_main_fragment, null);
        image_back= (ImageView) view.findViewById(R.id.image_back);
        center_title_tv= (TextView) view.findViewById(R.id.center_title_tv);
        autorefresh_layout= (AutoRefreshLayout) view.findViewById(R.id.autorefresh_layout);


        image_back.setVisibility(View.GONE);
        center_title_tv.setText("流量超市");
        return view;
    }

    @Override
    public String getPageTitle() {
        // Reads the title back from the view, so it returns 流量超市 only after initView has set that
        // text.
        return center_title_tv.getText().toString();
    }

    @Override
    protected void initData() {
        super.initData();
        intent=new Intent();
        // Only pull-from-start is enabled, which matches the empty onLoadMore below.
        autorefresh_layout.setRefreshMode(AutoRefreshLayout.RefreshMode.PULL_FROM_START);
        adapter = new FlowStoreAdapter(getActivity(),datas);
        autorefresh_layout.setItemSpacing(UiUtils.dip2px(getActivity(),1));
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
            public void onItemClick(View v, int position) {
                intent.setClass(getActivity(), MineOverlyingActivity.class);
                // position indexes datas directly, so it must match the adapter's row order over
                // the same list.
                intent.putExtra("specType",datas.get(position).getSpecType());
                startActivity(intent);
            }
        });
        // The first load on open takes the same path as a pull-down refresh.
        requestServer();
    }

    private void requestServer() {
        // Without a network, the pull indicator is stopped and no request or progress dialog is
        // started.
        if (!isNetwork(getActivity())){
            autorefresh_layout.onRefreshComplete();
            return;
        }
        showProgressDialog("正在加载数据...");
        OkHttpUtils
                .post()
                .url("http://www.flowshop.example/shop/appFlow/findSpecList")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                        // Every outcome dismisses the progress dialog and stops the refresh
                        // indicator before the handler reports the result.
                        cancelProgressDialog();
                        autorefresh_layout.onRefreshComplete();
                        autorefresh_layout.onLoadMoreError();
                        mHandler.sendEmptyMessage(Constant.REQUEST_FAIL);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        cancelProgressDialog();
                        autorefresh_layout.onRefreshComplete();
                        try {
                            // A thrown parse error and a null result both end in PARSE_ERROR. A
                            // parsed body goes to the handler as message.obj, so the UI update
                            // happens in handleMessage rather than in this callback.
                            FlowStoreInfo info  = JSON.parseObject(response, FlowStoreInfo.class);
                            if (info == null) {
                                mHandler.sendEmptyMessage(Constant.PARSE_ERROR);
                                return;
                            }
                            Message message = mHandler.obtainMessage();
                            message.what = Constant.REQUEST_SUCCESS;
                            message.obj = info;
                            mHandler.sendMessage(message);
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(Constant.PARSE_ERROR);
                        }
                    }
                });
    }

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case Constant.REQUEST_FAIL:
                    ToastUtil.showToast(getActivity(), "加载数据失败");
                    break;
                case Constant.REQUEST_SUCCESS:
                    autorefresh_layout.onLoadMoreSuccesse();
                    flowStoreInfo = (FlowStoreInfo) msg.obj;
                    // A body that parsed still counts as a failure unless its code is 100; any
                    // other code shows the server's msg and keeps the current list.
                    if (flowStoreInfo.getCode() == 100) {//成功
                        refreshData();
                    } else {
                        ToastUtil.showToast(getActivity(), flowStoreInfo.getMsg());
                    }
                    break;
                case Constant.PARSE_ERROR:
                    ToastUtil.showToast(getActivity(), "解析数据错误");
                    break;
            }
        }
    };

    private void refreshData() {
        // returnInfo is a list whose first element is the spec list, and a missing or empty
        // returnInfo empties the screen. Example: returnInfo [[a,b]] leaves datas as [a,b].
        List<SpecListBean>  data=flowStoreInfo.getReturnInfo() == null || flowStoreInfo.getReturnInfo().isEmpty()
                ? new ArrayList<SpecListBean>() : flowStoreInfo.getReturnInfo().get(0);
        datas.clear();
        datas.addAll(data);
        autorefresh_layout.notifyDataSetChanged();
    }
}
