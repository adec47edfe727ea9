/*
 * Runs the wallet top-up screen: it loads a price list and the enabled payment channels from the
 * server, lets the user pick a price tile, a channel and an optional coupon, then sends an order
 * request and passes the reply to the matching channel. Each server call goes through
 * requestParams, which fills the shared params map and URL for a request code, and
 * requestServerData, whose callback branches on that same code and on the response's code field.
 * The chosen channel lives in depositType, the price in selectedPosition and the coupon in
 * lotteryListBean, and checkData reads all three when the confirm button is pressed. The
 * red-packet, Alipay SDK and WAP-polling routes report success by a local broadcast that this
 * activity's own receiver turns into finish(). Results from background work, such as the Alipay
 * SDK thread, reach the UI through mHandler.
 */
package com.wellanex.howard.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.CouponSelectAdapter;
import com.wellanex.howard.adapter.DepositAdapter;
import com.wellanex.howard.alipay.PayResult;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.DepositInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.WechatPayInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.dialog.AlertDialog;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.ClickUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PayResultTask;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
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
 * 我的 -- 小飞币充值
 */

public class DepositActivity extends BaseActivity {

    private static final String TAG = "DepositActivity";
    /**
     * Request codes are the keys shared by requestParams and the callback in requestServerData, so
     * each value must stay distinct; ALIPAY_REQUEST_CODE (3) also serves as the mHandler message
     * for the Alipay SDK result.
     */
    private static final int PRICELIST_RQUEST_CODE = 0;
    private static final int REDPACKET_REQUEST_CODE = 1;//红包转钱包
    private static final int WECHATPAY_REQUEST_CODE = 2;//微信支付
    private static final int ALIPAY_REQUEST_CODE = 3;//支付宝支付
    /**
     * Never passed to requestParams; it is only an mHandler message code, posted by the
     * PayResultTask listener in the code-110 branch.
     */
    private static final int ALIPAY_WAP_SUCCESS = 4;//支付宝H5充值成功
    private static final int WECHAT_SCAN_CODE = 5;//微信扫码支付
    /**
     * Sent once from initWidget; its reply is forwarded to mHandler as message 100, not handled
     * inline.
     */
    private static final int QUERY_PAY_TYPE = 6;//查询充值类型

    private static final int WCHAT_WAP_CODE = 7;//微信WAP支付
    private static final int ALI_WAP_CODE = 8;//支付宝WAP支付
    private static final int ALI_SCAN_CODE = 9;//支付宝扫码支付

    private ImageView image_back;
    private TextView center_title_tv, right_title_tv;
    private ImageView image_ad;
    private RatioLayout ratio_layout;
    private IGridView gridView;
    private RelativeLayout redpacket_layout, wechat_layout, alipay_layout, coupon_layout, wechat_scan_layout,
            wechat_wap_layout, ali_wap_layout, ali_scan_laout;
    private TextView tv_redpacket_balance, select_coupon_tv;
    private ImageView select_redpacket_image, select_wechat_image, select_alipay_image, select_wechat_scan_image,
            select_wechat_wap_img, select_ali_wap_img, select_ali_scan_img;
    private RelativeLayout deposit_layout;
    private TextView tv_sure_deposit;
    /**
     * One map reused by every request: requestParams clears it and refills it for the given code
     * before handing it to requestServerData.
     */
    private Map<String, String> params = new HashMap<String, String>();
    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;

    /**
     * Price tiles shown in the grid; the adapter holds this same list instance, so
     * refreshPriceList clears and refills it instead of assigning a new list.
     */
    private List<DepositInfo.ReturnMsgBean> datas = new ArrayList<>();
    /**
     * Coupons offered in the selection dialog, filled only by refreshPriceList;
     * CouponSelectAdapter is built on this same list.
     */
    private List<DepositInfo.LotteryListBean> couponDatas = new ArrayList<>();
    private DepositAdapter adapter;
    private DepositInfo depositInfo;
    /**
     * Index into datas of the chosen tile; -1 means none, and checkData rejects any value outside
     * 0 to datas.size() - 1 before any order is built.
     */
    private int selectedPosition = -1;
    /**
     * Coupon attached to orders as lotteryId; null when the price-list reply carried no coupons,
     * in which case requestParams leaves lotteryId out.
     */
    private DepositInfo.LotteryListBean lotteryListBean;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Read from the launching intent with 100 as the default and only forwarded to
     * WalletBillActivity.
     */
    private int requestCode;
    /**
     * Starts at 3 until the pay-type reply sets it through initPayView or falls back to 1;
     * widgetClick and checkData switch on the same 1 to 7 values.
     */
    private int depositType = 3;//1红包，2微信，3支付宝，4微信扫码，5微信WAP，6支付宝WAP，7支付宝扫码
    private WechatPayInfo wechatPayInfo = null;
    private IWXAPI api;

