/*
 * Shows the flow packages of one kind (monthly, yearly or add-on, chosen by the specType extra),
 * lets a logged-in user confirm one, and buys it over HTTP. The package list is fetched on start
 * with request code 101 and poured into mDatas. That list feeds a two-page ViewPager whose page 0
 * is the handling list and page 1 the detail view. Tapping the handle button checks the stored
 * login, opens a confirmation popup for the item at selectedPosition and, on OK, posts a buy
 * request with code 102. A success reply to that request may send a local broadcast, then opens
 * the purchase-success screen.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.flow.FlowHandleInfo;
import com.wellanex.howard.fragment.BusinessDetailFragment;
import com.wellanex.howard.fragment.BusinessHandleFragment;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.ViewPagerLineIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MineOverlyingActivity extends BaseActivity {

    /**
     * Values of specType; initView gives 1 and 2 their own titles and treats every other value,
     * including the default 3, as the add-on pack.
     */
    public static final int MONTH_COMBO = 1;
    public static final int YEAR_COMBO = 2;
    public static final int OVERLYING = 3;
    private int specType;//1 ：月  2：年  3：叠加包

    /**
     * Request codes passed through requestParams to requestServer; the response callback uses them
     * to choose between refreshData and refreshState.
     */
    private static final int FLOW_TYLE_LIST_CODE = 101;
    private static final int FLOW_TYLE_BUY_CODE = 102;
    /**
     * Shared form parameters, cleared at the start of every requestParams call so list and buy
     * requests never carry each other's keys.
     */
    private Map<String, String> params = new HashMap<>();
    private ViewPagerLineIndicator indicator;
    private List<String> mTitles = Arrays.asList("业务办理", "业务详情");
    private ViewPager viewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * Package list from the server; it is only cleared and refilled in place, never reassigned, so
     * the reference handed to BusinessHandleFragment.newInstance stays the same object.
     */
    private List<FlowHandleInfo.FlowTypeBean> mDatas = new ArrayList<FlowHandleInfo.FlowTypeBean>();
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Index into mDatas of the package to buy; confirmInfo and the buy request both read it, and
     * confirmInfo returns without a popup when it is outside 0..size-1, for example before the
     * list has loaded.
     */
    private int selectedPosition = 0;
    private TextView tv_now_handle;
    private TextView tv_flow_title;
    private TextView tv_flow_des;
    /**
     * One Intent reused for the login screen and the success screen; extras put on it stay on it
     * for later launches.
     */
    private Intent intent;
    public static final String FLAG = "mine_center";
    /**
     * Caller's flag extra; it is null when absent, which refreshState tolerates because it calls
     * equals on the constant rather than on this field.
     */
    private String flag = "";
    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    private ImageView image_back;
    private TextView center_title_tv;
    private PopupWindow confirmPopupWindow;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_flow_overlying_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);
        // A missing extra falls back to 3, the add-on pack.
        specType = getIntent().getIntExtra("specType", 3);
        flag = getIntent().getStringExtra("flag");
        initFragment();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        setView();
        requestParams(FLOW_TYLE_LIST_CODE);
    }


    /**
     * 初始化界面
     */
    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        tv_flow_title = (TextView) findViewById(R.id.tv_flow_title);
        tv_flow_des = (TextView) findViewById(R.id.tv_flow_des);
        tv_now_handle = (TextView) findViewById(R.id.tv_now_handle);
        indicator = (ViewPagerLineIndicator) findViewById(R.id.viewPagerLineIndicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        image_back.setOnClickListener(this);
        tv_now_handle.setOnClickListener(this);

        String center = "";
        if (specType == 1) {
            center = "4G月套餐";
            tv_flow_title.setText("月套餐");
            tv_flow_des.setText("流量套餐 全国通用");
        } else if (specType == 2) {
            center = "4G年流量包";
            tv_flow_title.setText("年流量包");
            tv_flow_des.setText("流量套餐 全国通用");
        } else {
            center = "流量叠加包";
            tv_flow_title.setText("流量叠加包");
            tv_flow_des.setText("流量叠加包 即买即用");
        }
        center_title_tv.setText(center);
    }

    /**
     * Builds the two pages and the pager adapter; setView later attaches mAdapter to the
     * ViewPager, so this must have run before setView.
     */
    private void initFragment() {
        //因为fragment位置问题 所以业务办理fragment的index一直为0，业务详情fragment的index一直为1
        Fragment mBusinessHandleFragment = BusinessHandleFragment.newInstance(mDatas);
        Fragment mBusinessDetailFragment = new BusinessDetailFragment();

        mFragments.add(mBusinessHandleFragment);
        mFragments.add(mBusinessDetailFragment);

        // The adapter serves the fixed mFragments list, so getItem returns the same instances that
        // refreshData later casts by index.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };
    }

    //记录选中的position
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Gives the indicator its two titles, attaches the adapter and binds the indicator to the
     * pager starting at page 0.
     */
    private void setView() {
        indicator.setTabItemTitles(mTitles);
        viewPager.setAdapter(mAdapter);
        indicator.setViewPager(viewPager, 0);
    }

    /**
     * 设置viewPager当前滑动到详情页
     */
    public void setSelectedDetailPage() {
        indicator.setSelectedDetailPage();
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                this.finish();
                break;
            case R.id.tv_now_handle:
                //立即办理 先判断是否登录
                boolean login = checkLogin();
                if (login) {
                    confirmInfo();
                } else {
                    //跳转到登录页面
                    intent.setClass(this, LoginActivity.class);
                    // Request code 100 is matched in onActivityResult.
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    private void confirmInfo() {
        if (selectedPosition < 0 || selectedPosition >= mDatas.size()) {
            return;
        }
        // A new view and PopupWindow are built on each tap, and the new window replaces the
        // previous reference in confirmPopupWindow.
        View popupView = LayoutInflater.from(this).inflate(R.layout.makesure_handle_window, null);
        confirmPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        confirmPopupWindow.setFocusable(true);
        confirmPopupWindow.setOutsideTouchable(true);
        confirmPopupWindow.update();
        confirmPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        RelativeLayout linearLayout = (RelativeLayout) popupView.findViewById(R.id.coupon_popwindow_success_ly);
        TextView tv_confirm_des = (TextView) popupView.findViewById(R.id.tv_confirm_des);
        // The chosen spec level is shown in full-width characters via ToSBC.
        tv_confirm_des.setText("您当前已选择办理" + ToSBC(mDatas.get(selectedPosition).getSpecLevel()) + "，是否确认办理？");
        //处理弹窗显示大小
        DisplayMetrics dm = DensityUtils.getDisplayMetrics(this);
        int screenWidth = dm.widthPixels;
        // Card width is 5/7 of the screen width and height is 3/5 of that width; on a 1080 px wide
        // screen that gives 771 px by 462 px (1080*5/7 = 771.4, 771*3/5 = 462.6, both truncated by
        // the int casts).
        int width = (int) (screenWidth * 5.0F / 7.0F);
        linearLayout.getLayoutParams().width = width;
        //设置弹窗高度为宽度的0.6倍
        linearLayout.getLayoutParams().height = (int) ((float) (width * 3) / 5);
        TextView ok_tv = (TextView) popupView.findViewById(R.id.ok_tv);
        TextView cancel_tv = (TextView) popupView.findViewById(R.id.cancel_tv);


        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //购买流量套餐请求
                requestParams(FLOW_TYLE_BUY_CODE);
                confirmPopupWindow.dismiss();
            }
        });

        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPopupWindow.dismiss();
            }
        });

        // Shown centred over the window.
        confirmPopupWindow.showAtLocation(linearLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * 半角转全角
     *
     * @param input String
     * @return String
     */
    public static String ToSBC(String input) {
        //半角转全角：
        char[] c = input.toCharArray();
        // Each ASCII space (32) becomes the ideographic space 12288, and every other char below
        // 127 is shifted up by 65248 into the Unicode full-width block. For example, 'A' (65)
        // becomes 65313 and '5' (53) becomes 65301. Chars 127 and above are left unchanged, and a
        // null input throws NullPointerException at toCharArray.
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
                continue;
            }
            if (c[i] < 127)
                c[i] = (char) (c[i] + 65248);
        }
        return new String(c);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // A successful login only reloads loginInfo; the return value is ignored, and
                    // the user must tap the handle button again to get the confirmation popup.
                    checkLogin();
                }
                break;
        }

    }

    /**
     * 判断是否登录了
     *
     * @return
     */
    public boolean checkLogin() {
        // Login state is just whether a LoginInfo object is stored under LOGIN_KEY; the field is
        // overwritten on each call, with null when logged out.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        if (loginInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * 流量套餐领取成功，跳转到流量领取成功界面
     */
    private void refreshState() {
        //我的流量 发送广播
        if (FLAG.equals(flag)) {
            // Sent only when the screen was opened with FLAG; other callers go straight to the
            // success screen.
            Intent mIntent = new Intent();
            mIntent.setAction("com.wellanex.flow.flow_buy_success");
            LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
        }
        intent.setClass(this, FlowBuySuccessActivity.class);
        // specType is passed on so the success screen receives which kind of pack was bought.
        intent.putExtra("specType", specType);
        startActivity(intent);
    }

    /**
     * Replaces the list contents, marks the first item selected, tells page 0 to redraw and select
     * index 0, and hands the whole response to page 1. The casts rely on mFragments holding the
     * handling fragment at 0 and the detail fragment at 1. An empty list still updates both pages,
     * and an exception here is caught in requestServer and shown as a parse error.
     */
    private void refreshData(FlowHandleInfo flowHandleInfo) {
        mDatas.clear();
        List<FlowHandleInfo.FlowTypeBean> returnInfo = flowHandleInfo.getReturnInfo();
        //设置默认选中第一个业务办理
        if (returnInfo.size() > 0) {
            returnInfo.get(0).setSelected(true);
        }
        mDatas.addAll(returnInfo);

        BusinessHandleFragment mBusinessHandleFragment = (BusinessHandleFragment) mFragments.get(0);
        BusinessDetailFragment mBusinessDetailFragment = (BusinessDetailFragment) mFragments.get(1);
        mBusinessHandleFragment.adapter.notifyDataSetChanged();
        mBusinessHandleFragment.setFSelectedFlowType(0);
        mBusinessDetailFragment.setBusinessImageDetail(flowHandleInfo);
    }

    /**
     * @param requestCode 101：列表数据 102：购买请求
     */
    private void requestParams(int requestCode) {
        // The action defaults to the list endpoint; only the buy branch switches it to the buy
        // endpoint.
        params.clear();
        String action = "http://www.flowshop.example/shop/appFlow/findSpecDetails";
        if (requestCode == FLOW_TYLE_LIST_CODE) {
            //流量类型列表请求
            params.put("specType", "" + specType);
        } else if (requestCode == FLOW_TYLE_BUY_CODE) {
            //购买流量套餐请求
            params.put("userId", loginInfo.getUserId());
            params.put("token", loginInfo.getToken());
            // specId comes from the item at selectedPosition, which confirmInfo has bounds-checked
            // before its OK button can reach this branch; loginInfo was loaded by checkLogin on
            // the same tap.
            params.put("specId", "" + mDatas.get(selectedPosition).getSpecId());
            action = "https://www.flowshop.example/shop/appUserFlow/buyFlowByUserId";
        }
        requestServer(action, params, requestCode);

    }

    /**
     * Posts params as form fields and routes the reply by requestCode. List and buy replies are
     * both parsed as FlowHandleInfo, code 100 means success, and any other code shows the server's
     * msg. Network errors and any exception thrown while parsing or handling, including inside
     * refreshData, end in a toast and leave the screen as it was.
     */
    private void requestServer(String action, Map<String, String> params, final int requestCode) {
        OkHttpUtils
                .post()
                .url(action)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.d("TAG", "onError:" + e.getMessage());
                        ToastUtil.showToast(MineOverlyingActivity.this, "加载数据失败");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        Log.d("TAG", "onResponse:" + response);
                        try {
                            FlowHandleInfo flowHandleInfo = JSON.parseObject(response, FlowHandleInfo.class);
                            if (flowHandleInfo.getCode() == 100) {
                                if (requestCode == FLOW_TYLE_LIST_CODE) {
                                    //刷新列表数据
                                    refreshData(flowHandleInfo);
                                } else if (requestCode == FLOW_TYLE_BUY_CODE) {
                                    //领取流量套餐成功
                                    refreshState();
                                }
                            } else {
                                ToastUtil.showToast(MineOverlyingActivity.this, flowHandleInfo.getMsg());
                            }
                        } catch (Exception e) {
                            Log.d("TAG", "数据解析错误");
                            ToastUtil.showToast(MineOverlyingActivity.this, "解析数据错误");
                        }
                    }
                });
    }
}
