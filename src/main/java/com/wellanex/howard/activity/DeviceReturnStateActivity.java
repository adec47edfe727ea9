/*
 * Shows how far a device return has progressed, as a five-step timeline of marker images and
 * connecting lines. The return data comes from the "deviceReturnInfo" intent extra when the caller
 * passes one. Otherwise requestServer fetches it, and its callbacks post messages to mHandler,
 * which stores the result and calls updateUI when the code is 600. updateUI reads only the first
 * return record and sets texts, visibilities and line colours based on its status. A link in the
 * layout opens a popup with the return rules.
 */
package com.wellanex.howard.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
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
import com.wellanex.howard.bean.templet.DeviceReturnInfo;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

/**
 *
 * description : MIFI 设备退货进度
 */
public class DeviceReturnStateActivity extends BaseActivity {

    private ImageView image_back;//返回按钮
    private TextView center_title_tv;//title
    private TextView tv_company_name;//快递公司
    private TextView tv_express_date;//发货日期
    private TextView tv_express_number;//快递号码
    private TextView tv_receive_date;//签收日期
    private TextView tv_receive_ok;//是否确认收到
    private TextView tv_receive_no;
    /**
     * Each timeline step has up to three marker images (nofinish, finishing, finished). updateUI
     * shows one of them for a step and hides the others.
     */
    private ImageView image_finishing_two;
    private ImageView image_finished_two;
    /**
     * Each step's plain lower line and its "downing" line share one position; updateUI makes one
     * visible and hides the other.
     */
    private View view_two_down;//下半部分线
    private View view_two_downing;
    private ImageView image_nofinish_three;
    private ImageView image_finishing_three;
    private ImageView image_finished_three;
    private View view_three_up;
    private View view_three_down;
    private View view_three_downing;
    private ImageView image_nofinish_four;
    private ImageView image_finishing_four;
    private ImageView image_finished_four;

    private View view_four_up;//上部分线
    private View view_four_down;//下部分线
    private View view_four_downing;//下部分线

    private ImageView image_nofinish_five;
    private ImageView image_finished_five;
    private View view_five_up;
    /**
     * Comes from the intent extra or is replaced by mHandler after a fetch; updateUI reads it.
     */
    private DeviceReturnInfo deviceReturnInfo;
    /**
     * The first element of the return list; if that list is empty it is not assigned, and updateUI
     * then changes nothing.
     */
    private DeviceReturnInfo.ReturnInfoBean stateBean;
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;
    private PopupWindow lookPopupWindow;

    /**
     * The values of Message.what that requestServer posts and mHandler handles.
     */
    private final static int REQUEST_FAIL = 0;
    private final static int REQUEST_SUCCESS = 1;
    private final static int PARSE_ERROR = 2;


    @Override
    public void setRootView() {
        setContentView(R.layout.device_returning_activity);
    }

