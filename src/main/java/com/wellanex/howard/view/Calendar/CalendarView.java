/*
 * Draws the month that is current at construction time as a 7-column grid under a Sunday-first
 * week header. Dates passed to setOptionalDate become filled circles. Taps toggle a date in the
 * selected list, shown as an outlined circle, and notify the listener. Cell sizes come from
 * onMeasure, and onDraw and onTouchEvent both depend on them. Every date is matched by a yyyyMMdd
 * key built by key().
 */
package com.wellanex.howard.view.Calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 签到日历：显示当月日期，已签到的日期（yyyyMMdd）画成实心圆，点击日期可选中
 */
public class CalendarView extends View {
    private static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int COLOR_TEXT = 0xFF333333, COLOR_WEEK = 0xFF999999, COLOR_MARK = 0xFFFF6600;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These are fixed when the view is built, so the view keeps showing that month even after the
     * date changes. mMonth is 1-based, and mFirstWeekDay is the column (0 = Sunday) of day 1.
     */
    private final int mYear, mMonth, mToday, mFirstWeekDay, mDays;
    /**
     * Signed dates as yyyyMMdd keys. Each one gets a filled circle.
     */
    private List<String> mOptionalDates = new ArrayList<String>();
    /**
     * Dates toggled by taps. getSelectedDates hands out this same list.
     */
    private final List<String> mSelectedDates = new ArrayList<String>();
    private OnClickListener mOnClickListener;
    private float mCellW, mCellH, mWeekH;

    public interface OnClickListener {
        void onClickDateListener(int year, int month, int day);
    }

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added to get 1 to 12 for display and keys.
        mMonth = c.get(Calendar.MONTH) + 1;
        mToday = c.get(Calendar.DAY_OF_MONTH);
        mDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7. Subtracting 1 gives the column index that matches
        // WEEKS.
        mFirstWeekDay = c.get(Calendar.DAY_OF_WEEK) - 1;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mMarkPaint.setColor(COLOR_MARK);
    }

    /** 当天日期 yyyy-MM-dd */
    public String getDate() {
        return String.format(Locale.US, "%04d-%02d-%02d", mYear, mMonth, mToday);
    }

    /** 设置已签到的日期（yyyyMMdd） */
    public void setOptionalDate(List<String> dates) {
        // Copied into a new list, so later changes to the caller's list do not show until this is
        // called again.
        mOptionalDates = new ArrayList<String>(dates);
        invalidate();
    }

    /** 点击选中的日期（yyyyMMdd） */
    public List<String> getSelectedDates() {
        return mSelectedDates;
    }

    public void setOnClickDate(OnClickListener listener) {
        mOnClickListener = listener;
    }

    private String key(int day) {
        return String.format(Locale.US, "%04d%02d%02d", mYear, mMonth, day);
    }

    private int rows() {
        // Number of week rows needed, rounded up. A month starting on Saturday (6) with 31 days
        // gives (6 + 31 + 6) / 7 = 6 rows.
        return (mFirstWeekDay + mDays + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        mCellW = width / 7f;
        // Cells are square in width only. The height is 0.8 of the width and the header row is 0.6
        // of it, so the total height is the header plus rows() cell heights.
        mCellH = mCellW * 0.8f;
        mWeekH = mCellW * 0.6f;
        setMeasuredDimension(width, resolveSize((int) (mWeekH + rows() * mCellH), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ascent is negative, so this is half the text height measured from the baseline.
        // Subtracting it from a center y puts the text's middle on that y.
        float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        mTextPaint.setColor(COLOR_WEEK);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEKS[i], (i + 0.5f) * mCellW, mWeekH / 2 - textOffset, mTextPaint);
        }
        float radius = Math.min(mCellW, mCellH) * 0.4f;
        for (int day = 1; day <= mDays; day++) {
            // Grid slot of the day, counted from the top-left cell. Column is index % 7 and row is
            // index / 7.
            int index = mFirstWeekDay + day - 1;
            float cx = (index % 7 + 0.5f) * mCellW;
            float cy = mWeekH + (index / 7 + 0.5f) * mCellH;
            String key = key(day);
            // Today's number is orange. A signed day switches to white so it shows on the filled
            // orange circle, and a selected day adds an orange ring on top.
            int color = day == mToday ? COLOR_MARK : COLOR_TEXT;
            if (mOptionalDates.contains(key)) {
                mMarkPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, radius, mMarkPaint);
                color = 0xFFFFFFFF;
            }
            if (mSelectedDates.contains(key)) {
                mMarkPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, radius, mMarkPaint);
            }
            mTextPaint.setColor(color);
            canvas.drawText(String.valueOf(day), cx, cy - textOffset, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first measure mCellW is 0, and dividing by it would break the tap mapping, so
        // default handling is used then.
        if (!isClickable() || mCellW <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && event.getY() > mWeekH) {
            // Maps the tap to a grid slot. With width 700 (cell 100 x 80, header 60), a tap at
            // (250, 150) hits row 1, column 2, slot 9. If mFirstWeekDay is 3, that is day 7.
            int index = (int) ((event.getY() - mWeekH) / mCellH) * 7 + (int) (event.getX() / mCellW);
            int day = index - mFirstWeekDay + 1;
            if (day >= 1 && day <= mDays) {
                String key = key(day);
                // remove returns false when the key was absent, so one tap selects a date and the
                // next tap clears it.
                if (!mSelectedDates.remove(key)) {
                    mSelectedDates.add(key);
                }
                invalidate();
                if (mOnClickListener != null) {
                    mOnClickListener.onClickDateListener(mYear, mMonth, day);
                }
            }
        }
        // Consuming every event, including ACTION_DOWN, is what makes the ACTION_UP of the gesture
        // reach this view.
        return true;
    }
}
