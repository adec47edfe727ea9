/*
 * Installs itself as the default handler for uncaught exceptions. For each crash it writes the
 * time, version, device, thread and stack trace to a timestamped text file in the log directory,
 * then records that file's path in a private preferences file. The exception is then passed on to
 * the handler that was installed before it. getCrashFile reads the recorded path back on a later
 * launch.
 */
package com.wellanex.howard.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellanex.howard.cache.FileDeskAllocator;
import com.wellanex.howard.utils.OLog;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获: 把崩溃信息写入文件, 下次启动时由 LauncherActivity 上传
 */
public class ExceptionCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String SP_NAME = "crash";
    private static final String KEY_CRASH_FILE = "crash_file";

    /**
     * Created lazily; getInstance is synchronized so two threads cannot each build one.
     */
    private static ExceptionCrashHandler mInstance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized ExceptionCrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new ExceptionCrashHandler();
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Stops a repeated init from saving this handler as its own default, which would make
        // uncaughtException call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            // The pattern uses underscores and hyphens instead of spaces and colons, so the time
            // can go straight into the file name.
            String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA).format(new Date());
            File file = new File(FileDeskAllocator.allocateLogDir(mContext, false), "crash_" + time + ".txt");
            PrintWriter writer = new PrintWriter(file, "UTF-8");
            writer.println("time: " + time);
            writer.println("version: " + BaseApplication.getApplication().getAppVersion());
            writer.println("device: " + android.os.Build.MODEL + " / Android " + android.os.Build.VERSION.RELEASE);
            writer.println("thread: " + t.getName());
            e.printStackTrace(writer);
            writer.close();
            // commit writes synchronously, so the path is stored before control passes on and the
            // process may end.
            mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                    .putString(KEY_CRASH_FILE, file.getAbsolutePath()).commit();
        } catch (Exception ex) {
            // A failure while writing is only logged, so the earlier handler below still runs.
            OLog.e("write crash file failed: " + ex.getMessage());
        }
        // Handing on keeps the platform's normal crash behaviour. Without an earlier handler,
        // nothing more happens here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }

    /** 最近一次的崩溃日志, 没有或已删除时返回 null */
    public File getCrashFile() {
        // mContext is null until init has run.
        if (mContext == null) {
            return null;
        }
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String path = sp.getString(KEY_CRASH_FILE, null);
        // Only the most recent path is stored, so older crash files are never returned.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return new File(path);
    }
}
