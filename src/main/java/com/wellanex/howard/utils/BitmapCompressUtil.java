/*
 * Shrinks a photo file: pressFile decodes it through getSampleBitmap and writes the result to a
 * timestamped file under Constant.IDCARD_PATH. getSampleBitmap reads the bounds first, picks an
 * integer sample size against 720x1280 with caculateInSampleSize and decodes in RGB_565. scanToImg
 * then either stretches the bitmap to exactly 720x1280 or, when either side already fits, hands it
 * to compressImage for JPEG quality reduction. readPictureDegree and rotateBitmap are separate
 * helpers for EXIF orientation, and each step recycles the bitmap it replaces.
 */
package com.wellanex.howard.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.wellanex.howard.base.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 图片压缩
 */
public class BitmapCompressUtil {

    /**
     * 对文件进行压缩
     * @param filePath 文件路径
     * @return String
     */
    public static String pressFile(String filePath) {
        // Null, empty, missing or directory paths are returned unchanged, so callers get their own
        // input back when nothing was written.
        if (TextUtils.isEmpty(filePath))
            return filePath;

        File fileSrc = new File(filePath);
        if (!fileSrc.isFile() || !fileSrc.exists()) {
            return filePath;
        }
        File fileDst = new File(Constant.IDCARD_PATH);
        if (!fileDst.exists()) {
            // mkdir creates only the last directory level, so the parent of Constant.IDCARD_PATH
            // must already exist; the output name is appended to that path directly.
            fileDst.mkdir();
        }
        String outPath = Constant.IDCARD_PATH + System.currentTimeMillis() + ".png";
        Bitmap resultImg = getSampleBitmap(filePath);
        OLog.d("test","压缩后图宽高="+resultImg.getWidth()+"--"+resultImg.getHeight()+"--"+resultImg.getByteCount());
        IOUtil.writeToFile(resultImg,outPath);

        // The bitmap is recycled once written, since only the file path is returned.
        if (resultImg != null && !resultImg.isRecycled()) {
            resultImg.recycle();
        }
        return outPath;
    }
    /**
     * 读取照片旋转角度
     *
     * @param path 照片路径
     * @return 角度
     */
    public static int readPictureDegree(String path) {
        // Stays 0 when the EXIF data cannot be read or the orientation is normal, undefined or a
        // flip or transpose value.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
    /***
     * bitmap旋转角度
     * @param bmp bitmap
     * @param degree 图片角度
     * @return bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bmp, int degree) {
        // Null or non-positive degrees return the input itself; otherwise a new rotated bitmap is
        // returned and the input is not recycled here.
        if (bmp != null && degree > 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            Bitmap resultBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
            return resultBmp;

        }
        return bmp;
    }
    /**
     * 采样图片的压缩处理
     * @param filePath 文件路径
     * @return Bitmap
     */
    public static Bitmap getSampleBitmap(String filePath)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath,options);
        OLog.d("test","SD卡原图宽高="+options.outWidth+"--"+options.outHeight);
        int reqWidth = 720; //720
        int reqHeight = 1280; //1280
        options.inSampleSize = caculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bmp = BitmapFactory.decodeFile(filePath,options);
        OLog.d("test", "采样后图大小=" + bmp.getByteCount() );
        OLog.d("test", "采样后图宽高=" + bmp.getWidth() +"--"+ bmp.getHeight());

        // The target box is the same 720x1280 used for the sample size.
        return scanToImg(bmp,720,1280);

    }


    /**
     * 计算采用率
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return int
     */
    private static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int inSampleSize = 1;

        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;

        // Example: a 3000x4000 photo gives round(4.17)=4 and round(3.125)=3, so inSampleSize is 4
        // and the decode is about 750x1000; images within 720x1280 keep 1. Because of rounding the
        // decode can still exceed the box, e.g. 1000x1280 gives round(1.39)=1.
        if (imgWidth > reqWidth || imgHeight > reqHeight)
        {

            int widthRadius = Math.round(imgWidth * 1.0f / reqWidth);
            int heightRadius = Math.round(imgHeight * 1.0f / reqHeight);

            inSampleSize = Math.max(widthRadius, heightRadius);
        }

        OLog.d("test", "采样率=" + inSampleSize );
        return inSampleSize;
    }

    /**
     * 矩阵缩放
     *
     * @param bmp
     * @param width
     * @param height
     * @return Bitmap
     */
    private static Bitmap scanToImg(Bitmap bmp, int width, int height) {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        float scaleWidth = (float)width / bmpWidth;
        float scaleHeight = (float)height / bmpHeight;
        // Scaling happens only when both sides exceed the box; the 750x1000 example has
        // scaleHeight 1.28, so it goes to compressImage. When scaling does happen the two factors
        // differ, so the output is exactly 720x1280 without keeping the aspect ratio, e.g.
        // 1000x1500 uses factors 0.72 and about 0.853.
        if (scaleWidth >= 1 || scaleHeight >= 1) {
            return compressImage(bmp);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resultBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, false);
        if (bmp != resultBmp && !bmp.isRecycled()) {
            bmp.recycle();
        }
        String value = "矩阵缩放后的大小=" + resultBmp.getByteCount();
        Log.d("test", value);

        Log.d("test", "矩阵缩放后的宽高="+resultBmp.getWidth()+"--"+resultBmp.getHeight());

        return resultBmp;
    }

    /**
     * 压缩图片
     *
     * @param bmp
     * @return Bitmap
     */
    private static Bitmap compressImage(Bitmap bmp)
    {
        // The limit is in kilobytes and is compared by integer division, so up to 200*1024+1023
        // bytes passes.
        int maxFileSize = 200;
        int quantity = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG,quantity, baos);

        // Each pass re-encodes the original bitmap 10 points lower, giving 100, 90, 80, 70, 60,
        // 50; the loop stops at 50 even if the data is still over 200 KB.
        while (baos.toByteArray().length / 1024 > maxFileSize) {
            baos.reset();
            quantity = Math.max(0, quantity - 10); //注意：将bmp中的数据压缩10%之后再赋值给bmp，而不是在原有的基础上再压缩10.
            bmp.compress(Bitmap.CompressFormat.JPEG,quantity,baos);
            if (quantity == 50) { // 对压缩的极限进行保护，防止质量逼近0%的极端情况出现。
                break;
            }
        }
        byte[] buffer = baos.toByteArray();
        // Decoding the JPEG bytes back yields a bitmap that carries the quality loss; its pixel
        // dimensions are unchanged.
        Bitmap resultBmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        if(bmp != resultBmp && !bmp.isRecycled()){
            bmp.recycle();
        }
        String  value = "最后的质量="+quantity;
        Log.d("test",value);
        return resultBmp;
    }
}
