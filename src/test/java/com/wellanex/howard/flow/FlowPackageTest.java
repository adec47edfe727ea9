/*
 * Covers the my-flow screen, buying add-on and monthly packages paid with points, and binding a
 * card. The screens read the card number from the saved login info. For that reason loginWithCard
 * copies the backend's cardId into that info and saves it again. The tests check purchases against
 * the user's integral and the flow record on the backend.
 */
package com.wellanex.howard.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.BindFlowCardActivity;
import com.wellanex.howard.activity.FlowBuySuccessActivity;
import com.wellanex.howard.activity.MineFlowActivity;
import com.wellanex.howard.activity.MineOverlyingActivity;
import com.wellanex.howard.activity.WantFlowcardActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My flow, buying a package with points, binding a card. */
public class FlowPackageTest extends FlowTest {

    /** Logs in and keeps the card number in the login info, as the mine tab does from the profile reply. */
    private static void loginWithCard(String phone, String userId) {
        LoginInfo info = login(phone);
        // A user with no flow record gets an empty card number instead of a null lookup.
        info.setCardId(flowOf(userId) == null ? "" : flowOf(userId).getString("cardId"));
        // Saving under LOGIN_KEY lets screens that read preferences see the card.
        new PreferenceUtils(RuntimeEnvironment.getApplication()).saveObject(Constant.ShareConstant.LOGIN_KEY, info);
    }

    private static MineOverlyingActivity overlying() {
        MineOverlyingActivity buy = nextLaidOut(MineOverlyingActivity.class);
        // The mine_center flag marks a purchase screen opened from my-flow.
        assertEquals("mine_center", buy.getIntent().getStringExtra("flag"));
        waitFor(() -> ((GridView) buy.findViewById(R.id.gridlist)).getChildCount() > 0);
        return buy;
    }

    @Test
    public void myFlowThenBuyAnAddOnPackage() {
        loginWithCard("13800000001", "1");
        MineFlowActivity mine = Robolectric.buildActivity(MineFlowActivity.class).setup().get();
        // 2048MB left is the 3072M total minus the 1024M used.
        waitFor(() -> texts(mine).contains("2048MB"));
        assertTrue(texts(mine).contains("已用流量：1024M | 总流量：3072M | 流量卡月包3G | 有效期: 2026-06-01 至 2026-06-30"));
        assertTrue(texts(mine).contains("1G流量叠加包 | 流量叠加包 即买即用 | ￥10.00"));
        click(mine, R.id.qqStepView);
        MineOverlyingActivity buy = overlying();
        assertTrue(texts(buy).startsWith("流量叠加包"));
        assertTrue(texts(buy).contains("1G | 5G | 套餐名称 | 1G流量叠加包 | 套餐内容 | 叠加1G全国通用流量"));
        // The second grid item is the 5G package named in the confirm popup.
        click(((GridView) buy.findViewById(R.id.gridlist)).getChildAt(1));
        click(buy, R.id.tv_now_handle);
        // The popup text uses full-width digit and letter forms, so the check matches them
        // exactly.
        assertTrue(texts(popup()).contains("您当前已选择办理５Ｇ，是否确认办理？"));
        click(popup().findViewById(R.id.ok_tv));
        assertTrue(texts(next(FlowBuySuccessActivity.class)).contains("流量叠加包领取成功"));
        // Paying with points leaves user 1 with 260.
        assertEquals(260, backend.user("1").getIntValue("integral"));
        // The 5120M add-on raises the total from 3072M to 8192M, which leaves 8192 − 1024 =
        // 7168MB.
        waitFor(() -> texts(mine).contains("7168MB | 已用流量：1024M | 总流量：8192M"));
        assertTrue(texts(mine).contains("已购叠加包 | 5G流量叠加包"));
    }

    @Test
    public void buyingNeedsACardAndEnoughPoints() {
        loginWithCard("13800000002", "2");
        MineFlowActivity mine = Robolectric.buildActivity(MineFlowActivity.class).setup().get();
        waitFor(() -> texts(mine).contains("总流量：0M"));
        // Without a card, the add-on entry closes my-flow and starts the flow-card order screen.
        click(mine, R.id.overlying_layout);
        assertTrue(mine.isFinishing());
        assertEquals(WantFlowcardActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        // specType 1 opens the monthly package directly, without going through my-flow.
        Intent month = new Intent(RuntimeEnvironment.getApplication(), MineOverlyingActivity.class).putExtra("specType", 1);
        MineOverlyingActivity buy = laidOut(MineOverlyingActivity.class, month);
        waitFor(() -> texts(buy).contains("4G月套餐3G"));
        click(buy, R.id.tv_now_handle);
        click(popup().findViewById(R.id.ok_tv));
        // User 2 has no card, so the purchase is refused before any points are checked.
        waitToast("请先绑定流量卡");
        loginWithCard("13800000001", "1");
        // Switching to user 1, who has a card, with only 20 points reaches the points check.
        backend.user("1").put("integral", 20.0);
        click(buy, R.id.tv_now_handle);
        click(popup().findViewById(R.id.ok_tv));
        waitToast("积分不足");
        assertEquals(3072, flowOf("1").getIntValue("flowTotal"));
        // The refused purchase leaves both the flow total and the points unchanged.
        assertEquals(20, backend.user("1").getIntValue("integral"));
    }

    @Test
    public void bindAFlowCard() {
        login("13800000002");
        BindFlowCardActivity bind = Robolectric.buildActivity(BindFlowCardActivity.class).setup().get();
        click(bind, R.id.tv_ok);
        // An empty card number is refused before any request is sent.
        assertEquals("请输入卡号后8位", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_card_number, "12345678");
        click(bind, R.id.tv_ok);
        // A number that is already bound is refused.
        waitToast("该卡已被绑定");
        type(bind, R.id.et_card_number, "87654321");
        type(bind, R.id.et_device_number, "MF1");
        click(bind, R.id.tv_ok);
        // A device number that does not match the card is refused.
        waitToast("设备号与卡号不匹配");
        type(bind, R.id.et_device_number, "MF20260002");
        click(bind, R.id.tv_ok);
        waitFor(bind::isFinishing);
        // The stored card id is the full 20 digits ending in the 8 entered, and flowLeft is 40960,
        // which is 40 × 1024.
        assertEquals("89860000000087654321", flowOf("2").getString("cardId"));
        assertEquals(40960, flowOf("2").getIntValue("flowLeft"));
    }
}
