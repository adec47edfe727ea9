package com.wellanex.howard.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.SelectPicActivity;
import com.wellanex.howard.activity.ShowImageActivity;
import com.wellanex.howard.activity.ShowPicActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.cache.AlbumHelper;
import com.wellanex.howard.utils.Bimp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Base64;

/** Pick photos from the album, view pictures full-screen and save one (inventory B J25, J26). */
public class PictureTest extends Screens {

    @Test
    public void albumPicksStopAtTheCapAndReachThePost() throws Exception {
        File dir = new File(Constant.ROOT_PATH, "DCIM");
        MediaStoreStandIn.install(dir, 20, 20, 20);
        ReflectionHelpers.setStaticField(AlbumHelper.class, "instance", null);
        Bimp.selpic.clear();
        Bimp.selthbpic.clear();
        Constant.TakePhotoImages.SELECTED_IMAGS = 2;
        ShowPicActivity albums = Robolectric.buildActivity(ShowPicActivity.class).setup().get();
        tap(albums, "DCIM(3张)");
        SelectPicActivity pick = next(SelectPicActivity.class);
        GridView grid = pick.findViewById(R.id.gridview);
        for (int i : new int[]{0, 1, 2}) {
            grid.getChildAt(i).findViewById(R.id.image).performClick();
        }
        assertEquals("最多只能选择2张", toast());
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        grid.getChildAt(2).findViewById(R.id.image).performClick();
        tap(pick, "完成(2/2)");
        assertEquals(Arrays.asList(new File(dir, "img1.png").getPath(), new File(dir, "img2.png").getPath()), Bimp.selpic);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        shadowOf(albums).receiveResult(shadowOf(albums).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(albums.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureIsViewedFullScreenAndSaved() {
        String[] urls = new String[2];
        for (int i = 0; i < 2; i++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(30 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            JSONObject portrait = new JSONObject();
            portrait.put("id", "p" + i);
            portrait.put("bytes", Base64.getEncoder().encodeToString(png.toByteArray()));
            backend.data.getJSONArray("portraits").add(portrait);
            urls[i] = backend.url() + "/appVisit/portrait?id=p" + i;
        }
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, new android.content.Intent()
                .putExtra("imageUrls", urls).putExtra("image_position", 1)).setup().get();
        assertTrue(texts(viewer).startsWith("2 | / | 2"));
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(0);
        assertTrue(texts(viewer).startsWith("1 | / | 2"));
        File[] before = new File(Constant.CACHE_PATH).listFiles();
        click(viewer, R.id.save_picture_btn);
        waitToast("保存成功!");
        File[] after = new File(Constant.CACHE_PATH).listFiles();
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
    }
}
