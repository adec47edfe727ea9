/*
 * Robolectric tests of app start-up and the screens around it: which screen the launcher opens,
 * the first-run guide, the main tabs, opened links, pushed pay results, crash uploads, the shop
 * browser and version updates. Each test drives real activities and services through the AppTest
 * helpers. next waits for and builds the screen the app started, settle and waitFor run the main
 * looper until replies land, and runServices starts the services the app asked for. Replies are
 * shaped by editing backend.data, which is reset before every test.
 */
package com.wellanex.howard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.test.vest.activity.MainActivity_Vest;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.RegisterActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.base.ExceptionCrashHandler;
import com.wellanex.howard.fragment.AllTypeFragment;
import com.wellanex.howard.fragment.FindFragment;
import com.wellanex.howard.fragment.HomeFragment;
import com.wellanex.howard.fragment.MineFragment;
import com.wellanex.howard.fragment.ShareOrderListFragment;
import com.wellanex.howard.service.GetTuiService;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.dialog.UpdateVersionsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import top.norbetia.shopnc.activity.base.YulegouBrowserActivity;

import java.io.File;

/** The start and the shell jobs: routing, guide, main tabs, links, logs, crash upload. */
public class StartTest extends AppTest {

    /**
     * Runs the splash screen through create, start and resume with the given intent.
     */
    private static LauncherActivity launch(Intent intent) {
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    /**
     * Uses the intent the home-screen launcher sends.
     */
    private static LauncherActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Returns the first visible fragment's view, or null if none is visible.
     */
    private static View visibleFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Returns the class of the first visible fragment, used to tell which main tab is showing.
     */
    private static Class<?> visibleFragmentClass(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getClass();
            }
        }
        return null;
    }

    /** The guide's pager, swiped page by page to the fourth and last. */
    private static void swipeToLastPage(android.app.Activity guide) {
        // Steps through pages 1, 2 and 3 in turn, as separate swipes would, rather than jumping
        // straight to the last page.
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.pager);
        for (int page = 1; page <= 3; page++) {
            pager.setCurrentItem(page);
        }
    }

    @Test
    public void firstOpenOfTheFormalAppShowsTheGuideThenTheMainTabs() throws Exception {
        // With no saved preferences, the splash sends a first run to the guide and finishes
        // itself.
        LauncherActivity splash = launch();
        UserGuideActivity guide = next(UserGuideActivity.class);
        assertTrue(splash.isFinishing());
        View buttons = guide.findViewById(R.id.user_layout);
        // The register and login buttons stay hidden until the last page.
        assertEquals(View.GONE, buttons.getVisibility());
        guide.findViewById(R.id.tv_to_main).performClick();
        assertFalse(guide.isFinishing()); // 去首页 only on the last page
        swipeToLastPage(guide);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        guide.findViewById(R.id.tv_to_main).performClick();
        next(MainActivity.class);
        PreferenceUtils prefs = new PreferenceUtils(guide);
        // Passing the guide records both flags: the versioned first-open flag goes false and the
        // first-show flag goes true.
        assertFalse(prefs.readBoolean("1.0_first_open", true));
        assertTrue(prefs.readBoolean("_first_show", false));
        // Runs the services started so far, which should post the start-up log to the backend.
        runServices();
        waitFor(() -> !backend.data.getJSONArray("logs").isEmpty());
        JSONObject log = backend.data.getJSONArray("logs").getJSONObject(0);
        assertEquals("客户端启动", log.getString("logType"));
    }

    @Test
    public void guideButtonsOpenRegisterAndLogin() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        guide.findViewById(R.id.tv_register).performClick();
        // Register is opened with registerType 18 and login with loginType 35.
        assertEquals(18, next(RegisterActivity.class).getIntent().getIntExtra("registerType", 0));
        guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        guide.findViewById(R.id.tv_login).performClick();
        assertEquals(35, next(LoginActivity.class).getIntent().getIntExtra("loginType", 0));
        // Once a login is saved, the same button goes straight to the main tabs.
        login("13800000001");
        guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        guide.findViewById(R.id.tv_login).performClick();
        next(MainActivity.class);
    }

    @Test
    public void newUserGuideFromItsIntentLeadsToTheMainTabs() {
        // The targetUrl given to the guide is handed on to the main screen when leaving it.
        NewUserGuideActivity guide = Robolectric.buildActivity(NewUserGuideActivity.class,
                new Intent().putExtra("targetUrl", "www.help.example/a")).setup().get();
        swipeToLastPage(guide);
        guide.findViewById(R.id.tv_to_main).performClick();
        assertEquals("www.help.example/a", next(MainActivity.class).getIntent().getStringExtra("targetUrl"));
    }

    @Test
    public void aLinkOpensItsPageInTheMainTabsOnceTheGuideWasSeen() {
        // Marks the guide as seen so the splash goes to the main tabs.
        new PreferenceUtils(RuntimeEnvironment.getApplication()).write("1.0_first_open", false);
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/open?retuenUrl=www.help.example/news.html")));
        MainActivity main = next(MainActivity.class);
        assertEquals("www.help.example/news.html", main.getTargetUrl());
        assertEquals("http://www.help.example/news.html", next(WebViewActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void anyOtherAnswerOpensTheShell() {
        // With homeFlag "N" the start goes to the shell screen.
        backend.data.getJSONObject("version").put("homeFlag", "N");
        launch();
        next(MainActivity_Vest.class);

        backend.data.remove("version"); // error reply: its msg is shown, and the shell still opens
        launch();
        waitFor(() -> "暂无版本信息".equals(ShadowToast.getTextOfLatestToast()));
        next(MainActivity_Vest.class);

        // Points the app at a closed local port; re-running the application's onCreate makes it
        // use the new server.url, and the finally block restores the property.
        String url = System.getProperty("server.url");
        try { // no server
            System.setProperty("server.url", "http://127.0.0.1:1");
            ((BaseApplication) RuntimeEnvironment.getApplication()).onCreate();
            launch();
            // A failed connection shows a load error and still leads to the shell.
            waitFor(() -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
            next(MainActivity_Vest.class);
        } finally {
            System.setProperty("server.url", url);
        }
    }

    /**
     * Sends a full key press, down then up, as the hardware back key delivers it.
     */
    private static void pressBack(android.app.Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void mainTabsSwitchAndBackTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the home tab's first reply before switching tabs.
        settle();
        assertEquals(HomeFragment.class, visibleFragmentClass(main));
        int[] tabs = {R.id.rg_alltype, R.id.rg_find, R.id.rg_shareorder, R.id.rg_mine};
        Class<?>[] fragments = {AllTypeFragment.class, FindFragment.class, ShareOrderListFragment.class, MineFragment.class};
        // Each tab button must show its own fragment class, in the order of tabs.
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) main.findViewById(tabs[i])).performClick();
            idle();
            assertEquals(fragments[i], visibleFragmentClass(main));
        }
        // The first back only warns with a toast; a second one finishes the main screen.
        pressBack(main);
        assertEquals("再按一次退出" + main.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theMineTabOffersTheCouponWhenTheServerSaysSo() {
        // Once logged in, the mine tab asks the backend whether to offer the coupon; tapping its
        // popup's content opens the deposit screen.
        login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rg_mine)).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().performClick();
        next(DepositActivity.class);
    }

    @Test
    public void aCrashFileIsUploadedAtTheNextStartAndThenDeleted() throws Exception {
        // An uncaught exception on a plain thread reaches the app's crash handler, which writes
        // the crash file checked below.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        File crash = ExceptionCrashHandler.getInstance().getCrashFile();
        assertTrue(crash.exists());
        // The next start uploads that file; the test waits for its deletion, then checks the
        // upload's name and text.
        launch();
        runServices();
        waitFor(() -> !crash.exists());
        JSONObject upload = backend.data.getJSONArray("uploads").getJSONObject(0);
        assertEquals(crash.getName(), upload.getString("fileName"));
        assertTrue(upload.getString("text").contains("boom"));
        // Once the file is deleted, the handler reports no crash file.
        assertNull(ExceptionCrashHandler.getInstance().getCrashFile());
    }

    @Test
    public void aPushedPayResultClosesThePayPageAndRefreshesTheScreens() {
        login("13800000001");
        // Opens a pay page for trace T1 while the user is logged in.
        WebViewActivity payPage = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", backend.url() + "/pay/page?traceno=T1")).setup().get();
        // -9 marks that no wallet broadcast arrived, so a received state of 0 can be told apart.
        int[] state = {-9};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                state[0] = intent.getIntExtra("state", -9);
            }
        }, new IntentFilter("com.wellanex.flow.wallet_deposit_state"));
        // Feeds a push payload with a successful payResult straight to the push service.
        Robolectric.buildService(GetTuiService.class, new Intent().putExtra("payload",
                "{\"actionName\":\"payResult\",\"result\":\"success\"}")).create().startCommand(0, 1);
        // The pay page closes, the wallet broadcast carries state 0, and a success toast shows.
        assertTrue(payPage.isFinishing());
        assertEquals(0, state[0]);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShopBrowserOpensItsUrlOrTheDefaultPage() {
        // With a url extra, the browser loads exactly that url.
        String url = backend.url() + "/pay/page?traceno=T1";
        YulegouBrowserActivity browser = Robolectric.buildActivity(YulegouBrowserActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        WebView web = browser.findViewById(top.norbetia.shopnc.R.id.mainWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The first back warns; the second starts the home screen.
        browser.onBackPressed();
        assertEquals("再按一次返回桌面...", ShadowToast.getTextOfLatestToast());
        browser.onBackPressed();
        assertTrue(shadowOf(browser).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Without a url extra, the browser loads its default page and says so in a toast.
        browser = Robolectric.buildActivity(YulegouBrowserActivity.class).setup().get();
        web = browser.findViewById(top.norbetia.shopnc.R.id.mainWebView);
        assertEquals("http://shop.example/", shadowOf(web).getLastLoadedUrl());
        assertEquals("加载默认URL", ShadowToast.getTextOfLatestToast());
    }

    /** The main tabs after the splash, with the guide seen: the home tab checks the cached version. */
    private static android.app.Dialog updateDialog() {
        // With the guide marked seen, the splash opens the main tabs, whose home tab raises the
        // update dialog; the helper waits for that dialog.
        new PreferenceUtils(RuntimeEnvironment.getApplication()).write("1.0_first_open", false);
        launch();
        next(MainActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionsDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedForInstalling() throws Exception {
        android.app.Dialog dialog = updateDialog();
        // The size text shows the new version 1.1 and a size in MB with two decimals.
        String size = ((TextView) dialog.findViewById(R.id.version_num_size_tv)).getText().toString();
        assertTrue(size, size.matches("最新版本: 1.1/\\d+\\.\\d\\dMB"));
        assertEquals("修复已知问题\n优化流量查询", ((TextView) dialog.findViewById(R.id.version_info_tv)).getText().toString());
        // A normal update keeps the leave-app option hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.exit_app_tv).getVisibility());
        // Tapping update closes the dialog and starts the download service, run here; the install
        // intent comes once the download ends.
        dialog.findViewById(R.id.update_app_tv).performClick();
        assertFalse(dialog.isShowing());
        runServices();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK lands in the app's external Downloads folder, named after the app plus the
        // version, and is as long as target/resources.ap_.
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                RuntimeEnvironment.getApplication().getString(R.string.app_name) + "1.1.apk");
        assertEquals(new File("target/resources.ap_").length(), apk.length());
    }

    @Test
    public void aForcedUpdateLeavesOnlyUpdatingOrLeavingTheApp() {
        // versionForce 1 makes the update mandatory.
        backend.data.getJSONObject("version").put("versionForce", 1);
        android.app.Dialog dialog = updateDialog();
        // There is no close icon, and back leaves the dialog showing.
        assertEquals(View.GONE, dialog.findViewById(R.id.close_iv).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // Leaving the app finishes every tracked screen and clears the list.
        dialog.findViewById(R.id.exit_app_tv).performClick();
        idle();
        for (com.wellanex.howard.base.BaseActivity screen : com.wellanex.howard.base.BaseActivity.mActivitys) {
            assertTrue(screen.isFinishing());
        }
        assertTrue(com.wellanex.howard.base.BaseActivity.mActivitys.isEmpty());
    }
}
