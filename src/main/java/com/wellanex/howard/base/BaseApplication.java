/*
 * Sets up process-wide pieces when the app starts: a static reference to itself, a main-thread
 * Handler, the crash handler, and the shared OkHttp client used through OkHttpUtils. The client
 * has 10-second connect and read timeouts. When the server.url system property parses as a URL,
 * the client also gets an interceptor that rewrites each request's scheme, host and port to it.
 * The class also answers app-wide questions such as version, device id and whether the process is
 * in the foreground, and holds a start time that callers set and read.
 */
package com.wellanex.howard.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.wellanex.howard.utils.SystemTool;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application: 崩溃日志、网络请求初始化
 */
public class BaseApplication extends Application {

    private static BaseApplication mApplication;
    private static Handler mMainHandler;

    /** 本次进入前台的时间, 用于统计使用时长 */
    private long startTimes;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getApplication returns this instance from then on. The crash handler's
        // version line depends on it.
        mApplication = this;
        mMainHandler = new Handler(Looper.getMainLooper());
        // Installed before the HTTP client is built, so a crash from here on is written to a file.
        ExceptionCrashHandler.getInstance().init(this);
        OkHttpUtils.initClient(createOkHttpClient());
    }

    /**
     * 系统属性 server.url (如 http://127.0.0.1:40123) 存在时, 所有请求改发到该地址, 路径和参数不变
     */
    private static OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        String serverUrl = System.getProperty("server.url");
        // A missing or empty property, or a value HttpUrl cannot parse, leaves the client without
        // the rewrite.
        final HttpUrl server = TextUtils.isEmpty(serverUrl) ? null : HttpUrl.parse(serverUrl);
        if (server != null) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Path, query and headers are kept, e.g. a request for /a?b=1 goes to the
                    // property's host and port with the same /a?b=1.
                    HttpUrl url = request.url().newBuilder()
                            .scheme(server.scheme()).host(server.host()).port(server.port()).build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            });
        }
        return builder.build();
    }

    public static BaseApplication getApplication() {
        return mApplication;
    }

    public static Handler getMainHandler() {
        return mMainHandler;
    }

    /** versionName */
    public String getAppVersion() {
        return SystemTool.getAppVersionName(this);
    }

    public int getAppVersionCode() {
        return SystemTool.getAppVersionCode(this);
    }

    /** 设备标识 (ANDROID_ID) */
    public String getDeviceId_2() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public long getStartTimes() {
        return startTimes;
    }

    public void setStartTimes(long startTimes) {
        this.startTimes = startTimes;
    }

    /** 应用是否在前台 */
    public boolean isAppOnForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null; that case counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process named after the package is checked, and only IMPORTANCE_FOREGROUND
            // counts; any lower importance reads as background.
            if (getPackageName().equals(info.processName)
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
