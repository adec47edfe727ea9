/*
 * Shows a web page in a WebView built in code and, when a login is stored, asks a server for
 * credentials to put in the page URL. On start, initWidget checks the login object read from
 * preferences. Without one, it loads the page URL directly; with one, it loads an empty URL and
 * posts a user-info request. The parsed reply reaches mHandler as a message, which loads a second
 * URL carrying the returned id and token, after setting needClearHistory so the next history
 * update wipes earlier entries. Intercepted "m" scheme links open login or deposit screens, and a
 * successful login result repeats the request. onDestroy clears cookies, cache and storage before
 * destroying the view.
 */
package com.wellanex.howard.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.DuobaoBean;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 夺宝H5页面Activity
 */
public class DuobaoWebActivity extends BaseActivity {

    private static final String TAG = DuobaoWebActivity.class.getSimpleName();

    private ImageView image_back;
    private TextView center_title_tv;
    private TextView tv_error;
    private WebView mWebView;
    private LinearLayout mLayout;
    /**
     * One Intent is reused for every screen this page opens: setClass replaces the target, but
     * extras put on it earlier stay attached.
     */
    private Intent intent;
    /**
     * Reassigned by every checkIsLogin call; requestServer reads it, so it is only called after
     * checkIsLogin has returned true.
     */
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;
    //必须清除历史
    private boolean needClearHistory = false;

