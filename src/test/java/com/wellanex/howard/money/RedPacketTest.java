/*
 * Moves red packet money into the wallet and out to a bank card, and binds and unbinds that card.
 * Each test enters through redPacket(), which keeps the 我的 main screen in main so that tab's
 * balances can be checked afterwards. Card data are either set directly on the backend user by
 * bindCard or typed into the bind page. Results between pages are handed back with Robolectric's
 * receiveResult, because the test drives each started page itself.
 */
package com.wellanex.howard.money;

import static com.wellanex.howard.money.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.BankCardActivity;
import com.wellanex.howard.activity.BindBankCardActivity;
import com.wellanex.howard.activity.ImportBankcardActivity;
import com.wellanex.howard.activity.ImportBankcardStateActivity;
import com.wellanex.howard.activity.ImportExplainActivity;
import com.wellanex.howard.activity.ImportWalletActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.RedPacketActivity;
import com.wellanex.howard.activity.UnbindBankCardActivity;
import com.wellanex.howard.activity.WalletBillActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 我的红包, 红包转入钱包, 提现, 我的银行卡. */
public class RedPacketTest extends MoneyTest {

    /**
     * The pages show its last four digits, 3446; the bind page accepts this number but refuses the
     * same digits ending in 5.
     */
    private static final String CARD = "6222020200112233446";

    private MainActivity main;

    /** The red packet hub as "我的" opens it (红包余额). */
    private RedPacketActivity redPacket() {
        // Builds a fresh 我的 screen, logged in as PHONE, on each call.
        main = mine();
        click(main, R.id.redpacket_layout);
        return next(RedPacketActivity.class);
    }

    /**
     * Writes the four card fields on the backend user directly, so pages see a bound card without
     * going through the bind page.
     */
    private static void bindCard(JSONObject user) {
        user.put("cardholder", "王小明");
        user.put("depositBank", "建设银行");
        user.put("subBranch", "朝阳支行");
        user.put("bankCard", CARD);
    }

    @Test
    public void redPacketMovesToTheWalletWithABillLineOnEachSide() {
        RedPacketActivity hub = redPacket();
        assertEquals("红包余额￥20.0", text(hub, R.id.redpacket_info_tv));
        click(hub, R.id.import_wallet_layout);
        ImportWalletActivity transfer = next(ImportWalletActivity.class);
        type(transfer, R.id.et_input_money, "30");
        // Typing more than the 20 available changes the hint to 提现金额超限 at once, before any click.
        assertEquals("提现金额超限", text(transfer, R.id.available_balance_tv));
        click(transfer, R.id.ok_layout);
        assertEquals("余额不足", toast());
        // A lone dot counts as no amount.
        type(transfer, R.id.et_input_money, ".");
        click(transfer, R.id.ok_layout);
        assertEquals("请输入金额", toast());
        type(transfer, R.id.et_input_money, "15");
        assertEquals("可用余额￥20.0", text(transfer, R.id.available_balance_tv));
        click(transfer, R.id.ok_layout);
        // The page closes after the transfer: the red packet goes from 20 to 5 and the wallet from
        // 50 to 65.
        waitFor(transfer::isFinishing);

        assertEquals(5.0, user().getDoubleValue("redPacket"), 0);
        assertEquals(65.0, user().getDoubleValue("wallet"), 0);
        // The hub shows the new balance with one decimal.
        assertEquals("红包余额￥5.0", text(hub, R.id.redpacket_info_tv));
        waitFor(() -> texts(main).contains("65.0 | 小飞余额 | 5.0 | 红包余额"));
        click(hub, R.id.right_title_tv);
        WalletBillActivity bills = next(WalletBillActivity.class);
        waitFor(() -> texts(bills).contains("红包转入钱包"));
        // The red packet bill list shows the transfer as ￥-15.00.
        assertTrue(texts(bills), texts(bills).startsWith("红包明细 | 红包转入钱包 | ") && texts(bills).endsWith(" | ￥-15.00"));
        // The stored bill's description is 红包转入, while the list row reads 红包转入钱包.
        assertEquals("红包转入", backend.data.getJSONArray("bills").getJSONObject(0).getString("dealDesc"));
    }

