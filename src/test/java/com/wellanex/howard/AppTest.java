package com.wellanex.howard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;
import standin.MifiRouterStandIn;

/** Shared helpers of the job tests: the stand-ins, logging in, running the main looper, the next screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendStandIn backend;
    protected static MifiRouterStandIn router;

    @BeforeClass
    public static void startStandIns() throws Exception {
        if (backend == null) { // one pair a sandbox (a class with other graphics gets a sandbox of its own)
            backend = new BackendStandIn();
            router = new MifiRouterStandIn();
        }
        System.setProperty("server.url", backend.url());
        System.setProperty("mifi.url", router.url());
    }

    @Before
    public void resetStandIns() throws Exception {
        backend.reset();
        router.reset();
        // a new process for each test: no receivers or screens left from the one before
        org.robolectric.util.ReflectionHelpers.setStaticField(
                android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        com.wellanex.howard.base.BaseActivity.mActivitys.clear();
        org.robolectric.util.ReflectionHelpers.setStaticField(com.wellanex.howard.utils.ClickUtils.class, "lastClickTime", 0L);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.wellanex.howard.cache.AlbumHelper.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.wellanex.howard.utils.ToastUtil.class, "toast", null);
        // the animation clock starts again with the looper's (else a smooth scroll jumps by the last test's time)
        ((ThreadLocal<?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.view.animation.AnimationUtils.class, "sAnimationState")).remove();
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear(); // paths of this test's app
        // a device's id, as every real device has one (the usage logs send it)
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Lets the replies still under way come back within this test, not in the next one's start. */
    @After
    public void settleRequests() {
        settle();
    }

    /** Logs the seed user with this phone in as the login screen does: a fresh token, LoginInfo saved. */
    protected static LoginInfo login(String phone) {
        JSONObject u = backend.userByPhone(phone);
        LoginInfo info = new LoginInfo(u.getString("userId"), phone, u.getString("userPwd"), u.getString("userName"),
                u.getString("compellation"), u.getString("specType"), u.getString("createDate"), u.getString("shareCode"),
                u.getString("portraitUrl"), backend.issueToken(u), u.getString("hydbUserId"));
        new PreferenceUtils(RuntimeEnvironment.getApplication()).saveObject(Constant.ShareConstant.LOGIN_KEY, info);
        return info;
    }

    /** Runs the main looper (and its delayed tasks up to a second ahead). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /** Waits until no request of the app is under way and its replies have been handled. */
    protected static void settle() {
        waitFor(() -> com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        idle();
    }

    /** The screen the app started last, opened as the system would (waits for it). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> type) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the services the app started (the system would), e.g. the usage-log and download services. */
    @SuppressWarnings("unchecked")
    protected static void runServices() throws Exception {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<? extends android.app.Service> type =
                    (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /**
     * The main screen as the app opens it, switched to one of its tabs once the home tab has loaded (its first
     * reply makes MainActivity put new category, find and share-order tabs in place).
     */
    protected static com.wellanex.howard.activity.MainActivity main(int tab) {
        com.wellanex.howard.activity.MainActivity main =
                Robolectric.buildActivity(com.wellanex.howard.activity.MainActivity.class).setup().get();
        settle();
        main.findViewById(tab).performClick();
        idle();
        return main;
    }

    /** A tap as a user makes it (further apart than the app's double-tap guard), then the main looper runs. */
    protected static void click(View view) {
        com.wellanex.howard.utils.ClickUtils.isFastDoubleClick(0, 0);
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Taps the visible view showing exactly this text: its nearest clickable holder, or its row in a list. */
    protected static void tap(View root, String text) {
        for (View v = find(root, text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                click(v);
                return;
            } else if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        fail("nothing to tap shows " + text);
    }

    protected static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        } else if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    protected static void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** The content of the popup window showing last, or null. */
    protected static View popup() {
        android.widget.PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window != null && window.isShowing() ? window.getContentView() : null;
    }

    /** The visible texts of a view tree, joined by " | ". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
