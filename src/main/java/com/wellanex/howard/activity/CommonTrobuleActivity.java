/*
 * Shows a list of frequently asked questions fetched from the server, where tapping an item flips
 * its open flag and redraws the list. Loading starts in initWidget and again on each
 * pull-to-refresh, and the reply is parsed into TroubleInfo and handed to mHandler as a message.
 * The handler checks the server code, and on 100 copies the first inner list into datas, the list
 * the adapter was built on, then notifies the layout.
 */
package com.wellanex.howard.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.CommonTrobuleAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.bean.TroubleInfo;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 常见问题
 */
public class CommonTrobuleActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv;
    private AutoRefreshLayout autorefresh_layout;
    private CommonTrobuleAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, never replaced,
     * so the adapter keeps seeing the current items.
     */
    private List<TroubleInfo.ReturnInfoBean> datas = new ArrayList<TroubleInfo.ReturnInfoBean>();
    private TroubleInfo troubleInfo;

    /**
     * Local message codes for mHandler; PARSE_ERROR covers any exception thrown while parsing the
     * reply or sending the message.
     */
    private final static int REQUEST_SUCCESS = 1;
    private final static int REQUEST_FAIL = 0;
    private final static int PARSE_ERROR = 2;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case REQUEST_FAIL:
                    ToastUtil.showToast(CommonTrobuleActivity.this, "加载数据失败");
                    break;

                case REQUEST_SUCCESS:
                    // Runs for every parsed reply, before the code is checked.
                    autorefresh_layout.onLoadMoreSuccesse();
                    troubleInfo = (TroubleInfo) msg.obj;
                    if (troubleInfo.getCode() == 100) {
                        refreshData();
                    } else {
                        ToastUtil.showToast(CommonTrobuleActivity.this, troubleInfo.getMsg());
                    }
                    break;

                case PARSE_ERROR:
                    ToastUtil.showToast(CommonTrobuleActivity.this, "解析数据错误");
                    break;

                default:
                    break;
            }

        }
    };


    private void refreshData() {
        // getReturnInfo holds lists of items and only its first inner list is shown, e.g. [[a, b],
        // [c]] shows a and b; an empty outer list empties the page.
        List<TroubleInfo.ReturnInfoBean> returnInfo = troubleInfo.getReturnInfo().isEmpty()
                ? new ArrayList<TroubleInfo.ReturnInfoBean>() : troubleInfo.getReturnInfo().get(0);
        datas.clear();
        datas.addAll(returnInfo);
        autorefresh_layout.notifyDataSetChanged();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_help_activity);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // The first load is requested as soon as the views exist; later loads come from
        // pull-to-refresh.
        requestServer();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        center_title_tv.setText("常见问题");

        autorefresh_layout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 设置可刷新
        autorefresh_layout.setRefreshMode(AutoRefreshLayout.RefreshMode.PULL_FROM_START);

        adapter = new CommonTrobuleAdapter(this, datas);
        autorefresh_layout.setAdapter(adapter);

        // onLoadMore is left empty, so only pulling from the start triggers a request.
        autorefresh_layout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                requestServer();
            }

            @Override
            public void onLoadMore() {

            }
        });

        adapter.setOnMyItemClickListener(new CommonTrobuleAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Flips the tapped item's open flag in datas, then redraws the list so the change
                // can show.
                if (datas.get(position).isOpen()){
                    datas.get(position).setOpen(false);
                }else {
                    datas.get(position).setOpen(true);
                }
                autorefresh_layout.notifyDataSetChanged();
            }
        });
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    // 网络请求 获取问题
    private void requestServer() {
        // Posts with no parameters; a successful reply replaces the whole list, so repeated
        // refreshes don't duplicate items.
        OkHttpUtils.post().url("https://www.ppinfo.example/ppinfo/appVisit/getFaqMsg")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("TAG", "onError:" + e.getMessage());
                // Both the refresh and load-more indicators are reset on failure, and the toast
                // comes from mHandler.
                autorefresh_layout.onRefreshComplete();
                autorefresh_layout.onLoadMoreError();
                mHandler.sendEmptyMessage(REQUEST_FAIL);
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("TAG", "onResponse:" + response);
                autorefresh_layout.onRefreshComplete();

                try {
                    // Parsing uses fastjson; any exception here is sent as PARSE_ERROR, while a
                    // parsed result reaches mHandler as the message object.
                    TroubleInfo troubleInfo = JSON.parseObject(response, TroubleInfo.class);
                    Message message = mHandler.obtainMessage();
                    message.what = REQUEST_SUCCESS;
                    message.obj = troubleInfo;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(PARSE_ERROR);
                }
            }
        });
    }
}
