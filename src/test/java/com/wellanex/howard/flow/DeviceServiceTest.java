/*
 * Runs the help center's device return and exchange flows: apply with a description, enter the
 * courier and tracking number, then see the state screen. The same help-center entry opens a
 * different screen as a request moves on. With no request it opens the form, after applying it
 * opens the express form, and after shipping it opens the state screen. Requests are checked in
 * the backend's deviceReturns and deviceSwops arrays, and the last test checks who may apply and
 * how often.
 */
package com.wellanex.howard.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.DeviceExchangeActivity;
import com.wellanex.howard.activity.DeviceExchangeStateActivity;
import com.wellanex.howard.activity.DeviceReturnActivity;
import com.wellanex.howard.activity.DeviceReturnStateActivity;
import com.wellanex.howard.activity.ExchangeRecordActivity;
import com.wellanex.howard.activity.ExpressNumberActivity;
import com.wellanex.howard.activity.HelpCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Returning and exchanging a MiFi device from the help center: 610 → 620 → 600. */
public class DeviceServiceTest extends FlowTest {

    /**
     * Fills both courier fields and submits. An empty company string exercises the missing-company
     * check.
     */
    private static void sendBack(ExpressNumberActivity express, String firm, String number) {
        type(express, R.id.et_express_company, firm);
        type(express, R.id.et_express_number, number);
        click(express, R.id.tv_submit);
    }

    @Test
    public void returnADevice() {
        login("13800000001");
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        click(help, R.id.device_return_layout);
        DeviceReturnActivity apply = next(DeviceReturnActivity.class);
        click(apply, R.id.tv_return);
        // Submitting without a description is refused.
        assertEquals("请填写您的问题描述", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.et_return_content, "信号差");
        click(apply, R.id.tv_return);
        next(ExpressNumberActivity.class);
        // Tapping the return entry again skips the form and opens the express screen, because a
        // request is already submitted.
        click(help, R.id.device_return_layout);
        ExpressNumberActivity express = next(ExpressNumberActivity.class);
        assertTrue(texts(express).contains("退货申请已提交"));
        // The company is checked even when a tracking number is given.
        sendBack(express, "", "SF123");
        assertEquals("请输入快递公司", ShadowToast.getTextOfLatestToast());
        sendBack(express, "顺丰", "SF123");
        DeviceReturnStateActivity state = next(DeviceReturnStateActivity.class);
        // Only the leading "20" of the send time is checked, because the time is set when the
        // parcel is sent.
        waitFor(() -> texts(state).contains("快递公司： | 顺丰 | 寄出时间： | 20"));
        assertTrue(texts(state).contains("快递单号： | SF123 | 商家收货 | 等待商家确认收货"));
        JSONObject request = backend.data.getJSONArray("deviceReturns").getJSONObject(0);
        assertEquals("信号差", request.getString("issueDesc"));
        assertEquals("SF123", request.getString("expressNo"));
        // A third tap after shipping goes straight to the state screen.
        click(help, R.id.device_return_layout);
        assertTrue(texts(next(DeviceReturnStateActivity.class)).contains("SF123"));
    }

    @Test
    public void exchangeADeviceAndSeeTheRecords() {
        login("13800000001");
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        click(help, R.id.trouble_maintain_layout);
        DeviceExchangeActivity apply = next(DeviceExchangeActivity.class);
        type(apply, R.id.et_exchange_content, "无法充电");
        click(apply, R.id.tv_exchange);
        ExpressNumberActivity express = next(ExpressNumberActivity.class);
        assertTrue(texts(express).contains("换货申请已提交"));
        sendBack(express, "顺丰", "SF456");
        DeviceExchangeStateActivity state = next(DeviceExchangeStateActivity.class);
        waitFor(() -> texts(state).contains("快递单号： | SF456 | 商家收货 | 等待商家确认收货"));
        click(help, R.id.trouble_maintain_layout);
        assertTrue(texts(next(DeviceExchangeStateActivity.class)).contains("SF456"));
        // The apply screen's right title opens the exchange records.
        click(apply, R.id.right_title_tv);
        ExchangeRecordActivity records = next(ExchangeRecordActivity.class);
        waitFor(() -> texts(records).contains("无法充电"));
        // The new in-progress request is listed before an earlier completed one.
        assertTrue(texts(records).matches(".*状态: 处理中 \\| 无法充电 .*状态: 已完成 \\| 无法开机"));
    }

    @Test
    public void onlyAnOwnerOfADeviceMayApplyAndOnlyOnce() {
        login("13800000002");
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        click(help, R.id.trouble_maintain_layout);
        DeviceExchangeActivity apply = next(DeviceExchangeActivity.class);
        type(apply, R.id.et_exchange_content, "坏了");
        click(apply, R.id.tv_exchange);
        // User 2 owns no device, so the request is refused.
        waitToast("您还没有MiFi设备");
        login("13800000001");
        DeviceExchangeActivity first = Robolectric.buildActivity(DeviceExchangeActivity.class).setup().get();
        type(first, R.id.et_exchange_content, "坏了");
        click(first, R.id.tv_exchange);
        next(ExpressNumberActivity.class);
        DeviceExchangeActivity again = Robolectric.buildActivity(DeviceExchangeActivity.class).setup().get();
        type(again, R.id.et_exchange_content, "又坏了");
        click(again, R.id.tv_exchange);
        // A second request is refused while one is still in progress.
        waitToast("您已有进行中的换货申请");
        // The refused attempts add nothing, so the array holds two entries.
        assertEquals(2, backend.data.getJSONArray("deviceSwops").size());
    }
}
