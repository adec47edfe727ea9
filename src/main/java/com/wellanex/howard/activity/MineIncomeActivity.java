/*
 * Shows the user's earnings in a paged, pull-to-refresh list. Each request posts the saved user
 * id, token and current page. A success code advances the page and rebuilds the adapter's list as
 * two entries: a header of six summary values, and a body holding every income item gathered so
 * far. Pull-to-refresh resets the page to 1 and empties the gathered items before requesting,
 * while load-more just requests the current page. After each reply the refresh layout is told
 * whether more items arrived, none did, or loading failed.
 */
package com.wellanex.howard.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.IncomeMainAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.IncomeInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.templet.TempletEntity;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

//我的收益
public class MineIncomeActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;
    private AutoRefreshLayout mAutoRefreshLayout;
    private IncomeMainAdapter adapter;
    /**
     * The adapter shares this instance, and refreshData clears and refills it rather than
     * replacing it.
     */
    private List<TempletEntity> templetList = new ArrayList<>();
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;
    private List<String> headDatas = new ArrayList<>();
    private TempletEntity headEntity, bodyEntity;
    /**
     * Items from successive pages build up here and are cleared only on pull-to-refresh, so the
     * body shows pages 1 through n.
     */
    private List<IncomeInfo.ReturnInfoBean.IncomeBean> mDatas = new ArrayList<>();
    /**
     * The next page to request. It starts at 1 and rises only on a success code: after the first
     * load it is 2, so load-more sends 2.
     */
    private int mPage = 1;
    private IncomeInfo incomeInfo;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_income_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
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
        image_back.setOnClickListener(this);
        center_title_tv.setText("我的收益");

        mAutoRefreshLayout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        adapter = new IncomeMainAdapter(this, templetList);
        // The 1dp item spacing is converted to pixels for the current screen density.
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(this, 1.0F));
        mAutoRefreshLayout.setAdapter(adapter);

        // Pull-to-refresh reloads from page 1; load-more sends the current mPage.
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                mPage = 1;
                mDatas.clear();
                requestServer();
            }

            @Override
            public void onLoadMore() {
                requestServer();
            }
        });
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }

    private void requestServer() {
        OkHttpUtils.post().url("https://www.flowapp.example/api/appNewUser/userEarnings").addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .addParams("page", "" + mPage)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("TAG", "onError:" + e.getMessage());
                // On a network error both the refresh and the load-more states are ended, and the
                // page number stays unchanged.
                mAutoRefreshLayout.onRefreshComplete();
                mAutoRefreshLayout.onLoadMoreError();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("TAG", "onResponse:" + response);
                // The refresh indicator is stopped on every response, before any parsing.
                mAutoRefreshLayout.onRefreshComplete();
                try {
                    incomeInfo = JSON.parseObject(response, IncomeInfo.class);
                    // A null parse result throws here and is handled by the catch below as a parse
                    // failure.
                    switch (incomeInfo.getCode()) {
                        case 100:
                            // The page advances before refreshData runs, even when that page turns
                            // out to be empty.
                            mPage++;
                            refreshData();
                            break;
                        default:
                            ToastUtil.showToast(MineIncomeActivity.this, incomeInfo.getMsg());
                            break;
                    }
                } catch (Exception e) {
                    // This catch also covers exceptions from refreshData, marking load-more as
                    // failed.
                    mAutoRefreshLayout.onLoadMoreError();
                    ToastUtil.showToast(MineIncomeActivity.this, "解析数据失败");
                }
            }
        });
    }

    private void refreshData() {
        // A null or empty returnInfo marks load-more as failed and leaves the current list
        // untouched.
        if (incomeInfo.getReturnInfo() != null && incomeInfo.getReturnInfo().size() > 0) {
            templetList.clear();
            headDatas.clear();
            // The six header values are added in a fixed order, and gold is turned into text by
            // string concatenation.
            headDatas.add(incomeInfo.getReturnInfo().get(0).getRedPacket());
            headDatas.add(incomeInfo.getReturnInfo().get(0).getDealSumS());
            headDatas.add(incomeInfo.getReturnInfo().get(0).getDealSumDay());
            headDatas.add(incomeInfo.getReturnInfo().get(0).getGold() + "");
            headDatas.add(incomeInfo.getReturnInfo().get(0).getGoldSum());
            headDatas.add(incomeInfo.getReturnInfo().get(0).getGoldSumDay());
            // The header and body entities differ only in their second argument (9 versus 6) and
            // their data list.
            headEntity = new TempletEntity(1, 9, headDatas);

            // A non-empty item list counts as load-more success, an empty one as finished, and a
            // null one as an error with a toast.
            if (incomeInfo.getReturnInfo().get(0).getRedpacketList() != null) {
                if (incomeInfo.getReturnInfo().get(0).getRedpacketList().size() > 0)
                    mAutoRefreshLayout.onLoadMoreSuccesse();
                else
                    mAutoRefreshLayout.onLoadMoreFinish();
            } else {
                mAutoRefreshLayout.onLoadMoreError();
                ToastUtil.showToast(this, "解析数据失败");
            }

            if (incomeInfo.getReturnInfo().get(0).getRedpacketList() != null)
                mDatas.addAll(incomeInfo.getReturnInfo().get(0).getRedpacketList());
            // The body is rebuilt on every reply, wrapping the same accumulated mDatas list.
            bodyEntity = new TempletEntity(1, 6, mDatas);

            templetList.add(headEntity);
            templetList.add(bodyEntity);
            // The change is signalled through the refresh layout, which wraps the adapter set in
            // initView.
            mAutoRefreshLayout.notifyDataSetChanged();
        } else {
            mAutoRefreshLayout.onLoadMoreError();
            ToastUtil.showToast(this, "解析数据失败");
        }
    }
}
