/*
 * Device-management screen with rows for changing the WiFi name, changing the WiFi password,
 * listing connected devices, device deposit, and a "connect WiFi" title link. The three WiFi rows
 * all start requestMifiFirstPage. It fetches the device's index page on a background thread,
 * collects its cookies into sessionId, and posts a result to mHandler. The handler runs on the
 * main thread, hides the progress dialog, and either opens the matching screen or shows the
 * connect-WiFi popup. Deposit and the title link open their activities directly, and deposit goes
 * to login first when no login is stored. The shared HttpClient is created in initData and shut
 * down in onDestroy.
 */
package com.test.vest.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import com.wellanex.howard.fragment.DeviceManageFragment;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.RatioLayout;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class DeviceManageFragment_Vest extends BaseFragment {

	/**
	 * Logs are tagged with DeviceManageFragment's simple name, so they share a tag with that
	 * class.
	 */
	private static final String TAG = DeviceManageFragment.class
			.getSimpleName();
	private PreferenceUtils preferenceUtils;
	/** The Constant NETWORK_DISCONNECT. */
	private static final int NETWORK_DISCONNECT = 0;

	/** The Constant REQUEST_FIRST_FAIL. */
	private static final int REQUEST_FIRST_FAIL = 1;

	/** The Constant REQUEST_FIRST_SUCCESS. */
	private static final int REQUEST_FIRST_SUCCESS = 2;

	/** The Constant ALTER_NAME_CODE. */
	private static final int ALTER_NAME_CODE = 101;

	/** The Constant ALTER_PASS_CODE. */
	private static final int ALTER_PASS_CODE = 102;

	/** The Constant GET_CONNECTED_DEVICE_CODE. */
	private static final int GET_CONNECTED_DEVICE_CODE = 103;

	/** The Constant ISINPUT. */
	private static final boolean ISINPUT = false;

    private Intent intent;
	
	private ImageView back;

	private TextView title;


	private RelativeLayout modify_wifi_name_layout;

	private RelativeLayout modify_wifi_pass_layout;

	private RelativeLayout look_devices_layout;
	
	private RelativeLayout device_deposit_layout;
	
	private ImageView image_detail;
	
	
	/** httpclient. */
	private HttpClient httpClient;

	/** connectWifiWindow. */
	private PopupWindow connectWifiPopupWindow;
	
	private RatioLayout ratio_layout;

	
	private LoginInfo loginInfo;
	
	private TextView right_title_tv;
	
	
	/** Session id taken from the device's cookies. */
	private String sessionId;

	/**
	 * The m handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Results can arrive after the fragment has detached, so messages are dropped when
			// there is no activity to launch from.
			if (getActivity() == null) {
				return;
			}
			// Every outcome ends the "searching" dialog shown by requestMifiFirstPage.
			cancelProgressDialog();
			switch (msg.what) {
			case NETWORK_DISCONNECT:
				connectWifiWindow();
				break;

			case REQUEST_FIRST_FAIL:
				connectWifiWindow();
				break;

			case REQUEST_FIRST_SUCCESS:
				// arg1 carries the request code passed to requestMifiFirstPage. The name and
				// device-list rows both open the device's index page in a web view, and the
				// password row opens AlterWifiPassActivity.
				if ((msg.arg1 == ALTER_NAME_CODE)
						|| (msg.arg1 == GET_CONNECTED_DEVICE_CODE)) {
					intent.setClass(getActivity(), WebViewActivity.class);
					intent.putExtra("url", Constant.MifiUrl.host() + "/index.html");
				} else if (msg.arg1 == ALTER_PASS_CODE) {
					intent.setClass(getActivity(), AlterWifiPassActivity.class);
				}
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected View initView() {
		View view = View.inflate(getActivity(),
				R.layout.device_manage_main_fragment, null);
		back = (ImageView) view.findViewById(R.id.image_back);
		title = (TextView) view.findViewById(R.id.center_title_tv);
		right_title_tv = (TextView) view.findViewById(R.id.right_title_tv);
		modify_wifi_name_layout = (RelativeLayout) view
				.findViewById(R.id.modify_wifi_name_layout);
		modify_wifi_pass_layout = (RelativeLayout) view
				.findViewById(R.id.modify_wifi_pass_layout);
		look_devices_layout = (RelativeLayout) view
				.findViewById(R.id.look_devices_layout);
		device_deposit_layout = (RelativeLayout) view.findViewById(R.id.device_deposit_layout);
		ratio_layout =(RatioLayout) view.findViewById(R.id.ratio_layout);
		image_detail=(ImageView) view.findViewById(R.id.image_detail);
		right_title_tv.setOnClickListener(this);
		modify_wifi_name_layout.setOnClickListener(this);
		modify_wifi_pass_layout.setOnClickListener(this);
		look_devices_layout.setOnClickListener(this);
		device_deposit_layout.setOnClickListener(this);
		right_title_tv.setText("去连接WiFi");
		right_title_tv.setVisibility(View.VISIBLE);
		right_title_tv.setTextColor(getResources().getColor(R.color.top_title_color));
		ratio_layout.setRatio(0.451f);
		
		Glide.with(this).load(R.drawable.modify_mifi_wifi_setting).into(image_detail);
		return view;
	}

	@Override
	protected void initData() {
		super.initData();
		intent=new Intent();
		back.setVisibility(View.GONE);
		title.setText("设备管理");
		preferenceUtils = new PreferenceUtils(getActivity());
		// Connections give up after 5000 ms, and reads after 8000 ms. A timeout throws, so
		// requestMifiFirstPage reports NETWORK_DISCONNECT and the connect-WiFi popup appears.
		httpClient = new DefaultHttpClient();
		// 设置 链接的响应时间，及连接超时
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 8000);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.wellanex.howard.base.BaseFragment#widgetClick(android.view.View)
	 */
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.modify_wifi_name_layout:
			requestMifiFirstPage(ALTER_NAME_CODE);
			// The WiFi rows return early because their navigation happens later in mHandler, once
			// the background request finishes.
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
			}else {
				intent.setClass(getActivity(), LoginActivity.class);
			}
		   break;
		case R.id.right_title_tv:
			intent.setClass(getActivity(), SkipActivity.class);
		  break;
		}
		startActivity(intent);
	}

	public boolean checkIsLogin() {
		// Besides answering the check, this caches the stored login object in the loginInfo field.
		loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
		if (loginInfo==null) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * connect wifi window.
	 */
	private void connectWifiWindow() {
		DisplayMetrics metrics = DensityUtils
				.getDisplayMetrics(getActivity());
		// The popup is 80% of the screen width; a 1080-pixel screen gives 864 pixels.
		int left_light_width_int = (int) (((float) (metrics.widthPixels)) * 4 / 5);

		final View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.connect_wifi_window, null);
		connectWifiPopupWindow = new PopupWindow(v, left_light_width_int,
				LayoutParams.WRAP_CONTENT, true);

		// 设置PopupWindow是否能响应点击事件
		connectWifiPopupWindow.setTouchable(true);
		// 设置PopupWindow是否能响应外部点击事件
		connectWifiPopupWindow.setOutsideTouchable(true);
		// 刷新状态
		connectWifiPopupWindow.update();
		// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
		connectWifiPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		RelativeLayout connectLayout = (RelativeLayout) v
				.findViewById(R.id.root_layout);

		// The activity window is dimmed to half alpha while the popup shows, and the dismiss
		// listener restores full alpha. Any path that dismisses the popup therefore also undims
		// the screen.
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = 0.5F;
		getActivity().getWindow().setAttributes(lp);
		connectWifiPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp = getActivity().getWindow()
								.getAttributes();
						lp.alpha = 1.0F;
						getActivity().getWindow().setAttributes(lp);
					}
				});
		// Tapping the popup body opens SkipActivity, which is the same target as the title link,
		// and then closes the popup.
		connectLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(getActivity(), SkipActivity.class);
				startActivity(intent);
				connectWifiPopupWindow.dismiss();
			}
		});
		connectWifiPopupWindow.setAnimationStyle(R.style.SignPopupAnimation);
		connectWifiPopupWindow.showAtLocation(connectLayout, Gravity.CENTER, 0, 0);
	}

	/**
	 * request first page.
	 * 
	 * @param what
	 */
	private void requestMifiFirstPage(final int what) {
		// Without a network the method returns before showing the dialog, so no message is posted
		// and nothing happens on screen.
		if (!isNetwork(getActivity())) {
			return;
		}
		showProgressDialog("设备WiFi搜索中...");
		new Thread() {
			public void run() {
				String url = Constant.MifiUrl.host() + "/index.html";
				HttpGet request = null;
				try {
					request = new HttpGet(url);
					HttpResponse response = httpClient.execute(request);
					// Only status 200 counts as reaching the device. Any other status posts
					// REQUEST_FIRST_FAIL, and any exception, including one thrown by getCookie,
					// posts NETWORK_DISCONNECT. Both failures lead to the connect-WiFi popup.
					if (response.getStatusLine().getStatusCode() == 200) {
						getCookie(httpClient);
						String body = EntityUtils.toString(
								response.getEntity(), "utf-8");
						logcat(body);
						Message msg = mHandler.obtainMessage();
						msg.what = REQUEST_FIRST_SUCCESS;
						msg.arg1 = what;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(REQUEST_FIRST_FAIL);
						OLog.e(TAG, "请连接设备WiFi网络");
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(NETWORK_DISCONNECT);
					OLog.e(TAG, "Http请求异常，请连接设备WiFi网络");
				} finally {
					if (request != null) {
						// Aborting in finally releases the connection whether the request
						// succeeded or failed.
						request.abort();
					}
				}
			}
		}.start();
	}

	/**
	 * get cookie.
	 * 
	 * @param httpClient
	 */
	public void getCookie(HttpClient httpClient) {
		CookieStore CookieJar = ((AbstractHttpClient) httpClient)
				.getCookieStore();
		List<Cookie> cookies = CookieJar.getCookies();
		OLog.d(TAG, "cookies_size=" + cookies.size());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String name = cookie.getName();
			String value = cookie.getValue();
			// Cookies with an empty name or value are skipped, so the joined string holds only
			// complete name=value pairs, each ended by a semicolon.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
				continue;
			}
			sb.append(name + "=");
			sb.append(value + ";");
		}
		String cookieAll = sb.toString();
		OLog.d(TAG, "cookieAll：" + cookieAll);
		// The session id is the second hyphen-separated segment, cut at its first semicolon. For
		// example, "k=ab-cd;" gives "cd". If there is no hyphen, or that segment has no semicolon,
		// this throws inside the request thread.
		String cookiearry[] = cookieAll.split("-");
		sessionId = cookiearry[1].substring(0, cookiearry[1].indexOf(";"));
		OLog.d(TAG, "sessionid=" + sessionId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.wellanex.howard.base.BaseFragment#getPageTitle()
	 */
	@Override
	public String getPageTitle() {
		// Returns the text set on the title in initData.
		return title.getText().toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Glide.clear(image_detail);
		// Shutting down the connection manager closes the client's pooled connections. The client
		// is not usable after this point.
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * log.
	 * 
	 * @param message
	 */
	public void logcat(String message) {

	}
}
