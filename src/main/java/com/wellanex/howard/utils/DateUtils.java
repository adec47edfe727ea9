/*
 * Builds the pull-to-refresh "last updated" label from the current time.
 */
package com.wellanex.howard.utils;

import android.content.Context;

/**
 * 日期工具
 */
public class DateUtils {

    /** 下拉刷新的"最后更新"时间文字 */
    public static String getPullToTimeLable(Context context) {
        // Formats the current moment with both date and time and abbreviated names, so each call
        // gives a fresh label.
        return "最后更新: " + android.text.format.DateUtils.formatDateTime(context, System.currentTimeMillis(),
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME
                        | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
    }
}
