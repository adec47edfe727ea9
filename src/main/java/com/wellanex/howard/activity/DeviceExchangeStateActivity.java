/*
 * Shows how far a device exchange has progressed, as text fields plus a step timeline of icons and
 * connector lines. The data comes from the "deviceReturnInfo" intent extra if present; otherwise
 * initWidget calls requestServer. requestServer parses the response with fastjson and posts the
 * result to mHandler, which stores it and calls updateUI on code 600. updateUI takes the first
 * entry of the return list and sets the timeline from its status and affirm flag. initView must
 * run before updateUI, since updateUI writes to the views it finds.
 */
package com.wellanex.howard.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.templet.DeviceReturnInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

/***
 * 设备换货状态页面
 */
public class DeviceExchangeStateActivity extends BaseActivity {
    /**
     * What codes for mHandler; they are compared only inside this class.
     */
    private final static int REQUEST_FAIL = 0;
    private final static int REQUEST_SUCCESS = 1;
    private final static int PARSE_ERROR = 2;
    private ImageView image_back;
    private TextView center_title_tv;
    private TextView tv_company_name;
    private TextView tv_express_date;
    private TextView tv_express_number;
    private TextView tv_receive_date;
    private TextView tv_receive_ok;
    private TextView tv_receive_no;
    /**
     * Each step has up to three icon states (not started, in progress, done); updateUI makes one
     * visible and hides the rest. The "down" and "downing" views are alternate connector lines
     * below a step.
     */
    private ImageView image_nofinish_two;
    private ImageView image_finishing_two;
    private ImageView image_finished_two;
    private View view_two_down;
    private View view_two_downing;
    private ImageView image_nofinish_three;
    private ImageView image_finishing_three;
    private ImageView image_finished_three;
    private View view_three_up;
    private View view_three_down;
    private View view_three_downing;
    private ImageView image_nofinish_four;
    private ImageView image_finished_four;
    private View view_four_up;
    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    /**
     * Set either from the intent extra or, on the main thread, by mHandler once a response is
     * parsed.
     */
    private DeviceReturnInfo deviceReturnInfo;
    /**
     * The first return-list entry; it stays null when the list is empty, and then updateUI leaves
     * the layout as inflated.
     */
    private DeviceReturnInfo.ReturnInfoBean stateBean;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_device_exchanging_activity);
    }

    @Override
    public void initData() {

        // getSerializableExtra returns null when the caller passed no extra; initWidget then
        // fetches the state from the server.
        deviceReturnInfo = (DeviceReturnInfo) getIntent().getSerializableExtra("deviceReturnInfo");
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Data passed by the caller is shown directly and the network call is skipped.
        if (deviceReturnInfo == null) {
            requestServer();
        } else {
            updateUI();
        }

    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        tv_company_name = (TextView) findViewById(R.id.tv_company_name);
        tv_express_date = (TextView) findViewById(R.id.tv_express_date);
        tv_express_number = (TextView) findViewById(R.id.tv_express_number);
        tv_receive_date = (TextView) findViewById(R.id.tv_receive_date);
        tv_receive_ok = (TextView) findViewById(R.id.tv_receive_ok);
        tv_receive_no = (TextView) findViewById(R.id.tv_receive_no);
        image_nofinish_two = (ImageView) findViewById(R.id.image_nofinish_two);
        image_finishing_two = (ImageView) findViewById(R.id.image_finishing_two);
        image_finished_two = (ImageView) findViewById(R.id.image_finished_two);
        view_two_down = findViewById(R.id.view_two_down);
        view_two_downing = findViewById(R.id.view_two_downing);
        image_nofinish_three = (ImageView) findViewById(R.id.image_nofinish_three);
        image_finishing_three = (ImageView) findViewById(R.id.image_finishing_three);
        image_finished_three = (ImageView) findViewById(R.id.image_finished_three);
        view_three_up = findViewById(R.id.view_three_up);
        view_three_down = findViewById(R.id.view_three_down);
        view_three_downing = findViewById(R.id.view_three_downing);
        image_nofinish_four = (ImageView) findViewById(R.id.image_nofinish_four);
        image_finished_four = (ImageView) findViewById(R.id.image_finished_four);
        view_four_up = findViewById(R.id.view_four_up);


        center_title_tv.setText("MIFI设备换货中");

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }


    /***
     * 刷新用户快递状态
     */
    private void updateUI() {
        // Only index 0 is read; later entries are ignored.
        if (deviceReturnInfo.getReturnInfo().size() > 0) {
            stateBean = deviceReturnInfo.getReturnInfo().get(0);
        }

        if (stateBean != null) {
            // Only statuses 1 and 2 change views; any other status keeps the layout's default
            // timeline.
            switch (stateBean.getStatus()) {
                case 1:
                    // "Y" means receipt is confirmed: the receive date is shown, step three is in
                    // progress and step four is not started. Any other flag shows "not received",
                    // step two in progress and the step-three lines in the line_express colour.
                    if (stateBean.getAffirmFlag().equals("Y")) {
                        tv_company_name.setText(stateBean.getExpressFirm());
                        tv_express_date.setText(stateBean.getCreateDate());
                        tv_express_number.setText(stateBean.getExpressNo());
                        tv_receive_ok.setVisibility(View.VISIBLE);
                        tv_receive_date.setVisibility(View.VISIBLE);
                        tv_receive_no.setVisibility(View.GONE);
                        tv_receive_date.setText(stateBean.getAffirmDate());
                        image_nofinish_three.setVisibility(View.INVISIBLE);
                        image_finished_three.setVisibility(View.INVISIBLE);
                        image_finishing_three.setVisibility(View.VISIBLE);
                        view_three_down.setVisibility(View.INVISIBLE);
                        view_three_downing.setVisibility(View.VISIBLE);
                        image_nofinish_four.setVisibility(View.VISIBLE);
                        image_finished_four.setVisibility(View.INVISIBLE);
                        // Colours the line above step four, which is not started in this branch.
                        view_four_up.setBackgroundColor(getResources().getColor(R.color.line_express));


                    } else {
                        tv_company_name.setText(stateBean.getExpressFirm());
                        tv_express_date.setText(stateBean.getCreateDate());
                        tv_express_number.setText(stateBean.getExpressNo());
                        tv_receive_ok.setVisibility(View.GONE);
                        tv_receive_date.setVisibility(View.GONE);
                        tv_receive_no.setVisibility(View.VISIBLE);

                        // Step two's icons switch to the in-progress variant and its lower
                        // connector to the in-progress line.
                        image_nofinish_two.setVisibility(View.INVISIBLE);
                        image_finished_two.setVisibility(View.INVISIBLE);
                        image_finishing_two.setVisibility(View.VISIBLE);
                        view_two_down.setVisibility(View.INVISIBLE);
                        view_two_downing.setVisibility(View.VISIBLE);

                        image_nofinish_three.setVisibility(View.VISIBLE);
                        image_finished_three.setVisibility(View.INVISIBLE);
                        image_finishing_three.setVisibility(View.INVISIBLE);
                        // The lines around step three get line_express to mark that stretch as not
                        // reached.
                        view_three_up.setBackgroundColor(getResources().getColor(R.color.line_express));
                        view_three_down.setVisibility(View.VISIBLE);
                        view_three_down.setBackgroundColor(getResources().getColor(R.color.line_express));
                        view_three_downing.setVisibility(View.INVISIBLE);

                        image_nofinish_four.setVisibility(View.VISIBLE);
                        image_finished_four.setVisibility(View.INVISIBLE);
                        view_four_up.setBackgroundColor(getResources().getColor(R.color.line_express));


                    }
                    break;
                // Status 2 only fills the express and receipt text; icons and lines keep their
                // laid-out state.
                case 2:
                    tv_company_name.setText(stateBean.getExpressFirm());
                    tv_express_date.setText(stateBean.getCreateDate());
                    tv_express_number.setText(stateBean.getExpressNo());
                    tv_receive_ok.setVisibility(View.VISIBLE);
                    tv_receive_date.setVisibility(View.VISIBLE);
                    tv_receive_no.setVisibility(View.GONE);
                    tv_receive_date.setText(stateBean.getAffirmDate());
                    break;
            }

        }

    }

    /**
     * Built on the thread that constructs the activity, so handleMessage runs there and can touch
     * views even though results come from network callbacks.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    // The field is replaced even when the code is not 600, and only the 600 case
                    // redraws.
                    deviceReturnInfo = (DeviceReturnInfo) msg.obj;
                    // This endpoint uses 600 for success, unlike the 100 checked on the other
                    // screens.
                    if (deviceReturnInfo.getCode() == 600) {
                        updateUI();
                    } else {
                        // On any other code the server's msg is shown and the views stay as they
                        // were.
                        ToastUtil.showToast(DeviceExchangeStateActivity.this, deviceReturnInfo.getMsg());
                    }
                    break;
                case REQUEST_FAIL:
                    ToastUtil.showToast(DeviceExchangeStateActivity.this, "加载数据失败");
                    break;
                case PARSE_ERROR:
                    ToastUtil.showToast(DeviceExchangeStateActivity.this, "解析数据错误");
                    break;
            }
        }
    };

    /***
     * 设备换货状态
     */

    public void requestServer() {
        OkHttpUtils
                .post()
                .url("https://www.service.example/api/appEquipment/findEquipmentSwop")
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
                            // This local shadows the field, so the field is only written inside
                            // handleMessage.
                            DeviceReturnInfo deviceReturnInfo = JSON.parseObject(response, DeviceReturnInfo.class);
                            // parseObject can return null, for example on an empty body; that is
                            // reported as a parse error, not a success.
                            if (deviceReturnInfo == null) {
                                mHandler.sendEmptyMessage(PARSE_ERROR);
                                return;
                            }
                            // obtainMessage takes a pooled Message already targeted at mHandler.
                            Message message = mHandler.obtainMessage();
                            message.what = REQUEST_SUCCESS;
                            message.obj = deviceReturnInfo;
                            mHandler.sendMessage(message);

                        } catch (Exception e) {
                            Log.d("TAG", "数据解析错误");
                            mHandler.sendEmptyMessage(PARSE_ERROR);
                        }

                    }
                });
    }

}
