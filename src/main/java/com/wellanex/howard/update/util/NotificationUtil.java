/*
 * Shows and updates one custom-layout download notification per FileInfo id, keeping each built
 * Notification in a map keyed by that id. showNotification builds and posts it on the first call
 * for an id and re-posts it on later calls. updateNotification writes percent progress into it,
 * and setNotificationDownloadFailed swaps the progress views for a warning and cancels it two
 * seconds later. cancelNotification removes it from the status bar and the map. All notifications
 * built here share a single RemoteViews, and the failure path needs the context to be a
 * DownloadService.
 */
package com.wellanex.howard.update.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.update.entity.FileInfo;
import com.wellanex.howard.update.services.DownloadService;

import java.util.HashMap;
import java.util.Map;

public class NotificationUtil {
    private static final String TAG = NotificationUtil.class.getSimpleName();
    /**
     * Used for the layout package, the intents and the string resource; the failure path casts it
     * to DownloadService.
     */
    private Context mContext;

    private NotificationManager mNotificationManager = null;
    /**
     * Keyed by FileInfo id, which is also the NotificationManager id and the request code of the
     * service PendingIntents; an id is present from its first showNotification until
     * cancelNotification.
     */
    private Map<Integer, Notification> mNotifications = null;
    /**
     * Created lazily on the first showNotification and then reused, so every notification in the
     * map points at this same object.
     */
    private RemoteViews remoteViews;


    public NotificationUtil(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifications = new HashMap<Integer, Notification>();
    }

    public void showNotification(final FileInfo fileInfo) {
        Log.i(TAG, "showNotification-fileName=" + fileInfo.getFileName());
        // Only the first call for an id builds a Notification; later calls skip to the visibility
        // reset and re-post the stored one.
        if (!mNotifications.containsKey(fileInfo.getId())) {
            //如果有自定义的通知布局
            if (remoteViews == null) {
                remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.update_notificatin);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
                    //设置自定义利用remoteView
                    .setContent(remoteViews);
            Notification notification = notificationBuilder.build();
            // On API 10 and below contentView is assigned directly here as well; it is assigned
            // again further down for every API level.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                notification.contentView = remoteViews;
            }
            mNotifications.put(fileInfo.getId(), notification);
            Log.i(TAG, "集合中通知的个数=" + mNotifications.size());
            notification.tickerText = fileInfo.getFileName() + "开始下载";
            notification.when = System.currentTimeMillis();
            // 通知图标，必须设置否则无法显示
            notification.icon = R.drawable.ic_launcher;
            // 通知标志
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            Intent intent = new Intent(mContext, MainActivity.class);
            // Request code 0 with no flags, so every notification shares one PendingIntent that
            // opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    mContext, 0, intent, 0);
            notification.contentIntent = pendingIntent;

            Intent intent_start = new Intent(mContext, DownloadService.class);
            intent_start.setAction("ACTION_START");
            intent_start.putExtra("fileInfo", fileInfo);
            // Both service intents use the download id as request code and differ by action, so each
            // download and action gets its own PendingIntent. FLAG_UPDATE_CURRENT replaces the extras
            // of an existing one for the same id and action with this fileInfo.
            PendingIntent pi_start = PendingIntent.getService(mContext, fileInfo.getId(), intent_start, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.bt_start, pi_start);

            Intent intent_stop = new Intent(mContext, DownloadService.class);
            intent_stop.setAction("ACTION_STOP");
            intent_stop.putExtra("fileInfo", fileInfo);
            PendingIntent pi_stop = PendingIntent.getService(mContext, fileInfo.getId(), intent_stop, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.bt_stop, pi_stop);

            // The filename view shows the app name from resources, not the name in fileInfo.
            String file_name = mContext.getResources().getString(R.string.app_name);
            remoteViews.setTextViewText(R.id.tv_filename, file_name);
            notification.contentView = remoteViews; // 更新下载通知


        }
        // Runs for new and existing ids alike, so a call after a failure restores the progress
        // views that setNotificationDownloadFailed hid.
        remoteViews.setViewVisibility(R.id.pb_progress, View.VISIBLE); //显示进度条
        remoteViews.setViewVisibility(R.id.tv_filename, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.tv_downloaded, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.tv_progress, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.tv_warn, View.GONE);

        mNotificationManager.notify(fileInfo.getId(), mNotifications.get(fileInfo.getId()));
    }

    public void setNotificationDownloadFailed(final int notificationId) {
        if (mNotifications.containsKey(notificationId)) {
            Notification notification = mNotifications.get(notificationId);
            notification.contentView.setViewVisibility(R.id.pb_progress, View.GONE); //隐藏进度条
            notification.contentView.setViewVisibility(R.id.tv_filename, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_downloaded, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_progress, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_warn, View.VISIBLE); //显示失败的文字
            mNotificationManager.notify(notificationId, notification);

            // The cast throws ClassCastException unless the constructor's context is a
            // DownloadService; that service's handler runs the delayed cancel.
            Handler handler = ((DownloadService) mContext).mHandler;

            // 延时取消通知
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelNotification(notificationId);
                }
            }, 2000);

        }

    }

    public void cancelNotification(final int notificationId) {
        // After this, updateNotification for the id finds nothing and does nothing, and the next
        // showNotification builds a fresh notification.
        mNotificationManager.cancel(notificationId);
        mNotifications.remove(notificationId);
    }

    public void updateNotification(final int notificationId, final int progress) {
        Notification notification = mNotifications.get(notificationId);
        if (notification != null) {
            // 更新进度 RemoteViews 可以直接更新
            notification.contentView.setProgressBar(R.id.pb_progress, 100, progress, false);
            notification.contentView.setTextViewText(R.id.tv_progress, progress + "%");
            mNotificationManager.notify(notificationId, notification);
        }

    }
}
