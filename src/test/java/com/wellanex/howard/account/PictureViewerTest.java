/*
 * Views pictures full screen and saves one. Two PNGs are put into the backend "portraits" rows as
 * Base64, and their URLs point at the backend's portrait endpoint. The viewer opens on the second
 * picture and shows a "position / count" counter. Paging to the first picture updates that
 * counter. Saving adds exactly one file to CACHE_PATH.
 */
package com.wellanex.howard.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.ShowImageActivity;
import com.wellanex.howard.base.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

/**
 * View pictures full-screen and save one. Saving goes through MediaStore's image decoder,
 * which only native graphics has. That is a sandbox of its own, with a second pair of stand-ins (AppTest).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureViewerTest extends Screens {

    @Test
    public void aPictureIsViewedFullScreenAndSaved() {
        String[] urls = new String[2];
        for (int i = 0; i < 2; i++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Widths 30 and 31 make the two PNGs differ.
            Bitmap.createBitmap(30 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            JSONObject portrait = new JSONObject();
            portrait.put("id", "p" + i);
            portrait.put("bytes", Base64.getEncoder().encodeToString(png.toByteArray()));
            backend.data.getJSONArray("portraits").add(portrait);
            urls[i] = backend.url() + "/appVisit/portrait?id=p" + i;
        }
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, new Intent()
                .putExtra("imageUrls", urls).putExtra("image_position", 1)).setup().get();
        assertTrue(texts(viewer).startsWith("2 | / | 2"));
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(0);
        assertTrue(texts(viewer).startsWith("1 | / | 2"));
        // listFiles returns null while the folder does not exist yet, so that case counts as 0
        // files.
        File[] before = new File(Constant.CACHE_PATH).listFiles();
        click(viewer, R.id.save_picture_btn);
        waitToast("保存成功!");
        File[] after = new File(Constant.CACHE_PATH).listFiles();
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
    }
}
