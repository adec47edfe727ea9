/*
 * Forces the measured height to follow the given width and ratio before FrameLayout measures its
 * children.
 */
package com.wellanex.howard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 按宽高比显示的布局：ratio = 宽 / 高，高度 = 宽度 / ratio；未设置比例时同FrameLayout
 */
public class RatioLayout extends FrameLayout {
    private float mRatio = 0;

    public RatioLayout(Context context) {
        super(context);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width gives no real size to work from, so the ratio is ignored and normal
        // FrameLayout measuring is used.
        if (mRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // Rounds to the nearest pixel. For example, width 1080 with ratio 1.5 gives 720.5,
            // which becomes 720.
            int height = (int) (width / mRatio + 0.5f);
            // Both specs become EXACTLY so FrameLayout and its children take exactly this size.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
