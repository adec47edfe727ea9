/*
 * Exercises the web-backed screens: the find tab's entry list, the invite page served by the
 * backend, the links WebViewActivity intercepts, and the share-reward screen. Pages are never
 * rendered. Links are fed straight to the WebView's client through follow, and loaded URLs are
 * read from the Robolectric shadow. Both share paths end at shareSheet.
 */
package com.wellanex.howard.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.CommonTrobuleActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MineFlowActivity;
import com.wellanex.howard.activity.RegisterActivity;
import com.wellanex.howard.activity.ShareRewardActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The find list, invite friends, the H5 bridge pages, share-and-earn. */
public class WebTest extends Screens {

    private static WebView web(Activity a) {
        return a.findViewById(R.id.webView);
    }

    /** The page follows a link, as a tap on it in the loaded page would. */
    private static void follow(WebViewActivity a, String url) {
        // The client's return value is ignored, so callers check side effects instead: started
        // activities, toasts and the last loaded URL.
        shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), url);
    }

    /** Picks the first platform of the share sheet; the share stand-in can't share, so it ends in the error toast. */
    private static void shareSheet(String title) {
        // Takes the most recently shown dialog, so the sheet must already be up when this runs.
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(sheet).getTitle().toString());
        shadowOf(sheet).clickOnItem(0);
        assertEquals("分享失败", toast());
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void theFindListOpensItsEntries() {
        MainActivity main = main(R.id.rg_find);
        // The h900dp qualifier gives this test a 900dp-tall screen.
        waitFor(() -> texts(main).contains("邀请有礼 | 邀请好友注册得红包 | 每日签到 | 签到领成长值 | 常见问题 | 使用中的疑问"));
        // Takes the first visible fragment, which is the find tab that main(R.id.rg_find)
        // selected, and reaches its refresh layout.
        AutoRefreshLayout list = main.getSupportFragmentManager().getFragments().stream().filter(f -> f.isVisible())
                .findFirst().get().getView().findViewById(R.id.autorefresh_layout);
        int entries = list.getmRecyclerView().getAdapter().getItemCount();
        list.getOnRefreshListen().onLoadMore(); // the next page is empty
        settle();
        // Loading an empty next page must not change the entry count.
        assertEquals(entries, list.getmRecyclerView().getAdapter().getItemCount());
        // Before login, daily sign-in leads to the login screen, while the common-questions entry
        // opens without one.
        tap(main, "每日签到");
        next(LoginActivity.class);
        tap(main, "常见问题");
        next(CommonTrobuleActivity.class);
        login("13800000001");
        tap(main, "邀请有礼");
        WebViewActivity page = next(WebViewActivity.class);
        // Once logged in, the invite entry loads the backend's find page with its title passed as
        // a percent-encoded query.
        assertEquals(backend.url() + "/appVisit/findPage?title=%E9%82%80%E8%AF%B7%E6%9C%89%E7%A4%BC",
                shadowOf(web(page)).getLastLoadedUrl());
    }

    @Test
    public void inviteFriendsLoadsTheInvitePageAndSharesTheUsersLink() throws Exception {
        tap(mine("13800000001"), "邀请有礼");
        WebViewActivity invite = next(WebViewActivity.class);
        // The URL is set only after an asynchronous step, so wait until one has been loaded.
        waitFor(() -> shadowOf(web(invite)).getLastLoadedUrl() != null);
        String url = shadowOf(web(invite)).getLastLoadedUrl();
        assertEquals(backend.url() + "/appVisit/invitePage?userId=1", url);
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<a href='m://myShare.com'>立即邀请</a>"));
        }
        follow(invite, "m://myShare.com");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shareSheet("送你流量红包");
    }

    @Test
    public void bridgeLinksOpenNativeScreens() {
        // Opening the page with no extras while logged out only shows the login prompt toast.
        Robolectric.buildActivity(WebViewActivity.class).setup();
        assertEquals("您还未登录，请先登录", toast());
        // registerType travels with the page and comes back on the register screen at the
        // restorePoints link below.
        Intent intent = new Intent().putExtra("url", backend.url() + "/appVisit/findPage?title=x").putExtra("registerType", 18);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The page title reported to the chrome client becomes the screen's center title.
        shadowOf(web(page)).getWebChromeClient().onReceivedTitle(web(page), "活动");
        assertEquals("活动", ((TextView) page.findViewById(R.id.center_title_tv)).getText().toString());
        follow(page, "m://myFlowCard.com");
        next(LoginActivity.class);
        follow(page, "m://restorePoints.com");
        assertEquals(18, next(RegisterActivity.class).getIntent().getIntExtra("registerType", -1));
        // Links back to the backend load in place, while the outside address below is handed to
        // another activity as the intent's data.
        follow(page, backend.url() + "/appVisit/findPage?title=y");
        assertEquals(backend.url() + "/appVisit/findPage?title=y", shadowOf(web(page)).getLastLoadedUrl());
        follow(page, "https://outside.example/");
        assertEquals("https://outside.example/", shadowOf(page).getNextStartedActivity().getDataString());
        follow(page, "m://lotteryLogin.com");
        // The lottery-login link starts login for a result with request code 106.
        ShadowActivity.IntentForResult forLogin = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(106, forLogin.requestCode);
        LoginActivity login = next(LoginActivity.class);
        logIn(login, "13800000001", "123456");
        waitFor(login::isFinishing);
        // Passes login's result back by hand, which makes the page call initUser with the user id
        // '1' and 0.
        shadowOf(page).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("javascript:initUser('1', 0)", shadowOf(web(page)).getLastLoadedUrl());
        // Now that a user is logged in, the same flow-card link opens my-flow with that user's
        // login info instead of login.
        follow(page, "m://myFlowCard.com");
        assertEquals("1", ((LoginInfo) next(MineFlowActivity.class).getIntent().getSerializableExtra("loginInfo")).getUserId());
        // The lottery-index link closes the page.
        follow(page, "m://lotteryIndex.com");
        assertTrue(page.isFinishing());
    }

    @Test
    public void shareAndEarnShowsTheRewardAndCode() {
        login("13800000002");
        ShareRewardActivity share = Robolectric.buildActivity(ShareRewardActivity.class).setup().get();
        // User 13800000002's reward of 5元 and the code A1002 both come from the backend reply.
        waitFor(() -> texts(share).contains("5元"));
        assertTrue(texts(share).contains("A1002"));
        click(share, R.id.share_friend_layout);
        shareSheet("送你流量红包");
    }
}
