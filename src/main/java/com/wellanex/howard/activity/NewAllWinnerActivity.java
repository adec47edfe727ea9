/*
 * Shows a paged list of draw winners with pull-to-refresh and load-more, and opens the detail
 * screen for a tapped entry. mPage is the next page to request: refresh resets it to 1, every
 * successful page with a non-null list increments it, and requestServer posts it with a page size
 * of 20. Each reply carries a status field. Status 0 has the page parsed into WinnerInfo and
 * merged into mDatas by refreshData; the other handled statuses tell the layout that loading
 * failed or finished.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.NewAllWinnerAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.bean.flow.WinnerInfo;
import com.wellanex.howard.callback.ListItemClickListener;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class NewAllWinnerActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;
    private Intent intent;
    /**
     * Rows shown by the adapter; they are cleared only when page 1 returns data, and later pages
     * are appended.
     */
    private List<WinnerInfo.DataBean> mDatas = new ArrayList<>();
    private AutoRefreshLayout mAutoRefreshLayout;
    private NewAllWinnerAdapter adapter;
    /**
     * Next page to request, starting at 1.
     */
    private int mPage = 1;
    private TextView tv_error;


    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_luckdraw_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
    }

    @Override
    public void initWidget() {
        initView();
        requestServer();
    }


    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        mAutoRefreshLayout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);
        tv_error = (TextView) findViewById(R.id.tv_error);

        center_title_tv.setText("开奖公告");
        image_back.setOnClickListener(this);

        // This listener replaces the one set just above, since a View keeps a single click
        // listener, so back simply finishes.
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // BOTH enables pull-down refresh and load-more; refresh restarts from page 1, while
        // load-more requests whatever mPage currently holds.
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        adapter = new NewAllWinnerAdapter(this, mDatas);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(this, 5));
        mAutoRefreshLayout.setAdapter(adapter);
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                mPage = 1;
                requestServer();
            }

            @Override
            public void onLoadMore() {
                requestServer();
            }
        });
        adapter.setItemClickListener(new ListItemClickListener<WinnerInfo.DataBean>() {
            @Override
            public void onItemClick(WinnerInfo.DataBean data) {
                // The detail screen receives the entry's id as activityId plus its commodityId;
                // the shared intent is reused, and each tap overwrites these two extras.
                intent.setClass(NewAllWinnerActivity.this,MyOpenDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("activityId", data.getId());
                bundle.putInt("commodityId", data.getCommodityId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    private void requestServer() {
        // Without a network the refresh indicator is stopped and no request is sent, so mPage is
        // unchanged.
        if (!isNetwork(this)) {
            mAutoRefreshLayout.onRefreshComplete();
            return;
        }
        showProgressDialog("正在加载数据...");
        OkHttpUtils
                .post()
                .url("http://www.flowshop.example/hydbWS/json/hydb/activity_searchAllWin.ws")
                .addParams("page", "" + mPage)
                .addParams("pageSize", "20")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        OLog.d(NewAllWinnerActivity.class.getSimpleName(), "onError:" + e.getMessage());
                        cancelProgressDialog();
                        // Both the refresh and load-more indicators are ended and mPage is kept,
                        // so the next pull or scroll retries the same page.
                        mAutoRefreshLayout.onRefreshComplete();
                        mAutoRefreshLayout.onLoadMoreError();
                        ToastUtil.showToast(NewAllWinnerActivity.this, "加载数据失败");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        OLog.d(NewAllWinnerActivity.class.getSimpleName(), "onResponse:" + response);
                        cancelProgressDialog();
                        mAutoRefreshLayout.onRefreshComplete();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Status 0 means data, 97 and 100 are reported as errors, and 99 means
                            // nothing more to load; any other status only ends the refresh.
                            int status = jsonObject.optInt("status");
                            if (status == 0) {
                                // The status is read with org.json first, and the full body is
                                // parsed into WinnerInfo only when it is 0.
                                WinnerInfo winnerInfo = JSON.parseObject(response, WinnerInfo.class);
                                if (winnerInfo == null) {
                                    ToastUtil.showToast(NewAllWinnerActivity.this, "加载数据失败");
                                    return;
                                }
                                refreshData(winnerInfo);
                                OLog.d(NewAllWinnerActivity.class.getSimpleName(), winnerInfo.toString());
                            } else if (status == 97) {
                                mAutoRefreshLayout.onLoadMoreError();
                                ToastUtil.showToast(NewAllWinnerActivity.this, "参数异常");
                            } else if (status == 99) {
                                //没有数据可以加载了
                                mAutoRefreshLayout.onLoadMoreFinish();
                                mPage++;
                            } else if (status == 100) {
                                mAutoRefreshLayout.onLoadMoreError();
                                ToastUtil.showToast(NewAllWinnerActivity.this, "服务异常");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(NewAllWinnerActivity.this, "解析数据失败");
                        }
                    }
                });
    }

    /**
     * When the list is non-null, a non-empty page 1 replaces mDatas, an empty page 1 hides the
     * list behind an empty-state message, and an empty later page marks load-more finished. In
     * every non-null case mPage advances and the items are appended: page 1 with 20 rows leaves 20
     * rows and mPage 2, so the next load-more asks for page 2. A null list is treated as a failed
     * load, and mPage stays.
     */
    private void refreshData(WinnerInfo entity) {
        if (entity.getData() != null) {
            if (entity.getData().size() > 0) {
                if (mPage == 1) {
                    //刷新到第一页，删除原有数据
                    mDatas.clear();
                }
                mAutoRefreshLayout.onLoadMoreSuccesse();
            } else {
                if (mPage == 1) {
                    tv_error.setVisibility(View.VISIBLE);
                    mAutoRefreshLayout.setVisibility(View.GONE);
                    tv_error.setText("暂无最新揭晓记录，敬请期待~");
                } else {
                    tv_error.setVisibility(View.GONE);
                    mAutoRefreshLayout.setVisibility(View.VISIBLE);
                    mAutoRefreshLayout.onLoadMoreFinish();
                }
            }
            mPage++;
            mDatas.addAll(entity.getData());
            mAutoRefreshLayout.notifyDataSetChanged();
        } else {
            mAutoRefreshLayout.onLoadMoreError();
            ToastUtil.showToast(NewAllWinnerActivity.this, "加载数据失败");
        }
    }


    @Override
    public String getPageTitle() {
        // No title is supplied for this screen.
        return null;
    }
}
