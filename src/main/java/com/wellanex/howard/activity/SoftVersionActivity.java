/*
 * Shows the app name followed by its version name from SystemTool under a fixed title, with a back
 * button that finishes the screen.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.utils.SystemTool;

public class SoftVersionActivity extends BaseActivity {

	private TextView center_title_tv;
	private TextView tv_versionname;

	@Override
	public void setRootView() {
		setContentView(R.layout.mine_soft_version_activity);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		initView();
	}

	private void initView() {
		ImageView image_back = findViewById(R.id.image_back);
		center_title_tv = findViewById(R.id.center_title_tv);
		tv_versionname = findViewById(R.id.tv_versionname);
		center_title_tv.setText("软件版本");

		String appName = getResources().getString(R.string.app_name);
		String versionName = SystemTool.getAppVersionName(this);
		// The name and version are concatenated with no separator.
		tv_versionname.setText(appName + versionName);

		// 监听事件
		image_back.setOnClickListener(new View.OnClickListener() {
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
