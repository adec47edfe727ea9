/*
 * Daily check-in screen. On start it asks the server for the user's signed-in dates, marks them on
 * the calendar and enables the sign button only if today is not among them. Tapping the button
 * posts a check-in. A reply code of 100 (growth points) or 101 (coupon) sends a local sign-success
 * broadcast, shows a popup and marks today as signed. Login info comes from preferences; without
 * it or without network, no request is sent. A Handler holds the points popup's auto-dismiss and
 * is cleared on destroy.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.SignInfo;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.ClickUtils;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.Calendar.CalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseActivity {
	
	private static final String TAG = SignActivity.class.getSimpleName();
	
	/**
	 * Request codes passed to requestData and captured by its callback to pick how onResponse
	 * parses the reply.
	 */
	public static final int FIND_SIGN_CODE = 101;
	public static final int ADD_SIGN__CODE = 102;
	
	private CalendarView mCalendarView;
	private TextView center_title_tv;
	private ImageView image_back;
	private TextView data_tv_;
	private ImageView sign_image;
	
	/**
	 * Eight-digit year-month-day string from getCurrentDate; it is matched against server dates by
	 * string equality, so both must use the same form.
	 */
	private String currentDate;
	private PreferenceUtils mPreferenceUtils;
	private LoginInfo loginInfo;
	/**
	 * Signed dates shown on the calendar: replaced wholesale by refreshData and appended with
	 * today after a successful check-in.
	 */
	private List<String> mDatas = new ArrayList<String>();
	/**
	 * Posts the delayed popup dismiss; onDestroy removes everything queued on it.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void setRootView() {
		setContentView(R.layout.mine_main_sign_activity);
	}

	@Override
	public void initData() {
		currentDate = getCurrentDate();
		
		mPreferenceUtils = new PreferenceUtils(this);
		// May be null when no login is stored; the log call then sends "0" as the user id, and
		// requestData sends nothing.
		loginInfo = (LoginInfo)mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
		//上报日志
		SubmitService.startSubmitService("签到页",loginInfo == null ? "0" : loginInfo.getUserId());
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		initView();
		// Must come after initView, because the response handlers update sign_image and the
		// calendar.
		requestData("https://www.app-host.example/api/appAccount/findUserSignin", FIND_SIGN_CODE);
	}

	private void initView() {
		mCalendarView = findViewById(R.id.calendarView);
		image_back = findViewById(R.id.image_back);
		center_title_tv = findViewById(R.id.center_title_tv);
		sign_image = findViewById(R.id.sign_image);
		data_tv_ = findViewById(R.id.date_tv);
		
		image_back.setOnClickListener(this);
		sign_image.setOnClickListener(this);

		// The listener below only toasts the tapped date and logs the calendar's selected dates;
		// it changes no state.
		mCalendarView.setClickable(false);
		mCalendarView.setOnClickDate(new CalendarView.OnClickListener() {

			@Override
			public void onClickDateListener(int year, int month, int day) {
				ToastUtil.showToast(getApplication(), year + "年" + month + "月" + day + "天");

				Iterator<?> mDates = mCalendarView.getSelectedDates().iterator();
				while (mDates.hasNext()) {
					OLog.e("test", "date: " + (String) mDates.next());
				}
			}
		});
		
		center_title_tv.setText("签到");

		// Expects the calendar date to have the year first and the month second, separated by "-";
		// with fewer than two parts dates[1] throws ArrayIndexOutOfBoundsException.
		String[] dates = mCalendarView.getDate().split("-");
		data_tv_.setText(dates[0] + "年" + dates[1] + "月");
		// The button starts in the signed, unclickable state so it cannot be tapped before the
		// find request says whether today is already signed.
		sign_image.setImageResource(R.drawable.sign_over2x);
		sign_image.setClickable(false);
	}
	
	@Override
	public String getPageTitle() {
		return center_title_tv.getText().toString();
	}

	@Override
	public void widgetClick(View v) {
		int vId = v.getId();
		if(vId == R.id.image_back) {
			finish();
		} else if(vId == R.id.sign_image) {// 签到
			// Taps within 2000 ms of the previous one are ignored, so a double tap cannot post two
			// check-ins.
			if(ClickUtils.isFastDoubleClick(R.id.sign_image, 2000)) {
				return;
			}
			requestData("https://www.app-host.example/api/appAccount/addCheckUserSignin", ADD_SIGN__CODE);
			//上报日志
			SubmitService.startSubmitService("每天签到",loginInfo == null ? "0" : loginInfo.getUserId());
		}
	}
	
	/**
	 * 显示弹框
	 * @param code
	 * @param content
	 */
	private void showSignedPopupWindow(int code, String content) {
		// The popup box is 90% of the screen width, and its height keeps a 595:511 width-to-height
		// ratio; for a 1080-pixel screen, width = 972 and height = (int)(972 * 511 / 595) = 834.
		int screenw = DensityUtils.getScreenW(SignActivity.this);
		int width = screenw * 9 / 10;
		int screenh = (int) (width * 511f / 595);
		// 加载布局
		LayoutInflater inflater = LayoutInflater.from(SignActivity.this);
		View contentView = inflater.inflate(R.layout.singed_success_window, null);

		// 实例化一个PopupWindow
		final PopupWindow popupWindow = new PopupWindow(contentView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 允许触摸
		popupWindow.setTouchable(true);
		// 指定任意位置可以退出页面
		popupWindow.setOutsideTouchable(true);
		// 刷新状态
		popupWindow.update();
		// 让PopupWindow没有背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		RelativeLayout parent = (RelativeLayout) contentView.findViewById(R.id.parent_layout);
		
		LinearLayout sign_normal_layout = (LinearLayout) contentView.findViewById(R.id.sign_normal_layout);
		LinearLayout sign_coupon_layout = (LinearLayout) contentView.findViewById(R.id.sign_coupon_layout);

		LayoutParams lp = (LayoutParams) parent.getLayoutParams();
		lp.width = width;
		lp.height = screenh;
		parent.setLayoutParams(lp);

		// Code 100 shows the points layout with "+content" growth value; code 101 shows the coupon
		// layout with content as its text, a close button, and a use-now button that opens
		// DepositActivity.
		if(code == 100) {// 签到
			sign_normal_layout.setVisibility(View.VISIBLE);
			sign_coupon_layout.setVisibility(View.GONE);
			
			((TextView)contentView.findViewById(R.id.jifen_tv)).setText("+"+content+"成长值");
			parent.setBackgroundResource(R.drawable.signed_success2x);
		} else if(code == 101) {// 签到送红包
			sign_normal_layout.setVisibility(View.GONE);
			sign_coupon_layout.setVisibility(View.VISIBLE);
			TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
			ImageView img_colse = (ImageView) contentView.findViewById(R.id.img_close);
			ImageView img_use = (ImageView) contentView.findViewById(R.id.img_now_use);
			
			tv_content.setText(content);
			img_colse.setImageResource(R.drawable.sign_img_close2x);
			
			// 关闭
			img_colse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			
			// 立即使用
			img_use.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SignActivity.this, DepositActivity.class);
					intent.putExtra("requestCode", 0);
					startActivity(intent);
					popupWindow.dismiss();
				}
			});
			
			
			parent.setBackgroundResource(R.drawable.signed_success_coupon2x);
		}
		// Dims the activity window to half opacity; the dismiss listener restores it to 1, so
		// every way of closing (close, use now, outside touch, timer) undoes the dimming.
		WindowManager.LayoutParams wlpAlpha = getWindow().getAttributes();
		wlpAlpha.alpha = 0.5f;
		getWindow().setAttributes(wlpAlpha);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams wlp = getWindow().getAttributes();
				wlp.alpha = 1f;
				getWindow().setAttributes(wlp);
			}
		});
		
		popupWindow.setAnimationStyle(R.style.SignPopupAnimation);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		popupWindow.update();
		
		// Only the points popup closes by itself after 3 seconds; the coupon popup stays until the
		// user closes it, uses it or touches outside.
		if(code == 100) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					popupWindow.dismiss();
				}
			}, 3000);
		}
		
		// 更改签到图片
		sign_image.setImageResource(R.drawable.sign_over2x);
		sign_image.setClickable(false);
		mDatas.add(currentDate);
		mCalendarView.setOptionalDate(mDatas);
	}
	
	/**
	 * 请求数据
	 * @param requestUrl
	 * @param requestCode
	 */
	private void requestData(String requestUrl, final int requestCode) {
		// Returns without feedback when offline or not logged in; on start this leaves the button
		// in its initial disabled state.
		if(!isNetwork(this) || loginInfo == null) { return; }
		showProgressDialog("正在加载数据...");
		OkHttpUtils.post().url(requestUrl)
			.addParams("userId", loginInfo.getUserId())
			.addParams("Device", "android")
			.addParams("token", loginInfo.getToken())
			.build()
			.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				OLog.d(TAG, "onError:" + e.getMessage());
				cancelProgressDialog();
				ToastUtil.showToast(SignActivity.this, "加载数据失败");
			}

			@Override
			public void onResponse(String response, int id) {
				OLog.d(TAG, "onResponse:" + response);
				cancelProgressDialog();
				try {
					if(requestCode == FIND_SIGN_CODE) {
						// A null parse result is treated as a load failure; a malformed body
						// throws the fastjson exception caught below.
						SignInfo signInfo = JSON.parseObject(response, SignInfo.class);
						if(signInfo == null) {
							ToastUtil.showToast(SignActivity.this, "加载数据失败"); 
							return;
						}
						refreshData(signInfo);
					} else if(requestCode == ADD_SIGN__CODE) {
						JSONObject jsonObject = new JSONObject(response);
						
						// optInt gives 0 when code is missing, which falls to the else branch and
						// toasts msg, possibly empty.
						int code = jsonObject.optInt("code");
						String msg = jsonObject.optString("msg");
						String integral = jsonObject.optString("integral");
						
						// For code 100 the popup shows the integral field; for code 101 it shows
						// msg.
						if(code == 100) {// 签到返回积分
							refreshSignState(code, integral);
						} else if(code == 101) {// 签到返回红包
							refreshSignState(code, msg);
						} else {
							ToastUtil.showToast(SignActivity.this, msg);
						}
					}
				} catch (JSONException | com.alibaba.fastjson.JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(SignActivity.this, "解析数据错误");
				}
			}
		});
	}
	
	/**
	 * 刷新签到日期信息
	 */
	private void refreshData(SignInfo signInfo) {
		// A null or empty date list leaves mDatas and the calendar unchanged and enables the
		// button.
		if(signInfo.getReturnInfo() != null && signInfo.getReturnInfo().size() > 0) {
			mDatas.clear();
			for (int i = 0; i < signInfo.getReturnInfo().size(); i++) {
				// Each returned value is turned into a string so contains can compare it with
				// currentDate.
				mDatas.add(""+signInfo.getReturnInfo().get(i));
			}
			if(mDatas.contains(currentDate)) {
				sign_image.setImageResource(R.drawable.sign_over2x);
				sign_image.setClickable(false);
			} else {
				sign_image.setImageResource(R.drawable.sign_image2x);
				sign_image.setClickable(true);
			}
			
			mCalendarView.setOptionalDate(mDatas);
		} else {
			sign_image.setImageResource(R.drawable.sign_image2x);
			sign_image.setClickable(true);
		}
	}
	
	/**
	 * 刷新签到成功信息
	 * @param code
	 * @param content 积分或者红包内容
	 */
	public void refreshSignState(int code, String content) {
		// The sign-success broadcast goes out through LocalBroadcastManager, so only receivers
		// inside this app get it; it is sent before the popup is shown.
		Intent intent = new Intent();
		intent.setAction("com.wellanex.flow.sign_success");
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		localBroadcastManager.sendBroadcast(intent);
		showSignedPopupWindow(code, content);
	}
	
	/**
	 * 获取当前日期
	 */
	public String getCurrentDate() {
		// Returns an empty string if formatting throws, and that value then matches no server
		// date.
		String dateString = "";
		long times = System.currentTimeMillis();
		Date date = new Date(times);
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			dateString = format.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending auto-dismiss so it does not run on the popup after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}
}
