/*
 * Lets the user view and change the Wi-Fi name and passphrase of a device served over HTTP at
 * Constant.MifiUrl.host(). On start it fetches the device's index page and reads a session token
 * from the cookies. If the page shows the user is not logged in, it sends a login request. Once
 * logged in, it fetches the security page and fills the two edit fields from it. The modify
 * buttons validate the input and send a config request carrying the token, then report the JSON
 * "success" flag. Each request runs on its own thread and posts one message code to mHandler,
 * which updates the shared fields httpClient, sessionId, result, wifiInfos and isLogined in that
 * fixed order.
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 修改WiFi名称和密码
 */

public class AlterWifiPassActivity extends BaseActivity {
    private static final String TAG = "AlterWifiPassActivity";
    private ImageView image_back;
    private TextView center_title_tv;
    private EditText et_wifiname;
    private EditText et_wifipass;
    private TextView tv_modify_wifiname;
    private TextView tv_modify_wifipass;
    private TextView tv_connect_wifi;

    /**
     * One client shared by every worker thread. Its cookie store carries the device session that
     * getCookie reads and later requests send back.
     */
    private HttpClient httpClient;
    //sessionid
    private String sessionId;
    //Mifi首页数据
    private String result;
    //解析Wifi信息
    private String[] wifiInfos;

    /**
     * Message codes for mHandler. Each worker thread posts exactly one of them per request, and
     * the switch in handleMessage maps each code to the next step or a toast.
     */
    private final static int NETWORK_DISCONNECT = 0;
    private final static int REQUEST_FIRST_FAIL = 1;
    private final static int REQUEST_FIRST_SUCCESS = 2;
    private final static int REQUEST_LOGIN_FAIL = 3;
    private final static int REQUEST_LOGIN_SUCCESS = 4;
    private final static int REQUEST_WIFIINFOS_FAIL = 5;
    private final static int REQUEST_WIFIINFOS_SUCCESS = 6;
    private final static int MODIFY_PASS_FAIL = 7;
    private final static int MODIFY_PASS_SUCCESS = 8;
    private final static int MODIFY_SSID_FAIL = 9;
    private final static int MODIFY_SSID_SUCCESS = 10;

    private final static boolean ISINPUT = false;

    @Override
    public void setRootView() {
        setContentView(R.layout.device_alter_wifi_pass_activity);
    }

