/*
 * Picks album photos under a cap of two and checks that the picks are passed back. Three 20-pixel
 * images are written to DCIM, and the static Bimp lists are emptied. SELECTED_IMAGS is set to 2
 * before the album list opens. The pick screen's result is handed back to the album screen by
 * hand, after which the album screen finishes too.
 */
package com.wellanex.howard.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.SelectPicActivity;
import com.wellanex.howard.activity.ShowPicActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.utils.Bimp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

/** Pick photos from the album. */
public class PictureTest extends Screens {

    @Test
    public void albumPicksStopAtTheCapAndReachThePost() throws Exception {
        File dir = new File(Constant.ROOT_PATH, "DCIM");
        MediaStoreStandIn.install(dir, 20, 20, 20);
        // The Bimp lists are static, so they are cleared of picks left over from earlier runs.
        Bimp.selpic.clear();
        Bimp.selthbpic.clear();
        Constant.TakePhotoImages.SELECTED_IMAGS = 2;
        ShowPicActivity albums = Robolectric.buildActivity(ShowPicActivity.class).setup().get();
        tap(albums, "DCIM(3张)");
        SelectPicActivity pick = next(SelectPicActivity.class);
        GridView grid = pick.findViewById(R.id.gridview);
        // The first two taps select images 0 and 1. The third would exceed the cap of 2 and is
        // refused with a toast.
        for (int i : new int[]{0, 1, 2}) {
            grid.getChildAt(i).findViewById(R.id.image).performClick();
        }
        assertEquals("最多只能选择2张", toast());
        // Tapping 0 again deselects it, leaving [1], and tapping 2 then gives [1, 2]. That is
        // img1.png and img2.png, because install names each file "img" plus its index.
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        grid.getChildAt(2).findViewById(R.id.image).performClick();
        tap(pick, "完成(2/2)");
        assertEquals(Arrays.asList(new File(dir, "img1.png").getPath(), new File(dir, "img2.png").getPath()), Bimp.selpic);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // Robolectric does not return the result to the album screen by itself, so it is delivered
        // here.
        shadowOf(albums).receiveResult(shadowOf(albums).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(albums.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
    }
}
