/*
 * Covers the recharge page opened from the 我的 tab: choosing a price, picking a coupon from the
 * sheet, and paying by red packet, by the app payment libraries or by web pages, including the
 * refusals. The payment libraries are reached through the static hooks PayTask.cashier and
 * WXAPIFactory.cashier. Tests swap in lambdas that answer a status or mark the order paid on the
 * backend, and the @After method puts the captured defaults back, so each test starts with unpaid
 * answers. Orders, bills and coupons are read straight from backend.data, and balances are read
 * through user().
 */
package com.wellanex.howard.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.DepositSuccessActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.PayActivity;
import com.wellanex.howard.activity.WalletBillActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** 小飞充值: price list, coupon sheet, each pay route; the pay stand-ins answer unpaid. */
public class DepositTest extends MoneyTest {

    /**
     * Captured when the class loads, before any test swaps the hooks, so these hold the default
     * cashiers to restore.
     */
    private static final PayTask.Cashier ALIPAY = PayTask.cashier;
    private static final WXAPIFactory.Cashier WECHAT = WXAPIFactory.cashier;

    /**
     * Cached for the test, so a second deposit() call reuses this main screen and its 我的 balances
     * can be checked after paying.
     */
    private MainActivity main;

    @After
    public void unpaid() {
        // Resets the static hooks after every test; without it a paying lambda would stay in force
        // for later tests.
        PayTask.cashier = ALIPAY;
        WXAPIFactory.cashier = WECHAT;
    }

    /** The recharge page as "我的" opens it (小飞余额), with its price list and pay methods loaded. */
    private DepositActivity deposit() {
        if (main == null) {
            main = mine();
        }
        click(main, R.id.xiaofei_balance_layout);
        DepositActivity deposit = next(DepositActivity.class);
        // Ready once the alipay row is visible and the price grid holds 4 items, so later clicks
        // act on loaded data.
        waitFor(() -> deposit.findViewById(R.id.alipay_layout).getVisibility() == View.VISIBLE
                && ((GridView) deposit.findViewById(R.id.gridlist)).getAdapter().getCount() == 4);
        return deposit;
    }

    private static void price(DepositActivity deposit, int position) {
        GridView grid = deposit.findViewById(R.id.gridlist);
        // Asks the adapter for a fresh view at that position and clicks it, rather than a laid-out
        // child of the grid; idle runs before returning so the choice takes effect.
        grid.getAdapter().getView(position, null, grid).performClick();
        idle();
    }

    private static JSONObject lastOrder() {
        // The last array entry is the most recent order; with no orders, size() - 1 is -1 and the
        // lookup throws.
        JSONArray orders = backend.data.getJSONArray("orders");
        return orders.getJSONObject(orders.size() - 1);
    }

    @Test
    public void redPacketPaysTheChosenPriceAndTheCouponAddsItsBonus() {
        DepositActivity deposit = deposit();
        // The red packet balance 20.00 and the default coupon are shown before anything is chosen.
        assertTrue(texts(deposit), texts(deposit).contains("余额 20.00 元 | ") && texts(deposit).contains("充值送5元券"));
        price(deposit, 0);
        click(deposit, R.id.coupon_layout);
        ListView coupons = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Clicks the coupon at position 1, which the page then names 充值送2元券.
        coupons.performItemClick(null, 1, 1);
        idle();
        assertEquals("充值送2元券", ((android.widget.TextView) deposit.findViewById(R.id.select_coupon_tv)).getText().toString());
        click(deposit, R.id.redpacket_layout);
        // With red packet chosen at price 0, paying needs no further page: the red packet goes
        // from 20 to 10 and the wallet from 50 to 62, which is the 10 paid plus the coupon's 2.
        click(deposit, R.id.deposit_layout);

        DepositSuccessActivity success = next(DepositSuccessActivity.class);
        assertEquals("充值成功 | 充值成功 | 充值账号 | 13800000001 | 实付金额 | 10元 | 到账金额 | +10元", texts(success));
        assertTrue(deposit.isFinishing());
        assertEquals(10.0, user().getDoubleValue("redPacket"), 0);
        assertEquals(62.0, user().getDoubleValue("wallet"), 0);
        // Only the coupon at index 1 is marked used, the row that was picked in the sheet.
        assertTrue(backend.data.getJSONArray("coupons").getJSONObject(1).getBooleanValue("used"));
        // The first stored bill carries the coupon's description, and the list below shows that
        // line above 红包充值.
        assertEquals("充值送2元券", backend.data.getJSONArray("bills").getJSONObject(0).getString("dealDesc"));
        // The cached main screen must come to show the wallet at 62.0 and the red packet at 10.0.
        waitFor(() -> texts(main).contains("62.0 | 小飞余额 | 10.0 | 红包余额"));
        // A second deposit() reuses the cached main screen and opens a new recharge page, whose
        // title link leads to the wallet bills.
        click(deposit(), R.id.right_title_tv);
        WalletBillActivity bills = next(WalletBillActivity.class);
        waitFor(() -> texts(bills).contains("红包充值"));
        assertTrue(texts(bills), texts(bills).matches("钱包账单 \\| 充值送2元券 \\| [-0-9: ]+ \\| ￥\\+2.00 \\| 红包充值 \\| [-0-9: ]+ \\| ￥\\+10.00"));
    }