    @Override
    public void setRootView() {
        setContentView(R.layout.duobao_html_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        initView();

        // checkIsLogin also caches loginInfo, which requestServer needs just below.
        if (checkIsLogin()) {
            // An empty URL is loaded as a placeholder while the request runs; the handler loads
            // the real URL once the server answers.
            initWebView("");
            requestServer();
        } else {
            String url = "http://www.shop.example/hydbWS/index_one_dollar.html?appflag=android";
            initWebView(url);
        }
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        tv_error = (TextView) findViewById(R.id.tv_error);
        mLayout = (LinearLayout) findViewById(R.id.mLayout);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The WebView is created with the application context and added to mLayout in code, so
        // destroyWebView can detach it from that parent and destroy it.
        mWebView = new WebView(getApplicationContext());
        mWebView.setLayoutParams(params);
        mLayout.addView(mWebView);

        View view_line = findViewById(R.id.view_line);
        view_line.setVisibility(View.GONE);

        image_back.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        // The header back button always closes the activity, while the hardware back key in
        // onKeyDown walks the web history first.
        if (v.getId() == R.id.image_back) {
            finish();
        }
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    private void initWebView(String url) {
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = mWebView.getSettings();
        //设置支持JavaScript解析
        webSettings.setJavaScriptEnabled(true);

        // Together with clearCache before each initial load, this makes pages come from the
        // network rather than from a cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存

        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);//支持手势放大缩小
        webSettings.setBuiltInZoomControls(true);//显示缩放工具
        webSettings.setDisplayZoomControls(false);//隐藏缩放工具
        // Fixing text zoom at 100 percent keeps the system font size from rescaling the page text.
        webSettings.setTextZoom(100);//WebView中的文字大小百分比
        webSettings.setUseWideViewPort(true);//设置让webView支持viewport 
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小

        mWebView.setWebViewClient(new WebViewClient() {
            /**
             * 拦截URL，处理自定义协议的跳转
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "intercept url=" + url);
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("m") && uri.getHost().equals("myDuobao.com")) {
                    if (!checkIsLogin()) {
                        intent.setClass(DuobaoWebActivity.this, LoginActivity.class);
                        intent.putExtra("registerType", 19);
                        startActivityForResult(intent, 101);
                    }
                    return true;
                }
                if (uri.getScheme().equals("m") && uri.getHost().equals("myTopUp.com")) {
                    if (checkIsLogin()) {
                        intent.setClass(DuobaoWebActivity.this, DepositActivity.class);
                        intent.putExtra("requestCode", 0);
                        startActivity(intent);
                        finish();
                    }
                    return true;
                }
                // Every other URL is loaded in this same WebView, and returning true marks it as
                // handled, so links never leave the app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG, "onPageStarted url=" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                Log.e(TAG, "onPageFinished WebView title=" + title);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.e(TAG, "onLoadResource url=" + url);
            }

            /**
             * 照顾早期的版本
             */
            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the message goes into tv_error and the WebView is hidden; no
                // method in this class makes it visible again.
                tv_error.setText("\u52a0\u8f7d\u6570\u636e\u5931\u8d25\u4e86");
                mWebView.setVisibility(View.GONE);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // The handler sets the flag just before loading the authenticated URL, so the
                // first history update after that clears the entries before it and the back key
                // cannot return to the placeholder.
                if (needClearHistory) {
                    needClearHistory = false;
                    view.clearHistory();
                }
            }
        });

        //显示网页标题
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each page title becomes the header text, which getPageTitle then reports.
                center_title_tv.setText(title);
                super.onReceivedTitle(view, title);
            }
        });

        mWebView.clearCache(true);
        mWebView.loadUrl(url);
    }

    public boolean checkIsLogin() {
        // readObject yields the stored login or null; null means not logged in.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        return loginInfo != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // Only an OK result for request 101 is acted on. The stored login is read again,
                // and if present the credential request is repeated; otherwise a toast is shown.
                // Other request codes are ignored.
                if (resultCode == RESULT_OK) {
                    if (checkIsLogin()) {
                        requestServer();
                    } else {
                        ToastUtil.showToast(DuobaoWebActivity.this, "\u767b\u5f55\u5931\u8d25");
                    }
                }
                break;
        }
    }

    private void requestServer() {
        // loginInfo must be non-null here, which both callers ensure through checkIsLogin.
        String token = loginInfo.getToken();
        String userPhone = loginInfo.getUserPhone();
        String userId = loginInfo.getUserId();
        String url = "https://www.shop.example/api/snatch/getUserMsg";
        OkHttpUtils
                .post()
                .url(url)
                .addParams("userId", userId)
                .addParams("userPhone", userPhone)
                .addParams("token", token)
                .addParams("source", "android")
                .addParams("referrer", "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError:" + e.getMessage());
                        // Network failures go through the handler, which shows a toast.
                        mHandler.sendEmptyMessage(Constant.REQUEST_FAIL);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse");
                        try {
                            JSONObject json = new JSONObject(response);
                            String returnCode = json.optString("code");
                            String returnMsg = json.optString("msg");

                            // The code arrives as a string. A missing code gives "" and parseInt
                            // throws NumberFormatException, which is caught below and reported as
                            // PARSE_ERROR. For example, code "100" parses the payload, while code
                            // "205" shows the server's msg text.
                            int code = Integer.parseInt(returnCode);
                            switch (code) {
                                case 100:
                                    parseDuobaoLoginData(json);
                                    break;
                                default:
                                    ToastUtil.showToast(DuobaoWebActivity.this, returnMsg);
                                    break;
                            }
                        } catch (JSONException | NumberFormatException e) {
                            mHandler.sendEmptyMessage(Constant.PARSE_ERROR);
                        }
                    }

                    private void parseDuobaoLoginData(JSONObject json) {
                        // payBody holds JSON text with escaped quotes; removing every backslash
                        // turns {\"id\":\"5\"} into {"id":"5"} before fastjson maps it onto
                        // DuobaoBean.
                        String payBody = json.optString("payBody");
                        payBody = payBody.replace("\\", "");
                        DuobaoBean bean = JSON.parseObject(payBody, DuobaoBean.class);
                        // The bean travels in message.obj to mHandler, where the page URL is built
                        // from it.
                        Message message = mHandler.obtainMessage();
                        message.obj = bean;
                        message.what = Constant.REQUEST_SUCCESS;
                        mHandler.sendMessage(message);
                    }
                });
    }

    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity. It
     * handles the three Constant codes posted by requestServer's callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.REQUEST_SUCCESS://请求成功
                    // mWebView is null after destroyWebView, so a reply arriving after onDestroy
                    // is dropped.
                    if (mWebView == null) break;
                    DuobaoBean bean = (DuobaoBean) msg.obj;
                    if (bean != null) {
                        // For example, id 5 and token abc give
                        // ...index_one_dollar.html?luId=5&token=abc&appflag=android.
                        String url = "https://www.shop.example/hydbWS/index_one_dollar.html?luId=" + bean.getId() + "&token=" + bean.getToken() + "&appflag=android";
                        needClearHistory = true;
                        mWebView.loadUrl(url);
                    } else {
                        ToastUtil.showToast(DuobaoWebActivity.this, "\u89e3\u6790\u6570\u636e\u9519\u8bef");
                    }
                    break;
                case Constant.REQUEST_FAIL://请求失败
                    ToastUtil.showToast(DuobaoWebActivity.this, "\u52a0\u8f7d\u6570\u636e\u5931\u8d25");
                    break;
                case Constant.PARSE_ERROR://解析错误
                    ToastUtil.showToast(DuobaoWebActivity.this, "\u89e3\u6790\u6570\u636e\u9519\u8bef");
                    break;
            }
        }
    };

    /***
     * 改写物理按键——返回的逻辑
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // The back key steps back through web history while there is any; only then does the
            // default handling close the screen.
            if (mWebView.canGoBack()) {
                mWebView.goBack();//返回上一个网页
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // createInstance must run before CookieSyncManager.getInstance is used. All WebView
        // cookies are removed and then synced to storage.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        // Detaching the clients stops page callbacks from reaching this finishing activity.
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();

        // destroyWebView sets mWebView to null, so the clearing calls above must stay before it.
        destroyWebView();
        try {
            // Removes the WebView database files; any failure is only printed.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁webView
     */
    private void destroyWebView() {
        // The null check makes a second call do nothing.
        if (mWebView == null) return;
        mWebView.stopLoading();
        mWebView.removeAllViews();
        ViewParent parent = mWebView.getParent();
        // The view is removed from its parent, mLayout, before destroy is called.
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mWebView);
        }
        mWebView.destroy();
        mWebView = null;
    }
}
