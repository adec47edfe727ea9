/*
 * Drives the daily sign-in screen from the mine tab and checks both reward paths against the
 * backend's records. A plain sign-in adds growth value. A run that reaches a seventh straight day
 * shows the red-packet popup instead, and growth value stays the same. Each test opens the screen
 * through signScreen, then reads the calendar's marked days by reflection and the user record from
 * the backend.
 */
package com.wellanex.howard.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.SignActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Daily sign-in from "我的": the calendar of signed days, the reward popups. */
public class SignTest extends Screens {

    /**
     * Formats the day that is daysAgo whole days of 86,400,000 ms before now as yyyyMMdd, the same
     * form the calendar marks. For example, day(0) is today and day(6) is six days back. The L
     * suffix makes the product a long.
     */
    private static String day(int daysAgo) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - daysAgo * 86_400_000L));
    }

    private static SignActivity signScreen(MainActivity main) {
        tap(main, "签到");
        SignActivity sign = next(SignActivity.class);
        // Waiting until this fixed day is marked means the sign-in history has been applied, so
        // later checks don't race the load.
        waitFor(() -> marked(sign).contains("20260301"));
        return sign;
    }

    /** The days the calendar marks as signed. */
    private static List<String> marked(SignActivity sign) {
        // Reads the calendar's private mOptionalDates list, which holds the marked days as
        // yyyyMMdd strings.
        return ReflectionHelpers.getField(sign.findViewById(R.id.calendarView), "mOptionalDates");
    }

    @Test
    public void signingInGivesGrowthAndStaysSigned() {
        MainActivity main = mine("13800000001");
        SignActivity sign = signScreen(main);
        // Before signing today, the sign button still takes taps.
        assertTrue(sign.findViewById(R.id.sign_image).isClickable());
        click(sign, R.id.sign_image);
        View window = popup(R.id.sign_normal_layout);
        assertTrue(texts(window.findViewById(R.id.sign_normal_layout)).endsWith("+5成长值"));
        assertTrue(marked(sign).contains(day(0)));
        // Growth value goes from 300 to 305, which is the +5 shown in the popup.
        assertEquals(305.0, user("13800000001").getDoubleValue("integral"), 0);
        waitFor(() -> texts(main).contains("305 | 成长值"));
        // Two idle passes let the popup's delayed dismissal run before checking that it has
        // detached.
        idle();
        idle();
        assertFalse(window.isAttachedToWindow());
        // Reopening the screen shows today as still signed, so the button no longer takes taps.
        assertFalse(signScreen(main).findViewById(R.id.sign_image).isClickable());
    }

    @Test
    public void theSeventhDayInARowGivesARedPacket() {
        // Seeds user 1 with sign-ins for the six previous days, so today's sign-in is the seventh
        // in a row.
        for (int i = 1; i < 7; i++) {
            JSONObject sign = new JSONObject();
            sign.put("userId", "1");
            sign.put("date", day(i));
            backend.data.getJSONArray("signins").add(sign);
        }
        SignActivity sign = signScreen(mine("13800000001"));
        click(sign, R.id.sign_image);
        View window = popup(R.id.sign_coupon_layout);
        assertEquals(View.GONE, window.findViewById(R.id.sign_normal_layout).getVisibility());
        assertEquals("签到成功，送您一个红包 | 连续签到7天，获得2.00元红包", texts(window.findViewById(R.id.sign_coupon_layout)));
        assertEquals(22.0, user("13800000001").getDoubleValue("redPacket"), 0);
        // Integral stays at 300 because the red packet replaces the growth reward.
        assertEquals(300.0, user("13800000001").getDoubleValue("integral"), 0);
        tapPopup(R.id.img_now_use);
        // The use-now button opens the deposit screen with request code 0.
        assertEquals(0, next(DepositActivity.class).getIntent().getIntExtra("requestCode", -1));
    }
}
