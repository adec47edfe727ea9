/*
 * Shows a flow-card purchase page: it loads the plan list, recharge options and device info from
 * the server, lets the user pick one of each plus an optional device and a delivery address, then
 * starts a payment. initWidget fires two POSTs, one for the catalogue and one for the allowed pay
 * methods; results come back through requestServer and are handed to mHandler, which fills the
 * grids via refreshData. The choices live in selectedPosition, selectedDepositPosition,
 * isBuyDevice and addressId. makeSureBuy checks them, selectPayPopwindow lets the user pick a
 * method, and requestParams builds the order request for it. Replies then go to the Alipay or
 * WeChat SDK, a web page, the browser or PayActivity, and outcomes are broadcast locally and shown
 * by mPayStateBroadCast.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.FlowComboAdapter;
import com.wellanex.howard.adapter.RegisterDepositAdapter;
import com.wellanex.howard.alipay.PayResult;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.AddressInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.WechatPayInfo;
import com.wellanex.howard.bean.flow.FlowcardRegisterInfo;
import com.wellanex.howard.bean.flow.FlowcardRegisterInfo.ReturnInfoBean.PriceListBean;
import com.wellanex.howard.bean.flow.FlowcardRegisterInfo.ReturnInfoBean.SpecListBean;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PayResultTask;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.IGridView;
import com.wellanex.howard.view.RatioLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我要流量卡界面
 */
