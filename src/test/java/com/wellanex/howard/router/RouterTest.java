/*
 * Checks the router pages, opened both from the shell variant's device tab (MainActivity_Vest) and
 * from a DeviceManageFragment in a bare host, against the router fixture whose url, ssid,
 * passPhrase and adminPassword the tests read or change. The router address comes from the
 * mifi.url system property, which one test points at a closed port and then restores. Screens are
 * built with Robolectric and driven by clicks, and results are read from EditText contents, the
 * latest toast, popup windows and started intents.
 */
package com.wellanex.howard.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.test.vest.activity.MainActivity_Vest;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.AlterWifiPassActivity;
import com.wellanex.howard.activity.ConnectedDevicesListActivity;
import com.wellanex.howard.activity.DeviceDepositActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.SafetySettingActivity;
import com.wellanex.howard.activity.SkipActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.fragment.DeviceManageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** The MiFi router jobs, of the app and of the shell variant, against the router stand-in. */
public class RouterTest extends AppTest {

    /** The shell's main screen on its device tab. */
    private static Activity deviceTab() {
        // Each call builds a new shell main screen; clicking the tab and then running idle brings
        // its page up before its rows are clicked.
        MainActivity_Vest main = Robolectric.buildActivity(MainActivity_Vest.class).setup().get();
        main.findViewById(R.id.rg_device_manage).performClick();
        idle();
        return main;
    }

