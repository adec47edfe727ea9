/*
 * Shows or hides the soft keyboard for an activity through InputMethodManager; both methods do
 * nothing when the service is unavailable.
 */
package com.wellanex.howard.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * @类名 SoftInputUtils
 * @描述 软件盘工具
 */
public class SoftInputUtils {

	/**
	 * Throws so the class can't be instantiated, even by reflection; it only holds static methods.
	 */
	private SoftInputUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/** 默认 */
	public static void showSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View view = activity.getCurrentFocus();
			if (view != null) {
				imm.showSoftInput(view, 0);
			} else {
				// With no focused view there is nothing to show the keyboard for, so it is toggled
				// instead.
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/** 强制隐藏 */
	public static void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}

}
