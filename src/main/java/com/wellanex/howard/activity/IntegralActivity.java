/*
 * Shows the user's points, read from the PersonalInfo object cached in preferences, and routes
 * header and row clicks. initData loads the cached profile and the incoming requestCode,
 * initWidget binds the views and fills the points text from that profile, and widgetClick
 * dispatches taps by view id. The detail link in the header passes the requestCode on to
 * WalletBillActivity.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

public class IntegralActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv,right_title_tv;
    /**
     * The three rows are only click targets; each one answers with the same toast in widgetClick.
     */
    private RelativeLayout integral_use_layout,task_get_integral,integral_exchange_layout;
    private TextView integral_info_tv;
    private PersonalInfo personalInfo;
    private PreferenceUtils preferenceUtils;
    /**
     * One Intent is reused for navigation: setClass replaces its target on each click, while
     * extras put on it stay.
     */
    private Intent intent;
    private int requestCode;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_integral_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils=new PreferenceUtils(this);
        personalInfo = (PersonalInfo) preferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
        // Defaults to 100 when the launching Intent has no requestCode extra; the value is only
        // passed on to WalletBillActivity.
        requestCode = getIntent().getIntExtra("requestCode",100);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Depends on initData having loaded personalInfo. A null profile, a null list or an empty
        // list all fall to the placeholder text; otherwise the first entry's integral is shown, so
        // an integral of 120 puts 120 between the label's two parts.
        if(personalInfo!=null&&personalInfo.getReturnInfo()!=null&&personalInfo.getReturnInfo().size()>0){
            integral_info_tv.setText("我的积分"+personalInfo.getReturnInfo().get(0).getIntegral()+"分");
        }else{
            integral_info_tv.setText("暂无数据");
        }
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        integral_info_tv = (TextView) findViewById(R.id.integral_info_tv);
        integral_use_layout = (RelativeLayout) findViewById(R.id.integral_use_layout);
        task_get_integral = (RelativeLayout) findViewById(R.id.task_get_integral);
        integral_exchange_layout = (RelativeLayout) findViewById(R.id.integral_exchange_layout);
        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        integral_use_layout.setOnClickListener(this);
        task_get_integral.setOnClickListener(this);
        integral_exchange_layout.setOnClickListener(this);
        center_title_tv.setText("我的积分");
        right_title_tv.setText("积分明细");
        right_title_tv.setVisibility(View.VISIBLE);
    }


    @Override
    public String getPageTitle() {
        // Reads the title set in initView, so it must not be called before initView has run.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        int id = v.getId();
        if (id == R.id.image_back) {
            this.finish();
        } else if (id == R.id.right_title_tv) {
            intent.setClass(this,WalletBillActivity.class);
            intent.putExtra("requestCode", requestCode);
            startActivity(intent);
        } else if (id==R.id.integral_use_layout){
            ToastUtil.showToast(this,"该功能正在开通,敬请期待");
        } else if (id==R.id.task_get_integral){
            ToastUtil.showToast(this,"该功能正在开通,敬请期待");
        } else if (id==R.id.integral_exchange_layout){
            ToastUtil.showToast(this,"该功能正在开通,敬请期待");
        }
    }
}
