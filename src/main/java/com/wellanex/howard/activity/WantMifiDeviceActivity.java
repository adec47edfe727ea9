/*
 * Screen for ordering a device. It loads the product's pictures and deposit text from the server,
 * lets the user pick a shipping address and read the terms, and then starts an Alipay or WeChat
 * payment. initData must run before initWidget, because initWidget reads the preferences helper
 * and the shared intent that initData creates. Network replies and the Alipay result all come back
 * through mHandler on the main thread. The Alipay outcome is rebroadcast locally and picked up by
 * mPayStateBroadCast, which shows a toast on failure or cancel, while a successful payment opens
 * InfoPerfectSuccessActivity.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.wellanex.howard.alipay.PayResult;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.AddressInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.WechatPayInfo;
import com.wellanex.howard.bean.flow.FlowcardRegisterInfo;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.RatioLayout;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class WantMifiDeviceActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;
    /**
     * Logged-in user read from preferences. checkIsLogin refreshes it, and requestData needs it
     * non-null for the user id and token it sends.
     */
    public LoginInfo loginInfo;
    private PreferenceUtils mPreferenceUtils;
    private LinearLayout add_address_layout, show_address_layout;
    private RelativeLayout register_layout;
    private LinearLayout read_register_layout;
    private TextView tv_receiver_name;
    private TextView tv_receiver_phone;
    private TextView tv_area;
    private TextView tv_detail_address;
    private View view_line;
    /**
     * Static, so it outlives this instance; it is read from the launching intent with a default of
     * 0 and passed on to the success screen.
     */
    public static int specType;
    private AddressInfo addressInfo;
    private PopupWindow readPopupWindow, selectWayWindow;
    private LocalBroadcastManager mBroadcastManager;
    private FlowcardRegisterInfo flowcardInfo;
    /**
     * Set in initData and cleared in onDestroy, so it is null whenever no instance of this screen
     * is alive.
     */
    public static WantMifiDeviceActivity instance; //自身的实例
    private RatioLayout ratio_layout;
    private TextView tv_deposit;
    private ImageView image_product, image_detail;
    /**
     * One Intent shared by every navigation on this screen, so extras put by earlier steps, such
     * as isBuy, remain on later launches.
     */
    private Intent intent;
    /**
     * Request parameters shared by every request; requestData clears the map before filling it for
     * the current request code.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Empty until an address is chosen; registerOk refuses to pay without it, and requestData
     * sends it with either order request.
     */
    private String addressId;
    private IWXAPI api;//微信api
    private WechatPayInfo wechatPayInfo;//微信支付的参数
    /**
     * Reset to true each time the payment popup is built, so Alipay is the preselected method on
     * every opening.
     */
    private boolean isAlipay;//是否是支付宝支付,true:支付宝,false:微信

    /**
     * The three request codes pick the endpoint and parameters in requestData and the reply
     * handling in requestServer. The two buy codes also serve as the handler message code for the
     * Alipay result.
     */
    private static final int PRICE_ITEM_REQUEST_CODE = 201;       // 请求码
    private static final int BUY_REQUEST_ALIPAY_CODE = 203;   // 请求码
    private static final int BUY_REQUEST_WECHAT_CODE = 204;   // 请求码

    /**
     * Created on the main thread with the default constructor, so messages posted from the network
     * callbacks and from the Alipay worker thread are handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.REQUEST_FAIL:
                    ToastUtil.showToast(WantMifiDeviceActivity.this, "加载数据失败");
                    break;
                case Constant.REQUEST_SUCCESS:
                    // A reply code of 100 is treated as success everywhere in this class; any
                    // other code shows the server's msg text instead.
                    flowcardInfo = (FlowcardRegisterInfo) msg.obj;
                    if (flowcardInfo.getCode() == 100)
                        refreshData();//刷新数据
                    else
                        ToastUtil.showToast(WantMifiDeviceActivity.this, flowcardInfo.getMsg());
                    break;
                case Constant.PARSE_ERROR:
                    ToastUtil.showToast(WantMifiDeviceActivity.this, "解析数据错误");
                    break;
                case BUY_REQUEST_ALIPAY_CODE:
                    //支付宝支付的回调处理器
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Per the checks below, 9000 is handled as paid, 6001 as cancelled, and any
                    // other status as failed.
                    String resultStatus = payResult.getResultStatus();
                    // Local Intent, distinct from the shared intent field, so the broadcast
                    // carries only the action and payState.
                    Intent intent = new Intent();
                    intent.setAction("com.wellanex.flow.pay_device_or_card_state"); //广播发送数据
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        intent.putExtra("payState", 0);
                        // On success the screen moves on and finishes. The broadcast with payState
                        // 0 is still sent, but the receiver shows no toast for 0.
                        intoPerfectActivity();//跳入信息完善成功页
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // "支付取消";
                        intent.putExtra("payState", -2);
                    } else {
                        // 支付失败"支付失败";
                        intent.putExtra("payState", -1);
                    }
                    // Delivered to mPayStateBroadCast, which this activity registered in initData
                    // and which shows the toast for failure or cancel.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.want_mifi_device_activity);
    }

    @Override
    public String getPageTitle() {
        // Reads the title view, so this is only valid after initView has run.
        return center_title_tv.getText().toString();
    }

    @Override
    public void initData() {
        instance = this;
        intent = new Intent();
        mPreferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);

        // When the extra is missing the value becomes 0, and the title keeps its layout text
        // because initView only replaces it for 6.
        specType = getIntent().getIntExtra("specType", 0); //规格类型

        initWechatApi();

        //注册支付状态广播
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // requestData reads the user id and token, so without a login the user logs in first.
        if (!checkIsLogin()) {
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Loads the product once the login is confirmed; the reply goes to REQUEST_SUCCESS and
        // then to refreshData.
        requestData(PRICE_ITEM_REQUEST_CODE);
    }

    private void initView() {
        /**标题*/
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);

        add_address_layout = (LinearLayout) findViewById(R.id.add_address_layout);
        show_address_layout = (LinearLayout) findViewById(R.id.show_address_layout);
        tv_receiver_name = (TextView) findViewById(R.id.tv_receiver_name);
        tv_receiver_phone = (TextView) findViewById(R.id.tv_receiver_phone);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_detail_address = (TextView) findViewById(R.id.tv_detail_address);
        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
        view_line = findViewById(R.id.view_line);

        register_layout = (RelativeLayout) findViewById(R.id.register_layout);
        image_product = (ImageView) findViewById(R.id.image_product);
        image_detail = (ImageView) findViewById(R.id.image_detail);
        ratio_layout = (RatioLayout) findViewById(R.id.ratio_layout);
        read_register_layout = (LinearLayout) findViewById(R.id.read_register_layout);

        image_back.setOnClickListener(this);
        add_address_layout.setOnClickListener(this);
        show_address_layout.setOnClickListener(this);
        register_layout.setOnClickListener(this);
        read_register_layout.setOnClickListener(this);
        // The divider is always hidden on this screen.
        view_line.setVisibility(View.GONE);

        if (specType == 6)
            center_title_tv.setText("我要设备");
    }

    /**
     * Fills the page from the first entry of returnInfo only, so the server reply must hold at
     * least one entry.
     */
    public void refreshData() {
        // The detail image's box keeps the server's aspect ratio. For example, a width of "750"
        // and a height of "1500" give setRatio(0.5). Both values arrive as strings and are parsed
        // here.
        float width = Float.parseFloat(flowcardInfo.getReturnInfo().get(0).getDetailsWidth());
        float height = Float.parseFloat(flowcardInfo.getReturnInfo().get(0).getDetailsHeight());
        ratio_layout.setRatio(width / height);
        tv_deposit.setText(flowcardInfo.getReturnInfo().get(0).getListDesc());
        Glide.with(this).load(
                flowcardInfo.getReturnInfo().get(0).getProductUrl()).into(image_product);
        Glide.with(this).load(
                flowcardInfo.getReturnInfo().get(0).getDetailsUrl()).into(image_detail);
    }

    /**
     * Reuses the shared intent, so extras set earlier stay on it. It adds specType and finishes,
     * so Back does not return to the paid order.
     */
    public void intoPerfectActivity() {
        intent.setClass(this, InfoPerfectSuccessActivity.class);
        intent.putExtra("specType", specType);
        startActivity(intent);
        finish();
    }

    /**
     * 初始化微信参数
     */
    private void initWechatApi() {
        // The client created here is what the WeChat install check and parseWechatOrder's sendReq
        // use.
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
    }

    /**
     * 判断微信客户端是否可用
     *
     * @return true or false
     */
    private boolean isWXAppInstalledAndSupported() {
        // WeChat payment is offered only when the app is both installed and supports the API;
        // initPopView keeps the popup open otherwise.
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            // Only this entry checks login. Unlike initWidget it does not finish, so the screen
            // stays open behind LoginActivity.
            case R.id.add_address_layout:
                if (!checkIsLogin()) { //登录了才做下列的事情
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                intent.setClass(this, AddressManageActivity.class);
                intent.putExtra("isBuy", true);
                // Request code 0 is the one onActivityResult matches to receive the chosen
                // AddressInfo.
                startActivityForResult(intent, 0);
                break;
            case R.id.show_address_layout:
                intent.setClass(this, AddressManageActivity.class);
                intent.putExtra("isBuy", true);
                startActivityForResult(intent, 0);
                break;
            case R.id.register_layout:
                registerOk();
                break;
            case R.id.read_register_layout:
                readInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 检查是否已经登陆，本地数据不为空，应该就是已经登陆的
     */
    public boolean checkIsLogin() {
        // Rereads preferences on every call, so a login finished in LoginActivity is seen on the
        // next check.
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        return loginInfo != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An address is accepted only from the request-code-0 launch that returns RESULT_OK;
        // showAddress then stores its id for the order request.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            //从查看地址 返回的
            // 用户设置了地址并选择后，提供的数据
            addressInfo = (AddressInfo) data.getSerializableExtra("AddressInfo");
            showAddress();
        }

        // The cancel toast appears only while no address has been chosen yet; cancelling after a
        // previous choice keeps that choice silently.
        if (requestCode == 0 && resultCode == RESULT_CANCELED && TextUtils.isEmpty(addressId)) {
            ToastUtil.showToast(this, "添加地址取消了哦");
        }
    }

    /**
     * Shows the terms in a full-screen focusable popup whose inner panel is sized to the screen,
     * and dims the activity while it is open.
     */
    private void readInfo() {
        //为弹出窗口实例化设置了一个布局文件
        View popupView = LayoutInflater.from(this).inflate(R.layout.register_read_window, null);
        readPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        readPopupWindow.setTouchable(true);
        readPopupWindow.setOutsideTouchable(true);
        readPopupWindow.update();
        // A background drawable together with outside touchable lets taps outside the panel
        // dismiss the popup.
        readPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        RelativeLayout popLayout = (RelativeLayout) popupView.findViewById(R.id.coupon_popwindow_success_ly);

        TextView closeTv = (TextView) popupView.findViewById(R.id.close_tv);

        int widthPixels = DensityUtils.getDisplayMetrics(this).widthPixels;
        int heightPixels = DensityUtils.getDisplayMetrics(this).heightPixels;

        // Panel is 90% of the screen width and 70% of its height. For example, on a 1080 by 1920
        // screen it is 972 by 1344 pixels.
        popLayout.getLayoutParams().width = (int) (9.0f * widthPixels / 10.0f);
        popLayout.getLayoutParams().height = (int) (7.0f * heightPixels / 10.0f);

        //popoup出现时，背景自动变暗
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // The dim is undone only by the dismiss listener below, which restores alpha to 1 however
        // the popup closes.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        readPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readPopupWindow.dismiss();
            }
        });
        readPopupWindow.showAtLocation(popLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * The payment choice opens only when both an address id and a successfully loaded product
     * (code 100) are present, because the order request needs both values.
     */
    private void registerOk() {
        if (TextUtils.isEmpty(addressId)) {
            // 没有收货地址时，提示添加地址
            ToastUtil.showToast(this, "请添加收货地址哦");
            return;
        }
        // flowcardInfo stays null until the product reply reaches REQUEST_SUCCESS, for example
        // while the load is still running or after it failed.
        if (flowcardInfo == null || flowcardInfo.getCode() != 100) {
            ToastUtil.showToast(this, "加载数据失败");
            return;
        }
        selectPayPopwindow();
    }

    /**
     * 显示地址
     */
    private void showAddress() {
        // Swaps the empty address prompt for the filled address card. Both layouts open the same
        // address manager.
        add_address_layout.setVisibility(View.GONE);
        show_address_layout.setVisibility(View.VISIBLE);
        // This id is the one registerOk checks and requestData sends with the order.
        addressId = addressInfo.getAddressId();
        tv_receiver_name.setText(addressInfo.getRecipient());
        tv_receiver_phone.setText(addressInfo.getRecipientPhone());
        // Province, city and region are joined with single spaces. For example, the parts A, B and
        // C are shown as "A B C".
        tv_area.setText(addressInfo.getProvince() + " " + addressInfo.getCity() + " " + addressInfo.getRegion());
        tv_detail_address.setText(addressInfo.getDetailsAddress());
    }

    /**
     * 注册支付状态广播
     */
    protected void registerBroadcast() {
        // A local broadcast only reaches receivers in this app's process. It must be unregistered
        // in onDestroy, which it is.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.wellanex.flow.pay_device_or_card_state");
        mBroadcastManager.registerReceiver(mPayStateBroadCast, intentFilter);
    }

    /**
     * 广播接收者，处理支付结果
     */
    private BroadcastReceiver mPayStateBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.wellanex.flow.pay_device_or_card_state".equals(intent.getAction())) {
                // 0表示成功，-1表示失败，-2表示取消
                int payState = intent.getIntExtra("payState", 100);
                if (payState == -1) {
                    ToastUtil.showToast(WantMifiDeviceActivity.this, "支付失败");
                } else if (payState == -2) {
                    ToastUtil.showToast(WantMifiDeviceActivity.this, "支付取消");
                }
            }
        }
    };

    /**
     * 选择支付方式
     */
    @SuppressWarnings("deprecation")
    private void selectPayPopwindow() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = mLayoutInflater.inflate(R.layout.select_payway_window, null, true);
        initPopView(view);
        // Full width but only as tall as its content, anchored at the bottom by showAtLocation
        // below.
        selectWayWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectWayWindow.setTouchable(true);
        selectWayWindow.setOutsideTouchable(true);
        selectWayWindow.setBackgroundDrawable(new BitmapDrawable());
        LinearLayout mylayout = (LinearLayout) view.findViewById(R.id.target_layout);
        mylayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom_pop));

        selectWayWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling, including the
                // outside-touch dismissal.
                return false;
            }
        });

        selectWayWindow.showAtLocation(register_layout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Wires the method choice, where isAlipay holds the current selection and the two images
     * mirror it, and wires the pay button that sends the matching order request.
     */
    private void initPopView(View view) {
        //分别获取控件，包裹整个relativelayout的linearlayout，选择微信的relativelayout，支付宝的relativelayout,
        // 两个imageview，立即支付按钮
        LinearLayout allLayout = (LinearLayout) view.findViewById(R.id.all_lyout);
        RelativeLayout wechatLayout = (RelativeLayout) view.findViewById(R.id.wechat_layout);
        RelativeLayout alipayLayout = (RelativeLayout) view.findViewById(R.id.alipay_layout);
        final ImageView select_wechat_image = (ImageView) view.findViewById(R.id.select_wechat_image);
        final ImageView select_alipay_image = (ImageView) view.findViewById(R.id.select_alipay_image);
        TextView okTv = (TextView) view.findViewById(R.id.tv_ok);

        isAlipay = true;
        select_wechat_image.setImageResource(R.drawable.sure_not2x);
        select_alipay_image.setImageResource(R.drawable.sure_press2x);

        // A tap on the outer wrapper closes the sheet without paying.
        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectWayWindow.dismiss();
            }
        });

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts as true so the Alipay path always dismisses the sheet. Only a failed
                // WeChat check keeps it open, so the user can switch to Alipay.
                boolean isInstall = true;
                if (isAlipay) {  //支付宝支付
                    requestData(BUY_REQUEST_ALIPAY_CODE);
                } else { //微信支付
                    //判断微信是否安装并支持支付
                    isInstall = isWXAppInstalledAndSupported();
                    if (isInstall) {
                        requestData(BUY_REQUEST_WECHAT_CODE);
                    } else {
                        ToastUtil.showToast(WantMifiDeviceActivity.this, "请安装微信最新客户端哦");
                    }
                }
                if (isInstall)
                    selectWayWindow.dismiss();
            }
        });

        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Images change only when the selection actually changes, so repeated taps on the
                // same method do nothing.
                if (isAlipay) {
                    isAlipay = false;
                    //微信，设置成check，支付宝设置成uncheck
                    select_wechat_image.setImageResource(R.drawable.sure_press2x);
                    select_alipay_image.setImageResource(R.drawable.sure_not2x);
                }
            }
        });

        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAlipay) {
                    isAlipay = true;
                    //微信，设置成uncheck，支付宝设置成check
                    select_wechat_image.setImageResource(R.drawable.sure_not2x);
                    select_alipay_image.setImageResource(R.drawable.sure_press2x);
                }
            }
        });
    }

    /**
     * 服务器请求数据
     *
     * @param requestCode
     */
    public void requestData(int requestCode) {
        // The product request uses this default endpoint, and both buy codes replace it with the
        // order endpoint. An unknown code posts to the default endpoint with empty parameters.
        String subUrl = "appEquipment/getEquipment"; //API协议(服务器)提供的子连接部分(下同)
        String url = "https://www.shop.example/app/" + subUrl;
        params.clear();
        switch (requestCode) {
            case PRICE_ITEM_REQUEST_CODE:
                // loginInfo must be non-null here; initWidget guarantees that by finishing the
                // screen before this call when no login is stored.
                params.put("userId", loginInfo.getUserId());//用户标识
                params.put("token", loginInfo.getToken());//Token
                break;
            case BUY_REQUEST_ALIPAY_CODE:
                subUrl = "pay/getEquipmentOrderMsg"; //请求url
                params.put("userId", loginInfo.getUserId());//用户标识
                params.put("addressId", addressId);//地址标识
                params.put("token", loginInfo.getToken());//Token
                // Orders the equipment of the first returnInfo entry, the same entry refreshData
                // displays.
                params.put("equipmentId", flowcardInfo.getReturnInfo().get(0).getEquipmentId() + "");//设备ID
                // The two buy cases differ only in this channel flag, alipay or weChat, which the
                // reply handling in requestServer also follows.
                params.put("payFlag", "alipay");//支付渠道标识:alipay支付宝支付 weChat微信支付
                url = "https://www.shop.example/app/" + subUrl;
                break;
            case BUY_REQUEST_WECHAT_CODE:
                subUrl = "pay/getEquipmentOrderMsg"; //请求url
                params.put("userId", loginInfo.getUserId());//用户标识
                params.put("addressId", addressId);//地址标识
                params.put("token", loginInfo.getToken());//Token
                params.put("equipmentId", flowcardInfo.getReturnInfo().get(0).getEquipmentId() + "");//设备ID
                params.put("payFlag", "weChat");//支付渠道标识:alipay支付宝支付 weChat微信支付
                url = "https://www.shop.example/app/" + subUrl;
                break;
            default:
                break;
        }
        requestServer(url, params, requestCode);
    }

    /**
     * 请求服务器
     *
     * @param url         完整的url
     * @param params      参数列表
     * @param requestCode 请求码
     */
    private void requestServer(final String url, Map<String, String> params, final int requestCode) {
        // Posts the form parameters. A network error becomes REQUEST_FAIL; the product reply goes
        // through the handler, while order replies are handled directly in the callback.
        OkHttpUtils.post()//
                .url(url)
                .params(params)//
                .build()//
                .execute(new StringCallback() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OLog.d(WantMifiDeviceActivity.class.getSimpleName(), "onError:" + e.getMessage());
                        // The same failure toast appears whether the product load or an order
                        // request failed.
                        mHandler.sendEmptyMessage(Constant.REQUEST_FAIL);
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d(WantMifiDeviceActivity.class.getSimpleName(), "onResponse:" + response);
                        //数据解析(FastJson)
                        try {
                            // Only the product reply is parsed with fastjson into
                            // FlowcardRegisterInfo; both order replies are read with org.json.
                            if (requestCode == PRICE_ITEM_REQUEST_CODE) {
                                FlowcardRegisterInfo info = JSON.parseObject(response, FlowcardRegisterInfo.class);
                                Message msg = mHandler.obtainMessage();//优化:使用obtainMessage()返回一个Message对象,节省内存
                                msg.obj = info;
                                msg.what = Constant.REQUEST_SUCCESS;
                                mHandler.sendMessage(msg);
                            } else if (requestCode == BUY_REQUEST_ALIPAY_CODE) {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                String msg = jsonObject.optString("msg");
                                // A missing or non-numeric code makes parseInt throw, which the
                                // catch below turns into PARSE_ERROR. For example, {"msg":"x"}
                                // gives an empty code and so the parse error toast.
                                if (Integer.parseInt(code) == 100) {
                                    parseAlipayOrder(jsonObject);
                                } else {
                                    ToastUtil.showToast(WantMifiDeviceActivity.this, msg);
                                }
                            } else if (requestCode == BUY_REQUEST_WECHAT_CODE) {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.optString("code");
                                String msg = jsonObject.optString("msg");
                                if (Integer.parseInt(code) == 100) {
                                    parseWechatOrder(jsonObject);
                                } else {
                                    ToastUtil.showToast(WantMifiDeviceActivity.this, msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The catch also covers failures inside parseAlipayOrder and
                            // parseWechatOrder, such as a missing wxPayMsg object, which fails on
                            // its first use.
                            mHandler.sendEmptyMessage(Constant.PARSE_ERROR);
                        }
                    }

                    /**
                     * 解析支付宝下单成功后返回的数据
                     * @param jsonObject
                     */
                    private void parseAlipayOrder(JSONObject jsonObject) {
                        // payBody is the signed order string from the server, passed unchanged to
                        // the Alipay SDK.
                        final String order = jsonObject.optString("payBody");
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                /** 构造PayTask 对象 */
                                PayTask alipay = new PayTask(WantMifiDeviceActivity.this);
                                // payV2 blocks until the payment finishes, which is why it runs on
                                // a separate thread. Its result map is handed back to the UI
                                // thread through mHandler.
                                Map<String, String> result = alipay.payV2(order, true);
                                OLog.i("msp", result.toString());
                                Message msg = new Message();
                                msg.what = BUY_REQUEST_ALIPAY_CODE;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        /** 必须异步调用 */
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }

                    /**
                     * 解析微信下单成功后返回的数据
                     * @param jsonObject
                     */
                    public void parseWechatOrder(JSONObject jsonObject) {
                        // The server's prepay fields are copied into a WechatPayInfo and then into
                        // the PayReq. The appId is taken straight from the reply rather than from
                        // that object.
                        JSONObject wxPayObject = jsonObject.optJSONObject("wxPayMsg");
                        String sign = wxPayObject.optString("sign");
                        String appid = wxPayObject.optString("appId");
                        String noncestr = wxPayObject.optString("nonceStr");
                        String packAge = wxPayObject.optString("packageValue");
                        String partnerid = wxPayObject.optString("partnerId");
                        String prepayid = wxPayObject.optString("prepayId");
                        String timestamp = wxPayObject.optString("timeStamp");
                        wechatPayInfo = new WechatPayInfo(0, partnerid, prepayid, noncestr,
                                timestamp, "", packAge, sign, "");

                        // Sets the shared payment type to 2 before WeChat is launched; no WeChat
                        // result comes back through this activity's handler.
                        Constant.PAY_TYPE = 2;//微信支付
                        PayReq payReq = new PayReq();
                        payReq.appId = appid;
                        payReq.partnerId = wechatPayInfo.getPartnerId();
                        payReq.prepayId = wechatPayInfo.getPrepayId();
                        payReq.nonceStr = wechatPayInfo.getNonceStr();
                        payReq.timeStamp = wechatPayInfo.getTimestamp();
                        payReq.packageValue = wechatPayInfo.getPackageValue();
                        payReq.sign = wechatPayInfo.getSign();
                        api.sendReq(payReq);//调用微信进行支付
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference stops it from holding on to this finished activity.
        instance = null; //资源释放

        // Pairs with registerBroadcast in initData, so the receiver does not outlive the screen.
        mBroadcastManager.unregisterReceiver(mPayStateBroadCast);

        //回收图片
        if (image_product != null) {
            // Glide is cleared first so it no longer uses the bitmap before it is recycled; the
            // view field is set to null only when a bitmap was actually recycled.
            Glide.clear(image_product);
            Drawable drawable = image_product.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    image_product = null;
                    bitmap.recycle();
                }
            }
        }
        //回收图片
        if (image_detail != null) {
            // Same release steps as for the product image, applied to the detail image.
            Glide.clear(image_detail);
            Drawable drawable = image_detail.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    image_detail = null;
                    bitmap.recycle();
                }
            }
        }
        System.gc();
    }
}
