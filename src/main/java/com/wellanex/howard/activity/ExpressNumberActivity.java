/*
 * Collects a courier company and tracking number after a return or exchange application, and
 * submits them. The "requestCode" Intent extra chooses the mode, which sets the description text
 * and, in checkData, the endpoint. requestServer then posts the stored login's id and token with
 * the two trimmed fields. On server code 100 it opens the matching state screen and finishes.
 * Other codes toast the server's msg, network failure shows a toast, and parse exceptions are only
 * printed.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 设备申请退货或换货
 */
public class ExpressNumberActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv;
    private TextView tv_des;
    private EditText et_express_company;
    private EditText et_express_number;
    private TextView tv_submit;

    private LoginInfo loginInfo;
    private Intent intent;
    private PreferenceUtils preferenceUtils;

    private String expressCompany;
    private String expressNumber;

    /**
     * Expected values of the "requestCode" extra. Any other value, including the default 0, leaves
     * the description empty and makes submit do nothing after validation.
     */
    public static final int RETURN_APPLY = 1;
    public static final int EXCHANGE_APPLY = 2;

    private int requestCode;

    @Override
    public void setRootView() {
        setContentView(R.layout.device_return_express_number_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);

        // Falls back to 0 when the extra is absent, which matches neither mode.
        requestCode = getIntent().getIntExtra("requestCode", 0);

        /*声明登录信息*/
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        initView();

        // Only the two known modes set the description text.
        switch (requestCode) {
            case EXCHANGE_APPLY:
                tv_des.setText("\u60a8\u7684\u6362\u8d27\u7533\u8bf7\u5df2\u63d0\u4ea4\uff0c\u9ebb\u70e6\u60a8\u5728\u5341\u5929\u5185\u5c06\u8d27\u7269\u5bc4\u56de");
                break;
            case RETURN_APPLY:
                tv_des.setText("\u60a8\u7684\u9000\u8d27\u7533\u8bf7\u5df2\u63d0\u4ea4\uff0c\u9ebb\u70e6\u60a8\u5728\u5341\u5929\u5185\u5c06\u8d27\u7269\u5bc4\u56de");
                break;
        }

        center_title_tv.setText("\u8f93\u5165\u5feb\u9012\u5355\u53f7");
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        tv_des = (TextView) findViewById(R.id.tv_des);
        et_express_company = (EditText) findViewById(R.id.et_express_company);
        et_express_number = (EditText) findViewById(R.id.et_express_number);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        image_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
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
            case R.id.tv_submit:
                checkData();
                break;
        }
    }

    /**
     * Reuses the intent field, which carries no extras. finish() removes this screen so back does
     * not return to the form.
     */
    public void intoReturnState() {
        intent.setClass(ExpressNumberActivity.this, DeviceReturnStateActivity.class);
        startActivity(intent);
        finish();
    }

    public void intoExchangeState() {
        intent.setClass(ExpressNumberActivity.this, DeviceExchangeStateActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 检查数据
     */
    private void checkData() {
        /*声明快递公司和快递单*/
        expressCompany = et_express_company.getText().toString().trim();
        // Both values are trimmed, so whitespace-only input counts as empty and fails the checks
        // below.
        expressNumber = et_express_number.getText().toString().trim();

        /*判断快递公司和快递单是否为空*/
        if (TextUtils.isEmpty(expressCompany)) {
            ToastUtil.showToast(ExpressNumberActivity.this, "\u8bf7\u8f93\u5165\u5feb\u9012\u516c\u53f8");
            return;
        }
        if (TextUtils.isEmpty(expressNumber)) {
            ToastUtil.showToast(ExpressNumberActivity.this, "\u8bf7\u8f93\u5165\u5feb\u9012\u5355\u53f7");
            return;
        }

        /*退货或换货操作*/
        if (requestCode == RETURN_APPLY) {
            // The mode picks the endpoint. The validated fields stay in expressCompany and
            // expressNumber, where requestServer reads them.
            requestServer("https://www.shop.example/api/appEquipment/updateBegExpress", requestCode);
        } else if (requestCode == EXCHANGE_APPLY) {
            requestServer("https://www.shop.example/api/appEquipment/updateSwopBegExpress", requestCode);
        }
    }

    /**
     * The requestCode parameter shadows the field but receives the same value. loginInfo must be
     * non-null, which requires a login stored in preferences.
     */
    public void requestServer(String url, final int requestCode) {
        String token = loginInfo.getToken();
        String userId = loginInfo.getUserId();
        OkHttpUtils
                .post()
                .url(url)
                .addParams("userId", userId)
                .addParams("token", token)
                .addParams("expressFirm", expressCompany)
                .addParams("expressNo", expressNumber)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                        ToastUtil.showToast(ExpressNumberActivity.this, "\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String returnCode = json.optString("code");
                            String returnMsg = json.optString("msg");

                            // A missing or non-numeric code makes parseInt throw; the catch below
                            // only prints it, so the user sees no message in that case.
                            int code = Integer.parseInt(returnCode);
                            switch (code) {
                                case 100:
                                    // Success moves to the state screen matching the submitted
                                    // mode; each target finishes this activity.
                                    if (requestCode == RETURN_APPLY) {
                                        intoReturnState();
                                    } else if (requestCode == EXCHANGE_APPLY){
                                        intoExchangeState();
                                    }
                                    break;
                                default:
                                    ToastUtil.showToast(ExpressNumberActivity.this, returnMsg);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
