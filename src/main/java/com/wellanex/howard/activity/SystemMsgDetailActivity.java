/*
 * Shows one message passed in as the "messageInfo" extra, with its date and text, and a title
 * chosen by message type ("5" or any other). If the message flag is "N" and a login exists, it
 * posts a mark-as-read request. The delete button posts a delete request. Both requests use the
 * same helper, and on a reply code of 100 the same local broadcast is sent; after a delete the
 * screen also closes.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MessageInfo;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMsgDetailActivity extends BaseActivity {
	
	/**
	 * Passed to requestServer and captured by its callback to decide error toasts and whether to
	 * finish after success.
	 */
	private static final int UPDATE_MESSAGE_CODE = 1;
	private static final int DELETE_MESSAGE_CODE = 0;
	
	private ImageView image_back;
	private TextView center_title_tv, right_title_tv;
	private TextView tv_date, tv_content;
	
	private PreferenceUtils preferenceUtils;
	private MessageInfo messageInfo;
	private LoginInfo loginInfo;
	/**
	 * Created in initData and reused as the broadcast intent by refreshData.
	 */
	private Intent intent;
	
	@Override
	public void setRootView() {
		setContentView(R.layout.mine_system_message_detail_activity);
	}
	
	@Override
	public void initData() {
		intent = new Intent();
		
		// initView dereferences messageInfo without a null check, so this extra must be present.
		messageInfo = (MessageInfo) getIntent().getSerializableExtra("messageInfo");
		preferenceUtils = new PreferenceUtils(this);
		loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		initView();
	}
	
	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		center_title_tv = (TextView) findViewById(R.id.center_title_tv);
		right_title_tv = (TextView) findViewById(R.id.right_title_tv);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_content = (TextView) findViewById(R.id.tv_content);
		
		image_back.setOnClickListener(this);
		right_title_tv.setOnClickListener(this);
		
		right_title_tv.setText("删除");
		right_title_tv.setVisibility(View.VISIBLE);
		
		if(messageInfo.getMsgType().equals("5")) {
			center_title_tv.setText("推荐人消息");
		} else {
			center_title_tv.setText("系统消息");
		}
		
		tv_date.setText(messageInfo.getCreateDate());
		tv_content.setText(messageInfo.getMsgText());
		
		// 将消息的消息标示改为已读
		if(messageInfo.getMsgFlag().equals("N") && loginInfo != null) {
			// Sent without user feedback; a failure is only logged, because onError toasts for
			// deletes only.
			requestServer("https://www.app-host.example/api/appAccount/updateUserMsg", UPDATE_MESSAGE_CODE);
		}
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
		} else if(vId == R.id.right_title_tv) {
			// requestServer dereferences loginInfo, so both callers check it first.
			if(loginInfo != null) {
				requestServer("https://www.app-host.example/api/appAccount/deleteUserMsg", DELETE_MESSAGE_CODE);
			} else {
				ToastUtil.showToast(this, "登录信息异常，请退出当前页面重试");
			}
		}
	}
	
	/**
	 * 请求接口
	 * @param requestUrl
	 * @param requestCode
	 */
	private void requestServer(String requestUrl, final int requestCode) {
		// The message id and the user's token go as form parameters in every request.
		OkHttpUtils.post().url(requestUrl)
		.addParams("userId", loginInfo.getUserId())
		.addParams("msgId", messageInfo.getMsgId())
		.addParams("token", loginInfo.getToken())
		.build()
		.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				OLog.d(SystemMsgDetailActivity.class.getSimpleName(), "onError:" + e.getMessage());
				// Only a failed delete tells the user; a failed mark-as-read is silent.
				if(requestCode == DELETE_MESSAGE_CODE) {
					ToastUtil.showToast(SystemMsgDetailActivity.this, "删除失败，请检查网络后重试");
				}
			}
			
			@Override
			public void onResponse(String response, int id) {
				OLog.d(SystemMsgDetailActivity.class.getSimpleName(), "onResponse:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("msg");
					// code is read as a string and parsed; a missing code gives "", which throws
					// NumberFormatException, caught below as a parse failure.
					int intCode = Integer.parseInt(code);
					if(intCode == 100) {
						refreshData(requestCode);
					} else {
						ToastUtil.showToast(SystemMsgDetailActivity.this, msg);
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					ToastUtil.showToast(SystemMsgDetailActivity.this, "解析数据失败");
				}
			}
		});
	}
	
	/**
	 * 刷新界面数据
	 */
	private void refreshData(int requestCode) {
		// Both update and delete send this same action, so listeners cannot tell which one
		// happened.
		intent.setAction("com.wellanex.flow.message_deleted");
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.sendBroadcast(intent);
		
		// Only a delete closes the screen; after a mark-as-read the message stays shown.
		if(requestCode == DELETE_MESSAGE_CODE) {// 删除消息
			finish();
		}
	}
}
