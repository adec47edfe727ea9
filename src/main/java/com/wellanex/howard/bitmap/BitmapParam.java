/*
 * Holds a target bitmap size for getSampleBitmap's sampled decode, given either as raw pixels or
 * converted from dp by the Context constructor.
 */
package com.wellanex.howard.bitmap;

import android.content.Context;

import com.wellanex.howard.utils.DensityUtils;

public class BitmapParam {
    private int desWidth;// 目标bitmap宽度
    private int desHeight; // 目标bitmap高度

    public BitmapParam() {

    }

    /**
     * @param desWidth
     * @param desHeight
     */
    public BitmapParam(int desWidth, int desHeight) {
        this.desWidth = desWidth;
        this.desHeight = desHeight;
    }

    /**
     * Arguments are dp; dip2px turns them into pixels for this display's density.
     */
    public BitmapParam(int desWidth, int desHeight, Context context) {
        this.desWidth = DensityUtils.dip2px(context, desWidth);
        this.desHeight = DensityUtils.dip2px(context, desHeight);
    }

    public int getDesWidth() {
        return desWidth;
    }

    public void setDesWidth(int desWidth) {
        this.desWidth = desWidth;
    }

    public int getDesHeight() {
        return desHeight;
    }

    public void setDesHeight(int desHeight) {
        this.desHeight = desHeight;
    }
}
