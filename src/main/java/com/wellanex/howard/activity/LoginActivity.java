/*
 * Handles phone-and-password login and shows an optional banner ad above the form. initWidget
 * binds the views and requests ad metadata, and tapping the login view runs okLogin, which
 * validates the input and calls requestServer. The callback parses the server reply and turns it
 * into a message for mHandler, whose success case saves the LoginInfo and then either opens
 * MainActivity or broadcasts the login and returns RESULT_OK. The intent, loginInfo and
 * phone/password fields are shared between these steps, and loginInfo is set before
 * REQUEST_SUCCESS is sent.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginAd;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.SystemTool;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.RatioLayout;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {


    private ImageView image_back, clear_phone_iv, clear_pass_iv,image_ad;
    private TextView center_title_tv, forget_pass_tv;
    private RatioLayout ratio_layout;
    private EditText et_phone_number, et_login_pass;
    private View register_view, login_view;
    /**
     * Reused for the forget-password and register screens: setClass swaps the target each time,
     * and the registerType extra stays on it once added.
     */
    private Intent intent;
    private String phoneNumber, password;
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;
    /**
     * Read from the launching Intent, and -1 when absent; only APP_USER_GUIDE_LOGIN changes what
     * saveData does after a successful login.
     */
    private int loginType;

    /**
     * Equal to 35; saveData compares loginType with it to choose between opening MainActivity and
     * returning a result.
     */
    public static final int APP_USER_GUIDE_LOGIN = 0X23;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_user_login);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Submits the login-page label with "0" to SubmitService once for each creation of the
        // activity.
        SubmitService.startSubmitService("登录页","0");
    }
    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);
        loginType = getIntent().getIntExtra("loginType",-1);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // The ad request runs after initView because its callback writes into ratio_layout and
        // image_ad.
        requestAdUrl();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        ratio_layout= (RatioLayout) findViewById(R.id.ratio_layout);
        image_ad = (ImageView) findViewById(R.id.image_ad);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_login_pass = (EditText) findViewById(R.id.et_login_pass);
        clear_phone_iv = (ImageView) findViewById(R.id.clear_phone_iv);
        clear_pass_iv = (ImageView) findViewById(R.id.clear_pass_iv);
        forget_pass_tv = (TextView) findViewById(R.id.forget_pass_tv);
        register_view = findViewById(R.id.register_view);
        login_view = findViewById(R.id.login_view);
        image_back.setOnClickListener(this);
        clear_phone_iv.setOnClickListener(this);
        clear_pass_iv.setOnClickListener(this);
        forget_pass_tv.setOnClickListener(this);
        login_view.setOnClickListener(this);
        register_view.setOnClickListener(this);

        // Each watcher shows its clear icon only while its field holds text and sets it to GONE
        // when the field becomes empty, including after a clear icon sets the text to "".
        et_phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s)){
                    clear_phone_iv.setVisibility(View.VISIBLE);
                }else{
                    clear_phone_iv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_login_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s)){
                    clear_pass_iv.setVisibility(View.VISIBLE);
                }else{
                    clear_pass_iv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        int id = v.getId();
        if (id == R.id.image_back) {
            this.finish();
        } else if (id == R.id.clear_phone_iv) {
            et_phone_number.setText("");
        } else if (id == R.id.clear_pass_iv) {
            et_login_pass.setText("");
        } else if (id == R.id.forget_pass_tv) {
            intent.setClass(this, ForgetPassActivity.class);
            startActivity(intent);
        }else if (id==R.id.login_view){
            okLogin();
        }else if (id==R.id.register_view){
            intent.setClass(this,RegisterActivity.class);
            // Passes along the registerType this screen itself received, or -1 when it had none;
            // this activity finishes after starting registration, so Back does not return here.
            intent.putExtra("registerType",getIntent().getIntExtra("registerType",-1));
            startActivity(intent);
            SubmitService.startSubmitService("登录页-去注册","0");
            finish();
        }
    }
    /*
    * 登录
    * */
    private void okLogin() {
        // The checks run in order and stop at the first failure with a toast: empty phone, phone
        // format, empty password, then a password shorter than six characters after trimming, so "
        // abc12 " becomes "abc12" and is rejected.
        phoneNumber = et_phone_number.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showToast(this, "请输入手机号");
            return;
        }else if(!phoneNumber.matches( "^((13[0-9])|(15[0-35-9])|(18[0-9])|(17[0-8])|(147|145))\\d{8}$")){
            ToastUtil.showToast(this, "手机号格式不正确");
            return;
        }
        password = et_login_pass.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(this, "请输入密码");
            return;
        }else if(password.length()<6){
            ToastUtil.showToast(this, "密码长度最少6位");
            return;
        }
        requestServer();
        // The event is submitted after requestServer returns, so it is recorded even when the
        // network check returns early or the login later fails.
        SubmitService.startSubmitService("登录页-登录","0");

    }
    private void requestAdUrl() {
        // Without a network no request is made, and the ad area keeps whatever the layout gave it.
        if (!isNetwork(this)) {
            return;
        }
        String url = "http://www.app-server.example/app/appStateless/getBusinessInfo";
        OkHttpUtils.post()
                .url(url)
                .addParams("type", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OLog.d(LoginActivity.this.getClass().getSimpleName(),"onError:"+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d(LoginActivity.this.getClass().getSimpleName(),"onResponse:"+response);
                        try{
                           // Parsing and updateAd share one try block, so bad JSON or a
                           // non-numeric picture size is only printed and leaves the ad unchanged;
                           // code 100 marks success, as in the login call.
                           LoginAd loginAd =  JSON.parseObject(response, LoginAd.class);
                            if(loginAd==null){
                                return;
                            }
                            if(loginAd.getCode()==100){
                                updateAd(loginAd);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void updateAd(LoginAd loginAd) {
        // Width divided by height, both parsed from strings: a 750 by 300 picture gives a ratio of
        // 2.5, which is handed to ratio_layout before the image is displayed.
        float ratio = Float.parseFloat(loginAd.getPictureWidth())/Float.parseFloat(loginAd.getPictureHeight());
        ratio_layout.setRatio(ratio);
        BitmapManager.get().display(image_ad,loginAd.getPictureUrl());
    }

    private void requestServer() {
        if (!isNetwork(this)) {
            return;
        }
        // The progress dialog is cancelled at the start of both callbacks, so every reply or error
        // closes it before any toast or navigation.
        showProgressDialog();
        new PreferenceUtils(getApplicationContext());
        String url = "https://www.app-server.example/app/appStateless/checkLogin";
        OkHttpUtils.post()
                .url(url)
                .addParams("userPhone", phoneNumber)
                .addParams("userPwd", password)
                .addParams("version",String.valueOf(SystemTool.getAppVersionCode(this)))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OLog.d(LoginActivity.class.getSimpleName(),"onError:"+e.getMessage());
                        LoginActivity.this.cancelProgressDialog();
                        // Network errors are posted to mHandler rather than toasted here, so
                        // REQUEST_FAIL shows the generic load-failure toast.
                        mHandler.sendEmptyMessage(Constant.REQUEST_FAIL);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // the response carries the password and token, so only its arrival is logged
                        OLog.d(LoginActivity.class.getSimpleName(),"onResponse");
                        LoginActivity.this.cancelProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            String msg = jsonObject.optString("msg");
                            // Code 100 is success; any other code shows the server's msg text as
                            // it is.
                            if(code==100){
                                parseAppLoginData(jsonObject);
                            }else{
                                ToastUtil.showToast(LoginActivity.this,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Only a body that fails to parse as JSON lands here; fields missing
                            // from valid JSON are read with opt defaults instead of throwing.
                            mHandler.sendEmptyMessage(Constant.PARSE_ERROR);
                        }

                    }

                    private void parseAppLoginData(JSONObject jsonObject) {
                        JSONArray returnArray = jsonObject.optJSONArray("returnInfo");
                        // Only the first returnInfo entry is used. An empty array sends no
                        // message, so the dialog closes with no toast or navigation, and missing
                        // string fields become empty strings through optString.
                        if (returnArray.length()>0){
                            JSONObject object = returnArray.optJSONObject(0);
                            String userId = object.optString("userId");
                            String userPhone = object.optString("userPhone");
                            String userPwd = object.optString("userPwd");
                            String userName = object.optString("userName");
                            String compellation = object.optString("compellation");
                            String specType = object.optString("specType");
                            String createDate = object.optString("createDate");
                            String shareCode = object.optString("shareCode");
                            String portraitUrl = object.optString("portraitUrl");
                            String token = object.optString("token");
                            String hydbUserId = object.optString("hydbUserId");
                            loginInfo = new LoginInfo(userId,userPhone,userPwd,userName,compellation,specType,createDate,shareCode,portraitUrl,token,hydbUserId);
                            // loginInfo is assigned before the message is sent, so saveData reads
                            // the new value.
                            mHandler.sendEmptyMessage(Constant.REQUEST_SUCCESS);
                        }

                    }
                });
    }

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * activity, which keeps the toasts and saveData on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.REQUEST_FAIL:
                    ToastUtil.showToast(LoginActivity.this,"加载数据失败");
                    break;
                case Constant.REQUEST_SUCCESS:
                    saveData();
                    break;
                case Constant.PARSE_ERROR:
                    ToastUtil.showToast(LoginActivity.this,"解析数据错误");
                    break;
                default:
                    break;
            }
        }
    };

    private void saveData() {
        // USER_FLAG is a static field, so the logged-in phone number is visible to other code
        // through Constant until it is reassigned.
        Constant.ShareConstant.USER_FLAG = loginInfo.getUserPhone();
        preferenceUtils.saveObject(Constant.ShareConstant.LOGIN_KEY,loginInfo);
        Intent intent = new Intent();
        // Guide logins go straight to MainActivity. Any other entry sends a local broadcast with
        // the userlogin action and also returns that intent as the RESULT_OK data to the caller.
        if(loginType == APP_USER_GUIDE_LOGIN){
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }else{
            intent.setAction("com.wellanex.flow.userlogin");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            setResult(RESULT_OK,intent);
        }

        // Both branches end the activity, so the login screen is not left on the back stack after
        // a successful login.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the Glide request first, then recycles the shown bitmap only when it is a
        // BitmapDrawable that is not yet recycled; image_ad is set to null only in that case.
        if (image_ad!=null){
            Glide.clear(image_ad);
            Drawable drawable = image_ad.getDrawable();
            if(drawable instanceof BitmapDrawable){
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap!=null&&!bitmap.isRecycled()){
                    image_ad = null;
                    bitmap.recycle();
                }
            }
        }
        System.gc();
    }

}
