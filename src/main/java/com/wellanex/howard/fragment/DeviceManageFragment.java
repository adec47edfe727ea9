/*
 * Device-management page with five tappable rows. Three of them (rename WiFi, change WiFi
 * password, view connected devices) first fetch the device's local index page on a background
 * thread with a shared HttpClient. The outcome is posted to mHandler, which either opens the
 * matching screen or shows a popup that leads to SkipActivity. The deposit row opens the deposit
 * screen when a login object is stored, and the login screen otherwise. The title-bar text opens
 * SkipActivity directly. One Intent instance is reused for every launch, so each path sets its
 * target class before startActivity, and any extra put on it stays for later launches.
 */
package com.wellanex.howard.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.AlterWifiPassActivity;
import com.wellanex.howard.activity.DeviceDepositActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.SkipActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.RatioLayout;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class DeviceManageFragment extends BaseFragment {

    private static final String TAG = "DeviceManageFragment";
    private static final boolean ISINPUT = false;
    /**
     * Request codes carried in msg.arg1 from the probe thread to mHandler. They pick the screen to
     * open after a successful probe.
     */
    private static final int ALTER_NAME_CODE = 101;
    private static final int ALTER_PASS_CODE = 102;
    private static final int GET_CONNECTED_DEVICE_CODE = 103;
    /**
     * Message "what" values posted by the probe thread: success (2), non-200 status (1) and
     * exception (0).
     */
    private static final int REQUEST_FIRST_SUCCESS = 2;
    private static final int REQUEST_FIRST_FAIL = 1;
    private static final int NETWORK_DISCONNECT = 0;
    private ImageView image_detail, image_back;
    private RelativeLayout modify_wifi_name_layout, modify_wifi_pass_layout, look_devices_layout,
            device_deposit_layout;
    private TextView center_title_tv, right_title_tv;
    private Intent intent;
    private PopupWindow connectWifiPopupWindow;
    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    private RatioLayout ratio_layout;
    /**
     * Shared by every probe thread. Its cookie store keeps cookies between requests, which
     * getCookie reads after each successful probe.
     */
    private HttpClient httpClient;
    /**
     * Set by getCookie from the joined cookie string after a 200 response.
     */
    private String sessionId;

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.device_manage_main_fragment, null);
        image_back = view.findViewById(R.id.image_back);
        center_title_tv = view.findViewById(R.id.center_title_tv);
        right_title_tv = view.findViewById(R.id.right_title_tv);
        modify_wifi_name_layout = view.findViewById(R.id.modify_wifi_name_layout);
        modify_wifi_pass_layout = view.findViewById(R.id.modify_wifi_pass_layout);
        look_devices_layout = view.findViewById(R.id.look_devices_layout);
        device_deposit_layout = view.findViewById(R.id.device_deposit_layout);
        ratio_layout = view.findViewById(R.id.ratio_layout);
        image_detail = view.findViewById(R.id.image_detail);
        right_title_tv.setOnClickListener(this);
        modify_wifi_name_layout.setOnClickListener(this);
        modify_wifi_pass_layout.setOnClickListener(this);
        look_devices_layout.setOnClickListener(this);
        device_deposit_layout.setOnClickListener(this);
        right_title_tv.setText("去连接WiFi");
        right_title_tv.setVisibility(View.VISIBLE);
        right_title_tv.setTextColor(getResources().getColor(R.color.top_title_color));
        ratio_layout.setRatio(0.451f);
        Glide.with(this)
                .load(R.drawable.modify_mifi_wifi_setting)
                .into(image_detail);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        intent = new Intent();
        image_back.setVisibility(View.GONE);
        center_title_tv.setText("设备管理");
        preferenceUtils = new PreferenceUtils(getActivity());

        // The connection timeout is 5000 ms and the read timeout 8000 ms. A probe with the device
        // out of reach ends in the exception branch after these limits.
        httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 8000);
    }

    @Override
    public String getPageTitle() {
        // Reads the title view, so it is only valid after initView. It returns "设备管理" once
        // initData has run.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        // The probe cases return early because their launch happens later in mHandler. The other
        // cases fall through to startActivity. An id matching no case still launches whatever
        // class the intent last held.
        switch (v.getId()) {
            case R.id.modify_wifi_name_layout:
                requestMifiFirstPage(ALTER_NAME_CODE);
                return;

            case R.id.modify_wifi_pass_layout:
                requestMifiFirstPage(ALTER_PASS_CODE);
                return;

            case R.id.look_devices_layout:
                requestMifiFirstPage(GET_CONNECTED_DEVICE_CODE);
                return;

            case R.id.device_deposit_layout:
                if (checkIsLogin()) {
                    intent.setClass(getActivity(), DeviceDepositActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                break;

            case R.id.right_title_tv:
                intent.setClass(getActivity(), SkipActivity.class);
                break;
        }

        startActivity(intent);
    }

    /**
     * Logged in means a LoginInfo object is stored under LOGIN_KEY. The object read is also cached
     * in loginInfo.
     */
    public boolean checkIsLogin() {
        //数据存储取值
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        if (loginInfo != null) {
            return true;
        }
        return false;
    }

    private void connectWifiWindow() {
        //计算宽度，设置约为屏幕宽度的4/5
        int popupWidth = (int) (DensityUtils.getDisplayMetrics(getActivity()).widthPixels * 4.0f / 5.0f);
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.connect_wifi_window, null);
        // The last argument makes the popup focusable, so it takes key and touch input while
        // shown.
        connectWifiPopupWindow = new PopupWindow(popupView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        connectWifiPopupWindow.setTouchable(true);
        connectWifiPopupWindow.setOutsideTouchable(true);
        connectWifiPopupWindow.update();
        // A background drawable is set so that outside touches can dismiss the popup.
        connectWifiPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        RelativeLayout root_layout = popupView.findViewById(R.id.root_layout);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the activity window to half opacity while the popup shows. The dismiss listener
        // sets it back to 1.
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        connectWifiPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        // Tapping anywhere on the popup content opens SkipActivity and then closes the popup,
        // which restores the window opacity.
        root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.setClass(getActivity(), SkipActivity.class);
                startActivity(intent);
                connectWifiPopupWindow.dismiss();
            }
        });
        connectWifiPopupWindow.setAnimationStyle(R.style.SignPopupAnimation);
        connectWifiPopupWindow.showAtLocation(root_layout, Gravity.CENTER, 0, 0);
    }

    private void requestMifiFirstPage(final int code) {
        // Without a network the method returns silently: no dialog, no popup and no launch.
        if (!isNetwork(getActivity())) {
            return;
        }
        // mHandler cancels this dialog for every message it handles while the fragment is
        // attached.
        showProgressDialog("设备WiFi搜索中...");
        new Thread() {
            public void run() {
                HttpGet httpGet = null;
                HttpResponse httpResponse = null;
                try {
                    // Only a 200 status counts as success; any other status posts
                    // REQUEST_FIRST_FAIL. Any exception, including one thrown inside getCookie or
                    // while reading the body, posts NETWORK_DISCONNECT. So both failures end with
                    // the connect-WiFi popup.
                    httpGet = new HttpGet(Constant.MifiUrl.host() + "/index.html");
                    httpResponse = httpClient.execute(httpGet);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        getCookie(httpClient);
                        String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                        logcat(result);
                        Message msg = mHandler.obtainMessage();
                        msg.what = REQUEST_FIRST_SUCCESS;
                        // Passes the requested action along so the handler knows which screen to
                        // open.
                        msg.arg1 = code;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(REQUEST_FIRST_FAIL);
                        Log.e(TAG, "请连接设备WiFi网络");
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(NETWORK_DISCONNECT);
                    Log.e(TAG, "Http请求异常，请连接设备WiFi网络");
                } finally {
                    if (httpGet != null) {
                        // Aborting in finally releases the connection on every path, so the shared
                        // client can serve the next probe.
                        httpGet.abort();
                    }
                }
            }
        }.start();
    }

    public void logcat(String logcat) {
    }

    public void getCookie(HttpClient httpClient) {
        // The cast holds because initData creates the client as a DefaultHttpClient.
        List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
        Log.d(TAG, "cookies_size=" + cookies.size());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            String name = cookie.getName();
            String value = cookie.getValue();
            // Joins cookies with a non-empty name and value as "name=value;". For example, cookies
            // a=1 and b=2 give "a=1;b=2;".
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                sb.append(name + "=");
                sb.append(value + ";");
            }
        }
        String cookieAll = sb.toString();
        // Takes the text after the first "-" and cuts it at the next ";". Example: "SID=x-abc123;"
        // gives "abc123". With no "-" the index 1 throws, and with no ";" substring throws. Both
        // are caught by the probe thread and reported as NETWORK_DISCONNECT.
        String str = cookieAll.split("-")[1];
        //sessionid截取
        this.sessionId = str.substring(0, str.indexOf(";"));
    }

    /**
     * Created on the thread that builds the fragment, so the probe thread's messages run on that
     * thread's looper, where views and startActivity can be used.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Messages that arrive after the fragment is detached are dropped, and in that case
            // the progress dialog is not cancelled here.
            if (getActivity() == null) {
                return;
            }
            cancelProgressDialog();
            switch (msg.what) {
                case NETWORK_DISCONNECT://没有Wi-Fi连接
                    connectWifiWindow();
                    break;
                case REQUEST_FIRST_FAIL:// 内部处理无数据,没有请求成功
                    connectWifiWindow();
                    break;
                case REQUEST_FIRST_SUCCESS:// 内部处理有数据
                    // Renaming WiFi and viewing connected devices both open the device's index
                    // page in the WebView. The password change opens a native screen.
                    if (msg.arg1 == ALTER_NAME_CODE || msg.arg1 == GET_CONNECTED_DEVICE_CODE) {
                        intent.setClass(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", Constant.MifiUrl.host() + "/index.html");
                    } else if (msg.arg1 == ALTER_PASS_CODE) {
                        intent.setClass(getActivity(), AlterWifiPassActivity.class);
                    }
                    startActivity(intent);
                    break;
            }
        }

        ;
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the connections of the shared client. A probe still running then fails, and the
        // handler drops its message once the activity is gone.
        httpClient.getConnectionManager().shutdown();
        // Clears the Glide request and recycles the bitmap still shown, if any, before dropping
        // the view reference.
        if (null != image_detail) {
            Glide.clear(image_detail);
            Drawable drawable = image_detail.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    image_detail = null;
                    bitmap.recycle();
                }
            }
        }
        System.gc();
    }
}
