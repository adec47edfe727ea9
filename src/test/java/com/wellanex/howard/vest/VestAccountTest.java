/*
 * Drives the shell's account overview and wallet top-up screens against the backend's JSON data,
 * reaching each screen from the home's user card after a login. Each test reads the shown balances
 * and texts, follows each tapped entry to the activity it started, and checks the orders, bills
 * and wallet the backend records. Payment is completed either by marking an order paid directly or
 * by swapping the WeChat cashier callback for the span of one tap.
 */
package com.wellanex.howard.vest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.test.vest.activity.AccountActivity_Vest;
import com.test.vest.activity.DepositActivity_Vest;
import com.test.vest.activity.MainActivity_Vest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.BankCardActivity;
import com.wellanex.howard.activity.DeviceDepositActivity;
import com.wellanex.howard.activity.IntegralActivity;
import com.wellanex.howard.activity.RedPacketActivity;
import com.wellanex.howard.activity.WalletBillActivity;
import com.wellanex.howard.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

/** The shell's account overview and wallet top-up; the pay stand-ins answer unpaid. */
public class VestAccountTest extends VestTest {

    /** Logs in, opens the shell and taps this entry of the home's user card. */
    private static <T extends Activity> T fromUserCard(int entry, Class<T> screen) {
        login(PHONE);
        MainActivity_Vest main = shell().get();
        // The shell starts on the home fragment, so entry must be a view id in the home layout.
        shown(main).getView().findViewById(entry).performClick();
        return next(screen);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static GridView prices(DepositActivity_Vest deposit) {
        GridView grid = deposit.findViewById(R.id.gridlist);
        // The grid fills after the screen opens; three cells match the 10, 50 and 100 yuan
        // packages.
        waitFor(() -> grid.getChildCount() == 3);
        return grid;
    }

    /**
     * One letter per cell, Y where the first-top-up badge image is visible; NYY means only the 50
     * and 100 yuan packages carry it.
     */
    private static String badges(GridView grid) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.append(grid.getChildAt(i).findViewById(R.id.first_image).getVisibility() == View.VISIBLE ? "Y" : "N");
        }
        return out.toString();
    }

    private static JSONObject lastOrder() {
        JSONArray orders = backend.data.getJSONArray("orders");
        // New orders are appended, so the newest is the last element; callers create an order
        // before reading.
        return orders.getJSONObject(orders.size() - 1);
    }

    @Test
    public void accountShowsTheBalancesAndOpensItsPages() {
        AccountActivity_Vest account = fromUserCard(R.id.account_layout, AccountActivity_Vest.class);
        // Balances arrive after the screen opens, so the test waits for the wallet before reading
        // the red packet and points values.
        waitFor(() -> text(account, R.id.account_balance_tv).equals("￥50.00"));
        assertTrue(texts(account).startsWith("我的账户 | 钱包账单"));
        assertEquals("￥20.00", text(account, R.id.red_package_tv));
        assertEquals("300分", text(account, R.id.integral_tv));
        click(account.findViewById(R.id.right_title_tv));
        // The bill list and red packet pages are told apart by requestCode 0 and 1; -1 would mean
        // the extra is missing.
        assertEquals(0, next(WalletBillActivity.class).getIntent().getIntExtra("requestCode", -1));
        click(account.findViewById(R.id.red_package_layout));
        assertEquals(1, next(RedPacketActivity.class).getIntent().getIntExtra("requestCode", -1));
        click(account.findViewById(R.id.integral_layout));
        next(IntegralActivity.class);
        click(account.findViewById(R.id.bank_card_layout));
        next(BankCardActivity.class);
        click(account.findViewById(R.id.device_deposit_layout));
        next(DeviceDepositActivity.class);
        click(account.findViewById(R.id.deposit_layout));
        next(DepositActivity_Vest.class);

        // A fresh token makes the stored one stale, so a newly built account screen gets the
        // stale-token answer while loading and shows it as a toast.
        backend.issueToken(user()); // logged in elsewhere
        org.robolectric.Robolectric.buildActivity(AccountActivity_Vest.class).setup();
        waitFor(() -> BackendStandIn.STALE_TOKEN.equals(toast()));
    }

    @Test
    public void firstTopUpOpensThePayPageAtItsPrice() {
        DepositActivity_Vest deposit = fromUserCard(R.id.deposit_account_layout, DepositActivity_Vest.class);
        GridView grid = prices(deposit);
        assertEquals("我要充值 | 当前账号： | 138 0000 0001 | 选择充值金额 | 10元 | 售价:10元 | 50元 | 售价:45元 | 100元 | 售价:88元"
                + " | 首次充值可享额外优惠，优惠以所选金额为准 | 选择支付方式 | 支付宝支付 | 微信支付 | 立即充值", texts(deposit));
        assertEquals("NYY", badges(grid));
        click(deposit.findViewById(R.id.deposit_layout));
        // Paying with no package selected only shows a toast.
        assertEquals("请选择套餐", toast());
        grid.getChildAt(2).performClick();
        idle();
        // Selecting the 100 yuan cell leaves the badges as they were.
        assertEquals("NYY", badges(grid));
        click(deposit.findViewById(R.id.deposit_layout));
        // With no payment method tapped, paying opens the order's pay URL through an ACTION_VIEW
        // intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        JSONObject order = lastOrder();
        assertEquals(backend.payUrl(order), browser.getDataString());
        // The order charges the first-top-up price 88, not the face value 100, and the wallet
        // stays at 50 until payment.
        assertEquals("88", order.getString("amount"));
        assertEquals(50.0, user().getDoubleValue("wallet"), 0);

        // Marking the order paid credits the face value, 50 + 100 = 150, and puts a wallet top-up
        // bill at the head of the bills.
        backend.markPaid(order.getString("traceno"));
        assertEquals(150.0, user().getDoubleValue("wallet"), 0);
        assertEquals("钱包充值", backend.data.getJSONArray("bills").getJSONObject(0).getString("dealDesc"));

        DepositActivity_Vest again = fromUserCard(R.id.deposit_account_layout, DepositActivity_Vest.class);
        // After one paid top-up no badge remains, and 100 yuan now sells at 98 instead of 88.
        assertEquals("NNN", badges(prices(again)));
        assertTrue(texts(again), texts(again).contains("100元 | 售价:98元 | 选择支付方式"));
    }

    @Test
    public void wechatAnswersUnpaidAndAPaidTopUpRefreshesTheAccount() {
        AccountActivity_Vest account = fromUserCard(R.id.account_layout, AccountActivity_Vest.class);
        click(account.findViewById(R.id.deposit_layout));
        DepositActivity_Vest deposit = next(DepositActivity_Vest.class);
        // The 10 yuan package, then WeChat as the method.
        prices(deposit).getChildAt(0).performClick();
        click(deposit.findViewById(R.id.wechat_layout));
        click(deposit.findViewById(R.id.deposit_layout));
        next(WXPayEntryActivity.class);
        // The default cashier answers cancelled, leaving a weChat order with status 0.
        waitFor(() -> "支付取消".equals(toast()));
        assertEquals("weChat", lastOrder().getString("payFlag"));
        assertEquals(0, lastOrder().getIntValue("orderStatus"));

        WXAPIFactory.Cashier unpaid = WXAPIFactory.cashier;
        // This cashier marks the prepay id paid and answers 0, or -1 when markPaid returns false;
        // finally restores the default so later tests see unpaid answers.
        WXAPIFactory.cashier = req -> backend.markPaid(req.prepayId) ? 0 : -1;
        try {
            click(deposit.findViewById(R.id.deposit_layout));
            next(WXPayEntryActivity.class);
        } finally {
            WXAPIFactory.cashier = unpaid;
        }
        // The paid 10 yuan lifts 50 to 60 on the account screen still open underneath, so a
        // successful payment refreshes it.
        waitFor(() -> text(account, R.id.account_balance_tv).equals("￥60.00"));
    }
}
