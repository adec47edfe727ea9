/*
 * Shows the clients connected to the device's WiFi by reading the device's own web pages over HTTP
 * on background threads. The chain starts in initWidget and runs in order: fetch the index page,
 * take a session id from its cookies, check the login state from the page's nav list, log in if
 * needed, and then fetch the user page. Each worker thread reports back to mHandler with a what
 * code. The handler runs on the main thread and moves the chain forward, refills the list backing
 * the adapter, or shows a toast. The fields sessionId, result and isLogined carry state between
 * the steps, so the index page must succeed before the login or the state check can run.
 */
package com.wellanex.howard.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.ConnectedDeviceAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.DevicesInfo;
import com.wellanex.howard.jsonparse.ParseMifiUtil;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ConnectedDevicesListActivity extends BaseActivity {

	private TextView center_title_tv;
	private ImageView image_back;

	/**
	 * Compile-time switch for logcat; while it is false, response bodies are never written to the
	 * log.
	 */
	private final static boolean ISINPUT = false;

	private static final String TAG = ConnectedDevicesListActivity.class.getSimpleName();
	/**
	 * What codes that the worker threads send to mHandler; each value selects one case in
	 * handleMessage, so the values must stay distinct.
	 */
	private static final int NETWORK_DISCONNECT = 0;
	private static final int REQUEST_FIRST_FAIL = 1;
	private static final int REQUEST_FIRST_SUCCESS = 2;
	private static final int REQUEST_LOGIN_FAIL = 3;
	private static final int REQUEST_LOGIN_SUCCESS = 4;
	private static final int REQUEST_USER_FAIL = 5;
	private static final int REQUEST_USER_SUCCESS = 6;
	/**
	 * Set by getCookie from the index page's cookies and sent as the token of the login request,
	 * so it stays null until the first page succeeds.
	 */
	private String sessionId;
	private HttpClient httpClient;
	/**
	 * HTML of the index page, stored by the handler on REQUEST_FIRST_SUCCESS and then parsed by
	 * isLoginMifi.
	 */
	private String result;

	private AutoRefreshLayout mAutoRefreshLayout;
	private ConnectedDeviceAdapter adapter;
	/**
	 * Same list instance the adapter holds; the handler clears and refills it in place, so it must
	 * not be reassigned.
	 */
	private List<DevicesInfo> datas = new ArrayList<DevicesInfo>();
	private boolean isLogined = false;

	@Override
	public void setRootView() {
		setContentView(R.layout.device_look_connected_activity);
	}

	@Override
	public void initData() {
		DefaultHttpClient defaultClient = new DefaultHttpClient();
		// Rebuilds the client on a thread-safe connection manager, reusing the default client's
		// params and scheme registry, because several background threads share this one client and
		// its cookie store.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(defaultClient.getParams(),
				defaultClient.getConnectionManager().getSchemeRegistry()), defaultClient.getParams());
		// 设置httpclient的连接超时和Socket超时
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
		// 5 s to connect and 8 s waiting for data; a timeout reaches the worker threads as an
		// exception.
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 8 * 1000);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		initView();
		// The chain starts only after initView, because the handler cases use mAutoRefreshLayout
		// and the adapter.
		requestMifiFirstPage();
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		center_title_tv = (TextView) findViewById(R.id.center_title_tv);
		mAutoRefreshLayout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);
		// With BOTH modes on, pull-to-refresh and load-more each reload the whole user page, and
		// the handler replaces datas rather than appending to it.
		mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
		adapter = new ConnectedDeviceAdapter(this, datas);
		// 1 dp of spacing between items, converted to pixels for this screen's density.
		mAutoRefreshLayout.setItemSpacing(dip2px(this, 1));
		mAutoRefreshLayout.setAdapter(adapter);
		mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
			@Override
			public void onRefresh() {
				lookWifiUser();
			}

			@Override
			public void onLoadMore() {
				lookWifiUser();
			}
		});
		center_title_tv.setText("当前连接的用户");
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
			default:
				break;
		}
	}

	/**
	 * 请求网络，判断当前连接的是否是设备的WiFi
	 */
	private void requestMifiFirstPage() {
		// HttpClient calls block, so each request runs on a new thread, and results go back
		// through mHandler because views may only be touched on the main thread.
		new Thread() {
			@Override
			public void run() {
				HttpGet httpGet = null;
				try {
					httpGet = new HttpGet(Constant.MifiUrl.host() + "/index.html");
					HttpResponse execute = httpClient.execute(httpGet);
					// Only a 200 reply counts as reaching the device. getCookie runs before the
					// message is sent, so sessionId is set by the time the handler can start the
					// login.
					if (execute.getStatusLine().getStatusCode() == 200) {
						getCookie(httpClient);
						String result = EntityUtils.toString(execute.getEntity(), "utf-8");
						logcat(result);
						Message message = mHandler.obtainMessage();
						message.what = REQUEST_FIRST_SUCCESS;
						message.obj = result;
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(REQUEST_FIRST_FAIL);
						String str = "请检查当前连接的是否是设备WiFi";
						Log.e(TAG, str);
					}
				} catch (Exception e) {
					// Any exception lands here, including one thrown inside getCookie, and the
					// user sees the same toast as for REQUEST_FIRST_FAIL.
					mHandler.sendEmptyMessage(NETWORK_DISCONNECT);
					String str = "请检查您的网络连接";
					Log.e(TAG, str);
				} finally {
					// The abort in finally releases the connection back to the manager, whether
					// the request succeeded or not.
					if (null != httpGet) {
						if (!httpGet.isAborted()) {
							httpGet.abort();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * 登录设备
	 */
	public void loginMifi() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Sends the session id as token along with fixed form fields; both redirects
					// lead back to the index page.
					HttpGet httpGet = new HttpGet(
							Constant.MifiUrl.host() + "/Forms/config?token=" + sessionId + "&session.password=admin&ok_redirect=/index.html&err_redirect=/index.html");
					HttpResponse execute = httpClient.execute(httpGet);
					// A 200 status alone is taken as a successful login; the body is only passed
					// to logcat.
					if (execute.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(execute.getEntity(), "utf-8");
						logcat(result);
						mHandler.sendEmptyMessage(REQUEST_LOGIN_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(REQUEST_LOGIN_FAIL);
						String str = "设备登录失败";
						Log.e(TAG, str);
					}
					httpGet.abort();
				} catch (IOException e) {
					mHandler.sendEmptyMessage(REQUEST_LOGIN_FAIL);
					String str = "设备登录异常";
					Log.e(TAG, str);
				}
			}
		}.start();
	}

	// 查看无线用户连接 URL: http://192.168.1.1/wifiuser.html
	public void lookWifiUser() {

		new Thread() {
			@Override
			public void run() {
				HttpResponse response;
				try {
					// Called after login, after the state check and on every refresh or load-more,
					// and each call starts its own thread.
					HttpGet mHttpGet = new HttpGet(Constant.MifiUrl.host() + "/wifiuser.html");
					response = httpClient.execute(mHttpGet);
					// 判断状态码是否是HttpStatus.SC_OK(200)
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 获得响应的实体内容
						HttpEntity entity = response.getEntity();

						// 将HttpEntity转换成字符串
						String result = EntityUtils.toString(entity, "utf-8");

						logcat(result);

						// The raw HTML goes to the handler, which parses it on the main thread.
						Message message = mHandler.obtainMessage();
						message.what = REQUEST_USER_SUCCESS;
						message.obj = result;
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(REQUEST_USER_FAIL);
						String str = "请求查看当前连接的用户信息失败";
						Log.e(TAG, str);
					}
					mHttpGet.abort();
				} catch (IOException e) {
					mHandler.sendEmptyMessage(REQUEST_USER_FAIL);
					String str = "请求查看当前连接的用户信息异常";
					Log.e(TAG, str);
				}
			}
		}.start();

	}

	// 获取sessionid
	public void getCookie(HttpClient mHTTPClient) {
		// The cast holds because initData builds a DefaultHttpClient; the cookies are the ones
		// stored from the index page response.
		List<Cookie> cookies = ((AbstractHttpClient) mHTTPClient).getCookieStore().getCookies();
		Log.d(TAG, "cookies_size=" + cookies.size());

		StringBuffer tmpcookies = new StringBuffer();

		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookiename = cookie.getName();
			String cookievalue = cookie.getValue();

			// Cookies with an empty name or value are skipped, and each kept cookie is appended as
			// name=value;.
			if (!TextUtils.isEmpty(cookiename) && !TextUtils.isEmpty(cookievalue)) {
				tmpcookies.append(cookiename + "=");
				tmpcookies.append(cookievalue + ";");
			}
		}

		String cookieAll = tmpcookies.toString();

		Log.d(TAG, "cookieAll length：" + cookieAll.length());

		// The id is the text after the first '-' up to the next ';'. For example, "S=abc-123;"
		// splits into "S=abc" and "123;", which gives "123". Without a '-', split[1] throws, and
		// requestMifiFirstPage catches that as a network failure.
		String[] split = cookieAll.split("-");
		sessionId = split[1].substring(0, split[1].indexOf(";"));
		Log.d(TAG, "sessionid obtained");
	}

	/**
	 * Built on the main thread with the no-argument constructor, so it binds to the main looper,
	 * and handleMessage may touch views and datas.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case REQUEST_FIRST_FAIL:
					ToastUtil.showToast(ConnectedDevicesListActivity.this, "请连接设备WiFi网络");
					break;
				case NETWORK_DISCONNECT:
					ToastUtil.showToast(ConnectedDevicesListActivity.this, "请连接设备WiFi网络");
					break;
				case REQUEST_FIRST_SUCCESS:
					// 第一步访问首页拿到sessionId成功
					result = (String) msg.obj;
					// checkMifiLoginState parses result, so result has to be stored first.
					checkMifiLoginState();
					break;
				case REQUEST_LOGIN_SUCCESS:
					isLogined = true;
					lookWifiUser();
					break;
				case REQUEST_LOGIN_FAIL:
					ToastUtil.showToast(ConnectedDevicesListActivity.this, "设备登录失败");
					break;
				case REQUEST_USER_SUCCESS:
					// 刷新完成
					mAutoRefreshLayout.onRefreshComplete();
					// Clearing before the parse makes each successful fetch replace the list; if
					// the parse fails, the list stays empty.
					datas.clear();
					// 请求设备连接用户的信息成功
					String resultStr = (String) msg.obj;
					List<DevicesInfo> parseWifiUser = ParseMifiUtil.parseWifiUser(resultStr);
					// A null result and an empty result are both treated as failure: load-more is
					// marked finished and a toast is shown.
					if (null != parseWifiUser && parseWifiUser.size() > 0) {
						// 加载完成
						mAutoRefreshLayout.onLoadMoreSuccesse();
						datas.addAll(parseWifiUser);
					} else{
						// 没有加载更多模块
						mAutoRefreshLayout.onLoadMoreFinish();
						ToastUtil.showToast(ConnectedDevicesListActivity.this, "解析当前连接的用户失败");
					}
					// The adapter shares datas, so this single notify shows the cleared or
					// refilled list.
					mAutoRefreshLayout.notifyDataSetChanged();
					break;
				case REQUEST_USER_FAIL:
					// 刷新完成
					mAutoRefreshLayout.onRefreshComplete();
					// 加载失败
					mAutoRefreshLayout.onLoadMoreError();
					// The list itself is left as it was; only the refresh and load-more states
					// change on failure.
					mAutoRefreshLayout.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	public void logcat(String string) {
		if (ISINPUT)
			Log.e(TAG, "=" + string);
	}

	/**
	 * 检查设备登录状态
	 */
	private void checkMifiLoginState() {
		// Both branches end in lookWifiUser, either directly or through loginMifi and the
		// REQUEST_LOGIN_SUCCESS case.
		boolean loginMifi = isLoginMifi();
		if (!loginMifi) {
			isLogined = false;
			loginMifi();
		} else {
			isLogined = true;
			// 请求设备连接中的用户
			lookWifiUser();
		}
	}

	/**
	 * 解析从设备获取到的HTML设备当前状态,如果标签<li>个数大于3，表示设备处于登录状态
	 *
	 * @return 设备是否处于登录状态
	 */
	private boolean isLoginMifi() {
		// Only the first ul whose id is nav_status is used; if there is none, li stays null and
		// the device counts as logged out. A list of 5 items returns true, and one of 3 returns
		// false.
		Document doc = Jsoup.parse(result);
		Elements uls = doc.select("ul");
		Elements li = null;
		for (Element u : uls) {
			if (u.attr("id").equals("nav_status")) {
				li = u.select("li");
				String str = "标签<li>的个数：" + li.size();
				Log.e(TAG, str);
				break;
			}
		}
		return li != null && li.size() > 3;
	}

	public static int dip2px(Context context, float dpValue) {
		// Multiplies by the display density and truncates; 1 dp at density 2.0 gives 2 px, and at
		// 1.5 gives 1 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
	}

}