    /**
     * Public and static, so it outlives this activity; checkData resets it and writes exactly
     * three entries in a fixed order: the user's phone, the tile's discount price, then its spec
     * price, so readers must go by index.
     */
    public static List<String> resultStrs = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_REQUEST_CODE: {
                    // msg.obj is the map that PayTask.payV2 returned on the thread started by
                    // parseAlipayOrder.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // The returned value is not used; only the status below decides the outcome.
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        updateState();
                    } else {
                        // Only 9000 counts as paid; 6001 shows the cancel toast, and every other
                        // status, including an empty one, shows the generic failure toast.
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtil.showToast(DepositActivity.this, "支付取消");
                        } else {
                            ToastUtil.showToast(DepositActivity.this, "支付失败");
                        }
                    }
                    break;
                }
                // Posted by the QUERY_PAY_TYPE branch of requestServerData with the whole reply
                // JSONObject as msg.obj.
                case 100:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    String payType = jsonObject.optString("payType");
                    String defaultPayType = jsonObject.optString("defaultPayType");
                    String wxAppId = jsonObject.optString("wxAppId");
                    // A missing or empty payType leaves the channel rows as the layout defines
                    // them and falls back to red-packet top-up.
                    if (payType != null && !"".equals(payType)) {
                        initPayView(payType, defaultPayType);
                    } else {
                        depositType = 1;//默认为红包充值
                        select_redpacket_image.setImageResource(R.drawable.sure_press2x);
                    }
                    if (wxAppId != null && !"".equals(wxAppId)) {
                        // Constant.APP_ID is written before initWechatApi because that method
                        // reads it; if no wxAppId arrives, api is never created here.
                        Constant.APP_ID = wxAppId;
                        initWechatApi();
                    }
                    break;
                case ALIPAY_WAP_SUCCESS: {
                    //发送充值成功广播
                    Log.e("wg", "已经发送广播了。");
                    // Uses the same action that registerBroadcast listens for, so state 0 makes
                    // this activity's receiver call finish().
                    Intent intent = new Intent();
                    intent.setAction("com.wellanex.flow.wallet_deposit_state");
                    intent.putExtra("state", 0);
                    LocalBroadcastManager.getInstance(DepositActivity.this).sendBroadcast(intent);
                    break;
                }
            }
        }
    };

    private void initPayView(String payType, String defaultPayType) {
        // payType is a comma-separated list matched exactly and case-sensitively with no trimming;
        // for example "wechat,aliScan" shows wechat_layout and ali_scan_laout, and unknown tokens
        // are ignored.
        String[] types = payType.split(",");
        for (String type : types) {
            if ("wechat".equals(type)) {
                wechat_layout.setVisibility(View.VISIBLE);
            } else if ("aliPay".equals(type)) {
                alipay_layout.setVisibility(View.VISIBLE);
            } else if ("wechatScan".equals(type)) {
                wechat_scan_layout.setVisibility(View.VISIBLE);
            } else if ("wechatWap".equals(type)) {
                wechat_wap_layout.setVisibility(View.VISIBLE);
            } else if ("aliWap".equals(type)) {
                ali_wap_layout.setVisibility(View.VISIBLE);
            } else if ("aliScan".equals(type)) {
                ali_scan_laout.setVisibility(View.VISIBLE);
            }
        }

        // Ticks the default channel and sets depositType to the matching value; if defaultPayType
        // matches none of the six names, no tick is set and depositType keeps its previous value.
        if (defaultPayType.equals("wechat")) {
            select_wechat_image.setImageResource(R.drawable.sure_press2x);
            depositType = 2;
        } else if (defaultPayType.equals("aliPay")) {
            select_alipay_image.setImageResource(R.drawable.sure_press2x);
            depositType = 3;
        } else if (defaultPayType.equals("wechatScan")) {
            select_wechat_scan_image.setImageResource(R.drawable.sure_press2x);
            depositType = 4;
        } else if (defaultPayType.equals("wechatWap")) {
            select_wechat_wap_img.setImageResource(R.drawable.sure_press2x);
            depositType = 5;
        } else if (defaultPayType.equals("aliWap")) {
            select_ali_wap_img.setImageResource(R.drawable.sure_press2x);
            depositType = 6;
        } else if (defaultPayType.equals("aliScan")) {
            select_ali_scan_img.setImageResource(R.drawable.sure_press2x);
            depositType = 7;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reports the page visit labelled with the user id, or "0" when no login info is loaded at
        // that point.
        SubmitService.startSubmitService("充值页", loginInfo == null ? "0" : loginInfo.getUserId());
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_deposit_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        // Every request except QUERY_PAY_TYPE and every call to checkData dereferences loginInfo,
        // so a stored login is needed before those run.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);

        requestCode = getIntent().getIntExtra("requestCode", 100);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // Views must be bound before the two requests, because their replies write into
        // select_coupon_tv, image_ad and the channel rows.
        initView();
        // Both requests are fired back to back; each shows its own progress dialog and their
        // replies may arrive in either order.
        requestParams(PRICELIST_RQUEST_CODE);
        requestParams(QUERY_PAY_TYPE);//查询充值类型
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        image_ad = (ImageView) findViewById(R.id.image_ad);
        ratio_layout = (RatioLayout) findViewById(R.id.ratio_layout);
        gridView = (IGridView) findViewById(R.id.gridlist);
        redpacket_layout = (RelativeLayout) findViewById(R.id.redpacket_layout);
        select_redpacket_image = (ImageView) findViewById(R.id.select_redpacket_image);
        tv_redpacket_balance = (TextView) findViewById(R.id.tv_redpacket_balance);
        wechat_layout = (RelativeLayout) findViewById(R.id.wechat_layout);
        select_wechat_image = (ImageView) findViewById(R.id.select_wechat_image);
        alipay_layout = (RelativeLayout) findViewById(R.id.alipay_layout);
        select_alipay_image = (ImageView) findViewById(R.id.select_alipay_image);
        coupon_layout = (RelativeLayout) findViewById(R.id.coupon_layout);
        select_coupon_tv = (TextView) findViewById(R.id.select_coupon_tv);
        wechat_scan_layout = (RelativeLayout) findViewById(R.id.wechat_scan_layout);
        select_wechat_scan_image = (ImageView) findViewById(R.id.select_wechat_scan_image);
        wechat_wap_layout = (RelativeLayout) findViewById(R.id.wechat_wap_layout);
        select_wechat_wap_img = (ImageView) findViewById(R.id.select_wechat_wap_image);
        ali_scan_laout = (RelativeLayout) findViewById(R.id.ali_scan_layout);
        select_ali_scan_img = (ImageView) findViewById(R.id.select_ali_scan_image);
        ali_wap_layout = (RelativeLayout) findViewById(R.id.ali_wap_layout);
        select_ali_wap_img = (ImageView) findViewById(R.id.select_ali_wap_image);
        deposit_layout = (RelativeLayout) findViewById(R.id.deposit_layout);
        tv_sure_deposit = (TextView) findViewById(R.id.tv_sure_deposit);

        // Every click listener is the activity itself, so all taps end up in widgetClick keyed by
        // view id.
        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        redpacket_layout.setOnClickListener(this);
        wechat_layout.setOnClickListener(this);
        alipay_layout.setOnClickListener(this);
        coupon_layout.setOnClickListener(this);
        wechat_wap_layout.setOnClickListener(this);
        deposit_layout.setOnClickListener(this);
        ali_wap_layout.setOnClickListener(this);
        wechat_scan_layout.setOnClickListener(this);
        ali_scan_laout.setOnClickListener(this);

        center_title_tv.setText("小飞充值");
        right_title_tv.setText("充值明细");
        right_title_tv.setVisibility(View.VISIBLE);

        // The adapter shares datas, and MyOnDepositListener keeps the selected flags and
        // selectedPosition in step with it.
        adapter = new DepositAdapter(DepositActivity.this, datas, new MyOnDepositListener());
        gridView.setAdapter(adapter);
    }


    /**
     * 支付宝支付成功或者红包充值成功后跳转
     */
    public void updateState() {
        //充值成功，发送广播
        Intent intent = new Intent();
        // The broadcast is sent first, which makes this activity's receiver call finish(), and the
        // success screen is started right after with type "wallet", so the user leaves this screen
        // behind.
        intent.setAction("com.wellanex.flow.wallet_deposit_state");
        intent.putExtra("state", 0);
        LocalBroadcastManager.getInstance(DepositActivity.this).sendBroadcast(intent);

        Intent intent2 = new Intent(DepositActivity.this, DepositSuccessActivity.class);
        intent2.putExtra("type", "wallet");
        startActivity(intent2);
    }

    /**
     * Keeps the grid single-select: tapping tile 5 while tile 2 is chosen marks 5, clears every
     * other flag, stores 5 and refreshes; tapping the already chosen tile only re-marks it, with
     * no refresh.
     */
    class MyOnDepositListener implements DepositAdapter.OnDepositListener {
        @Override
        public void onItemClick(int position, View view) {
            datas.get(position).setSelected(true);
            if (position != selectedPosition) {
                for (int i = 0; i < datas.size(); i++) {
                    if (i != position) {
                        datas.get(i).setSelected(false);
                    }
                }
                selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initWechatApi() {
        // Reads Constant.APP_ID at call time, so it must follow the pay-type reply that stores the
        // id.
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
    }

    private boolean isWXAppInstalledAndSupported() {
        // Requires api to have been created by initWechatApi; checkData calls this only for
        // depositType 2.
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellanex.flow.wallet_deposit_state");
        mBroadcastManager.registerReceiver(mLoginChangeBroadCast, filter);
    }

    /**
     * Handles state 0 by finishing, -1 and -2 by toasts; any other value, including the default
     * 100 when the extra is absent, is ignored.
     */
    private BroadcastReceiver mLoginChangeBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.wellanex.flow.wallet_deposit_state".equals(intent.getAction())) {
                int state = intent.getIntExtra("state", 100);
                if (state == 0) {//成功
                    finish();
                } else if (state == -1) {//失败
                    ToastUtil.showToast(DepositActivity.this, "支付失败");
                } else if (state == -2) {//取消
                    ToastUtil.showToast(DepositActivity.this, "支付取消");
                }
            }
        }
    };

    @Override
    public String getPageTitle() {
        // Returns the title set in initView, so it depends on initView having run.
        return center_title_tv.getText().toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops pending messages so a late Alipay result or pay-type reply cannot reach
        // handleMessage after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mBroadcastManager.unregisterReceiver(mLoginChangeBroadCast);

        // 释放广告图
        if (null != image_ad) {
            // Glide.clear runs before the bitmap is recycled so the loader no longer holds the
            // view's image while it is released.
            Glide.clear(image_ad);
            Drawable d = image_ad.getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable) d).getBitmap();
                if (null != bmp && !bmp.isRecycled()) {
                    // The field is cleared before recycling, so no later code in this activity can
                    // reach the recycled bitmap through image_ad.
                    image_ad = null;
                    bmp.recycle();
                }
            }
        }
        System.gc();
    }

    @Override
    public void widgetClick(View v) {
        // Each channel row sets depositType, clears all ticks with initImageView and ticks itself;
        // tapping the row that is already chosen changes nothing.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.right_title_tv://充值明细列表
                Intent intent = new Intent(DepositActivity.this, WalletBillActivity.class);
                // Passes on the code this activity was started with, or 100 when none was given.
                intent.putExtra("requestCode", requestCode);
                startActivity(intent);
                break;
            case R.id.redpacket_layout:
                if (depositType != 1) {
                    depositType = 1;
                    initImageView();
                    select_redpacket_image.setImageResource(R.drawable.sure_press2x);
                }
                break;
            case R.id.wechat_layout:
                if (depositType != 2) {
                    depositType = 2;
                    initImageView();
                    select_wechat_image.setImageResource(R.drawable.sure_press2x);
                }
                break;
            case R.id.alipay_layout:
                if (depositType != 3) {
                    depositType = 3;
                    initImageView();
                    select_alipay_image.setImageResource(R.drawable.sure_press2x);
                }
                break;
            case R.id.wechat_scan_layout:
                if (depositType != 4) {
                    depositType = 4;
                    initImageView();
                    select_wechat_scan_image.setImageResource(R.drawable.sure_press2x);
                }
                break;
            case R.id.wechat_wap_layout:
                if (depositType != 5) {
                    depositType = 5;
                    initImageView();
                    select_wechat_wap_img.setImageResource(R.drawable.sure_press2x);
                }
                break;
            case R.id.ali_wap_layout:
                if (depositType != 6) {
                    depositType = 6;
                    initImageView();
                    select_ali_wap_img.setImageResource(R.drawable.sure_press2x);
                }
                break;
            case R.id.coupon_layout://优惠券选择弹框
                // When ClickUtils.isFastDoubleClick reports true for this view id and 1000L, the
                // tap is dropped and the dialog is not opened again.
                if (ClickUtils.isFastDoubleClick(R.id.coupon_layout, 1000L)) {
                    break;
                }
                showSelectCoupon();
                break;
            case R.id.ali_scan_layout:
                if (depositType != 7) {
                    depositType = 7;
                    initImageView();
                    select_ali_scan_img.setImageResource(R.drawable.sure_press2x);
                }
                break;
            case R.id.deposit_layout://确定充值
                // Same gate with 2000L for the confirm button, so a fast second tap does not send
                // a second order request.
                if (ClickUtils.isFastDoubleClick(R.id.deposit_layout, 2000L)) {
                    break;
                }
                checkData();
                break;
        }
    }

    public void initImageView() {
        // Resets all seven channel ticks to the unselected image without touching depositType;
        // callers tick the new row afterwards.
        select_redpacket_image.setImageResource(R.drawable.sure_not2x);
        select_wechat_image.setImageResource(R.drawable.sure_not2x);
        select_alipay_image.setImageResource(R.drawable.sure_not2x);
        select_wechat_scan_image.setImageResource(R.drawable.sure_not2x);
        select_wechat_wap_img.setImageResource(R.drawable.sure_not2x);
        select_ali_wap_img.setImageResource(R.drawable.sure_not2x);
        select_ali_scan_img.setImageResource(R.drawable.sure_not2x);
    }


    /**
     * 充值时选择优惠券
     */
    private void showSelectCoupon() {
        // Opens nothing when there are no coupons, which also guarantees lotteryListBean is set
        // whenever the dialog shows, since refreshPriceList assigns it whenever it fills
        // couponDatas.
        int couponSize = couponDatas.size();
        if (couponSize <= 0) {
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.deposit_select_coupon_dialog)
                .setText(R.id.tv_title, "优惠券")
                .fullWith()
                .fromBottom(false)
                .addDefaultAnimation()
                .show();

        dialog.setOnClickListener(R.id.close_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        ListView listView = (ListView) dialog.getView(R.id.listview);
        int rowH = UiUtils.dip2px(this, 50.0F);
        int listDivderH = UiUtils.dip2px(this, 1.0F);
        // Sizes the list to its rows: with rowH 100 and divider 2 px, three coupons give 3 * 100 +
        // 2 * 2 = 304 px; more than four are capped at four rows and three dividers, and the list
        // scrolls.
        if (couponSize <= 4) {
            listView.getLayoutParams().height = rowH * couponSize + listDivderH * (couponSize - 1);
        } else {
            listView.getLayoutParams().height = rowH * 4 + listDivderH * 3;
        }

        LinearLayout targetLayout = (LinearLayout) dialog.getView(R.id.target_layout);
        targetLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The panel is the list plus one row, one divider and 65 dp; with the sizes above and 65
        // dp as 130 px that is 304 + 100 + 2 + 130 = 536 px.
        targetLayout.getLayoutParams().height = listView.getLayoutParams().height + rowH + listDivderH + UiUtils.dip2px(this, 65.0F);

        final CouponSelectAdapter couponAdapter = new CouponSelectAdapter(DepositActivity.this, couponDatas, R.layout.item_list, rowH);
        listView.setAdapter(couponAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Coupons are compared by lotteryId: picking the current coupon just closes the
                // dialog, while a new one clears every coupon with a different id, becomes
                // lotteryListBean and updates the label.
                DepositInfo.LotteryListBean couponItem = couponDatas.get(position);
                couponItem.setSelected(true);
                if (couponItem.getLotteryId() != lotteryListBean.getLotteryId()) {
                    for (DepositInfo.LotteryListBean couponBean : couponDatas) {
                        if (couponBean.getLotteryId() != couponItem.getLotteryId()) {
                            couponBean.setSelected(false);
                        }
                    }
                    lotteryListBean = couponItem;
                    couponAdapter.notifyDataSetChanged();
                    select_coupon_tv.setText(lotteryListBean.getProductName());
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * 数据校验
     */
    private void checkData() {
        // Logs the confirm tap before validation, so rejected taps are reported too.
        SubmitService.startSubmitService("充值页-确定充值", loginInfo == null ? "0" : loginInfo.getUserId());
        if (selectedPosition < 0 || selectedPosition > datas.size() - 1) {
            ToastUtil.showToast(DepositActivity.this, "请选择充值类型");
            return;
        }

        // resultStrs is rewritten on every valid tap, before the channel checks, even if the order
        // request never goes out.
        resultStrs.clear();
        resultStrs.add(loginInfo.getUserPhone());
        resultStrs.add("" + datas.get(selectedPosition).getDiscountPrice());
        resultStrs.add("" + datas.get(selectedPosition).getSpecPrice());

        switch (depositType) {
            case 1:
                // Needs depositInfo, which is loaded whenever datas has a valid selection; for
                // example a balance of "50.00" against a spec price of 100 shows the low-balance
                // toast, and a non-numeric balance makes parseFloat throw.
                if (Float.parseFloat(depositInfo.getUsableRedPacket()) < datas.get(selectedPosition).getSpecPrice()) {
                    ToastUtil.showToast(DepositActivity.this, "您的红包余额不足哦");
                } else {
                    //红包转钱包
                    requestParams(REDPACKET_REQUEST_CODE);
                }
                break;
            case 2:
                // The WeChat order is only requested when the WeChat app is installed and supports
                // the API; otherwise the user gets a toast and no request is sent.
                if (!isWXAppInstalledAndSupported()) {
                    ToastUtil.showToast(DepositActivity.this, "请打开微信或者升级微信版本");
                } else {
                    //微信支付
                    requestParams(WECHATPAY_REQUEST_CODE);
                }
                break;
            case 3:
                //支付宝支付
                requestParams(ALIPAY_REQUEST_CODE);
                break;
            case 4:
                //微信扫码支付
                requestParams(WECHAT_SCAN_CODE);
                break;
            case 5:
                //微信WAP充值
                requestParams(WCHAT_WAP_CODE);
                break;
            case 6:
                //支付宝WAP充值
                requestParams(ALI_WAP_CODE);
                break;
            case 7:
                //支付宝扫码支付
                requestParams(ALI_SCAN_CODE);
                break;
        }

    }

    /**
     * 下载完默认价格包之后初始化
     */
    private void refreshPriceList() {
        // A null depositInfo means the reply could not be mapped, so nothing on screen is changed.
        if (depositInfo == null) {
            ToastUtil.showToast(DepositActivity.this, "加载数据失败");
            return;
        }

        // An empty or absent price list keeps the tiles already shown instead of clearing them.
        if (depositInfo.getReturnMsg() != null && depositInfo.getReturnMsg().size() > 0) {
            datas.clear();
            datas.addAll(depositInfo.getReturnMsg());
        }
        //默认100元
        for (int i = 0; i < datas.size(); i++) {
            if ("100元".equals(datas.get(i).getSpecName())) {
                datas.get(i).setSelected(true);
                selectedPosition = i;
                break;
            }
        }

        couponDatas.clear();
        if (depositInfo.getLotteryList() != null && depositInfo.getLotteryList().size() > 0) {
            couponDatas.addAll(depositInfo.getLotteryList());
            // The first coupon is chosen by default so orders carry a lotteryId unless the user
            // picks another.
            couponDatas.get(0).setSelected(true);
            lotteryListBean = couponDatas.get(0);
            select_coupon_tv.setText(couponDatas.get(0).getProductName());
        } else {
            lotteryListBean = null;
            select_coupon_tv.setText("暂无可用的优惠券");
        }

        // The ad keeps the server's aspect ratio, for example 750 and 300 give 2.5; a non-numeric
        // size or a zero height affects the ratio or throws, and a throw is caught in onResponse.
        float width = Float.parseFloat(depositInfo.getPictureWidth());
        float height = Float.parseFloat(depositInfo.getPictureHeight());
        ratio_layout.setRatio(width / height);
        BitmapManager.get().display(image_ad, depositInfo.getPictureUrl());
        tv_redpacket_balance.setText("余额 " + depositInfo.getUsableRedPacket() + " 元");
        // The confirm button's caption comes from the server reply, not from a resource.
        tv_sure_deposit.setText(depositInfo.getButtonName());

        adapter.notifyDataSetChanged();
    }

    private void requestParams(int requestCode) {
        // Clearing first keeps fields from an earlier request, such as lotteryId, out of this one.
        params.clear();
        String url = "";
        switch (requestCode) {
            case PRICELIST_RQUEST_CODE:
                // The price list and every order request send userId and token; the order requests
                // also send the chosen tile's priceId.
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                url = "https://www.paysite.example/app/appStateful/findPayPriceNew";
                break;
            case REDPACKET_REQUEST_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("priceId", "" + datas.get(selectedPosition).getPriceId());
                params.put("token", loginInfo.getToken());
                // lotteryId is added only when a coupon is chosen, so the server sees no coupon
                // field at all otherwise.
                if (lotteryListBean != null) {
                    params.put("lotteryId", "" + lotteryListBean.getLotteryId());
                }
                url = "https://www.paysite.example/app/appNewAccount/updateRedpacketToWallet";
                break;
            case WECHATPAY_REQUEST_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("priceId", "" + datas.get(selectedPosition).getPriceId());
                // The six order codes that share this endpoint differ only in payFlag, which tells
                // the server which channel the order is for.
                params.put("payFlag", "weChat");
                params.put("token", loginInfo.getToken());
                if (lotteryListBean != null) {
                    params.put("lotteryId", "" + lotteryListBean.getLotteryId());
                }
                url = "https://www.paysite.example/app/payTest/getNewOrderMessage";
                break;
            case ALIPAY_REQUEST_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("priceId", "" + datas.get(selectedPosition).getPriceId());
                params.put("payFlag", "alipay");
                params.put("token", loginInfo.getToken());
                if (lotteryListBean != null) {
                    params.put("lotteryId", "" + lotteryListBean.getLotteryId());
                }
                url = "https://www.paysite.example/app/payTest/getNewOrderMessage";
                break;
            case WECHAT_SCAN_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("priceId", "" + datas.get(selectedPosition).getPriceId());
                params.put("payFlag", "wechatScan");
                params.put("token", loginInfo.getToken());
                if (lotteryListBean != null) {
                    params.put("lotteryId", "" + lotteryListBean.getLotteryId());
                }
                url = "https://www.paysite.example/app/payTest/getNewOrderMessage";
                break;
            case QUERY_PAY_TYPE:
                // The only request without user fields, so it works before login info is checked.
                params.put("queryType", "yes");
                url = "http://www.paysite.example/app/appVisit/getNewPayType";
                break;
            case WCHAT_WAP_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("priceId", "" + datas.get(selectedPosition).getPriceId());
                params.put("payFlag", "wechatWap");
                params.put("token", loginInfo.getToken());
                if (lotteryListBean != null) {
                    params.put("lotteryId", "" + lotteryListBean.getLotteryId());
                }
                url = "https://www.paysite.example/app/payTest/getNewOrderMessage";
                break;
            case ALI_WAP_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("priceId", "" + datas.get(selectedPosition).getPriceId());
                params.put("payFlag", "aliWap");
                params.put("token", loginInfo.getToken());
                if (lotteryListBean != null) {
                    params.put("lotteryId", "" + lotteryListBean.getLotteryId());
                }
                url = "https://www.paysite.example/app/payTest/getNewOrderMessage";
                break;
            case ALI_SCAN_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("priceId", "" + datas.get(selectedPosition).getPriceId());
                params.put("payFlag", "aliScan");
                params.put("token", loginInfo.getToken());
                if (lotteryListBean != null) {
                    params.put("lotteryId", "" + lotteryListBean.getLotteryId());
                }
                url = "https://www.paysite.example/app/payTest/getNewOrderMessage";
                break;
        }
        // An unknown code leaves url empty and still reaches requestServerData.
        requestServerData(url, params, requestCode);
    }

    private void requestServerData(String url, Map<String, String> params, final int requestCode) {
        // With no network the request is skipped silently here, with no progress dialog and no
        // callback.
        if (!isNetwork(this)) {
            return;
        }
        // The dialog is closed in both onError and onResponse, before any parsing, so a parse
        // failure cannot leave it open.
        showProgressDialog("正在加载数据...");
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        builder.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                OLog.d(TAG, "onError:" + e.getMessage());
                cancelProgressDialog();
                ToastUtil.showToast(DepositActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int i) {
                OLog.d(TAG, "onResponse:" + response);
                cancelProgressDialog();
                try {
                    // The reply's code is parsed as an integer: 100 is success for the given
                    // request, 110 starts the WAP flow, anything else shows the server's msg; a
                    // missing or non-numeric code throws into the catch below.
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("msg");
                    if (Integer.parseInt(code) == 100) {
                        if (requestCode == PRICELIST_RQUEST_CODE) {
                            // fastjson maps the whole reply onto DepositInfo, separately from the
                            // org.json object used for the code check.
                            depositInfo = JSON.parseObject(response, DepositInfo.class);
                            refreshPriceList();
                        } else if (requestCode == REDPACKET_REQUEST_CODE) {
                            updateState();//成功
                        } else if (requestCode == ALIPAY_REQUEST_CODE) {
                            parseAlipayOrder(jsonObject);
                        } else if (requestCode == WECHATPAY_REQUEST_CODE) {
                            //微信支付
                            parseWeChatOrder(jsonObject);
                        } else if (requestCode == WECHAT_SCAN_CODE || requestCode == ALI_SCAN_CODE) {
                            //支付宝扫码支付、微信扫码支付
                            JSONArray jsonArray = jsonObject.optJSONArray("returnInfo");
                            // Scan payments take sendUrl from the first returnInfo element and
                            // open it inside WebViewActivity; an absent array throws and ends in
                            // the catch block.
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                            //去充值
                            String url = jsonObject1.getString("sendUrl");
                            Intent i2 = new Intent(DepositActivity.this, WebViewActivity.class);
                            i2.putExtra("url", url);
                            startActivity(i2);
                        } else if (requestCode == QUERY_PAY_TYPE) {
                            // The reply is posted to mHandler as message 100 instead of calling
                            // initPayView here.
                            Message msg2 = new Message();
                            msg2.what = 100;
                            msg2.obj = jsonObject;
                            mHandler.sendMessage(msg2);
                        } else if (requestCode == ALI_WAP_CODE || requestCode == WCHAT_WAP_CODE) {
                            //打开第三方浏览器进行支付
                            String payUrl = jsonObject.optJSONArray("returnInfo").getJSONObject(0).getString("sendUrl");
                            Intent viewIntent = new Intent();
                            viewIntent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(payUrl);
                            viewIntent.setData(content_url);
                            startActivity(viewIntent);
                        }

                    } else if (Integer.parseInt(code) == 110) {
                        Intent intent = new Intent(DepositActivity.this, PayActivity.class);
                        JSONArray jsonArray = jsonObject.optJSONArray("returnInfo");
                        // returnInfo[0] is split on commas: for "A,B" the first part A opens in
                        // PayActivity and the second part B goes to PayResultTask; with only one
                        // part, PayActivity still starts and the missing index then throws into
                        // the catch block.
                        String[] value = jsonArray.getString(0).split(",");
                        intent.putExtra("url", value[0]);
                        intent.putExtra("payType", 1);//Wap充值
                        startActivity(intent);

                        new PayResultTask(new PayResultTask.PayResultListenner() {//支付成功后发送广播
                            @Override
                            public void success() {
                                // The listener only posts ALIPAY_WAP_SUCCESS, so the success
                                // broadcast is sent from handleMessage on the UI thread.
                                Message msg = new Message();
                                msg.what = ALIPAY_WAP_SUCCESS;
                                mHandler.sendMessage(msg);
                            }
                        }, value[1]);
                    } else {
                        // Any other code shows the server's msg text as it is.
                        ToastUtil.showToast(DepositActivity.this, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(DepositActivity.this, "解析数据错误");
                }
            }


            /**
             * 解析微信支付订单
             */
            private void parseWeChatOrder(JSONObject jsonObject) throws Exception {
                // Reset first so a reply without order data cannot reuse an order from an earlier
                // tap.
                wechatPayInfo = null;
                JSONArray jsonArray = jsonObject.optJSONArray("returnInfo");
                if (jsonArray.length() > 0) {
                    JSONObject json = jsonArray.optJSONObject(0);
                    String sign = json.optString("sign");
                    // The appId in the reply is read but not used; the request below takes
                    // Constant.APP_ID, set from the pay-type reply.
                    json.optString("appId");
                    String nonceStr = json.optString("nonceStr");
                    String packageValue = json.optString("packageValue");
                    String partnerId = json.optString("partnerId");
                    String prepayId = json.optString("prepayId");
                    String timeStamp = json.optString("timeStamp");
                    // Only the getters used below matter for the payment request; the literal
                    // arguments are not read here.
                    wechatPayInfo = new WechatPayInfo(0, partnerId, prepayId, nonceStr, timeStamp, "", packageValue, sign, "");
                }

                if (wechatPayInfo != null) {
                    // Written to the shared Constant before sendReq, so code that handles the
                    // WeChat result can tell this was a top-up.
                    Constant.PAY_TYPE = 1;//充值
                    PayReq request = new PayReq();
                    request.appId = Constant.APP_ID;
                    Log.e("wg", request.appId);
                    request.partnerId = wechatPayInfo.getPartnerId();
                    request.prepayId = wechatPayInfo.getPrepayId();
                    request.nonceStr = wechatPayInfo.getNonceStr();
                    request.timeStamp = wechatPayInfo.getTimestamp();
                    request.packageValue = wechatPayInfo.getPackageValue();
                    request.sign = wechatPayInfo.getSign();
                    // Sends the payment request to the WeChat app; the outcome is not handled in
                    // this method.
                    api.sendReq(request);
                } else {
                    ToastUtil.showToast(DepositActivity.this, "解析数据失败");
                }
            }

            private void parseAlipayOrder(JSONObject jsonObject) {
                // The first returnInfo element is the complete order string given to the Alipay
                // SDK as it is.
                String orderInfo = jsonObject.optJSONArray("returnInfo").optString(0);
                final String payInfo = orderInfo;   // 订单信息

                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(DepositActivity.this);
                        // payV2 blocks until the payment ends, which is why it runs on its own
                        // thread and passes its result map back to mHandler as
                        // ALIPAY_REQUEST_CODE.
                        Map<String, String> result = alipay.payV2(payInfo, true);
                        OLog.i("msp", result.toString());
                        Message msg = new Message();
                        msg.what = ALIPAY_REQUEST_CODE;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                // 在子线程中调用支付
                Thread payThread = new Thread(payRunnable);
                // A new thread is started for each Alipay order, with no reference kept to it.
                payThread.start();
            }
        });
    }
}