    /**
     * The cast means this works only on input fields.
     */
    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** Types into the field, taps the button, runs the looper until the toast says something new. */
    private static String submit(Activity a, int field, String value, int button) {
        ((EditText) a.findViewById(field)).setText(value);
        // Counting toasts before the click lets the wait end on a new toast even when its text
        // matches the previous one.
        int shown = ShadowToast.shownToastCount();
        a.findViewById(button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static AlterWifiPassActivity passwordScreen() {
        deviceTab().findViewById(R.id.modify_wifi_pass_layout).performClick();
        AlterWifiPassActivity screen = next(AlterWifiPassActivity.class);
        // The password field fills only after the page has read the router, so waiting on it makes
        // the values readable.
        waitFor(() -> text(screen, R.id.et_wifipass).length() > 0);
        return screen;
    }

    @Test
    public void tabOpensTheRouterPageForNameAndDevices() {
        // The unhosted twin of the shell's tab, in a bare host.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be found straight after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeviceManageFragment()).commitNow();
        // The same checks run on the shell tab and on the bare host.
        for (Activity tab : new Activity[]{deviceTab(), host}) {
            for (int entry : new int[]{R.id.modify_wifi_name_layout, R.id.look_devices_layout}) {
                tab.findViewById(entry).performClick();
                WebViewActivity page = next(WebViewActivity.class);
                // Both the name row and the devices row open the router's index page, both as the
                // intent extra and as the WebView's last loaded URL.
                assertEquals(router.url() + "/index.html", page.getIntent().getStringExtra("url"));
                assertEquals(router.url() + "/index.html",
                        shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            }
            tab.findViewById(R.id.modify_wifi_pass_layout).performClick();
            next(AlterWifiPassActivity.class);
        }
    }

    @Test
    public void unreachableRouterAsksToConnectTheWifi() throws Exception {
        String url = System.getProperty("mifi.url");
        // Binding port 0 takes a free port, and closing it at once leaves nothing listening there,
        // so connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("mifi.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // The finally block restores the address even when an assert fails, so later tests reach
        // the router again.
        try {
            Activity tab = deviceTab();
            tab.findViewById(R.id.modify_wifi_pass_layout).performClick();
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            assertTrue(texts(popup.getContentView()).contains("您还没有连接设备WiFi"));
            // While the popup shows, the tab window is dimmed to alpha 0.5; after the click it is
            // back at 1.
            assertEquals(0.5f, tab.getWindow().getAttributes().alpha, 0);
            popup.getContentView().findViewById(R.id.root_layout).performClick();
            SkipActivity skip = next(SkipActivity.class);
            // SkipActivity forwards to the system WiFi settings.
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(skip).getNextStartedActivity().getAction());
            assertEquals(1f, tab.getWindow().getAttributes().alpha, 0);

            // Opened directly, the password page reports the failure as a toast instead of a
            // popup.
            Robolectric.buildActivity(AlterWifiPassActivity.class).setup();
            waitFor(() -> "请连接设备WiFi网络".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("mifi.url", url);
        }
    }

    @Test
    public void changeWifiPasswordFromTheTab() {
        AlterWifiPassActivity screen = passwordScreen();
        assertEquals("12345678", text(screen, R.id.et_wifipass));
        assertEquals("MiFi_4G_8A2C", text(screen, R.id.et_wifiname));
        // Seven characters fail the length check, the unchanged 12345678 counts as no new
        // password, and 64 characters pass the page but the router refuses them, so the passphrase
        // stays as it was.
        assertEquals("密码长度最少8位", submit(screen, R.id.et_wifipass, "1234567", R.id.tv_modify_wifipass));
        assertEquals("请输入新密码", submit(screen, R.id.et_wifipass, "12345678", R.id.tv_modify_wifipass));
        assertEquals("修改WiFi密码失败", submit(screen, R.id.et_wifipass, "x".repeat(64), R.id.tv_modify_wifipass));
        assertEquals("12345678", router.passPhrase);
        assertEquals("修改WiFi密码成功", submit(screen, R.id.et_wifipass, "newpass99", R.id.tv_modify_wifipass));
        assertEquals("newpass99", router.passPhrase);
        // The WiFi restarted: after reconnecting the screen logs in again and reads the new passphrase.
        ((EditText) screen.findViewById(R.id.et_wifipass)).setText("");
        screen.findViewById(R.id.tv_connect_wifi).performClick();
        // The connect button starts the WiFi settings for a result; receiving any result, here a
        // cancel, makes the page log in again and reload.
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitFor(() -> "newpass99".equals(text(screen, R.id.et_wifipass)));
    }

    @Test
    public void changeWifiNameFromTheTabAndFromItsOwnScreen() {
        AlterWifiPassActivity screen = passwordScreen();
        // Four characters fail the 8-character minimum, while 家里的WiFi_5G passes.
        assertEquals("名称长度最少8位", submit(screen, R.id.et_wifiname, "Home", R.id.tv_modify_wifiname));
        assertEquals("修改WiFi名称成功", submit(screen, R.id.et_wifiname, "家里的WiFi_5G", R.id.tv_modify_wifiname));
        assertEquals("家里的WiFi_5G", router.ssid);

        // A separate settings page shows the name set from the tab and repeats the same checks;
        // submitting that unchanged name gives 请输入新名称.
        SafetySettingActivity safety = Robolectric.buildActivity(SafetySettingActivity.class).setup().get();
        waitFor(() -> "家里的WiFi_5G".equals(text(safety, R.id.et_wifiname)));
        assertEquals("请输入新名称", submit(safety, R.id.et_wifiname, "家里的WiFi_5G", R.id.tv_modify_wifiname));
        assertEquals("名称长度最少8位", submit(safety, R.id.et_wifiname, "Home", R.id.tv_modify_wifiname));
        assertEquals("修改WiFi名称成功", submit(safety, R.id.et_wifiname, "Office_MiFi", R.id.tv_modify_wifiname));
        assertEquals("Office_MiFi", router.ssid);
        // Changing the name leaves the passphrase alone.
        assertEquals("12345678", router.passPhrase);

        // With the router's admin password changed, the page's login fails and it toasts 设备登录失败.
        router.adminPassword = "changed1";
        Robolectric.buildActivity(SafetySettingActivity.class).setup();
        waitFor(() -> "设备登录失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void connectedDevicesListsTheRouterUsers() {
        ConnectedDevicesListActivity list = Robolectric.buildActivity(ConnectedDevicesListActivity.class).setup().get();
        waitFor(() -> texts(list).contains("LAPTOP-WORK"));
        // Each device shows its name and then its address.
        assertTrue(texts(list), texts(list).contains("android-phone | 192.168.1.100 | LAPTOP-WORK | 192.168.1.101"));

        // The same admin password change shows up on the list page as a failure to parse the
        // users.
        router.adminPassword = "changed1";
        Robolectric.buildActivity(ConnectedDevicesListActivity.class).setup();
        waitFor(() -> "解析当前连接的用户失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void depositEntryNeedsTheLogin() {
        Activity tab = deviceTab();
        // Without a login the deposit row leads to LoginActivity; after login the same row opens
        // the deposit page.
        tab.findViewById(R.id.device_deposit_layout).performClick();
        next(LoginActivity.class);
        login("13800000001");
        tab.findViewById(R.id.device_deposit_layout).performClick();
        next(DeviceDepositActivity.class);
    }
}
