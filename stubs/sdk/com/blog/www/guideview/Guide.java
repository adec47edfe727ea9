// Stand-in for the guideview library (com.blog.www.guideview, not served by any registry): an overlay
// added to the activity's decor view that dims the screen except the target's rectangle, places each
// component beside the target and goes away on a touch, telling the listener when shown and dismissed.
package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class Guide {
    private final GuideBuilder mBuilder;
    private boolean mShouldCheckLocInWindow = true;
    private MaskView mMaskView;

    Guide(GuideBuilder builder) {
        mBuilder = builder;
    }

    /** True: positions are taken in the window, false: on the screen. */
    public void setShouldCheckLocInWindow(boolean set) {
        mShouldCheckLocInWindow = set;
    }

    public void show(Activity activity) {
        if (mMaskView != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        RectF target = new RectF();
        if (mBuilder.targetView != null) {
            int[] t = location(mBuilder.targetView), d = location(decor);
            target.set(t[0] - d[0], t[1] - d[1], t[0] - d[0] + mBuilder.targetView.getWidth(),
                    t[1] - d[1] + mBuilder.targetView.getHeight());
            target.inset(-mBuilder.padding, -mBuilder.padding);
        }
        mMaskView = new MaskView(activity, target);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : mBuilder.components) {
            View view = component.getView(inflater);
            view.setTag(component);
            mMaskView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        decor.addView(mMaskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mBuilder.listener != null) {
            mBuilder.listener.onShown();
        }
    }

    public void dismiss() {
        if (mMaskView == null) {
            return;
        }
        ((ViewGroup) mMaskView.getParent()).removeView(mMaskView);
        mMaskView = null;
        if (mBuilder.listener != null) {
            mBuilder.listener.onDismiss();
        }
    }

    private int[] location(View view) {
        int[] loc = new int[2];
        if (mShouldCheckLocInWindow) {
            view.getLocationInWindow(loc);
        } else {
            view.getLocationOnScreen(loc);
        }
        return loc;
    }

    private class MaskView extends ViewGroup {
        private final RectF mTarget;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        MaskView(Context context, RectF target) {
            super(context);
            mTarget = target;
            setWillNotDraw(false);
            mPaint.setColor(Color.argb(mBuilder.alpha, 0, 0, 0));
            mPath.setFillType(Path.FillType.EVEN_ODD);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component c = (Component) child.getTag();
                int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
                float x, y;
                switch (c.getAnchor()) {
                    case 1: x = mTarget.left - w; y = fit(c, mTarget.top, mTarget.bottom, h); break;
                    case 3: x = mTarget.right; y = fit(c, mTarget.top, mTarget.bottom, h); break;
                    case 2: x = fit(c, mTarget.left, mTarget.right, w); y = mTarget.top - h; break;
                    case 4: x = fit(c, mTarget.left, mTarget.right, w); y = mTarget.bottom; break;
                    default: x = fit(c, mTarget.left, mTarget.right, w); y = fit(c, mTarget.top, mTarget.bottom, h); break;
                }
                int left = (int) x + c.getXOffset(), top = (int) y + c.getYOffset();
                child.layout(left, top, left + w, top + h);
            }
        }

        private float fit(Component c, float start, float end, int size) {
            switch (c.getFitPosition()) {
                case 16: return start;
                case 48: return end - size;
                default: return (start + end - size) / 2;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPath.reset();
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!mBuilder.overlayTarget && !mTarget.isEmpty()) {
                mPath.addRoundRect(mTarget, mBuilder.corner, mBuilder.corner, Path.Direction.CW);
            }
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP || mBuilder.outsideTouchable) {
                dismiss();
            }
            return !mBuilder.outsideTouchable;
        }
    }
}
