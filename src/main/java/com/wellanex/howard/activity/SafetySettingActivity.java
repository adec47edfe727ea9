/*
 * Reads and changes the Wi-Fi name and password of a device reached over HTTP at
 * Constant.MifiUrl.host(), through a screen with two edit fields. On start it fetches the device
 * home page and takes a session token from the cookies. It then decides from that page whether it
 * is already logged in, logs in if not, and loads the security page to fill both fields. Each
 * request runs on its own background thread and reports back only through mHandler, which updates
 * the shared state (result, isLogined, wifiInfos) and starts the next step. sessionId must be set
 * by the first request before any login or change request is built.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.jsonparse.ParseMifiUtil;
import com.wellanex.howard.utils.ToastUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Screen that drives the device session and change requests; every network step ends in exactly
 * one message to mHandler.
 */
public class SafetySettingActivity extends BaseActivity {

    private static final String TAG = SafetySettingActivity.class.getSimpleName();

    private static final boolean ISINPUT = false;

    private ImageView image_back;
    private TextView center_title_tv;

    private EditText et_wifiname;//wifi名称
    private EditText et_wifipass;//wifi密码
    private TextView tv_modify_wifiname;//修改wifi名称
    private TextView tv_modify_wifipass;//修改wifi密码
    private TextView tv_connect_wifi;//连接到网络

    /**
     * Shared by all request threads; it keeps the device cookies between requests, so login and
     * later calls reuse the same session.
     */
    private HttpClient httpClient;
    private static final int NETWORK_DISCONNECT = 0;//网络未连接
    private static final int REQUEST_FIRST_FAIL = 1;//请求首页失败
    private static final int REQUEST_FIRST_SUCCESS = 2;//请求首页成功
    private static final int REQUEST_LOGIN_FAIL = 3;//请求登录失败
    private static final int REQUEST_LOGIN_SUCCESS = 4;//请求登录成功
    private static final int REQUEST_WIFIINFOS_FAIL = 5;//请求wifi名称和密码失败
    private static final int REQUEST_WIFIINFOS_SUCCESS = 6;//请求wifi名称和密码成功
    private static final int MODIFY_PASS_FAIL = 7;//密码修改失败
    private static final int MODIFY_PASS_SUCCESS = 8;//密码修改成功
    private static final int MODIFY_SSID_FAIL = 9;//名称修改失败
    private static final int MODIFY_SSID_SUCCESS = 10;//名称修改成功

    /**
     * Last HTML page handed to isLoginMifi(); written only on the handler's thread, from the home
     * page or the login response.
     */
    private String result;
    /**
     * Token taken from the cookies by getCookie(); it is sent with every login and change request,
     * so those requests carry null until the first page has loaded.
     */
    private String sessionId;
    /**
     * True only after a page showed the logged-in menu; the change methods refuse to send while it
     * is false.
     */
    private boolean isLogined = false;//是否已登录
    /**
     * Index 0 holds the current Wi-Fi name and index 1 the password, both as parsed from the
     * security page; both are used to reject an unchanged value.
     */
    private String[] wifiInfos;//存放wifi名称和密码

