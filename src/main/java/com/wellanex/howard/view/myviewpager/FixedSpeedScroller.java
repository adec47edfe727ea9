/*
 * Makes each scroll it runs last mDuration milliseconds, whatever duration the caller asks for.
 * setDuration stores the value, then puts this instance into the ViewPager's private mScroller
 * field by reflection, so the pager's page turns go through the startScroll overrides. If that
 * throws, it only logs the error and the pager keeps its old scroller.
 */
package com.wellanex.howard.view.myviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.wellanex.howard.utils.OLog;

import java.lang.reflect.Field;

/**
 * 固定翻页时长的Scroller：setDuration 时通过反射替换ViewPager的mScroller
 */
public class FixedSpeedScroller extends Scroller {
    private int mDuration = 1000;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(ViewPager viewPager, int duration) {
        mDuration = duration;
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (Exception e) {
            OLog.e("FixedSpeedScroller", "set mScroller failed: " + e);
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is dropped in favour of mDuration.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
