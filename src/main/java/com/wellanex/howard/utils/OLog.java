package com.wellanex.howard.utils;

import android.util.Log;

/**
 * @类名 OLog
 * @描述 打印日志
 */
public class OLog {

	/**
	 * 全局日志开关(log,debug),关闭日志时设为false
	 */
	public static boolean IS_DEBUG = true;// 是否打印log
	public static boolean DEBUG_LOG = true;// 是否调试,调试中设为ture,发布上线设为false
	public static boolean SHOW_ACTIVITY_STATE = true;// 是否显示onCreate,onPause,onDestory生命周期方法打印
	public static String LOG_TAG = "com.wellanex.howard";// log tag

	/**
	 * @方法名 openDebutLog
	 * @描述 打开调试日志
	 * @param isOpenDebug
	 * @返回类型 ：final void
	 */
	public static final void openDebutLog(boolean isOpenDebug) {
		IS_DEBUG = isOpenDebug;
		DEBUG_LOG = isOpenDebug;
	}

	/**
	 * @方法名 openActivityState
	 * @描述 打开activity生命周期调试
	 * @param isOpenActivityState
	 * @返回类型 ：final void
	 */
	public static final void openActivityState(boolean isOpenActivityState) {
		SHOW_ACTIVITY_STATE = isOpenActivityState;
	}

	/**
	 * @方法名 log
	 * @描述 打印log
	 * @param tagName
	 * @param content
	 *            ：void
	 */
	public static final void log(String tagName, String content) {
		debugLog(tagName, content);
	}

	/**
	 * @方法名 debug
	 * @描述 打印debug信息
	 * @param content
	 * @param tr
	 *            ：void
	 */
	public static final void debug(String content, Throwable tr) {
		if (IS_DEBUG) {
			Log.i(LOG_TAG, content, tr);
		}
	}

	/**
	 * @方法名 state
	 * @描述 打印activity生命周期
	 * @param name
	 * @param state
	 *            ：void
	 */
	public static final void state(String name, String state) {
		if (SHOW_ACTIVITY_STATE) {
			Log.d("activity_state", name + state);
		}
	}

	/**
	 * @方法名 debugLog
	 * @描述 打印调试log
	 * @param name
	 * @param debugLog
	 *            ：void
	 */
	public static final void debugLog(String name, String debugLog) {
		if (DEBUG_LOG) {
			Log.d(LOG_TAG, name + debugLog);
		}
	}

	/**
	 * @方法名 exception
	 * @描述 处理异常,当调试模式打开之后才会打印异常信息
	 * @param e
	 *            ：void
	 */
	public static final void exception(Exception e) {
		if (DEBUG_LOG) {
			e.printStackTrace();
		}
	}

	/**
	 * @方法名 debug
	 * @描述 调试日志
	 * @param msg
	 *            ：void
	 */
	public static final void debug(String msg) {
		if (DEBUG_LOG) {
			Log.d(LOG_TAG, msg);
		}
	}

	/**
	 * @方法名 debug
	 * @描述 调试日志
	 * @param msg
	 * @param obj
	 *            ：void
	 */
	public static final void debug(String msg, Object... obj) {
		if (DEBUG_LOG) {
			msg = String.format(msg, obj);
			debug(msg);
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG_LOG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG_LOG) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG_LOG) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG_LOG) {
			Log.e(tag, msg);
		}
	}

	public static void d(String msg) {
		if (DEBUG_LOG) {
			Log.d(LOG_TAG, msg);
		}
	}

	public static void i(String msg) {
		if (DEBUG_LOG) {
			Log.i(LOG_TAG, msg);
		}
	}

	public static void w(String msg) {
		if (DEBUG_LOG) {
			Log.w(LOG_TAG, msg);
		}
	}

	public static void e(String msg) {
		if (DEBUG_LOG) {
			Log.e(LOG_TAG, msg);
		}
	}
}
