package com.wellanex.howard.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The system media store as the album screens read it: image rows (_id, _data, bucket), no thumbnails. */
public class MediaStoreStandIn extends ContentProvider {

    private final List<File> images = new ArrayList<>();

    /** Registers the stand-in under MediaStore's authority, holding new PNG files of these sizes in dir. */
    static MediaStoreStandIn install(File dir, int... sizes) throws IOException {
        MediaStoreStandIn store = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        dir.mkdirs();
        for (int size : sizes) {
            File file = new File(dir, "img" + store.images.size() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            store.images.add(file);
        }
        return store;
    }

    /** The content URI of image i, as the gallery hands it back. */
    Uri uri(int i) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(i + 1));
    }

    /** Rows in the columns and order the album reader asks for; a thumbnail query finds none. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "bucket_id", "bucket_display_name"});
        for (int i = 0; uri.getPath().contains("/images/media") && i < images.size(); i++) {
            File f = images.get(i);
            if (uri.getLastPathSegment().equals("media") || uri.equals(uri(i))) {
                cursor.addRow(new Object[]{i + 1, f.getPath(), f.getParent().hashCode(), f.getParentFile().getName()});
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
