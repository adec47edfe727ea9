/*
 * Shows toasts through one reused Toast, so a new message replaces the one on screen, and repeated
 * text waits until the earlier showing has had time to end.
 */
package com.wellanex.howard.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.wellanex.howard.base.BaseApplication;

/**
 * @类名 ToastUtil
 * @描述 提示工具
 */
public class ToastUtil {
	private static Toast toast;
	private static long oneTime;
	private static long twoTime;
	/**
	 * Text and time of the last showing, used to hold back repeats.
	 */
	private static String oldMsg;

	/**
	 * @方法名 showToast
	 * @描述 short提示
	 * @param msg
	 *            ：void
	 */
	public static void showToast(String msg) {
		BaseApplication context = BaseApplication.getApplication();
		if (context != null) {
			showToast(context, msg, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * @param msg
	 * @return void
	 * @Description: 自定义 context 显示 toast
	 */
	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 复用同一个toast显示消息,账号在其他设备登录时发送退出登录广播
	 * @param msg
	 * @return void
	 */
	public static void showToast(Context context, String msg, int duration) {
		// The broadcast is sent before the toast logic, so it goes out even when the toast is held
		// back as a repeat.
		if ("账号已在其他设备登录，请重新登录！".equals(msg)) {
			Intent intent = new Intent();
			intent.setAction("com.wellanex.flow.exitlogin");
			LocalBroadcastManager.getInstance(BaseApplication.getApplication()).sendBroadcast(intent);
		}
		if (toast == null) {
			toast = Toast.makeText(context, msg, duration);
			toast.show();
			oneTime = System.currentTimeMillis();
			oldMsg = msg;
		} else {
			twoTime = System.currentTimeMillis();
			if (msg.equals(oldMsg)) {
				// The same text shows again only after 2000 ms, or 3500 ms for LENGTH_LONG. Short
				// toasts at 0 and 1500 ms show once, and a third at 2100 ms shows again.
				if (twoTime - oneTime > (duration == Toast.LENGTH_LONG ? 3500 : 2000)) {
					toast.show();
					oneTime = twoTime;
				}
			} else {
				oldMsg = msg;
				toast.setText(msg);
				toast.show();
				oneTime = twoTime;
			}
		}
	}
}
