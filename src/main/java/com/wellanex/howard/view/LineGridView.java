/*
 * Draws 1px light-grey lines between the cells of a full-height grid after the children are drawn,
 * so the lines sit on top of the cells.
 */
package com.wellanex.howard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 格子之间画分割线的GridView（高度全部展开）
 */
public class LineGridView extends IGridView {
    private final Paint mLinePaint = new Paint();

    public LineGridView(Context context) {
        this(context, null);
    }

    public LineGridView(Context context, AttributeSet attrs) {
        // Defaults to the platform gridViewStyle so that attributes not set in XML still match a
        // plain GridView.
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public LineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinePaint.setColor(0xFFE5E5E5);
        mLinePaint.setStrokeWidth(1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        int columns = getNumColumns();
        if (count == 0 || columns <= 0) {
            return;
        }
        // Rows rounded up. With 7 children in 3 columns there are 3 rows, the last one holding a
        // single child.
        int rows = (count + columns - 1) / columns;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // 最后一列不画右边线，最后一行不画下边线
            if ((i + 1) % columns != 0) {
                canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), mLinePaint);
            }
            // In the 7-child, 3-column case only child 6 is in the last row, so it gets no bottom
            // line. Children 4 and 5 sit above an empty slot but still get bottom lines.
            if (i / columns < rows - 1) {
                canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), mLinePaint);
            }
        }
    }
}
