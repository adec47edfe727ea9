/*
 * Runs the settings screen, with rows that open the about page and SoftVersionActivity, and a
 * logout row shown only when a LoginInfo is stored in preferences. Logout posts the stored userId
 * and token through OkHttpUtils, and a response code of "100" sends the local broadcast
 * "com.wellanex.flow.exitlogin" and closes the screen. requestParams picks the endpoint and fields
 * by request code, and requestServer sends them and parses the reply per code. A status of 0 for
 * code 34 chains into the code 35 request.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity{
    private ImageView image_back;
    private TextView center_title_tv;
    private RelativeLayout about_layout,help_layout,exit_layout;
    private Intent intent;
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;
    private static final String TAG = SettingActivity.class.getSimpleName();
    /**
     * Request codes choose both the endpoint and fields in requestParams and the way the response
     * is read in requestServer.
     */
    private static final int DUOBAO_EXIT_LOGIN_CODE = 34;
    private static final int APP_EXIT_LOGIN_CODE = 35;
    /**
     * Shared form map, cleared at the start of each requestParams call before new fields are put.
     */
    private Map<String,String> params = new HashMap<>();
    @Override
    public void setRootView() {
            setContentView(R.layout.mine_setting_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);
        // Null when nobody is logged in. initWidget then hides the logout row, which matters
        // because requestParams reads loginInfo without a null check.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        if(loginInfo != null){
            exit_layout.setVisibility(View.VISIBLE);
        }else{
            exit_layout.setVisibility(View.GONE);
        }
    }
    private void initView(){
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
       about_layout = (RelativeLayout) findViewById(R.id.about_layout);
        help_layout = (RelativeLayout) findViewById(R.id.help_layout);
        exit_layout = (RelativeLayout) findViewById(R.id.exit_layout);
        image_back.setOnClickListener(this);
        about_layout.setOnClickListener(this);
        help_layout.setOnClickListener(this);
        exit_layout.setOnClickListener(this);
        center_title_tv.setText("设置");
    }

    @Override
    public String getPageTitle() {
        // Reads the title set in initView, so it only works after initWidget has run.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        int i = v.getId();
        if(i == R.id.image_back) {
            finish();
        }else if(i == R.id.about_layout){
            intent.setClass(SettingActivity.this,AboutActivity.class);
            startActivity(intent);
        }else if(i == R.id.help_layout){
            intent.setClass(SettingActivity.this,SoftVersionActivity.class);
            startActivity(intent);
        }else if(i == R.id.exit_layout) {
            requestParams(APP_EXIT_LOGIN_CODE);
        }
    }
    /**
     * Other components registered for this action with LocalBroadcastManager can react to the
     * logout; the broadcast stays inside the app.
     */
    private void refreshData(){
        Intent intent = new Intent();
        intent.setAction("com.wellanex.flow.exitlogin");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    private void requestParams(int requestCode){
        params.clear();
        // Stays empty if the code matches neither case.
        String path="";
        switch (requestCode) {
            case DUOBAO_EXIT_LOGIN_CODE:
                params.put("vo.phone", loginInfo.getUserPhone());
                path = "https://api.example/hydbWS/json/hydb/user_loginOut.ws";
                break;
            case APP_EXIT_LOGIN_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                path = "https://api.example/app/appUser/chickLogout";
                break;
        }
        requestServer(path,params,requestCode);
    }
    private void requestServer(String path, Map<String, String> params,final int requestCode) {
        // The progress dialog is cancelled in both onError and onResponse.
        showProgressDialog();
        PostFormBuilder builder = OkHttpUtils.post().url(path).params(params);
        builder.build().execute(new StringCallback()
        {
            @Override
            public void onError(Call call, Exception e, int id)
            {
                Log.d(TAG,"onError:"+e.getMessage());
                cancelProgressDialog();
                ToastUtil.showToast(SettingActivity.this,"加载数据失败");
            }
            @Override
            public void onResponse(String response, int id)
            {
                Log.d(TAG,"onResponse:"+response);
                cancelProgressDialog();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    if(requestCode == DUOBAO_EXIT_LOGIN_CODE){
                        // The default used when "status" is missing is nonzero, so a reply without
                        // the field counts as a failure.
                        int code = jsonObject.optInt("status",6255);
                        if(0 == code){
                            // The first logout succeeded, so the app logout request follows and
                            // its response takes the other branch.
                            requestParams(APP_EXIT_LOGIN_CODE);
                        }else{
                            ToastUtil.showToast(SettingActivity.this,"服务异常");
                        }

                    }else if(requestCode == APP_EXIT_LOGIN_CODE){
                        String RspCode = jsonObject.optString("code");
                        String RspMsg = jsonObject.optString("msg");
                        // Only the string "100" counts as success; otherwise the server's msg text
                        // is shown, which is empty if absent.
                        if("100".equals(RspCode)){
                            refreshData();
                        }else{
                            ToastUtil.showToast(SettingActivity.this,RspMsg);
                        }
                    }
                } catch (JSONException e) {
                    // Non-JSON responses end up here and only show a toast; the screen stays open.
                    ToastUtil.showToast(SettingActivity.this,"解析数据错误");
                }
            }
        });
    }
}
