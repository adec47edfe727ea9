/*
 * A row of equal-width title TextViews with an orange line under the current tab. The line follows
 * the ViewPager's scroll offset, and the current title turns orange when a page is selected.
 * Tapping a title moves the pager to that page. Titles and pager can be set in either order, since
 * highLight recolors whatever children exist.
 */
package com.wellanex.howard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 带下划线的标题栏指示器：标题平分宽度，下划线跟随ViewPager滑动，点击标题切换页面
 */
public class ViewPagerLineIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFFFF6600;
    /** 业务详情页固定在第1页 */
    private static final int DETAIL_PAGE = 1;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLineHeight;
    private ViewPager mViewPager;
    private int mPosition;
    private float mOffset;

    public ViewPagerLineIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerLineIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerLineIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // LinearLayout sets the no-draw flag by default. Clearing it makes the view treat itself
        // as drawing its own content, the underline.
        setWillNotDraw(false);
        mLineHeight = 2 * getResources().getDisplayMetrics().density;
        mLinePaint.setColor(COLOR_SELECTED);
    }

    public void setTabItemTitles(List<String> titles) {
        // Rebuilding drops any previous titles, so calling this again replaces the tabs.
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(titles.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // The starting color follows the current position, so titles added after setViewPager
            // still show which tab is selected.
            tv.setTextColor(i == mPosition ? COLOR_SELECTED : COLOR_NORMAL);
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row, which dispatchDraw
            // relies on when it uses getWidth() / count.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setViewPager(ViewPager viewPager, int position) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // ViewPager does not report onPageSelected when the item is already current, so highLight
        // is called directly to color the titles and place the line.
        mViewPager.setCurrentItem(position);
        highLight(position);
    }

    /** 切换到业务详情页 */
    public void setSelectedDetailPage() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(DETAIL_PAGE);
        }
    }

    private void highLight(int position) {
        mPosition = position;
        // Resetting the offset snaps the line onto the selected tab, in case the last scroll
        // callback left a fraction.
        mOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        highLight(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // Tabs share the width equally. With width 900 and 3 tabs, each tab is 300, so position 0
        // at offset 0.5 puts the line from 150 to 450.
        float tabWidth = (float) getWidth() / count;
        float left = (mPosition + mOffset) * tabWidth;
        // The line is mLineHeight (2dp) tall, drawn at the very bottom after the children so it
        // sits on top of them.
        canvas.drawRect(left, getHeight() - mLineHeight, left + tabWidth, getHeight(), mLinePaint);
    }
}
