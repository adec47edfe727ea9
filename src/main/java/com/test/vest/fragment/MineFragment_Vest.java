/*
 * Builds the "mine" tab: it shows the signed-in user's phone, nickname and avatar, and sends each
 * menu row either to its screen or, when no saved login exists, to the login screen. Login state
 * lives in preferences under the login key, and checkLogin re-reads it on every click, so changes
 * saved elsewhere are seen. initData registers a local broadcast receiver, then either fetches
 * personal info from the server or draws the logged-out view. A successful fetch saves the
 * personal info, and updateLoginState redraws from both saved objects, copying name, card id and
 * portrait back into the saved login.
 */
package com.test.vest.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.test.vest.activity.AccountActivity_Vest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.DeviceOrderActivity;
import com.wellanex.howard.activity.HelpCenterActivity;
import com.wellanex.howard.activity.InfoPerfectActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MessageActivity;
import com.wellanex.howard.activity.MineFlowActivity;
import com.wellanex.howard.activity.PersonInfoActivity;
import com.wellanex.howard.activity.SettingActivity;
import com.wellanex.howard.activity.SignActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.fragment.MineFragment;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.CircleImageView;

import okhttp3.Call;

/**
 * Every row is given this fragment as its click listener, so BaseFragment must implement
 * View.OnClickListener; clicks are handled in widgetClick.
 */
public class MineFragment_Vest extends BaseFragment {

    /**
     * The log tag is the simple name of MineFragment, not of this class.
     */
    private static final String TAG = MineFragment.class.getSimpleName();
    /**
     * Message codes that mHandler switches on; the request callbacks below report their results
     * directly.
     */
    private static final int REQUEST_FAIL = 0;
    private static final int REQUEST_SUCCESS = 1;
    private static final int PARSE_ERROR = 2;

    private CircleImageView my_head_img;
    private TextView login_tv;
    private TextView tv_username;
    private TextView tv_userphone;

    /**
     * Cached login, overwritten by checkLogin, updateLoginState and the receiver; a null value
     * means logged out.
     */
    private LoginInfo loginInfo;
    private LinearLayout head_layout;
    private LinearLayout sign_layout;
    private RelativeLayout account_layout;
    private RelativeLayout share_layout;
    private RelativeLayout message_layout;
    private RelativeLayout flow_layout;
    private RelativeLayout order_layout;
    private RelativeLayout perfect_info_layout;
    private RelativeLayout help_center_layout;
    private RelativeLayout setting_layout;

    /**
     * One Intent is reused for every click, and setClass only swaps the target, so an extra put
     * for one screen stays on the Intent for later launches.
     */
    private Intent intent;
    private PreferenceUtils mPreferenceUtils;
    /**
     * Personal info read back from preferences; updateLoginState reads its first returnInfo entry.
     */
    private PersonalInfo perInfo;
    private LocalBroadcastManager mBroadcastManager;

    @Override
    public String getPageTitle() {
        return "我的";
    }

    @Override
    protected View initView() {
        // Inflated with a null parent, so BaseFragment decides where the view is attached.
        View view = View.inflate(getActivity(), R.layout.mine_main_fragment_vest, null);
        my_head_img = (CircleImageView) view.findViewById(R.id.my_head_img);
        tv_userphone = (TextView) view.findViewById(R.id.tv_userphone);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        login_tv = (TextView) view.findViewById(R.id.login_tv);
        head_layout = (LinearLayout) view.findViewById(R.id.head_layout);
        sign_layout = (LinearLayout) view.findViewById(R.id.sign_layout);
        account_layout = (RelativeLayout) view.findViewById(R.id.account_layout);
        share_layout = (RelativeLayout) view.findViewById(R.id.share_layout);
        message_layout = (RelativeLayout) view.findViewById(R.id.message_layout);
        flow_layout = (RelativeLayout) view.findViewById(R.id.flow_layout);
        order_layout = (RelativeLayout) view.findViewById(R.id.order_layout);
        perfect_info_layout = (RelativeLayout) view.findViewById(R.id.perfect_info_layout);
        help_center_layout = (RelativeLayout) view.findViewById(R.id.help_center_layout);
        setting_layout = (RelativeLayout) view.findViewById(R.id.setting_layout);

        // The name/phone area and the login text share one click case in widgetClick.
        login_tv.setOnClickListener(this);
        head_layout.setOnClickListener(this);
        sign_layout.setOnClickListener(this);
        account_layout.setOnClickListener(this);
        share_layout.setOnClickListener(this);
        message_layout.setOnClickListener(this);
        flow_layout.setOnClickListener(this);
        order_layout.setOnClickListener(this);
        perfect_info_layout.setOnClickListener(this);
        help_center_layout.setOnClickListener(this);
        setting_layout.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();

        // The receiver is registered first, so login, register, avatar and logout broadcasts reach
        // this fragment from then on.
        registerBroadcast();//注册广播

        // Must be created before checkLogin runs, because checkLogin reads through
        // mPreferenceUtils.
        mPreferenceUtils = new PreferenceUtils(getActivity());
        intent = new Intent();
        // When logged in, the view is only redrawn after a successful fetch; with no network the
        // request returns early and the view keeps its inflated state.
        if (checkLogin()) {//先检查是否登录成功过
            requestPersonalInfo(loginInfo.getUserId());
        } else {
            updateLoginState();
        }
    }

