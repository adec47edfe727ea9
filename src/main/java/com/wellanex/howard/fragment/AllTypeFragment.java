/*
 * Shows a category menu beside a paged pull-to-refresh list and opens a detail screen when an item
 * is tapped. initData asks the server for the category list. refreshMenuData then puts two fixed
 * entries in front and requests the first page for the selected entry. Menu taps and pulls call
 * requestData, which fills the shared mParams and hands off to requestServer. The response is
 * parsed by request code into typeInfo, allTypeInfo or willOpenInfo, and refreshData merges it
 * into shopBeanLists. mPage and selectedPosition are shared by all these paths, so each request
 * reads the state left by the previous one.
 */
package com.wellanex.howard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MyOpenDetailActivity;
import com.wellanex.howard.adapter.ShopListAdapter;
import com.wellanex.howard.adapter.TypeMenuAdapter;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.bean.AllTypeParent;
import com.wellanex.howard.bean.TypeInfo;
import com.wellanex.howard.bean.WillOpenInfo;
import com.wellanex.howard.bean.flow.AllTypeInfo;
import com.wellanex.howard.callback.DrawDetailMoveTopListener;
import com.wellanex.howard.callback.ListItemClickListener;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 全部分类界面
 */

public class AllTypeFragment extends BaseFragment {


    private TextView center_title_tv;
    private ImageView image_back, go_to_top;

    /**
     * Wraps mPullLv; its mode decides whether pulling up may load another page.
     */
    private PullToRefreshListView postPullListView;
    /**
     * mPullLv is the inner ListView of postPullListView, taken in initShopListView; menuListView
     * shows typeMenuLists.
     */
    private ListView mPullLv, menuListView;

    //请求参数
    private Map<String, String> mParams = new ArrayMap<>();
    //实体类
    private TypeInfo typeInfo;
    /**
     * Last parsed category page; refreshData reads it for TARGET_TYPE_INFO_CODE.
     */
    private AllTypeInfo allTypeInfo;

    /**
     * Last parsed will-open page; refreshData reads it for WILL_OPEN_INFO_CODE.
     */
    private WillOpenInfo willOpenInfo;

    /**
     * 类型菜单数据List
     */
    private List<TypeInfo.DataBean> typeMenuLists = new ArrayList<>();
    /**
     * Holds the same list object that refreshMenuData later clears and refills.
     */
    private TypeMenuAdapter typeMenuAdapter;
    /**
     * 主界面数据List
     */
    private List<AllTypeParent> shopBeanLists = new ArrayList<>();
    /**
     * Shows shopBeanLists, which mixes both bean kinds, each tagged through setShowType in
     * refreshData.
     */
    private ShopListAdapter shopListAdapter;
    /**
     * 选择类型菜单的标识
     */
    private int selectedPosition = 0;

    /**
     * Sent as vo.typeId. It is empty for the two fixed menu entries, whose ids are negative.
     */
    private String typeId = "";
    /**
     * Next page to request, starting at 1. refreshData increments it after each non-empty page, so
     * a pull-up fetches the following page.
     */
    private int mPage = 1;

    /**
     * Request codes choose the URL and parameters in requestData and the parsing branch in
     * requestServer.
     */
    private static final int ALL_TYPE_MENU_CODE = 1;
    private static final int TARGET_TYPE_INFO_CODE = 2;

    private static final int WILL_OPEN_INFO_CODE = 3;

/***************************************************头函数**********************************************************************/

    @Override
    protected View initView() {
        // center_title_tv is assigned here, so getPageTitle only works after initView has run.
        View view = View.inflate(getActivity(), R.layout.all_type_main_fragment, null);
        image_back = view.findViewById(R.id.image_back);
        center_title_tv = view.findViewById(R.id.center_title_tv);
        menuListView = view.findViewById(R.id.type_menu_lv);
        postPullListView = view.findViewById(R.id.post_pull_list);
        go_to_top = view.findViewById(R.id.go_to_top);
        // The fragment itself is passed as the listener; widgetClick holds the case for this id.
        go_to_top.setOnClickListener(this);

        image_back.setVisibility(View.GONE);
        center_title_tv.setText("全部分类");

        // Adapters are created here, before initData fills any list.
        initWidget();
        return view;
    }

