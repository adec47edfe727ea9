/*
 * Places orders through the flow-card and device order screens and checks what the backend stores
 * and what the order list shows. Payment goes through PayTask.cashier. Left as it is, a payment
 * ends in the cancel toast. The device test swaps in a function that marks the order paid on the
 * backend and returns a success status, then restores the old one in finally so later tests see
 * the default.
 */
package com.wellanex.howard.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.R;
import com.alipay.sdk.app.PayTask;
import com.wellanex.howard.activity.DeviceOrderActivity;
import com.wellanex.howard.activity.InfoPerfectSuccessActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.WantMifiDeviceActivity;
import com.wellanex.howard.activity.WantFlowcardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Ordering a flow card or a MiFi device, and my orders. */
public class FlowOrderTest extends FlowTest {

    @Test
    public void orderAFlowCardWithTheDevice() throws Exception {
        login("13800000001");
        WantFlowcardActivity want = Robolectric.buildActivity(WantFlowcardActivity.class).setup().get();
        TextView total = want.findViewById(R.id.tv_total_money);
        // The total is filled in only after the backend reply, so wait for text before reading it.
        waitFor(() -> total.getText().length() > 0);
        assertTrue(texts(want).contains("月包3G | 年包40G | 选择充值金额 | 充值50元 | 充值100元"));
        assertEquals("合计总付：100.0元", total.getText().toString());
        click(want, R.id.register_layout);
        // Ordering without a delivery address is refused.
        assertEquals("请添加收货地址哦", ShadowToast.getTextOfLatestToast());
        click(want, R.id.device_layout);
        // Adding the device raises the total from 100.0 to 299.0.
        assertEquals("合计总付：299.0元", total.getText().toString());
        // The second grid item is the choice stored below as specId 502.
        click(((GridView) want.findViewById(R.id.gridlist)).getChildAt(1));
        click(want, R.id.add_address_layout);
        pickAddress(want, 0);
        assertTrue(texts(want).contains("科技园1号"));
        click(want, R.id.register_layout);
        click(popup().findViewById(R.id.tv_ok));
        waitToast("支付取消");
        JSONObject order = backend.data.getJSONArray("orders").getJSONObject(0);
        // The fields are joined with "|" for a single check: the order is stored at 299.00 with
        // status 0, because the payment was cancelled.
        assertEquals("flowcard|502|2|601|1|299.00|0", order.getString("kind") + "|" + order.getString("specId") + "|"
                + order.getString("priceId") + "|" + order.getString("deviceId") + "|" + order.getString("addressId") + "|"
                + order.getString("amount") + "|" + order.getIntValue("orderStatus"));

        DeviceOrderActivity orders = Robolectric.buildActivity(DeviceOrderActivity.class).setup().get();
        waitFor(() -> texts(orders).contains("待支付 | 流量卡年包40G 充值100元 + MiFi随身WiFi"));
    }

    @Test
    public void orderAMifiDevicePaidByTheTestCashier() {
        // Opening the device screen logged out closes it and goes to login.
        assertTrue(Robolectric.buildActivity(WantMifiDeviceActivity.class).setup().get().isFinishing());
        next(LoginActivity.class);
        login("13800000001");
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        PayTask.Cashier unpaid = PayTask.cashier;
        PayTask.cashier = orderInfo -> {
            // Takes the text from index 13 up to the first '&' as the order key, so the order
            // string must put exactly 13 characters before that value.
            backend.markPaid(orderInfo.substring(13, orderInfo.indexOf('&')));
            return paid;
        };
        try {
            WantMifiDeviceActivity want = Robolectric.buildActivity(WantMifiDeviceActivity.class,
                    new Intent().putExtra("specType", 6)).setup().get();
            waitFor(() -> texts(want).contains("押金199元"));
            assertTrue(texts(want).startsWith("我要设备"));
            click(want, R.id.add_address_layout);
            pickAddress(want, 0);
            click(want, R.id.register_layout);
            click(popup().findViewById(R.id.tv_ok));
            assertTrue(texts(next(InfoPerfectSuccessActivity.class)).contains("设备订单已支付成功"));
        } finally {
            PayTask.cashier = unpaid;
        }
        // Payment gives user 1 a newly generated mifiId of MF followed by digits, not the fixed
        // MF20250001.
        assertTrue(flowOf("1").getString("mifiId").matches("MF\\d+") && !flowOf("1").getString("mifiId").equals("MF20250001"));
        DeviceOrderActivity orders = Robolectric.buildActivity(DeviceOrderActivity.class).setup().get();
        waitFor(() -> texts(orders).contains("已支付 | MiFi随身WiFi"));
    }

    @Test
    public void myOrdersEmpty() {
        login("13800000002");
        DeviceOrderActivity orders = Robolectric.buildActivity(DeviceOrderActivity.class).setup().get();
        // User 2 has no orders, so the empty-list view shows.
        waitFor(() -> orders.findViewById(R.id.tv_no_order).getVisibility() == View.VISIBLE);
    }
}
