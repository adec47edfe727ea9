/*
 * Exercises the shell's bottom tabs and its home fragment: the logged-out and logged-in layouts,
 * the refresh after the login, card-binding, payment and logout broadcasts, a token used
 * elsewhere, and where each banner, promotion, menu cell and shortcut leads. Views are looked up
 * in the fragment currently shown. Broadcasts are sent while the shell is paused and the home is
 * read only after it resumes and settles, as happens when another screen sends them from on top.
 */
package com.wellanex.howard.vest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.test.vest.activity.AccountActivity_Vest;
import com.test.vest.activity.CreditsExchangeActivity_Vest;
import com.test.vest.activity.DepositActivity_Vest;
import com.test.vest.activity.MainActivity_Vest;
import com.test.vest.fragment.DeviceManageFragment_Vest;
import com.test.vest.fragment.FlowStoreFragment_Vest;
import com.test.vest.fragment.HomeFragment_Vest;
import com.test.vest.fragment.MineFragment_Vest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.BindFlowCardActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MessageActivity;
import com.wellanex.howard.activity.MineOverlyingActivity;
import com.wellanex.howard.activity.SignActivity;
import com.wellanex.howard.activity.WantFlowcardActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BackendStandIn;

/** The shell's tabs and home. */
public class VestHomeTest extends VestTest {

    private static View home(MainActivity_Vest main, int id) {
        // Searches the fragment currently shown, not the activity, so only ids of the active tab
        // are found.
        return shown(main).getView().findViewById(id);
    }

    private static View menu(MainActivity_Vest main, int position) {
        // Positions 0 to 3 follow the shown menu texts: invite, want a flow card, customer
        // service, points exchange.
        return ((ViewGroup) home(main, R.id.gridlist)).getChildAt(position);
    }

