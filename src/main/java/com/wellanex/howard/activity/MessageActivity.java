/*
 * Shows the logged-in user's messages in a list that pages on load-more and reloads on
 * pull-to-refresh, and offers deleting them all. requestData builds form parameters for either the
 * paged list or the delete-all endpoint, and requestServer posts them through OkHttpUtils. On
 * response code 100 the list case rebuilds templetList, the list the adapter renders, from the
 * accumulated messages in datas, and advances mPage. Deleting here broadcasts with flag "mine" so
 * this activity's own receiver ignores it, while a deletion broadcast from elsewhere resets to
 * page 1 and reloads.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.MessageMainAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MessageInfo;
import com.wellanex.howard.bean.templet.TempletEntity;
import com.wellanex.howard.jsonparse.ParseAccountUtil;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:消息界面
 */
public class MessageActivity extends BaseActivity{

    private LocalBroadcastManager mBroadcastManager;
    /**
     * Request codes pick both the parameters sent and how the response is handled.
     */
    private static final int FIND_MESSAGE_LIST_CODE = 0x01;
    private static final int DELETE_ALL_MESSAGE_CODE = 0x00;
    private ImageView image_back;
    private TextView center_title_tv,right_title_tv;
    private MessageMainAdapter adapter;
    /**
     * Reused for every request and cleared first so keys from one request type do not leak into
     * the other.
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Rebuilt on each successful list response: an optional unread-count entry, then one entry
     * wrapping the accumulated messages.
     */
    private List<TempletEntity> templetList = new ArrayList<TempletEntity>();//模板list集合

