/*
 * File helpers for writing a bitmap or an input stream to a file, creating a directory, deleting
 * and testing files, and appending to and reading a text log named toh_log.txt. Failures are
 * printed and swallowed; only the stream writer reports success through its return value.
 */
package com.wellanex.howard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.wellanex.howard.base.Constant;
import com.wellanex.howard.cache.FileDeskAllocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * IO
 */
public class IOUtil {

    /**
     * 文件名
     */
    private static final String FILE_NAME = "toh_log.txt";

    /**
     * 根据bitmap生成图片文件
     * @param mBitmap bitmap对象
     * @param path 文件路径
     */
    public static void writeToFile(Bitmap mBitmap, String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            // Encoded as JPEG at quality 100 regardless of the path's extension; a failure leaves
            // a possibly partial file and is not reported to the caller.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            try {
                if(fos != null){
                    fos.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 在SD卡上创建文件夹
     * 
     * @param dirPath
     */
    public File createSDDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // mkdir creates only the last level; this is an instance method, so it needs an IOUtil
            // object.
            dir.mkdir();
        }
        return dir;
    }

    /**
     * 写图片到SD卡上
     * 
     * @param file
     * @param input
     */
    public static boolean writeToFile(File file, InputStream input) {
        FileOutputStream fos = null;
        int len = -1;
        // Copies in 4 KB chunks until read returns -1.
        byte[] buffer = new byte[1024 * 4];
        try {
            fos = new FileOutputStream(file);
            Log.i("SuccessUI","" + len);
            while ((len = input.read(buffer)) != -1) {
              Log.i("SuccessUI",""+len);
                fos.write(buffer, 0, len);
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closes the caller's input stream as well, on success or failure, so the stream
            // cannot be reused afterwards.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when opening, reading or writing threw.
        return false;
    }

    /**
     * 删除文件
     * @param file file
     */
    public static void deleteFile(File file) {
        if (file != null) {
            // The result of delete is ignored, so a file that could not be deleted goes unnoticed.
            file.delete();
        }
    }

    /**
     * file exsit 
     * @param path path
     * @return boolean
     */
    public static boolean isexsit(String path){
        if (path != null) {
            File filetest = new File(path);
            return filetest.exists();
        }
        else{
            return false;
        }
    }

    /**
     * 写日志
     * @param text text
     */
    public static synchronized void write(Context context ,String text) {
        try {
            String fPath = FileDeskAllocator.allocateLogDir(context, false).getAbsolutePath();
            if(fPath != null) {
                File file = new File(fPath + File.separator + FILE_NAME);
                RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
                try {
                    // Seeking to the current length appends rather than overwrites; synchronized
                    // keeps concurrent calls in this process from interleaving.
                    randomFile.seek(file.length());

                    // Bytes use the platform default charset and no newline is added, so callers
                    // must include their own line breaks.
                    byte[] bytes = text.getBytes();
                    randomFile.write(bytes);
                } finally {
                    randomFile.close();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private String read() {
        FileInputStream inStream;
        try {
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                // The same file that write appends to: ROOT_PATH/log/toh_log.txt.
                inStream = new FileInputStream(Constant.ROOT_PATH + "log" + File.separator + FILE_NAME);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                StringBuilder builder = new StringBuilder("");
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators; null is returned when external storage
                    // is not mounted or reading fails.
                    builder.append(line);
                }

                reader.close();
                String data = builder.toString();
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;
    }


}
