/*
 * Loads, downsamples and saves bitmaps. The static getSampleBitmap overloads decode a resource or
 * file twice, running caculateInSampleSize between a bounds-only pass and the real decode, and
 * fall back to the shared default picture when a sampled decode yields nothing. The public display
 * methods and load delegate to one of two private doDisplay methods or to displayLanternSlide640.
 * These size the request and pass it to Glide with a target that relays load events to a
 * BitmapCallBack. saveImage goes through load and writes the bitmap as JPEG via saveBitmap.
 * refresh then registers the file with the media store on a worker thread and reports back through
 * the shared handler.
 */
package com.wellanex.howard.bitmap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.StringUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>图片管理器</p>
 */
public class BitmapManager {
    /**
     * Guards only the first creation of mInstance in get(); no other code here locks on it.
     */
    private static final Object mLock = new Object();

    /**
     * Created lazily by get() and never reset here, so every caller shares one instance and its
     * handler.
     */
    private static BitmapManager mInstance = null;

    /**
     * Checks once without the lock for the common case and again inside it, so two threads racing
     * on the first call still construct only one instance.
     */
    public static BitmapManager get() {
        if (null == mInstance) {
            synchronized (mLock) {
                if (null == mInstance) {
                    mInstance = new BitmapManager();
                }
            }
        }
        return mInstance;
    }

    private BitmapManager() {
    }
    /**
     * new Handler() binds to the Looper of the thread running this initializer, which is the first
     * caller of get(); that thread needs a Looper or construction throws. refresh() posts its
     * broadcast and toasts here, so they run on that thread rather than on the worker.
     */
    private Handler handler=new Handler();

