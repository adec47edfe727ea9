package com.wellanex.howard.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MyOpenDetailActivity;
import com.wellanex.howard.utils.ClickUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the lottery tests: the home screen, clicks by text, pulls, started screens, the stand-in's state. */
@Config(qualifiers = "w360dp-h2400dp")
public abstract class LotteryTest extends AppTest {

    /** The main screen with its home feed loaded. */
    static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(main).contains("充电宝") && texts(main).contains("恭喜"));
        return main;
    }

    /** Clicks the visible view showing this text, as a tap does: its clickable parent, or its row in a list. */
    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        ClickUtils.isFastDoubleClick(); // taps come further apart than the double-tap guard
        for (; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        idle();
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** An issue ("activity") in the stand-in's state. */
    static JSONObject issue(int id) {
        for (Object o : backend.data.getJSONArray("activities")) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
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
