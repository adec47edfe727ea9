// Stand-in for the simplecropview library (com.isseiaoki.simplecropview, not served by any registry):
// shows the bitmap fitted to the view with a square crop frame that can be moved (drag inside) and
// resized (drag a corner); getCroppedBitmap() cuts the framed part out of the bitmap.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /**
     * The real library's ShowMode also has SHOW_ON_TOUCH, which this stub lacks, so guides and
     * handles are either always drawn or never drawn.
     */
    public enum ShowMode {
        SHOW_ALWAYS, NOT_SHOW
    }

    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    /** The crop frame in bitmap pixels. */
    private final RectF mFrame = new RectF();
    private ShowMode mHandleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode mGuideShowMode = ShowMode.SHOW_ALWAYS;
    private float mHandleSize;
    private float mTouchPadding;
    // Bitmap-to-view mapping: view = bitmap * mScale + offset.
    private float mScale = 1f, mOffsetX, mOffsetY;
    /** -1 none, 0 move, 1..4 corner left-top, right-top, left-bottom, right-bottom. */
    private int mTouchTarget = -1;
    private float mLastX, mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only ImageView's own attributes are applied here; unlike the real view, this stub reads
        // none of the library's custom XML attributes.
        mDensity = getResources().getDisplayMetrics().density;
        mHandleSize = 14 * mDensity;
        mTouchPadding = 0;
    }

    public void setHandleShowMode(ShowMode mode) {
        mHandleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        mGuideShowMode = mode;
        invalidate();
    }

    public void setHandleSizeInDp(int handleDp) {
        mHandleSize = handleDp * mDensity;
        invalidate();
    }

    public void setTouchPaddingInDp(int paddingDp) {
        mTouchPadding = paddingDp * mDensity;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        mBitmap = bitmap;
        if (bitmap != null) {
            // Each new bitmap resets the frame to the largest centred square, e.g. 400x300 gives
            // left 50, top 0, size 300. The real library also offers other crop modes (fixed
            // ratios, free), which this stub does not: the frame is always square.
            float size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float left = (bitmap.getWidth() - size) / 2, top = (bitmap.getHeight() - size) / 2;
            mFrame.set(left, top, left + size, top + size);
        }
        invalidate();
    }

    public Bitmap getCroppedBitmap() {
        Bitmap bitmap = mBitmap;
        if (bitmap == null) {
            return null;
        }
        int x = Math.max(0, Math.round(mFrame.left));
        int y = Math.max(0, Math.round(mFrame.top));
        int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(mFrame.width())));
        int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(mFrame.height())));
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    private void updateMapping() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        mScale = Math.min(width / mBitmap.getWidth(), height / mBitmap.getHeight());
        mOffsetX = getPaddingLeft() + (width - mBitmap.getWidth() * mScale) / 2;
        mOffsetY = getPaddingTop() + (height - mBitmap.getHeight() * mScale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || getWidth() == 0) {
            return;
        }
        updateMapping();
        Matrix matrix = new Matrix();
        matrix.setScale(mScale, mScale);
        matrix.postTranslate(mOffsetX, mOffsetY);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(mBitmap, matrix, mPaint);

        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        matrix.mapRect(image);
        RectF frame = new RectF(mFrame);
        matrix.mapRect(frame);
        mPaint.setColor(0xAA000000);
        canvas.drawRect(image.left, image.top, image.right, frame.top, mPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, mPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, mPaint);

        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDensity);
        canvas.drawRect(frame, mPaint);
        if (mGuideShowMode == ShowMode.SHOW_ALWAYS) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, mPaint);
                canvas.drawLine(frame.left, y, frame.right, y, mPaint);
            }
        }
        if (mHandleShowMode == ShowMode.SHOW_ALWAYS) {
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(frame.left, frame.top, mHandleSize, mPaint);
            canvas.drawCircle(frame.right, frame.top, mHandleSize, mPaint);
            canvas.drawCircle(frame.left, frame.bottom, mHandleSize, mPaint);
            canvas.drawCircle(frame.right, frame.bottom, mHandleSize, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || getWidth() == 0) {
            return false;
        }
        updateMapping();
        // Touch position in bitmap pixels.
        float x = (event.getX() - mOffsetX) / mScale, y = (event.getY() - mOffsetY) / mScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchTarget = findTarget(x, y);
                mLastX = x;
                mLastY = y;
                return mTouchTarget >= 0;
            case MotionEvent.ACTION_MOVE:
                if (mTouchTarget == 0) {
                    moveFrame(x - mLastX, y - mLastY);
                } else if (mTouchTarget > 0) {
                    resizeFrame(x, y);
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchTarget = -1;
                return true;
        }
        return false;
    }

    private int findTarget(float x, float y) {
        float reach = (mHandleSize + mTouchPadding) / mScale;
        float[][] corners = {{mFrame.left, mFrame.top}, {mFrame.right, mFrame.top},
                {mFrame.left, mFrame.bottom}, {mFrame.right, mFrame.bottom}};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
                return i + 1;
            }
        }
        return mFrame.contains(x, y) ? 0 : -1;
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(-mFrame.left, Math.min(mBitmap.getWidth() - mFrame.right, dx));
        dy = Math.max(-mFrame.top, Math.min(mBitmap.getHeight() - mFrame.bottom, dy));
        mFrame.offset(dx, dy);
    }

    /** Drags the touched corner; the opposite corner stays and the frame stays square inside the bitmap. */
    private void resizeFrame(float x, float y) {
        boolean left = mTouchTarget == 1 || mTouchTarget == 3, top = mTouchTarget == 1 || mTouchTarget == 2;
        float fixedX = left ? mFrame.right : mFrame.left, fixedY = top ? mFrame.bottom : mFrame.top;
        float size = Math.max(Math.abs(x - fixedX), Math.abs(y - fixedY));
        float maxX = left ? fixedX : mBitmap.getWidth() - fixedX, maxY = top ? fixedY : mBitmap.getHeight() - fixedY;
        size = Math.min(size, Math.min(maxX, maxY));
        size = Math.max(size, Math.min(50 * mDensity / mScale, Math.min(maxX, maxY)));
        mFrame.set(left ? fixedX - size : fixedX, top ? fixedY - size : fixedY,
                left ? fixedX : fixedX + size, top ? fixedY : fixedY + size);
    }
}