public class WantFlowcardActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv;

    /**
     * Plan grid; refreshData sets one column when the list has a single entry and two otherwise.
     */
    private IGridView gridview; //套餐
    private IGridView cardgridview;  // 流量卡

    private FlowComboAdapter adapter;
    /**
     * Same list instance is held by FlowComboAdapter, so refreshData clears and refills it in
     * place instead of replacing it; otherwise the adapter would keep showing the old list.
     */
    private List<SpecListBean> datas = new ArrayList<>(); //套餐内容列表

    private RegisterDepositAdapter cardAdapter;  // 充值类型
    /**
     * Shared with RegisterDepositAdapter the same way as datas; selectedDepositPosition indexes
     * into it.
     */
    private List<PriceListBean> depositDatas = new ArrayList<>(); // 充值类型

    private TextView tv_total_money; //合计总付

    private ImageView image_device_selected;
    private LinearLayout device_layout;

    private RelativeLayout register_layout;
    /**
     * Set by mHandler on REQUEST_SUCCESS; stays null until the catalogue reply arrives, and
     * device_layout clicks are ignored while it is null or its code is not 100.
     */
    private FlowcardRegisterInfo flowcardInfo;

    private LinearLayout add_address_layout;
    private LinearLayout show_address_layout;
    private TextView tv_receiver_name;
    private TextView tv_receiver_phone;
    private TextView tv_area;
    private TextView tv_detail_address;

    private TextView tv_device_desc;
    private TextView tv_device_name;
    private ImageView image_product; // 机器图片
    private ImageView image_detail; // 详情图片
    private RatioLayout ratio_layout;

    private View view_line;
    private ScrollView scrollView;
    private LinearLayout read_protocol_layout;

    /**
     * Toggled by tapping device_layout; when true, the device price is added to the total and its
     * specId is sent as deviceId.
     */
    private boolean isBuyDevice = false;
    /**
     * -1 means no plan chosen; refreshData moves it to 0 and makeSureBuy refuses to continue while
     * it is negative.
     */
    private int selectedPosition = -1;
    /**
     * -1 means no recharge option chosen; refreshData sets it to the last index of depositDatas.
     */
    private int selectedDepositPosition = -1;

    /**
     * One map reused by every request; requestParams clears it before filling it for the current
     * call.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Empty until an address is returned from AddressManageActivity; makeSureBuy blocks payment
     * while it is empty.
     */
    private String addressId;
    private AddressInfo addressInfo;

    private LayoutInflater mLayoutInflater;
    private PreferenceUtils mPreferenceUtils;
    public LoginInfo loginInfo;
    /**
     * One Intent object reused for every navigation, so extras put for one target (such as "isBuy"
     * or "specType") are still present when it is reused for the next.
     */
    private Intent intent;
    private PopupWindow readPopupWindow;

    /**
     * Request codes double as the switch key in requestParams, the dispatch key in requestServer's
     * onResponse and, for some, the what value of mHandler messages.
     */
    private static final int BUY_WECHAT_WAP_PAY_CODE = 107;
    private static final int BUY_ALI_WAP_PAY_CODE = 108;
    private static final int BUY_ALI_SCAN_CODE = 109;

    private static final int PRICE_ITEM_REQUEST_CODE = 101;
    private static final int BUY_REQUEST_ALIPAY_CODE = 103;
    private static final int BUY_REQUEST_WECHAT_CODE = 104;
    private static final int BUY_REQUEST_WECHAT_SCAN_CODE = 105;
    /**
     * Holds the same value as BUY_REQUEST_WECHAT_SCAN_CODE, so a message sent with this code is
     * handled by that case in mHandler.
     */
    private static final int BUY_RESULT_ALIPAY_WAP_CODE = 105;
    private static final int QUERY_PAY_TYPE = 106;

    /**
     * Points at the live activity from initData until onDestroy resets it to null.
     */
    public static WantFlowcardActivity instance = null;
    private IWXAPI api;
    private WechatPayInfo wechatPayInfo;
    private LocalBroadcastManager mBroadcastManager;

    /**
     * Sent as "specType" in the catalogue request and passed on to InfoPerfectSuccessActivity
     * after an Alipay SDK payment succeeds.
     */
    public static int specType = 5;

    @Override
    public void setRootView() {
        setContentView(R.layout.want_flowcard_activity);
    }

    @Override
    public String getPageTitle() {
        // Reads the title set in initView, so it only holds the page text after initWidget has
        // run.
        return center_title_tv.getText().toString();
    }

    @Override
    public void initData() {
        // Published before anything else so the static reference is available as soon as data
        // setup starts.
        instance = this;

        intent = new Intent();
        mPreferenceUtils = new PreferenceUtils(this);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // May be null when the user is not logged in; checkIsLogin re-reads it later.
        loginInfo = (LoginInfo) mPreferenceUtils
                .readObject(Constant.ShareConstant.LOGIN_KEY);

        // The WeChat API is built with the current Constant.APP_ID; the pay-type reply can replace
        // that id and rebuild the API.
        initWechatApi();
        // Registered here and unregistered in onDestroy, so payment broadcasts are only shown
        // while this page exists.
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Views and adapters must exist before the requests go out, because the handler writes the
        // replies straight into them.
        initView();
        // The two requests run independently and may finish in either order; the pay-type reply
        // only matters once the pay popup opens.
        requestParams(PRICE_ITEM_REQUEST_CODE);
        requestParams(QUERY_PAY_TYPE);
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        add_address_layout = (LinearLayout) findViewById(R.id.add_address_layout);
        show_address_layout = (LinearLayout) findViewById(R.id.show_address_layout);
        tv_receiver_name = (TextView) findViewById(R.id.tv_receiver_name);
        tv_receiver_phone = (TextView) findViewById(R.id.tv_receiver_phone);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_detail_address = (TextView) findViewById(R.id.tv_detail_address);

        tv_device_desc = (TextView) findViewById(R.id.tv_device_desc);
        device_layout = (LinearLayout)findViewById(R.id.device_layout);
        image_device_selected = (ImageView)findViewById(R.id.image_device_selected);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);

        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        gridview = (IGridView) findViewById(R.id.gridlist);
        cardgridview = (IGridView)findViewById(R.id.card_gridlist);
        view_line = findViewById(R.id.view_line);

        register_layout = (RelativeLayout)findViewById(R.id.register_layout);
        image_product = (ImageView)findViewById(R.id.image_product);
        image_detail = (ImageView)findViewById(R.id.image_detail);
        ratio_layout = (RatioLayout)findViewById(R.id.ratio_layout);

        read_protocol_layout = (LinearLayout)findViewById(R.id.read_protocol_layout);

        image_back.setOnClickListener(this);
        add_address_layout.setOnClickListener(this);
        show_address_layout.setOnClickListener(this);
        device_layout.setOnClickListener(this);
        register_layout.setOnClickListener(this);
        read_protocol_layout.setOnClickListener(this);

        view_line.setVisibility(View.GONE);

        center_title_tv.setText("我要流量卡");
        // Both adapters get listener objects that keep the selection fields and the total in step
        // with taps.
        adapter = new FlowComboAdapter(this, datas, new MyFlowComboListener());
        gridview.setAdapter(adapter);

        cardAdapter = new RegisterDepositAdapter(this,
                depositDatas, new MyDepositListener());
        cardgridview.setAdapter(cardAdapter);
    }

    public void refreshData(){
        // Only the first returnInfo entry is used, here and in every later lookup, so the reply
        // must contain at least one entry.
        List<SpecListBean> specList = flowcardInfo.getReturnInfo().get(0).getSpecList();
        datas.clear();
        datas.addAll(specList);
        // Preselects the first plan, so makeSureBuy's plan check already passes after a non-empty
        // load.
        if(datas.size() > 0){
            datas.get(0).setSelected(true);
            selectedPosition = 0;
            if(datas.size() == 1){
                gridview.setNumColumns(1);
            }else{
                gridview.setNumColumns(2);
            }
        }
        adapter.notifyDataSetChanged();

        List<PriceListBean> priceList = flowcardInfo.getReturnInfo().get(0).getPriceList();
        depositDatas.clear();
        depositDatas.addAll(priceList);

        if(depositDatas.size() > 0){
            // Preselects the last recharge option, e.g. with three options index 2, and shows the
            // total right away.
            depositDatas.get(depositDatas.size() -1).setSelected(true);
            selectedDepositPosition = depositDatas.size() -1;
            tv_total_money.setText("合计总付：" + getPayTotlaMoney() + "元");

            // One option gets a single full-width column; two or more use two columns.
            if(depositDatas.size() == 1){
                cardgridview.setNumColumns(1);
            }else{
                cardgridview.setNumColumns(2);
            }
        }
        cardAdapter.notifyDataSetChanged();

        tv_device_desc.setText(flowcardInfo.getReturnInfo().get(0).getSpecVO().getListDesc());
        tv_device_name.setText(flowcardInfo.getReturnInfo().get(0).getSpecVO().getSpecName());

        // Width and height come as strings; e.g. "750" and "1500" give a ratio of 0.5 for the
        // detail image container.
        float detailsWidth = Float.parseFloat(flowcardInfo.getReturnInfo().get(0).getDetailsWidth());
        float detailsHeight = Float.parseFloat(flowcardInfo.getReturnInfo().get(0).getDetailsHeight());
        ratio_layout.setRatio(detailsWidth / detailsHeight);

        // Images load asynchronously through BitmapManager; onDestroy clears and recycles them.
        BitmapManager.get().display(image_product,flowcardInfo.getReturnInfo().get(0).getProductUrl());
        BitmapManager.get().display(image_detail,flowcardInfo.getReturnInfo().get(0).getDetailsUrl());
    }

    /**
     * Created on the main thread, so network callbacks and the Alipay worker thread post here to
     * touch views safely.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.REQUEST_FAIL:
                    ToastUtil.showToast(WantFlowcardActivity.this, "加载数据失败");
                    break;
                case Constant.REQUEST_SUCCESS:
                    flowcardInfo = (FlowcardRegisterInfo) msg.obj;
                    // Only code 100 fills the page; any other code just shows the server's msg and
                    // leaves the grids empty.
                    if (flowcardInfo.getCode() == 100) {
                        refreshData();
                    } else {
                        ToastUtil.showToast(WantFlowcardActivity.this,
                                flowcardInfo.getMsg());
                    }
                    break;
                case Constant.PARSE_ERROR:
                    ToastUtil.showToast(WantFlowcardActivity.this, "解析数据错误");
                    break;
                case BUY_REQUEST_ALIPAY_CODE: {
                    // msg.obj is the Map returned by PayTask.payV2 in parseAlipayOrder.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    Intent intent = new Intent();
                    intent.setAction("com.wellanex.flow.pay_device_or_card_state");
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        intent.putExtra("payState", 0);
                        intoPerfectActivity();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        intent.putExtra("payState", -2);
                    } else {
                        intent.putExtra("payState", -1);
                    }
                    LocalBroadcastManager.getInstance(
                            getApplicationContext()).sendBroadcast(intent);
                }
                break;
                // Besides its own code, this case receives the PayResultTask success message,
                // since that message's code has the same value; it broadcasts payState 0, which
                // the receiver does not toast.
                case BUY_REQUEST_WECHAT_SCAN_CODE: {
                    Intent intent = new Intent();
                    intent.setAction("com.wellanex.flow.pay_device_or_card_state");
                    intent.putExtra("payState", 0);
                    LocalBroadcastManager.getInstance(
                            getApplicationContext()).sendBroadcast(intent);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Reuses the shared intent, adds specType, and finishes this page so that going back skips the
     * purchase screen.
     */
    public void intoPerfectActivity(){
        intent.setClass(WantFlowcardActivity.this, InfoPerfectSuccessActivity.class);
        intent.putExtra("specType",specType);
        startActivity(intent);
        finish();
    }

    private void initWechatApi(){
        // Rebuilt whenever the pay-type reply gives a new app id, so later WeChat calls use that
        // id.
        api = WXAPIFactory.createWXAPI(this,Constant.APP_ID);
    }

    private boolean isWXAppInstalledAndSupported(){
        // Checked only when the user confirms plain WeChat pay; the popup stays open if this
        // fails.
        return api.isWXAppInstalled() &&  api.isWXAppSupportAPI();
    }

    /**
     * Sums the selected option's discount price and, when isBuyDevice is set, the device's
     * discount price; e.g. 30.0 plus 99.0 gives 129.0, shown as "合计总付：129.0元". With no option
     * selected and no device it returns 0.0.
     */
    private double getPayTotlaMoney() {
        double total = 0.00;
        if (selectedDepositPosition >= 0) {
            // 选中的充值金额
            total = total + depositDatas.get(selectedDepositPosition).getDiscountPrice();
        }
        // 如果购买设备
        if (isBuyDevice) {
            total = total + flowcardInfo.getReturnInfo().get(0).getSpecVO().getDiscountPrice();
        }
        return total;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.device_layout:
                // Ignores taps until a valid catalogue has loaded, because the total needs the
                // device price from flowcardInfo.
                if (flowcardInfo == null || flowcardInfo.getCode() != 100) {
                    break;
                }
                // Styles are switched from the old value before the flag flips, so the view ends
                // in the new state.
                if(isBuyDevice){
                    image_device_selected.setVisibility(View.GONE);
                    device_layout.setBackgroundResource(R.drawable.flow_deposit_noselect_shape);
                    tv_device_name.setTextColor(getResources().getColor(R.color.box_border));
                }else{
                    image_device_selected.setVisibility(View.VISIBLE);
                    device_layout.setBackgroundResource(R.drawable.flow_deposit_select_shape);
                    tv_device_name.setTextColor(getResources().getColor(R.color.top_title_color));
                }
                isBuyDevice = !isBuyDevice;
                // The total is recomputed after the flip so it includes or drops the device price.
                tv_total_money.setText("合计总付：" + getPayTotlaMoney() + "元");
                break;
            case R.id.add_address_layout:
                // Only the add-address entry forces a login; the show-address entry is visible
                // only after an address was picked.
                if (!checkIsLogin()) {
                    intent.setClass(this,LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                intent.setClass(this,AddressManageActivity.class);
                intent.putExtra("isBuy",true);
                // Request code 0 is what onActivityResult matches for address results.
                startActivityForResult(intent,0);
                break;
            case R.id.show_address_layout:
                intent.setClass(this,AddressManageActivity.class);
                intent.putExtra("isBuy",true);
                startActivityForResult(intent,0);
                break;
            case R.id.register_layout:  // 开始注册
                makeSureBuy();
                break;
            case R.id.read_protocol_layout: // 阅读协议
                readInfo();
                break;
        }
    }

    public boolean checkIsLogin() {
        // Re-reads preferences each time so a login done in LoginActivity is seen without
        // restarting this page.
        loginInfo = (LoginInfo) mPreferenceUtils
                .readObject(Constant.ShareConstant.LOGIN_KEY);
        if (loginInfo == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 添加或编辑地址 当有地址的时候显示地址，否则不显示
        if (requestCode == 0 && resultCode == -1) {
            addressInfo = (AddressInfo)data.getSerializableExtra("AddressInfo");
            showAddress();
        }
        // 未添加地址
        if (requestCode == 0 && resultCode == 0) {
            // The cancel toast appears only if no address was chosen earlier; cancelling a change
            // keeps the previous address.
            if (TextUtils.isEmpty(addressId)) {
                ToastUtil.showToast(WantFlowcardActivity.this,"添加地址取消了哦");
            }
        }
    }

    private void showAddress(){
        add_address_layout.setVisibility(View.GONE);
        show_address_layout.setVisibility(View.VISIBLE);

        // Storing addressId here is what unlocks makeSureBuy's address check.
        addressId = addressInfo.getAddressId();
        tv_receiver_name.setText(addressInfo.getRecipient());
        tv_receiver_phone.setText(addressInfo.getRecipientPhone());
        tv_area.setText(addressInfo.getProvince() +" "+ addressInfo.getCity()
                +" "+  addressInfo.getRegion());
        tv_detail_address.setText(addressInfo.getDetailsAddress());
    }

    // 注册支付状态广播
    protected void registerBroadcast() {
        // A local broadcast reaches only receivers in this app process.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter
                .addAction("com.wellanex.flow.pay_device_or_card_state");
        mBroadcastManager.registerReceiver(mPayStateBroadCast, mIntentFilter);
    }

    private BroadcastReceiver mPayStateBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.wellanex.flow.pay_device_or_card_state".equals(action)) {
                // A missing extra defaults to 100, which matches neither branch and shows nothing.
                int state = intent.getIntExtra("payState", 100);
                if (state == -1) {
                    ToastUtil.showToast(WantFlowcardActivity.this,"支付失败");
                } else if (state == -2) {
                    ToastUtil.showToast(WantFlowcardActivity.this,"支付取消");
                }
            }
        }
    };

    private void readInfo(){
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.register_read_window, null);
        // Built on each tap with focusable set to true, so the popup takes touch and key input
        // while shown.
        readPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        readPopupWindow.setTouchable(true);
        readPopupWindow.setOutsideTouchable(true);
        readPopupWindow.update();
        // A background drawable is set so that outside touches dismiss the popup.
        readPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        RelativeLayout popupLayout = (RelativeLayout) contentView
                .findViewById(R.id.coupon_popwindow_success_ly);
        TextView close_tv = (TextView) contentView.findViewById(R.id.close_tv);

        int widthPixels = DensityUtils.getDisplayMetrics(this).widthPixels;
        int heightPixels = DensityUtils.getDisplayMetrics(this).heightPixels;
        // Sized to 90% by 70% of the screen; e.g. 1080x1920 gives a 972x1344 panel.
        popupLayout.getLayoutParams().width = (int) (widthPixels * 9.0f / 10.0f);
        popupLayout.getLayoutParams().height = (int) (heightPixels * 7.0f / 10.0f);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to half alpha; the dismiss listener restores 1.0 however the
        // popup closes.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        readPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        close_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                readPopupWindow.dismiss();
            }
        });
        readPopupWindow.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);
    }

    private void makeSureBuy(){
        // Checks run in order (plan, recharge option, address) and the first one that fails stops
        // with its toast.
        if(selectedPosition < 0){
            ToastUtil.showToast(WantFlowcardActivity.this,"请选择流量套餐");
            return;
        }
        if(selectedDepositPosition < 0){
            ToastUtil.showToast(WantFlowcardActivity.this,"请选择充值类型");
            return;
        }

        if(TextUtils.isEmpty(addressId)){
            ToastUtil.showToast(WantFlowcardActivity.this,"请添加收货地址哦");
            // Scrolls to the top after 300 ms, where the address block is, so the user sees what
            // is missing.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            }, 300);
            return;
        }

		// Only reached when all three choices exist, which requestParams' order cases rely on when
		// they index the lists.
		selectPayPopwindow();
    }

    private PopupWindow notifyPopupWindow;
    private void notifyInputShareCode(){
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.notify_input_sharecode_window, null);
        notifyPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        notifyPopupWindow.setFocusable(true);

        notifyPopupWindow.setOutsideTouchable(true);
        notifyPopupWindow.update();
        notifyPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        RelativeLayout popupLayout = (RelativeLayout) contentView
                .findViewById(R.id.coupon_popwindow_success_ly);
        int widthPixels = DensityUtils.getDisplayMetrics(this).widthPixels;
        int width = (int) (widthPixels * 4 / 5.0f);
        popupLayout.getLayoutParams().width = width;
        popupLayout.getLayoutParams().height = (int)(width * 3 / 5.0f);

        RelativeLayout root_layout = (RelativeLayout)contentView
                .findViewById(R.id.root_layout);
        TextView write_sharecode_tv = (TextView) contentView.findViewById(R.id.write_sharecode_tv);
        TextView no_write_sharecode_tv = (TextView) contentView.findViewById(R.id.no_write_sharecode_tv);

        root_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        write_sharecode_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                notifyPopupWindow.dismiss();
            }
        });
        no_write_sharecode_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectPayPopwindow();
                notifyPopupWindow.dismiss();
            }
        });
        notifyPopupWindow.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);
    }

    private View popView;
    private PopupWindow selectWayWindow;

    private void selectPayPopwindow() {

        // The view and window are created once and reused on later opens.
        if (popView == null) {
            popView = mLayoutInflater.inflate(R.layout.select_payway_window,
                    null, true);

        }

        if (selectWayWindow == null) {
            selectWayWindow = new PopupWindow(popView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        selectWayWindow.setTouchable(true);
        selectWayWindow.setOutsideTouchable(true);
        selectWayWindow.setBackgroundDrawable(new BitmapDrawable());
        // Rebuilt on every open, so the method choice and its highlight are reset from
        // defaultPayType each time.
        initPopView(popView);
        LinearLayout target_layout = (LinearLayout)popView.findViewById(R.id.target_layout);
        Animation bottomInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_from_bottom_pop);
        target_layout.setAnimation(bottomInAnimation);
        // Returning false lets touches go through normal PopupWindow handling.
        selectWayWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Anchored to the bottom of the screen and slides in with the loaded animation.
        selectWayWindow.showAtLocation(register_layout, Gravity.BOTTOM,
                0, 0);
    }

    /**
     * Pay method code: 1 aliPay, 2 wechat, 3 wechatScan, 4 wechatWap, 5 aliWap, 6 aliScan, 0 none;
     * tv_ok sends the request that matches it.
     */
    private int payType = 1;
    /**
     * Both come from the QUERY_PAY_TYPE reply and stay null until it arrives.
     */
    public String defaultPayType;
    public String showPayType;

    private void initPopView(final View popView) {

        LinearLayout all_lyout = (LinearLayout) popView
                .findViewById(R.id.all_lyout);
        RelativeLayout wechat_layout = (RelativeLayout) popView
                .findViewById(R.id.wechat_layout);
        RelativeLayout alipay_layout = (RelativeLayout) popView
                .findViewById(R.id.alipay_layout);

        RelativeLayout wechat_scan_layout = (RelativeLayout) popView
                .findViewById(R.id.wechat_scan_layout);
        RelativeLayout wechat_wap_layout = (RelativeLayout) popView
                .findViewById(R.id.wechat_wap_layout);
        RelativeLayout ali_wap_layout = (RelativeLayout) popView
                .findViewById(R.id.ali_wap_layout);
        RelativeLayout ali_scan_layout = (RelativeLayout) popView
                .findViewById(R.id.ali_scan_layout);

        final ImageView select_wechat_scan_image = (ImageView) popView
                .findViewById(R.id.select_wechat_scan_image);
        final ImageView select_wechat_image = (ImageView) popView
                .findViewById(R.id.select_wechat_image);
        final ImageView select_alipay_image = (ImageView) popView
                .findViewById(R.id.select_alipay_image);
        final ImageView select_wechat_wap_image = (ImageView) popView
                .findViewById(R.id.select_wechat_wap_image);
        final ImageView select_ali_wap_image = (ImageView) popView
                .findViewById(R.id.select_ali_wap_image);
        final ImageView select_ali_scan_image = (ImageView) popView
                .findViewById(R.id.select_ali_scan_image);

        TextView tv_ok = (TextView) popView.findViewById(R.id.tv_ok);

        // All marks are cleared and payType starts at 1, so a default name that matches none of
        // the branches falls back to aliPay with no mark shown.
        select_wechat_image.setImageResource(R.drawable.sure_not2x);
        select_alipay_image.setImageResource(R.drawable.sure_not2x);

        select_wechat_scan_image.setImageResource(R.drawable.sure_not2x);
        select_wechat_wap_image.setImageResource(R.drawable.sure_not2x);
        select_ali_wap_image.setImageResource(R.drawable.sure_not2x);
        select_ali_scan_image.setImageResource(R.drawable.sure_not2x);
        payType = 1;

        if (showPayType != null && !"".equals(showPayType)) {
            // showPayType is a comma-separated list of method names; only rows named in it are
            // made visible and unknown names are skipped.
            String[] types = showPayType.split(",");
            for (String s : types) {
                if ("wechat".equals(s)) {
                    wechat_layout.setVisibility(View.VISIBLE);
                } else if ("aliPay".equals(s)) {
                    alipay_layout.setVisibility(View.VISIBLE);
                } else if ("wechatScan".equals(s)) {
                    wechat_scan_layout.setVisibility(View.VISIBLE);
                } else if ("wechatWap".equals(s)) {
                    wechat_wap_layout.setVisibility(View.VISIBLE);
                } else if ("aliWap".equals(s)) {
                    ali_wap_layout.setVisibility(View.VISIBLE);
                } else if ("aliScan".equals(s)) {
                    ali_scan_layout.setVisibility(View.VISIBLE);
                }
            }

            if (defaultPayType.equals("wechat")) {
                select_wechat_image.setImageResource(R.drawable.sure_press2x);
                payType = 2;
            } else if (defaultPayType.equals("aliPay")) {
                select_alipay_image.setImageResource(R.drawable.sure_press2x);
                payType = 1;
            } else if (defaultPayType.equals("wechatScan")) {
                select_wechat_scan_image
                        .setImageResource(R.drawable.sure_press2x);
                payType = 3;
            } else if (defaultPayType.equals("wechatWap")) {
                select_wechat_wap_image.setImageResource(R.drawable.sure_press2x);
                payType = 4;
            } else if (defaultPayType.equals("aliWap")) {
                payType = 5;
                select_ali_wap_image.setImageResource(R.drawable.sure_press2x);
            } else if (defaultPayType.equals("aliScan")) {
                payType = 6;
                select_ali_scan_image.setImageResource(R.drawable.sure_press2x);
            }
        } else {
            // With no method list, payType is 0 and tv_ok just closes the popup without sending a
            // request.
            payType = 0;
        }

        // Tapping the outer layout dismisses the sheet.
        all_lyout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectWayWindow.dismiss();
            }
        });

        tv_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // isOk turns false only when WeChat is missing or unsupported; then the popup
                // stays open so another method can be chosen.
                boolean isOk = true;
                if (payType == 1) {
                    requestParams(BUY_REQUEST_ALIPAY_CODE);
                } else if (payType == 2) {
                    isOk = isWXAppInstalledAndSupported();
                    if (isOk) {
                        requestParams(BUY_REQUEST_WECHAT_CODE);
                    } else {
                        ToastUtil.showToast(WantFlowcardActivity.this,"请安装微信最新客户端哦");
                    }
                } else if (payType == 3) {
                    requestParams(BUY_REQUEST_WECHAT_SCAN_CODE);
                } else if (payType == 4) {
                    requestParams(BUY_WECHAT_WAP_PAY_CODE);
                } else if (payType == 5) {
                    requestParams(BUY_ALI_WAP_PAY_CODE);
                } else if (payType == 6) {
                    requestParams(BUY_ALI_SCAN_CODE);
                }

                if (isOk) {
                    selectWayWindow.dismiss();
                }
            }
        });

        // Each row's handler selects its own method and marks only its own image; tapping the row
        // that is already selected does nothing.
        wechat_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (payType != 2) {
                    payType = 2;
                    select_wechat_image.setImageResource(R.drawable.sure_press2x);
                    select_alipay_image.setImageResource(R.drawable.sure_not2x);

                    select_ali_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_scan_image.setImageResource(R.drawable.sure_not2x);
                    select_ali_scan_image.setImageResource(R.drawable.sure_not2x);
                }

            }
        });

        alipay_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (payType != 1) {
                    payType = 1;
                    select_wechat_image.setImageResource(R.drawable.sure_not2x);
                    select_alipay_image.setImageResource(R.drawable.sure_press2x);
                    select_wechat_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_ali_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_scan_image.setImageResource(R.drawable.sure_not2x);
                    select_ali_scan_image.setImageResource(R.drawable.sure_not2x);
                }
            }
        });

        wechat_scan_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (payType != 3) {
                    payType = 3;
                    select_wechat_image.setImageResource(R.drawable.sure_not2x);
                    select_alipay_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_ali_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_scan_image.setImageResource(R.drawable.sure_press2x);
                    select_ali_scan_image.setImageResource(R.drawable.sure_not2x);
                }
            }
        });

        wechat_wap_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (payType != 4) {
                    payType = 4;
                    select_wechat_image.setImageResource(R.drawable.sure_not2x);
                    select_alipay_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_scan_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_wap_image.setImageResource(R.drawable.sure_press2x);
                    select_ali_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_ali_scan_image.setImageResource(R.drawable.sure_not2x);
                }
            }
        });

        ali_wap_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (payType != 5) {
                    payType = 5;
                    select_wechat_image.setImageResource(R.drawable.sure_not2x);
                    select_alipay_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_scan_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_ali_wap_image.setImageResource(R.drawable.sure_press2x);
                    select_ali_scan_image.setImageResource(R.drawable.sure_not2x);
                }
            }
        });

        ali_scan_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (payType != 6) {
                    payType = 6;
                    select_wechat_image.setImageResource(R.drawable.sure_not2x);
                    select_alipay_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_scan_image.setImageResource(R.drawable.sure_not2x);
                    select_wechat_wap_image.setImageResource(R.drawable.sure_not2x);
                    select_ali_scan_image.setImageResource(R.drawable.sure_press2x);
                    select_ali_wap_image.setImageResource(R.drawable.sure_not2x);
                }
            }
        });
    }

    /**
     * Returns the device specId as a string only when the device is being bought, else ""; any
     * exception while reading also gives "".
     */
    private String getDeviceId_2(){
        String deviceId = "";
        try {
            if(isBuyDevice){
                deviceId = "" + flowcardInfo.getReturnInfo().get(0).getSpecVO().getSpecId();
            }
        }catch (Exception e){
        }
        return deviceId;
    }

    public void requestParams(int paramsCode) {
        // Defaults to the catalogue endpoint; the order cases and the pay-type case replace the
        // URL.
        String url = "https://www.cardshop.example/api/appNewVisit/getEquipment";
        params.clear();
        switch (paramsCode) {
            case PRICE_ITEM_REQUEST_CODE:
                params.put("specType", ""+specType);
                break;
            // All six order cases send the same fields and differ only in payFlag; they need
            // loginInfo, addressId and both selections to be set, or the lookups throw.
            case BUY_REQUEST_ALIPAY_CODE:// 支付宝支付
                url = "https://www.cardshop.example/api/appNewStateful/getFlowPayBody";
                params.put("userId", loginInfo.getUserId());
                params.put("addressId", addressId);
                params.put("token", loginInfo.getToken());
                params.put("equipmentId", flowcardInfo.getReturnInfo().get(0).getEquipmentId()+"");
                params.put("priceId", depositDatas.get(selectedDepositPosition).getPriceId() + "");
                params.put("specId", datas.get(selectedPosition).getSpecId() + "");
                params.put("deviceId", getDeviceId_2());
                params.put("payFlag", "alipay");
                break;
            case BUY_REQUEST_WECHAT_CODE:// 微信支付
                url = "https://www.cardshop.example/api/appNewStateful/getFlowPayBody";
                params.put("userId", loginInfo.getUserId());
                params.put("addressId", addressId);
                params.put("token", loginInfo.getToken());
                params.put("equipmentId", flowcardInfo.getReturnInfo().get(0).getEquipmentId()+"");
                params.put("priceId", depositDatas.get(selectedDepositPosition).getPriceId() + "");
                params.put("specId", datas.get(selectedPosition).getSpecId() + "");
                params.put("deviceId", getDeviceId_2());
                params.put("payFlag", "weChat");
                break;
            case BUY_REQUEST_WECHAT_SCAN_CODE:// 微信二维码支付
                url = "https://www.cardshop.example/api/appNewStateful/getFlowPayBody";
                params.put("userId", loginInfo.getUserId());
                params.put("addressId", addressId);
                params.put("token", loginInfo.getToken());
                params.put("equipmentId", flowcardInfo.getReturnInfo().get(0).getEquipmentId()+"");
                params.put("priceId", depositDatas.get(selectedDepositPosition).getPriceId() + "");
                params.put("specId", datas.get(selectedPosition).getSpecId() + "");
                params.put("deviceId", getDeviceId_2());
                params.put("payFlag", "wechatScan");
                break;
            case BUY_WECHAT_WAP_PAY_CODE:// 微信外接页支付
                url = "https://www.cardshop.example/api/appNewStateful/getFlowPayBody";
                params.put("userId", loginInfo.getUserId());
                params.put("addressId", addressId);
                params.put("token", loginInfo.getToken());
                params.put("equipmentId", flowcardInfo.getReturnInfo().get(0).getEquipmentId()+"");
                params.put("priceId", depositDatas.get(selectedDepositPosition).getPriceId() + "");
                params.put("specId", datas.get(selectedPosition).getSpecId() + "");
                params.put("deviceId", getDeviceId_2());
                params.put("payFlag", "wechatWap");
                break;
            case BUY_ALI_WAP_PAY_CODE:// 支付宝外接页支付
                url = "https://www.cardshop.example/api/appNewStateful/getFlowPayBody";
                params.put("userId", loginInfo.getUserId());
                params.put("addressId", addressId);
                params.put("token", loginInfo.getToken());
                params.put("equipmentId", flowcardInfo.getReturnInfo().get(0).getEquipmentId()+"");
                params.put("priceId", depositDatas.get(selectedDepositPosition).getPriceId() + "");
                params.put("specId", datas.get(selectedPosition).getSpecId() + "");
                params.put("deviceId", getDeviceId_2());
                params.put("payFlag", "aliWap");
                break;
            case BUY_ALI_SCAN_CODE:// 支付宝二维码支付
                url = "https://www.cardshop.example/api/appNewStateful/getFlowPayBody";
                params.put("userId", loginInfo.getUserId());
                params.put("addressId", addressId);
                params.put("token", loginInfo.getToken());
                params.put("equipmentId", flowcardInfo.getReturnInfo().get(0).getEquipmentId()+"");
                params.put("priceId", depositDatas.get(selectedDepositPosition).getPriceId() + "");
                params.put("specId", datas.get(selectedPosition).getSpecId() + "");
                params.put("deviceId", getDeviceId_2());
                params.put("payFlag", "aliScan");
                break;
            // Asks which pay methods to offer and which one to preselect.
            case QUERY_PAY_TYPE:// 查询支付类型
                url = "https://www.cardshop.example/api/appVisit/getNewPayType";
                params.put("queryPayType", "yes");
                break;
            default:
                break;
        }
        // paramsCode travels with the request so onResponse can tell which reply it is parsing.
        requestServer(url, params, paramsCode);
    }

    private void requestServer(String url, Map<String, String> params,
                               final int requestCode) {
        // Async POST; network failures post REQUEST_FAIL, and any exception thrown while handling
        // a reply is caught below and posts PARSE_ERROR.
        OkHttpUtils.post().url(url).params(params).build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        OLog.d(WantFlowcardActivity.class.getSimpleName(), "onError:" + arg1.getMessage());
                        mHandler.sendEmptyMessage(Constant.REQUEST_FAIL);
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        OLog.d(WantFlowcardActivity.class.getSimpleName(), "onResponse:" + arg0);
                        try {
                            if (requestCode == PRICE_ITEM_REQUEST_CODE) {

                                JSON.parseObject(arg0, FlowcardRegisterInfo.class);
                                // The parsed catalogue goes to the handler, which checks its code
                                // before calling refreshData.
                                FlowcardRegisterInfo flowcardInfo = JSON
                                        .parseObject(arg0,
                                                FlowcardRegisterInfo.class);
                                Message msg = mHandler.obtainMessage();
                                msg.obj = flowcardInfo;
                                msg.what = Constant.REQUEST_SUCCESS;
                                mHandler.sendMessage(msg);

                            } else if (requestCode == BUY_REQUEST_ALIPAY_CODE) {
                                JSONObject orderObject = new JSONObject(arg0);
                                String code = orderObject.optString("code");
                                String msg = orderObject.optString("msg");
                                // The code string must parse as an integer; otherwise the catch
                                // posts PARSE_ERROR.
                                if (Integer.parseInt(code) == 100) {
                                    parseAlipayOrder(orderObject);
                                } else if(Integer.parseInt(code) == 110){
                                    Intent intent = new Intent(WantFlowcardActivity.this,PayActivity.class);
                                    intent.putExtra("payType",2);
                                    String returnInfoStr =  orderObject.optJSONArray("returnInfo").getString(0);
                                    String[] array = returnInfoStr.split(",");
                                    intent.putExtra("url",array[0]);
                                    startActivity(intent);
                                    new PayResultTask(new PayResultTask.PayResultListenner() {
                                        @Override
                                        public void success() {
                                            Message message=new Message();
                                            message.what=BUY_RESULT_ALIPAY_WAP_CODE;
                                            mHandler.sendMessage(message);
                                        }
                                    },array[1]);
                                } else {
                                    ToastUtil.showToast(WantFlowcardActivity.this, msg);
                                }
                            } else if (requestCode == BUY_REQUEST_WECHAT_CODE) {
                                JSONObject orderObject = new JSONObject(arg0);
                                String code = orderObject.optString("code");
                                String msg = orderObject.optString("msg");
                                if (Integer.parseInt(code) == 100) {
                                    parseWechatOrder(orderObject);
                                } else {
                                    ToastUtil
                                            .showToast(WantFlowcardActivity.this, msg);
                                }
                            } else if (requestCode == BUY_REQUEST_WECHAT_SCAN_CODE
                                    || requestCode == BUY_ALI_SCAN_CODE) {
                                JSONObject orderObject = new JSONObject(arg0);
                                String code = orderObject.optString("code");
                                String msg = orderObject.optString("msg");
                                if (Integer.parseInt(code) == 100) {
                                    JSONArray jsonArray = orderObject
                                            .optJSONArray("returnInfo");
                                    JSONObject object2 = jsonArray
                                            .getJSONObject(0);
                                    String sendUrl = object2.getString("sendUrl");
                                    Intent intent = new Intent(WantFlowcardActivity.this,WebViewActivity.class);
                                    intent.putExtra("url",sendUrl);
                                    startActivity(intent);
                                } else {
                                    ToastUtil
                                            .showToast(WantFlowcardActivity.this, msg);
                                }
                            } else if (requestCode == BUY_WECHAT_WAP_PAY_CODE
                                    || requestCode == BUY_ALI_WAP_PAY_CODE) {
                                JSONObject orderObject = new JSONObject(arg0);
                                String code = orderObject.optString("code");
                                String msg = orderObject.optString("msg");
                                if (Integer.parseInt(code) == 100) {
                                    JSONArray jsonArray = orderObject
                                            .optJSONArray("returnInfo");
                                    JSONObject object2 = jsonArray
                                            .getJSONObject(0);
                                    String sendUrl = object2.getString("sendUrl");
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri content_url = Uri.parse(sendUrl);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else {
                                    ToastUtil
                                            .showToast(WantFlowcardActivity.this, msg);
                                }
                            }else if(requestCode == QUERY_PAY_TYPE) {
                                // Uses fastjson here, so a missing key yields null instead of
                                // throwing.
                                com.alibaba.fastjson.JSONObject orderObject = JSON.parseObject(arg0);
                                defaultPayType = orderObject.getString("defaultPayType");
                                showPayType = orderObject.getString("payType");

                                String appId = orderObject.getString("wxAppId");
                                // A non-empty wxAppId overwrites the global Constant.APP_ID and
                                // rebuilds api, so later WeChat calls use it.
                                if(appId!=null&&!"".equals(appId)) {
                                    Constant.APP_ID = appId;
                                    initWechatApi();
                                }

                                Log.e("wg",showPayType);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(Constant.PARSE_ERROR);
                        }
                    }

                    private void parseAlipayOrder(JSONObject obj) {
                        // payBody is the signed order string handed to PayTask.payV2.
                        final String order = obj.optString("payBody");
                        Runnable payRunnable = new Runnable() {

                            // payV2 blocks until the payment UI returns, so it runs on a new
                            // thread and posts its result map to mHandler as
                            // BUY_REQUEST_ALIPAY_CODE.
                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(
                                        WantFlowcardActivity.this);
                                // 调用支付接口，获取支付结果
                                Map<String, String> result = alipay.payV2(order, true);
                                OLog.i("msp", result.toString());
                                Message msg = new Message();
                                msg.what = BUY_REQUEST_ALIPAY_CODE;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }

                    // Reads the signed request fields from wxPayMsg; if that object is missing,
                    // the exception reaches onResponse's catch and shows a parse error.
                    public void parseWechatOrder(JSONObject obj) {
                        wechatPayInfo = null;
                        JSONObject object = obj.optJSONObject("wxPayMsg");
                        String sign = object.optString("sign");
                        String appid = object.optString("appId");
                        String noncestr = object.optString("nonceStr");
                        String packageStr = object.optString("packageValue");
                        String partnerid = object.optString("partnerId");
                        String prepayid = object.optString("prepayId");
                        String timestamp = object.optString("timeStamp");
                        wechatPayInfo = new WechatPayInfo(0, partnerid, prepayid, noncestr,
                                timestamp, "", packageStr, sign, "");
                        if (wechatPayInfo != null) {
                            // Sets the global Constant.PAY_TYPE to 2 before sending the request to
                            // the WeChat app; the payment result arrives outside this class.
                            Constant.PAY_TYPE = 2;
                            PayReq request = new PayReq();
                            request.appId = appid;
                            request.partnerId = wechatPayInfo.getPartnerId();
                            request.prepayId = wechatPayInfo.getPrepayId();
                            request.nonceStr = wechatPayInfo.getNonceStr();
                            request.timeStamp = wechatPayInfo.getTimestamp();
                            request.packageValue = wechatPayInfo.getPackageValue();
                            request.sign = wechatPayInfo.getSign();
                            api.sendReq(request);
                        } else {
                            ToastUtil.showToast(WantFlowcardActivity.this, "解析数据失败");
                        }
                    }
                });

    }

    /**
     * Unregisters the receiver that registerBroadcast added, then releases both product images.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        mBroadcastManager.unregisterReceiver(mPayStateBroadCast);
        if(image_product != null){
            // Glide is cleared first so it no longer holds or reloads the image before its bitmap
            // is recycled.
            Glide.clear(image_product);
            Drawable drawable = image_product.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                // The view field is set to null only when a live bitmap was found and recycled.
                if (bmp != null && !bmp.isRecycled()) {
                    image_product = null;
                    bmp.recycle();
                }
            }
        }

        if(image_detail != null){
            Glide.clear(image_detail);
            Drawable drawable = image_detail.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    image_detail = null;
                    bmp.recycle();
                }
            }
        }
        // Requests a garbage collection after the recycles to free image memory sooner.
        System.gc();
    }

    /**
     * Keeps exactly one plan marked in datas and records its index in selectedPosition; the total
     * does not change because plans are not part of it.
     */
    class MyFlowComboListener implements FlowComboAdapter.OnSelectComboListener{

        @Override
        public void onItemClick(int position, View view) {
            SpecListBean bean = datas.get(position);
            // The tapped item is marked first; the loop then clears every other item only when the
            // selection actually changes.
            bean.setSelected(true);
            if(position != selectedPosition){
                for(int i=0;i<datas.size();i++){
                    if(i != position){
                        SpecListBean bean_s = datas.get(i);
                        bean_s.setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
                selectedPosition = position;
            }
        }
    }

    /**
     * Same single-selection logic for recharge options, and it also refreshes the total.
     */
    class MyDepositListener implements RegisterDepositAdapter.OnSelectDepositListener {

        @Override
        public void onItemClick(int position, View view) {
            PriceListBean bean = depositDatas.get(position);
            bean.setSelected(true);
            if(position != selectedDepositPosition){
                for(int i=0;i<depositDatas.size();i++){
                    if(i != position){
                        PriceListBean bean_s = depositDatas.get(i);
                        bean_s.setSelected(false);
                    }
                }
                cardAdapter.notifyDataSetChanged();
                // The index must be updated before getPayTotlaMoney runs, or the total would use
                // the old option's price.
                selectedDepositPosition = position;
                tv_total_money.setText("合计总付：" + getPayTotlaMoney() + "元");
            }
        }
    }
}
