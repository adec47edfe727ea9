package com.wellanex.howard.vest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.test.vest.activity.MainActivity_Vest;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.LauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the shell's job tests: the shell opened from the launcher, its tabs, taps and toasts. */
public abstract class VestTest extends AppTest {

    static final String PHONE = "13800000001";

    /** The shell as the program opens it (the launcher, a version reply without homeFlag "Y"), its home loaded. */
    static ActivityController<MainActivity_Vest> shell() {
        backend.data.getJSONObject("version").put("homeFlag", "N");
        Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity_Vest.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity_Vest> shell = Robolectric.buildActivity(MainActivity_Vest.class, intent).setup();
        settleHome();
        return shell;
    }

    /** The shell's main screen on the tab of this radio button, the tab's first load done. */
    static MainActivity_Vest tab(int radio) {
        MainActivity_Vest main = shell().get();
        main.findViewById(radio).performClick();
        settle();
        return main;
    }

    /** Waits out the home's requests, one after the other: the home info, then the user's. */
    static void settleHome() {
        settle();
        settle();
    }

    /** The fragment the tabs show. */
    static Fragment shown(MainActivity_Vest main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    static String shownTexts(MainActivity_Vest main) {
        return texts(shown(main).getView());
    }

    static JSONObject user() {
        return backend.userByPhone(PHONE);
    }
}
