/*
 * Reads the device's images from MediaStore and groups them into ImageBucket folders. A caller
 * takes the process-wide instance from getHelper, calls init with a Context, then calls
 * getImagesBucketList; the first call or a refresh builds the buckets, and later calls reuse them.
 * A build first maps image ids to thumbnail paths, then walks the images newest first and appends
 * each one to its folder's bucket.
 */
package com.wellanex.howard.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.wellanex.howard.bean.ImageBucket;
import com.wellanex.howard.bean.SelpicImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读取相册(按文件夹分组的图片)
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    /**
     * Null until init runs, so init must come before the first getImagesBucketList.
     */
    private ContentResolver cr;
    /**
     * Keyed by BUCKET_ID; the LinkedHashMap keeps buckets in the order their first row was seen,
     * which under the newest-first query is the order of each folder's newest image.
     */
    private final Map<String, ImageBucket> bucketList = new LinkedHashMap<>();
    private boolean hasBuildImagesBucketList = false;

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        cr = context.getContentResolver();
    }

    /** refresh 为 true 时重新读取媒体库 */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !hasBuildImagesBucketList) {
            buildImagesBucketList();
        }
        // A new list on each call, but the ImageBucket objects in it are the cached ones until a
        // refresh builds new ones.
        return new ArrayList<>(bucketList.values());
    }

    private void buildImagesBucketList() {
        bucketList.clear();
        Map<String, String> thumbnails = getThumbnails();
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cur != null) {
            while (cur.moveToNext()) {
                // Column indexes follow the projection: 0 _ID, 1 DATA, 2 BUCKET_ID, 3
                // BUCKET_DISPLAY_NAME.
                String bucketId = cur.getString(2);
                ImageBucket bucket = bucketList.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cur.getString(3);
                    bucket.imageList = new ArrayList<>();
                    bucketList.put(bucketId, bucket);
                }
                SelpicImageItem item = new SelpicImageItem();
                item.imagePath = cur.getString(1);
                item.thumbnailPath = thumbnails.get(cur.getString(0));
                bucket.imageList.add(item);
                bucket.count++;
            }
            cur.close();
        }
        // Set even when the query returned a null cursor, so an empty result stays cached until a
        // call with refresh true.
        hasBuildImagesBucketList = true;
    }

    /** 图片id → 缩略图路径 */
    private Map<String, String> getThumbnails() {
        Map<String, String> thumbnails = new HashMap<>();
        Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
                null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                // When one image id has several thumbnail rows, the last row read wins.
                thumbnails.put(cur.getString(0), cur.getString(1));
            }
            cur.close();
        }
        return thumbnails;
    }
}
