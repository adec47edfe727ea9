/*
 * Shows the signed-in user's paged lottery-draw records or winning records, with the mode taken
 * from the "requestType" intent extra. initData loads the stored login and the mode before
 * initWidget builds the views and sends the first request. requestParams fills the shared params
 * map and picks a URL. requestServer posts it and routes the reply by type: list replies go
 * through refreshData, which updates mDatas and advances mPage, and a successful sale broadcasts
 * and opens DepositActivity. Adapter clicks open the detail screen, sell the prize, or open the
 * share screen, whose OK result reloads the winning list from page 1.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.LuckDrawAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.LuckInfo;
import com.wellanex.howard.callback.ListItemTypeClickListener;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 抽奖记录、中奖记录
 */

public class LuckDrawActivity extends BaseActivity {
    /**
     * The first two codes select which list and title are shown; SALE_DRAW_CODE is what the sell
     * click passes to requestParams, and it is never stored in the requestType field by this
     * class.
     */
    public static final int LUCK_DRAW_CODE = 1;//抽奖记录
    public static final int WING_DRAW_CODE = 2;//已中奖记录
    public static final int SALE_DRAW_CODE = 3;//出售了换钱

    private TextView center_title_tv;
    private ImageView image_back;
    private AutoRefreshLayout mAutoRefreshLayout;
    private TextView tv_error;
    /**
     * List handed to the adapter. A non-empty first page clears it, and every non-null reply's
     * rows are appended after that.
     */
    private List<LuckInfo.LuckBean> mDatas = new ArrayList<>();
    private LuckDrawAdapter adapter;

    private PreferenceUtils preferenceUtils;
    private Intent intent;
    private LoginInfo loginInfo;

    /**
     * Set once in initData. refreshData reads this field to choose the empty-state text, while
     * requestParams uses its own parameter of the same name.
     */
    private int requestType = LUCK_DRAW_CODE;//请求码

