/*
 * Phone top-up screen. The user picks the call-credit (productSort 1) or data (productSort 2) tab,
 * which loads that product list into a grid. After choosing one item and entering a valid number,
 * a logged-in user creates an order. The order reply gives a payment URL and an order number. The
 * URL opens in PayActivity with payType 3, and the order number goes to a PayResultTask. On its
 * success callback, paySuccess broadcasts state 0 so PayActivity closes, then opens
 * DepositSuccessActivity. The typed beans in datas and the raw JSON in products are filled from
 * the same response, so selectedPosition indexes both.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.PhoneDepositAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.PhoneCostInfo;
import com.wellanex.howard.bean.PhoneFlowInfo;
import com.wellanex.howard.bean.PhoneType;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PayResultTask;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 手机充值: 话费(productSort 1) / 流量(productSort 2), 网页支付后轮询订单状态
 */
public class PhoneDepositActivity extends BaseActivity implements PhoneDepositAdapter.OnPhoneDepositListener {

    // 充值成功页显示: 充值号码, 实付金额, 到账金额
    public static List<String> resultStrs = new ArrayList<>();

    private TextView center_title_tv, cost_tv, flow_tv;
    private EditText et_phone_number;
    private PhoneDepositAdapter adapter;
    /**
     * Beans shown by the grid adapter, in the same order as products. It holds PhoneCost or
     * PhoneFlow objects depending on productSort.
     */
    private List<PhoneType> datas = new ArrayList<>();
    /**
     * Raw product objects from the last successful list response, kept for reading productId,
     * sellingPrice and faceValue of the chosen item.
     */
    private JSONArray products;
    /**
     * Starts at 1, so the first load and the tab colours begin on call credit.
     */
    private int productSort = 1;
    /**
     * -1 means nothing is chosen; checkData refuses to order in that state.
     */
    private int selectedPosition = -1;
    private PreferenceUtils preferenceUtils;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_phone_deposit_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        cost_tv = (TextView) findViewById(R.id.cost_tv);
        flow_tv = (TextView) findViewById(R.id.flow_tv);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.ok_tv).setOnClickListener(this);
        cost_tv.setOnClickListener(this);
        flow_tv.setOnClickListener(this);
        center_title_tv.setText("手机充值");
        // Pre-fills the number with the logged-in user's phone; the user may still change it.
        LoginInfo loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        if (loginInfo != null) {
            et_phone_number.setText(loginInfo.getUserPhone());
        }
        // Passing this activity as the listener routes grid taps to onItemClick.
        adapter = new PhoneDepositAdapter(this, datas, R.layout.wallet_deposit_item, this);
        ((GridView) findViewById(R.id.gridView)).setAdapter(adapter);
        requestProducts();
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        int id = v.getId();
        if (id == R.id.image_back) {
            finish();
        } else if ((id == R.id.cost_tv && productSort != 1) || (id == R.id.flow_tv && productSort != 2)) {
            productSort = id == R.id.cost_tv ? 1 : 2;
            // The active tab gets the highlight colour and the other gets the grey one, so exactly
            // one is highlighted.
            cost_tv.setTextColor(productSort == 1 ? 0xffff6a2c : 0xff999999);
            flow_tv.setTextColor(productSort == 2 ? 0xffff6a2c : 0xff999999);
            // Reloading replaces the list and, on success, clears the selection.
            requestProducts();
        } else if (id == R.id.ok_tv) {
            checkData();
        }
    }

    @Override
    public void onItemClick(PhoneType phone, int position) {
        // Only the tapped index ends up selected; every other item is reset, so at most one is
        // marked.
        selectedPosition = position;
        for (int i = 0; i < datas.size(); i++) {
            // The element type depends on the last load; anything that is not a PhoneCost is cast
            // to PhoneFlow.
            if (datas.get(i) instanceof PhoneCostInfo.PhoneCost) {
                ((PhoneCostInfo.PhoneCost) datas.get(i)).setSelected(i == position);
            } else {
                ((PhoneFlowInfo.PhoneFlow) datas.get(i)).setSelected(i == position);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void requestProducts() {
        // With no network, the current list and selection stay as they were.
        if (!isNetwork(this)) {
            return;
        }
        showProgressDialog();
        OkHttpUtils.post().url(Constant.GET_PHONE_LIST_INFO)
                .addParams("productSort", "" + productSort)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(PhoneDepositActivity.class.getSimpleName(), "onError:" + e.getMessage());
                cancelProgressDialog();
                ToastUtil.showToast(PhoneDepositActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(PhoneDepositActivity.class.getSimpleName(), "onResponse:" + response);
                cancelProgressDialog();
                try {
                    JSONObject json = JSON.parseObject(response);
                    // products and datas are replaced only on code 100; otherwise the previous
                    // list stays visible.
                    if (json.getIntValue("code") == 100) {
                        products = json.getJSONArray("returnInfo");
                        datas.clear();
                        if (productSort == 1) {
                            // toJavaList turns each JSON object into the bean class matching the
                            // tab that was requested.
                            datas.addAll(products.toJavaList(PhoneCostInfo.PhoneCost.class));
                        } else {
                            datas.addAll(products.toJavaList(PhoneFlowInfo.PhoneFlow.class));
                        }
                        // An old index would point into the new list, so the selection is cleared
                        // together with the reload.
                        selectedPosition = -1;
                        // The adapter is told which kind of item it now holds before it redraws.
                        adapter.setProductSort(productSort);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(PhoneDepositActivity.this, json.getString("msg"));
                    }
                } catch (Exception e) {
                    // Any exception lands here, so a missing returnInfo array, which makes the
                    // conversion above fail, also gives the parse-error toast.
                    ToastUtil.showToast(PhoneDepositActivity.this, "解析数据错误");
                }
            }
        });
    }

    private void checkData() {
        String phone = et_phone_number.getText().toString().trim();
        // The login is read again at confirm time, so a login made after the page opened is picked
        // up.
        LoginInfo loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(this, "请输入手机号");
        } else if (!phone.matches(Constant.PHONE_REGEX)) {
            ToastUtil.showToast(this, "手机号格式不正确");
        } else if (selectedPosition < 0) {
            ToastUtil.showToast(this, "请选择充值类型");
        } else if (loginInfo == null) {
            // Without a login, no order is made; after logging in, the user must tap confirm
            // again.
            startActivity(new Intent(this, LoginActivity.class));
        } else if (isNetwork(this)) {
            // products and datas share indexing, so this is the raw object of the item marked in
            // the grid.
            requestOrder(loginInfo, phone, products.getJSONObject(selectedPosition));
        }
    }

    // 生成订单, 返回 "支付地址,订单号"(code 110)
    private void requestOrder(LoginInfo loginInfo, final String phone, final JSONObject product) {
        // The dialog is dismissed in both callbacks below.
        showProgressDialog();
        OkHttpUtils.post().url(Constant.GET_PHONE_DEPOSIT_ORDER_INFO)
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .addParams("productId", product.getString("productId"))
                .addParams("phone", phone)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(PhoneDepositActivity.class.getSimpleName(), "onError:" + e.getMessage());
                cancelProgressDialog();
                ToastUtil.showToast(PhoneDepositActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(PhoneDepositActivity.class.getSimpleName(), "onResponse:" + response);
                cancelProgressDialog();
                try {
                    JSONObject json = JSON.parseObject(response);
                    // This endpoint reports success as 110, not the 100 used by the list request.
                    if (json.getIntValue("code") == 110) {
                        // The first returnInfo string is split on commas: for "U,N", value[0] is
                        // "U", the payment URL, and value[1] is "N", the order number.
                        String[] value = json.getJSONArray("returnInfo").getString(0).split(",");
                        // The list is cleared, then refilled in the order the comment on
                        // resultStrs describes. Any earlier top-up's values are overwritten.
                        resultStrs.clear();
                        resultStrs.add(phone);
                        resultStrs.add(product.getString("sellingPrice"));
                        resultStrs.add(product.getString("faceValue"));
                        Intent intent = new Intent(PhoneDepositActivity.this, PayActivity.class);
                        intent.putExtra("url", value[0]);
                        // payType 3 makes PayActivity listen for PHONE_DEPOSIT_STATE_ACTION, the
                        // action paySuccess sends.
                        intent.putExtra("payType", 3);
                        startActivity(intent);
                        // The task is given the order number, and its success callback is routed
                        // to paySuccess; nothing else here keeps a reference to it.
                        new PayResultTask(new PayResultTask.PayResultListenner() {
                            @Override
                            public void success() {
                                paySuccess();
                            }
                        }, value[1]);
                    } else {
                        ToastUtil.showToast(PhoneDepositActivity.this, json.getString("msg"));
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(PhoneDepositActivity.this, "解析数据错误");
                }
            }
        });
    }

    private void paySuccess() {
        // State 0 on this action is what PayActivity with payType 3 checks before closing itself.
        Intent intent = new Intent(Constant.BrodCast.PHONE_DEPOSIT_STATE_ACTION);
        intent.putExtra("state", 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        intent = new Intent(this, DepositSuccessActivity.class);
        // The "phone" type extra is passed to the success page.
        intent.putExtra("type", "phone");
        startActivity(intent);
        // This page closes too, so back from the success page does not return to the form.
        finish();
    }
}
