/*
 * Builds the home screen as a list of template blocks, whose makeup depends on whether a login
 * record is stored in preferences. Data arrives in two steps. requestData(HOME_INFO_CODE) fetches
 * the home info, and when its code is 100, showTopView either fetches the user info with the
 * stored userId and token or, when logged out, goes straight to refreshData. Responses reach
 * mHandler tagged in arg1 with the request kind, and a 400 code clears the stored login and
 * rebuilds the logged-out layout. Local broadcasts about login, registration, payment and card
 * binding only set isRefesh, and the next onResume or onHiddenChanged then re-requests the home
 * info.
 */
package com.test.vest.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.test.vest.adapter.HomeFragmentAdapter_Vest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MessageActivity;
import com.wellanex.howard.activity.SignActivity;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MenuInfo;
import com.wellanex.howard.bean.home.HomeInfo;
import com.wellanex.howard.bean.home.UserBean;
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

public class HomeFragment_Vest extends BaseFragment {
    /**
     * These flags are static, so the values refreshData writes outlive this instance and can be
     * read from other classes.
     */
    public static boolean isOpenCardType = false; // 切卡是否开放
    public static boolean isHasCard = false; // 用户是否有卡
    public static boolean isHasDevice = false; // 用户是否有设备
    private AutoRefreshLayout mAutoRefreshLayout;
    /**
     * Set true by mLoginChangeBroadCast and cleared when any request completes or fails. onResume
     * and onHiddenChanged re-request the home info only while it is true.
     */
    private boolean isRefesh = false;
    private HomeFragmentAdapter_Vest homeFragmentAdapter;
    private Button btn_msg_num;
    private TextView tv_nikename;
    private ImageView image_sign, image_msg;
    private Intent intent;
    private LoginInfo loginInfo;
    /**
     * The request kinds are passed as flag to requestServer and echoed back in Message.arg1, so
     * the handler knows which bean type msg.obj holds.
     */
    private static final int HOME_INFO_CODE = 101;
    private static final int HOME_USER_INFO_CODE = 102;
    /**
     * One shared map, cleared and refilled by every requestData call before being handed to the
     * POST builder.
     */
    private Map<String, String> params = new HashMap<>();
    private PreferenceUtils mPreferenceUtils;
    private HomeInfo homeInfo;
    private UserBean userBean;
    private RelativeLayout home_titlebar_layout;
    /**
     * The adapter is built over this list, so refreshData clears and rebuilds it in place, then
     * notifies the layout.
     */
    private List<TempletEntity> templetList = new ArrayList<>();
    private List<MenuInfo> menuList = new ArrayList<>();
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Together these two fields tell whether the fragment is on screen: resumed and not hidden.
     * The version check runs only in that state.
     */
    private boolean isHasResume;
    private boolean isHidden;
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 请求error
                case Constant.REQUEST_FAIL:
                    ToastUtil.showToast(getActivity(), "加载数据失败");
                    break;
                // 成功返回数据
                case Constant.REQUEST_SUCCESS:
                    mAutoRefreshLayout.onLoadMoreSuccesse();
                    // arg1 selects the bean type in msg.obj, matching the flag that requestServer
                    // was called with.
                    switch (msg.arg1) {
                        case HOME_INFO_CODE:
                            homeInfo = (HomeInfo) msg.obj;
                            if (homeInfo.getCode() == 100) {
                                showTopView();
                            } else {
                                // Code 400 drops the login. The stored user data is cleared, the
                                // layout is rebuilt as logged out because checkIsLogin now returns
                                // false, and exitlogin is broadcast. This fragment's own receiver
                                // also gets that broadcast and sets isRefesh.
                                if (homeInfo.getCode() == 400) {
                                    recycleUserData();
                                    refreshData();
                                    Intent intent = new Intent();
                                    intent.setAction("com.wellanex.flow.exitlogin");
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                } else {
                                    ToastUtil.showToast(getActivity(), homeInfo.getMsg());
                                }
                            }
                            break;
                        case HOME_USER_INFO_CODE:
                            userBean = (UserBean) msg.obj;
                            if (userBean.getCode() == 100) {
                                // refreshData uses both homeInfo from the first request and this
                                // userBean, so the two requests must complete in that order.
                                refreshData();
                            } else {
                                // A 400 here clears the login and rebuilds the layout, but unlike
                                // the home-info path it sends no exitlogin broadcast.
                                if (userBean.getCode() == 400) {
                                    recycleUserData();
                                    refreshData();
                                } else {
                                    ToastUtil.showToast(getActivity(), userBean.getMsg());
                                }
                            }
                            break;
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
     * This is the second step after the home info arrives. When logged in, refreshData runs later
     * from the handler once the user info returns; otherwise the layout is built at once.
     */
    private void showTopView() {
        if (checkIsLogin()) {
            requestData(HOME_USER_INFO_CODE);
        } else {
            refreshData();
        }
    }

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.home_main_fragment_vest, null);
        mAutoRefreshLayout = (AutoRefreshLayout) view.findViewById(R.id.autorefresh_layout);
        home_titlebar_layout = (RelativeLayout) view.findViewById(R.id.home_titlebar_layout);
        btn_msg_num = (Button) view.findViewById(R.id.btn_msg_num);
        tv_nikename = (TextView) view.findViewById(R.id.tv_nikename);
        image_sign = (ImageView) view.findViewById(R.id.image_sign);
        image_msg = (ImageView) view.findViewById(R.id.image_msg);
        image_sign.setOnClickListener(this);
        image_msg.setOnClickListener(this);
        initRecyclerView();
        return view;
    }

    private void initRecyclerView() {
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.PULL_FROM_START);
        homeFragmentAdapter = new HomeFragmentAdapter_Vest(getActivity(), templetList);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(0));
        mAutoRefreshLayout.setAdapter(homeFragmentAdapter);
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {

            @Override
            public void onRefresh() {
                requestData(HOME_INFO_CODE);
            }

            @Override
            public void onLoadMore() {
                // Load-more re-requests the home info just like pull-to-refresh, so it reloads the
                // whole page rather than appending.
                requestData(HOME_INFO_CODE);
            }

        });

    }

    @Override
    protected void initData() {
        super.initData();
        intent = new Intent();
        mPreferenceUtils = new PreferenceUtils(getActivity());
        // checkIsLogin rereads this record before each later use, so this value only seeds the
        // field.
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        registerBroadcast();
        requestData(HOME_INFO_CODE);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        isHidden = hidden;
        // The request fires on any hide or show change, whether hidden is true or false, as long
        // as the fragment is resumed and isRefesh is set.
        if (isHasResume) {
            if (isRefesh) {
                requestData(HOME_INFO_CODE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isHasResume = true;
        // On resume the pending refresh runs only when the fragment is not hidden; otherwise it
        // waits for onHiddenChanged.
        if (!isHidden) {
            if (isRefesh) {
                requestData(HOME_INFO_CODE);
            }
        }
        // The adapter's timer runs only between onResume and onPause.
        homeFragmentAdapter.startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        isHasResume = false;
        homeFragmentAdapter.stopTimer();
    }

    private void recycleUserData() {
        // Saving null clears each of the three entries. checkIsLogin returns false afterwards
        // because the login entry reads back null.
        mPreferenceUtils.saveObject(Constant.ShareConstant.LOGIN_KEY, null);
        mPreferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, null);
        mPreferenceUtils.saveObject(Constant.ShareConstant.ACCOUNT_KEY, null);
    }

    /**
     * homeInfo must already be set, which holds because every caller runs after a home-info
     * response. Logged out, the list is: not-logged-in carousel (1,1), menu (1,2), ads (1,3), with
     * the title bar hidden. Logged in, a user block (1,6) leads, followed by the menu, the
     * logged-in carousel and the ads, with the title bar shown.
     */
    private void refreshData() {
        templetList.clear();
        menuList.clear();
        // Only the exact string "Y" opens the card type; null or any other value sets it false.
        if ("Y".equals(homeInfo.getBuyCardType())) {
            isOpenCardType = true;
        } else {
            isOpenCardType = false;
        }
        // The four menu entries are re-added on each call; the clear above keeps them from piling
        // up.
        menuList.add(new MenuInfo(R.drawable.share_youli2x, "邀请有礼"));
        menuList.add(new MenuInfo(R.drawable.wantto_simcard2x, "我要流量卡"));
        menuList.add(new MenuInfo(R.drawable.help_center2x, "联系客服"));
        menuList.add(new MenuInfo(R.drawable.jifen_duihuan2x, "积分兑换"));
        if (!checkIsLogin()) {
            TempletEntity turnTempletEntityU = new TempletEntity(1, 1, homeInfo.getNotLoginTurnList());
            TempletEntity menuTempletEntityU = new TempletEntity(1, 2, menuList);
            TempletEntity actTempletEntityU = new TempletEntity(1, 3, homeInfo.getAdActivityList());
            templetList.add(turnTempletEntityU);
            templetList.add(menuTempletEntityU);
            templetList.add(actTempletEntityU);
            home_titlebar_layout.setVisibility(View.GONE);
        } else {
            // The badge shows only when the first user record reports an unread count above 0; a
            // null userBean or empty list hides it.
            if (userBean != null && userBean.getReturnInfo().size() > 0 && userBean.getReturnInfo().get(0).getUnMsgCount() > 0) {
                btn_msg_num.setVisibility(View.VISIBLE);
            } else {
                btn_msg_num.setVisibility(View.GONE);
            }
            if (userBean != null && userBean.getReturnInfo().size() > 0 && !TextUtils.isEmpty(userBean.getReturnInfo().get(0).getMifiId())) {
                isHasDevice = true;
            } else {
                isHasDevice = false;
            }
            // The user block gets the first user record, or null when there is none.
            TempletEntity userTempletEntity = new TempletEntity(1, 6, userBean != null && userBean.getReturnInfo().size() > 0 ? userBean.getReturnInfo().get(0) : null);
            TempletEntity menuTempletEntity = new TempletEntity(1, 2, menuList);
            TempletEntity turnTempletEntity = new TempletEntity(1, 1, homeInfo.getLoginTurnList());
            TempletEntity actTempletEntity = new TempletEntity(1, 3, homeInfo.getAdActivityList());
            templetList.add(userTempletEntity);
            templetList.add(menuTempletEntity);
            templetList.add(turnTempletEntity);
            templetList.add(actTempletEntity);
            home_titlebar_layout.setVisibility(View.VISIBLE);
            tv_nikename.setText(R.string.app_name);
        }
        mAutoRefreshLayout.notifyDataSetChanged();
        // Checked only while the fragment is on screen, so the upgrade dialog is not raised behind
        // another page.
        if (isHasResume && !isHidden) {
            checkVersion();
        }
    }

    /**
     * 若发布了新版本，弹出升级弹窗
     */
    private void checkVersion() {
        // Reads update info saved earlier under UPDATE_KEY; when nothing is stored, no dialog is
        // shown.
        UpdateInfo mUpdateInfo = (UpdateInfo) mPreferenceUtils.readObject(Constant.ShareConstant.UPDATE_KEY);
        if (mUpdateInfo == null) {
            return;
        }
        UpdateInfo.ReturnInfoBean updateData = mUpdateInfo.getReturnInfo().get(0);
        int xa = BaseApplication.getApplication().getAppVersionCode();
        // The integer version codes are compared. Installed 12 with a stored "13" gives 13 > 12,
        // so the dialog shows; a stored "12" shows nothing. Integer.parseInt throws
        // NumberFormatException for non-numeric text.
        int xb = Integer.parseInt(updateData.getVersionCode());
        if (xb > xa) {
            final UpdateVersionsDialog updateVersionsDialog = new UpdateVersionsDialog(mContext, (BaseActivity) getActivity(), updateData);
            updateVersionsDialog.show();
            updateVersionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
        }
    }

    /**
     * Besides answering the question, this refreshes the loginInfo field from preferences.
     * requestData relies on that before reading userId and token.
     */
    public boolean checkIsLogin() {
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        return loginInfo != null;
    }

    protected void registerBroadcast() {
        // 注册用户注册广播
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wellanex.flow.userregister");
        intentFilter.addAction("com.wellanex.flow.userlogin");
        intentFilter.addAction("com.wellanex.flow.pay_device_or_card_state");
        intentFilter.addAction("com.wellanex.flow.bind_card_success");
        intentFilter.addAction("com.wellanex.flow.exitlogin");
        mBroadcastManager.registerReceiver(mLoginChangeBroadCast, intentFilter);
    }

    public void requestData(int flag) {
        params.clear();
        // An unknown flag leaves url empty and params cleared.
        String url = "";
        switch (flag) {
            case HOME_INFO_CODE:
                url = "https://www.flowapp.example/api/appAd/getHomeInfo";
                // The home info is fetched with credentials only when logged in, and anonymously
                // otherwise.
                if (checkIsLogin()) {
                    params.put("userId", loginInfo.getUserId());
                    params.put("token", loginInfo.getToken());
                }
                break;
            case HOME_USER_INFO_CODE:
                url = "https://www.flowapp.example/api/appStateful/findHomeUserInfo";
                // This assumes loginInfo is set, which holds because showTopView calls
                // checkIsLogin right before requesting this kind.
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                break;
        }

        requestServer(url, params, flag);
    }

    private void requestServer(String url, Map<String, String> params, final int flag) {
        // Without network the refresh stops and nothing is posted. isRefesh keeps its value, so a
        // pending refresh is tried again on the next resume.
        if (!isNetwork(getActivity())) {
            mAutoRefreshLayout.onRefreshComplete();
            return;
        }
        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                OLog.d("TAG", "onError:" + e.getMessage());
                // Cleared on error as well, so a failed refresh is not retried automatically on
                // the next resume.
                isRefesh = false;
                mAutoRefreshLayout.onRefreshComplete();
                mAutoRefreshLayout.onLoadMoreError();
                mHandler.sendEmptyMessage(Constant.REQUEST_FAIL);
            }

            @Override
            public void onResponse(String response, int i) {
                OLog.d("TAG", "onResponse:" + response);
                isRefesh = false;
                mAutoRefreshLayout.onRefreshComplete();
                // The flag captured from requestServer's final parameter decides which bean class
                // the response is parsed into.
                if (flag == HOME_INFO_CODE) {
                    try {
                        HomeInfo msg = JSON.parseObject(response, HomeInfo.class);
                        Message message = mHandler.obtainMessage();
                        message.obj = msg;
                        message.arg1 = HOME_INFO_CODE;
                        message.what = Constant.REQUEST_SUCCESS;
                        mHandler.sendMessage(message);
                    } catch (Exception e) {
                        OLog.d("TAG", "数据解析错误");
                        mHandler.sendEmptyMessage(Constant.PARSE_ERROR);
                    }
                } else if (flag == HOME_USER_INFO_CODE) {
                    try {
                        UserBean msg = JSON.parseObject(response, UserBean.class);
                        Message message = mHandler.obtainMessage();
                        message.obj = msg;
                        message.arg1 = HOME_USER_INFO_CODE;
                        message.what = Constant.REQUEST_SUCCESS;
                        mHandler.sendMessage(message);
                    } catch (Exception e) {
                        OLog.d("TAG", "数据解析错误");
                        mHandler.sendEmptyMessage(Constant.PARSE_ERROR);
                    }
                }
            }
        });
    }

    @Override
    public void widgetClick(View view) {
        // Logged-out taps on either icon go to LoginActivity. The shared intent's target is reset
        // on each click before startActivity.
        switch (view.getId()) {
            case R.id.image_sign:
                if (checkIsLogin()) {
                    intent.setClass(getActivity(), SignActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                break;
            case R.id.image_msg:
                if (checkIsLogin()) {
                    intent.setClass(getActivity(), MessageActivity.class);
                    intent.putExtra("loginInfo", loginInfo);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                break;
        }
        startActivity(intent);
    }

    /**
     * The receiver only records that a reload is needed; the reload itself happens in onResume or
     * onHiddenChanged.
     */
    private BroadcastReceiver mLoginChangeBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.wellanex.flow.userregister".equals(action)) {
                isRefesh = true;
            } else if ("com.wellanex.flow.userlogin".equals(action)) {
                isRefesh = true;
            } else if ("com.wellanex.flow.pay_device_or_card_state".equals(action)) {
                // A missing extra defaults to 100, so only an explicit payState of 0 marks a
                // refresh.
                int payState = intent.getIntExtra("payState", 100);
                if (payState == 0) {
                    isRefesh = true;
                }
            } else if ("com.wellanex.flow.bind_card_success".equals(action)) {
                isRefesh = true;
            } else if ("com.wellanex.flow.exitlogin".equals(action)) {
                // Only LOGIN_KEY is cleared here, unlike recycleUserData, which also clears the
                // personal and account entries.
                mPreferenceUtils.saveObject(Constant.ShareConstant.LOGIN_KEY, null);
                loginInfo = null;
                isRefesh = true;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made by registerBroadcast in initData.
        mBroadcastManager.unregisterReceiver(mLoginChangeBroadCast);
    }

    @Override
    public String getPageTitle() {
        return "首页";
    }
}