    /**
     * Created on the thread that builds the activity, so its messages are handled there and may
     * touch views; each background request posts its outcome here, and success cases start the
     * next request in the chain.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NETWORK_DISCONNECT:
                    ToastUtil.showToast(SafetySettingActivity.this, "请连接设备WiFi网络");
                    break;
                case REQUEST_FIRST_SUCCESS:
                    result = (String) msg.obj;
                    checkMifiLoginState();
                    break;
                case REQUEST_FIRST_FAIL:
                    ToastUtil.showToast(SafetySettingActivity.this, "请连接设备WiFi网络");
                    break;
                case REQUEST_LOGIN_FAIL:
                    ToastUtil.showToast(SafetySettingActivity.this, "请连接设备WiFi网络");
                    break;
                case REQUEST_LOGIN_SUCCESS:
                    result = (String) msg.obj;
                    // The login response is checked again, because a 200 reply does not prove the
                    // password was accepted; only a page showing the logged-in menu counts.
                    if (!isLoginMifi()) {
                        ToastUtil.showToast(SafetySettingActivity.this, "设备登录失败");
                        break;
                    }
                    isLogined = true;
                    lookWifiNameAndPass();
                    break;
                case REQUEST_WIFIINFOS_SUCCESS:
                    String wifiInfo = (String) msg.obj;
                    wifiInfos = ParseMifiUtil.parseWifiInfo(wifiInfo);
                    // Fewer than two values means the page could not be parsed, so the fields keep
                    // their old text.
                    if (wifiInfos != null && wifiInfos.length >= 2) {
                        et_wifiname.setText(wifiInfos[0]);
                        et_wifipass.setText(wifiInfos[1]);
                    } else {
                        ToastUtil.showToast(SafetySettingActivity.this, "解析WiFi名称或密码失败");
                    }
                    break;
                case REQUEST_WIFIINFOS_FAIL:
                    ToastUtil.showToast(SafetySettingActivity.this, "请求查看WIFI名称失败");
                    break;
                case MODIFY_PASS_SUCCESS:
                    // obj is a boxed Boolean from the JSON "success" flag, so this case covers a
                    // reply the device rejected as well as one it accepted.
                    boolean success = (boolean) msg.obj;
                    if (success) {
                        // A successful change clears the login flag, so further changes are
                        // refused until the Wi-Fi settings screen returns and the session is
                        // rebuilt.
                        isLogined = false;
                        ToastUtil.showToast(SafetySettingActivity.this, "修改WiFi密码成功");
                    } else {
                        ToastUtil.showToast(SafetySettingActivity.this, "修改WiFi密码失败");
                    }
                    break;
                case MODIFY_PASS_FAIL:
                    ToastUtil.showToast(SafetySettingActivity.this, "请求修改WiFi密码失败");
                    break;
                case MODIFY_SSID_FAIL:
                    ToastUtil.showToast(SafetySettingActivity.this, "请求修改WiFi名称失败");
                    break;
                case MODIFY_SSID_SUCCESS:
                    boolean ok = (boolean) msg.obj;
                    if (ok) {
                        isLogined = false;
                        ToastUtil.showToast(SafetySettingActivity.this, "修改WiFi名称成功");
                    } else {
                        ToastUtil.showToast(SafetySettingActivity.this, "修改WiFi名称失败");
                    }
                    break;
            }
        }

        ;
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.device_main_safetysetting_activity);
    }

    @Override
    public void initData() {
        // The plain client only lends its default parameters and scheme registry; the thread-safe
        // manager lets several request threads share one client without a single connection slot.
        DefaultHttpClient defaultClient = new DefaultHttpClient();
        httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(defaultClient.getParams(),
                defaultClient.getConnectionManager().getSchemeRegistry()), defaultClient.getParams());
        //设置连接超时时间
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        //设置读取超时时间
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 8000);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Views must be bound before the request starts, because its replies write into
        // et_wifiname and et_wifipass.
        requestMifiFirstPage();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        et_wifiname = (EditText) findViewById(R.id.et_wifiname);
        et_wifipass = (EditText) findViewById(R.id.et_wifipass);
        tv_modify_wifiname = (TextView) findViewById(R.id.tv_modify_wifiname);
        tv_modify_wifipass = (TextView) findViewById(R.id.tv_modify_wifipass);
        tv_connect_wifi = (TextView) findViewById(R.id.tv_connect_wifi);

        image_back.setOnClickListener(this);
        tv_modify_wifiname.setOnClickListener(this);
        tv_modify_wifipass.setOnClickListener(this);
        tv_connect_wifi.setOnClickListener(this);

        center_title_tv.setText("修改WiFi名称");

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
            case R.id.tv_modify_wifiname:
                checkInputSSID();
                break;
            case R.id.tv_modify_wifipass:
                checkInputPass();
                break;
            case R.id.tv_connect_wifi:
                // Request code 102 is matched in onActivityResult to restart the session once the
                // user comes back from the system Wi-Fi settings.
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 102);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {//连接到网络设置
            // Result code 0 equals Activity.RESULT_CANCELED, the usual result when leaving the
            // settings screen with the back key.
            if (resultCode == 0) {
                isLogined = false;
                // Closing every idle connection stops pooled sockets opened on the previous
                // network from being reused after the switch.
                httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
                requestMifiFirstPage();
            }
        }
    }

    /**
     * Checks run in a fixed order: empty, unchanged, too short, then not logged in. For example
     * "home" gives the length toast, while "home-net1" with a login sends the change.
     */
    private void checkInputSSID() {
        String input = et_wifiname.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            ToastUtil.showToast(SafetySettingActivity.this, "请输入新名称");
            return;
        }
        if (wifiInfos != null && wifiInfos.length >= 2) {
            // Compared with the name read from the device, not with the previous input, so typing
            // back the current name is rejected.
            if (wifiInfos[0].equals(input)) {
                ToastUtil.showToast(SafetySettingActivity.this, "请输入新名称");
                return;
            }

        }
        // Eight characters is the minimum after trimming, so "  abcdefg " (seven characters after
        // trimming) is rejected.
        if (input.length() < 8) {
            ToastUtil.showToast(SafetySettingActivity.this, "名称长度最少8位");
            return;
        }