    @Override
    public String getPageTitle() {
        // Returns the title text set in initView.
        return center_title_tv.getText().toString();
    }

    private void initWidget() {
        initMenuListView();
        initShopListView();
    }

    /**
     * 设置类型菜单布局
     */
    private void initMenuListView() {
        typeMenuAdapter = new TypeMenuAdapter(getActivity(), typeMenuLists, R.layout.all_type_menu_item);
        menuListView.setAdapter(typeMenuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //如果不是当前item
                if (position != selectedPosition) {
                    // A new category starts again at page 1, so refreshData clears the old items
                    // before adding.
                    mPage = 1;
                    selectedPosition = position;
                    typeMenuAdapter.setSelectPosition(selectedPosition);
                    //获取选中的item相对应的类型id
                    int id1 = typeMenuLists.get(position).getId();
                    // Negative ids belong to the fixed entries and become an empty typeId; for
                    // example id 5 becomes "5", and id -1 becomes "".
                    typeId = id1 < 0 ? "" : id1 + "";
                    //当选中“即将开奖”时，刷新即将开奖选项
                    if (id1 == -2) {
                        // -2 is the fixed entry that refreshMenuData adds first.
                        requestData(WILL_OPEN_INFO_CODE);
                    } else {
                        // Every other entry, including -1, loads a category page using typeId.
                        requestData(TARGET_TYPE_INFO_CODE);
                    }
                }
            }
        });
    }

    private void initShopListView() {
        mPullLv = postPullListView.getRefreshableView();
        // BOTH allows a pull-down reload and a pull-up for the next page; refreshData narrows this
        // to PULL_FROM_START when a page comes back empty.
        postPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        shopListAdapter = new ShopListAdapter(getActivity(), shopBeanLists, R.layout.all_type_shop_item, postPullListView);
        shopListAdapter.setLineShow(true);
        mPullLv.setAdapter(shopListAdapter);
        // The adapter reports a visibility value, which is applied to the back-to-top button.
        shopListAdapter.setMoveToListener(new DrawDetailMoveTopListener() {
            @Override
            public void isVisible(int visibility) {
                go_to_top.setVisibility(visibility);
            }
        });
        postPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads from page 1, and refreshData then clears the list before
                // adding.
                mPage = 1;
                // After refreshMenuData, index 0 always holds the -2 entry, so position 0 maps to
                // the will-open request.
                if (selectedPosition == 0) {
                    requestData(WILL_OPEN_INFO_CODE);
                } else {
                    requestData(TARGET_TYPE_INFO_CODE);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up keeps mPage, which already points one past the last page that had
                // items.
                if (selectedPosition == 0) {
                    requestData(WILL_OPEN_INFO_CODE);
                } else {
                    requestData(TARGET_TYPE_INFO_CODE);
                }
            }
        });

        shopListAdapter.setListItemClickListener(new ListItemClickListener<AllTypeParent>() {
            @Override
            public void onItemClick(AllTypeParent allTypeParent) {
                // The item is one of two bean types; both carry an activity with an id and a
                // commodity id. Any other type is ignored.
                if (allTypeParent instanceof AllTypeInfo.DataBean) {
                    AllTypeInfo.DataBean dataBean = (AllTypeInfo.DataBean) allTypeParent;
                    toDrawDetailActivity(dataBean.getActivity().getId(), dataBean.getActivity().getCommodityId());
                } else if (allTypeParent instanceof WillOpenInfo.DataBean) {
                    WillOpenInfo.DataBean dataBean = (WillOpenInfo.DataBean) allTypeParent;
                    toDrawDetailActivity(dataBean.getActivity().getId(), dataBean.getActivity().getCommodityId());
                }
            }
        });
    }

    private void toDrawDetailActivity(int activityId, int commodityId) {
        Intent intent = new Intent(getActivity(), MyOpenDetailActivity.class);
        Bundle bundle = new Bundle();
        // The detail screen reads the ids under the keys activityId and commodityId.
        bundle.putInt("activityId", activityId);
        bundle.putInt("commodityId", commodityId);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @Override
    protected void initData() {
        // Starts the chain: the menu response leads to refreshMenuData, which then requests the
        // first list page.
        requestData(ALL_TYPE_MENU_CODE);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_top://点击返回顶部
                // Jumps the inner list back to its first row.
                mPullLv.setSelection(0);
                break;
        }
    }
