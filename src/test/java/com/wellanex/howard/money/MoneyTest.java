package com.wellanex.howard.money;

import static org.junit.Assert.fail;


import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.utils.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Helpers of the money area's job tests: the "我的" tab, clicks, typing, toasts, longer waits. */
public abstract class MoneyTest extends AppTest {

    static final String PHONE = "13800000001";

    /** Logs in and opens the "我的" tab of the main screen; it caches the profile (PERSONAL_KEY). */
    static MainActivity mine() {
        login(PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rg_mine).performClick();
        PreferenceUtils prefs = new PreferenceUtils(RuntimeEnvironment.getApplication());
        waitFor(() -> prefs.readObject(Constant.ShareConstant.PERSONAL_KEY) != null);
        return main;
    }

    static JSONObject user() {
        return backend.userByPhone(PHONE);
    }

    /** waitFor with a longer limit, for the pay result poll (first query after 10 s). */
    static void await(BooleanSupplier condition, long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in " + millis + " ms");
    }
}
