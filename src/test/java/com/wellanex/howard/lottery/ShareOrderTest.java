/*
 * Checks the share-order list in the main tab and on its own screen, the latest-results screen,
 * and the one-dollar web page. The list tests wait for the seeded order's text, then follow 我要晒单
 * to login when logged out, or to the wins screen for a result. Removing the shareOrders array
 * makes the list request fail. The web-page test drives its WebViewClient with app-scheme urls and
 * checks that the page reloads with the lottery login once login returns a result.
 */
package com.wellanex.howard.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.DuobaoWebActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.LuckDrawActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.NewAllWinnerActivity;
import com.wellanex.howard.activity.ShareOrderListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Share orders, latest results and the one-dollar H5 page. */
public class ShareOrderTest extends LotteryTest {

    /**
     * The first seeded share order as texts() joins it; both list screens must show it.
     */
    private static final String SEEDED = "小红 | 2026-03-02 08:00:00 | 第201期100M流量包 | 流量包当天就到账了，非常好用！";

    @Test
    public void shareOrdersListInTheTabAndTheirScreen() {
        MainActivity main = main(R.id.rg_shareorder);
        waitFor(() -> texts(main).contains(SEEDED));
        tap(main, "我要晒单");
        started(LoginActivity.class);

        login("13800000001");
        ShareOrderListActivity list = Robolectric.buildActivity(ShareOrderListActivity.class).setup().get();
        waitFor(() -> texts(list).contains(SEEDED));
        tap(list, "我要晒单");
        IntentForResult request = shadowOf(list).peekNextStartedActivityForResult();
        assertEquals(2, started(LuckDrawActivity.class).getIntExtra("requestType", 0));
        // An OK result from the wins screen finishes the list screen.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void shareOrderListFailureClosesItsProgressDialog() {
        // With the array removed the list reply fails, so the screen must toast and dismiss its
        // progress dialog.
        backend.data.remove("shareOrders");
        ShareOrderListActivity list = Robolectric.buildActivity(ShareOrderListActivity.class).setup().get();
        waitToast("加载数据失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void latestResultsListTheWinnersAndOpenTheirDraw() {
        NewAllWinnerActivity results = Robolectric.buildActivity(NewAllWinnerActivity.class).setup().get();
        waitFor(() -> texts(results).contains("100M流量包 | 期号：201 | 共5人次参与夺宝 | 幸运号码： | 10000001 | 获奖者： | 小红 | 已开奖 | "
                + "蓝牙耳机 | 期号：101 | 共10人次参与夺宝 | 幸运号码： | 10000001 | 获奖者： | 小明 | 已开奖"));
        tap(results, "期号：101");
        assertDetail(started(), 11, 1);
    }

    @Test
    public void oneDollarPageOpensWithTheUsersLotteryLogin() {
        DuobaoWebActivity page = Robolectric.buildActivity(DuobaoWebActivity.class).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.mLayout)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://www.shop.example/hydbWS/index_one_dollar.html?appflag=android", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "m://myDuobao.com");
        IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(19, request.intent.getIntExtra("registerType", 0));

        login("13800000001");
        // After login, the returned result reloads the page over https with luId 501 and the token
        // the backend stored for that login under duobaoTokens.
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> shadow.getLastLoadedUrl().contains("luId="));
        assertEquals("https://www.shop.example/hydbWS/index_one_dollar.html?luId=501&token="
                + backend.data.getJSONObject("duobaoTokens").getString("501") + "&appflag=android", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "m://myTopUp.com");
        assertEquals(0, started(DepositActivity.class).getIntExtra("requestCode", -1));
        assertTrue(page.isFinishing());
    }
}
