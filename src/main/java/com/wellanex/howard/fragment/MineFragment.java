/*
 * Builds the account tab: a header, four balance tiles and a twelve-entry menu grid, with each tap
 * routed to a screen and users without a stored login sent to the login screen instead. Login
 * state lives in preferences under LOGIN_KEY, and checkLogin re-reads it into the loginInfo field
 * before most navigation. On resume, and on local broadcasts for login, payment, sign-in and
 * similar events, requestPersonalInfo posts the user id and token. A successful response is stored
 * under PERSONAL_KEY, and updateLoginState then redraws the header from the stored objects. A
 * logout broadcast clears the stored objects and resets the view to its logged-out state.
 */
package com.wellanex.howard.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.CommonTrobuleActivity;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.DeviceOrderActivity;
import com.wellanex.howard.activity.InfoPerfectActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.LuckDrawActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MessageActivity;
import com.wellanex.howard.activity.MineFlowActivity;
import com.wellanex.howard.activity.PersonInfoActivity;
import com.wellanex.howard.activity.RedPacketActivity;
import com.wellanex.howard.activity.SettingActivity;
import com.wellanex.howard.activity.SignActivity;
import com.wellanex.howard.activity.WalletBillActivity;
import com.wellanex.howard.activity.WantFlowcardActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.adapter.MineMenuItemAdapter;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MenuInfo;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.CircleImageView;
import com.wellanex.howard.view.LineGridView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Tapped views register this fragment as their click listener, and the overridden widgetClick
 * handles their ids; menu-grid taps go through MyGridViewItemListener instead.
 */
public class MineFragment extends BaseFragment {

    /**
     * Tag for the OLog lines written by the profile request callbacks.
     */
    private final static String TAG = MineFragment.class.getSimpleName();

