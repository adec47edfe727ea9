/*
 * Shows a drawable that can be pinch-zoomed between 1x and 4x, double-tapped between 1x and 2x,
 * and dragged when zoomed. mBaseMatrix fits and centres the image and is rebuilt on each drawable
 * or size change, while mSuppMatrix holds the user's zoom and pan. Gestures edit mSuppMatrix, then
 * applyMatrix clamps it and draws base followed by supp.
 */
package com.wellanex.howard.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后可拖动
 */
public class PhotoView extends ImageView {
    private static final float MIN_SCALE = 1f, MID_SCALE = 2f, MAX_SCALE = 4f;
    private Matrix mBaseMatrix;
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBaseMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the step so the zoom stays within 1x to 4x: at 3.5x a pinch factor of 1.5
                // is cut to 4/3.5 ≈ 1.14, and at 1.2x a factor of 0.5 is raised to 1/1.2 ≈ 0.83.
                float factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances run against the finger's movement, so they are negated to move
                // the image with the finger.
                mSuppMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x this zooms to 2x at the tap; otherwise it goes back to 1x, e.g. from 3x
                // by a factor of 1/3.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                float factor = target / getScale();
                mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /**
     * The X scale alone is the zoom because every postScale here is uniform and nothing rotates
     * the matrix.
     */
    public float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 放大时不让父布局（ViewPager）拦截拖动
        if (getParent() != null) {
            // When zoomed in or pinching, the parent may not take the drag; at 1x with one finger
            // it can still swipe.
            getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /** 图片适应控件居中显示，并清除缩放 */
    private void resetMatrix() {
        Drawable d = getDrawable();
        // A call from the superclass constructor would run before this class has set its matrices,
        // so this returns early in that case.
        if (mBaseMatrix == null) {
            return;
        }
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        int w = getWidth(), h = getHeight();
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            // Fit inside, then centre: a 2000x1000 image in a 1080x1920 view gives min(0.54, 1.92)
            // = 0.54, drawing 1080x540 moved down by (1920 − 540) / 2 = 690.
            float scale = Math.min(w / dw, h / dh);
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((w - dw * scale) / 2, (h - dh * scale) / 2);
        }
        applyMatrix();
    }

    /** 限制拖动范围：图片大于控件时不露边，小于控件时居中 */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.mapRect(mRect);
            mSuppMatrix.postTranslate(fix(mRect.left, mRect.right, getWidth()), fix(mRect.top, mRect.bottom, getHeight()));
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    private static float fix(float start, float end, int size) {
        // No wider than the view, so centre it: spanning −100..900 in 1080 gives a shift of 80 / 2
        // + 100 = 140, landing at 40..1040.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // For a larger image, close a gap at either edge: 50..2210 shifts by −50, and −500..1000
        // in 1080 shifts by 80.
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
