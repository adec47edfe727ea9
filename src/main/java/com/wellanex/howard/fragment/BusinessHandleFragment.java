/*
 * Shows a grid of flow-package types handed in through the fragment arguments. Picking a cell
 * marks it as the only selected item, fills four text views with its spec name, details and rule,
 * and reports the position to the hosting MineOverlyingActivity. Tapping the detail row asks that
 * activity to switch to its detail page. Fragments should come from newInstance so that initView
 * can read the list back from the bundle.
 */
package com.wellanex.howard.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.MineOverlyingActivity;
import com.wellanex.howard.adapter.FlowPackageAdapter;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.bean.flow.FlowHandleInfo;
import com.wellanex.howard.view.IGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessHandleFragment extends BaseFragment {

    public static final String BUNDLE_FLOWTYPE = "flowtype";
    public FlowPackageAdapter adapter;
    private IGridView gridView;
    private List<FlowHandleInfo.FlowTypeBean> mDatas = new ArrayList<>();
    private TextView flow_overlying_tv, overlying_contains_tv, start_rule_tv, start_area_tv;
    private LinearLayout read_detail_layout;
    /**
     * Index of the currently selected item. It starts at 0, so a first click on item 0 does not
     * clear the other flags or refresh the adapter.
     */
    private int selectedPosition = 0;
    private MineOverlyingActivity activity;

    @Override
    protected View initView() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            // The cast is unchecked. Without arguments, mDatas stays the empty list created at the
            // field.
            mDatas = (List<FlowHandleInfo.FlowTypeBean>) bundle.getSerializable(BUNDLE_FLOWTYPE);
        }
        // The host must be a MineOverlyingActivity, or this cast throws ClassCastException.
        activity = (MineOverlyingActivity) getActivity();
        View view = View.inflate(getActivity(), R.layout.mine_business_handle_fragment, null);
        gridView = view.findViewById(R.id.gridlist);
        flow_overlying_tv = view.findViewById(R.id.flow_overlying_tv);
        overlying_contains_tv = view.findViewById(R.id.overlying_contains_tv);
        start_rule_tv = view.findViewById(R.id.start_rule_tv);
        start_area_tv = view.findViewById(R.id.start_area_tv);
        read_detail_layout = view.findViewById(R.id.read_detail_layout);
        read_detail_layout.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new FlowPackageAdapter(getActivity(), mDatas, new MyFlowPackageListener());
        gridView.setAdapter(adapter);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.read_detail_layout:
                activity.setSelectedDetailPage();
                break;
        }
    }

    /**
     * Only an empty list is guarded against, so the position must be below mDatas.size(). The area
     * text is the same constant for every item.
     */
    public void setFSelectedFlowType(int selectedPosition) {
        if (mDatas.size() > 0) {
            flow_overlying_tv.setText(mDatas.get(selectedPosition).getSpecName());
            overlying_contains_tv.setText(mDatas.get(selectedPosition).getSpecDetails());
            start_rule_tv.setText(mDatas.get(selectedPosition).getSpecRule());
            start_area_tv.setText("全国");
        }
    }

    public static BusinessHandleFragment newInstance(List<FlowHandleInfo.FlowTypeBean> mDatas) {
        Bundle bundle = new Bundle();
        // The cast needs a list that is itself Serializable, such as an ArrayList, or it throws
        // ClassCastException.
        bundle.putSerializable(BUNDLE_FLOWTYPE, (Serializable) mDatas);
        BusinessHandleFragment fragment = new BusinessHandleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getPageTitle() {
        return "业务办理";
    }

    class MyFlowPackageListener implements FlowPackageAdapter.OnSelectOverlyingListener {
        @Override
        public void onItemClick(int position, View view) {
            // The clicked item is set selected even when it already is. The other items are
            // cleared and the grid redrawn only when the position changes. Example: with
            // selectedPosition 0, clicking 2 clears every item but 2, refreshes the adapter and
            // stores 2. Clicking 2 again only refreshes the texts and notifies the activity.
            mDatas.get(position).setSelected(true);
            if (position != selectedPosition) {
                for (int i = 0; i < mDatas.size(); i++) {
                    if (i != position) {
                        mDatas.get(i).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
                selectedPosition = position;
            }
            setFSelectedFlowType(selectedPosition);
            activity.setSelectedPosition(selectedPosition);
        }
    }
}
