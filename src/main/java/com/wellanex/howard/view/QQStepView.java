/*
 * Draws a thick grey 270° arc with a gap at the bottom and an overlaid blue arc whose length is
 * mCurrentStep / mStepMax of the full sweep. Each setter redraws the view, and the view is forced
 * square so the arc stays circular.
 */
package com.wellanex.howard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度（流量余量）：底部留口的圆弧，按 mCurrentStep / mStepMax 画出当前进度
 */
public class QQStepView extends View {
    /**
     * Angles run clockwise from 3 o'clock, so starting at 135° (lower left) and sweeping 270° ends
     * at 45° (lower right), leaving the bottom quarter open.
     */
    private static final float START_ANGLE = 135, SWEEP_ANGLE = 270;
    private final Paint mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mStepMax = 0;
    private int mCurrentStep = 0;
    private float mBorderWidth;

    public QQStepView(Context context) {
        this(context, null);
    }

    public QQStepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QQStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 8dp in pixels. onDraw insets the arc by half of it.
        mBorderWidth = 8 * getResources().getDisplayMetrics().density;
        for (Paint p : new Paint[]{mOuterPaint, mInnerPaint}) {
            p.setStyle(Paint.Style.STROKE);
            // Round caps put a half-circle at each arc end, so the ends reach slightly past the
            // exact angles.
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setStrokeWidth(mBorderWidth);
        }
        mOuterPaint.setColor(0xFFE5E5E5);
        mInnerPaint.setColor(0xFF3A9BFC);
    }

    public void setStepMax(int stepMax) {
        mStepMax = stepMax;
        invalidate();
    }

    public void setmCurrentStep(int currentStep) {
        mCurrentStep = currentStep;
        invalidate();
    }

    public int getCurrentStep() {
        return mCurrentStep;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // Takes the smaller side so the arc's bounds are a square and it draws as a circle, not an
        // ellipse.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mBorderWidth / 2;
        // Insets the arc by half the stroke so the thick stroke is not clipped at the view's
        // edges.
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(mRect, START_ANGLE, SWEEP_ANGLE, false, mOuterPaint);
        // A zero max would divide by zero, and a zero or negative current has nothing to show.
        if (mStepMax > 0 && mCurrentStep > 0) {
            // With max 1000 and current 250, the sweep is 270 * 0.25 = 67.5°. Values above max are
            // clamped to the full 270°.
            float sweep = SWEEP_ANGLE * Math.min(1f, (float) mCurrentStep / mStepMax);
            canvas.drawArc(mRect, START_ANGLE, sweep, false, mInnerPaint);
        }
    }
}
