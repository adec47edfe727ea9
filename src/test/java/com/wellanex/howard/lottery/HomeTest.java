/*
 * Exercises the home tab of the main screen: the feed sections, the banner's ad types, the menu
 * shortcuts, product taps and the first-run guide. Every test starts from home(), which waits
 * until the feed and the winner line have loaded. Results are checked through the intents the app
 * started, read one at a time in the order of the taps. Logging in part way through shows the same
 * shortcut going to login before and to its own target after.
 */
package com.wellanex.howard.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.NewAllWinnerActivity;
import com.wellanex.howard.activity.ShareOrderListActivity;
import com.wellanex.howard.activity.WantFlowcardActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.bean.home.HomeAdInfo;
import com.wellanex.howard.fragment.HomeFragment;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.myviewpager.HomeImgScroll;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The home tab: feed, banners, menu, opening a product, the first-run guide. */
public class HomeTest extends LotteryTest {

    /**
     * The help page address, opened by both the banner ad and the 帮助中心 menu shortcut.
     */
    private static final String HELP = "http://www.help.example/hydbWS/help.html?appflag=android";

    @Test
    public void feedShowsAdsWinnersWillOpenAndPagesAllProducts() {
        MainActivity main = home();
        String t = texts(main);
        assertTrue(t, t.contains("恭喜小红获得100M流量包"));
        // 即将开奖: fewest places left first, 4 of them; 全部商品: 4 a page
        assertTrue(t, t.contains("即将开奖 | 更多 | 100M流量包 | 总需 | 5 | 剩余 | 5 | 蓝牙耳机 | 总需 | 10 | 剩余 | 7 | 保温杯"));
        assertTrue(t, t.contains("全部商品 | 蓝牙耳机 | 总需 | 10 | 剩余 | 7 | 100M流量包 | 总需 | 5 | 剩余 | 5 | 保温杯 | 总需 | 20 | 剩余 | 12 | 充电宝 | 总需 | 50 | 剩余 | 50 | 点击加载更多"));
        HomeImgScroll banner = main.findViewById(R.id.myvp);
        // The banner adapter reports Integer.MAX_VALUE pages so it can keep scrolling forward,
        // which is why tapAd searches the attached pages rather than indexing the adapter.
        assertEquals(Integer.MAX_VALUE, banner.getAdapter().getCount());

        // The feed shows four products a page: the first load-more adds the fifth product, and the
        // second finds nothing more and shows the end text.
        tap(main, "点击加载更多");
        waitFor(() -> texts(main).contains("充电宝 | 总需 | 50 | 剩余 | 50 | 1G流量包 | 总需 | 30 | 剩余 | 25"));
        tap(main, "点击加载更多");
        waitFor(() -> texts(main).contains("没有更多内容了"));

        // Changing the power bank's places and then pulling down reloads from the first page, so
        // the new count shows and the second page's 1G row no longer sits before the footer.
        issue(41).put("remaineWishingNo", 45);
        pull(((ViewGroup) main.findViewById(R.id.autorefresh_layout)).getChildAt(0), true);
        waitFor(() -> texts(main).contains("充电宝 | 总需 | 50 | 剩余 | 45 | 点击加载更多"));
        assertFalse(texts(main).contains("1G流量包 | 总需 | 30 | 剩余 | 25 | 点击"));
    }

    @Test
    public void bannerOpensTheTargetOfEachAdType() {
        MainActivity main = home();
        HomeImgScroll banner = main.findViewById(R.id.myvp);
        // Ad type 5 opens login while logged out; after login the same type opens the deposit
        // screen with request code 0.
        tapAd(banner, 5);
        started(LoginActivity.class);
        login("13800000001");
        tapAd(banner, 0);
        assertEquals(HELP, started(WebViewActivity.class).getStringExtra("url"));
        tapAd(banner, 3);
        // Type 3 opens the web view with an empty url, as the invite shortcut does once logged in.
        assertEquals("", started(WebViewActivity.class).getStringExtra("url"));
        tapAd(banner, 4);
        assertDetail(started(), 12, 1);
        tapAd(banner, 2);
        started(WantFlowcardActivity.class);
        tapAd(banner, 5);
        assertEquals(0, started(DepositActivity.class).getIntExtra("requestCode", -1));
        tapAd(banner, 6);
        // Type 6 only toasts that the user is already an old user.
        assertEquals("您已经是老用户了哦", toast());
        tapAd(banner, 1);
        assertTrue(((RadioButton) main.findViewById(R.id.rg_alltype)).isChecked());
    }

