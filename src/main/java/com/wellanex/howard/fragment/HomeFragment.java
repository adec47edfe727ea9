/*
 * Builds the home feed as seven template sections in a fixed order and fills them from four POST
 * endpoints. These are home ads, recent-win notices, items about to be drawn, and a paged list of
 * all items. Each response is parsed into its own field, and refreshData updates only that
 * section's data, then rebuilds templetList from all seven entities and notifies the list.
 * Pull-down resets paging and reloads all four, while pull-up loads the next all-items page.
 * Login, register, payment, card-binding and logout broadcasts set isRefesh, and the next resume
 * or hide change then reloads the home-ad data.
 */
package com.wellanex.howard.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.adapter.HomeFragmentAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.AllShopInfo;
import com.wellanex.howard.bean.DrawInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MenuInfo;
import com.wellanex.howard.bean.WillOpenInfo;
import com.wellanex.howard.bean.home.HomeAdInfo;
import com.wellanex.howard.bean.templet.TempletEntity;
import com.wellanex.howard.update.entity.UpdateInfo;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;
import com.wellanex.howard.view.dialog.UpdateVersionsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment{
    private AutoRefreshLayout mAutoRefreshLayout;
    /**
     * Set by the broadcast receiver and cleared when any request completes or fails. While it is
     * set, onResume and onHiddenChanged reload the home-ad data.
     */
    private boolean isRefesh = false;
    private boolean isHasResume,isHidden;
    /**
     * Shared by every request. requestParams clears it before filling the keys for one request
     * code, so keys from a previous request do not stay in the map.
     */
    private Map<String,String> params = new HashMap<>();
    private LocalBroadcastManager mBroadcastManager;
    private HomeFragmentAdapter homeFragmentAdapter;
    private HomeAdInfo homeAdInfo;
    private LoginInfo loginInfo;
    private AllShopInfo allSHopInfo;
    private DrawInfo drawInfo;
    private WillOpenInfo willOpenInfo;

    private TempletEntity adEntity;
    private TempletEntity menuEntity;
    private TempletEntity textEntity;
    private TempletEntity willHeadEntity;
    private TempletEntity willOpenEntity;
    private TempletEntity allHeadEntity;
    private TempletEntity allTypeEntity;
    private List<TempletEntity> templetList = new ArrayList<>();
    private List<MenuInfo> menuList = new ArrayList<>();
    private List<String> textList = new ArrayList<>();
    private List<AllShopInfo.DataBean> allShopList = new ArrayList<>();

    private PreferenceUtils mPreferenceUtils;

    //首页刷新标志位
    public static int refreshFlag=0;


    /**
     * Next page of the all-items list to request. It is reset to 1 by pull-down refresh and
     * advanced after each all-items response with a data field (even an empty one) and on status
     * 99.
     */
    private int mPage = 1;

    /**
     * Request codes chosen by requestParams and carried into the callback, where they pick the
     * parser and the section that refreshData updates.
     */
    private static final int HOME_INFO_FLAG = 1, DRAW_NOTICE_FLAG = 2, WILL_OPEN_FLAG = 5, ALL_SHOP_FLAG = 6;

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.home_main_fragment, null);
        mAutoRefreshLayout = (AutoRefreshLayout) view.findViewById(R.id.autorefresh_layout);
        initRecyclerView();
        return view;
    }

    private void initRecyclerView() {
        // BOTH enables pull-down and load-more, which the listener below maps to a full reload and
        // to the next page.
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        homeFragmentAdapter = new HomeFragmentAdapter(getActivity(), templetList,this);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(0));
        mAutoRefreshLayout.setAdapter(homeFragmentAdapter);

        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                // Paging restarts before the all-items request reads mPage, so the refresh asks
                // for page 1 and refreshData replaces the list instead of appending to it.
                mPage = 1;
                requestParams(HOME_INFO_FLAG);
                requestParams(WILL_OPEN_FLAG);
                requestParams(ALL_SHOP_FLAG);
                requestParams(DRAW_NOTICE_FLAG);
            }

            @Override
            public void onLoadMore() {
                // Only the paged list is fetched, using the current mPage, which the previous
                // all-items response has already advanced.
                requestParams(ALL_SHOP_FLAG);
            }
        });

        mAutoRefreshLayout.scrollToPosition(1);


    }

    @Override
    protected void initData() {
        super.initData();

        mPreferenceUtils = new PreferenceUtils(getActivity());
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        registerBroadcast();
        // Creates the section entities that every response writes into, so they exist before any
        // request is sent.
        initMenuData();

        requestParams(HOME_INFO_FLAG);
        requestParams(WILL_OPEN_FLAG);
        requestParams(ALL_SHOP_FLAG);
        requestParams(DRAW_NOTICE_FLAG);

        //打开外部传入的目标页面
        String targetUrl = ((MainActivity)getActivity()).getTargetUrl();
        if (!TextUtils.isEmpty(targetUrl)){
            Intent intent=new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url","http://"+targetUrl);
            startActivity(intent);
        }
    }


    /*------------------初始化中间菜单数据---------------------*/
    private void initMenuData() {
        menuList.add(new MenuInfo(R.drawable.shai_order_share2x, "晒单分享"));
        menuList.add(new MenuInfo(R.drawable.share_youli2x, "邀请有礼"));
        menuList.add(new MenuInfo(R.drawable.xiaofei_deposit_2x, "小飞充值"));
        menuList.add(new MenuInfo(R.drawable.new_publish2x, "开奖公告"));
        menuList.add(new MenuInfo(R.drawable.customer_2x, "帮助中心"));

        // Only the menu section gets its data here; the other six start with null data and get
        // theirs from responses. The second argument differs for each of the seven sections.
        menuEntity = new TempletEntity(1, 2, menuList);
        adEntity = new TempletEntity(1, 1, null);
        textEntity = new TempletEntity(1, 9, null);
        willHeadEntity = new TempletEntity(1, 10, null);
        willOpenEntity = new TempletEntity(1, 12, null);
        allHeadEntity = new TempletEntity(1, 15, null);
        allTypeEntity = new TempletEntity(1, 16, null);
    }

    //当前界面被切换隐藏
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads the home-ad data on either a hide or a show, as long as the fragment is resumed
        // and a broadcast has flagged a refresh.
        this.isHidden = hidden;
        if (isHasResume && isRefesh){
            requestParams(HOME_INFO_FLAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isHasResume = true;
        if (!isHidden && isRefesh) {
            requestParams(HOME_INFO_FLAG);
        }
        // The adapter timer runs only between onResume and onPause.
        homeFragmentAdapter.startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        isHasResume = false;
        homeFragmentAdapter.stopTimer();
    }

    /*----------------个人退出回收数据-----------------*/
    private void recycleUserData() {
        // Clears the in-memory user flag and the three stored user objects, so later checkIsLogin
        // calls return false and the home-ad request goes out without userId or token.
        Constant.ShareConstant.USER_FLAG = "";
        mPreferenceUtils.saveObject(Constant.ShareConstant.LOGIN_KEY, null);
        mPreferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, null);
        mPreferenceUtils.saveObject(Constant.ShareConstant.ACCOUNT_KEY, null);
        loginInfo = null;
    }

    private void refreshTopData(int requestCode) {
        //刷新头部控件
        mAutoRefreshLayout.onLoadMoreSuccesse();
        // Home-ad results come here rather than through parseTypeData. A body that parsed to null
        // shows a load failure, and a code other than 100 shows the server's msg and leaves the
        // feed unchanged.
        if (homeAdInfo == null) {
            ToastUtil.showToast(getActivity(), "加载数据失败");
            return;
        }
        if (homeAdInfo.getCode() == 100) {
            refreshData(requestCode);
        } else {
            ToastUtil.showToast(getActivity(), homeAdInfo.getMsg());
        }
    }

    /**
     * Synchronized on the fragment. Each call changes only the section named by requestCode, while
     * the others keep data from earlier responses. The list is then rebuilt with all seven
     * entities in the same order.
     */
    private synchronized void refreshData(int requestCode) {
        // Cleared and refilled rather than replaced, because the adapter was built with this list.
        templetList.clear();

        if (requestCode == HOME_INFO_FLAG) {
            adEntity.setTempletData(homeAdInfo.getReturnMsg());
        } else {
            // Each win becomes one line, so a win by user A of item B gives 恭喜A获得B. A null or
            // empty list keeps the previous lines.
            if (requestCode == DRAW_NOTICE_FLAG) {//刷新开奖公告
                if (drawInfo.getData() != null && drawInfo.getData().size() > 0) {
                    mAutoRefreshLayout.onLoadMoreSuccesse();
                    textList.clear();
                    for (DrawInfo.DataBean bean : drawInfo.getData()) {
                        textList.add("恭喜" + bean.getWinUserName() + "获得" + bean.getCommodityName());
                    }
                    textEntity.setTempletData(textList);
                }
            } else if (requestCode == WILL_OPEN_FLAG) {//刷新即将揭晓
                if (willOpenInfo.getData() != null && willOpenInfo.getData().size() > 0) {
                    mAutoRefreshLayout.onLoadMoreSuccesse();
                    willOpenEntity.setTempletData(willOpenInfo.getData());
                }
                // The stored update check runs only after a will-open response, and only while the
                // fragment is resumed and visible.
                if (isHasResume && !isHidden) {
                    checkVersion();
                }
            } else if (requestCode == ALL_SHOP_FLAG) {//刷新所有的流量大宗
                if (allSHopInfo.getData() != null) {
                    if (allSHopInfo.getData().size() > 0) {
                        mAutoRefreshLayout.onLoadMoreSuccesse();
                        // Page 1 replaces the list and later pages append. Example: refresh
                        // fetches page 1 with four items, the list becomes those four, and mPage
                        // goes to 2; load-more then fetches page 2 and appends it. An empty page
                        // ends load-more but still advances mPage, while a null data field leaves
                        // mPage unchanged.
                        if (mPage == 1){
                            allShopList.clear();
                        }
                        allShopList.addAll(allSHopInfo.getData());
                        allTypeEntity.setTempletData(allShopList);
                    } else {
                        mAutoRefreshLayout.onLoadMoreFinish();
                    }
                    mPage++;
                }
            }
        }


        templetList.add(adEntity);
        templetList.add(menuEntity);
        templetList.add(textEntity);
        templetList.add(willHeadEntity);
        templetList.add(willOpenEntity);
        templetList.add(allHeadEntity);
        templetList.add(allTypeEntity);

        // MainActivity is asked to refresh only while mPage is 1. An all-items response with data
        // has already raised mPage to 2 by this point, so responses arriving after it in the same
        // refresh skip this call.
        if (mPage == 1){
            ((MainActivity)getActivity()).refreshAllData();
        }

        // Static, so the count is shared by all instances; it rises by one on every rebuild until
        // onDestroy resets it.
        refreshFlag++;

        mAutoRefreshLayout.notifyDataSetChanged();
    }

    /*-------------------------检测版本更新--------------------------*/
    private void checkVersion() {
        UpdateInfo info = (UpdateInfo) mPreferenceUtils.readObject(Constant.ShareConstant.UPDATE_KEY);
        if (info == null) {
            return;
        }
        // Reads the first cached entry, whose versionCode must be numeric. A parse failure or an
        // empty list throws out through refreshData and parseTypeData and ends in the 解析数据错误
        // toast.
        UpdateInfo.ReturnInfoBean bean = info.getReturnInfo().get(0);
        // The dialog appears only when the cached code is strictly greater, for example 12 against
        // an installed 11; an equal code shows nothing.
        if (Integer.parseInt(bean.getVersionCode()) > BaseApplication.getApplication().getAppVersionCode()) {
            UpdateVersionsDialog updateDialog = new UpdateVersionsDialog(mContext, (BaseActivity) getActivity(), bean);
            updateDialog.show();
            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
    }

    public boolean checkIsLogin() {
        // Rereads the stored login on each call and overwrites loginInfo, so a logout saved
        // elsewhere is picked up here.
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        return loginInfo != null;
    }

    protected void registerBroadcast() {
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process; the
        // receiver is removed in onDestroy.
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wellanex.flow.userregister");
        intentFilter.addAction("com.wellanex.flow.userlogin");
        intentFilter.addAction("com.wellanex.flow.pay_device_or_card_state");
        intentFilter.addAction("com.wellanex.flow.bind_card_success");
        intentFilter.addAction("com.wellanex.flow.exitlogin");
        mBroadcastManager.registerReceiver(mLoginChangeBroadCast, intentFilter);
    }

    private BroadcastReceiver mLoginChangeBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.wellanex.flow.userregister".equals(action) || "com.wellanex.flow.userlogin".equals(action)) {
                isRefesh = true;
            } else if ("com.wellanex.flow.pay_device_or_card_state".equals(action)) {
                // A missing payState defaults to 100, so only an explicit 0 flags a refresh.
                int payState = intent.getIntExtra("payState", 100);
                if (payState == 0) {
                    isRefesh = true;
                }
            } else if ("com.wellanex.flow.bind_card_success".equals(action)) {
                isRefesh = true;
            } else if ("com.wellanex.flow.exitlogin".equals(action)) {
                // User data is cleared first, so the reload that the flag triggers goes out
                // without userId and token.
                recycleUserData();
                isRefesh = true;
            }
        }
    };

    public void requestParams(int requestCode) {
        params.clear();
        String url = "";
        switch (requestCode) {
            case HOME_INFO_FLAG:
                // userId and token are sent only when a login is stored; otherwise the home-ad
                // request has no parameters.
                if (checkIsLogin()) {
                    params.put("userId", loginInfo.getUserId());
                    params.put("token", loginInfo.getToken());
                }
                url = "https://www.flowshop.example/shop/appAd/getHomeMsg";
                break;
            case DRAW_NOTICE_FLAG:
                url = "http://www.flowshop.example/hydbWS/json/hydb/activity_searchRecentWin.ws";
                break;
            case WILL_OPEN_FLAG:
                // The will-open request always asks for page 1 with four items; only the all-items
                // request uses mPage.
                params.put("page", "1");
                params.put("pageSize", "4");
                url = "http://www.flowshop.example/hydbWS/json/hydb/commodity_searchOneWillTheLottery.ws";
                break;
            case ALL_SHOP_FLAG:
                params.put("page", mPage + "");
                params.put("pageSize", "4");
                url = "http://www.flowshop.example/hydbWS/json/hydb/commodity_searchAllList.ws";
                break;
        }
        requestServer(url, params, requestCode);
    }

    private void requestServer(String url, Map<String,String > map, final int requestCode) {
        // Without a network, the indicator stops and no request is sent. isRefesh keeps its value,
        // so a later resume tries again.
        if (!isNetwork(getActivity())){
            mAutoRefreshLayout.onRefreshComplete();
            return;
        }
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        builder.params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(HomeFragment.class.getSimpleName(),"onError:" + e.getMessage());
                // Either outcome clears isRefesh, so a flagged reload is attempted once even if
                // its body later fails to parse.
                isRefesh = false;
                mAutoRefreshLayout.onRefreshComplete();
                mAutoRefreshLayout.onLoadMoreError();
                ToastUtil.showToast(getActivity(), "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(HomeFragment.class.getSimpleName(),"onResponse:" + response);
                isRefesh = false;
                mAutoRefreshLayout.onRefreshComplete();
                try {
                    if (requestCode == HOME_INFO_FLAG) {
                        homeAdInfo = JSON.parseObject(response, HomeAdInfo.class);
                        refreshTopData(requestCode);
                    } else {
                        parseTypeData(response);
                    }
                } catch (Exception e) {
                    // Exceptions from parsing, and from the refreshData and checkVersion calls
                    // made inside it, all end in this toast.
                    e.printStackTrace();
                    ToastUtil.showToast(getActivity(), "解析数据错误");
                }
            }

            private void parseTypeData(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                // optInt returns 0 when status is absent or not a number, so such a body is taken
                // as success and parsed.
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    if (requestCode == WILL_OPEN_FLAG) {
                        willOpenInfo = JSON.parseObject(response, WillOpenInfo.class);
                    } else if (requestCode == DRAW_NOTICE_FLAG) {
                        drawInfo = JSON.parseObject(response, DrawInfo.class);
                    } else if (requestCode == ALL_SHOP_FLAG) {
                        allSHopInfo = JSON.parseObject(response, AllShopInfo.class);
                    }
                    refreshData(requestCode);
                } else if (status == 97) {
                    ToastUtil.showToast(getActivity(), "参数异常");
                } else if (status == 99) {
                    // Status 99 ends load-more and advances mPage whatever the request code.
                    // Statuses other than 0, 97, 99 and 100 are ignored without a message.
                    mAutoRefreshLayout.onLoadMoreFinish();
                    mPage++;
                } else if (status == 100) {
                    ToastUtil.showToast(getActivity(), "服务异常");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared counter and removes the receiver registered in initData.
        refreshFlag =0;
        mBroadcastManager.unregisterReceiver(mLoginChangeBroadCast);
    }

    @Override
    public String getPageTitle() {
        return "首页";
    }
}
