/*
 * Gives every loading stage an empty default body, so a subclass overrides only the stages it
 * needs, from start and request through failure, finish and success.
 */
package com.wellanex.howard.bitmap;

import android.graphics.Bitmap;

/**
 * 图片加载回调, 按需重写
 */
public abstract class BitmapCallBack {

    /** 开始加载 */
    public void onPreLoad() {
    }

    /** 开始网络请求 */
    public void onDoHttp() {
    }

    public void onFailure(Exception e) {
    }

    /** 加载结束(成功或失败之后) */
    public void onFinish() {
    }

    public void onSuccess(Bitmap bitmap) {
    }

    public void onSuccess(Bitmap bitmap, String url) {
    }
}