    @Override
    public void widgetClick(View v) {
        // Any click ends at startActivity after this switch, so each case only chooses the target
        // class.
        switch (v.getId()) {
            // This case falls through to head_layout, so both open personal info or login.
            case R.id.login_tv://登录注册
            case R.id.head_layout://登录了我的信息
                if (checkLogin()) {
                    intent.setClass(getActivity(), PersonInfoActivity.class);//我的信息
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);//登录页面
                }
                break;

            case R.id.sign_layout://签到页面
                if (checkLogin()) {
                    intent.setClass(getActivity(), SignActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);//登录页面
                }
                break;

            case R.id.account_layout://我的账户
                if (checkLogin()) {
                    intent.setClass(getActivity(), AccountActivity_Vest.class);


                } else {
                    intent.setClass(getActivity(), LoginActivity.class);//登录页面
                }
                break;

            case R.id.share_layout://跳转到活动分享页面
                if (checkLogin()) {
                    intent.setClass(getActivity(), WebViewActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);//登录页面
                }
                break;

            case R.id.message_layout://消息中心
                if (checkLogin()) {
                    intent.setClass(getActivity(), MessageActivity.class);
                    // The login info is passed along as an extra, which needs LoginInfo to be
                    // Parcelable or Serializable.
                    intent.putExtra("loginInfo", loginInfo);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);//登录页面
                }
                break;

