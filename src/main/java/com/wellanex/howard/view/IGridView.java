/*
 * A GridView that measures to its full content height instead of scrolling itself, for use inside
 * a scrolling parent.
 */
package com.wellanex.howard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度随内容全部展开的GridView（放在可滚动的父布局中使用）
 */
public class IGridView extends GridView {

    public IGridView(Context context) {
        super(context);
    }

    public IGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits (the
        // top 2 bits hold the mode), so AT_MOST with it lets every row be measured.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