    private ImageView image_setting, img_vip_head, img_vip_right;
    private CircleImageView my_head_img;
    private RelativeLayout head_layout, click_layout;
    private LinearLayout logined_layout, xiaofei_balance_layout, redpacket_layout,
            gold_layout, growth_value_layout;
    private TextView tv_userphone, tv_username, un_login_tv;
    private TextView tv_xiaofei_balance, tv_redpaket_balance, tv_gold_count, tv_growth_value;
    private LineGridView mMenuGridview;
    private MineMenuItemAdapter adapter;
    /**
     * Filled once by initMeunData, and its order fixes the positions MyGridViewItemListener
     * branches on: 0 is 抽奖记录, 5 is 我的消息, 9 is 常见问题, 11 is 签到.
     */
    private List<MenuInfo> menuList = new ArrayList<>();
    /**
     * One Intent shared by every navigation in this fragment; each branch calls setClass on it
     * just before startActivity.
     */
    private Intent intent;
    private PreferenceUtils mPreferenceUtils; // 偏好设置工具类
    /**
     * Cached login object, null when logged out. checkLogin, updateLoginState and the login
     * broadcast overwrite it, and its token is sent with each profile request.
     */
    private LoginInfo loginInfo;
    /**
     * Profile last read from preferences by updateLoginState; cleared to null on logout.
     */
    private PersonalInfo mPersonalInfo;
    private LocalBroadcastManager mBroadcastManager; // 本地广播管理器

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.mine_main_fragment, null);
        image_setting = (ImageView) view.findViewById(R.id.image_setting);
        my_head_img = (CircleImageView) view.findViewById(R.id.my_head_img);
        img_vip_head = (ImageView) view.findViewById(R.id.img_vip_head);
        img_vip_right = (ImageView) view.findViewById(R.id.img_vip_right);
        head_layout = (RelativeLayout) view.findViewById(R.id.head_layout);
        click_layout = (RelativeLayout) view.findViewById(R.id.click_layout);
        logined_layout = (LinearLayout) view.findViewById(R.id.logined_layout);
        tv_userphone = (TextView) view.findViewById(R.id.tv_userphone);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        un_login_tv = (TextView) view.findViewById(R.id.un_login_tv);
        xiaofei_balance_layout = (LinearLayout) view.findViewById(R.id.xiaofei_balance_layout);
        redpacket_layout = (LinearLayout) view.findViewById(R.id.redpacket_layout);
        gold_layout = (LinearLayout) view.findViewById(R.id.gold_layout);
        growth_value_layout = (LinearLayout) view.findViewById(R.id.growth_value_layout);
        mMenuGridview = (LineGridView) view.findViewById(R.id.gridview);
        tv_xiaofei_balance = (TextView) view.findViewById(R.id.tv_xiaofei_balance);
        tv_redpaket_balance = (TextView) view.findViewById(R.id.tv_redpaket_balance);
        tv_gold_count = (TextView) view.findViewById(R.id.tv_gold_count);
        tv_growth_value = (TextView) view.findViewById(R.id.tv_growth_value);
        // Header, settings icon and the four balance tiles all dispatch to widgetClick by view id.
        image_setting.setOnClickListener(this);
        head_layout.setOnClickListener(this);
        click_layout.setOnClickListener(this);
        xiaofei_balance_layout.setOnClickListener(this);
        redpacket_layout.setOnClickListener(this);
        gold_layout.setOnClickListener(this);
        growth_value_layout.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        intent = new Intent();
        mPreferenceUtils = new PreferenceUtils(getActivity());
        // The menu must be filled before the adapter below is built, because the adapter is given
        // this same list.
        initMeunData();
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment.
        registerBroadcast();

        adapter = new MineMenuItemAdapter(getActivity(), menuList, R.layout.mine_menu_item,
                new MyGridViewItemListener());
        mMenuGridview.setFocusable(false);
        mMenuGridview.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // Runs on every return to this tab. When logged in, the view is redrawn only after the
        // network reply arrives; otherwise updateLoginState runs at once and shows the logged-out
        // header.
        super.onResume();
        if (checkLogin()) {
            requestPersonalInfo(loginInfo.getUserId());
        } else {
            updateLoginState();
        }
        Log.e("wg", "刷新数据....");
    }

    // 初始化菜单数据
    private void initMeunData() {
        menuList.add(new MenuInfo(R.drawable.mine_duobao2x, "抽奖记录"));
        menuList.add(new MenuInfo(R.drawable.mine_prize2x, "中奖记录"));
        menuList.add(new MenuInfo(R.drawable.mine_deposit_center2x, "小飞充值"));
        menuList.add(new MenuInfo(R.drawable.mine_money_redpacket2x, "现金红包"));
        menuList.add(new MenuInfo(R.drawable.mine_invite2x, "邀请有礼"));
        menuList.add(new MenuInfo(R.drawable.mine_message2x, "我的消息"));
        menuList.add(new MenuInfo(R.drawable.mine_feicard_flow2x, "飞卡流量"));
        menuList.add(new MenuInfo(R.drawable.mine_info2x, "我的资料"));
        menuList.add(new MenuInfo(R.drawable.mine_order, "我的订单"));
        menuList.add(new MenuInfo(R.drawable.mine_help_center2x, "常见问题"));
        menuList.add(new MenuInfo(R.drawable.mine_want_flowcard2x, "我要流量卡"));
        menuList.add(new MenuInfo(R.drawable.mine_sign2x, "签到"));
    }

    @Override
    public void widgetClick(View v) {
        // Balance tiles pass requestCode to their target screen: 0 for the wallet deposit, 1 for
        // red packets, 3 for gold and 2 for growth value. Gold and growth value both open
        // WalletBillActivity and are told apart only by that code.
        switch (v.getId()) {
            case R.id.image_setting: // 设置
                // Settings is the only header target that opens without a login check.
                intent.setClass(getActivity(), SettingActivity.class);
                break;
            case R.id.head_layout: // 个人资料
            case R.id.click_layout:
                if (checkLogin()) {
                    intent.setClass(getActivity(), PersonInfoActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                    // Reports the event label with user id "0", because no login exists on this
                    // branch.
                    SubmitService.startSubmitService("我的-登录或注册", "0");
                }
                break;
            case R.id.xiaofei_balance_layout: // 小飞余额
                if (checkLogin()) {
                    intent.setClass(getActivity(), DepositActivity.class);
                    intent.putExtra("requestCode", 0);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }

                break;
            case R.id.redpacket_layout: // 红包余额
                if (checkLogin()) {
                    intent.setClass(getActivity(), RedPacketActivity.class);
                    intent.putExtra("requestCode", 1);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                break;
            case R.id.gold_layout: // 我的金币
                if (checkLogin()) {
                    intent.setClass(getActivity(), WalletBillActivity.class);
                    intent.putExtra("requestCode", 3);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                break;
            case R.id.growth_value_layout: // 我的成长值
                if (checkLogin()) {
                    intent.setClass(getActivity(), WalletBillActivity.class);
                    intent.putExtra("requestCode", 2);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                break;
        }
        // Runs for every case, using whatever target the matching branch set on the shared intent.
        startActivity(intent);
    }

    // 检查登录
    public boolean checkLogin() {
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        return loginInfo != null;
    }

    /**
     * Maps grid positions to screens following the menuList order. All entries except 常见问题 at
     * position 9 require a stored login and fall back to LoginActivity.
     */
    class MyGridViewItemListener implements MineMenuItemAdapter.OnMenuItemClickListener {

        @Override
        public void onClick(View v, int position) {
            if (position == 0) {
                if (checkLogin()) {
                    intent.setClass(getActivity(), LuckDrawActivity.class);
                    // Positions 0 and 1 open the same LuckDrawActivity, told apart by the
                    // requestType extra: LUCK_DRAW_CODE for draw records, WING_DRAW_CODE for
                    // winning records.
                    intent.putExtra("requestType", LuckDrawActivity.LUCK_DRAW_CODE);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
            } else if (position == 1) {
                if (checkLogin()) {
                    intent.setClass(getActivity(), LuckDrawActivity.class);
                    intent.putExtra("requestType", LuckDrawActivity.WING_DRAW_CODE);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                // Reports after the login check, so the user id sent is the one just read, or "0"
                // when logged out.
                SubmitService.startSubmitService("我的-中奖记录", loginInfo == null ? "0" : loginInfo.getUserId());
            } else if (position == 2) {
                if (checkLogin()) {
                    intent.setClass(getActivity(), DepositActivity.class);
                    intent.putExtra("requestCode", 0);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                SubmitService.startSubmitService("我的-小飞充值", loginInfo == null ? "0" : loginInfo.getUserId());
            } else if (position == 3) {
                if (checkLogin()) {
                    intent.setClass(getActivity(), RedPacketActivity.class);
                    intent.putExtra("requestCode", 1);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
            } else if (position == 4) {
                if (checkLogin()) {
                    intent.setClass(getActivity(), WebViewActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
            } else if (position == 5) {
                if (checkLogin()) {
                    intent.setClass(getActivity(), MessageActivity.class);
                    intent.putExtra("loginInfo", loginInfo);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
            } else if (position == 6) {
                if (checkLogin()) {
                    intent.setClass(getActivity(), MineFlowActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
            } else if (position == 7) {
                if (checkLogin()) {
                    intent.setClass(getActivity(), InfoPerfectActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
            } else if (position == 8) {
                if (checkLogin()) {
                    intent.setClass(getActivity(), DeviceOrderActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
            } else if (position == 9) {
                // This branch does not call checkLogin, so the reported user id is whatever the
                // last check or refresh left in loginInfo.
                intent.setClass(getActivity(), CommonTrobuleActivity.class);
                SubmitService.startSubmitService("我的-帮助中心", loginInfo == null ? "0" : loginInfo.getUserId());
            } else if (position == 10) {
                if (checkLogin()) {
                    intent.setClass(getActivity(), WantFlowcardActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
            } else if (position == 11) {
                if (checkLogin()) {
                    intent.setClass(getActivity(), SignActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
            }
            startActivity(intent);
        }
    }

    // 注册广播
    protected void registerBroadcast() {
        // Local broadcasts reach only receivers inside this app's process. Eleven actions are
        // registered, and all are handled by mLoginChangeBroadCast.
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellanex.flow.userlogin");  // 登录
        filter.addAction("com.wellanex.flow.userregister");// 注册
        filter.addAction("com.wellanex.flow.headupdate"); // 用户头像变化
        filter.addAction("com.wellanex.flow.sign_success"); // 签到成功
        filter.addAction("com.wellanex.flow.wallet_deposit_state"); // 余额-充值
        filter.addAction("com.wellanex.flow.pay_device_or_card_state"); // 支付-设备订单或流量卡订单
        filter.addAction("com.wellanex.flow.draw_pay_success"); // 抽奖-支付成功
        filter.addAction("com.wellanex.flow.prize_sale_success"); // 奖品出售成功
        filter.addAction("com.wellanex.flow.message_deleted"); // 消息删除
        filter.addAction("com.wellanex.flow.bankcard_operate"); // 银行卡操作
        filter.addAction("com.wellanex.flow.exitlogin");
        mBroadcastManager.registerReceiver(mLoginChangeBroadCast, filter);
    }

    /**
     * Login and register re-read the stored login before refreshing. All other refresh actions
     * reuse the cached loginInfo and its user id, and exitlogin clears user data without a
     * request.
     */
    private BroadcastReceiver mLoginChangeBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.wellanex.flow.userlogin".equals(action) ||
                    "com.wellanex.flow.userregister".equals(action)) { // 登录/注册ACTION
                loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
                requestPersonalInfo(loginInfo.getUserId());
            } else if ("com.wellanex.flow.headupdate".equals(action)) { // 头像变化ACTION
                requestPersonalInfo(loginInfo.getUserId());
            } else if ("com.wellanex.flow.sign_success".equals(action)) { // 签到成功
                requestPersonalInfo(loginInfo.getUserId());
            } else if ("com.wellanex.flow.wallet_deposit_state".equals(action)) { // 余额-充值
                // When the sender omits the extra, state defaults to 100. Because 100 is not 0, no
                // refresh happens; only an explicit 0 triggers one.
                int state = intent.getIntExtra("state", 100);
                if (state == 0) {
                    requestPersonalInfo(loginInfo.getUserId());
                }
            } else if ("com.wellanex.flow.pay_device_or_card_state".equals(action)) { // 支付-设备订单或流量卡订单
                // Same rule as the deposit case: a missing payState reads as 100 and is ignored,
                // while 0 refreshes the profile.
                int payState = intent.getIntExtra("payState", 100);
                if (payState == 0) {
                    requestPersonalInfo(loginInfo.getUserId());
                }
            } else if ("com.wellanex.flow.draw_pay_success".equals(action)) { // 抽奖-支付成功
                requestPersonalInfo(loginInfo.getUserId());
            } else if ("com.wellanex.flow.prize_sale_success".equals(action)) { // 奖品出售成功
                requestPersonalInfo(loginInfo.getUserId());
            } else if ("com.wellanex.flow.message_deleted".equals(action)) { // 消息删除
                requestPersonalInfo(loginInfo.getUserId());
            } else if ("com.wellanex.flow.bankcard_operate".equals(action)) { // 银行卡操作
                requestPersonalInfo(loginInfo.getUserId());
            } else if ("com.wellanex.flow.exitlogin".equals(action)) { // 退出登录
                recycleUserData();
            }
        }
    };

    /**
     * 清理用户缓存数据
     */
    private void recycleUserData() {
        Constant.ShareConstant.USER_FLAG = "";
        mPreferenceUtils.saveObject(Constant.ShareConstant.LOGIN_KEY, null);
        mPreferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, null);
        mPreferenceUtils.saveObject(Constant.ShareConstant.ACCOUNT_KEY, null);
        loginInfo = null;
        mPersonalInfo = null;
        updateLoginState();
    }

    /**
     * 更新登录状态
     */
    private void updateLoginState() {
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        mPersonalInfo = (PersonalInfo) mPreferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
        if (loginInfo == null) { // 未登录
            un_login_tv.setVisibility(View.VISIBLE);
            logined_layout.setVisibility(View.GONE);
            my_head_img.setImageResource(R.drawable.head_default);
            // Logged-out styling: a 1dp white-tint border and no VIP badges, matching the
            // non-agent logged-in case below.
            my_head_img.setBorderColor(getActivity().getResources().getColor(R.color.white_tint));
            my_head_img.setBorderWidth(UiUtils.dip2px(1));
            img_vip_head.setVisibility(View.GONE);
            img_vip_right.setVisibility(View.GONE);
            tv_xiaofei_balance.setText("0.0");
            tv_redpaket_balance.setText("0.0");
            tv_gold_count.setText("0");
            tv_growth_value.setText("0");
            adapter.setUnMsgCount(0);
            adapter.notifyDataSetChanged();
        } else {  // 已登录
            if (mPersonalInfo == null) {
                ToastUtil.showToast(getActivity(), "更新个人信息失败");
                return;
            }
            un_login_tv.setVisibility(View.GONE);
            logined_layout.setVisibility(View.VISIBLE);
            // Every shown value comes from the first element of returnInfo; any further elements
            // are ignored.
            tv_userphone.setText("账  号: " + mPersonalInfo.getReturnInfo().get(0).getUserPhone());
            tv_username.setText("昵  称: " + mPersonalInfo.getReturnInfo().get(0).getUserName());
            BitmapManager.get().display(my_head_img, mPersonalInfo.getReturnInfo().get(0).getPortraitUrl()); // 加载头像
            // Numbers are turned into text by string concatenation. For example, a wallet of 12.5
            // shows as "12.5".
            tv_xiaofei_balance.setText(mPersonalInfo.getReturnInfo().get(0).getWallet() + "");
            tv_redpaket_balance.setText(mPersonalInfo.getReturnInfo().get(0).getRedPacket() + "");
            tv_gold_count.setText(mPersonalInfo.getReturnInfo().get(0).getGold() + "");
            tv_growth_value.setText(mPersonalInfo.getReturnInfo().get(0).getIntegral() + "");
            // Only an agent value of exactly "1" gets the 2dp vip_yellow border and both VIP
            // badges; any other value, null included, gets the plain style.
            if ("1".equals(mPersonalInfo.getReturnInfo().get(0).getAgent())) {
                my_head_img.setBorderColor(getActivity().getResources().getColor(R.color.vip_yellow));
                my_head_img.setBorderWidth(UiUtils.dip2px(2));
                img_vip_head.setVisibility(View.VISIBLE);
                img_vip_right.setVisibility(View.VISIBLE);
            } else {
                my_head_img.setBorderColor(getResources().getColor(R.color.white_tint));
                my_head_img.setBorderWidth(UiUtils.dip2px(1));
                img_vip_head.setVisibility(View.GONE);
                img_vip_right.setVisibility(View.GONE);
            }
            // A count of zero or below is passed to the adapter as 0, so the badge for 我的消息 never
            // gets a negative number.
            if (mPersonalInfo.getReturnInfo().get(0).getUnMsgCount() > 0) {
                adapter.setUnMsgCount(mPersonalInfo.getReturnInfo().get(0).getUnMsgCount());
            } else {
                adapter.setUnMsgCount(0);
            }
            // The grid is redrawn so the unread count set above reaches the menu item.
            adapter.notifyDataSetChanged(); // 设置信息条数
            //显示抽大奖窗口
            if ("Y".equals(mPersonalInfo.getReturnInfo().get(0).getLotteryFlag()))
            {
                ((MainActivity)getActivity()).showCouponWindow();
            }
            // 保存用户名称/卡号/用户头像
            loginInfo.setUserName(mPersonalInfo.getReturnInfo().get(0).getUserName());
            // Copies the name, card id and portrait URL from the profile into the login object.
            // The token and user id it was read with stay as they were.
            loginInfo.setCardId(mPersonalInfo.getReturnInfo().get(0).getCardId());
            loginInfo.setPortraitUrl(mPersonalInfo.getReturnInfo().get(0).getPortraitUrl());
            // Writing the updated login object back keeps the stored login in step with the latest
            // profile for the other screens that read LOGIN_KEY.
            mPreferenceUtils.saveObject(Constant.ShareConstant.LOGIN_KEY, loginInfo);
        }
    }

    /**
     * 请求当前用户个人信息
     * <p/>
     * param userId
     */
    private void requestPersonalInfo(String userId) {
        if(!isNetwork(getActivity())){
            return;
        }
        OkHttpUtils.post()
                .url("https://www.flowapp.example/api/appNewUser/getSingleUser")
                .addParams("userId", userId)
                .addParams("token", loginInfo.getToken()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only logs and shows a toast; the stored profile and the
                        // header keep their previous values.
                        OLog.d(TAG, "onError:" + e.getMessage());
                        ToastUtil.showToast(getActivity(), "加载数据失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d(TAG, "onResponse:" + response);
                        try {
                            PersonalInfo mPersionalInfo = JSON.parseObject(response, PersonalInfo.class);
                            // Guards against a reply that parses to nothing, before getCode is
                            // called on it.
                            if (mPersionalInfo == null) {
                                ToastUtil.showToast(getActivity(), "加载数据失败");
                                return;
                            }
                            // The profile is saved before updateLoginState runs, because that
                            // method reads it back from preferences rather than taking it as an
                            // argument.
                            if (mPersionalInfo.getCode() == 100) { // 成功
                                mPreferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, mPersionalInfo);
                                updateLoginState();
                            } else {
                                // For any other code, the server's own msg text is shown to the
                                // user.
                                ToastUtil.showToast(getActivity(), mPersionalInfo.getMsg());
                            }
                        } catch (Exception e) {
                            // Any exception thrown while parsing or redrawing ends up here and is
                            // reported with one generic toast.
                            e.printStackTrace();
                            ToastUtil.showToast(getActivity(), "解析数据错误");
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast in initData; without it, the receiver would keep running
        // after the fragment is gone.
        mBroadcastManager.unregisterReceiver(mLoginChangeBroadCast);
    }

    @Override
    public String getPageTitle() {
        // Tab title for this page.
        return "我的";
    }
}