            case R.id.flow_layout://我的流量
                if (checkLogin()) {
                    intent.setClass(getActivity(), MineFlowActivity.class);
                    intent.putExtra("loginInfo", loginInfo);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);//登录页面
                }
                break;

            case R.id.order_layout://设备预订

                if (checkLogin()) {
                    intent.setClass(getActivity(), DeviceOrderActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);//登录页面
                }
                break;

            case R.id.perfect_info_layout://完善信息
                if (checkLogin()) {
                    intent.setClass(getActivity(), InfoPerfectActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);//登录页面
                }
                break;

            // Help and settings open whether or not the user is logged in.
            case R.id.help_center_layout://帮助中心
                intent.setClass(getActivity(), HelpCenterActivity.class);
                break;

            case R.id.setting_layout://设置中心
                intent.setClass(getActivity(), SettingActivity.class);
                break;
        }
        startActivity(intent);
    }

    /**
     * Returns true when a LoginInfo is saved and also refreshes the loginInfo field as a side
     * effect, which later cases such as the message extra rely on.
     */
    public boolean checkLogin() {//检查是否已经登录成功过
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        if (loginInfo == null) {
            return false;
        }
        return true;
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this app process, to the four
     * actions added below.
     */
    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellanex.flow.userlogin");
        filter.addAction("com.wellanex.flow.userregister");
        filter.addAction("com.wellanex.flow.headupdate");
        filter.addAction("com.wellanex.flow.exitlogin");
        mBroadcastManager.registerReceiver(mLoginChangeBroadCast, filter);
    }

    private BroadcastReceiver mLoginChangeBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Login and register re-read the saved login first, because the field may still be
            // null from a logged-out start.
            if ("com.wellanex.flow.userlogin".equals(action) || "com.wellanex.flow.userregister".equals(action)) {
                loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
                requestPersonalInfo(loginInfo.getUserId());
            } else if ("com.wellanex.flow.headupdate".equals(action)) {//头像更改重新请求个人信息
                // An avatar change reuses the cached loginInfo for the user id and token, then
                // refetches so the new portrait is drawn.
                requestPersonalInfo(loginInfo.getUserId());
            } else if ("com.wellanex.flow.exitlogin".equals(action)) {
                recycleUserData();
            }
        }
    };

    /**
     * On logout, the user flag and all three saved objects are cleared before redrawing, so
     * updateLoginState reads null and shows the logged-out view.
     */
    private void recycleUserData() {
        Constant.ShareConstant.USER_FLAG = "";
        mPreferenceUtils.saveObject(Constant.ShareConstant.LOGIN_KEY, null);
        mPreferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, null);
        mPreferenceUtils.saveObject(Constant.ShareConstant.ACCOUNT_KEY, null);
        loginInfo = null;
        perInfo = null;
        updateLoginState();
    }

    @SuppressWarnings("deprecation")
    private void updateLoginState() {
        // Both objects are re-read from preferences, so this shows whatever was last saved rather
        // than the fields set by callers.
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        perInfo = (PersonalInfo) mPreferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
        // Logged out: the login text is shown, the sign-in row, phone and name are hidden, and the
        // avatar falls back to the default drawable.
        if (loginInfo == null) {
            login_tv.setVisibility(View.VISIBLE);
            sign_layout.setVisibility(View.GONE);
            tv_userphone.setVisibility(View.GONE);
            tv_username.setVisibility(View.GONE);
            my_head_img.setImageResource(R.drawable.head_default);
        } else {
            login_tv.setVisibility(View.GONE);
            sign_layout.setVisibility(View.VISIBLE);
            tv_userphone.setVisibility(View.VISIBLE);
            tv_username.setVisibility(View.VISIBLE);
            // Only the first entry of returnInfo is used for phone, name and portrait.
            tv_userphone.setText("账  号: " + perInfo.getReturnInfo().get(0).getUserPhone());
            tv_username.setText("昵  称: " + perInfo.getReturnInfo().get(0).getUserName());

            BitmapManager.get().display(my_head_img, perInfo.getReturnInfo().get(0).getPortraitUrl());

            // Copying the profile fields into the login object and saving it lets later readers of
            // the login key see the current name, card id and portrait.
            loginInfo.setUserName(perInfo.getReturnInfo().get(0).getUserName());
            loginInfo.setCardId(perInfo.getReturnInfo().get(0).getCardId());
            loginInfo.setPortraitUrl(perInfo.getReturnInfo().get(0).getPortraitUrl());
            mPreferenceUtils.saveObject(Constant.ShareConstant.LOGIN_KEY, loginInfo);
        }
    }

    private void requestPersonalInfo(String userId) {
        // With no network, nothing is shown to the user and no progress dialog opens.
        if (!isNetwork(getActivity())) {
            return;
        } else {
            showProgressDialog("正在加载数据...");
            // Posts userId together with the token from loginInfo, so loginInfo must already be
            // loaded when this is called.
            OkHttpUtils.post().url("https://www.app-server.example/service/appNewUser/getSingleUser")
                    .addParams("userId", userId)
                    .addParams("token", loginInfo.getToken())
                    .build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    OLog.d(TAG, "onError:" + e.getMessage());
                    // The dialog is cancelled on both the error and the response path, so it never
                    // stays open after a reply.
                    cancelProgressDialog();
                    ToastUtil.showToast(getActivity(), "加载数据失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    OLog.d(TAG, "onResponse:" + response);
                    cancelProgressDialog();
                    try {
                        // fastjson maps the body onto PersonalInfo; a null result is treated the
                        // same as a failed load.
                        PersonalInfo info = JSON.parseObject(response, PersonalInfo.class);
                        if (info == null) {
                            ToastUtil.showToast(getActivity(), "加载数据失败");
                            return;
                        }
                        // Code 100 is the success branch: the info is saved, then updateLoginState
                        // reads it back and draws it. Any other code shows the server's msg text
                        // instead.
                        if (info.getCode() == 100) {
                            mPreferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, info);
                            updateLoginState();
                        } else {
                            ToastUtil.showToast(getActivity(), info.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast(getActivity(), "解析数据错误");
                    }
                }
            });
        }
    }

    /**
     * Maps REQUEST_FAIL and PARSE_ERROR to toasts and REQUEST_SUCCESS to a redraw; it runs on the
     * thread whose Looper was current when the fragment was built.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FAIL:
                    ToastUtil.showToast(getActivity(), "加载数据失败");
                    break;

                case REQUEST_SUCCESS:
                    updateLoginState();
                    break;

                case PARSE_ERROR:
                    ToastUtil.showToast(getActivity(), "解析数据错误");
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast in initData, so the receiver stops calling into the
        // fragment once it is destroyed.
        mBroadcastManager.unregisterReceiver(mLoginChangeBroadCast);
    }
}