    @Override
    public void initData() {
        // The default client is built only to borrow its params and scheme registry. The real
        // client wraps them in a ThreadSafeClientConnManager because several request threads may
        // run on the same client at once.
        DefaultHttpClient defaultClient = new DefaultHttpClient();
        httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(defaultClient.getParams(),
                defaultClient.getConnectionManager().getSchemeRegistry()), defaultClient.getParams());
        // Timeouts are in milliseconds: 7 s to connect and 8 s to read. When either expires, the
        // worker gets an IOException and posts a failure code.
        httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 7000);
        httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 8000);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // The first page is requested only after initView has bound the views, because the chain
        // it starts ends by writing into et_wifiname and et_wifipass.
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

        // getPageTitle reads this text back, so it doubles as the page title.
        center_title_tv.setText("修改WiFi密码");
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();

    }

    @Override
    public void widgetClick(View v) {
        int i = v.getId();
        if (i == R.id.image_back) {
            finish();

        } else if (i == R.id.tv_modify_wifiname) {//修改WiFi名称
            checkInputSSID();

        } else if (i == R.id.tv_modify_wifipass) {//修改WiFi密码
            checkInputPass();

        } else if (i == R.id.tv_connect_wifi) {//连接WiFi
            // Opens the system Wi-Fi settings so the user can join the device's network. The
            // request code 101 is matched in onActivityResult.
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 101);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is Activity.RESULT_CANCELED, the result seen when the user returns from the settings
        // screen; only that combination restarts the session chain.
        if (requestCode == 101 && resultCode == 0) {
            // The phone may be on a different network now, so the login flag is cleared and idle
            // pooled connections are dropped before starting over. The restart fetches a fresh
            // cookie and sessionId.
            isLogined = false;
            httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
            //重新请求首页数据
            requestMifiFirstPage();
        }

    }

    /**
     * Set true only after isLoginMifi confirms the device page. Cleared after a successful modify,
     * when the device restarts its Wi-Fi, and on return from settings. Both modify paths send a
     * request only while this is true.
     */
    private boolean isLogined = false;

    /**
     * Checks run in a fixed order: empty, unchanged from the current name, shorter than 8, then
     * not logged in. The first failing check shows a toast and stops. For example, "home" shows
     * the length toast, and a valid 9-character name with isLogined false shows the connect toast.
     */
    private void checkInputSSID() {
        String input_ssid = et_wifiname.getText().toString().trim();
        if (TextUtils.isEmpty(input_ssid)) {
            ToastUtil.showToast(this, "请输入新名称");
            return;
        }
        // wifiInfos stays null until the security page is parsed. Until then the unchanged-name
        // check is skipped, and any trimmed name of 8 or more characters passes.
        if (wifiInfos != null && wifiInfos.length >= 2) {
            if (wifiInfos[0].equals(input_ssid)) {
                ToastUtil.showToast(this, "请输入新名称");
                return;
            }
        }
        // Length is counted after trim, so "  abc1234  " counts as 7 and is rejected.
        if (input_ssid.length() < 8) {
            ToastUtil.showToast(this, "名称长度最少8位");
            return;
        }
        if (isLogined) {
            modifyWifiSSID(input_ssid);
        } else {
            ToastUtil.showToast(this, "请连接设备WiFi网络");
        }
    }

    /**
     * Same check order as checkInputSSID, but compared against wifiInfos[1], the current
     * passphrase.
     */
    private void checkInputPass() {
        String input_pass = et_wifipass.getText().toString().trim();
        if (TextUtils.isEmpty(input_pass)) {
            ToastUtil.showToast(this, "请输入新密码");
            return;
        }
        if (wifiInfos != null && wifiInfos.length >= 2) {
            if (wifiInfos[1].equals(input_pass)) {
                ToastUtil.showToast(this, "请输入新密码");
                return;
            }
        }
        if (input_pass.length() < 8) {
            ToastUtil.showToast(this, "密码长度最少8位");
            return;
        }
        if (isLogined) {
            modifyWifiPass(input_pass);
        } else {
            ToastUtil.showToast(this, "请连接设备WiFi网络");
        }
    }

    /**
     * 请求Mifi首页信息
     */
    private void requestMifiFirstPage() {
        // Runs on a new thread so the network call stays off the main thread. Only the message
        // posted to mHandler carries the page back to the UI thread.
        new Thread() {
            @Override
            public void run() {
                HttpGet httpRequest = null;
                String result = null;
                try {
                    //发送HTTP请求
                    httpRequest = new HttpGet(Constant.MifiUrl.host() + "/index.html");
                    // Any Set-Cookie headers in this response go into httpClient's cookie store,
                    // which getCookie reads next.
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    //请求和响应都成功了
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        // Runs before the body is read and sets sessionId on this worker thread.
                        // The login and modify requests later send it as their token.
                        getCookie(httpClient);
                        result = EntityUtils.toString(httpResponse
                                .getEntity(), "utf-8");
                        logcat(result);
                        Message message = mHandler.obtainMessage();
                        message.what = REQUEST_FIRST_SUCCESS;
                        message.obj = result;
                        mHandler.sendMessage(message);
                    } else {
                        mHandler.sendEmptyMessage(REQUEST_FIRST_FAIL);
                        Log.e(TAG, "请连接设备WiFi网络");
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(NETWORK_DISCONNECT);
                    Log.e(TAG, "Http请求异常，请连接设备WiFi网络");
                } finally {
                    if (httpRequest != null) {
                        // Aborting in finally frees the request's connection on every path, so the
                        // pooled manager does not keep it tied up.
                        httpRequest.abort();
                    }
                }
            }
        }.start();
    }

    /**
     * 检查Mifi的登录状态
     */
    private void checkMifiLoginState() {
        // isLoginMifi parses the field result, which at this point holds the index page stored by
        // the REQUEST_FIRST_SUCCESS case.
        if (!isLoginMifi()) {
            isLogined = false;
            loginMifi();
        } else {
            isLogined = true;
            lookWifiNameAndPass();
        }
    }

    /**
     * 登录设备
     */
    public void loginMifi() {
        new Thread() {
            @Override
            public void run() {
                HttpGet httpRequest = null;
                String result = null;
                try {
                    //发送HTTP请求
                    httpRequest = new HttpGet(Constant.MifiUrl.host() + "/Forms/config?token=" + sessionId + "&session.password=admin&ok_redirect=/index.html&err_redirect=/index.html");
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    //请求和响应都成功了
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        result = EntityUtils.toString(httpResponse
                                .getEntity(), "utf-8");
                        logcat(result);
                        mHandler.sendMessage(mHandler.obtainMessage(REQUEST_LOGIN_SUCCESS, result));
                    } else {
                        mHandler.sendEmptyMessage(REQUEST_LOGIN_FAIL);
                        Log.e(TAG, "设备登录失败");
                    }
                } catch (IOException e) {
                    Log.e(TAG, "设备登录异常");
                    mHandler.sendEmptyMessage(REQUEST_LOGIN_FAIL);
                } finally {
                    if (httpRequest != null) {
                        httpRequest.abort();
                    }
                }
            }
        }.start();
    }

    /**
     * 查看WiFi名称和密码
     */
    public void lookWifiNameAndPass() {
        new Thread() {
            @Override
            public void run() {
                HttpGet httpRequest = null;
                String result = null;
                try {
                    //发送HTTP请求
                    httpRequest = new HttpGet(Constant.MifiUrl.host() + "/security.html");
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    //请求和响应都成功了
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        result = EntityUtils.toString(httpResponse
                                .getEntity(), "utf-8");
                        logcat(result);
                        Message message = mHandler.obtainMessage();
                        message.what = REQUEST_WIFIINFOS_SUCCESS;
                        message.obj = result;
                        mHandler.sendMessage(message);
                    } else {
                        mHandler.sendEmptyMessage(REQUEST_WIFIINFOS_FAIL);
                        Log.e(TAG, "请求查看WiFi名称和密码失败");
                    }
                } catch (IOException e) {
                    Log.e(TAG, "请求查看WiFi名称和密码异常");
                    mHandler.sendEmptyMessage(REQUEST_WIFIINFOS_FAIL);
                } finally {
                    if (httpRequest != null) {
                        httpRequest.abort();
                    }
                }
            }
        }.start();
    }

    /**
     * 修改WiFi密码
     */
    public void modifyWifiPass(final String pass) {
        new Thread() {
            @Override
            public void run() {
                HttpGet httpRequest = null;
                String result = null;
                try {
                    //发送HTTP请求
                    httpRequest = new HttpGet(Constant.MifiUrl.host() + "/Forms/config?wifi.passPhrase=" +
                            "" + URLEncoder.encode(pass, "utf-8") +
                            "&" +
                            "general.setupCompleted=true&router.forceSetup=false&ok_redirect=/success.json&err_redirect=/error.json&" +
                            "token=" + sessionId + "&" +
                            "wifi.restart=Restart");
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    //请求和响应都成功了
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        result = EntityUtils.toString(httpResponse
                                .getEntity(), "utf-8");
                        Log.d(TAG, "modifyPass_result=" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optBoolean returns false when "success" is missing or not a boolean.
                            // MODIFY_PASS_SUCCESS therefore means only that parseable JSON
                            // arrived; the handler reads the real outcome from message.obj.
                            boolean success = jsonObject.optBoolean("success");

                            Message message = mHandler.obtainMessage();
                            message.what = MODIFY_PASS_SUCCESS;
                            message.obj = success;
                            mHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(MODIFY_PASS_FAIL);
                        }

                    } else {
                        Log.e(TAG, "请求修改WiFi密码失败");
                        mHandler.sendEmptyMessage(MODIFY_PASS_FAIL);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "请求修改WiFi密码异常 e=" + e.toString());
                    mHandler.sendEmptyMessage(MODIFY_PASS_FAIL);
                } finally {
                    if (httpRequest != null) {
                        httpRequest.abort();
                    }
                }
            }
        }.start();
    }

    /**
     * 修改WiFi名称SSID
     */
    public void modifyWifiSSID(final String ssid) {
        new Thread() {
            @Override
            public void run() {
                HttpGet httpRequest = null;
                String result = null;
                try {
                    //发送HTTP请求
                    httpRequest = new HttpGet(Constant.MifiUrl.host() + "/Forms/config?wifi.SSID=" +
                            "" + URLEncoder.encode(ssid, "utf-8") +
                            "&" +
                            "general.setupCompleted=true&router.forceSetup=false&ok_redirect=/success.json&err_redirect=/error.json&" +
                            "token=" + sessionId + "&" +
                            "wifi.restart=Restart");
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    //请求和响应都成功了
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        result = EntityUtils.toString(httpResponse
                                .getEntity(), "utf-8");
                        Log.d(TAG, "modifySSID_result=" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean success = jsonObject.optBoolean("success");

                            Message message = mHandler.obtainMessage();
                            message.what = MODIFY_SSID_SUCCESS;
                            message.obj = success;
                            mHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(MODIFY_SSID_FAIL);
                        }
                    } else {
                        Log.e(TAG, "请求修改WiFi名称失败");
                        mHandler.sendEmptyMessage(MODIFY_SSID_FAIL);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "请求修改WiFi名称异常 e=" + e.toString());
                    mHandler.sendEmptyMessage(MODIFY_SSID_FAIL);
                } finally {
                    if (httpRequest != null) {
                        httpRequest.abort();
                    }
                }
            }
        }.start();
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so the no-argument
     * Handler binds to the main Looper. Every case below runs on the UI thread, where touching
     * views and the shared fields is allowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FIRST_SUCCESS:
                    // Stored in the field because isLoginMifi parses the field, not a parameter.
                    result = (String) msg.obj;
                    //检查Mifi登录状态
                    checkMifiLoginState();
                    break;
                case NETWORK_DISCONNECT:
                    ToastUtil.showToast(AlterWifiPassActivity.this, "请连接设备WiFi网络");
                    break;
                case REQUEST_FIRST_FAIL:
                    ToastUtil.showToast(AlterWifiPassActivity.this, "请连接设备WiFi网络");
                    break;
                case REQUEST_LOGIN_FAIL:
                    ToastUtil.showToast(AlterWifiPassActivity.this, "请连接设备WiFi网络");
                    break;
                case REQUEST_LOGIN_SUCCESS:
                    // The login response is the redirected index page. It replaces result so
                    // isLoginMifi can judge the post-login navigation.
                    result = (String) msg.obj;
                    if (!isLoginMifi()) {
                        ToastUtil.showToast(AlterWifiPassActivity.this, "设备登录失败");
                        break;
                    }
                    isLogined = true;
                    //登录成功后，需要查询WIFI名称和密码
                    lookWifiNameAndPass();
                    break;
                case REQUEST_WIFIINFOS_FAIL:
                    ToastUtil.showToast(AlterWifiPassActivity.this, "请求查看WIFI密码失败");
                    break;
                case REQUEST_WIFIINFOS_SUCCESS:
                    // This local shadows the field result, so the field keeps the last index page
                    // while the security page is parsed.
                    String result = (String) msg.obj;
                    // Index 0 is the name and index 1 the passphrase; checkInputSSID and
                    // checkInputPass compare against the same positions. Fewer than two entries is
                    // treated as a parse failure.
                    wifiInfos = ParseMifiUtil.parseWifiInfo(result);
                    if (wifiInfos != null && wifiInfos.length >= 2) {
                        et_wifiname.setText(wifiInfos[0]);
                        et_wifipass.setText(wifiInfos[1]);
                    } else {
                        ToastUtil.showToast(AlterWifiPassActivity.this, "解析WiFi名称或密码失败");
                    }
                    break;
                case MODIFY_PASS_FAIL:
                    ToastUtil.showToast(AlterWifiPassActivity.this, "请求修改WiFi密码失败");
                    break;
                case MODIFY_PASS_SUCCESS:
                    // message.obj holds the autoboxed flag from optBoolean and is unboxed back
                    // here.
                    boolean pass_isSuccess = (boolean) msg.obj;
                    if (pass_isSuccess) {
                        // After a successful change the device's Wi-Fi restarts, so the session is
                        // treated as gone. Further changes wait until the user reconnects through
                        // tv_connect_wifi, which restarts the chain.
                        isLogined = false;
                        ToastUtil.showToast(AlterWifiPassActivity.this, "修改WiFi密码成功");
                    } else {
                        ToastUtil.showToast(AlterWifiPassActivity.this, "修改WiFi密码失败");
                    }
                    break;
                case MODIFY_SSID_FAIL:
                    ToastUtil.showToast(AlterWifiPassActivity.this, "请求修改WiFi名称失败");
                    break;
                case MODIFY_SSID_SUCCESS:
                    boolean ssid_isSuccess = (boolean) msg.obj;
                    if (ssid_isSuccess) {
                        isLogined = false;
                        ToastUtil.showToast(AlterWifiPassActivity.this, "修改WiFi名称成功");
                    } else {
                        ToastUtil.showToast(AlterWifiPassActivity.this, "修改WiFi名称失败");
                    }
                    break;

            }
        }
    };

    /**
     * Finds the first ul whose id is nav_status and counts every li beneath it, nested ones
     * included. More than 3 means logged in: 5 gives true, 3 gives false, and a page without that
     * ul leaves elements null and gives false.
     */
    private boolean isLoginMifi() {
        Elements elements = null;
        // result must already hold an HTML page. Jsoup parses it on the calling thread, which here
        // is always the UI thread via mHandler.
        org.jsoup.nodes.Document doc = Jsoup.parse(result);
        Elements titleElements = doc.select("ul");
        Iterator<Element> it = titleElements.iterator();
        while (it.hasNext()) {
            Element element = it.next();
            if (element.attr("id").equals("nav_status")) {
                elements = element.select("li");//获取所有li标签
                Log.e(TAG, "标签<li>的个数：" + elements.size());
                break;
            }
        }
        //<li>标签个数大于3表示已登录
        return elements != null && elements.size() > 3 ? true : false;
    }

    /**
     * Joins every cookie with a non-empty name and value as "name=value;" in store order, then
     * takes sessionId from that text. For example, a single cookie SID=ab-xyz123 gives
     * "SID=ab-xyz123;", which splits on "-" to ["SID=ab", "xyz123;"] and yields sessionId
     * "xyz123".
     */
    public void getCookie(HttpClient httpClient) {
        String cookieAll = null;
        String name = null;
        String value = null;
        StringBuffer sb = new StringBuffer();
        // The cast to AbstractHttpClient is what exposes the cookie store. It holds because
        // httpClient is always created as a DefaultHttpClient in initData.
        List<Cookie> cookies = ((AbstractHttpClient) httpClient)
                .getCookieStore().getCookies();
        Log.d(TAG, "cookies_size=" + cookies.size());
        for (int i = 0; i < cookies.size(); i++) {
            name = (cookies.get(i)).getName();
            value = (cookies.get(i)).getValue();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                continue;
            }
            sb.append(name + "=");
            sb.append(value + ";");
        }
        cookieAll = sb.toString();
        // sessionId是Cookie中"-"之后到第一个";"之前的部分
        String[] param = cookieAll.split("-");
        sessionId = param[1].substring(0, param[1].indexOf(";"));
    }


    @Override
    protected void onDestroy() {
        // Shutting down the manager closes all pooled connections, and httpClient cannot be used
        // afterwards. It must stay the client's last use, after which the activity's own teardown
        // runs.
        httpClient.getConnectionManager().shutdown();
        super.onDestroy();
    }

    public void logcat(String msg) {
    }
}
