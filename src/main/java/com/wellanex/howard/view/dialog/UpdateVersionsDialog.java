/*
 * Shows a new app version's name, size and notes, and lets the user start the download, close the
 * dialog or exit the app. The version's force flag decides which controls appear. A value of 0
 * gives a close icon and lets Back dismiss the dialog; any other value shows an exit button
 * instead and makes Back do nothing. Starting an update goes through a static downloading flag on
 * the download service, so a second request while one is running only broadcasts an error instead
 * of starting another service.
 */
package com.wellanex.howard.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.update.entity.FileInfo;
import com.wellanex.howard.update.entity.UpdateInfo;
import com.wellanex.howard.update.services.DownloadService;
import com.wellanex.howard.utils.UiUtils;

public class UpdateVersionsDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private BaseActivity mActivity;
    private TextView versionNumSizeTv, versionInfoTv, exitAppTv, updateAppTv;
    private ImageView closeIv;
    /**
     * Read in onCreate and on every Back press, so it must be non-null before the dialog is shown.
     */
    private UpdateInfo.ReturnInfoBean appVersionEntity;

    public UpdateVersionsDialog(Context context, BaseActivity activity, UpdateInfo.ReturnInfoBean appVersion) {
        super(context, R.style.red_dialog);
        this.mContext = context;
        this.mActivity = activity;
        this.appVersionEntity = appVersion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_dialog_update_version_layout);
        setCanceledOnTouchOutside(false);

        versionNumSizeTv = (TextView) findViewById(R.id.version_num_size_tv);
        versionInfoTv = (TextView) findViewById(R.id.version_info_tv);
        exitAppTv = (TextView) findViewById(R.id.exit_app_tv);
        updateAppTv = (TextView) findViewById(R.id.update_app_tv);
        closeIv = (ImageView) findViewById(R.id.close_iv);

        exitAppTv.setOnClickListener(this);
        updateAppTv.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        versionNumSizeTv.setText("最新版本: " + appVersionEntity.getVersionName() + "/" + appVersionEntity.getVersionSize() + "MB");
        if (!TextUtils.isEmpty(appVersionEntity.getVersionDesc())) {
            // The notes use "==" as a line separator, so "Fixes==New look" is shown as two lines.
            String info = appVersionEntity.getVersionDesc().replaceAll("==", "\n");
            versionInfoTv.setText(info);
        }
        // Optional update: the exit button is hidden, so the update button takes the row with no
        // left margin.
        if (appVersionEntity.getVersionForce() == 0) {
            exitAppTv.setVisibility(View.GONE);
            closeIv.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) updateAppTv.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            updateAppTv.setLayoutParams(params);
        } else {
            exitAppTv.setVisibility(View.VISIBLE);
            closeIv.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) updateAppTv.getLayoutParams();
            // Forced update: the exit and update buttons share the row, so the update button gets
            // a 10 dp gap from exit.
            params.setMargins(UiUtils.dip2px(10), 0, 0, 0);
            updateAppTv.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.exit_app_tv) {
            dismiss();
            // killAll on the activity runs 500 ms after the dialog is dismissed, posted on the
            // application's main handler.
            BaseApplication.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.killAll();
                }
            }, 500);
        } else if (vId == R.id.update_app_tv) {
            if (null != appVersionEntity) {
                notifyUpdate();
            }
            dismiss();
        } else if (vId == R.id.close_iv) {
            dismiss();

        }
    }

    public void notifyUpdate() {
        // The APK file name is the app-name string plus the version name; for example "App" and
        // "2.1" give "App2.1.apk".
        String name = mContext.getResources().getString(R.string.app_name) + appVersionEntity.getVersionName() + ".apk";
        FileInfo fileInfo = new FileInfo(0, appVersionEntity.getVersionUrl(), name, 0, 0);
        // The flag is set here, before the service starts, so a second tap in between is already
        // treated as a running download.
        if (!DownloadService.isDownloading) {
            DownloadService.isDownloading = true;
            Intent intent = new Intent(mContext, DownloadService.class);
            intent.setAction("ACTION_START");
            intent.putExtra("fileInfo", fileInfo);
            mContext.startService(intent);
        } else {
            // Sent through LocalBroadcastManager, so only receivers registered in this process get
            // the "downloading" error.
            Intent intent = new Intent("ACTION_ERROR");
            intent.putExtra("flag", "downloading");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // Back dismisses only an optional update. setCanceledOnTouchOutside(false) also blocks
        // outside taps, so the on-screen controls are the only way to close a forced update.
        if (appVersionEntity.getVersionForce() == 0) {
            dismiss();
        }
    }
}