        if (isLogined) {
            modifyWifiSSID(input);
        } else {
            ToastUtil.showToast(SafetySettingActivity.this, "请连接设备WiFi网络");
        }
    }

    /**
     * Same order of checks as checkInputSSID(), but against the password field and wifiInfos[1].
     */
    private void checkInputPass() {
        String input = et_wifipass.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            ToastUtil.showToast(SafetySettingActivity.this, "请输入新密码");
            return;
        }
        if (wifiInfos != null && wifiInfos.length >= 2) {
            if (wifiInfos[1].equals(input)) {
                ToastUtil.showToast(SafetySettingActivity.this, "请输入新密码");
                return;
            }

        }
        if (input.length() < 8) {
            ToastUtil.showToast(SafetySettingActivity.this, "密码长度最少8位");
            return;
        }

        if (isLogined) {
            modifyWifiPass(input);
        } else {
            ToastUtil.showToast(SafetySettingActivity.this, "请连接设备WiFi网络");
        }
    }

    /**
     * 请求Mifi设备主页
     */
    private void requestMifiFirstPage() {
        new Thread() {
            @Override
            public void run() {
                HttpGet httpGet = null;
                try {
                    // Any exception, including one thrown by getCookie() while reading the token,
                    // lands in the catch and is reported as a missing network.
                    httpGet = new HttpGet(Constant.MifiUrl.host() + "/index.html");
                    HttpResponse response = httpClient.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // Cookies are read only after a 200 reply, so sessionId is filled before
                        // REQUEST_FIRST_SUCCESS reaches the handler.
                        getCookie(httpClient);
                        HttpEntity entity = response.getEntity();
                        String result = EntityUtils.toString(entity, "utf-8");
                        logcat(result);
                        Message msg = mHandler.obtainMessage();
                        msg.what = REQUEST_FIRST_SUCCESS;
                        msg.obj = result;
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
                        // Aborting in finally releases the pooled connection whether or not the
                        // body was read; the same pattern closes every request below.
                        httpGet.abort();
                    }
                }
            }

            ;
        }.start();
    }

    /**
     * 检测Mifi设备登录状态
     */
    private void checkMifiLoginState() {
        // Runs on the handler's thread against the home page just stored in result.
        boolean isLogin = isLoginMifi();
        if (isLogin) {//已登录，查看连接的wifi名称和密码
            isLogined = true;
            lookWifiNameAndPass();
        } else {//未登录，先登录
            isLogined = false;
            // Login is attempted only when the home page lacks the logged-in menu; its reply goes
            // back through REQUEST_LOGIN_SUCCESS for a second check.
            loginMifi();
        }
    }

    /**
     * 登录Mifi设备
     */
    public void loginMifi() {
        new Thread() {
            @Override
            public void run() {
                HttpGet httpGet = null;
                try {
                    // The token and a fixed password go in the query string; both redirect targets
                    // point at index.html, so a failed login also returns 200 and only the page
                    // content tells the cases apart.
                    String path = Constant.MifiUrl.host() + "/Forms/config?token=" + sessionId + "&session.password=admin&ok_redirect=/index.html&err_redirect=/index.html";
                    httpGet = new HttpGet(path);
                    HttpResponse response = httpClient.execute(httpGet);
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        String result = EntityUtils.toString(entity, "utf-8");
                        logcat(result);
                        mHandler.sendMessage(mHandler.obtainMessage(REQUEST_LOGIN_SUCCESS, result));
                    } else {
                        mHandler.sendEmptyMessage(REQUEST_LOGIN_FAIL);
                        Log.e(TAG, "设备登录失败");
                    }
                } catch (IOException e) {
                    mHandler.sendEmptyMessage(REQUEST_LOGIN_FAIL);
                    Log.e(TAG, "设备登录异常");
                } finally {
                    if (httpGet != null) {
                        httpGet.abort();
                    }
                }
            }

            ;
        }.start();
    }

    /**
     * 查看wifi名称和密码，并输入到EditText
     */
    public void lookWifiNameAndPass() {
        new Thread() {
            @Override
            public void run() {
                HttpGet httpGet = null;
                try {
                    // Relies on the session cookie kept in httpClient; the page body is parsed in
                    // the handler by ParseMifiUtil.parseWifiInfo().
                    String path = Constant.MifiUrl.host() + "/security.html";
                    httpGet = new HttpGet(path);
                    HttpResponse response = httpClient.execute(httpGet);
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        String result = EntityUtils.toString(entity, "utf-8");
                        logcat(result);
                        Message msg = mHandler.obtainMessage();
                        msg.what = REQUEST_WIFIINFOS_SUCCESS;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(REQUEST_WIFIINFOS_FAIL);
                        Log.e(TAG, "请求查看WiFi名称和密码失败");
                    }
                } catch (IOException e) {
                    mHandler.sendEmptyMessage(REQUEST_WIFIINFOS_FAIL);
                    Log.e(TAG, "请求查看WiFi名称和密码异常");
                } finally {
                    if (httpGet != null) {
                        httpGet.abort();
                    }
                }
            }

            ;
        }.start();
    }

    /**
     * 修改WiFi密码
     *
     * @param newPass
     */
    public void modifyWifiPass(final String newPass) {
        new Thread() {
            @Override
            public void run() {
                HttpGet get = null;
                try {
                    // Only the new passphrase is URL-encoded; sessionId is appended as it is. The
                    // redirect targets make the device answer with JSON, which is read below.
                    String path = Constant.MifiUrl.host() + "/Forms/config?wifi.passPhrase=" + URLEncoder.encode(newPass, "utf-8") + "&general.setupCompleted=true&router.forceSetup=false&ok_redirect=/success.json&err_redirect=/error.json&token=" + sessionId + "&wifi.restart=Restart";
                    get = new HttpGet(path);
                    HttpResponse response = httpClient.execute(get);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        String result = EntityUtils.toString(entity, "utf-8");
                        Log.d(TAG, "modifyPass_result=" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optBoolean yields false when the key is missing, so a reply without
                            // "success" is reported as a failed change rather than an error.
                            boolean success = jsonObject.optBoolean("success");
                            Message msg = mHandler.obtainMessage();
                            msg.what = MODIFY_PASS_SUCCESS;
                            msg.obj = success;
                            mHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            // A reply that is not JSON, for instance an HTML page, is treated like
                            // a failed request.
                            mHandler.sendEmptyMessage(MODIFY_PASS_FAIL);
                            e.printStackTrace();
                        }
                    } else {
                        mHandler.sendEmptyMessage(MODIFY_PASS_FAIL);
                        Log.e(TAG, "请求修改WiFi密码失败");
                    }
                } catch (IOException e) {
                    mHandler.sendEmptyMessage(MODIFY_PASS_FAIL);
                    Log.e(TAG, "请求修改WiFi密码异常 e=" + e.toString());
                } finally {
                    if(get != null){
                        get.abort();
                    }
                }
            }

            ;
        }.start();
    }

    /**
     * 修改WiFi名称
     *
     * @param newSSID
     */
    public void modifyWifiSSID(final String newSSID) {
        new Thread() {
            @Override
            public void run() {
                HttpGet get = null;
                try {
                    // Same request shape as modifyWifiPass(), with wifi.SSID in place of
                    // wifi.passPhrase.
                    String path = Constant.MifiUrl.host() + "/Forms/config?wifi.SSID=" + URLEncoder.encode(newSSID, "utf-8") + "&general.setupCompleted=true&router.forceSetup=false&ok_redirect=/success.json&err_redirect=/error.json&token=" + sessionId + "&wifi.restart=Restart";
                    get = new HttpGet(path);
                    HttpResponse response = httpClient.execute(get);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        String result = EntityUtils.toString(entity, "utf-8");
                        Log.d(TAG, "modifySSID_result=" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.optBoolean("success");
                            Message msg = mHandler.obtainMessage();
                            msg.what = MODIFY_SSID_SUCCESS;
                            msg.obj = success;
                            mHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            mHandler.sendEmptyMessage(MODIFY_SSID_FAIL);
                            e.printStackTrace();
                        }
                    } else {
                        mHandler.sendEmptyMessage(MODIFY_SSID_FAIL);
                        Log.e(TAG, "请求修改WiFi名称失败");
                    }
                } catch (IOException e) {
                    mHandler.sendEmptyMessage(MODIFY_SSID_FAIL);
                    Log.e(TAG, "请求修改WiFi名称异常 e=" + e.toString());
                } finally {
                    if(get != null){
                        get.abort();
                    }
                }
            }

            ;
        }.start();
    }

    /**
     * Treats the page as logged in when the first ul with id "nav_status" holds more than three li
     * elements. For example four items gives true, three gives false, and a page without that list
     * gives false.
     */
    private boolean isLoginMifi() {
        // Reads the shared result field, so it must run on the handler's thread right after result
        // is assigned.
        Document doc = Jsoup.parse(result);
        Elements eles_li = null;
        Elements eles_ul = doc.select("ul");
        for (Element e_ul : eles_ul) {
            String id = e_ul.attr("id");
            if (id.equals("nav_status")) {//主页列表
                eles_li = e_ul.select("li");
                Log.e(TAG, "标签<li>的个数：" + eles_li.size());
                break;
            }
        }
        if (eles_li != null && eles_li.size() > 3) {
            return true;
        }
        return false;
    }

    /**
     * Joins every cookie that has both a name and a value as "name=value;" and cuts sessionId out
     * of that text. For example "id=dev-ab12;" splits on "-" into "id=dev" and "ab12;", giving
     * "ab12".
     */
    public void getCookie(HttpClient client) {
        List<Cookie> cookies = ((AbstractHttpClient) client).getCookieStore().getCookies();//得到cookies
        Log.d(TAG, "cookies_size=" + cookies.size());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            String cookie_name = cookie.getName();
            String cookie_value = cookie.getValue();
            if (!TextUtils.isEmpty(cookie_name) && !TextUtils.isEmpty(cookie_value)) {
                sb.append(cookie_name + "=");
                sb.append(cookie_value + ";");
            }
        }
        String cookieAll = sb.toString();
        Log.d(TAG, "cookieAll：" + cookieAll);
        //sessionId取第一个"-"之后到";"之前的部分
        String[] cookieAll_deviceId = cookieAll.split("-");
        // With no "-" in the joined text the index 1 access throws, and with no ";" after it
        // substring throws; either is caught by requestMifiFirstPage() as a network error.
        sessionId = cookieAll_deviceId[1].substring(0, cookieAll_deviceId[1].indexOf(";"));
        Log.d(TAG, "sessionid=" + sessionId);
    }

    @Override
    protected void onDestroy() {
        // Shutting down the manager closes all pooled connections; a request thread still running
        // then fails and posts its error message instead.
        httpClient.getConnectionManager().shutdown();
        super.onDestroy();
    }

    public void logcat(String s) {
    }
}
