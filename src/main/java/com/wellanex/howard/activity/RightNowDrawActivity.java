/*
 * Shows a draw confirmation screen for one commodity passed in the launch intent, lets the user
 * choose how many entries to buy, and posts an order to the server. The entry count lives in
 * addCount and is kept in step with the EditText: the plus and minus buttons write the field, and
 * its TextWatcher clamps the value and mirrors it into the points label. Confirming runs checkData
 * and then requestServer, whose response status picks either a toast or the result popup built by
 * jifenNoEnough, which sendStates precedes with a local broadcast. Dismissing that popup after
 * status 0 or 104 closes the screen after a short delay on the main-thread handler, which
 * onDestroy clears.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.AddressInfo;
import com.wellanex.howard.bean.DrawDetailInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 立即抽奖界面
 */

public class RightNowDrawActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv;
    private ImageView img_commodity;
    private TextView tv_commodity_name;
    private TextView tv_show_name;
    private TextView tv_total_count;
    private ImageView img_reduce;
    private ImageView img_add;
    private EditText et_add_count;
    private LinearLayout add_address_layout;
    private TextView tv_address;
    private TextView tv_pay_jifen;
    private TextView tv_sure_draw;

    /**
     * Number of entries to buy; the watcher and the minus button keep it between 1 and maxCount.
     */
    private int addCount = 1;  //参与人次
    /**
     * Upper bound for addCount: the remaining entries, capped at 5000, and never below 1.
     */
    private int maxCount;
    private DrawDetailInfo.DataBean.CommodityBean commodityBean;
    private LoginInfo loginInfo;
    private PopupWindow remindPopupWindow;
    private PreferenceUtils mPreferenceUtils;
    private AddressInfo addressInfo;

    /**
     * Entries still open in this draw; checkData refuses to submit when it is zero or less.
     */
    private int remain = 0;  //抽奖剩余人次

    @Override
    public void setRootView() {
        setContentView(R.layout.right_now_draw_activity);
    }

    /**
     * The commodity must arrive as a Serializable extra under "data", or initView fails on it;
     * loginInfo may be null, which the event-logging calls allow for.
     */
    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        mPreferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        commodityBean = (DrawDetailInfo.DataBean.CommodityBean) bundle.getSerializable("data");
    }

    @Override
    public void initWidget() {
        initView();
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        img_commodity = (ImageView) findViewById(R.id.img_commodity);
        tv_commodity_name = (TextView) findViewById(R.id.tv_commodity_name);
        tv_show_name = (TextView) findViewById(R.id.tv_show_name);
        tv_total_count = (TextView) findViewById(R.id.tv_total_count);
        img_reduce = (ImageView) findViewById(R.id.img_reduce);
        img_add = (ImageView) findViewById(R.id.img_add);
        et_add_count = (EditText) findViewById(R.id.et_add_count);
        add_address_layout = (LinearLayout) findViewById(R.id.add_address_layout);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_pay_jifen = (TextView) findViewById(R.id.tv_pay_jifen);
        tv_sure_draw = (TextView) findViewById(R.id.tv_sure_draw);

        image_back.setOnClickListener(this);
        img_reduce.setOnClickListener(this);
        img_add.setOnClickListener(this);
        add_address_layout.setOnClickListener(this);
        tv_sure_draw.setOnClickListener(this);

        center_title_tv.setText("确认抽奖");

        // The image address is the commodity's URL prefix joined to its first introduction image.
        BitmapManager.get().display(img_commodity, commodityBean.getUrlPrefix() + commodityBean.getIntroduceImg1());
        tv_commodity_name.setText(commodityBean.getActivity().getCommodityName());
        tv_show_name.setText("期号:" + commodityBean.getActivity().getShowName());
        remain = commodityBean.getActivity().getRemaineWishingNo();
        tv_total_count.setText("总需" + commodityBean.getActivity().getMaxJoinPeople()
                + "人次/剩余" + remain + "人次");
        // Example: 12000 remaining gives maxCount 5000; 300 remaining gives 300.
        if (remain <= 5000) maxCount = remain;
        else maxCount = 5000;
        // With nothing remaining, maxCount falls back to addCount (1), so the field still accepts
        // a single entry.
        maxCount = maxCount <= 0 ? addCount : maxCount;
        et_add_count.setText(addCount + "");
        et_add_count.setSelection(et_add_count.getText().toString().length());
        // Attached after the initial setText, so that first write does not run the watcher.
        et_add_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field counts as 1 entry but is left empty on screen.
                if (TextUtils.isEmpty(s)) {
                    addCount = 1;
                } else {
                    // Any leading zero resets the field to 1; because setText runs the watcher
                    // again, the second pass parses "1" and takes the last branch.
                    if (s.toString().startsWith("0")) {
                        addCount = 1;
                        et_add_count.setText(addCount + "");
                        et_add_count.setSelection(et_add_count.getText().toString().length());
                    } else {
                        // Example: maxCount 3 and the user types 7, so addCount becomes 3 and the
                        // field is rewritten to "3"; the nested watcher call then sees 3 and keeps
                        // it.
                        if (Integer.parseInt(s.toString()) > maxCount) {
                            addCount = maxCount;
                            et_add_count.setText(addCount + "");
                            et_add_count.setSelection(et_add_count.getText().toString().length());
                        } else {
                            addCount = Integer.parseInt(s.toString());
                        }
                    }
                }
                tv_pay_jifen.setText(addCount + "积分");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.img_reduce:
                // The minus button stops at 1 and leaves the field untouched there.
                if (addCount > 1) {
                    addCount--;
                    et_add_count.setText(addCount + "");
                    et_add_count.setSelection(et_add_count.getText().toString().length());
                    tv_pay_jifen.setText(addCount + "积分");
                }
                break;
            case R.id.img_add:
                // No upper check here: writing the field runs the watcher, which pulls addCount
                // back to maxCount if it went past it.
                addCount++;
                et_add_count.setText(addCount + "");
                et_add_count.setSelection(et_add_count.getText().toString().length());
                tv_pay_jifen.setText(addCount + "积分");
                break;
            case R.id.add_address_layout:
                // Request code 0 is what onActivityResult matches to read the chosen address.
                Intent intent = new Intent(RightNowDrawActivity.this,
                        AddressManageActivity.class);
                intent.putExtra("isBuy", true);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_sure_draw:
                checkData();
                break;
        }
    }

    /**
     * 检查提交信息
     */
    private void checkData() {
        // A draw that is already full is refused locally, with no request sent.
        if (remain <= 0) {
            ToastUtil.showToast(RightNowDrawActivity.this, "本期活动参与人次已满哦~");
            return;
        }

        requestServer();
        // Records the confirm tap for analytics, using "0" as the user id when no login is stored.
        SubmitService.startSubmitService("确认抽奖按钮",
                loginInfo == null ? "0" : loginInfo.getUserId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns the AddressInfo as a Serializable extra; its detailed address is
        // shown.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            addressInfo = (AddressInfo) data.getSerializableExtra("AddressInfo");
            tv_address.setText(addressInfo.getDetailsAddress());
        }
        // The cancel toast appears only when no address has been chosen yet, so cancelling a later
        // change stays silent.
        if (requestCode == 0 && resultCode == RESULT_CANCELED && addressInfo == null) {
            ToastUtil.showToast(RightNowDrawActivity.this, "添加地址取消了哦");
        }
    }

    private void requestServer() {
        // Returns early when isNetwork reports no connection, before any dialog is shown.
        if (!isNetwork(this)) return;
        showProgressDialog("正在支付中...");
        // Sends the stored login credentials, the activity id and target state, and addCount as
        // the number of entries bought.
        OkHttpUtils
                .post()
                .url("https://www.service.example/hydbWS/json/hydb/orders_createOrder.ws")
                .addParams("user", loginInfo.getUserPhone())
                .addParams("token", loginInfo.getToken())
                .addParams("vo.userId", loginInfo.getHydbUserId())
                .addParams("vo.phone", loginInfo.getUserPhone())
                .addParams("vo.activityId", commodityBean.getActivity().getId() + "")
                .addParams("channel", "ppinfo_wap")
                .addParams("vo.user.openid", "android")
                .addParams("vo.targetState", commodityBean.getActivity().getTargetState() + "")
                .addParams("vo.buyNumber", addCount + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(RightNowDrawActivity.class.getSimpleName(), "onError:" + e.getMessage());
                // Both callbacks close the progress dialog before any toast or popup appears.
                cancelProgressDialog();
                ToastUtil.showToast(RightNowDrawActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(RightNowDrawActivity.class.getSimpleName(), "onResponse:" + response);
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt gives 0 when "status" is missing or not numeric, so such a response
                    // takes the status 0 branch.
                    int status = jsonObject.optInt("status");
                    String data = jsonObject.optString("data");
                    // Statuses 0 and 104 broadcast and then show the popup; 102 shows the popup
                    // without broadcasting; 100 and 103 show the server's data text; any other
                    // status gives no feedback.
                    if (status == 0) {
                        sendStates(0);
                    } else if (status == 104) {
                        sendStates(104);
                    } else if (status == 97) {
                        ToastUtil.showToast(RightNowDrawActivity.this, "参数异常");
                    } else if (status == 99) {
                        ToastUtil.showToast(RightNowDrawActivity.this, "暂无数据");
                    } else if (status == 100) {
                        ToastUtil.showToast(RightNowDrawActivity.this, data);
                    } else if (status == 102) {
                        jifenNoEnough(102);
                    } else if (status == 103) {
                        ToastUtil.showToast(RightNowDrawActivity.this, data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(RightNowDrawActivity.this, "解析失败");
                }
            }
        });
    }

    /**
     * 支付成功、积分不足
     * @param requestCode  0表示支付成功  104表示支付成功，积分不足  102 支付失败，积分不足
     */
    private void sendStates(final int requestCode) {
        // Sends a local broadcast so other screens can react to the purchase, then shows the
        // matching popup.
        Intent intent = new Intent();
        intent.setAction("com.wellanex.flow.draw_pay_success");
        LocalBroadcastManager.getInstance(RightNowDrawActivity.this).sendBroadcast(intent);

        jifenNoEnough(requestCode);
    }

    /**
     * 支付后提醒
     * @param requestCode 0表示支付成功  104表示支付成功，积分不足  102 支付失败，积分不足
     */
    private void jifenNoEnough(final int requestCode) {

        // Popup is 90% of the screen width, with height fixed by a 595:511 ratio; for a 1080 px
        // screen, width 972 and height (int)(972 × 511 / 595) = 834.
        int width = DensityUtils.getScreenW(this);
        int pop_width = width * 9 / 10;
        int pop_height = (int) (pop_width * 511f / 595f);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.jifen_not_enough_window, null);
        // Created focusable with a full-screen window; the sized inner layout is what appears as
        // the dialog.
        remindPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        remindPopupWindow.setTouchable(true);
        remindPopupWindow.setOutsideTouchable(true);
        remindPopupWindow.update();
        // A background drawable lets outside touches and the back key dismiss the popup.
        remindPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        RelativeLayout parent_layout = (RelativeLayout) view.findViewById(R.id.parent_layout);
        ImageView img_get_jifen = (ImageView) view.findViewById(R.id.img_get_jifen);
        ImageView img_close = (ImageView) view.findViewById(R.id.img_close);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent_layout.getLayoutParams();
        layoutParams.width = pop_width;
        layoutParams.height = pop_height;
        parent_layout.setLayoutParams(layoutParams);

        // Background and button image depend on the status; a code other than 0, 104 or 102 keeps
        // the layout defaults.
        if (requestCode == 0) {  //支付成功
            parent_layout.setBackgroundResource(R.drawable.draw_success_continu);
            img_get_jifen.setImageResource(R.drawable.jifen_continue);
        } else if (requestCode == 104) {  //支付成功，积分不足
            parent_layout.setBackgroundResource(R.drawable.draw_success_get);
            img_get_jifen.setImageResource(R.drawable.jifen_get);
        } else if (requestCode == 102) {  //支付失败，积分不足
            parent_layout.setBackgroundResource(R.drawable.draw_failed_get);
            img_get_jifen.setImageResource(R.drawable.jifen_get);
        }

        img_get_jifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For 104 and 102 the button logs an event and opens DepositActivity before
                // dismissing; for 0 it only dismisses.
                if (requestCode == 104 || requestCode == 102) {
                    SubmitService.startSubmitService("积分不足-获取积分",
                            loginInfo == null ? "0" : loginInfo.getUserId());
                    Intent intent = new Intent(RightNowDrawActivity.this, DepositActivity.class);
                    intent.putExtra("requestCode", 0);
                    startActivity(intent);
                    remindPopupWindow.dismiss();
                } else if (requestCode == 0) {
                    remindPopupWindow.dismiss();
                }
            }
        });
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindPopupWindow.dismiss();
            }
        });

        // Dims the activity window while the popup shows; the dismiss listener restores full
        // opacity.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.5f;
        getWindow().setAttributes(attributes);
        remindPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1.0f;
                getWindow().setAttributes(attributes);
                // After 0 or 104 the screen closes 490 ms later; onDestroy removes this pending
                // task if the activity goes first.
                if (requestCode == 0 || requestCode == 104) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RightNowDrawActivity.this.finish();
                        }
                    }, 490);
                }

                // Logged on every dismissal for 104 and 102, including the one triggered by the
                // get-points button.
                if (requestCode == 104 || requestCode == 102) {
                    SubmitService.startSubmitService("积分不足-关闭",
                            loginInfo == null ? "0" : loginInfo.getUserId());
                }
            }
        });
        remindPopupWindow.setAnimationStyle(R.style.SignPopupAnimation);
        remindPopupWindow.showAtLocation(parent_layout, Gravity.CENTER, 0, 0);
    }

    /**
     * Main-looper handler shared by the delayed finish; its queue is emptied in onDestroy.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a popup still showing so its window does not outlive the activity.
        if (remindPopupWindow != null && remindPopupWindow.isShowing()) {
            remindPopupWindow.dismiss();
        }
        // Drops the delayed finish and any other posted task, so nothing runs after destruction.
        handler.removeCallbacksAndMessages(null);
        cancelProgressDialog();
    }
}
