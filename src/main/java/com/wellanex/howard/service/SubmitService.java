/*
 * Runs data submission and crash-log upload from a started service. The two static helpers start
 * it with either a logType or a crashFile extra plus userId, using the application context so any
 * caller can use them; onStartCommand reads the extras and hands the work to SubmitUtils.
 * Responses to a submission are only logged.
 */
package com.wellanex.howard.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.SubmitUtils;

import java.io.File;

import okhttp3.Call;

/**
 * @Description:提交数据和上传崩溃日志
 */
public class SubmitService extends Service {
    //************************************利用此Service提交数据************************************
    /**
     * 利用此Service提交数据
     */
    public static void startSubmitService(String logType, String userId) {
        Intent intent = new Intent(BaseApplication.getApplication(), SubmitService.class);
        intent.putExtra("logType", logType);
        intent.putExtra("userId", userId);
        BaseApplication.getApplication().startService(intent);
    }

    public static void uploadCrashLog(File crashFile, String userId) {
        Intent intent = new Intent(BaseApplication.getApplication(), SubmitService.class);
        // File is Serializable, so it travels in the intent and is read back with
        // getSerializableExtra.
        intent.putExtra("crashFile", crashFile);
        intent.putExtra("userId", userId);
        BaseApplication.getApplication().startService(intent);
    }

    //************************************SubmitService生命周期************************************
    @Override
    public void onCreate() {
        OLog.log(SubmitService.class.getSimpleName(), "---------onCreate");
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent in, int flags, int startId) {
        OLog.log(SubmitService.class.getSimpleName(), "---------onStartCommand");
        // A null intent can arrive when the system restarts the service after its process was
        // killed; there is no work, so the service stops itself.
        if (in == null) {
            stopSelf();
            return super.onStartCommand(in, flags, startId);
        }
        String userId = in.getStringExtra("userId");
        File crashFile = (File) in.getSerializableExtra("crashFile");
        // A crash file that no longer exists is skipped. Only starts without a crashFile extra
        // go to submitData.
        if (crashFile != null) {
            if (crashFile.exists()) {
                SubmitUtils.uploadLog(crashFile, userId);
            }
        } else {
            final String logType = in.getStringExtra("logType");
            // The callback fires later; onStartCommand returns before the submission completes.
            SubmitUtils.submitData(logType, userId, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    OLog.d(logType + "---onError:" + e.getMessage());
                }

                @Override
                public void onResponse(String response, int id) {
                    OLog.d(logType + "---onResponse:" + response);
                }
            });
        }
        // The base implementation returns a sticky start mode, so the system may restart the
        // service with a null intent, which the check above handles.
        return super.onStartCommand(in, flags, startId);
    }

    @Override
    public void onDestroy() {
        OLog.log(SubmitService.class.getSimpleName(), "---------onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


}
