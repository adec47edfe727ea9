/*
 * Shows a paged list of one message type for the logged-in user and lets the user clear them all
 * at once. initData loads the stored login info and registers a local broadcast receiver;
 * initWidget then builds the views and requests page 1. requestData fills the shared params map
 * and URL for a request code, and requestServer posts them. The callback either merges the parsed
 * page into mDatas through updateState or, after a clear, empties the list and broadcasts the
 * deletion. mPage holds the next page to fetch and is reset to 1 by pull-to-refresh and by
 * deletion broadcasts from other screens.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.RefereeMessageAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MessageInfo;
import com.wellanex.howard.jsonparse.ParseAccountUtil;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐人消息列表页
 */

public class RefereeMessagesActivity extends BaseActivity {
    /**
     * Request codes travel from requestData through requestServer so the one shared callback knows
     * which kind of response it is handling.
     */
    private static final int DELETE_ALL_REFEREE_MESSAGE_CODE = 0x00;
    private static final int FIND_REFEREE_MESSAGE_LIST_CODE = 0x01;
    private RefereeMessageAdapter adapter;
    private ImageView image_back;
    private TextView center_title_tv;
    private TextView right_title_tv;
    private LocalBroadcastManager mBroadcastManager;
    private Intent intent;
    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    /**
     * Reused for every request and cleared at the start of each requestData, so keys from one
     * request kind never carry into the other.
     */
    private Map<String, String> params = new HashMap<>();
    private AutoRefreshLayout mAutoRefreshLayout;
    private TextView tv_error;
    /**
     * The adapter is built on this same list, so changes here appear after notifyDataSetChanged.
     */
    private List<MessageInfo> mDatas = new ArrayList<>();
    /**
     * Next page to request; updateState advances it after every non-null parsed page, including an
     * empty one.
     */
    private int mPage = 1;
    /**
     * Reloads from page 1 when a deletion broadcast arrives. Broadcasts flagged "mine" come from
     * this activity's own clear-all, which has already emptied the list, so they are ignored.
     */
    private BroadcastReceiver mBancardChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String flag = intent.getStringExtra("flag");
            if (action.equals("com.wellanex.flow.message_deleted")) {
                if (!"mine".equals(flag)) {
                    mDatas.clear();
                    mPage = 1;
                    requestData(FIND_REFEREE_MESSAGE_LIST_CODE);
                }
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_referee_message_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);
        // requestData reads the user id and token from this object, so it must be loaded before
        // initWidget sends the first request.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // First load runs with mPage still at 1, so updateState replaces rather than appends.
        requestData(FIND_REFEREE_MESSAGE_LIST_CODE);
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        tv_error = (TextView) findViewById(R.id.tv_error);

