/*
 * Draws a pill-shaped grey track with a red fill whose length is progress / max of the track
 * width. The bar is 6dp tall plus padding unless the parent says otherwise.
 */
package com.wellanex.howard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开奖进度条：灰色底条上按 progress / max 画出已参与部分
 */
public class SaleProgeress extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMax = 100;
    private int mProgress = 0;

    public SaleProgeress(Context context) {
        super(context);
    }

    public SaleProgeress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaleProgeress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 6dp in pixels. resolveSize lets an EXACTLY or AT_MOST parent spec override it.
        int h = (int) (6 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        // A corner radius of half the height gives fully rounded ends.
        float r = (bottom - top) / 2;
        mRect.set(left, top, right, bottom);
        mPaint.setColor(0xFFE5E5E5);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        // A max of 0 would divide by zero, so in that case, or with no progress, only the grey
        // track shows.
        if (mMax > 0 && mProgress > 0) {
            float fraction = Math.min(1f, (float) mProgress / mMax);
            // The same rect is reused with a shorter right edge. A width of 300 with progress 40
            // of 100 fills 120px from the left.
            mRect.right = left + (right - left) * fraction;
            mPaint.setColor(0xFFFF5A3C);
            canvas.drawRoundRect(mRect, r, r, mPaint);
        }
    }
}