    @Test
    public void alipayAndWechatAnswerUnpaidAndTheBalanceStays() {
        DepositActivity deposit = deposit();
        click(deposit, R.id.deposit_layout);
        // The default hook answers unpaid, which the page toasts as 支付取消; the order is still
        // stored, with status 0.
        waitToast("支付取消");
        assertEquals("alipay", lastOrder().getString("payFlag"));
        assertEquals(0, lastOrder().getIntValue("orderStatus"));

        // A status of 4000 gives the 支付失败 toast instead of 支付取消.
        PayTask.cashier = order -> {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "4000");
            return result;
        };
        click(deposit, R.id.deposit_layout);
        waitToast("支付失败");

        click(deposit, R.id.wechat_layout);
        click(deposit, R.id.deposit_layout);
        // The wechat route shows its result on WXPayEntryActivity; with the default hook that
        // result is a cancel.
        next(WXPayEntryActivity.class);
        waitToast("支付取消");
        assertEquals("weChat", lastOrder().getString("payFlag"));
        assertFalse(deposit.isFinishing());
        // None of the three attempts credited anything: the page stays open and the wallet keeps
        // 50.0.
        assertEquals(50.0, user().getDoubleValue("wallet"), 0);
    }

    @Test
    public void paidAlipayOrWechatCreditsTheWallet() {
        PayTask.cashier = order -> {
            // Takes the text between the first '=' and the first '&' of the order string as the
            // trace number (for "a=T1&b" that is T1) and marks it paid before answering 9000.
            backend.markPaid(order.substring(order.indexOf('=') + 1, order.indexOf('&')));
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            return result;
        };
        DepositActivity deposit = deposit();
        click(deposit, R.id.deposit_layout);
        DepositSuccessActivity success = next(DepositSuccessActivity.class);
        // The default price pays 98 and credits 100, and with the default 5-yuan coupon the wallet
        // goes 50 + 100 + 5 = 155.
        assertTrue(texts(success).contains("98元") && texts(success).contains("+100元"));
        assertEquals(155.0, user().getDoubleValue("wallet"), 0);

        WXAPIFactory.cashier = req -> {
            backend.markPaid(req.prepayId);
            return 0;
        };
        DepositActivity again = deposit();
        // Once the 5-yuan coupon is used, the page preselects the 2-yuan one.
        assertEquals("充值送2元券", ((android.widget.TextView) again.findViewById(R.id.select_coupon_tv)).getText().toString());
        click(again, R.id.wechat_layout);
        click(again, R.id.deposit_layout);
        next(WXPayEntryActivity.class);
        waitFor(again::isFinishing);
        // The second payment adds 100 plus the 2-yuan coupon: 155 + 102 = 257.
        assertEquals(257.0, user().getDoubleValue("wallet"), 0);
    }

    @Test
    public void webPayOpensThePayPageAndThePollFindsItPaid() {
        DepositActivity deposit = deposit();
        click(deposit, R.id.wechat_scan_layout);
        click(deposit, R.id.deposit_layout);
        WebViewActivity scan = next(WebViewActivity.class);
        // The scan route opens a plain web page at the backend's pay URL for the newest order.
        assertEquals(backend.payUrl(lastOrder()), scan.getIntent().getStringExtra("url"));

        click(deposit, R.id.ali_wap_layout);
        click(deposit, R.id.deposit_layout);
        PayActivity pay = next(PayActivity.class);
        JSONObject order = lastOrder();
        assertEquals(backend.payUrl(order), pay.getIntent().getStringExtra("url"));
        // Only the page's polling can notice this payment, hence the 25000 ms await instead of
        // waitFor.
        backend.markPaid(order.getString("traceno"));
        await(() -> pay.isFinishing() && deposit.isFinishing(), 25_000);
        // Both pages close, and the wallet gains 100 plus the 5-yuan coupon: 50 + 105 = 155.
        assertEquals(155.0, user().getDoubleValue("wallet"), 0);
    }

    @Test
    public void checksBeforePaying() {
        DepositActivity deposit = deposit();
        click(deposit, R.id.redpacket_layout);
        click(deposit, R.id.deposit_layout);
        // A red packet balance of 20 is short of the default price, and the page toasts this.
        assertEquals("您的红包余额不足哦", toast());
        // a coupon used up elsewhere meanwhile: the server refuses it
        backend.data.getJSONArray("coupons").getJSONObject(0).put("used", true);
        // Price 0 fits the red packet balance, so the request reaches the backend, which refuses
        // the coupon.
        price(deposit, 0);
        click(deposit, R.id.deposit_layout);
        waitToast("优惠券不可用");
        assertEquals(20.0, user().getDoubleValue("redPacket"), 0);
        // Both refusals leave the red packet at 20 and the wallet at 50.
        assertEquals(50.0, user().getDoubleValue("wallet"), 0);
    }
}
