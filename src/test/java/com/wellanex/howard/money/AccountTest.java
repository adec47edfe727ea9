/*
 * Drives the account screens end to end in Robolectric against the shared backend. Each test logs
 * in or opens the 我的 tab through the MoneyTest helpers, clicks a row, takes the started page with
 * next and waits for text fed from the backend before asserting. The figures checked (￥50.00
 * wallet, ￥20.00 red packet, 300 points) are the backend's values for PHONE, so a credit or put
 * made before a screen opens changes what that screen shows.
 */
package com.wellanex.howard.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.AccountActivity;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.DeviceDepositActivity;
import com.wellanex.howard.activity.IntegralActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.RedPacketActivity;
import com.wellanex.howard.activity.WalletBillActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

/** 我的账户, 设备押金, 我的积分 and the bill lists. */
public class AccountTest extends MoneyTest {

    /** The account page as the home header opens it (that header belongs to the home area). */
    private static AccountActivity account() {
        // Builds with an explicit Intent, and setup runs create, start and resume, so the page
        // sends its balance request at once.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)).setup().get();
        // Waits until the balance view holds more than one character, which the asserts below take
        // as the sign that the profile reply has been shown.
        waitFor(() -> text(account, R.id.account_balance_tv).length() > 1);
        return account;
    }

    /**
     * Package-visible so IncomeTest and RedPacketTest can import it statically; the cast means an
     * id of a view that is not a TextView throws ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void accountShowsTheBalancesAndLeadsToItsPages() {
        login(PHONE);
        AccountActivity account = account();
        assertEquals("￥50.00", text(account, R.id.account_balance_tv));
        assertEquals("￥20.00", text(account, R.id.red_package_tv));
        assertEquals("300分", text(account, R.id.integral_tv));
        // The title's right text opens the wallet bill list; next returns that started page so its
        // title can be read.
        click(account, R.id.right_title_tv);
        assertEquals("钱包账单", text(next(WalletBillActivity.class), R.id.center_title_tv));
        click(account, R.id.red_package_layout);
        next(RedPacketActivity.class);
        // the recharge page reached after the red packet row still lists the wallet's bills
        click(account, R.id.deposit_layout);
        click(next(DepositActivity.class), R.id.right_title_tv);
        assertEquals("钱包账单", text(next(WalletBillActivity.class), R.id.center_title_tv));

        // A new token for the same user leaves the token the app holds out of date, so a fresh
        // account page gets the backend's stale-token answer and toasts it.
        backend.issueToken(user());
        // Built without an Intent, since only the toast is awaited here and not the page's text.
        Robolectric.buildActivity(AccountActivity.class).setup();
        waitToast(BackendStandIn.STALE_TOKEN);
    }

    @Test
    public void deviceDepositShowsTheDepositPaid() {
        // Set before login so the device deposit request reads 99.0, which is shown with two
        // decimals as ￥99.00.
        user().put("mifiDeposit", 99.0);
        login(PHONE);
        click(account(), R.id.device_deposit_layout);
        DeviceDepositActivity deposit = next(DeviceDepositActivity.class);
        // The amount arrives asynchronously, so the test waits for the exact text instead of
        // asserting at once.
        waitFor(() -> text(deposit, R.id.device_deposit_tv).equals("￥99.00"));
        assertEquals("设备押金", text(deposit, R.id.center_title_tv));
    }

    @Test
    public void pointsShowTheProfileAndTheirBills() {
        // Adds 50 points with the reason 签到奖励 to the user's 300, so the points page must read 350.
        backend.credit(user(), "integral", 50, "签到奖励");
        mine();
        click(account(), R.id.integral_layout);
        IntegralActivity points = next(IntegralActivity.class);
        assertEquals("我的积分350分", text(points, R.id.integral_info_tv));
        click(points, R.id.integral_exchange_layout);
        // The exchange row only toasts and opens no page.
        assertEquals("该功能正在开通,敬请期待", toast());
        click(points, R.id.right_title_tv);
        WalletBillActivity bills = next(WalletBillActivity.class);
        waitFor(() -> texts(bills).contains("签到奖励"));
        // The bill row is flattened with " | " separators and its time sits in the middle and
        // varies, so only the start and the end are pinned.
        assertTrue(texts(bills), texts(bills).startsWith("积分明细 | 签到奖励 | ") && texts(bills).endsWith(" | +50"));
    }

    @Test
    public void goldAndGrowthBillsOpenFromMine() {
        backend.credit(user(), "gold", 5, "抽奖奖励");
        // The spending line is credited second and is listed first, above 抽奖奖励.
        backend.credit(user(), "gold", -2, "金币兑换");
        MainActivity main = mine();
        click(main, R.id.gold_layout);
        WalletBillActivity gold = next(WalletBillActivity.class);
        waitFor(() -> texts(gold).contains("抽奖奖励"));
        // The time parts accept any run of digits, dashes, colons and spaces; the gain shows as
        // +5.00 and the spending as -2.00个.
        assertTrue(texts(gold), texts(gold).matches("金币明细 \\| 金币兑换 \\| [-0-9: ]+ \\| -2.00个 \\| 抽奖奖励 \\| [-0-9: ]+ \\| \\+5.00"));
        click(main, R.id.growth_value_layout);
        WalletBillActivity growth = next(WalletBillActivity.class);
        // Growth value has no bills, so the list shows 暂无数据; this page carries the title 积分明细.
        waitFor(() -> texts(growth).contains("暂无数据"));
        assertEquals("积分明细", text(growth, R.id.center_title_tv));
    }
}
