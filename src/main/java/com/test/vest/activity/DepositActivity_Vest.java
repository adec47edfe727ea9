/*
 * Runs the wallet top-up screen. On setup it reads the saved login info, registers a local
 * receiver for deposit-state broadcasts, and posts the user id to fetch the package price list,
 * which fills the grid through the adapter. Tapping a grid item records selectedPosition, and the
 * two payment rows toggle isAlipay. The deposit button validates the choice and posts an order
 * request tagged with a request code. One shared callback dispatches on that code: the price list
 * fills datas, the Alipay order opens its returned URL, and the WeChat order becomes a PayReq sent
 * through the WeChat API.
 */
package com.test.vest.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.test.vest.adapter.DepositAdapter_Vest;
import com.test.vest.bean.DepositInfo_Vest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.DepositSuccessActivity;
import com.wellanex.howard.alipay.PayResult;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.WechatPayInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.CircleImageView;
import com.wellanex.howard.view.IGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositActivity_Vest extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;// 标题
    private TextView current_account_tv;
    private CircleImageView my_head_img;
    private IGridView gridView;
    private LinearLayout first_layout;
    private RelativeLayout wechat_layout,alipay_layout,deposit_layout;
    private ImageView select_wechat_image,select_alipay_image;
    /**
     * True when Alipay is the chosen channel; initView sets it true so Alipay starts selected, and
     * widgetClick flips it.
     */
    private boolean isAlipay;
    /**
     * Reused for every request: requestParams clears it and refills it per request code before
     * passing it to requestServerData.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Price packages from the server in grid order; the adapter reads this same list, so changes
     * must be followed by notifyDataSetChanged.
     */
    private List<DepositInfo_Vest> datas = new ArrayList<DepositInfo_Vest>();
    private DepositAdapter_Vest adapter;
    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    /**
     * Taken from every server response, not just the price list; parsePriceData shows first_layout
     * only when it equals "Y".
     */
    private String firstFlag;
    /**
     * Index into datas of the tapped package; -1 means none is chosen, which checkData rejects.
     */
    private int selectedPosition = -1;
    /**
     * Request codes carried through requestParams to the shared callback, which picks the URL,
     * parameters and response handling by them.
     */
    private static final int PRICELIST_RQUEST_CODE = 0;
    private static final int WECHATPAY_REQUEST_CODE = 1;
    private static final int ALIPAY_REQUEST_CODE = 2;
    private WechatPayInfo wechatPayInfo = null;
    /**
     * Message code for Alipay SDK results. It has the same value, 2, as ALIPAY_REQUEST_CODE, but
     * the two are read in separate places (msg.what versus the callback's request code), so they
     * do not collide.
     */
    private static final int SDK_PAY_FLAG = 2;
    private IWXAPI api;
    /**
     * Created once in initData and reused by the handler to send the deposit-state broadcast.
     */
    private Intent intent;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Runs on the main thread and receives the result map that the pay thread in parseAlipayOrder
     * posts with SDK_PAY_FLAG, so the UI work below stays off the worker thread.
     */
    private Handler mHandler = new Handler() {

        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        intent.setAction("com.wellanex.flow.wallet_deposit_state");
                        // This activity's own receiver also gets state 0, but it toasts only for
                        // -1 and -2, so no message shows before the success screen opens.
                        intent.putExtra("state", 0);
                        LocalBroadcastManager.getInstance(DepositActivity_Vest.this).sendBroadcast(intent);

                        Intent intent2 = new Intent(DepositActivity_Vest.this, DepositSuccessActivity.class);
                        intent2.putExtra("type", "wallet");
                        startActivity(intent2);
                        // Finishing removes the top-up screen from the back stack, so Back from
                        // the success screen does not return here.
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtil.showToast(DepositActivity_Vest.this, "支付取消");
                        } else {
                            ToastUtil.showToast(DepositActivity_Vest.this, "支付失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_deposit_activity_vest);
    }

    @Override
    public void initData() {
        // Must exist before any payment result reaches the handler, which reuses this intent.
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);
        // Can be null. initView and the price-list request check for that, but the order requests
        // and checkData read the user id, token and phone from it directly.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        // The WeChat API and the receiver are set up here, before initWidget triggers any request.
        initWechatApi();
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // The price list is requested only after initView, because its response writes into the
        // adapter and first_layout that initView sets up.
        requestParams(PRICELIST_RQUEST_CODE);
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        current_account_tv = (TextView) findViewById(R.id.current_account_tv);
        my_head_img = (CircleImageView) findViewById(R.id.my_head_img);
        gridView = (IGridView) findViewById(R.id.gridlist);
        first_layout = (LinearLayout) findViewById(R.id.first_layout);
        wechat_layout = (RelativeLayout) findViewById(R.id.wechat_layout);
        alipay_layout = (RelativeLayout) findViewById(R.id.alipay_layout);
        deposit_layout = (RelativeLayout) findViewById(R.id.deposit_layout);
        select_wechat_image = (ImageView) findViewById(R.id.select_wechat_image);
        select_alipay_image = (ImageView) findViewById(R.id.select_alipay_image);
        image_back.setOnClickListener(this);
        wechat_layout.setOnClickListener(this);
        alipay_layout.setOnClickListener(this);
        deposit_layout.setOnClickListener(this);

        center_title_tv.setText("我要充值");
        if (loginInfo != null) {
            String userPhone = loginInfo.getUserPhone();
            // An 11-character number is grouped 3-4-4, e.g. 12345678901 becomes "123 4567 8901";
            // any other length is shown unchanged.
            if (userPhone.length() == 11) {
                String prefix = userPhone.substring(0, 3);
                String middle = userPhone.substring(3, 7);
                String postfix = userPhone.substring(7, 11);
                userPhone = prefix + " " + middle + " " + postfix;
            }
            current_account_tv.setText(userPhone);
            BitmapManager.get().display(my_head_img, loginInfo.getPortraitUrl());
        }
        // Alipay starts selected, and the two icons are set to match isAlipay.
        isAlipay = true;
        select_wechat_image.setImageResource(R.drawable.sure_not2x);
        select_alipay_image.setImageResource(R.drawable.sure_press2x);
        // The adapter shares datas, so rows added later by parsePriceData appear once
        // notifyDataSetChanged runs.
        adapter = new DepositAdapter_Vest(this, datas, new MyOnDepositListener());
        gridView.setAdapter(adapter);
    }

    private void initWechatApi() {
        // Constant.APP_ID is also set on each PayReq, so both uses must refer to the same id.
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
    }

    private boolean isWXAppInstalledAndSupported() {
        // Both checks must pass before a WeChat order is requested; otherwise checkData shows an
        // install prompt.
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellanex.flow.wallet_deposit_state");
        // The Alipay handler sends this same action with state 0; onDestroy unregisters the
        // receiver.
        mBroadcastManager.registerReceiver(mLoginChangeBroadCast, filter);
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
            case R.id.wechat_layout:
                // Switches only when the other option was active, so tapping the already selected
                // row changes nothing.
                if (isAlipay) {
                    isAlipay = false;
                    select_wechat_image.setImageResource(R.drawable.sure_press2x);
                    select_alipay_image.setImageResource(R.drawable.sure_not2x);
                }
                break;
            case R.id.alipay_layout:
                if (!isAlipay) {
                    isAlipay = true;
                    select_wechat_image.setImageResource(R.drawable.sure_not2x);
                    select_alipay_image.setImageResource(R.drawable.sure_press2x);
                }
                break;
            case R.id.deposit_layout:
                checkData();
                break;
            default:
                break;
        }

    }

    private void checkData() {
        // The valid range is 0 to datas.size() - 1. With an empty list the upper bound is -1, so
        // every position fails and the choose-a-package prompt shows.
        if (selectedPosition >= 0 && selectedPosition <= datas.size() - 1) {
            // Before the order request, replaces the contents of the static result list on
            // DepositActivity with the phone, the discount price and the spec price, in that
            // order.
            DepositActivity.resultStrs.clear();
            DepositActivity.resultStrs.add(loginInfo.getUserPhone());
            DepositActivity.resultStrs.add(datas.get(selectedPosition).getDiscountPrice() + "");
            DepositActivity.resultStrs.add(datas.get(selectedPosition).getSpecPrice() + "");
            if (isAlipay) {
                requestParams(ALIPAY_REQUEST_CODE);
            } else {
                if (isWXAppInstalledAndSupported()) {
                    requestParams(WECHATPAY_REQUEST_CODE);
                } else {
                    ToastUtil.showToast(this, "请安装微信最新客户端哦");
                }

            }
        } else {
            ToastUtil.showToast(this, "请选择套餐");
        }
    }

    /**
     * 参数相关数据
     *
     * @param requestCode
     */
    private void requestParams(int requestCode) {
        // The order endpoint is the default; only the price-list case replaces it.
        String url = "https://api.shop.example/app/pay/getOrderMessage";
        params.clear();
        switch (requestCode) {
            case PRICELIST_RQUEST_CODE:
                // Without a login the price list is never requested, so the grid stays empty.
                if (loginInfo == null) {
                    return;
                }
                params.put("userId", loginInfo.getUserId());
                url = "https://api.shop.example/app/appVisit/findPayPrice";
                break;
            case WECHATPAY_REQUEST_CODE:
                params.put("userId", loginInfo.getUserId());
                // Indexed by selectedPosition, which checkData has already range-checked.
                params.put("priceId", datas.get(selectedPosition).getPriceId());
                // payFlag is the only parameter that differs between the two order requests:
                // weChat here, aliWap below.
                params.put("payFlag", "weChat");
                params.put("token", loginInfo.getToken());
                break;
            case ALIPAY_REQUEST_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("priceId", datas.get(selectedPosition).getPriceId());
                params.put("payFlag", "aliWap");
                params.put("token", loginInfo.getToken());
                break;
        }
        requestServerData(url, params, requestCode);

    }

    /**
     * 请求服务器信息
     *
     * @param url
     * @param params
     * @param requestCode
     */
    private void requestServerData(String url, Map<String, String> params, final int requestCode) {
        // This callback is shared by all three request codes. onError only logs, so a failed
        // request leaves the screen unchanged and shows no message.
        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(DepositActivity_Vest.class.getSimpleName(), "onError:" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(DepositActivity_Vest.class.getSimpleName(), "onResponse:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String msg = jsonObject.optString("msg");
                    // Set before the code check, so an order response also overwrites it.
                    firstFlag = jsonObject.optString("firstFlag");
                    // Only code 100 counts as success, and any other number shows the server msg.
                    // An empty or non-numeric code throws NumberFormatException, which the catch
                    // below logs without a toast.
                    if (Integer.parseInt(code) == 100) {
                        if (requestCode == PRICELIST_RQUEST_CODE) {
                            parsePriceData(jsonObject);
                        } else if (requestCode == ALIPAY_REQUEST_CODE) {
                            // The first returnInfo entry's sendUrl is opened with a VIEW intent
                            // rather than paid in-app. A missing key throws JSONException, which
                            // is caught below.
                            String sendUrl = jsonObject.optJSONArray("returnInfo").getJSONObject(0).getString("sendUrl");
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(sendUrl);
                            intent.setData(content_url);
                            startActivity(intent);
                        } else if (requestCode == WECHATPAY_REQUEST_CODE) {
                            parseWeChatOrder(jsonObject);
                        }
                    } else {
                        ToastUtil.showToast(DepositActivity_Vest.this, msg);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            private void parsePriceData(JSONObject jsonObject) {
                // If returnInfo is absent this is null, the length call throws, and the catch
                // shows the parse-failure toast.
                JSONArray returnInfoArray = jsonObject.optJSONArray("returnInfo");
                try {
                    for (int i = 0; i < returnInfoArray.length(); i++) {
                        JSONObject object = returnInfoArray.optJSONObject(i);
                        String priceId = object.optString("priceId");
                        String specName = object.optString("specName");
                        String specPrice = object.optString("specPrice");
                        String discPrice = object.optString("discountPrice");
                        String firstActivity = object.optString("firstActivity");
                        DepositInfo_Vest depositInfo = new DepositInfo_Vest(priceId, specName, specPrice, discPrice, firstActivity, false);
                        // Rows are appended without clearing datas, and each one starts
                        // unselected.
                        datas.add(depositInfo);
                    }
                    adapter.notifyDataSetChanged();
                    // first_layout follows the response-level firstFlag, not each item's
                    // firstActivity.
                    if ("Y".equals(firstFlag)) {
                        first_layout.setVisibility(View.VISIBLE);
                    } else {
                        first_layout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(DepositActivity_Vest.this, "解析数据失败");
                }


            }

            // Hands the first returnInfo string to the Alipay SDK as the order string.
            private void parseAlipayOrder(JSONObject jsonObject) {
                JSONArray returnInfoArray = jsonObject.optJSONArray("returnInfo");
                final String order = returnInfoArray.optString(0);
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(DepositActivity_Vest.this);
                        // The result map reaches the UI only through mHandler, tagged
                        // SDK_PAY_FLAG.
                        Map<String, String> result = alipay.payV2(order, true);
                        OLog.i("msp", result.toString());

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();

            }

            private void parseWeChatOrder(JSONObject jsonObject) {
                JSONArray jsonArray = jsonObject.optJSONArray("returnInfo");
                // Reset first so data from a previous order is never sent when this response is
                // empty.
                wechatPayInfo = null;
                if (jsonArray.length() > 0) {
                    JSONObject object = jsonArray.optJSONObject(0);
                    String sign = object.optString("sign");
                    String nonceStr = object.optString("nonceStr");
                    String packageValue = object.optString("packageValue");
                    String partnerId = object.optString("partnerId");
                    String prepayId = object.optString("prepayId");
                    String timeStamp = object.optString("timeStamp");
                    wechatPayInfo = new WechatPayInfo(0, partnerId, prepayId, nonceStr, timeStamp, "", packageValue, sign, "");
                }
                if (wechatPayInfo != null) {
                    // The shared static Constant.PAY_TYPE is set to 1 before the request is sent.
                    Constant.PAY_TYPE = 1;
                    PayReq req = new PayReq();
                    req.appId = Constant.APP_ID;
                    req.partnerId = wechatPayInfo.getPartnerId();
                    req.prepayId = wechatPayInfo.getPrepayId();
                    req.nonceStr = wechatPayInfo.getNonceStr();
                    req.timeStamp = wechatPayInfo.getTimestamp();
                    req.packageValue = wechatPayInfo.getPackageValue();
                    req.sign = wechatPayInfo.getSign();
                    // sendReq hands the request to the WeChat client, and this method never sees
                    // the outcome. The receiver below shows toasts for deposit-state broadcasts
                    // that carry -1 or -2.
                    api.sendReq(req);
                } else {
                    ToastUtil.showToast(DepositActivity_Vest.this, "解析数据失败");
                }

            }

        });
    }

    /**
     * Keeps at most one package selected and records its index for checkData and requestParams.
     */
    class MyOnDepositListener implements DepositAdapter_Vest.OnDepositListener {

        @Override
        public void onItemClick(int position, View view) {
            datas.get(position).setSelected(true);
            // Tapping the current package again skips the loop, since the others are already
            // unselected. For example, choosing 2 and then 0 sets item 0, clears item 2, and
            // stores 0.
            if (position != selectedPosition) {
                for (int i = 0; i < datas.size(); i++) {
                    if (i != position) {
                        datas.get(i).setSelected(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            selectedPosition = position;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast, which initData calls.
        mBroadcastManager.unregisterReceiver(mLoginChangeBroadCast);
    }

    private BroadcastReceiver mLoginChangeBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent1) {
            if ("com.wellanex.flow.wallet_deposit_state".equals(intent1.getAction())) {
                // A missing state extra reads as 100 and, like the 0 sent by the Alipay handler,
                // produces no toast.
                int state = intent1.getIntExtra("state", 100);
                if (state == -1) {//支付失败
                    ToastUtil.showToast(DepositActivity_Vest.this, "支付失败");
                } else if (state == -2) {//取消支付
                    ToastUtil.showToast(DepositActivity_Vest.this, "支付取消");
                }
            }
        }


    };
}
