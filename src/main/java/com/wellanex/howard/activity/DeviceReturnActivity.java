/*
 * Collects a written reason for returning a device and submits it, then moves on to the express
 * number screen. initData loads the saved login info, and requestServer later reads the user id
 * and token from it, so initData must run before any submit. A tap on the submit view goes through
 * checkData, which sends the request only when the trimmed text is not empty. A server code of 100
 * opens ExpressNumberActivity and finishes this screen; any other code shows the server message. A
 * separate tappable layout opens a full-screen popup with the return rules.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONObject;

/**
 *
 * description :  mifi 设备退货 step 1 ： 上传退货信息和原因
 */
public class DeviceReturnActivity extends BaseActivity {

    private ImageView image_back;//返回按钮
    private TextView  center_title_tv;//中间位置标题
    private EditText et_return_content;//退货原因
    private TextView tv_return;//下一步提交
    private LinearLayout read_return_layout;
    /**
     * Created once in initData and reused by intoExpressInput to start the next screen.
     */
    private Intent intent;
    /**
     * Cast from the object stored under LOGIN_KEY; requestServer reads userId and token from it.
     */
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;
    /**
     * Set by checkData and sent as issueDesc by requestServer, so checkData must run first.
     */
    private String content;
    /**
     * A new popup is built on each readInfo call; the close listener dismisses the latest one.
     */
    private PopupWindow readPopupWindow;

    @Override
    public void setRootView() {
        setContentView(R.layout.device_return_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        et_return_content = (EditText) findViewById(R.id.et_return_content);
        tv_return = (TextView) findViewById(R.id.tv_return);
        read_return_layout=(LinearLayout)findViewById(R.id.read_return_layout);
        // The three listeners set here deliver their clicks to widgetClick, which picks the action
        // by view id.
        image_back.setOnClickListener(this);
        tv_return.setOnClickListener(this);
        read_return_layout.setOnClickListener(this);
        center_title_tv.setText("MIFI设备退货");
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.tv_return:
                checkData();
                break;
            case R.id.read_return_layout:
                readInfo();
                break;
            default:
                break;
        }
    }

    /**
     *
     * 退货规则弹出框
     */
    private void readInfo() {
        //拿到视图view
        View view = LayoutInflater.from(DeviceReturnActivity.this).inflate(R.layout.device_return_window, null);
        //生成一个弹出窗口
        readPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The platform closes a PopupWindow on an outside touch only when it has a background
        // drawable, so the empty BitmapDrawable below is what lets outside touches close it.
        readPopupWindow.setFocusable(true);
        readPopupWindow.setOutsideTouchable(true);
        readPopupWindow.update();
        readPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        RelativeLayout confirmLayout = (RelativeLayout) view.findViewById(R.id.coupon_popwindow_success_ly);
        TextView backageDeleteTv = (TextView) view.findViewById(R.id.close_tv);
        int width = DensityUtils.getDisplayMetrics(DeviceReturnActivity.this).widthPixels;
        int height = DensityUtils.getDisplayMetrics(DeviceReturnActivity.this).heightPixels;
        // The rules box takes 90% of the screen width and 70% of its height; on a 1080x1920 screen
        // that is 972 by 1344 pixels.
        confirmLayout.getLayoutParams().width = (int) ((float) width * 9.0F / 10.0F);
        confirmLayout.getLayoutParams().height = (int) ((float) height * 7.0F / 10.0F);


        // The popup fills the screen and the rules box sits at its centre.
        readPopupWindow.showAtLocation(confirmLayout, Gravity.CENTER, 0, 0);
        //关闭弹出框
        backageDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readPopupWindow.dismiss();

            }
        });

    }

    /**
     *
     * 跳转到下一步
     */
    public void intoExpressInput(){
        intent.setClass(this,ExpressNumberActivity.class);
        // RETURN_APPLY is passed as an ordinary extra named "requestCode"; startActivity is used,
        // not startActivityForResult.
        intent.putExtra("requestCode",ExpressNumberActivity.RETURN_APPLY);
        startActivity(intent);
        // Finishing here means Back on the next screen does not return to this form.
        finish();
    }


    /**
     *
     * 判断数据信息是否填写
     */
    private void checkData() {
         // Trimming makes whitespace-only input count as empty: "   " becomes "", which shows the
         // prompt toast and sends nothing.
         content=et_return_content.getText().toString().trim();
        //如果输入内容为空
        if (TextUtils.isEmpty(content)){
            ToastUtil.showToast(DeviceReturnActivity.this,"请填写您的问题描述");
        }else {
            requestServer();
        }
    }

    /**
     *
     * 提交退货申请，参数：userId,token,issueDesc
     */
    public void requestServer(){
        OkHttpUtils.post().url("https://api.shop.example/service/appEquipment/begEquipmentReturn")
                .addParams("userId",loginInfo.getUserId())
                .addParams("token",loginInfo.getToken())
                .addParams("issueDesc",content)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // On a network failure the form stays open so the user can submit again.
                Log.d("TAG","onError:"+e.getMessage());
                ToastUtil.showToast(DeviceReturnActivity.this,"网络异常，请稍后重试");
            }

            @Override
            public void onResponse(String response, int i) {
                Log.d("TAG","onResponse:"+response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // optString gives "" when a key is missing. Integer.parseInt then throws, and
                    // the catch below only prints the stack trace, so the user sees no message.
                    String code=jsonObject.optString("code");
                    String msg=jsonObject.optString("msg");
                    // Only code 100 moves on; any other code shows the server's msg text as a
                    // toast.
                    if (Integer.parseInt(code)==100){
                        intoExpressInput();
                    }else{
                        ToastUtil.showToast(DeviceReturnActivity.this,msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