        mAutoRefreshLayout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);

        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        center_title_tv.setText("推荐人消息");
        right_title_tv.setText("一键清除");
        right_title_tv.setVisibility(View.VISIBLE);
        mAutoRefreshLayout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        adapter = new RefereeMessageAdapter(this, mDatas);

        // Converts one dp of spacing to pixels, for example 2 px on a screen with density 2.0.
        mAutoRefreshLayout.setItemSpacing(dip2px(this, 1));
        mAutoRefreshLayout.setAdapter(adapter);
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                // Resetting the page makes updateState clear the old items before adding the fresh
                // first page; load-more keeps mPage and appends the following page.
                mPage = 1;
                requestData(FIND_REFEREE_MESSAGE_LIST_CODE);
            }

            @Override
            public void onLoadMore() {
                requestData(FIND_REFEREE_MESSAGE_LIST_CODE);
            }
        });
        adapter.setOnMyItemClickListener(new RefereeMessageAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // One Intent field is reused for every click; the "messageInfo" extra is
                // overwritten each time with the tapped item.
                intent.setClass(RefereeMessagesActivity.this, SystemMsgDetailActivity.class);
                intent.putExtra("messageInfo", (Serializable) mDatas.get(position));
                startActivity(intent);
            }
        });
    }

    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wellanex.flow.message_deleted");
        mBroadcastManager.registerReceiver(mBancardChangeReceiver, filter);
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates, so 1.5 dp at
     * density 1.5 gives 2.25 and then 2.
     */
    public static int dip2px(Context ctx, float dpValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, ctx.getResources().getDisplayMetrics()));
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.right_title_tv:
                // The clear-all request is sent only when items are shown; with an empty list a
                // toast appears instead.
                if (mDatas.size() > 0) {
                    requestData(DELETE_ALL_REFEREE_MESSAGE_CODE);
                } else {
                    ToastUtil.showToast(RefereeMessagesActivity.this, "暂无消息");
                }
                break;
        }
    }

    /**
     * Both request kinds send user id, token and msgType "5". Listing adds the current page
     * number; clearing adds onekeyFlag "Y" and switches to the delete URL.
     */
    public void requestData(int code) {
        params.clear();
        String url = "https://api.example/app/appAccount/findUserMsg";
        switch (code) {
            case DELETE_ALL_REFEREE_MESSAGE_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                params.put("onekeyFlag", "Y");
                params.put("msgType", "5");
                url = "https://api.example/app/appAccount/deleteUserMsg";
                break;
            case FIND_REFEREE_MESSAGE_LIST_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                params.put("page", mPage + "");
                params.put("msgType", "5");
                break;
        }
        requestServer(url, params, code);
    }

    public void requestServer(String url, Map<String, String> params, final int CODE) {
        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(RefereeMessagesActivity.class.getSimpleName(), "onError:" + e.getMessage());
                // The error path cannot tell whether a refresh or a load-more started the request,
                // so it ends both indicators.
                mAutoRefreshLayout.onRefreshComplete();
                mAutoRefreshLayout.onLoadMoreError();
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(RefereeMessagesActivity.class.getSimpleName(), "onResponse:" + response);
                // The refresh indicator stops before parsing, so it ends even when parsing throws.
                mAutoRefreshLayout.onRefreshComplete();
                try {
                    JSONObject json = new JSONObject(response);
                    String code = json.optString("code");
                    String msg = json.optString("msg");
                    // A missing or non-numeric code field makes parseInt throw
                    // NumberFormatException, which lands in the parse-failure toast below; any
                    // numeric code other than 100 shows the server's msg.
                    if (Integer.parseInt(code) == 100) {
                        if (CODE == FIND_REFEREE_MESSAGE_LIST_CODE) {
                            updateState(ParseAccountUtil.parseUserMessage(json));
                        } else if (CODE == DELETE_ALL_REFEREE_MESSAGE_CODE) {

                            // The "mine" flag lets this activity's own receiver skip a reload,
                            // while other listeners for the same action can still refresh.
                            Intent intent = new Intent();
                            intent.putExtra("flag", "mine");
                            intent.setAction("com.wellanex.flow.message_deleted");
                            LocalBroadcastManager.getInstance(RefereeMessagesActivity.this).sendBroadcast(intent);

                            mDatas.clear();
                            mAutoRefreshLayout.notifyDataSetChanged();
                            // After a clear, the list is hidden and the empty-state text is shown
                            // in its place.
                            mAutoRefreshLayout.setVisibility(View.GONE);
                            tv_error.setVisibility(View.VISIBLE);
                            tv_error.setText("暂无推荐人消息");
                        }
                    } else {
                        ToastUtil.showToast(RefereeMessagesActivity.this, msg);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(RefereeMessagesActivity.this, "解析数据失败");
                }
            }

            // A non-empty page shows the list and reports load-more success, clearing old items
            // first when it is page 1. An empty page 1 shows the empty-state text; an empty later
            // page reports that loading has finished. In every non-null case mPage then advances
            // and the items are appended. Example: with mPage 1 and 10 items, the list is cleared,
            // 10 items are added and mPage becomes 2. An empty load-more after that calls
            // onLoadMoreFinish and mPage becomes 3.
            private void updateState(List<MessageInfo> messageInfos) {
                if (messageInfos != null) {
                    if (messageInfos.size() > 0) {
                        if (mPage == 1) {
                            mDatas.clear();
                        }
                        tv_error.setVisibility(View.GONE);
                        mAutoRefreshLayout.setVisibility(View.VISIBLE);
                        mAutoRefreshLayout.onLoadMoreSuccesse();
                    } else {
                        if (mPage == 1) {
                            tv_error.setVisibility(View.VISIBLE);
                            mAutoRefreshLayout.setVisibility(View.GONE);
                            tv_error.setText("暂无推荐人消息");
                        } else {
                            tv_error.setVisibility(View.GONE);
                            mAutoRefreshLayout.setVisibility(View.VISIBLE);
                            mAutoRefreshLayout.onLoadMoreFinish();
                        }
                    }
                    mPage++;
                    mDatas.addAll(messageInfos);
                    mAutoRefreshLayout.notifyDataSetChanged();
                } else {
                    // A null result leaves mPage unchanged, so the next load-more asks for the
                    // same page again.
                    mAutoRefreshLayout.onLoadMoreError();
                    ToastUtil.showToast(RefereeMessagesActivity.this, "解析数据失败");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initData so no broadcasts reach this activity
        // after it is destroyed.
        mBroadcastManager.unregisterReceiver(mBancardChangeReceiver);
    }
}
