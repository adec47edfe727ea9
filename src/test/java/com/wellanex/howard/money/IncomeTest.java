/*
 * Opens the income page and the phone top-up page directly by Intent after login, and checks what
 * the backend supplies. The income page shows its totals and a paged record list, and the top-up
 * pays through PayActivity and ends on the success page. Both tests first wait for text fed from
 * the backend, since the pages fill asynchronously.
 */
package com.wellanex.howard.money;

import static com.wellanex.howard.money.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.DepositSuccessActivity;
import com.wellanex.howard.activity.MineIncomeActivity;
import com.wellanex.howard.activity.PayActivity;
import com.wellanex.howard.activity.PhoneDepositActivity;
import com.wellanex.howard.bean.IncomeInfo;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 我的收益 and 手机充值; no screen of the program opens them yet, so by their intents. */
public class IncomeTest extends MoneyTest {

    @Test
    public void incomeShowsTheTotalsAndPagesTheRecords() {
        login(PHONE);
        MineIncomeActivity income = Robolectric.buildActivity(MineIncomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MineIncomeActivity.class)).setup().get();
        // The masked phone numbers appear only once the records have arrived.
        waitFor(() -> texts(income).contains("138****"));
        assertTrue(texts(income), texts(income).contains("20.00 | 红包余额 | 20.00 | 累计红包 | 0.00 | 今日红包 | 5.00 | 金币余额 | "
                + "5.00 | 累计金币 | 0.00 | 今日金币 | 时间 | 手机号 | 操作 | 收益 | 2026-03-06 10:00:00 | 138****1006 | 好友注册奖励 | 6.00"));

        // the list rows as the income list holds them (rows below the screen are not laid out here)
        ListView rows = income.findViewById(R.id.ilistview);
        AutoRefreshLayout list = income.findViewById(R.id.autorefresh_layout);
        // Calls the load-more listener directly instead of scrolling; the next page adds one
        // record, from 5 to 6 rows, and the last row is 138****1001.
        list.getOnRefreshListen().onLoadMore();
        waitFor(() -> rows.getCount() == 6);
        assertEquals("138****1001", ((IncomeInfo.ReturnInfoBean.IncomeBean) rows.getItemAtPosition(5)).getUserPhones());
        // A refresh reloads only the first page, back to 5 rows with 138****1006 on top.
        list.getOnRefreshListen().onRefresh();
        waitFor(() -> rows.getCount() == 5);
        assertEquals("138****1006", ((IncomeInfo.ReturnInfoBean.IncomeBean) rows.getItemAtPosition(0)).getUserPhones());
    }

    @Test
    public void phoneTopUpPaysOnThePayPageAndShowsTheSuccessPage() {
        login(PHONE);
        PhoneDepositActivity phone = Robolectric.buildActivity(PhoneDepositActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneDepositActivity.class)).setup().get();
        waitFor(() -> texts(phone).contains("50元话费 | 售价:49.8元"));
        click(phone, R.id.ok_tv);
        // No type is chosen yet, so confirming toasts 请选择充值类型.
        assertEquals("请选择充值类型", toast());
        click(phone, R.id.flow_tv);
        waitFor(() -> texts(phone).contains("1G流量 | 48元"));
        android.widget.GridView grid = phone.findViewById(R.id.gridView);
        // The flow grid has been laid out by now, so its first child, the first package, can be
        // clicked.
        grid.getChildAt(0).performClick();
        // Seven digits fail the phone number format check.
        type(phone, R.id.et_phone_number, "1380000");
        click(phone, R.id.ok_tv);
        assertEquals("手机号格式不正确", toast());
        type(phone, R.id.et_phone_number, "13900000009");
        click(phone, R.id.ok_tv);

        PayActivity pay = next(PayActivity.class);
        // Order 0 is the only order this test has made.
        String traceno = backend.data.getJSONArray("orders").getJSONObject(0).getString("traceno");
        assertEquals(backend.payUrl(backend.order(traceno)), pay.getIntent().getStringExtra("url"));
        // The order stores the typed phone and the amount 28.
        assertEquals("13900000009 28", backend.order(traceno).getString("phone") + " " + backend.order(traceno).getString("amount"));
        backend.markPaid(traceno);
        // Only the pay page's poll sees the payment; after that the pay page and the top-up page
        // both close and the success page opens.
        await(() -> pay.isFinishing() && phone.isFinishing(), 25_000);
        DepositSuccessActivity success = next(DepositSuccessActivity.class);
        // 28 was paid and 30 credited.
        assertEquals("充值成功 | 充值成功 | 充值账号 | 13900000009 | 实付金额 | 28元 | 到账金额 | +30元", texts(success));
        assertEquals("充值成功", text(success, R.id.center_title_tv));
    }
}