    @Override
    public void initData() {
        // This is null when the caller put no extra, and initWidget then fetches from the server.
        deviceReturnInfo=(DeviceReturnInfo)getIntent().getSerializableExtra("deviceReturnInfo");
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // initView has to run first because updateUI writes to the views it looks up.
        if (deviceReturnInfo==null){
            requestServer();
        }else{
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
        tv_receive_no=(TextView)findViewById(R.id.tv_receive_no);
        image_finishing_two=(ImageView)findViewById(R.id.image_finishing_two);
        image_finished_two=(ImageView)findViewById(R.id.image_finished_two);
        view_two_down=findViewById(R.id.view_two_down);
        view_two_downing=findViewById(R.id.view_two_downing);

        //第三个
        image_nofinish_three=(ImageView)findViewById(R.id.image_nofinish_three);
        image_finishing_three=(ImageView)findViewById(R.id.image_finishing_three);
        image_finished_three=(ImageView)findViewById(R.id.image_finished_three);
        view_three_up=findViewById(R.id.view_three_up);
        view_three_down=findViewById(R.id.view_three_down);
        view_three_downing=findViewById(R.id.view_three_downing);

        //第四个
        image_nofinish_four=(ImageView)findViewById(R.id.image_nofinish_four);
        image_finishing_four=(ImageView)findViewById(R.id.image_finishing_four);
        image_finished_four=(ImageView)findViewById(R.id.image_finished_four);

        view_four_up=findViewById(R.id.view_four_up);
        view_four_down=findViewById(R.id.view_four_down);
        view_four_downing=findViewById(R.id.view_four_downing);

        //第五个
        image_nofinish_five=(ImageView)findViewById(R.id.image_nofinish_five);
        image_finished_five=(ImageView)findViewById(R.id.image_finished_five);
        view_five_up=findViewById(R.id.view_five_up);

        center_title_tv.setText("MIFI设备退货中");
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The rules link is a local view, found here only to attach its click listener.
        TextView tv_express_look_rule=(TextView)findViewById(R.id.tv_express_look_rule);
        tv_express_look_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readInfo();
            }
        });
    }

    /**
     *
     * 退货规则弹出框
     */
    private void readInfo() {
        //拿到视图view
        View view = LayoutInflater.from(DeviceReturnStateActivity.this).inflate(R.layout.look_rule_window, null);
        //生成一个弹出窗口
        lookPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable and outside-touchable, together with the background drawable set below, let
        // Back or a touch outside the box close the popup.
        lookPopupWindow.setFocusable(true);
        lookPopupWindow.setOutsideTouchable(true);
        lookPopupWindow.update();
        lookPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        RelativeLayout confirmLayout = (RelativeLayout) view.findViewById(R.id.coupon_popwindow_success_ly);
        TextView backageDeleteTv = (TextView) view.findViewById(R.id.close_tv);
        int width = DensityUtils.getDisplayMetrics(DeviceReturnStateActivity.this).widthPixels;
        int height = DensityUtils.getDisplayMetrics(DeviceReturnStateActivity.this).heightPixels;
        // Like the return form's popup, this takes 90% of the width and 70% of the height, so 972
        // by 1344 pixels on a 1080x1920 screen.
        confirmLayout.getLayoutParams().width = (int) ((float) width * 9.0F / 10.0F);
        confirmLayout.getLayoutParams().height = (int) ((float) height * 7.0F / 10.0F);


        lookPopupWindow.showAtLocation(confirmLayout, Gravity.CENTER, 0, 0);
        //关闭弹出框
        backageDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookPopupWindow.dismiss();
            }
        });

    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    private void updateUI() {
        // Only the first record is used; further records in the list are ignored.
        if (deviceReturnInfo.getReturnInfo().size()>0){
            stateBean=deviceReturnInfo.getReturnInfo().get(0);
        }
        if (stateBean !=null){
            //根据退货状态更新进度显示
            switch (stateBean.getStatus()){
                case 1:
                    // When the flag is "Y": shows the courier, send date, express number and
                    // receive date, hides the not-received label, sets step three to finishing
                    // with its downing line, and leaves steps four and five at nofinish with
                    // line_express coloured lines.
                    if (stateBean.getAffirmFlag().equals("Y")){
                        tv_company_name.setText(stateBean.getExpressFirm());
                        tv_express_date.setText(stateBean.getCreateDate());
                        tv_express_number.setText(stateBean.getExpressNo());
                        tv_receive_ok.setVisibility(View.VISIBLE);
                        tv_receive_date.setVisibility(View.VISIBLE);
                        tv_receive_no.setVisibility(View.GONE);
                        tv_receive_date.setText(stateBean.getAffirmDate());
                        image_finishing_three.setVisibility(View.VISIBLE);
                        image_nofinish_three.setVisibility(View.INVISIBLE);
                        image_finished_three.setVisibility(View.INVISIBLE);
                        view_three_down.setVisibility(View.INVISIBLE);
                        view_three_downing.setVisibility(View.VISIBLE);
                        image_nofinish_four.setVisibility(View.VISIBLE);
                        image_finished_four.setVisibility(View.INVISIBLE);
                        image_finishing_four.setVisibility(View.INVISIBLE);
                        view_four_up.setBackgroundColor(getResources().getColor(R.color.line_express));
                        view_four_down.setVisibility(View.VISIBLE);
                        view_four_down.setBackgroundColor(getResources().getColor(R.color.line_express));
                        view_four_downing.setVisibility(View.INVISIBLE);
                        image_nofinish_five.setVisibility(View.VISIBLE);
                        image_finished_five.setVisibility(View.INVISIBLE);
                        view_five_up.setBackgroundColor(getResources().getColor(R.color.line_express));
                    }else{
                        // Any flag other than "Y": fills the express fields but shows the
                        // not-received label instead of the receive date. Step two becomes
                        // finishing with its downing line, and steps three to five stay at
                        // nofinish with line_express coloured lines.
                        tv_company_name.setText(stateBean.getExpressFirm());
                        tv_express_date.setText(stateBean.getCreateDate());
                        tv_express_number.setText(stateBean.getExpressNo());
                        tv_receive_ok.setVisibility(View.GONE);
                        tv_receive_date.setVisibility(View.GONE);
                        tv_receive_no.setVisibility(View.VISIBLE);
                        image_finishing_two.setVisibility(View.VISIBLE);
                        image_finished_two.setVisibility(View.INVISIBLE);
                        view_two_down.setVisibility(View.INVISIBLE);
                        view_two_downing.setVisibility(View.VISIBLE);
                        view_three_up.setBackgroundColor(getResources().getColor(R.color.line_express));

                        image_finishing_three.setVisibility(View.INVISIBLE);
                        image_nofinish_three.setVisibility(View.VISIBLE);
                        image_finished_three.setVisibility(View.INVISIBLE);
                        view_three_down.setVisibility(View.VISIBLE);
                        view_three_down.setBackgroundColor(getResources().getColor(R.color.line_express));
                        view_three_downing.setVisibility(View.INVISIBLE);
                        image_nofinish_four.setVisibility(View.VISIBLE);
                        image_finished_four.setVisibility(View.INVISIBLE);
                        image_finishing_four.setVisibility(View.INVISIBLE);
                        view_four_up.setBackgroundColor(getResources().getColor(R.color.line_express));
                        view_four_down.setVisibility(View.VISIBLE);
                        view_four_down.setBackgroundColor(getResources().getColor(R.color.line_express));
                        view_four_downing.setVisibility(View.INVISIBLE);
                        image_nofinish_five.setVisibility(View.VISIBLE);
                        image_finished_five.setVisibility(View.INVISIBLE);
                        view_five_up.setBackgroundColor(getResources().getColor(R.color.line_express));
                    }

                    break;
                case 2:
                    // Status 2 sets only the receive date text, not the courier fields. It moves
                    // step four to finishing with its downing line and keeps step five at
                    // nofinish.
                    tv_receive_date.setText(stateBean.getAffirmDate());
                    image_finished_four.setVisibility(View.INVISIBLE);
                    image_nofinish_four.setVisibility(View.INVISIBLE);
                    image_finishing_four.setVisibility(View.VISIBLE);
                    view_four_down.setVisibility(View.INVISIBLE);
                    view_four_downing.setVisibility(View.VISIBLE);
                    image_nofinish_five.setVisibility(View.VISIBLE);
                    image_finished_five.setVisibility(View.INVISIBLE);
                    view_five_up.setBackgroundColor(getResources().getColor(R.color.line_express));
                    break;
                case 3:
                    // Status 3 fills the express and receive texts but changes no timeline image
                    // or line, so the markers stay as the layout sets them.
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
     *
     * 查询退货进度，参数：userId,token
     */
    public void requestServer() {
        // Sends the stored userId and token as form fields. The callbacks below touch no views and
        // only post messages to mHandler.
        OkHttpUtils.post().url("https://api.shop.example/service/appEquipment/findEquipmentReturn")
                .addParams("userId",loginInfo.getUserId())
                .addParams("token",loginInfo.getToken())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                Log.d("TAG","onError:"+e.getMessage());
                mHandler.sendEmptyMessage(REQUEST_FAIL);
            }

            @Override
            public void onResponse(String response, int i) {
                Log.d("TAG","onResponse:"+response);
                try {
                    // fastjson maps the body onto DeviceReturnInfo. A null result or a thrown
                    // exception both post PARSE_ERROR.
                    DeviceReturnInfo  deviceReturnInfo = JSON.parseObject(response, DeviceReturnInfo.class);
                    if (deviceReturnInfo == null) {
                        mHandler.sendEmptyMessage(PARSE_ERROR);
                        return;
                    }
                    // obtainMessage takes a pooled Message that targets mHandler; obj carries the
                    // parsed result to handleMessage.
                    Message msg = mHandler.obtainMessage();
                    msg.what = REQUEST_SUCCESS;
                    msg.obj = deviceReturnInfo;
                    mHandler.sendMessage(msg);
                }catch (Exception e){
                    Log.d("TAG","数据解析错误");
                    mHandler.sendEmptyMessage(PARSE_ERROR);
                }
            }
        });
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates it. This
     * field is set while the activity is being constructed, so messages are handled on that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FAIL:
                    ToastUtil.showToast(DeviceReturnStateActivity.this, "加载数据失败");
                    break;
                case REQUEST_SUCCESS:
                    // The fetched result replaces the field because updateUI reads
                    // deviceReturnInfo, not the message.
                    deviceReturnInfo = (DeviceReturnInfo) msg.obj;
                    // Only code 600 refreshes the timeline; any other code shows the server's msg
                    // as a toast and leaves the views unchanged.
                    if (deviceReturnInfo.getCode()==600){
                        updateUI();
                    }else {
                        ToastUtil.showToast(DeviceReturnStateActivity.this,deviceReturnInfo.getMsg());
                    }
                    break;
                case PARSE_ERROR:
                    ToastUtil.showToast(DeviceReturnStateActivity.this, "解析数据错误");
                    break;
            }

        }
    };

}
