/*
 * Runs the withdrawal screen that moves the user's available balance to a bound bank card.
 * initData takes the login info from the Intent and the cached personal info from preferences.
 * initWidget then fills the views from that data and asks the server for the usable balance. A
 * TextWatcher on the amount field shows a 5% fee and turns the confirm button on or off against
 * usableMoney. Confirming runs checkData, then a confirmation popup, then the withdrawal request;
 * on success refreshData updates the cache, broadcasts, and shows a popup that finishes the
 * activity once dismissed.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.ClickUtils;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.SoftInputUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：提现
 */
public class ImportBankcardActivity extends BaseActivity {

    /**
     * Reads and writes the cached PersonalInfo under PERSONAL_KEY; refreshData saves the reduced
     * balance back through it.
     */
    private PreferenceUtils preferenceUtils;
    private RelativeLayout personal_layout;
    private RelativeLayout ok_layout;
    /**
     * Cached profile; only the first element of getReturnInfo() is used, for card holder, card
     * number, name, ID number and red packet balance.
     */
    private PersonalInfo personalInfo;
    private LoginInfo loginInfo;
    /**
     * Set only from a stored card longer than 4 characters or from the bind-screen result;
     * checkData will not go on while it is empty.
     */
    private String cardNumber;
    /**
     * Trimmed amount captured by checkData; the confirmation text, the withdrawSum parameter and
     * refreshData all read it, so checkData must run before them.
     */
    private String money;
    private EditText et_input_money;
    private TextView added_tv;
    private TextView out_range_tv;
    /**
     * Shared by every request; requestData clears it first so one request's keys never carry over
     * into the next.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Request codes choose both the URL in requestData and the branch taken in onResponse.
     */
    private static final int USABLE_REDPACKET_CODE = 101;  //可用红包
    private static final int MAKESURE_IMPORTBANK_CODE = 102; //确认提现
    private ImageView image_back;
    private TextView right_title_tv;
    private TextView center_title_tv;
    private TextView bankcard_info_tv;
    private TextView available_balance_tv;
    /**
     * Stays 0 until the balance response arrives, so until then any positive amount counts as over
     * the limit.
     */
    private double usableMoney = 0; //可用金额


    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_import_bankcard_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        // May be null; click handlers fall back to user id "0", but requestData reads it directly
        // and needs it non-null.
        loginInfo = (LoginInfo) getIntent().getSerializableExtra("loginInfo");
        personalInfo = (PersonalInfo) preferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Fetches the usable balance as soon as the views exist; the response overwrites the
        // balance label.
        requestData(USABLE_REDPACKET_CODE);

    }


    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        bankcard_info_tv = (TextView) findViewById(R.id.bankcard_info_tv);
        et_input_money = (EditText) findViewById(R.id.et_input_money);
        added_tv = (TextView) findViewById(R.id.added_tv);
        available_balance_tv = (TextView) findViewById(R.id.available_balance_tv);
        out_range_tv = (TextView) findViewById(R.id.out_range_tv);
        personal_layout = (RelativeLayout) findViewById(R.id.personal_layout);
        ok_layout = (RelativeLayout) findViewById(R.id.ok_layout);

        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        ok_layout.setOnClickListener(this);
        center_title_tv.setText("提现");
        right_title_tv.setText("提现说明");
        right_title_tv.setVisibility(View.VISIBLE);
        // Needs at least one profile entry; otherwise both labels show a "no data" placeholder.
        if (personalInfo != null && personalInfo.getReturnInfo() != null && personalInfo.getReturnInfo().size() > 0) {
            // usableMoney is still 0 here, so this label shows 0.0 until the balance response
            // replaces it.
            available_balance_tv.setText("可用提现余额￥" + usableMoney);


            // A card counts as unbound if either the holder or the number is empty; only then does
            // the label become clickable and open the bind screen.
            if (TextUtils.isEmpty(personalInfo.getReturnInfo().get(0).getCardholder()) || TextUtils.isEmpty(personalInfo.getReturnInfo().get(0).getBankCard())) {
                bankcard_info_tv.setText("您还没有绑定银行卡，请前往我的银行卡绑定");
                bankcard_info_tv.setOnClickListener(this);
            } else {
                // Only numbers longer than 4 characters are shown and stored, e.g. "6222001234"
                // shows tail "1234"; a shorter one leaves cardNumber null, so checkData asks the
                // user to bind a card.
                if (personalInfo.getReturnInfo().get(0).getBankCard().length() > 4) {
                    cardNumber = personalInfo.getReturnInfo().get(0).getBankCard();
                    String number = cardNumber.substring(cardNumber.length() - 4, cardNumber.length()); //尾号
                    bankcard_info_tv.setText("储蓄卡 (尾号" + number + ")");
                }
            }

            // The personal-info prompt shows while either the real name or the ID number is
            // missing.
            if (TextUtils.isEmpty(personalInfo.getReturnInfo().get(0).getCompellation()) || TextUtils.isEmpty(personalInfo.getReturnInfo().get(0).getIdNumber())) {
                personal_layout.setVisibility(View.VISIBLE);
            } else {
                personal_layout.setVisibility(View.GONE);
            }

        } else {
            bankcard_info_tv.setText("暂无数据");
            available_balance_tv.setText("暂无数据");
        }
        setEditHitSize(et_input_money, 16); //设置EditText提示文字大小
        et_input_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone "." is skipped because parsing it as a number would throw.
                if (!TextUtils.isEmpty(s) && !".".equals(s.toString())) {
                    // 手续费按5%计算
                    float money = Float.parseFloat(s.toString()) * 0.05f;
                    // Rounds the fee to two decimals: 123.45 × 0.05 = 6.1725, × 100 = 617.25,
                    // rounded to 617, / 100 = 6.17.
                    added_tv.setText("额外扣除手续费￥" + Math.round(money * 100.0f) / 100.0f); //保留两位小数
                    // An amount above the balance shows the out-of-range hint, makes the button
                    // unclickable and gives it the grey background; any other amount undoes all
                    // three.
                    if (Double.parseDouble(s.toString()) > usableMoney) {
                        out_range_tv.setVisibility(View.VISIBLE);
                        ok_layout.setClickable(false);
                        ok_layout.setBackgroundResource(R.drawable.button_radius_bg_selector_noselect); // 不可用背景
                    } else {
                        out_range_tv.setVisibility(View.GONE);
                        ok_layout.setClickable(true);
                        ok_layout.setBackgroundResource(R.drawable.button_radius_bg_selector);
                    }

                } else {
                    // An empty field resets the fee, hint, button and balance label to their
                    // defaults.
                    added_tv.setText("额外扣除手续费￥0.00");
                    out_range_tv.setVisibility(View.GONE);
                    ok_layout.setClickable(true);
                    ok_layout.setBackgroundResource(R.drawable.button_radius_bg_selector);
                    available_balance_tv.setText("可用余额￥" + usableMoney); // 可用余额
                    available_balance_tv.setTextColor(Color.parseColor("#4a4a4a")); //不使用自定义颜色

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 设置Edittext默认提示文字大小
     *
     * @param editText  输入框
     * @param hintSixze 字体大小
     */
    private void setEditHitSize(EditText editText, int hintSixze) {
        // The hint is built as a span so that only the hint text is sized; the true flag makes the
        // size count in dp.
        SpannableString ss = new SpannableString("请输入金额");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(hintSixze, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString ss1 = new SpannedString(ss);
        editText.setHint(ss1);
    }

    @Override
    public String getPageTitle() {
        // The page title is whatever initView put in the centre title view.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            // Hides the keyboard first; the 2000 ms guard keyed on this view's id drops repeated
            // taps so only one validation and popup follow.
            case R.id.ok_layout:  // 确定提现
                SoftInputUtils.hideSoftInput(this); //设置隐藏软键盘
                if (!ClickUtils.isFastDoubleClick(R.id.ok_layout, 2000)) {
                    checkData();
                }
                break;
            case R.id.right_title_tv: // 提现说明
                startActivity(new Intent(ImportBankcardActivity.this, ImportExplainActivity.class));
                break;
            case R.id.bankcard_info_tv: // 跳转银行卡绑定界面
                Intent intent = new Intent(ImportBankcardActivity.this, BankCardActivity.class);
                // Logs the tap under user id "0" when no login info was passed.
                String userId = loginInfo == null ? "0" : loginInfo.getUserId();
                SubmitService.startSubmitService("我的红包-我的银行卡", userId);
                // Request code 106 is the one onActivityResult matches to read back the bound
                // card.
                startActivityForResult(intent, 106);
                break;
        }

    }

    /**
     * 刷新本地数据
     */
    private void refreshData() {
        // Takes the withdrawn amount off the cached red packet and saves it, e.g. 50.0 − "20" =
        // 30.0, so screens that read PERSONAL_KEY see the new balance.
        double totalRedpacket = personalInfo.getReturnInfo().get(0).getRedPacket() - Double.parseDouble(money);
        personalInfo.getReturnInfo().get(0).setRedPacket(totalRedpacket);
        preferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, personalInfo);
        // Only the label shows the reduced figure; usableMoney keeps its old value.
        available_balance_tv.setText("可用余额￥" + (usableMoney - Double.parseDouble(money))); //更新金额
        // 发送广播刷新金额
        Intent intent = new Intent();
        // Local broadcast, so only receivers in this process registered for this action get the
        // refresh signal.
        intent.setAction("com.wellanex.flow.bankcard_operate");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Success popup; its dismiss listener finishes the activity.
        showPopupWindow(true); //显示成功导入信息

    }

    /**
     * 判断提现金额：扣除手续费后必须大于一元，不能以0开头，不能超过可用余额
     */
    private void checkData() {
        // The tap is logged before validation, so invalid attempts are logged too.
        String userId = loginInfo == null ? "0" : loginInfo.getUserId();
        SubmitService.startSubmitService("我的红包-提现-确定提现", userId);
        money = et_input_money.getText().toString().trim();
        // Checks run in order: empty, below the fee floor, zero-led or non-positive, over balance,
        // no card. "1.05" × 0.95 = 0.9975 fails the floor; "1.06" gives 1.007 and passes it; "05"
        // passes the floor (4.75) but fails the leading-zero check.
        if (TextUtils.isEmpty(money) || ".".equals(money)) {
            ToastUtil.showToast(this, "请输入金额");
        } else if (Double.parseDouble(money) * 0.95 < 1) {
            ToastUtil.showToast(this, "扣除手续费后提现金额必须大于一元");
        } else if (Double.parseDouble(money) <= 0 || money.startsWith("0")) {
            ToastUtil.showToast(this, "请输入有效的金额");
        } else {
            if (Double.parseDouble(money) > usableMoney) {
                ToastUtil.showToast(this, "余额不足");
            } else {
                if (TextUtils.isEmpty(cardNumber)) {
                    ToastUtil.showToast(this, "请先绑定银行卡");
                } else {
                    //显示确认提现框
                    showPopupWindow(false);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and then data is read without a null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 106: //银行卡绑定回调
                    // The substring below needs a card number of at least 4 characters; the label
                    // then shows its last four.
                    String returnCardNum = data.getStringExtra("cardNumber");
                    if (!TextUtils.isEmpty(returnCardNum)) {
                        cardNumber = returnCardNum;
                        String number = returnCardNum.substring(returnCardNum.length() - 4, returnCardNum.length()); // 尾号
                        bankcard_info_tv.setText("储蓄卡 (尾号" + number + ")");
                    }
                    break;

                default:
                    break;
            }


        }
    }

    /**
     * 显示popupwindow
     */
    private void showPopupWindow(final boolean isImportSuccess) {
        // The popup panel is 90% of screen width; the success panel keeps a 511:595
        // height-to-width ratio, e.g. 1000 px → 900 wide → 772 high after the int cast.
        int screenW = DensityUtils.getScreenW(this) * 9 / 10;
        int successLayoutH = (int) (screenW * 511f / 595f);
        View view = LayoutInflater.from(this).inflate(R.layout.makesure_importbank_window, null);
        // Full-screen and focusable, so it takes input away from the activity while shown.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // One layout holds both panels; this branch shows only the confirmation panel with the
        // amount from checkData.
        if (!isImportSuccess) { // 即将导入信息
            LinearLayout prepare_import_layout = (LinearLayout) view.findViewById(R.id.prepare_import_layout);
            prepare_import_layout.getLayoutParams().width = screenW;
            prepare_import_layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            prepare_import_layout.setVisibility(View.VISIBLE);
            TextView tv_confirm_des = (TextView) view.findViewById(R.id.tv_confirm_des);
            TextView ok_tv = (TextView) view.findViewById(R.id.ok_tv);
            TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
            tv_confirm_des.setText("您确定现在提现" + money + "元?");

            ok_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before sending; since isImportSuccess is false here, dismissing
                    // does not finish the activity.
                    popupWindow.dismiss();
                    //确定导入
                    requestData(MAKESURE_IMPORTBANK_CODE);
                }
            });
            // Cancel only closes the popup; no request is sent.
            cancel_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        } else {
            // The success panel is sized from the ratio above rather than wrapping its content.
            RelativeLayout success_import_layout = (RelativeLayout) view.findViewById(R.id.success_import_layout);
            success_import_layout.getLayoutParams().width = screenW;
            success_import_layout.getLayoutParams().height = successLayoutH;
            success_import_layout.setVisibility(View.VISIBLE);
            ImageView img_know = (ImageView) view.findViewById(R.id.img_know);
            img_know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }

        //弹出后，背景变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to half opacity while the popup is shown; onDismiss restores it
        // to 1.0.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //关闭后，背景变亮
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);

                // Only the success popup ends the screen, however it is dismissed (button, outside
                // touch or back).
                if (isImportSuccess) {
                    finish();
                }
            }
        });
        popupWindow.setAnimationStyle(R.style.SignPopupAnimation);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0); //设置layout在PopupWindow中显示的位置
    }


    //==========================================请求数据=================================

    /**
     * 请求数据
     */
    private void requestData(int code) {
        // Clears the shared map before filling it for this code.
        params.clear(); //清除参数

        // Stays empty for any code other than the two handled below.
        String url = "";
        // 查询用户可用红包
        if (code == USABLE_REDPACKET_CODE) {
            params.put("userId", loginInfo.getUserId());
            params.put("token", loginInfo.getToken());
            url = "https://www.service.example/app/appAccount/findUserUsableRedPacket";
        } else if (code == MAKESURE_IMPORTBANK_CODE) { //确定提现
            params.put("userId", loginInfo.getUserId());
            params.put("token", loginInfo.getToken());
            // Sends the raw trimmed string captured in checkData, not a reformatted number.
            params.put("withdrawSum", money);
            url = "https://www.service.example/app/appAccount/addUserWithdraw";
        }
        // params here is the shared field, passed in to be posted as form parameters.
        requestServer(url, params, code);
    }


    /**
     * 请求网络
     *
     * @param url    请求路径
     * @param params 请求参数
     */
    private void requestServer(String url, Map<String, String> params, final int code) {
        // With no network, returns silently: no dialog and no toast.
        if (!isNetwork(this)) { //无网络不发起请求
            return;
        }
        // Each callback below cancels this dialog before doing anything else.
        showProgressDialog();
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OLog.d(ImportBankcardActivity.class.getSimpleName(), "onError:" + e.getMessage());
                        cancelProgressDialog();
                        ToastUtil.showToast(ImportBankcardActivity.this, "加载数据失败");

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.d(ImportBankcardActivity.class.getSimpleName(), "onResponse:" + response);
                        cancelProgressDialog();
                        try {
                            JSONObject json = new JSONObject(response);
                            // optString gives "" when the key is missing, and parseInt("") then
                            // throws NumberFormatException, which the catch turns into a
                            // parse-error toast.
                            String flag = json.optString("code");
                            String msg = json.optString("msg");
                            if (code == USABLE_REDPACKET_CODE) { // 获取可用红包
                                String usableRedPacket = json.optString("usableRedPacket");
                                // Code 100 is the only value handled as success; the parsed
                                // balance becomes the limit the TextWatcher and checkData compare
                                // against.
                                if (Integer.parseInt(flag) == 100) {
                                    usableMoney = Double.parseDouble(usableRedPacket);
                                    available_balance_tv.setText("可用余额￥" + usableMoney); //更新金额
                                } else {
                                    // On any other code, the server's msg is shown as it is.
                                    ToastUtil.showToast(ImportBankcardActivity.this, msg);
                                }

                            } else if (code == MAKESURE_IMPORTBANK_CODE) { //确定提现
                                if (Integer.parseInt(flag) == 100) {
                                    // Runs refreshData only after the server reports success, so
                                    // the cache is never reduced on a failed request.
                                    refreshData(); //提现成功， 刷新本地数据
                                } else {
                                    ToastUtil.showToast(ImportBankcardActivity.this, msg);
                                }
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            // Both JSON errors and number-format errors end up in this one generic
                            // toast.
                            ToastUtil.showToast(ImportBankcardActivity.this, "解析数据错误");
                        }
                    }
                });
    }

}