    /**
     * Reused by every request and cleared at the start of requestParams.
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * Next page to request. Pull-to-refresh and the share result reset it to 1, and each list
     * reply with a non-null returnInfo increments it.
     */
    private int mPage = 1;


    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_luckdraw_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        // Can be null when nothing is stored; the click handlers then report user id "0" to
        // SubmitService.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        // Falls back to the draw-record list when the extra is absent.
        requestType = getIntent().getIntExtra("requestType", LUCK_DRAW_CODE);
        // One Intent is reused for every navigation, and setClass changes its target each time.
        intent = new Intent();
    }

    @Override
    public void initWidget() {
        initView();
        // Runs after initView, because the request callbacks use mAutoRefreshLayout and the
        // adapter.
        requestParams(requestType);
    }

    /**
     * 初始化View
     */
    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        mAutoRefreshLayout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);
        tv_error = (TextView) findViewById(R.id.tv_error);

        image_back.setOnClickListener(this);

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Any other code leaves the title text as the layout defines it.
        if (requestType == LUCK_DRAW_CODE) {
            //抽奖记录
            center_title_tv.setText("抽奖记录");
        } else if (requestType == WING_DRAW_CODE) {
            //中奖记录
            center_title_tv.setText("中奖记录");
        }

        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        adapter = new LuckDrawAdapter(this, mDatas, requestType);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(this, 8));
        mAutoRefreshLayout.setAdapter(adapter);
        // Refresh restarts at page 1; load-more requests whatever mPage the previous reply left.
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                mPage = 1;
                requestParams(requestType);
            }

            @Override
            public void onLoadMore() {
                requestParams(requestType);
            }
        });

        adapter.setItemClickListener(new ListItemTypeClickListener<LuckInfo.LuckBean>() {
            @Override
            public void onItemClick(LuckInfo.LuckBean bean, int type) {
                // Type 0 opens the order detail, 1 sells the prize for money, and 2 opens the
                // share screen.
                if (type == 0) {
                    //查看清单
                    intent.setClass(LuckDrawActivity.this, MyOpenDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("activityId", bean.getActivityId());
                    bundle.putInt("commodityId", bean.getCommodityId());
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else if (type == 1) {
                    //卖了换钱
                    activityIdSale = bean.getActivityId() + "";
                    redPacket = bean.getRedPacket() + "";
                    requestParams(SALE_DRAW_CODE);
                    SubmitService.startSubmitService("卖了换钱", loginInfo == null ? "0" : loginInfo.getUserId());

                } else if (type == 2) {
                    //要晒单
                    intent.setClass(LuckDrawActivity.this, ShareOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("luckBean", bean);
                    intent.putExtras(bundle);
                    // Request code 6 is the one onActivityResult checks.
                    startActivityForResult(intent, 6);
                    SubmitService.startSubmitService("我的奖品-我要晒单", loginInfo == null ? "0" : loginInfo.getUserId());

                }
            }
        });
    }

    private String activityIdSale;
    private String redPacket;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the share screen returns OK, the winning list is fetched again starting from page
        // 1.
        if (resultCode == RESULT_OK && requestCode == 6) {
            //已中奖
            mPage = 1;
            requestParams(WING_DRAW_CODE);
        }
    }

    /**
     * 抽奖请求参数
     *
     * @param requestType
     */
    private void requestParams(int requestType) {
        // Cleared so that keys from an earlier request type, such as page or activityId, are not
        // sent with this one.
        params.clear();
        // A code outside the three cases leaves the URL empty, and requestServer is still called
        // with it.
        String requestUrl = "";
        switch (requestType) {
            case LUCK_DRAW_CODE:
                //抽奖记录请求地址
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                params.put("page", "" + mPage);
                requestUrl = "https://www.prize-shop.example/app/hydb/getUserLuckDrawList";
                break;

            case WING_DRAW_CODE:
                //中奖记录请求地址
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                params.put("page", "" + mPage);

                requestUrl = "https://www.prize-shop.example/app/hydb/getUserWinningList";
                break;

            case SALE_DRAW_CODE:
                //卖了换钱
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                params.put("activityId", activityIdSale);
                params.put("redPacket", redPacket);

                requestUrl = "https://www.prize-shop.example/app/hydb/userExchange";
                break;

        }
        requestServer(requestUrl, params, requestType);

    }

    //联网请求
    private void requestServer(String requestUrl, Map<String, String> params, final int requestType) {
        // isNetwork comes from the base class. The refresh layout must be released here because no
        // callback will run.
        boolean isNetConnected = isNetwork(this);
        // Without a network the request is skipped, a toast is shown and the refresh layout is
        // told to stop.
        if (!isNetConnected) {
            mAutoRefreshLayout.onRefreshComplete();
            mAutoRefreshLayout.onLoadMoreError();
            ToastUtil.showToast(LuckDrawActivity.this, "加载数据失败");
            return;
        }
        // Both onError and onResponse dismiss this dialog.
        showProgressDialog("正在加载数据...");
        PostFormBuilder builder = OkHttpUtils.post().url(requestUrl).params(params);

        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(LuckDrawActivity.class.getSimpleName(), "onError:" + e.getMessage());
                cancelProgressDialog();
                mAutoRefreshLayout.onRefreshComplete();
                mAutoRefreshLayout.onLoadMoreError();
                ToastUtil.showToast(LuckDrawActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String result, int id) {
                OLog.d(LuckDrawActivity.class.getSimpleName(), "onResponse:" + result);
                cancelProgressDialog();
                // Only the refresh state ends here; refreshData reports the load-more outcome.
                mAutoRefreshLayout.onRefreshComplete();
                try {
                    // This is the final parameter captured by the callback, not the field, so a
                    // sale reply is never parsed as a list.
                    if (requestType == LUCK_DRAW_CODE || requestType == WING_DRAW_CODE) {
                        //获取抽奖记录，中奖记录的请求结果

                        LuckInfo luckInfo = JSON.parseObject(result, LuckInfo.class);
                        if (luckInfo == null) {
                            ToastUtil.showToast(LuckDrawActivity.this, "加载数据失败");
                            return;
                        }
                        OLog.d(LuckDrawActivity.class.getSimpleName(), luckInfo.toString());

                        // Code 100 means success here and in the sale branch.
                        if (luckInfo.getCode() == 100) {
                            //请求成功
                            refreshData(luckInfo);
                        } else {
                            //请求失败
                            ToastUtil.showToast(LuckDrawActivity.this, luckInfo.getMsg());
                        }

                    } else if (requestType == SALE_DRAW_CODE) {
                        //卖了换钱请求结果
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        if (code == 100) {
                            //成功
                            updateState();
                        } else {
                            //失败
                            ToastUtil.showToast(LuckDrawActivity.this, msg);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(LuckDrawActivity.this, "解析数据错误");
                }

            }

        });
    }


    /**
     * 更新状态，跳转到DepositActivity
     */
    private void updateState() {
        //发送奖品出售成功的广播
        Intent intentBroast = new Intent();
        // LocalBroadcastManager delivers this only to receivers registered in the same process.
        intentBroast.setAction("com.wellanex.flow.prize_sale_success");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroast);

        intent.setClass(this, DepositActivity.class);
        intent.putExtra("requestCode", 0);
        startActivity(intent);
        // Finishing means Back from DepositActivity does not return to this list.
        finish();
    }


    /**
     * Example: on a first load of 10 rows, mPage is 1, so mDatas is cleared, the rows are added,
     * and mPage becomes 2. An empty first page instead shows tv_error and hides the list. An empty
     * later page marks load-more finished, and mPage still increments.
     */
    private void refreshData(LuckInfo luckInfo) {
        if (luckInfo.getReturnInfo() != null) {
            //请求成功
            if (luckInfo.getReturnInfo().size() > 0) {
                if (mPage == 1) {
                    mDatas.clear();//刷新清除数据
                }
                mAutoRefreshLayout.onLoadMoreSuccesse();
            } else {
                //没有更多数据
                //弹窗提示没有中奖信息
                if (mPage == 1) {
                    tv_error.setVisibility(View.VISIBLE);
                    mAutoRefreshLayout.setVisibility(View.GONE);
                    if (requestType == LUCK_DRAW_CODE) {
                        //抽奖记录
                        tv_error.setText("你还没有抽过奖哦，赶快去抽奖吧~");
                    } else if (requestType == WING_DRAW_CODE) {
                        //中奖记录
                        tv_error.setText("你还没有中奖哦，赶快去抽奖吧~");

                        noWinConfirm();
                    }
                } else {
                    tv_error.setVisibility(View.GONE);
                    mAutoRefreshLayout.setVisibility(View.VISIBLE);
                    mAutoRefreshLayout.onLoadMoreFinish();
                }
            }
            // Runs for empty pages too, so the page number moves past them.
            mPage++;
            mDatas.addAll(luckInfo.getReturnInfo());
            mAutoRefreshLayout.notifyDataSetChanged();
        } else {
            mAutoRefreshLayout.onLoadMoreError();
            ToastUtil.showToast(this, "加载数据失败");
        }

    }

    /**
     * 没有中奖提示
     */
    private void noWinConfirm() {
        // Example: a 1080 px wide screen gives width 972 and height (int)(972 * 511f / 595) = 834,
        // which keeps the 595:511 shape of the background image.
        int width = DensityUtils.getScreenW(this) * 9 / 10;
        //加载弹出框的布局
        View popupView = LayoutInflater.from(this).inflate(R.layout.jifen_not_enough_window, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        //设置点击外部，popwindow消失
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        // Outside touches only dismiss a PopupWindow when it has a background drawable on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        RelativeLayout parent_layout = (RelativeLayout) popupView.findViewById(R.id.parent_layout);
        ImageView img_get_jifen = (ImageView) popupView.findViewById(R.id.img_get_jifen);
        ImageView img_close = (ImageView) popupView.findViewById(R.id.img_close);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent_layout.getLayoutParams();


        params.width = width;
        params.height = (int) (width * 511f / 595);
        parent_layout.setLayoutParams(params);

        parent_layout.setBackgroundResource(R.drawable.luck_no_win_record);
        img_get_jifen.setImageResource(R.drawable.jifen_continue);

        // A one-element array, so the anonymous click listener can write the flag that the dismiss
        // listener reads.
        final boolean[] flag = {false};//是否点击了，继续抽奖

        //继续抽奖-按钮点击事件
        img_get_jifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag[0] = true;
                popupWindow.dismiss();
            }
        });

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //设置背景透明度
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Dims the activity window behind the popup; the dismiss listener restores full opacity.
        attributes.alpha = 0.5f;
        getWindow().setAttributes(attributes);
        //popuwindow消失时，恢复背景透明度并关闭页面
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.alpha = 1f;
                getWindow().setAttributes(attributes);
                // RESULT_OK is set only after "continue drawing" is tapped. Closing, tapping
                // outside, or continuing all finish the activity.
                if (flag[0]) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        popupWindow.setAnimationStyle(R.style.SignPopupAnimation);
        popupWindow.showAtLocation(parent_layout, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消定时器
        if (adapter != null) {
            // The adapter is null if the activity is destroyed before initWidget runs.
            adapter.cancelAllTimers();
        }
    }
}
