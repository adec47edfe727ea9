/*
 * Lists the user's exchange records, loaded once when the screen opens. The login object comes
 * from the launching Intent's "loginInfo" extra, and requestServer posts its user id and token.
 * fastjson parses the reply into DeviceReturnInfo, which goes to mHandler. On success, the handler
 * appends the records to datas, the list the adapter shares, and refreshes the view. Network
 * errors, parse failures and non-success server codes all end as toasts through the same handler.
 */
package com.wellanex.howard.activity;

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
import com.wellanex.howard.adapter.ExchangeRecordAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.templet.DeviceReturnInfo;
import com.wellanex.howard.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 换货记录
 */
public class ExchangeRecordActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv;
    private ListView listview;
    private LoginInfo loginInfo;
    private DeviceReturnInfo deviceReturnInfo;
    private ExchangeRecordAdapter adapter;
    /**
     * Shared with the adapter by reference: records are appended here and shown after
     * notifyDataSetChanged, so each successful reply adds to whatever the list already holds.
     */
    private List<DeviceReturnInfo.ReturnInfoBean> datas = new ArrayList<>();
    /**
     * Message codes local to this class, used only between the request callback and mHandler.
     */
    private static final int REQUEST_SUCCESS = 1;
    private static final int REQUEST_FAIL = 0;
    private static final int PARSE_ERROR = 2;

    @Override
    public void setRootView() {
        setContentView(R.layout.exchange_record_activity);
    }

    @Override
    public void initData() {
        // requestServer reads the token and user id from this object, so the launching Intent must
        // carry a non-null "loginInfo" extra.
        loginInfo = (LoginInfo) getIntent().getSerializableExtra("loginInfo");
    }

    @Override
    public void initWidget() {
        super.initWidget();

        initView();

        // The request runs once per screen creation; this class has no refresh path.
        requestServer();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        listview = (ListView) findViewById(R.id.listview);

        center_title_tv.setText("\u6362\u8d27\u8bb0\u5f55");
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new ExchangeRecordAdapter(this, datas);
        listview.setAdapter(adapter);
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    public void requestServer() {
        String token = loginInfo.getToken();
        String userId = loginInfo.getUserId();
        String url = "https://www.shop.example/api/appEquipment/findEquipmentSwopAll";
        OkHttpUtils
                .post()
                .url(url)
                .addParams("userId", userId)
                .addParams("token", token)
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
                            // A null parse result or any thrown exception is reported as
                            // PARSE_ERROR. This local variable shadows the field, which is
                            // assigned only in the handler.
                            DeviceReturnInfo deviceReturnInfo = JSON.parseObject(response, DeviceReturnInfo.class);
                            if (deviceReturnInfo == null) {
                                mHandler.sendEmptyMessage(PARSE_ERROR);
                                return;
                            }

                            Message message = mHandler.obtainMessage();
                            message.what = REQUEST_SUCCESS;
                            message.obj = deviceReturnInfo;
                            mHandler.sendMessage(message);
                        } catch (Exception exception) {
                            Log.d("TAG", "\u6570\u636e\u89e3\u6790\u9519\u8bef");
                            mHandler.sendEmptyMessage(PARSE_ERROR);
                        }
                    }
                });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    deviceReturnInfo = (DeviceReturnInfo) msg.obj;
                    // Server code 100 means success; any other code shows the server's msg. A null
                    // record list leaves datas unchanged, but the adapter is still notified.
                    if (deviceReturnInfo.getCode() == 100) {
                        if (deviceReturnInfo.getReturnInfo() != null) {
                            datas.addAll(deviceReturnInfo.getReturnInfo());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(ExchangeRecordActivity.this, deviceReturnInfo.getMsg());
                    }
                    break;
                case REQUEST_FAIL:
                    ToastUtil.showToast(ExchangeRecordActivity.this, "\u52a0\u8f7d\u6570\u636e\u5931\u8d25");
                    break;
                case PARSE_ERROR:
                    ToastUtil.showToast(ExchangeRecordActivity.this, "\u89e3\u6790\u6570\u636e\u9519\u8bef");
                    break;
            }
        }
    };
}
