package com.wellanex.howard.lottery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MyOpenDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Helpers of the lottery tests: the home screen, clicks by text, pulls, started screens, the stand-in's state. */
@Config(qualifiers = "w360dp-h2400dp")
public abstract class LotteryTest extends AppTest {

    /** The main screen with its home feed loaded. */
    static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(main).contains("充电宝") && texts(main).contains("恭喜"));
        return main;
    }

    /** A pull-down gesture (or a pull-up) on a pull-to-refresh view. */
    static void pull(View view, boolean down) {
        long t = SystemClock.uptimeMillis();
        float y = down ? 100 : 1500, step = down ? 30 : -30;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + step, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + step * 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y + step * 40, 0));
    }

    /** The intent of the screen the app started last, not opened (waits for it). */
    static Intent started() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent started(Class<? extends Activity> type) {
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void assertDetail(Intent intent, int activityId, int commodityId) {
        assertEquals(MyOpenDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(activityId, intent.getExtras().getInt("activityId"));
        assertEquals(commodityId, intent.getExtras().getInt("commodityId"));
    }

    /** The draw detail of an issue, opened as its callers open it. */
    static ActivityController<MyOpenDetailActivity> detail(int activityId, int commodityId) {
        Bundle bundle = new Bundle();
        bundle.putInt("activityId", activityId);
        bundle.putInt("commodityId", commodityId);
        ActivityController<MyOpenDetailActivity> c = Robolectric.buildActivity(MyOpenDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOpenDetailActivity.class).putExtras(bundle)).setup();
        waitFor(() -> texts(c.get()).contains("期号:"));
        return c;
    }

    /** An issue ("activity") in the stand-in's state. */
    static JSONObject issue(int id) {
        return backend.find("activities", "id", String.valueOf(id));
    }

    /** The running issue of a commodity. */
    static JSONObject running(int commodityId) {
        for (Object o : backend.data.getJSONArray("activities")) {
            JSONObject a = (JSONObject) o;
            if (a.getIntValue("commodityId") == commodityId && a.getIntValue("state") == 0) {
                return a;
            }
        }
        return null;
    }

    static double balance(String userId, String kind) {
        return backend.user(userId).getDoubleValue(kind);
    }
}
