/*
 * Draws the image into an offscreen layer, clears everything outside the inscribed circle, and
 * then composites the layer. An optional stroke ring is drawn on top, set by setBorderColor and
 * setBorderWidth.
 */
package com.wellanex.howard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片裁成圆形，外圈可带边框
 */
public class CircleImageView extends ImageView {
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mBorderWidth = 0;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
        // CLEAR mode erases the pixels under whatever this paint draws, instead of painting a
        // color.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        mBorderWidth = width;
        mBorderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float cx = w / 2f, cy = h / 2f, r = Math.min(w, h) / 2f;
        // The offscreen layer makes the CLEAR pass erase only the image pixels, not whatever is
        // already on the canvas behind this view.
        int count = canvas.saveLayer(0, 0, w, h, null);
        super.onDraw(canvas);
        // 清掉圆外的部分
        mPath.reset();
        mPath.addCircle(cx, cy, r, Path.Direction.CW);
        // The inverse fill type makes the path cover everything outside the circle, so only the
        // corners get erased.
        mPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mPath, mMaskPaint);
        canvas.restoreToCount(count);
        if (mBorderWidth > 0) {
            // The ring is inset by half the stroke so the whole stroke stays inside the view. With
            // size 100 and border 4, the radius is 48 and the stroke spans 46 to 50.
            canvas.drawCircle(cx, cy, r - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
