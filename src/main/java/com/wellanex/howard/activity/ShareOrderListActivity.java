/*
 * Shows a paged list of shared posts fetched from the server in a pull-to-refresh list. mPage
 * holds the next page to ask for: pull-down resets it to 1, load-more keeps it, and refreshData
 * advances it after each response whose list is non-null. requestServer posts that page, and a
 * response with code 100 goes to refreshData, which clears the list on page 1, appends the items
 * and notifies the layout. The top-right button opens LuckDrawActivity when a saved login exists,
 * or the login screen when it does not. A RESULT_OK reply to that launch closes this screen.
 */
package com.wellanex.howard.activity;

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
import com.wellanex.howard.adapter.ShareOrderAdapter;
import com.wellanex.howard.base.BaseActivity;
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

public class ShareOrderListActivity extends BaseActivity{
    private ImageView image_back;
    private TextView center_title_tv;
    private TextView right_title_tv;
    private AutoRefreshLayout mAutoRefreshLayout;
    private TextView tv_error;
    /**
     * The adapter is built over this same list, so it is only changed in place (clear and addAll)
     * and never reassigned.
     */
    private List<ShareOrderInfo.ReturnInfoBean> mDatas = new ArrayList<>();
    /**
     * Page number sent as the "page" parameter; it starts at 1 and each non-null result moves it
     * up by one.
     */
    private int mPage = 1;
    private ShareOrderAdapter adapter;
    /**
     * Read from preferences in initData and read again on every share click by checkIsLogin; null
     * means no saved login.
     */
    private LoginInfo loginInfo;




    @Override
    public void setRootView() {
        setContentView(R.layout.home_share_order_list_activity);
    }


    @Override
    public String getPageTitle() {
        // Reads the title view, so it only has a value after initView has set the text.
        return center_title_tv.getText().toString();
    }

    @Override
    public void initData() {
        loginInfo = (LoginInfo) new PreferenceUtils(this).readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        // initView must run first because requestServer and its callbacks use mAutoRefreshLayout.
        initView();
        //请求数据
        requestServer();
    }



    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        mAutoRefreshLayout=(AutoRefreshLayout)findViewById(R.id.autorefresh_layout);
        tv_error=(TextView)findViewById(R.id.tv_error);
        center_title_tv.setText("晒单分享");