    @Test
    public void withdrawalToTheBoundCardLowersTheRedPacket() {
        // The card is bound before the hub opens, so the withdraw page reads it.
        bindCard(user());
        RedPacketActivity hub = redPacket();
        click(hub, R.id.import_bankcard_layout);
        ImportBankcardActivity withdraw = next(ImportBankcardActivity.class);
        waitFor(() -> text(withdraw, R.id.available_balance_tv).equals("可用余额￥20.0"));
        // Only the last four digits of CARD are shown.
        assertEquals("储蓄卡 (尾号3446)", text(withdraw, R.id.bankcard_info_tv));
        click(withdraw, R.id.right_title_tv);
        assertTrue(texts(next(ImportExplainActivity.class)).startsWith("提现说明 | 1. 提现金额不能超过可用红包余额。"));

        type(withdraw, R.id.et_input_money, "10");
        // A fee of 0.5 on 10 is shown, yet the red packet drops only by the 10 (from 20 to 10),
        // and the withdrawal records the fee as 0.50.
        assertEquals("额外扣除手续费￥0.5", text(withdraw, R.id.added_tv));
        click(withdraw, R.id.ok_layout);
        // popup() gives the current popup, and texts flattens its text.
        assertEquals("提现确认 | 您确定现在提现10元? | 取消 | 确定", texts(popup()));
        popup().findViewById(R.id.ok_tv).performClick();
        // The same popup switches to its success layout once the reply arrives.
        waitFor(() -> popup() != null && popup().findViewById(R.id.success_import_layout).getVisibility() == View.VISIBLE);
        popup().findViewById(R.id.img_know).performClick();
        // Tapping img_know in the success layout finishes the withdraw page.
        assertTrue(withdraw.isFinishing());
        assertEquals(10.0, user().getDoubleValue("redPacket"), 0);
        assertEquals("0.50", backend.data.getJSONArray("withdrawals").getJSONObject(0).getString("fee"));
        waitFor(() -> text(hub, R.id.redpacket_info_tv).equals("红包余额￥10.0"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportBankcardStateActivity.class)
                .putExtra("bankCard", CARD).putExtra("money", "10");
        // Opened by Intent with the card and the amount as extras; the page masks the card to its
        // last four digits.
        Activity state = Robolectric.buildActivity(ImportBankcardStateActivity.class, intent).setup().get();
        assertEquals("提现 | 提现申请已提交 | 到账银行卡 | 储蓄卡(尾号3446) | 提现金额 | ￥10元", texts(state));
    }

    @Test
    public void withdrawalChecksTheAmountAndTheCard() {
        RedPacketActivity hub = redPacket();
        click(hub, R.id.import_bankcard_layout);
        ImportBankcardActivity withdraw = next(ImportBankcardActivity.class);
        waitFor(() -> text(withdraw, R.id.available_balance_tv).equals("可用余额￥20.0"));
        // Each pair is an input and the toast it must raise, in order: no amount, too little after
        // the fee, a leading zero, above the 20 available, and finally a valid 10 without a bound
        // card.
        String[][] cases = {{".", "请输入金额"}, {"1", "扣除手续费后提现金额必须大于一元"}, {"05", "请输入有效的金额"}, {"25", "余额不足"}, {"10", "请先绑定银行卡"}};
        for (String[] c : cases) {
            type(withdraw, R.id.et_input_money, c[0]);
            click(withdraw, R.id.ok_layout);
            // The input is the assert message, so a failure names its case.
            assertEquals(c[0], c[1], toast());
        }
        // no card yet: the link leads to the card page, whose bind result comes back to this page
        click(withdraw, R.id.bankcard_info_tv);
        BankCardActivity card = next(BankCardActivity.class);
        click(card, R.id.bank_card_layout);
        BindBankCardActivity bind = next(BindBankCardActivity.class);
        type(bind, R.id.et_cardown_name, "王小明");
        type(bind, R.id.et_openbank_name, "建设银行");
        type(bind, R.id.et_opensubbank_name, "朝阳支行");
        type(bind, R.id.et_card_number, CARD);
        click(bind, R.id.save_layout);
        waitFor(bind::isFinishing);
        // The bind page's result is handed back by hand to the card page.
        shadowOf(card).receiveResult(bind.getIntent(), Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        click(card, R.id.image_back);
        // Backing out of the card page returns its result to the withdraw page, which then shows
        // the newly bound card.
        shadowOf(withdraw).receiveResult(card.getIntent(), Activity.RESULT_OK, shadowOf(card).getResultIntent());
        assertEquals("储蓄卡 (尾号3446)", text(withdraw, R.id.bankcard_info_tv));
        // the server checks the card too: here it was unbound meanwhile on another device
        user().put("bankCard", "");
        type(withdraw, R.id.et_input_money, "10");
        click(withdraw, R.id.ok_layout);
        popup().findViewById(R.id.ok_tv).performClick();
        // The page still holds the card, so only the server's refusal raises the toast; the red
        // packet stays at 20.
        waitToast("请先绑定银行卡");
        assertEquals(20.0, user().getDoubleValue("redPacket"), 0);
    }

    @Test
    public void bankCardBindsShowsEverywhereAndUnbinds() {
        RedPacketActivity hub = redPacket();
        click(hub, R.id.bank_card_layout);
        BankCardActivity card = next(BankCardActivity.class);
        assertEquals("我的银行卡 | 您还没有绑定银行卡 | 点击添加银行卡", texts(card));
        click(card, R.id.bank_card_layout);
        BindBankCardActivity bind = next(BindBankCardActivity.class);
        type(bind, R.id.et_cardown_name, "王小明");
        type(bind, R.id.et_openbank_name, "建设银行");
        // Without a sub-branch, saving stops at that empty field.
        click(bind, R.id.save_layout);
        assertEquals("请输入开户支行", toast());
        type(bind, R.id.et_opensubbank_name, "朝阳支行");
        // Differs from CARD only in its last digit and fails the card number check.
        type(bind, R.id.et_card_number, "6222020200112233445");
        click(bind, R.id.save_layout);
        assertEquals("请输入有效的银行卡号", toast());
        type(bind, R.id.et_card_number, CARD);
        click(bind, R.id.save_layout);
        waitFor(bind::isFinishing);
        // The bind page returns the number in the extra cardNumber.
        assertEquals(CARD, shadowOf(bind).getResultIntent().getStringExtra("cardNumber"));
        assertEquals("我的银行卡 | 解绑 | 持卡人 | 王小明 | 开户银行 | 建设银行 | 卡号 | **** **** **** 3446", texts(card));
        assertEquals("王小明 建设银行 朝阳支行 " + CARD, user().getString("cardholder") + " " + user().getString("depositBank")
                + " " + user().getString("subBranch") + " " + user().getString("bankCard"));

        settle(); // the profile "我的" fetched again on the bind is back before the user goes on
        // The title's right text, 解绑, opens the unbind page.
        click(card, R.id.right_title_tv);
        UnbindBankCardActivity unbind = next(UnbindBankCardActivity.class);
        // The name, then the bank with the last four digits, on two lines.
        assertEquals("解绑银行卡 | 王小明\n建设银行(尾号3446) | 确认解绑", texts(unbind));
        click(unbind, R.id.ok_tv);
        waitFor(unbind::isFinishing);
        assertEquals("解绑成功", toast());
        // Unbinding stores an empty card number, and the card page falls back to its empty state.
        assertEquals("", user().getString("bankCard"));
        assertEquals("我的银行卡 | 您还没有绑定银行卡 | 点击添加银行卡", texts(card));
    }
}
