/*
 * Hands out named subdirectories for avatars and logs, creating them on first use.
 */
package com.wellanex.howard.cache;

import android.content.Context;
import android.os.Environment;

import com.wellanex.howard.base.Constant;

import java.io.File;

/**
 * 文件目录分配: internal 为 true 或无SD卡时放在应用私有目录, 否则放在 Constant.ROOT_PATH 下
 */
public class FileDeskAllocator {

    /** 头像/拍照目录 */
    public static File allocateAvaterDir(Context context, boolean internal) {
        return allocateDir(context, internal, "avater");
    }

    /** 日志目录 */
    public static File allocateLogDir(Context context, boolean internal) {
        return allocateDir(context, internal, "log");
    }

    private static File allocateDir(Context context, boolean internal, String name) {
        File dir;
        if (internal || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(context.getFilesDir(), name);
        } else {
            dir = new File(Constant.ROOT_PATH, name);
        }
        // An absent directory that can't be created falls back to the app's internal files dir;
        // when internal was already chosen, this retries the same path.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = new File(context.getFilesDir(), name);
            dir.mkdirs();
        }
        return dir;
    }
}
