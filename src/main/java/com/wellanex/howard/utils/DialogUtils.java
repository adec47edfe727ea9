/*
 * Static helpers that create, show, query, update and dismiss ProgressCustomDialog instances; each
 * show method returns the dialog so the caller can pass it back to isShow, updateMessage or
 * dimiss.
 */
package com.wellanex.howard.utils;

import android.content.Context;
import android.os.Handler;

import com.wellanex.howard.view.dialog.ProgressCustomDialog;

/**
 * 对话框管理类
 */
public class DialogUtils {
        public static class CustomProgressDialog {

            public static ProgressCustomDialog showProgress(Context context, String content) {
                ProgressCustomDialog dialog = new ProgressCustomDialog(context).setContent(content);
                dialog.show();
                return dialog;
            }

            /** 在使用了handler的类中使用 */
            public static ProgressCustomDialog showDelayProgress(Context context, String content, Handler handler) {
                // Uses the constructor that takes a Handler and the two-argument setContent; the
                // delay behaviour itself is handled inside ProgressCustomDialog.
                ProgressCustomDialog dialog = new ProgressCustomDialog(context, handler).setContent(content, true);
                dialog.show();
                return dialog;
            }

            public static boolean isShow(ProgressCustomDialog dialog) {
                if (dialog == null || !dialog.isShow() ) {
                    return false;
                }
                return true;
            }

            /**
             * Unlike the other helpers this is an instance method, so it needs a
             * CustomProgressDialog object; it does nothing for null or hidden dialogs.
             */
            public void dimiss(ProgressCustomDialog dialog) {
                if (dialog != null && dialog.isShow() ) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }

            /**
             * Returns false only for null; otherwise the update is applied whether or not the
             * dialog is showing.
             */
            public static boolean updateMessage(ProgressCustomDialog dialog, String message){
                if(dialog == null){
                    return false;
                }
                dialog.update(message);
                return true;
            }

        }
}
