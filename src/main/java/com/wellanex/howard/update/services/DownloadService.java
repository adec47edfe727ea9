/*
 * Downloads one APK at a time with OkHttp's shared client and installs it when done.
 * onStartCommand reads a FileInfo extra and then starts or stops. start enqueues the call, and
 * save streams the body to a file on OkHttp's worker thread while posting progress to the main
 * looper. finished or failed then runs on the main thread, where it resets state, updates the
 * notification and stops the service. mCall marks a running download, and isDownloading shows the
 * same state to other code.
 */
package com.wellanex.howard.update.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.wellanex.howard.update.entity.FileInfo;
import com.wellanex.howard.update.util.NotificationUtil;
import com.wellanex.howard.utils.OLog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载新版本APK: 通知栏显示进度, 失败时发送本地广播 ACTION_ERROR(flag=init_length), 完成后安装
 */
public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();

    public static boolean isDownloading = false;

    /**
     * Carries work from OkHttp's callback thread to the main thread, so notification updates and
     * the resets of mCall and isDownloading happen there.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    private NotificationUtil mNotificationUtil;
    private Call mCall;

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationUtil = new NotificationUtil(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // An intent with any other action is ignored; START_NOT_STICKY means the system
            // doesn't restart the service with a null intent after killing it.
            FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
            if ("ACTION_START".equals(intent.getAction())) {
                start(fileInfo);
            } else if ("ACTION_STOP".equals(intent.getAction())) {
                stop(fileInfo);
            }
        }
        return START_NOT_STICKY;
    }

    private void start(final FileInfo fileInfo) {
        // 已在下载中
        if (mCall != null) {
            return;
        }
        isDownloading = true;
        mNotificationUtil.showNotification(fileInfo);
        mCall = OkHttpUtils.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(fileInfo.getUrl()).build());
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A user stop cancels the call, and this check keeps that cancel from being
                // reported as a failure.
                if (!call.isCanceled()) {
                    failed(fileInfo, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final File file = save(response, fileInfo);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finished(fileInfo, file);
                        }
                    });
                } catch (IOException e) {
                    if (!call.isCanceled()) {
                        failed(fileInfo, e);
                    }
                } finally {
                    // Closing the response releases the body stream and connection whether save
                    // returned or threw.
                    response.close();
                }
            }
        });
    }

    private File save(Response response, final FileInfo fileInfo) throws IOException {
        // contentLength is -1 when the server sends no length, so such replies fail here along
        // with unsuccessful ones, and the percent division below never divides by zero.
        long length = response.body().contentLength();
        if (!response.isSuccessful() || length <= 0) {
            throw new IOException("download failed: " + response.code() + ", length " + length);
        }
        fileInfo.setLength(length);
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Uses the app's external Downloads dir, or the internal files dir when that is
        // unavailable; a file with the same name is overwritten.
        File file = new File(dir != null ? dir : getFilesDir(), fileInfo.getFileName());
        InputStream in = response.body().byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            long finished = 0;
            int lastProgress = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                finished += len;
                fileInfo.setFinished(finished);
                // Posts only when the whole percent rises, so at most 100 times. With length
                // 2,000,000 and full 8192-byte reads, 24576 bytes gives 1 percent on the third
                // read, which is the first post.
                final int progress = (int) (finished * 100 / length);
                if (progress > lastProgress) {
                    lastProgress = progress;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mNotificationUtil.updateNotification(fileInfo.getId(), progress);
                        }
                    });
                }
            }
        } finally {
            out.close();
        }
        return file;
    }

    private void failed(final FileInfo fileInfo, IOException e) {
        OLog.e(TAG, "download error: " + e.getMessage());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared on the main thread so a later ACTION_START can begin again.
                mCall = null;
                isDownloading = false;
                mNotificationUtil.setNotificationDownloadFailed(fileInfo.getId());
                Intent intent = new Intent("ACTION_ERROR");
                // Receivers get only the fixed flag "init_length", with no error detail.
                intent.putExtra("flag", "init_length");
                LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(intent);
                stopSelf();
            }
        });
    }

    private void finished(FileInfo fileInfo, File file) {
        mCall = null;
        isDownloading = false;
        mNotificationUtil.cancelNotification(fileInfo.getId());
        // 安装APK
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared in the manifest as the package name
        // plus ".fileProvider", or getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file),
                "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a Service, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        stopSelf();
    }

    private void stop(FileInfo fileInfo) {
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        isDownloading = false;
        // The notification id comes from the stop intent's FileInfo, so it must match the one
        // given at start.
        mNotificationUtil.cancelNotification(fileInfo.getId());
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