    /**
     * Looks through the banner's attached pages for one whose tag holds an ad of the given type
     * and clicks it. If none matches, it advances one page without animation and looks again,
     * giving up after 8 turns with an AssertionError. The tag under R.id.selected_view must hold a
     * HomeAdInfo.ReturnMsgBean, or the cast fails.
     */
    private static void tapAd(HomeImgScroll banner, int adType) {
        for (int turn = 0; turn < 8; turn++) {
            for (int i = 0; i < banner.getChildCount(); i++) {
                View page = banner.getChildAt(i);
                if (((HomeAdInfo.ReturnMsgBean) page.getTag(R.id.selected_view)).getAdType() == adType) {
                    page.performClick();
                    idle();
                    return;
                }
            }
            banner.setCurrentItem(banner.getCurrentItem() + 1, false);
            idle();
        }
        throw new AssertionError("no ad of type " + adType);
    }

    @Test
    public void menuShortcutsOpenTheirScreens() {
        MainActivity main = home();
        // While logged out, 邀请有礼 and 小飞充值 both open login, but 晒单分享, 开奖公告 and 帮助中心 open their
        // screens without it.
        tap(main, "邀请有礼");
        started(LoginActivity.class);
        tap(main, "小飞充值");
        started(LoginActivity.class);
        tap(main, "晒单分享");
        started(ShareOrderListActivity.class);
        tap(main, "开奖公告");
        started(NewAllWinnerActivity.class);
        tap(main, "帮助中心");
        assertEquals(HELP, started(WebViewActivity.class).getStringExtra("url"));
        login("13800000001");
        tap(main, "邀请有礼");
        assertEquals("", started(WebViewActivity.class).getStringExtra("url"));
        tap(main, "小飞充值");
        assertEquals(0, started(DepositActivity.class).getIntExtra("requestCode", -1));
    }

    @Test
    public void productTapsOpenTheDrawDetailAndMoreOpensTheCategories() {
        MainActivity main = home();
        tap(main, "100M流量包");
        assertDetail(started(), 22, 2);
        tap(main, "充电宝");
        assertDetail(started(), 41, 4);
        tap(main, "更多");
        assertTrue(((RadioButton) main.findViewById(R.id.rg_alltype)).isChecked());
        waitFor(() -> texts(main).contains("全部分类"));
    }

    @Test
    public void firstRunGuideHighlightsTheFirstDrawOnce() {
        // Setting _first_show to true and resetting the static refreshFlag before building the
        // screen makes the home fragment show the guide. Because refreshFlag is static, a value
        // left by an earlier test in the same JVM would otherwise remain.
        PreferenceUtils prefs = new PreferenceUtils(RuntimeEnvironment.getApplication());
        prefs.write("_first_show", true);
        HomeFragment.refreshFlag = 0;
        MainActivity main = home();
        View bottom = main.findViewById(R.id.bottom_layout);
        // While the guide is up, the bottom bar is hidden and the flag is written back to false,
        // so the guide shows only once.
        waitFor(() -> bottom.getVisibility() == View.GONE);
        waitFor(() -> !prefs.readBoolean("_first_show", true));
        // The guide is the decor view's last child, and a pull gesture on it dismisses it, leaving
        // one child fewer and the bottom bar visible again.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        int count = decor.getChildCount();
        pull(decor.getChildAt(count - 1), true);
        idle();
        assertEquals(count - 1, decor.getChildCount());
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }
}
