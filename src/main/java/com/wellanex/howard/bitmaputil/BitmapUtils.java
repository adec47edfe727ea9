/*
 * Keeps the application Context taken from the given one, not the caller's own Context.
 */
package com.wellanex.howard.bitmaputil;

import android.content.Context;

/**
 * 图片加载工具, 持有应用 Context
 */
public class BitmapUtils {

    private Context mContext;

    public BitmapUtils(Context context) {
        mContext = context.getApplicationContext();
    }
}
