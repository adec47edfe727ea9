/*
 * Reports app events and crash logs to the server. submitData fills a shared static parameter map
 * and either posts it at once or, for "useApp" events, sends a snapshot 15 seconds later with the
 * rounded time since the recorded start, but only if the app is then in the background. uploadLog
 * sends one file in a multipart POST and deletes it when the server answers code 100. Without a
 * network connection both return silently, and the callback is never called.
 */
package com.wellanex.howard.utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.base.BaseApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名 SubmitUtils
 * @描述 数据上报
 */

public class SubmitUtils {

    /**
     * Every call shares this map, and initParams rewrites it on each one. requestServer posts
     * whatever map this field holds at that moment.
     */
    private static Map<String, String> params = new HashMap<>();
    /**
     * True while a delayed "useApp" report is pending. Further "useApp" calls in that window only
     * overwrite params and send nothing.
     */
    private static boolean isReady;

    private static void initParams(String logType, String userId) {
        params.put("logType", logType);
        params.put("userId", userId);
        params.put("equipmentId", BaseApplication.getApplication().getDeviceId_2());
        params.put("logSource", "华为1");
    }

    public static void submitData(final String logType, String userId, final Callback callback) {
        if (!NetUtil.checkNetWork(BaseApplication.getApplication())) {
            return;
        }
        initParams(logType, userId);
        if ("useApp".equals(logType)) {
            if (!isReady) {
                isReady = !isReady;
                long duration = System.currentTimeMillis() - BaseApplication.getApplication().getStartTimes();
                // Rounds to the nearest second: 2499 ms gives 2, and 2500 ms gives 3.
                long times = duration % 1000 >= 500 ? duration / 1000 + 1 : duration / 1000;
                if (BaseApplication.getApplication().getStartTimes() <= 0) {
                    times = 0;
                }
                params.put("stopTimes", times + "");
                // The copy keeps this event's values, because other calls in the next 15 seconds
                // overwrite the shared map. The runnable swaps the copy back in just before
                // sending.
                final Map<String, String> useAppParams = new HashMap<>(params);
                BaseApplication.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!BaseApplication.getApplication().isAppOnForeground()) {
                            BaseApplication.getApplication().setStartTimes(System.currentTimeMillis());
                            params = useAppParams;
                            requestServer(callback);
                        }
                        // Cleared whether or not the report was sent, so the next "useApp" call
                        // can schedule again.
                        isReady = !isReady;
                    }
                }, 15000);
            }
        } else {
            // Without this, a stopTimes left by an earlier "useApp" call would go out with this
            // event.
            params.remove("stopTimes");
            requestServer(callback);
        }
        for (String key : params.keySet()) {
            OLog.d(key + ":" + params.get(key));
        }
    }

    private static void requestServer(Callback callback) {
        OkHttpUtils.post()
                .url("http://api.example/app/appStateless/saveAppLog")
                .params(params)
                .build()
                .execute(callback);
    }

    public static void uploadLog(final File crashFile, String userId) {
        if (!NetUtil.checkNetWork(BaseApplication.getApplication())) {
            return;
        }
        OkHttpUtils.post()
                .url("http://api.example/app/appStateless/uploadLog")
                .addParams("userId", userId)
                .addFile("File", crashFile.getName(), crashFile)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        OLog.e(crashFile.getName() + "onError:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        OLog.e(crashFile.getName() + "onResponse:" + response);
                        try {
                            // optString gives an empty string for a missing code, so parseInt
                            // throws NumberFormatException, which is caught, and the file is kept.
                            int code = Integer.parseInt(new JSONObject(response).optString("code"));
                            if (code == 100 && crashFile != null && crashFile.exists()) {
                                boolean isDeleted = crashFile.delete();
                                OLog.e( crashFile.getName(),"日志文件删除: " + isDeleted);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        OLog.e(crashFile.getName(), "progress:" + progress);
                    }
                });
    }
}
