/*
 * Shows a full-screen splash image, asks the server for version data, and after a one-second delay
 * opens one of three screens depending on the reply. initData reads the screen size, the saved
 * login, a first-open flag keyed by the app version and any crash file to upload, and takes a
 * "retuenUrl" query parameter from a VIEW intent. initWidget fills the view and then calls
 * requestServer. Every reply, error or parse failure ends in startNextActivity, and only
 * updateData can set isOpenFormal before that call. The splash bitmap belongs to this activity and
 * is recycled in onDestroy.
 */
package com.wellanex.howard;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.test.vest.activity.MainActivity_Vest;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.base.ExceptionCrashHandler;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.update.entity.UpdateInfo;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.io.File;

import okhttp3.Call;

public class LauncherActivity extends BaseActivity {

    /*** 装载启动页背景 */
    private ImageView image_splash;
    /*** 跳过按钮 */
    private TextView splash_over_btn;

    /**
     * Return address read from the launching VIEW intent; it is forwarded as the "targetUrl" extra
     * only on the formal path and stays null for other launches.
     */
    private String targetUrl;

    /**
     * Splash image scaled to the screen size; it stays null when the drawable does not exist in
     * this package.
     */
    private Bitmap splashBitmap = null;

    private int SCREEN_WIDTH, SCREEN_HEIGHT;

    private LoginInfo loginInfo;

    private PreferenceUtils preferenceUtils;

    /**
     * getIdentifier returns 0 when no "cs_splash_loading" drawable exists, which is why initData
     * checks for a value above 0.
     */
    private int splash_resId;

    /**
     * Set to true only by updateData when the home flag is "Y"; the delayed runnable reads it, so
     * every failure path leads to MainActivity_Vest.
     */
    private boolean isOpenFormal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // "0" is sent as the user id when no login has been read.
        SubmitService.startSubmitService("客户端启动",loginInfo == null ? "0" : loginInfo.getUserId());
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_launcher);
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * True until "<version>_first_open" is written false for the current version name, so the
     * guide shows once per version; NewUserGuideActivity.jumpToNext writes it.
     */
    private boolean isNeedGuide;

    @Override
    public void initData() {
        SCREEN_WIDTH = DensityUtils.getScreenW2(this);
        SCREEN_HEIGHT = DensityUtils.getScreenH2(this);
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        final Resources resources = getResources();
        splash_resId = resources.getIdentifier("cs_splash_loading","drawable",getPackageName());
        if(splash_resId > 0){
            splashBitmap = BitmapManager.getSampleBitmap(getApplicationContext(),splash_resId,SCREEN_WIDTH,SCREEN_HEIGHT);
        }
        String appVersion = BaseApplication.getApplication().getAppVersion();
        // The default of true sends a fresh install, or a newly installed version such as key
        // "1.0_first_open" with no entry yet, to the guide.
        isNeedGuide = preferenceUtils.readBoolean(appVersion+"_first_open",true);
        File crashFile = ExceptionCrashHandler.getInstance().getCrashFile();
        if(crashFile != null && crashFile.exists()){
            SubmitService.uploadCrashLog(crashFile,loginInfo == null ? "0" : loginInfo.getUserId());
        }

        Intent intent = getIntent();
        // Only a VIEW launch can carry the return address; other launches leave targetUrl null.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())){
            Uri uri = intent.getData();
            OLog.e(LauncherActivity.class.getSimpleName(),"sms uri:" + uri);
            if (uri != null){
                targetUrl = uri.getQueryParameter("retuenUrl");
            }
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        requestServer();
    }

    private void initView(){
        image_splash = (ImageView) findViewById(R.id.image_splash);
        splash_over_btn = (TextView) findViewById(R.id.splash_over_btn);
        splash_over_btn.setVisibility(View.GONE);
        image_splash.setImageBitmap(splashBitmap);
    }

    @Override
    public String getPageTitle() {
        return "启动页";
    }


    @Override
    protected void onStart() {
        super.onStart();
        BaseApplication.getApplication().setStartTimes(System.currentTimeMillis());
    }

    /**
     * Posting with a 1000 ms delay keeps the splash visible. The intent is built inside the
     * runnable, so it sees the isOpenFormal value set before the post, and finish removes the
     * splash from the back stack.
     */
    private void startNextActivity(){
        BaseApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Log.e("wg",isOpenFormal + "");
                if (isOpenFormal){
                    if(!isNeedGuide){
                        intent.setClass(LauncherActivity.this, MainActivity.class);
                        intent.putExtra("targetUrl",targetUrl);
                    }else {
                        intent.setClass(LauncherActivity.this, UserGuideActivity.class);
                        intent.putExtra("targetUrl",targetUrl);
                    }
                }else {
                    intent.setClass(LauncherActivity.this, MainActivity_Vest.class);
                }
                startActivity(intent);
                finish();
            }
        },1000);
    }


    /**
     * Posts the source and the app version code. onError, a null parse, a code other than 100 and
     * a parse exception all call startNextActivity with isOpenFormal still false.
     */
    public void requestServer(){
        OkHttpUtils.post().addParams("source","华为1").addParams("versions", String.valueOf(BaseApplication.getApplication().getAppVersionCode())).url("http://www.app-server.example/app/appVisit/getVersion").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(LauncherActivity.class.getSimpleName(),"onError:"+e.getMessage());
                ToastUtil.showToast(LauncherActivity.this,"加载数据失败");
                startNextActivity();
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(LauncherActivity.class.getSimpleName(),"onResponse:"+response);
                try{
                    UpdateInfo updateInfo = JSON.parseObject(response,UpdateInfo.class);
                    if (updateInfo != null){
                        // 100 is the only code treated as success; any other code shows the
                        // server's message as a toast.
                        if (updateInfo.getCode() == 100){
                            updateData(updateInfo);
                        }else{
                            ToastUtil.showToast(LauncherActivity.this,updateInfo.getMsg());
                            startNextActivity();
                        }
                    }else {
                        startNextActivity();
                    }
                }catch (Exception e){
                    ToastUtil.showToast(LauncherActivity.this,"解析数据错误");
                    startNextActivity();
                }
            }
        });
    }

    /**
     * Saves the whole reply under UPDATE_KEY, then reads the home flag from the first return
     * entry; an exception thrown here is caught in onResponse, which still calls
     * startNextActivity.
     */
    private void updateData(UpdateInfo updateInfo){
        preferenceUtils.saveObject(Constant.ShareConstant.UPDATE_KEY,updateInfo);
        if (updateInfo.getReturnInfo().size() > 0) {
            UpdateInfo.ReturnInfoBean returnInfoBean = updateInfo.getReturnInfo().get(0);
            OLog.d(LauncherActivity.class.getSimpleName(), "App verson update info: " + returnInfoBean.toString());
        }
        Log.e("wg",updateInfo.getReturnInfo().get(0).getHomeFlag() + "哈哈哈哈或");
        // Calling equals on the literal means a null home flag counts as not "Y".
        if ("Y".equals(updateInfo.getReturnInfo().get(0).getHomeFlag())){
             isOpenFormal = true;
        }
        startNextActivity();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tags the view as cancelled and detaches the bitmap before recycling it, so the view no
        // longer holds an image that is about to be recycled.
        if(image_splash != null){
            image_splash.setTag(R.id.imgview_cancel,true);
            image_splash.setImageBitmap(null);
        }
        if(splashBitmap != null && !splashBitmap.isRecycled()) {
            splashBitmap.recycle();
            splashBitmap = null;
        }
        System.gc();
    }
}