/*****************************************************核心函数****************************************************************/

    private void refreshMenuData() {
        // A missing or empty category list leaves the menu unchanged and requests no items.
        if (typeInfo.getData() != null && typeInfo.getData().size() > 0) {
            typeMenuLists.clear();
            // The two fixed entries come first, so server categories start at index 2.
            typeMenuLists.add(new TypeInfo.DataBean("", -2, "即将开奖", 0,0));
            typeMenuLists.add(new TypeInfo.DataBean("", -1, "精选", 1,0));
            typeMenuLists.addAll(typeInfo.getData());
            // selectedPosition is kept, so after a reload the same index stays selected and its
            // items are requested.
            typeMenuAdapter.setSelectPosition(selectedPosition);
            if (typeMenuLists.get(selectedPosition).getId() == -2) {
                requestData(WILL_OPEN_INFO_CODE);
            } else {
                requestData(TARGET_TYPE_INFO_CODE);
            }
        }
    }

    private void refreshData(int requestCode) {
        // Page 1 means a fresh load. The old items are dropped, and pull-up is allowed again in
        // case an earlier empty page turned it off.
        if (mPage == 1) {
            postPullListView.setMode(PullToRefreshBase.Mode.BOTH);
            shopBeanLists.clear();
        }
        if (requestCode == TARGET_TYPE_INFO_CODE) {
            List<AllTypeInfo.DataBean> data = allTypeInfo.getData();
            if (data != null && data.size() > 0) {
                for (AllTypeInfo.DataBean dataBean : data) {
                    // Show type 1 marks category items and 2 marks will-open items inside the
                    // shared list.
                    dataBean.setShowType(1);
                }
                // Only a non-empty page advances mPage. For example, once page 1 returns items,
                // mPage is 2 and the next pull-up asks for page 2.
                mPage++;
                shopBeanLists.addAll(data);
            } else {
                // An empty page turns off pull-up, so no further pages are requested until a
                // pull-down.
                postPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else if (requestCode == WILL_OPEN_INFO_CODE) {
            List<WillOpenInfo.DataBean> data = willOpenInfo.getData();
            if (data != null && data.size() > 0) {
                for (WillOpenInfo.DataBean dataBean : data) {
                    dataBean.setShowType(2);
                }
                mPage++;
                shopBeanLists.addAll(data);
            } else {
                postPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
        // Notifies even when nothing was added, so a cleared page-1 list is shown as empty.
        shopListAdapter.notifyDataSetChanged();
    }

/*******************************************Server request*************************************************/

    private void requestData(int requestCode) {
        // mParams is reused by every request, so keys left over from the previous one are removed
        // first.
        mParams.clear();
        String url = "";
        switch (requestCode) {
            case ALL_TYPE_MENU_CODE:
                // The menu request sends no parameters.
                url = "http://www.backend.example/hydbWS/json/hydb/commodity_searchCommodityTypeList.ws";
                break;
            case TARGET_TYPE_INFO_CODE:
                mParams.put("vo.typeId", typeId);
                mParams.put("page", mPage + "");
                // Page size is fixed at 10 items per request.
                mParams.put("pageSize", "10");
                url = "http://www.backend.example/hydbWS/json/hydb/commodity_searchActivityList.ws";
                break;

            case WILL_OPEN_INFO_CODE:
                // The will-open request sends no typeId, only paging.
                mParams.put("page", mPage + "");
                mParams.put("pageSize", "10");
                url = "http://www.backend.example/hydbWS/json/hydb/commodity_searchOneWillTheLottery.ws";
                break;
        }
        requestServer(url, requestCode);
    }

    private void requestServer(String url, final int requestCode) {
        // Without a network, only the pull indicator is stopped: no dialog is shown and no request
        // is sent.
        if (!isNetwork(getActivity())) {
            postPullListView.onRefreshComplete();
            return;
        }
        // Both callbacks close this dialog.
        showProgressDialog("正在加载数据...");

        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(url);
        postFormBuilder.params(mParams).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(AllTypeFragment.class.getSimpleName(), "onError:" + e.getMessage());
                cancelProgressDialog();
                // On error, mPage and the list stay as they were, so the same page can be pulled
                // again.
                postPullListView.onRefreshComplete();
                ToastUtil.showToast("加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(AllTypeFragment.class.getSimpleName(), "onResponse:" + response);
                cancelProgressDialog();
                postPullListView.onRefreshComplete();
                try {
                    // A non-numeric status makes Integer.parseInt throw; the catch below handles
                    // it and shows the parse-failure toast.
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    // Status 0 is parsed into the bean for this request code. 97, 99 and 100 each
                    // show a message, and any other status is ignored.
                    if (requestCode == ALL_TYPE_MENU_CODE) {
                        if (Integer.parseInt(status) == 0) {
                            typeInfo = JSON.parseObject(response, TypeInfo.class);
                            if (typeInfo == null) {
                                ToastUtil.showToast(getContext(), "加载数据失败");
                                return;
                            }
                            // refreshMenuData goes on to send the first list request.
                            refreshMenuData();
                        } else if (Integer.parseInt(status) == 97) {
                            ToastUtil.showToast(getActivity(), "参数异常");
                        } else if (Integer.parseInt(status) == 99) {
                            ToastUtil.showToast(getActivity(), "暂无数据");
                        } else if (Integer.parseInt(status) == 100) {
                            ToastUtil.showToast(getContext(), "服务异常");
                        }
                    } else if (requestCode == TARGET_TYPE_INFO_CODE) {
                        if (Integer.parseInt(status) == 0) {
                            allTypeInfo = JSON.parseObject(response, AllTypeInfo.class);
                            if (allTypeInfo == null) {
                                ToastUtil.showToast(getContext(), "加载数据失败");
                                return;
                            }
                            refreshData(requestCode);
                        } else if (Integer.parseInt(status) == 97) {
                            ToastUtil.showToast(getActivity(), "参数异常");
                        } else if (Integer.parseInt(status) == 99) {
                            // For status 99 on page 1 the list is emptied; on a later page only
                            // pull-up is turned off, and the loaded items stay.
                            if (mPage == 1) {
                                shopBeanLists.clear();
                                shopListAdapter.notifyDataSetChanged();
                                ToastUtil.showToast(getContext(), "暂无数据");
                            } else {
                                postPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else if (Integer.parseInt(status) == 100) {
                            ToastUtil.showToast(getContext(), "服务异常");
                        }
                    } else if (requestCode == WILL_OPEN_INFO_CODE) {
                        if (Integer.parseInt(status) == 0) {
                            willOpenInfo = JSON.parseObject(response, WillOpenInfo.class);
                            if (willOpenInfo == null) {
                                ToastUtil.showToast(getActivity(), "加载数据失败");
                                return;
                            }
                            // Same merge as the category branch, using willOpenInfo and show type
                            // 2.
                            refreshData(requestCode);
                            OLog.d(AllTypeFragment.class.getSimpleName(), willOpenInfo.toString());
                        } else if (Integer.parseInt(status) == 97) {
                            ToastUtil.showToast(getActivity(), "参数异常");
                        } else if (Integer.parseInt(status) == 99) {
                            if (mPage == 1) {
                                shopBeanLists.clear();
                                shopListAdapter.notifyDataSetChanged();
                                ToastUtil.showToast(getContext(), "暂无数据");
                            } else {
                                postPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else if (Integer.parseInt(status) == 100) {
                            ToastUtil.showToast(getActivity(), "服务异常");
                        }
                    }
                } catch (Exception e) {
                    // Any JSON or number-format failure from the response handling ends up here.
                    e.printStackTrace();
                    ToastUtil.showToast("解析数据失败");
                }
            }
        });
    }
}