        Drawable drawable= getResources().getDrawable(R.drawable.shareorder_top);
        // setCompoundDrawables draws a drawable only at the bounds it already has, so the bounds
        // are set to its intrinsic minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        right_title_tv.setCompoundDrawables(null,drawable,null,null); //设置上方图标
        // 10dp on the sides and 5dp on top with no bottom padding, converted to pixels.
        right_title_tv.setPadding(UiUtils.dip2px(10),UiUtils.dip2px(5),UiUtils.dip2px(10),0);
        right_title_tv.setText("我要晒单");
        right_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        right_title_tv.setVisibility(View.VISIBLE);
        image_back.setOnClickListener(this);
        // This listener replaces the one set on the line above, so the back arrow just finishes
        // the activity.
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        adapter=new ShareOrderAdapter(this,mDatas);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(this,5));
        mAutoRefreshLayout.setAdapter(adapter);
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                // Pull-down sets the page back to 1, so refreshData clears the old items before it
                // appends the new ones.
                mPage=1;
                requestServer();
            }

            @Override
            public void onLoadMore() {
                // Load-more keeps mPage as it is; refreshData already advanced it after the last
                // page arrived.
                requestServer();
            }
        });
        //我要晒单。分享
        right_title_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!ClickUtils.isFastDoubleClick(v.getId(), 2000)) {
                    Intent intent=new Intent();
                    // checkIsLogin also reloads loginInfo, so the user id sent to SubmitService
                    // below reflects the login state at click time.
                    if(checkIsLogin()){

                        intent.setClass(ShareOrderListActivity.this,LuckDrawActivity.class);
                        intent.putExtra("requestType",LuckDrawActivity.WING_DRAW_CODE);
                        // The request code 108 is matched in onActivityResult.
                        startActivityForResult(intent,108);
                    }else{
                        intent.setClass(ShareOrderListActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    //记录用户行为
                    SubmitService.startSubmitService("我要晒单", loginInfo == null ? "0" : loginInfo.getUserId());

                }
            }
        });


    }

    //判断是否登录
    private boolean checkIsLogin(){
        // Read again on each call so that a login finished in LoginActivity is seen on the next
        // click.
        loginInfo=(LoginInfo) new PreferenceUtils(this).readObject(Constant.ShareConstant.LOGIN_KEY);
        if(loginInfo!=null)
            return true;
        else
            return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to request 108 closes this list; any other code or result is
        // ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 108:
                    finish();
                    break;
            }
        }
    }
    private void requestServer(){
        // Without a network it only stops the refresh indicator and sends nothing, so mPage stays
        // unchanged.
        if (!isNetwork(this)){
            mAutoRefreshLayout.onRefreshComplete();
            return;
        }
        // Both callbacks below dismiss this dialog.
        showProgressDialog("正在加载数据...");
        OkHttpUtils
                .post()
                .url("http://api.server.example/app/hydbVisit/getUserLuckDrawList")
                .addParams("page", mPage + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OLog.d(ShareOrderListActivity.class.getSimpleName(), "onError:" + e.getMessage());
                        cancelProgressDialog();
                        mAutoRefreshLayout.onRefreshComplete();
                        // mPage is left alone on failure, so the next refresh or load-more asks
                        // for the same page again.
                        mAutoRefreshLayout.onLoadMoreError();
                        ToastUtil.showToast(ShareOrderListActivity.this, "加载数据失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d(ShareOrderListActivity.class.getSimpleName(), "onResponse:" + response);
                        cancelProgressDialog();
                        //关闭上拉和下拉操作
                        mAutoRefreshLayout.onRefreshComplete();
                        try {

                            // Any exception from parsing or from refreshData is caught below and
                            // shown as a parse failure.
                            ShareOrderInfo  shareOrderInfo = JSON.parseObject(response, ShareOrderInfo.class);

                            if (shareOrderInfo == null) {
                                ToastUtil.showToast(ShareOrderListActivity.this, "加载数据失败");
                                return;
                            }else{
                                // Only code 100 counts as success; for any other code the server's
                                // own message is shown.
                                if (shareOrderInfo.getCode() == 100) {
                                    refreshData(shareOrderInfo);
                                } else {
                                    ToastUtil.showToast(ShareOrderListActivity.this, shareOrderInfo.getMsg());
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(ShareOrderListActivity.this, "解析数据失败");
                        }


                    }
                });
    }
    //刷新数据
    private void refreshData(ShareOrderInfo shareOrderInfo) {
        // Example: page 1 with 10 items clears the list, appends 10 and moves mPage to 2. A later
        // empty page 2 ends load-more and moves mPage to 3. An empty page 1 hides the list and
        // shows the empty text.
        if (shareOrderInfo.getReturnInfo() != null){

            if (shareOrderInfo.getReturnInfo().size() > 0) {
                if (mPage == 1){
                    mDatas.clear();

                }
                mAutoRefreshLayout.onLoadMoreSuccesse();
            } else {
                if (mPage == 1){
                    tv_error.setVisibility(View.VISIBLE);
                    mAutoRefreshLayout.setVisibility(View.GONE);
                    tv_error.setText("暂无更多晒单信息，快去晒单吧~");
                }else{
                    tv_error.setVisibility(View.GONE);
                    mAutoRefreshLayout.setVisibility(View.VISIBLE);
                    mAutoRefreshLayout.onLoadMoreFinish();
                }

            }
            // The page counter also advances when the returned list is empty.
            mPage++;
            mDatas.addAll(shareOrderInfo.getReturnInfo());

            mAutoRefreshLayout.notifyDataSetChanged();
        }else{
            // A null list leaves mPage unchanged, so the same page is requested again.
            mAutoRefreshLayout.onLoadMoreError();
            ToastUtil.showToast(this, "加载数据失败");
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.reloadBitmapResours();
        adapter=null;
    }



}
