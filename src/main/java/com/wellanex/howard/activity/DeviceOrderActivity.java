/*
 * Shows the signed-in user's device orders in a list, or an empty-state label. initView binds
 * UserOrderAdapter to the datas list, and initWidget then calls requestServer. That posts userId
 * and token, parses the reply with fastjson and hands it to mHandler. On code 100, refreshData
 * copies the first inner list of returnInfo into datas and notifies the adapter. Other codes show
 * the server message.
 */
package com.wellanex.howard.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.UserOrderAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.DeviceOrderInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/***
 * 设备订单列表
 */
public class DeviceOrderActivity extends BaseActivity {
    /**
     * What codes for mHandler, separate from the same-named constants in other activities.
     */
    private final static int REQUEST_FAIL = 1;
    private final static int REQUEST_SUCCESS = 2;
    private final static int PARSE_ERROR = 3;
    private ImageView image_back;
    private TextView center_title_tv;
    private TextView tv_no_order;
    private ListView listview;
    private UserOrderAdapter adapter;
    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    /**
     * Holds the last parsed response; mHandler sets it before calling refreshData.
     */
    private DeviceOrderInfo deviceOrderInfo;
    /**
     * Passed to the adapter in initView; refreshData adds to this same list and then calls
     * notifyDataSetChanged.
     */
    private List<DeviceOrderInfo.ReturnInfoBean> datas = new ArrayList<>();


    @Override
    public void setRootView() {
        setContentView(R.layout.device_order_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        // requestServer reads userId and token from this object unchecked, so a stored login must
        // exist.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        requestServer();

    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        tv_no_order = (TextView) findViewById(R.id.tv_no_order);
        listview = (ListView) findViewById(R.id.listview);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        center_title_tv.setText("我的订单");
        // Gaps between rows use the mine_bg colour at 10dp, converted to pixels.
        listview.setDivider(new ColorDrawable(getResources().getColor(R.color.mine_bg)));
        listview.setDividerHeight(UiUtils.dip2px(10));
        adapter = new UserOrderAdapter(this, datas);
        listview.setAdapter(adapter);
    }

    /***
     * 刷新订单列表
     */
    private void refreshData() {
        // returnInfo is a list of lists, and only index 0 supplies orders. For example,
        // [[a,b],[c]] shows a and b, while null, [] or [[]] each show the "no orders" label.
        if (deviceOrderInfo.getReturnInfo() != null && deviceOrderInfo.getReturnInfo().size() > 0) {
            if (deviceOrderInfo.getReturnInfo().get(0) != null && deviceOrderInfo.getReturnInfo().get(0).size() > 0) {
                tv_no_order.setVisibility(View.GONE);
                // Appends without clearing, so rows already in datas stay.
                datas.addAll(deviceOrderInfo.getReturnInfo().get(0));
                adapter.notifyDataSetChanged();
            } else {
                tv_no_order.setVisibility(View.VISIBLE);
            }
        } else {
            tv_no_order.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FAIL:
                    ToastUtil.showToast(DeviceOrderActivity.this, "加载数据失败");
                    break;
                case REQUEST_SUCCESS:
                    deviceOrderInfo = (DeviceOrderInfo) msg.obj;
                    // Code 100 means success for this endpoint; any other code shows the server
                    // msg and leaves the list unchanged.
                    if (deviceOrderInfo.getCode() == 100) {
                        refreshData();
                    } else {
                        ToastUtil.showToast(DeviceOrderActivity.this, deviceOrderInfo.getMsg());
                    }
                    break;
                case PARSE_ERROR:
                    ToastUtil.showToast(DeviceOrderActivity.this, "解析数据错误");
                    break;

            }
        }
    };


    /***
     * 设备订单列表
     */

    public void requestServer() {
        OkHttpUtils
                .post()
                .url("https://www.service.example/api/appEquipment/findEquipmentOrderList")
                .addParams("userId", loginInfo.getUserId())
                .addParams("token", loginInfo.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                        mHandler.sendEmptyMessage(REQUEST_FAIL);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        try {
                            // The local shadows the field, which is set only on the handler's
                            // thread.
                            DeviceOrderInfo deviceOrderInfo = JSON.parseObject(response, DeviceOrderInfo.class);
                            // A null result, such as from an empty body, is treated as a parse
                            // error.
                            if (deviceOrderInfo == null) {
                                mHandler.sendEmptyMessage(PARSE_ERROR);
                                return;
                            }
                            // The order of setting obj and what does not matter; the message is
                            // read only after sendMessage.
                            Message message = mHandler.obtainMessage();
                            message.obj = deviceOrderInfo;
                            message.what = REQUEST_SUCCESS;
                            mHandler.sendMessage(message);

                        } catch (Exception e) {
                            Log.d("TAG", "数据解析错误");
                            mHandler.sendEmptyMessage(PARSE_ERROR);
                        }

                    }
                });
    }
}
