/*
 * Loads the logged-in user's share reward data and lets them share a link through the share sheet.
 * requestServer posts the user id, token and system type. Its callbacks do not touch views; they
 * post REQUEST_FAIL, PARSE_ERROR or REQUEST_SUCCESS to mHandler, which runs on the main thread.
 * For a response with code 100, refreshData fills the reward amount, share code and QR image from
 * the first returned entry and stores shareHref. A click on the share row goes ahead only once
 * shareHref is set, passing that entry's title, description, QR URL and link to showImgShare.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.ShareInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

/**
 * Filename:com.wellanex.howard.activity.ShareRewardActivity.java
 * Description:分享赚
 */
public class ShareRewardActivity extends BaseActivity{
    private ImageView image_back;
    private TextView center_title_tv;
    private ImageView image_share_scan;
    private TextView tv_share_code;
    private TextView tv_reward;
    private RelativeLayout share_friend_layout;

    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    private Context mContext;
    private ShareInfo shareInfo;
    /**
     * Message codes used between the HTTP callbacks and mHandler.
     */
    private static final int REQUEST_FAIL=0;
    private static final int REQUEST_SUCCESS=1;
    private static final int PARSE_ERROR=2;
    private String shareHref;

    /**
     * Built in a field initializer, so the no-argument Handler binds to the looper of the thread
     * that constructs the activity. That is the main thread, so view updates in handleMessage
     * happen there.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FAIL:
                    ToastUtil.showToast(ShareRewardActivity.this, "加载数据失败");
                    break;
                case PARSE_ERROR:
                    ToastUtil.showToast(ShareRewardActivity.this, "解析数据错误");
                    break;
                case REQUEST_SUCCESS:
                    // The field is set only here, from the parsed object carried in msg.obj.
                    shareInfo=(ShareInfo)msg.obj;
                    if(shareInfo.getCode()==100){
                        refreshData();
                    }else{
                        ToastUtil.showToast(ShareRewardActivity.this, shareInfo.getMsg());
                    }
                    break;
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.share_reward_activity);
    }


    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        loginInfo=(LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        // The share SDK is started with the application context before any share sheet is shown.
        ShareSDK.initSDK(getApplicationContext());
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
        image_share_scan = (ImageView) findViewById(R.id.image_share_scan);
        tv_reward = (TextView) findViewById(R.id.tv_reward);
        tv_share_code = (TextView) findViewById(R.id.tv_share_code);
        share_friend_layout = (RelativeLayout) findViewById(R.id.share_friend_layout);
        // The activity itself is the click listener; widgetClick below switches on these two view
        // ids.
        image_back.setOnClickListener(this);
        share_friend_layout.setOnClickListener(this);
        center_title_tv.setText("分享");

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
            case R.id.share_friend_layout:
                // shareHref is filled only by refreshData after a non-empty result, so returnInfo
                // has at least one entry when get(0) runs here.
                if(!TextUtils.isEmpty(shareHref)){
                    showImgShare(ShareRewardActivity.this, shareInfo.getReturnInfo().get(0).getShareTitle(), shareInfo.getReturnInfo().get(0).getShareDesc(),
                            shareInfo.getReturnInfo().get(0).getQrCodeUrl(), shareHref);
                }else{
                    ToastUtil.showToast(ShareRewardActivity.this, "获取数据失败");
                }
                break;
            default:
                break;
        }
    }
    private void refreshData(){
        if(shareInfo.getReturnInfo().size()>0){
            // The amount is shown with the currency unit appended.
            tv_reward.setText(shareInfo.getReturnInfo().get(0).getRedPacketSum()+"元");
            tv_share_code.setText(shareInfo.getReturnInfo().get(0).getShareCode());
            shareHref=shareInfo.getReturnInfo().get(0).getShareHref();
            // Glide loads the QR code image from its URL straight into the image view.
            Glide.with(this).load(shareInfo.getReturnInfo().get(0).getQrCodeUrl()).into(image_share_scan);

        }
    }


    //图片分享
    public void showImgShare(final Activity context, String title, String content, String imageUrl, String href) {
        // Keeps the application context rather than the activity itself.
        mContext= context.getApplicationContext();
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(title);
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(href);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(content);
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(href);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment(context.getResources().getString(R.string.app_name));
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(context.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://sharesdk.cn");


        // The shared image is the QR code URL passed in by widgetClick.
        oks.setImageUrl(imageUrl);
        /**
         * 设置每个平台的分享内容
         */
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // For the two platforms named here, this per-platform callback replaces the URL
                // set above with a fixed address. Every other platform keeps href.
                if ("Wechat".equals(platform.getName())||"WechatMoments".equals(platform.getName())) {
                    paramsToShare.setUrl("https://www.baidu.com/");
                }
            }
        });

        /**
         * 分享平台回调接口
         */
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // Result toasts use the activity that was passed in.
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
            }
        });

        // 启动分享GUI
        oks.show(context);


    }
    /**
     * Reads loginInfo directly, so it needs a login saved in preferences before initWidget runs.
     */
    private void requestServer() {
        OkHttpUtils
                .post()
                .url("https://api.server.example/app/appUser/findUserShareInfo")
                .addParams("userId",loginInfo.getUserId())
                .addParams("token",loginInfo.getToken())
                .addParams("sysType","2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                        // Callbacks only post messages, and mHandler handles all the user-visible
                        // results.
                        mHandler.sendEmptyMessage(REQUEST_FAIL);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        try {

                            // This local variable shadows the field; the field is assigned only in
                            // handleMessage.
                            ShareInfo shareInfo = JSON.parseObject(response, ShareInfo.class);
                            Message msg=mHandler.obtainMessage();
                            msg.obj=shareInfo;
                            msg.what=REQUEST_SUCCESS;
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            Log.d("TAG", "数据解析错误");
                            // A JSON parse exception is reported as PARSE_ERROR instead of a
                            // request failure.
                            mHandler.sendEmptyMessage(PARSE_ERROR);

                        }

                    }
                });
    }






}
