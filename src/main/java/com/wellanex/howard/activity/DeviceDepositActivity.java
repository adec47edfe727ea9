/*
 * Shows the logged-in user's device deposit. initData reads the saved LoginInfo, and initWidget
 * posts its userId and token to the account service with OkHttpUtils. On code 100 the callback
 * takes the first element of returnInfo, builds an AccountInfo and writes its mifiDeposit into the
 * deposit view. Any other code shows the server's msg as a toast.
 */
package com.wellanex.howard.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.AccountInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDepositActivity extends BaseActivity {

	private TextView center_title_tv;
	private ImageView image_back;
	private PreferenceUtils preferenceUtils;
	private LoginInfo loginInfo;
	private TextView device_deposit_tv;

	@Override
	public void setRootView() {
		setContentView(R.layout.device_deposit_activity);
	}

	@Override
	public void initData() {
		preferenceUtils = new PreferenceUtils(this);
		// This object supplies userId and token for requestServer, so it must have been saved
		// under LOGIN_KEY before this screen opens.
		loginInfo = (LoginInfo)preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		initView();
		requestServer();
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		center_title_tv = (TextView) findViewById(R.id.center_title_tv);
		device_deposit_tv = (TextView) findViewById(R.id.device_deposit_tv);
		center_title_tv.setText("设备押金");
		image_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public String getPageTitle() {
		return center_title_tv.getText().toString();
	}
	
	/**
	 * 设置数据
	 * @param accountInfo 账户信息
	 */
	public void setData(AccountInfo accountInfo) {
		// Shows the deposit string as it came from the server, with the yuan sign in front.
		device_deposit_tv.setText("￥"+accountInfo.getMifiDeposit());
	}

	// 请求服务器
	private void requestServer() {
		OkHttpUtils
			.post()
			.url("https://www.service.example/app/appAccount/getUserAccount")
			.addParams("userId", loginInfo.getUserId())
			.addParams("token", loginInfo.getToken())
			.build()
			.execute(new StringCallback() {
				
				@Override
				public void onError(Call call, Exception e, int id) {
					Log.d("TAG", "onError:" + e.getMessage());
					ToastUtil.showToast(DeviceDepositActivity.this, "网络请求失败，请稍后重试");
				}

				@Override
				public void onResponse(String response, int id) {
					Log.d("TAG", "onResponse:" + response);
					try {
						JSONObject json = new JSONObject(response);
						String code = json.optString("code");
						String message = json.optString("msg");
						// code arrives as a string; if it is missing or not a number, parseInt
						// throws NumberFormatException, which is only printed, and nothing is
						// shown.
						if (Integer.parseInt(code) == 100) {
							parsePersonalData(json);
						} else {
							ToastUtil.showToast(DeviceDepositActivity.this, message);
						}
					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
					}
				}

				private void parsePersonalData(JSONObject json) {
					JSONArray returnInfo = json.optJSONArray("returnInfo");
					// Only the first element is used; an empty array leaves the deposit view
					// unchanged.
					if (returnInfo.length() > 0) {
						JSONObject optJSONObject = returnInfo.optJSONObject(0);
						String wallet = optJSONObject.optString("wallet");
						String redPacket = optJSONObject.optString("redPacket");
						String integral = optJSONObject.optString("integral");
						String cardholder = optJSONObject.optString("cardholder");
						String depositBank = optJSONObject.optString("depositBank");
						String bankCard = optJSONObject.optString("bankCard");
						String mifiDeposit = optJSONObject.optString("mifiDeposit");
						// All seven fields go into AccountInfo, but only mifiDeposit reaches the
						// screen through setData.
						AccountInfo accountInfo = new AccountInfo(wallet, redPacket, integral, cardholder, depositBank, bankCard,mifiDeposit);
						setData(accountInfo);
					}
				}
			});
	}

}