    private static void pressBack(MainActivity_Vest main) {
        // Down and up are both dispatched so the back key counts as one full press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A broadcast as its sender (login, bind card, pay, setting screens) sends it, while the shell is paused. */
    private static void broadcastWhilePaused(ActivityController<MainActivity_Vest> shell, Intent intent) {
        // Pausing first mirrors a sender screen covering the shell; reading only after resume and
        // settleHome covers a refresh done on receipt or on resume.
        shell.pause();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        idle();
        shell.resume();
        settleHome();
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() {
        MainActivity_Vest main = shell().get();
        assertEquals(HomeFragment_Vest.class, shown(main).getClass());
        // Tabs and the fragment each should show, paired by index; the loop ends back on home.
        int[] tabs = {R.id.rg_flow, R.id.rg_device_manage, R.id.rg_mine, R.id.rg_home};
        Class<?>[] fragments = {FlowStoreFragment_Vest.class, DeviceManageFragment_Vest.class, MineFragment_Vest.class,
                HomeFragment_Vest.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(fragments[i], shown(main).getClass());
        }
        // The first back only shows the exit hint toast; the second finishes the shell.
        pressBack(main);
        assertEquals("再按一次退出" + main.getString(R.string.app_name), toast());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeLoggedOutThenLoggedInAfterTheLoginBroadcast() {
        // One more logged-out ad is added before the shell starts, so the banner shows two ads.
        backend.data.getJSONObject("vestHome").getJSONArray("notLoginTurnList").add(JSONObject.parseObject("{\"adUrl\": \"\", \"adType\": 0}"));
        ActivityController<MainActivity_Vest> shell = shell();
        MainActivity_Vest main = shell.get();
        assertEquals(2, ((ViewGroup) home(main, R.id.vb)).getChildCount()); // a dot for each of the two ads
        assertEquals("邀请有礼 | 我要流量卡 | 联系客服 | 积分兑换 | 流量活动 | 新用户送1G流量 | 注册即送1G全国通用流量"
                + " | 充值满100送10元 | 钱包充值享返现", shownTexts(main));
        // Logged out, the title bar with the sign and message icons is hidden.
        assertEquals(View.GONE, home(main, R.id.home_titlebar_layout).getVisibility());

        // One unread message for user 1 (msgFlag N) should show the message count badge once
        // logged in.
        JSONObject unread = new JSONObject();
        unread.put("userId", "1");
        unread.put("msgFlag", "N");
        unread.put("msgType", "1");
        backend.data.put("messages", BackendStandIn.list(unread));
        login(PHONE);
        // login only stores the session; the home changes after the login broadcast.
        broadcastWhilePaused(shell, new Intent("com.wellanex.flow.userlogin"));
        // Name, 2048MB of flow left and a 50.00 balance, then the logged-in shortcuts ahead of the
        // menu.
        assertTrue(shownTexts(main), shownTexts(main).startsWith("Howard | 剩余流量 | 2048MB | 账户余额： | ￥ 50.00 | "
                + "账户充值 | 流量叠加 | 邀请有礼 | 我要流量卡 | 联系客服 | 积分兑换"));
        assertEquals(View.VISIBLE, home(main, R.id.btn_msg_num).getVisibility());
    }

    @Test
    public void homeFollowsBindCardPayAndLogout() {
        // A second user with no flow and an empty wallet.
        login("13800000002");
        ActivityController<MainActivity_Vest> shell = shell();
        MainActivity_Vest main = shell.get();
        assertTrue(shownTexts(main), shownTexts(main).contains("剩余流量 | 0MB | 账户余额： | ￥ 0.00"));

        shell.pause();
        // The card is bound from its own screen while the shell is paused; after resume the home
        // shows 40960MB without any broadcast from the test.
        BindFlowCardActivity bind = Robolectric.buildActivity(BindFlowCardActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.et_card_number)).setText("87654321");
        bind.findViewById(R.id.tv_ok).performClick();
        waitFor(bind::isFinishing);
        shell.resume();
        settleHome();
        assertTrue(shownTexts(main), shownTexts(main).contains("40960MB"));

        // The wallet gets 30 behind the home's back: payState -2 keeps the shown 0.00, while 0
        // reloads it to 30.00.
        backend.credit(backend.userByPhone("13800000002"), "wallet", 30, "钱包充值");
        broadcastWhilePaused(shell, new Intent("com.wellanex.flow.pay_device_or_card_state").putExtra("payState", -2));
        assertTrue(shownTexts(main), shownTexts(main).contains("￥ 0.00"));
        broadcastWhilePaused(shell, new Intent("com.wellanex.flow.pay_device_or_card_state").putExtra("payState", 0));
        assertTrue(shownTexts(main), shownTexts(main).contains("￥ 30.00"));

        // Logout returns the home to its logged-out layout.
        broadcastWhilePaused(shell, new Intent("com.wellanex.flow.exitlogin"));
        assertTrue(shownTexts(main), shownTexts(main).startsWith("邀请有礼 | "));
        assertEquals(View.GONE, home(main, R.id.home_titlebar_layout).getVisibility());
    }

    @Test
    public void aLoginUsedElsewhereTurnsTheShellLoggedOut() {
        login(PHONE);
        // A new token makes the saved login stale, so starting the shell clears it and shows the
        // logged-out home and mine tab.
        backend.issueToken(user()); // logged in on another device
        MainActivity_Vest main = shell().get();
        assertTrue(shownTexts(main), shownTexts(main).startsWith("邀请有礼 | "));
        assertNull(new PreferenceUtils(main).readObject(Constant.ShareConstant.LOGIN_KEY));
        main.findViewById(R.id.rg_mine).performClick();
        idle();
        assertEquals(View.VISIBLE, home(main, R.id.login_tv).getVisibility());
    }

    @Test
    public void promotedActivityOpensItsPage() {
        MainActivity_Vest main = shell().get();
        ((ViewGroup) home(main, R.id.ilistview)).getChildAt(2).performClick();
        assertEquals("http://www.help.example/vest/deposit.html", next(WebViewActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void bannerOpensTheLoginOrTheInvitePage() {
        MainActivity_Vest main = shell().get();
        ((ViewGroup) home(main, R.id.myvp)).getChildAt(0).performClick();
        next(LoginActivity.class);
        login(PHONE);
        ((ViewGroup) home(main, R.id.myvp)).getChildAt(0).performClick();
        assertEquals("", next(WebViewActivity.class).getIntent().getStringExtra("url")); // the ad's adHref
    }

    @Test
    public void menuOpensItsScreensOrTheLogin() {
        MainActivity_Vest main = shell().get();
        // Invite, want-a-card and points exchange ask for a login first; customer service does
        // not.
        for (int position : new int[]{0, 1, 3}) {
            menu(main, position).performClick();
            next(LoginActivity.class);
        }
        menu(main, 2).performClick(); // the chat asks for the storage first
        // Robolectric records the permission request as a started activity; after granting, the
        // second tap opens the chat.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(main, 2).performClick();
        // Logged out, the chat's customized id is 0; logged in, it is the user's phone.
        assertEquals("0", next(MQConversationActivity.class).getIntent().getStringExtra(MQConversationActivity.CUSTOMIZED_ID));

        login(PHONE);
        menu(main, 0).performClick();
        assertNull(next(WebViewActivity.class).getIntent().getStringExtra("url"));
        menu(main, 1).performClick();
        next(WantFlowcardActivity.class);
        menu(main, 2).performClick();
        assertEquals(PHONE, next(MQConversationActivity.class).getIntent().getStringExtra(MQConversationActivity.CUSTOMIZED_ID));
        menu(main, 3).performClick();
        next(CreditsExchangeActivity_Vest.class);
    }

    @Test
    public void titleBarAndUserCardShortcuts() {
        login(PHONE);
        MainActivity_Vest main = shell().get();
        home(main, R.id.image_sign).performClick();
        next(SignActivity.class);
        home(main, R.id.image_msg).performClick();
        // The message screen gets the login info of the logged-in user, id 1.
        assertEquals("1", ((LoginInfo) next(MessageActivity.class).getIntent().getSerializableExtra("loginInfo")).getUserId());
        home(main, R.id.deposit_account_layout).performClick();
        next(DepositActivity_Vest.class);
        home(main, R.id.deposit_flow_layout).performClick();
        // The flow top-up shortcut passes no specType, whereas a flow store package passes one.
        assertFalse(next(MineOverlyingActivity.class).getIntent().hasExtra("specType"));
        home(main, R.id.account_layout).performClick();
        next(AccountActivity_Vest.class);
    }
}
