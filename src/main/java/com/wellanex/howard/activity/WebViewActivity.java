/*
 * Shows a web page inside the activity and turns taps on links with the custom "m" scheme into
 * native actions: opening login, register, deposit, address or other screens, sharing, calling
 * page script, or closing. The start address comes from the "url" intent extra. If that extra is
 * empty and a login is stored, the address is fetched from the server instead and then loaded.
 * checkIsLogin re-reads the stored login into loginInfo, and many branches read loginInfo right
 * after calling it, so that call must come first. Share data comes either from a server reply,
 * passed through mHandler into shareInfo, or from page script through the shareInstance bridge,
 * and showImgShare chooses between them by whether shareInfo is null. On destroy, cookies and the
 * cache are cleared and the WebView is destroyed.
 */
package com.wellanex.howard.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSON;
import com.meiqia.meiqiasdk.util.MQUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.ShareInfo;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:H5页面等
 */
public class WebViewActivity extends BaseActivity {
    /**
     * Overwritten by every checkIsLogin call. A null value means no login is stored.
     */
    private LoginInfo loginInfo;
    /**
     * Set from the server reply in mHandler. It is reset to null before a share started by the
     * page, so the share customizer falls back to the values in shareInstance.
     */
    private ShareInfo shareInfo;
    private WebView webview;
    private TextView center_title_tv;
    private ImageView image_back;
    /**
     * Written only by refreshData, from the first returned entry.
     */
    private String shareHref;
    /**
     * One request map reused for every request. requestData clears it first so that keys from an
     * earlier request type do not carry over.
     */
    private Map<String, String> params = new HashMap<>();
    private TextView tv_error;
    private String url;
    /**
     * One Intent reused by every link branch. Extras put on it by earlier taps, such as
     * "loginInfo" or "requestCode", stay on it when a later branch reuses it.
     */
    private Intent intent;
    private PreferenceUtils preferenceUtils;
    /**
     * JavaScript bridge object. It stays null until initWebView runs.
     */
    private MyJavascriptInterface shareInstance;
    /**
     * These request codes pick both the parameters in requestData and how the reply is parsed in
     * requestServer.
     */
    private static final int GET_USER_SHARE_INFO_CODE   = 101;   //分享网址
    private static final int GET_SHARE_WEB_URL_CODE     = 102;   //首页获取网址
    /**
     * Message "what" values that the network callbacks send to mHandler.
     */
    private static final int REQUEST_SUCCESS            = 1;
    private static final int REQUEST_FAIL               = 0;
    private static final int PARSE_ERROR                = 2;

    @Override
    public void setRootView() {
        setContentView(R.layout.home_load_html_activity);

    }

