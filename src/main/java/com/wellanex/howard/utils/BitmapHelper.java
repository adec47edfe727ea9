/*
 * Lazily creates one shared BitmapUtils bound to the application context from BaseApplication and
 * returns that same instance on every later call; the null check is not synchronized.
 */
package com.wellanex.howard.utils;

import android.content.Context;

import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.bitmaputil.BitmapUtils;

/**
 * 图片加载工具类
 */
public class BitmapHelper {

    private static BitmapUtils bitmapUtils;

    private BitmapHelper() {
    }

    public static BitmapUtils getBitmapUtils() {
        if (bitmapUtils == null)
            bitmapUtils = new BitmapUtils(getContext());
        return bitmapUtils;

    }

    public static Context getContext() {
        Context context;
        context = BaseApplication.getApplication();
        return context;
    }
}
