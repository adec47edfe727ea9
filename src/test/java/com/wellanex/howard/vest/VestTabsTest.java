/*
 * Checks the flow store tab's package list and what a package opens, and the mine tab in both
 * login states. It covers which rows lead to the login screen, which open their own screens, and
 * how the login and logout broadcasts switch the profile header and clear the saved personal data.
 */
package com.wellanex.howard.vest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.test.vest.activity.AccountActivity_Vest;
import com.test.vest.activity.MainActivity_Vest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.DeviceOrderActivity;
import com.wellanex.howard.activity.HelpCenterActivity;
import com.wellanex.howard.activity.InfoPerfectActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MessageActivity;
import com.wellanex.howard.activity.MineFlowActivity;
import com.wellanex.howard.activity.MineOverlyingActivity;
import com.wellanex.howard.activity.PersonInfoActivity;
import com.wellanex.howard.activity.SettingActivity;
import com.wellanex.howard.activity.SignActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import org.junit.Test;

/** The shell's flow store and "我的" tabs. */
public class VestTabsTest extends VestTest {

    @Test
    public void flowStoreListsThePackagesAndOpensOne() {
        MainActivity_Vest main = tab(R.id.rg_flow);
        assertTrue(shownTexts(main), shownTexts(main).startsWith("流量超市 | 4G月套餐3G | 月套餐 全国通用 | ￥30.00 | "
                + "4G年流量包40G | 年流量包 全国通用 | ￥300.00 | 1G流量叠加包 | 流量叠加包 即买即用 | ￥10.00"));
        RecyclerView list = ((AutoRefreshLayout) shown(main).getView().findViewById(R.id.autorefresh_layout)).getmRecyclerView();
        list.getChildAt(1).performClick();
        // The second package, the 40G yearly pack, opens the top-up screen with specType 2.
        assertEquals(2, next(MineOverlyingActivity.class).getIntent().getIntExtra("specType", 0));
    }

    /**
     * Taps a row of the shown tab and expects exactly this screen to start next.
     */
    private static void row(MainActivity_Vest main, int id, Class<? extends Activity> screen) {
        shown(main).getView().findViewById(id).performClick();
        next(screen);
    }

    @Test
    public void mineShowsTheProfileAndOpensItsRows() {
        MainActivity_Vest main = tab(R.id.rg_mine);
        assertTrue(shownTexts(main), shownTexts(main).startsWith("登录/注册 | 我的账户 | "));
        // Logged out, each personal row leads to the login screen, while help and settings open
        // either way.
        for (int id : new int[]{R.id.login_tv, R.id.account_layout, R.id.share_layout, R.id.message_layout, R.id.flow_layout,
                R.id.order_layout, R.id.perfect_info_layout}) {
            row(main, id, LoginActivity.class);
        }
        row(main, R.id.help_center_layout, HelpCenterActivity.class);
        row(main, R.id.setting_layout, SettingActivity.class);

        // The name is set on the backend record before login, so the profile reloaded after the
        // broadcast shows it.
        user().put("userName", "小明明");
        login(PHONE);
        // Unlike the home tests, the shell stays resumed while the login broadcast is sent.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.wellanex.flow.userlogin"));
        settle();
        assertTrue(shownTexts(main), shownTexts(main).startsWith("账  号: 13800000001 | 昵  称: 小明明 | 签到 | 我的账户"));
        row(main, R.id.head_layout, PersonInfoActivity.class);
        row(main, R.id.sign_layout, SignActivity.class);
        row(main, R.id.account_layout, AccountActivity_Vest.class);
        row(main, R.id.share_layout, WebViewActivity.class);
        row(main, R.id.message_layout, MessageActivity.class);
        row(main, R.id.flow_layout, MineFlowActivity.class);
        row(main, R.id.order_layout, DeviceOrderActivity.class);
        row(main, R.id.perfect_info_layout, InfoPerfectActivity.class);

        // Logout shows the login entry again and removes the saved personal profile.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.wellanex.flow.exitlogin"));
        idle();
        assertEquals(View.VISIBLE, shown(main).getView().findViewById(R.id.login_tv).getVisibility());
        assertNull(new PreferenceUtils(main).readObject(Constant.ShareConstant.PERSONAL_KEY));
    }
}
