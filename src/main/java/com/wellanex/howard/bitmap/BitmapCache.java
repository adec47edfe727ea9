/*
 * Loads gallery images off the main thread and hands them back through ImageCallback. displayBmp
 * prefers the thumbnail path and answers at once from a per-instance map of soft references when a
 * live bitmap is there. Otherwise decode runs on a pool shared by every instance, and the result,
 * even null, is posted to the main looper. The system can reclaim soft-referenced bitmaps under
 * memory pressure, after which the next request decodes again.
 */
package com.wellanex.howard.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册缩略图缓存: 后台解码(优先缩略图), 主线程回调
 */
public class BitmapCache {

    /** 解码后的最大边长(px) */
    private static final int MAX_SIZE = 256;
    /**
     * Static, so every instance shares these three threads; at most three decodes run at once and
     * the rest wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<>();

    public interface ImageCallback {
        /** params[0] 为原图路径 */
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }

    /**
     * Returns the live map, not a copy, so callers can clear or change entries directly.
     */
    public Map<String, SoftReference<Bitmap>> getImageCache() {
        return imageCache;
    }

    public void displayBmp(final ImageView imageView, final String thumbPath, final String sourcePath,
                           final ImageCallback callback) {
        final String path = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        SoftReference<Bitmap> ref = imageCache.get(path);
        Bitmap cached = ref == null ? null : ref.get();
        // A hit calls back synchronously on the calling thread, while a miss calls back later on
        // the main thread, so callers must handle both.
        if (cached != null) {
            callback.imageLoad(imageView, cached, sourcePath);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode(path);
                // 缩略图不可用时解码原图
                if (bitmap == null && !path.equals(sourcePath) && !TextUtils.isEmpty(sourcePath)) {
                    bitmap = decode(sourcePath);
                }
                if (bitmap != null) {
                    // The key is the chosen path even when the bitmap came from the source
                    // fallback, so later calls with that thumbnail path get the bitmap decoded
                    // from the source.
                    imageCache.put(path, new SoftReference<>(bitmap));
                }
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoad(imageView, result, sourcePath);
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while both sides would stay at least MAX_SIZE after one more halving.
        // For 1024×768 at sample 1, 512 and 384 pass, so the sample becomes 2; at sample 2, 256
        // passes but 192 fails, so the image decodes to about 512×384. Bounds that can't be read
        // give no doubling, and the second decode then returns null.
        while (options.outWidth / (sample * 2) >= MAX_SIZE && options.outHeight / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
