/*
 * Lists goods that can be exchanged for points, loaded with PlistUtils.getData after a 500 ms
 * delay. Each load, whether first or from a pull-down, checks the network, shows a progress dialog
 * and then refills the adapter's list in place. Tapping an item opens the detail screen with that
 * ShopInfo as the "bean" extra. onDestroy drops any pending load.
 */
package com.test.vest.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.test.vest.adapter.CreditsExchangeAdapter_Vest;
import com.test.vest.bean.ShopInfo;
import com.test.vest.utils.PlistUtils;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.callback.ListItemClickListener;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CreditsExchangeActivity_Vest extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv;

    private AutoRefreshLayout mAutoRefreshLayout;
    private CreditsExchangeAdapter_Vest adapter;
    /**
     * The adapter holds this same list, so refreshData clears and refills it rather than replacing
     * it.
     */
    private List<ShopInfo> mDatas = new ArrayList<>();

    private TextView tv_error;

    /**
     * Created on the main thread, so posted loads run there and may touch views.
     */
    private Handler mHandler = new Handler();

    @Override
    public void setRootView() {
        setContentView(R.layout.home_credits_exchange_activity_vest);
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void initWidget() {
        initView();
        requestParams();
    }

    private void initView(){
        image_back = findViewById(R.id.image_back);
        center_title_tv = findViewById(R.id.center_title_tv);
        mAutoRefreshLayout = findViewById(R.id.autorefresh_layout);
        tv_error = findViewById(R.id.tv_error);

        center_title_tv.setText("积分兑换");
        image_back.setOnClickListener(this);


        // A view keeps only its last click listener, so this one, which calls finish, replaces the
        // one set above.
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only pull-down refresh is enabled, which is why onLoadMore does nothing.
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.PULL_FROM_START);
        adapter = new CreditsExchangeAdapter_Vest(this,  mDatas);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(this, 10));
        mAutoRefreshLayout.setAdapter(adapter);

        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                requestParams();
            }

            @Override
            public void onLoadMore() { }
        });

        adapter.setItemClickListener(new ListItemClickListener<ShopInfo>() {
            @Override
            public void onItemClick(ShopInfo shopInfo) {
                Intent intent = new Intent(CreditsExchangeActivity_Vest.this, ExchangeShopDetail_Vest.class);
                intent.putExtra("bean", shopInfo);
                startActivity(intent);
            }

        });
    }


    /**
     * 延迟加载商品数据
     */
    private void requestParams() {
            // When offline, the refresh spinner is stopped and the old list kept, and no dialog
            // appears.
            if(!isNetwork(this)){
                mAutoRefreshLayout.onRefreshComplete();
                return;
            }

            showProgressDialog();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<ShopInfo> listInfo = PlistUtils.getData(CreditsExchangeActivity_Vest.this);

                    // The spinner and dialog end before refreshData runs, so they stop even when
                    // the load returns null.
                    mAutoRefreshLayout.onRefreshComplete();
                    cancelProgressDialog();

                    refreshData(listInfo);
                }
            }, 500);
    }

    //刷新数据
    private void refreshData(List<ShopInfo> list){
        // On a null result the previous items stay on screen.
        if(list == null){
            ToastUtil.showToast(this, "加载数据失败");
            return;
        }

        mDatas.clear();
        mDatas.addAll(list);

        adapter.notifyDataSetChanged();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes a load still waiting on its 500 ms delay so it cannot run after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
