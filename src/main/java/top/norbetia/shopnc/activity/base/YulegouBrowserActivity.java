/*
 * Shows a single WebView with a hidden toolbar. initData loads the url extra, or a default when
 * the extra is empty, and registers the view with the application. initEven installs the clients:
 * links that are not http(s) go to the system, load progress drives the progress bar, and page
 * titles go to the toolbar. Back navigates through the web history first, and at its start a
 * second press within one second goes to the home screen.
 */
package top.norbetia.shopnc.activity.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import top.norbetia.base.base.BaseSnackBar;
import top.norbetia.shopnc.R;
import top.norbetia.shopnc.base.BaseActivity;
import top.norbetia.shopnc.base.BaseAnimClient;
import top.norbetia.shopnc.base.BaseApplication;

public class YulegouBrowserActivity extends BaseActivity {

    private Toolbar mainToolbar;
    private WebView mainWebView;
    /**
     * Time of the last back press at the start of the history; starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTimeLong = 0;
    private ContentLoadingProgressBar mainProgressBar;

    @Override
    public void initView() {

        setContentView(R.layout.activity_base_browser);

        mainToolbar = findViewById(R.id.mainToolbar);
        mainProgressBar = findViewById(R.id.mainProgressBar);
        mainWebView = findViewById(R.id.mainWebView);

        mainToolbar.setVisibility(View.GONE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initData() {

        String url = getIntent().getStringExtra("url");

        // TextUtils.isEmpty covers both a missing extra and an empty string.
        if (TextUtils.isEmpty(url)) {
            url = "http://shop.example/";
            BaseSnackBar.get().show(mainToolbar, "加载默认URL");
        }

        BaseApplication.get().setWebView(mainWebView);
        mainWebView.loadUrl(url);


        setToolbar(mainToolbar, "加载中...");
    }

    @Override
    public void initEven() {

        mainWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // An http or https url is loaded in this same view. Anything else, for example a tel:
        // link, becomes an ACTION_VIEW intent, and an exception such as no app to handle it
        // returns false.
        mainWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // 非 http(s) 链接交给系统处理
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        Intent tel = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(tel);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                mainWebView.loadUrl(url);
                return true;
            }
        });

        mainWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mainProgressBar.setProgress(newProgress);
                // At 100 the bar fades out only if it is visible. Below 100 it fades in only if it
                // is gone, so repeated progress events don't restart the animation.
                if (newProgress == 100) {
                    if (mainProgressBar.getVisibility() == View.VISIBLE) {
                        BaseAnimClient.get().goneAlpha(mainProgressBar);
                    }
                    mainProgressBar.setVisibility(View.GONE);
                } else {
                    if (mainProgressBar.getVisibility() == View.GONE) {
                        BaseAnimClient.get().showAlpha(mainProgressBar);
                    }
                    mainProgressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Replaces the loading placeholder set in initData with the page's own title.
                setToolbar(mainToolbar, title);
            }
        });
    }

    @Override
    public void onReturn() {

        if (mainWebView.canGoBack()) {
            mainWebView.goBack();
        } else {
            // For example, a second press 600 ms after the first is within 1000 ms and goes home.
            // A press after 1500 ms shows the toast again and resets the timestamp.
            if (System.currentTimeMillis() - exitTimeLong > 1000) {
                Toast.makeText(getActivity(), "再按一次返回桌面...", Toast.LENGTH_SHORT).show();
                exitTimeLong = System.currentTimeMillis();
            } else {
                BaseApplication.get().startHome(getActivity());
            }
        }
    }
}
