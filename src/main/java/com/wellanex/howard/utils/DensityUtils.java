/*
 * Reads screen size and density from two sources: the resource display metrics, which leave out
 * system bars, and the display's real metrics, which include them. It also converts dp to px.
 */
package com.wellanex.howard.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸与单位换算
 */
public class DensityUtils {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** 屏幕宽度(px), 不含系统栏 */
    public static int getScreenW(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /** 屏幕高度(px), 不含系统栏 */
    public static int getScreenH(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /** 屏幕真实宽度(px), 含系统栏 */
    public static int getScreenW2(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    /** 屏幕真实高度(px), 含系统栏 */
    public static int getScreenH2(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    /**
     * Fills a new DisplayMetrics from the default display's real metrics, which count the system
     * bars that getScreenW and getScreenH leave out.
     */
    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5f before the cast rounds to the nearest pixel for positive input. For example,
        // 11dp at density 1.5 gives 16.5 + 0.5 = 17, where plain truncation would give 16.
        return (int) (dpValue * getDisplayMetrics(context).density + 0.5f);
    }
}
