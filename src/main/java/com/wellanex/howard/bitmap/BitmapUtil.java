/*
 * Passes the rotation lookup for a photo path unchanged to BitmapCompressUtil.
 */
package com.wellanex.howard.bitmap;

import com.wellanex.howard.utils.BitmapCompressUtil;

/**
 * 图片工具
 */
public class BitmapUtil {

    /** 照片的旋转角度 */
    public static int readPictureDegree(String path) {
        return BitmapCompressUtil.readPictureDegree(path);
    }
}
