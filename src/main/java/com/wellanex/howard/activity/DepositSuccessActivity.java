/*
 * Shows a finished top-up, reading its three values from a static list kept by whichever deposit
 * screen the intent's type extra names.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;

import java.util.List;

public class DepositSuccessActivity extends BaseActivity {

	private TextView center_title_tv;
	private ImageView image_back;
	private TextView deposit_account_tv;
	private TextView real_deposit_tv;
	private TextView import_number_tv;
	/**
	 * Points at DepositActivity.resultStrs for "wallet" or PhoneDepositActivity.resultStrs for
	 * "phone"; any other type leaves it null.
	 */
	private List<String> list;
	
	@Override
	public void setRootView() {
		setContentView(R.layout.mine_main_deposit_success_activity);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		initView();
	}
	
	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		center_title_tv = (TextView) findViewById(R.id.center_title_tv);
		deposit_account_tv = (TextView) findViewById(R.id.deposit_account_tv);
		real_deposit_tv = (TextView) findViewById(R.id.real_deposit_tv);
		import_number_tv = (TextView) findViewById(R.id.import_number_tv);
		center_title_tv.setText("充值成功");
		String stringExtra = getIntent().getStringExtra("type");
		if ("wallet".equals(stringExtra)) {
			list = DepositActivity.resultStrs;
		}else if ("phone".equals(stringExtra)) {
			list = PhoneDepositActivity.resultStrs;
		}
		// Index 0 fills the account view, 1 the real-deposit view with 元 added, and 2 the credited
		// view with + and 元, so the list needs at least three entries.
		deposit_account_tv.setText(list.get(0));
		real_deposit_tv.setText(list.get(1)+"元");
		import_number_tv.setText("+"+list.get(2)+"元");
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

}