    @Override
    public void initData() {
        intent = new Intent();
        // May be null. initWidget then falls back to asking the server for the address.
        url = getIntent().getStringExtra("url");
        preferenceUtils = new PreferenceUtils(this);
        //初始化ShareSDK
        ShareSDK.initSDK(getApplicationContext());
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Must run before initWebView, because initView is what fills the webview field.
        initView();

        if (!TextUtils.isEmpty(url)) {
            initWebView(url);
        } else {
            // Besides answering, this call fills loginInfo, and requestData reads the user id from
            // it.
            if(checkIsLogin()){
                requestData(GET_SHARE_WEB_URL_CODE);
            }else {
                ToastUtil.showToast(WebViewActivity.this, "您还未登录，请先登录");
            }
        }
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        webview = (WebView) findViewById(R.id.webView);
        tv_error = (TextView) findViewById(R.id.tv_error);
        findViewById(R.id.view_line).setVisibility(View.GONE);

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }


    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView(String url) {
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        WebSettings webSetting = webview.getSettings();
        webSetting.setJavaScriptEnabled(true);
        shareInstance = new MyJavascriptInterface();
        // Page script reaches addShreArgs through the global name given here.
        webview.addJavascriptInterface(shareInstance, "shareInstance");
        webSetting.setDomStorageEnabled(true);
        // Every load goes to the network, so pages are never served from the WebView cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setSupportZoom(true);//支持缩放
        webSetting.setBuiltInZoomControls(true);//显示缩放按钮
        webSetting.setUseWideViewPort(true);
        // The value is a percentage, so pages open at 130% scale.
        webview.setInitialScale(130);
        webview.loadUrl(url);
        // 只有打开的网站留在本页(可调用shareInstance), 其他网站交给浏览器
        final String host = Uri.parse(url).getHost();

        //覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                OLog.e(WebViewActivity.class.getSimpleName(), "------------shouldOverrideUrlLoading------------");
                Uri uri = Uri.parse(url);
                // Branches test scheme "m" together with one exact host, in order, and the first
                // match wins.
                if (uri.getScheme().equals("m") && uri.getHost().equals("myFlowCard.com")){
                    if (!checkIsLogin()){
                        intent.setClass(WebViewActivity.this, LoginActivity.class);
                    }else {
                        intent.setClass(WebViewActivity.this, MineFlowActivity.class);
                        intent.putExtra("loginInfo", loginInfo);
                    }
                    startActivity(intent);
                }else if (uri.getScheme().equals("m") && uri.getHost().equals("myShare.com")){
                    if (checkIsLogin()){
                        requestData(GET_USER_SHARE_INFO_CODE);
                    }else {
                        ToastUtil.showToast(WebViewActivity.this, "您还未登录，请先登录");
                    }
                    // Logged whether or not a user is logged in. The id "0" stands in for an
                    // anonymous user.
                    SubmitService.startSubmitService("邀请新用户页-立即邀请", loginInfo == null ? "0" : loginInfo.getUserId());
                }else if (uri.getScheme().equals("m") && uri.getHost().equals("myCustomerService.com")){
                    // The result is ignored. The call only refreshes loginInfo, which may be null,
                    // before it is passed on.
                    checkIsLogin();
                    conversationWrapper(loginInfo);
                }else if (uri.getScheme().equals("m") && uri.getHost().equals("restorePoints.com")){
                    if (checkIsLogin()){
                        intent.setClass(WebViewActivity.this, DepositActivity.class);
                        intent.putExtra("requestCode", 0);
                    }else {
                        intent.setClass(WebViewActivity.this, RegisterActivity.class);
                        // Forwards this activity's own registerType extra, or -1 if it has none.
                        intent.putExtra("registerType", getIntent().getIntExtra("registerType", -1));
                    }

                    SubmitService.startSubmitService("首充全返页-马上参与", loginInfo == null ? "0" : loginInfo.getUserId());
                    startActivity(intent);
                }else if (uri.getScheme().equals("m") && uri.getHost().equals("lotteryLogin.com")){
                    if (!checkIsLogin()){
                        intent.setClass(WebViewActivity.this, LoginActivity.class);
                        // Codes 106 and 108 come back in onActivityResult, which calls the same
                        // page functions but with 0 instead of 1 as the second argument.
                        startActivityForResult(intent, 106);
                    }else {
                        webview.loadUrl("javascript:initUser('"+ loginInfo.getUserId() +"', 1)");
                    }
                }else if (uri.getScheme().equals("m") && uri.getHost().equals("lotteryPrizesLogin.com")){
                    if (!checkIsLogin()){
                        intent.setClass(WebViewActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 108);
                    }else {
                        webview.loadUrl("javascript:initMyPrices('"+ loginInfo.getUserId() +"', 1)");
                    }
                }else if (uri.getScheme().equals("m") && uri.getHost().equals("lotteryShare.com")){
                    if (checkIsLogin()){
                        // This local shadows the field. It holds the value the page pushed through
                        // addShreArgs.
                        String shareHref = shareInstance.shareHref;
                        if (!TextUtils.isEmpty(shareHref)){
                            // Cleared so that the share customizer reads shareInstance.shareWxHref
                            // instead of the server reply.
                            shareInfo = null;
                            showImgShare(WebViewActivity.this,shareInstance.shareTitle,shareInstance.shareDesc,shareInstance.qrCodeUrl, shareHref);
                        }
                    }else {
                        intent.setClass(WebViewActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 106);
                    }
                }else if (uri.getScheme().equals("m") && uri.getHost().equals("lotteryDicount.com")){
                    if (checkIsLogin()){
                        intent.setClass(WebViewActivity.this, DepositActivity.class);
                        intent.putExtra("requestCode", 0);
                    }else {
                        intent.setClass(WebViewActivity.this, LoginActivity.class);
                    }
                    startActivity(intent);
                }else if (uri.getScheme().equals("m") && uri.getHost().equals("lotteryCard.com")){
                    if (checkIsLogin()){
                        intent.setClass(WebViewActivity.this, AddressManageActivity.class);
                    }else {
                        intent.setClass(WebViewActivity.this, LoginActivity.class);

                    }
                    startActivity(intent);
                }else if (uri.getScheme().equals("m") && uri.getHost().equals("lotteryIndex.com")){
                    finish();
                }else if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()) || !TextUtils.equals(host, uri.getHost())) {
                    try {
                        // If no app can handle the link, the exception is caught and the tap does
                        // nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    view.loadUrl(url);
                }
                Log.e("TAG", "url===" + url);



                //返回true:当前url由WebView加载
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("wg", failingUrl);
                tv_error.setText("加载数据失败");
                webview.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webview.setVisibility(View.VISIBLE);
            }

            //结束加载时调用
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title bar follows the page title, and getPageTitle reads it back from there.
                center_title_tv.setText(title);
                super.onReceivedTitle(view, title);
            }
        });
    }

    class MyJavascriptInterface {
        /**
         * Written by addShreArgs when page script calls it and read later by the tap handlers and
         * the share callbacks. Each field stays null until the page calls addShreArgs.
         */
        public String shareHref, shareTitle, shareDesc, redPacketSum, qrCodeUrl, shareWxHref;
        public String shareCode;

        @JavascriptInterface
        public void addShreArgs(String qrCodeUrl, String shareHref, String shareWxHref, String shareCode, String shareTitle, String shareDesc, String redPacketSum) {
            this.qrCodeUrl = qrCodeUrl;
            this.shareHref = shareHref;
            this.shareWxHref = shareWxHref;
            this.shareCode = shareCode;
            this.shareTitle = shareTitle;
            this.shareDesc = shareDesc;
            this.redPacketSum = redPacketSum;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when the login screen returned RESULT_OK and a login is now stored.
        if (resultCode == RESULT_OK){
            if (checkIsLogin()){
                if (requestCode == 106){
                    webview.loadUrl("javascript:initUser('"+ loginInfo.getUserId() +"', 0)");
                }else if (requestCode == 108){
                    webview.loadUrl("javascript:initMyPrices('"+ loginInfo.getUserId() +"', 0)");
                }
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Handles request code 1 only. When the first permission is granted, it retries
        // conversationWrapper with the current loginInfo; otherwise it shows a message.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                conversationWrapper(loginInfo);
            } else {
                MQUtils.show(this, com.meiqia.meiqiasdk.R.string.mq_sdcard_no_permission);
            }
        }
    }

    /**
     * 根据获取到的分享信息弹出分享
     */
    private void refreshData() {
        // Only the first returned entry is used. An empty list does nothing and shows no message.
        if (shareInfo.getReturnInfo().size() > 0) {
            shareHref = shareInfo.getReturnInfo().get(0).getShareHref();
            if (!TextUtils.isEmpty(shareHref)) {
                showImgShare(WebViewActivity.this, shareInfo.getReturnInfo().get(0).getShareTitle(), shareInfo.getReturnInfo().get(0).getShareDesc(), shareInfo.getReturnInfo().get(0).getQrCodeUrl(), shareHref);
            } else {
                ToastUtil.showToast(WebViewActivity.this, "获取数据失败");
            }
        }
    }

    /**
     * 检测登录态
     */
    public boolean checkIsLogin(){
        // Reads the stored object again on every call instead of keeping a cached copy, so a login
        // made in another screen is seen here.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        return loginInfo != null;
    }

    /**
     * 分享(可以分享图片)
     */
    public void showImgShare(final Activity context, String title, String text, String imageUrl, String url) {
        // The share link is used both as the title link and as the shared URL.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        //定义分享标题
        oks.setTitle(title);
        //定义标题链接
        oks.setTitleUrl(url);
        //定义分享的文本内容
        oks.setText(text);
        //定义分享的链接
        oks.setUrl(url);
        //定义分享评论
        oks.setComment(context.getResources().getString(R.string.app_name));
        //定义网站名称
        oks.setSite(context.getString(R.string.app_name));
        //定义网站地址
        oks.setSiteUrl("http://sharesdk.cn");


        // 定义图片的url地址
        oks.setImageUrl(imageUrl);

        /**
         * 定义微信 朋友圈的分享链接
         */
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // For these two platform names, the shared URL is swapped for a separate link. It
                // comes from the server's first entry when shareInfo is set, and from the page's
                // shareWxHref otherwise.
                if ("Wechat".equals(platform.getName())
                        || "WechatMoments".equals(platform.getName())) {
                    if (shareInfo != null)
                        paramsToShare.setUrl(shareInfo.getReturnInfo().get(0).getShareWxHref());
                    else paramsToShare.setUrl(shareInstance.shareWxHref);
                }
            }
        });
        //分享结果回调
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                // The page's callbackShare is called only when the page has supplied a shareHref
                // through the bridge.
                if (!TextUtils.isEmpty(shareInstance.shareHref)){
                    webview.loadUrl("javascript:callbackShare()");
                    Log.e("TAG", "分享成功准备回调JS");
                }
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
            }
        });

        //启动分享GUI
        oks.show(context);
    }

    private void requestData(int requestCode) {
        params.clear();
        // The default endpoint serves GET_USER_SHARE_INFO_CODE. The GET_SHARE_WEB_URL_CODE case
        // swaps it for another one.
        String url = "https://www.service.example/api/appUser/findUserShareInfo";

        switch (requestCode) {
            case GET_USER_SHARE_INFO_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                // The system type is always sent as "2".
                params.put("sysType", "2");
                break;
            case GET_SHARE_WEB_URL_CODE:
                params.put("userId", loginInfo.getUserId());
                url = "http://www.service.example/api/appVisit/getShareHref";
                break;
            // Any other code posts an empty map to the default endpoint.
            default:
                break;
        }

        requestServer(url, params, requestCode);
    }

    private void requestServer(String url, Map<String, String> params, final int requestCode) {
        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OLog.d(WebViewActivity.class.getSimpleName(), "onError:" + e.getMessage());
                        // Failures go through mHandler, so the toast is shown on the handler's
                        // thread.
                        mHandler.sendEmptyMessage(REQUEST_FAIL);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d(WebViewActivity.class.getSimpleName(), "onResponse:" + response);
                        try {
                            // Parsed here and handed to mHandler, which checks whether the code is
                            // 100.
                            if (requestCode == GET_USER_SHARE_INFO_CODE) {
                                ShareInfo info = JSON.parseObject(response, ShareInfo.class);
                                Message msg = mHandler.obtainMessage();
                                msg.obj = info;
                                msg.what = REQUEST_SUCCESS;
                                mHandler.sendMessage(msg);
                            } else if (requestCode == GET_SHARE_WEB_URL_CODE){
                                JSONObject jsonObject    = new JSONObject(response);
                                String code              = jsonObject.optString("code");
                                String msg               = jsonObject.optString("msg");
                                // A missing "code" gives an empty string, so parseInt throws. The
                                // catch below then sends PARSE_ERROR.
                                if (Integer.parseInt(code) == 100){
                                    parseWebUrl(jsonObject);
                                }else {
                                    ToastUtil.showToast(WebViewActivity.this, msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(PARSE_ERROR);
                        }
                    }

                    private void parseWebUrl(JSONObject jsonObject) {
                        // A missing "returnInfo" gives null here. The exception that follows is
                        // caught in onResponse and reported as PARSE_ERROR.
                        JSONArray jsonArray = jsonObject.optJSONArray("returnInfo");
                        if (jsonArray.length()>0){
                            // The first array element is taken as the page address.
                            String url = jsonArray.optString(0);
                            initWebView(url);
                        }
                    }
                });
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the thread that created
     * the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FAIL:
                    ToastUtil.showToast(WebViewActivity.this, "加载数据失败");
                    break;
                case REQUEST_SUCCESS:
                    shareInfo = (ShareInfo) msg.obj;
                    // Code 100 means success. Any other code shows the server's message.
                    if (shareInfo.getCode() == 100) {
                        refreshData();
                    } else {
                        ToastUtil.showToast(WebViewActivity.this, shareInfo.getMsg());
                    }
                    break;

                case PARSE_ERROR:
                    ToastUtil.showToast(WebViewActivity.this, "解析数据错误");
                    break;
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through the WebView history, and only closes the screen
        // when there is no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();//返回上个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // createInstance must come before getInstance. sync then writes the cookie removal to
        // storage.
        CookieSyncManager.createInstance(this);

        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.removeAllCookie();

        CookieSyncManager.getInstance().sync();
        // The clients are detached before destroy so that no late callback touches the views.
        webview.setWebChromeClient(null);
        webview.setWebViewClient(null);
        webview.getSettings().setJavaScriptEnabled(false);
        webview.clearCache(true);
        webview.destroy();
    }
}