    /**
     * 对bitmap进行压缩
     *
     * @param context  上下文
     * @param resId    资源Id
     * @param reqWidth -1表示按照原始尺寸去加载
     * @return
     */
    public static Bitmap getSampleBitmap(Context context, int resId,
            int reqWidth, int reqHeight) {
        // The bounds-only pass fills outWidth/outHeight without allocating pixels; without it
        // caculateInSampleSize would have no source size to compare against the request.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize =
                caculateInSampleSize(context, options, reqWidth, reqHeight);
        // 根据得到的压缩比对图片进行真正的加载
        options.inJustDecodeBounds = false;
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, so a 500x400 result takes
        // 400,000 bytes rather than 800,000.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = null;
        try {
            // An OutOfMemoryError here is caught and logged so the method can still reach the
            // fallback below instead of crashing.
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId,
                    options);
        } catch (OutOfMemoryError e) {
            OLog.e(context.getClass().getSimpleName(), "error:" + e.toString());
        }
        // Covers both a caught OOM and a resource that fails to decode; the default picture is
        // decoded unsampled with fresh options, not with the sampled ones.
        if (null == bitmap) {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.cs_pub_default_pic, new BitmapFactory.Options());
            OLog.d(context.getClass().getSimpleName(), "load default bitmap");
        }
        OLog.d(context.getClass().getSimpleName(), "scale-bitmap, size:" + bitmap.getByteCount());
        return bitmap;
    }

    /**
     * 压缩bitmap
     *
     * @param context  上下文
     * @param fileName 图片文件全路径
     * @param param    bitmap参数
     * @return
     */
    public static Bitmap getSampleBitmap(Context context, String fileName,
            BitmapParam param) {
        // Stays null when fileName is null, so callers get null back on that path.
        Bitmap bitmap = null;
        if (fileName != null) {
            if (null == param) {
                // With no param the file is decoded at full size with default options, and unlike
                // the sampled branch there is no fallback to the default picture, so a failed
                // decode returns null.
                bitmap = BitmapFactory.decodeFile(fileName);
            } else {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileName, options);
                // The param sizes are taken as raw pixels here; BitmapParam's Context constructor
                // is where dp values get converted beforehand.
                options.inSampleSize =
                        caculateInSampleSize(context, options, param.getDesWidth(),
                                param.getDesHeight());
                // 根据得到的压缩比对图片进行真正的加载
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                try {
                    bitmap = BitmapFactory.decodeFile(fileName, options);
                } catch (OutOfMemoryError e) {
                    OLog.e(context.getClass().getSimpleName(),
                            "error:" + e.toString());
                }
                // Mirrors the resource overload: either an OOM or an unreadable file leads to the
                // default picture.
                if (null == bitmap) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.cs_pub_default_pic,
                            new BitmapFactory.Options());
                }
                OLog.d(context.getClass().getSimpleName(),
                        "scale-bitmap, size:" + bitmap.getByteCount());
            }
        }
        return bitmap;
    }

    /**
     * @param context   context
     * @param options   options
     * @param reqWidth  reqWidth
     * @param reqHeight reqHeight
     * @return
     */
    public static int caculateInSampleSize(Context context,
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // outWidth/outHeight must already hold the source size, which both callers fill with a
        // bounds-only decode first.
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;
        // Sampling applies only when either side exceeds the request; an image already within
        // bounds keeps inSampleSize 1.
        if (width > reqWidth || height > reqHeight) {
            final int widthRadio = Math.round(width * 1.0f / reqWidth);
            final int heightRadio = Math.round(height * 1.0f / reqHeight);
            // The larger rounded ratio wins so both sides shrink enough, e.g. 1000x800 against
            // 300x300 gives round(3.33)=3 and round(2.67)=3, so 3; BitmapFactory rounds
            // non-power-of-two values down, so that decode actually uses 2. Rounding can also
            // leave a side above the request: 1400 against 1000 gives round(1.4)=1.
            inSampleSize = Math.max(widthRadio, heightRadio);
        }
        OLog.d(context.getClass().getSimpleName(), "压缩比:" + inSampleSize);
        return inSampleSize;
    }

    /**
     * 显示图片
     */
    public void display(ImageView imageView, String loadUrl) {
        // Zero width and height make doDisplay size the request from the view's layout params or
        // the screen.
        doDisplay(imageView, loadUrl, 0, 0, null, null, null);
    }

    /**
     * 加载长宽
     *
     * @param imageView
     * @param loadUrl
     * @param width
     * @param height
     */
    public void display(ImageView imageView, String loadUrl, int width,
            int height) {
        doDisplay(imageView, loadUrl, width, height, null, null, null);
    }

    /**
     * 加载callback
     *
     * @param imageView
     * @param loadUrl
     * @param back
     */
    public void display(ImageView imageView, String loadUrl, BitmapCallBack back) {
        doDisplay(imageView, loadUrl, 0, 0, null, null, back);
    }

    /**
     * 加载长宽以及callback
     *
     * @param imageView
     * @param loadUrl
     * @param width
     * @param height
     * @param back
     */
    public void display(ImageView imageView, String loadUrl, int width,
            int height, BitmapCallBack back) {
        doDisplay(imageView, loadUrl, width, height, null, null, back);
    }

    /**
     * 加载bitmap 加载占位图片
     *
     * @param imageView 　
     * @param loadUrl
     * @param defaultId
     */
    public void displayWithLoadBitmap(ImageView imageView, String loadUrl,
            int defaultId) {
        // defaultId is resolved eagerly through the view's resources, so an unknown id throws
        // before any load is started.
        doDisplay(imageView, loadUrl, 0, 0, imageView.getResources()
                .getDrawable(defaultId), null, null);
    }

    /**
     * 加载bitmap 加载占位图片 加载错误图片
     *
     * @param imageView
     * @param loadUrl
     * @param width
     * @param height
     * @param loadingDrawable
     * @param errorDrawable
     * @param back
     */
    public void display(ImageView imageView, String loadUrl, int width,
            int height, Drawable loadingDrawable, Drawable errorDrawable,
            BitmapCallBack back) {
        doDisplay(imageView, loadUrl, width, height, loadingDrawable, errorDrawable, back);
    }

    /**
     * @param imageView
     * @param imageUrl
     * @param callBack
     */
    public void display640(ImageView imageView, String imageUrl, BitmapCallBack callBack) {
        // No sizes are passed because displayLanternSlide640 always overrides to the full screen
        // size.
        displayLanternSlide640(imageView, imageUrl, null, null, callBack);
    }

    /**
     * load 回调
     *
     * @param loadUrl
     * @param with
     * @param height
     */
    public void load(String loadUrl, int with, int height, BitmapCallBack back) {
        // Loads without any view; a non-positive with or height makes that side the screen
        // dimension.
        doDisplay(loadUrl, with, height, back);
    }

    /**
     * <p>显示</p>
     *
     * @param imageView        imageView
     * @param loadUrl          　
     * @param width            　
     * @param height           　
     * @param loadingDrawable  　
     * @param errorDrawable    　
     * @param callBack　callBack
     */
    private void doDisplay(ImageView imageView, final String loadUrl, int width, int height, Drawable loadingDrawable,
                           Drawable errorDrawable, final BitmapCallBack callBack) {
        // A null view or a null or blank URL only logs an error; no request is made and the
        // callback is never invoked.
        if (null != imageView && !StringUtils.isNullWithTrim(loadUrl)) {
            // Explicit sizes are kept only when both are positive; otherwise both are replaced
            // from the layout params, whose MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
            // non-positive and fall through to the screen. E.g. 200x0 with params 300 x
            // WRAP_CONTENT becomes 300 x screen height.
            if (width <= 0 || height <= 0) {
                if (null != imageView.getLayoutParams()) {
                    width = imageView.getLayoutParams().width;
                    height = imageView.getLayoutParams().height;
                }
                if (width <= 0) {
                    width = DensityUtils.getScreenW(imageView.getContext());
                }
                if (height <= 0) {
                    height = DensityUtils.getScreenH(imageView.getContext());
                }
            }
            // The application context detaches the request from the activity or fragment
            // lifecycle, so Glide does not pause it when the screen stops; the ImageViewTarget
            // still lets a later load into the same view replace this one.
            Glide.with(imageView.getContext().getApplicationContext())
                    .load(loadUrl)
                    .asBitmap()
                    .placeholder(R.drawable.cs_pub_default_pic)
                    .error(R.drawable.cs_pub_default_pic)
                    .override(width, height)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new ImageViewTarget<Bitmap>(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // The null check keeps a null resource from replacing what the view
                            // already shows.
                            if (null != resource) {
                                imageView.setImageBitmap(resource);
                            }
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            // super shows the placeholder first; onPreLoad and onDoHttp then fire
                            // together whether the image later comes from cache or network.
                            super.onLoadStarted(placeholder);
                            if (null != callBack) {
                                callBack.onPreLoad();
                                callBack.onDoHttp();
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // super shows the error drawable configured above, then the callback
                            // gets onFailure followed by onFinish.
                            super.onLoadFailed(e, errorDrawable);
                            if (null != callBack) {
                                callBack.onFailure(e);
                                callBack.onFinish();
                            }
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // super passes the bitmap to setResource above, so the view is updated
                            // before onSuccess runs.
                            super.onResourceReady(resource, glideAnimation);
                            if (null != callBack) {
                                callBack.onSuccess(resource);
                                callBack.onFinish();
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            // onFinish is also sent when Glide clears the target, e.g. when the
                            // view is reused for another request, so a callback can receive
                            // onFinish again after success or failure.
                            super.onLoadCleared(placeholder);
                            if (null != callBack) {
                                callBack.onFinish();
                            }
                        }
                    });
        } else {
            OLog.e("imageView is null or imageUrl is error" + imageView + "&url=" + loadUrl);
        }
    }

    /**
     * <p>轮播加载用</p>
     *
     * @param imageView
     * @param loadUrl
     * @param loadingDrawable
     * @param errorDrawable
     * @param callBack
     */
    public void displayLanternSlide640(ImageView imageView,
            final String loadUrl, Drawable loadingDrawable,
            Drawable errorDrawable, final BitmapCallBack callBack) {
        // Sizes come from the screen only, not from the view's layout params or any caller value.
        int width = DensityUtils.getScreenW(imageView.getContext());
        int height = DensityUtils.getScreenH(imageView.getContext());
        // Passing the view's own context lets Glide tie this request to the hosting activity when
        // that context is one, unlike doDisplay's application context.
        Glide.with(imageView.getContext())
                .load(loadUrl)
                .asBitmap()
                .placeholder(R.drawable.cs_pub_default_pic)
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (null != resource) {
                            imageView.setImageBitmap(resource);
                        }
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        if (null != callBack) {
                            callBack.onPreLoad();
                            callBack.onDoHttp();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (null != callBack) {
                            callBack.onFailure(e);
                            callBack.onFinish();
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        if (null != callBack) {
                            callBack.onSuccess(resource);
                            callBack.onFinish();
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                        if (null != callBack) {
                            callBack.onFinish();
                        }
                    }
                });
    }

    /**
     * <p>回调</p>
     *
     * @param imageUrl
     * @param width
     * @param height
     * @param callBack
     */
    private void doDisplay(final String imageUrl, int width, int height, final BitmapCallBack callBack) {
        // A blank URL only logs; the callback hears nothing, so saveImage shows no toast in that
        // case.
        if (StringUtils.isNullWithTrim(imageUrl)) {
            OLog.e("imageUrl is error:" + imageUrl);
        } else {
            // Each non-positive side is replaced on its own by the matching screen dimension;
            // without a view there are no layout params to consult.
            if (width <= 0 || height <= 0) {
                if (width <= 0) {
                    width = DensityUtils.getScreenW(BaseApplication.getApplication());
                }
                if (height <= 0) {
                    height = DensityUtils.getScreenH(BaseApplication.getApplication());
                }
            }
            // A SimpleTarget shows the bitmap nowhere, so the decoded image reaches only the
            // callback.
            Glide.with(BaseApplication.getApplication())
                    .load(imageUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .override(width, height)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Both onSuccess overloads are called in turn, so a callback may
                            // override either; onPreLoad and onDoHttp are never sent on this path.
                            if (null != callBack) {
                                callBack.onSuccess(resource);
                                callBack.onSuccess(resource, imageUrl);
                                callBack.onFinish();
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (null != callBack) {
                                callBack.onFailure(e);
                                callBack.onFinish();
                            }
                        }
                    });
        }
    }

    /**
     * <p>保存图片</p>
     *
     * @param context context
     * @param loadurl loadUrl
     * @param path    保存到path 全路径
     */
    public void saveImage(final Context context, String loadurl, final String path) {
        // load is asynchronous, so this catch covers only starting the request; errors while
        // writing are handled inside saveBitmap.
        try {
            // Passing 0,0 caps the decode at the screen width and height, so the saved file can be
            // smaller than the source image.
            load(loadurl, 0, 0, new BitmapCallBack() {

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                }

                @Override
                public void onSuccess(Bitmap data) {
                    super.onSuccess(data);
                    // Writing happens in the Glide success callback, once the bitmap has been
                    // decoded.
                    saveBitmap(context, path, data);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (Exception e) {
            OLog.e("save bitmap is error!");
        }
    }

    /**
     * 保存图片到本地
     *
     * @param context 上下文
     * @param path    图片保存全路径
     * @param bitmap  图片
     */
    private void saveBitmap(Context context, String path, Bitmap bitmap) {
        final File file = new File(path);
        final File filepath = file.getParentFile();
        if (filepath != null) {
            // Parent folders are created first so createNewFile does not fail on a missing
            // directory; mkdirs' result is not checked, so a failure surfaces as the IOException
            // below.
            filepath.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                // If the file cannot be created, the method logs, shows a failure toast and returns.
                ThrowableExtension.printStackTrace(e);
                ToastUtil.showToast(context, "保存失败!");
                return;
            }
        }
        FileOutputStream b = null;
        try {
            b = new FileOutputStream(file);
            // Quality 100 keeps the most detail JPEG allows, and any alpha channel is dropped
            // because JPEG has none.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
            // refresh is reached only when compress and flush did not throw, so the gallery is
            // asked to index only a written file.
            b.flush();
            //保存成功后刷新图库
            refresh(context, path);
        } catch (FileNotFoundException e) {
            // A missing or unwritable file returns here without a toast, while a failed
            // createNewFile above does show one.
            ThrowableExtension.printStackTrace(e);
            return;
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // close runs on every path once the stream was opened, including the early return
            // above.
            if (b != null) {
                try {
                    b.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * <p>更新</p>
     *
     * @param context
     * @param path
     */
    public void refresh(final Context context, final String path) {
        new Thread() {
            public void run() {
                boolean isSuccess = true;
                // The substring keeps the slash, so "/sdcard/pics/a.jpg" yields "/a.jpg" as the
                // media title.
                String fileName = path.substring(path.lastIndexOf('/'));
                try {
                    // insertImage copies the file into the media store, separately from the scan
                    // broadcast posted below.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), path, fileName, null);
                } catch (FileNotFoundException e) {
                    ThrowableExtension.printStackTrace(e);
                    isSuccess = false;
                } catch (OutOfMemoryError outofmemoryerror) {
                    // After an OOM the thread requests a collection and reports failure rather
                    // than letting the error end the thread.
                    System.gc();
                    isSuccess = false;
                    OLog.e("test", "save img error>>OutOfMemoryError");
                }
                final boolean _isSuccess = isSuccess;
                // The result is posted to handler so the broadcast and toast run on the handler's
                // thread, not on this worker.
                handler.post(new Runnable() {
                    public void run() {
                        // The scan broadcast is sent whether or not insertImage succeeded; only
                        // the toast text depends on the result.
                        context.sendBroadcast(
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                        if (_isSuccess) {
                            ToastUtil.showToast(context, "保存成功!");
                        } else {
                            ToastUtil.showToast(context, "保存失败!");
                        }
                    }
                });
            }
        }.start();
    }
}
