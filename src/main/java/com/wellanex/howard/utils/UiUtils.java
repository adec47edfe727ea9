/*
 * Converts dp to px, either with a given Context or with the one from BaseApplication, and passes
 * the work to DensityUtils.
 */
package com.wellanex.howard.utils;

import android.content.Context;

import com.wellanex.howard.base.BaseApplication;

/**
 * 界面尺寸换算
 */
public class UiUtils {

    /** dp 转 px, 使用应用的屏幕密度 */
    public static int dip2px(float dpValue) {
        // Takes its Context from BaseApplication.getApplication(), so callers need no Context of
        // their own.
        return dip2px(BaseApplication.getApplication(), dpValue);
    }

    public static int dip2px(Context context, float dpValue) {
        return DensityUtils.dip2px(context, dpValue);
    }
}
