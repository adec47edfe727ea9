/*
 * Reports whether a click repeats the previous click's button id within an interval, using one
 * static last-click record shared by all callers.
 */
package com.wellanex.howard.utils;

import android.util.Log;

/**
 * 短时间内重复点击判断类
 */
public class ClickUtils {
    private static long lastClickTime;
    private static int lastButtonId = -1;
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * 忽略连续多，按默认间隔时间
     */
    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(-1, MIN_CLICK_DELAY_TIME);
    }

    /**
     * 忽略连续多，按默认间隔时间
     * @param buttonId 按键id
     */
    public static boolean isFastDoubleClick(int buttonId) {
        return isFastDoubleClick(buttonId, MIN_CLICK_DELAY_TIME);
    }

    /**
     * @param buttonId 按键id（防止两个按钮乱跳）
     * @param intervalMillis  时间间隔（毫秒）
     * @return 是否连点
     */
    public static synchronized boolean isFastDoubleClick(int buttonId, long intervalMillis) {
        boolean isFast = false;
        long time = System.currentTimeMillis();
        long timeInterval = time - lastClickTime;
        // Example with id 5 at 0 ms and 500 ms: the second click is fast. The time is recorded
        // even on a fast click, so a third tap at 1400 ms is also fast, measured from 500. A
        // different id or the very first call is never fast.
        if (lastButtonId == buttonId && lastClickTime > 0 && timeInterval < intervalMillis) {
            Log.e(ClickUtils.class.getSimpleName(), "isFastDoubleClick");
            isFast = true;
        }
        lastClickTime = time;
        lastButtonId = buttonId;
        return isFast;
    }
}