    private List<MessageInfo> datas = new ArrayList<>();
    private AutoRefreshLayout mAutoRefreshLayout;
    private LoginInfo loginInfo;//登录信息
    /**
     * Next page to request; starts at 1 and is advanced after each successful list response.
     */
    private int mPage = 1;//请求的页数

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_message_activity);
    }

    @Override
    public void initData() {
        // Required: requestData reads userId and token from it.
        loginInfo = (LoginInfo) getIntent().getSerializableExtra("loginInfo");
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        requestData(FIND_MESSAGE_LIST_CODE);
    }


    /**
     * 查找控件并初始化
     */

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);

        center_title_tv.setText("我的消息");
        right_title_tv.setText("一键清除");
        right_title_tv.setVisibility(View.VISIBLE);

        mAutoRefreshLayout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        // The adapter gets this list instance, so clearing and refilling it and then calling
        // notifyDataSetChanged updates the display.
        adapter = new MessageMainAdapter(this, templetList);
        mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(this, 1));
        mAutoRefreshLayout.setAdapter(adapter);
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                // 下拉刷新从第一页重新加载
                datas.clear();
                mPage = 1;
                requestData(FIND_MESSAGE_LIST_CODE);
            }

            @Override
            public void onLoadMore() {
                // Uses mPage as already advanced by the previous successful response, so it
                // fetches the following page.
                requestData(FIND_MESSAGE_LIST_CODE);
            }
        });
    }

    /**注册广播*/
    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.wellanex.flow.message_deleted");
        mBroadcastManager.registerReceiver(mBancardChangeReceiver, mIntentFilter);
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        int i = v.getId();
        if (i == R.id.image_back) {
            finish();
        } else if (i == R.id.right_title_tv) {
            // Delete-all is sent only when some messages are loaded; otherwise only a toast is
            // shown.
            if (datas.size() > 0) {
                requestData(DELETE_ALL_MESSAGE_CODE);
            } else {
                ToastUtil.showToast(this, "暂无消息");
            }
        }
    }

    /**
     * 请求服务器
     */


    public void requestData(int requestCode) {
        params.clear();
        String url = "https://www.service.example/app/appAccount/findUserMsg";
        switch (requestCode) {
            case FIND_MESSAGE_LIST_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("page", "" + mPage);
                params.put("token", loginInfo.getToken());
                break;
            case DELETE_ALL_MESSAGE_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("onekeyFlag", "Y");
                params.put("token", loginInfo.getToken());
                // Delete-all reuses the same form fields as the list request, but with onekeyFlag
                // instead of page and its own endpoint.
                url = "https://www.service.example/app/appAccount/deleteUserMsg";
                break;
        }
        requestServer(url, params, requestCode);
    }


    public void requestServer(String url, Map<String, String> formParams, final int requestCode) {
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        builder.params(formParams);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("TAG", "onError:" + e.getMessage());
                // Any network failure ends both the pull-to-refresh and the load-more indicators.
                mAutoRefreshLayout.onRefreshComplete();
                mAutoRefreshLayout.onLoadMoreError();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("TAG", "onResponse:" + response);
                // The refresh indicator is stopped before parsing, so it ends on success, server
                // error and parse failure alike.
                mAutoRefreshLayout.onRefreshComplete();
                try {
                    JSONObject object = new JSONObject(response);
                    String code = object.optString("code");
                    String msg = object.optString("msg");
                    String unreadNumber = object.optString("unreadReferrerCount");//返牌未读消息
                    // A missing or non-numeric code (optString gives "") throws
                    // NumberFormatException, which the catch below reports as a parse failure.
                    if (Integer.parseInt(code) == 100) {
                        switch (requestCode) {
                            case FIND_MESSAGE_LIST_CODE://消息解析
                                // The page advances before parsing, so it still advances even if
                                // the message list parses to null.
                                mPage++;
                                templetList.clear();
                                // optInt returns -1 when the count is absent or not numeric, and
                                // then no unread entry is added; otherwise the raw string is
                                // wrapped, e.g. "3".
                                if (object.optInt("unreadReferrerCount", -1) < 0) {
                                } else {
                                    TempletEntity entity = new TempletEntity(1, 9, unreadNumber);
                                    templetList.add(entity);
                                }
                                List<MessageInfo> parseUserMessage = ParseAccountUtil.parseUserMessage(object);
                                updateState(parseUserMessage);
                                break;
                            case DELETE_ALL_MESSAGE_CODE://清除所有消息消息
                                // The "mine" flag lets this activity's receiver skip the
                                // broadcast, while other receivers refresh.
                                Intent intent = new Intent();
                                intent.putExtra("flag", "mine");
                                intent.setAction("com.wellanex.flow.message_deleted");
                                LocalBroadcastManager.getInstance(MessageActivity.this).sendBroadcast(intent);
                                datas.clear();
                                mAutoRefreshLayout.notifyDataSetChanged();
                                break;
                        }
                    } else {
                        // For any code other than 100 the server's msg text is shown as is.
                        ToastUtil.showToast(MessageActivity.this, msg);
                    }
                } catch (JSONException | NumberFormatException e) {
                    mAutoRefreshLayout.onLoadMoreError();
                    ToastUtil.showToast(MessageActivity.this, "解析数据失败");
                }
            }

            /**
             * 更新请求返回的结果数据
             */
            private void updateState(List<MessageInfo> _datas) {
                if (_datas != null) {
                    if (_datas.size() > 0) {
                        mAutoRefreshLayout.onLoadMoreSuccesse();
                    } else {
                        mAutoRefreshLayout.onLoadMoreFinish();
                    }
                    datas.addAll(_datas);
                    TempletEntity e = new TempletEntity(1, 6, datas);
                    templetList.add(e);
                    mAutoRefreshLayout.notifyDataSetChanged();
                } else {
                    mAutoRefreshLayout.onLoadMoreError();
                    ToastUtil.showToast(MessageActivity.this, "解析数据失败");
                }
            }
        });
    }
    private BroadcastReceiver mBancardChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String flag = intent.getStringExtra("flag");
            // The action is non-null here because the filter matched it; broadcasts flagged "mine"
            // come from this activity's own delete and are skipped.
            if (action.equals("com.wellanex.flow.message_deleted") && !"mine".equals(flag)) {
                datas.clear();
                mPage = 1;
                requestData(FIND_MESSAGE_LIST_CODE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast so the receiver does not outlive the activity.
        mBroadcastManager.unregisterReceiver(mBancardChangeReceiver);
    }

}
