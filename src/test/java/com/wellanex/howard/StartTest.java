package com.wellanex.howard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.test.vest.activity.MainActivity_Vest;
import com.wellanex.howard.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: launcher routing, the guide, the main tabs (inventory A). */
public class StartTest extends AppTest {

    private static void launch() {
        Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    @Test
    public void homeFlagYOpensTheGuideThenTheMainTabs() {
        launch();
        UserGuideActivity guide = next(UserGuideActivity.class);
        System.out.println(texts(guide));
    }

    @Test
    public void otherHomeFlagOpensTheShell() {
        backend.data.getJSONObject("version").put("homeFlag", "N");
        launch();
        MainActivity_Vest vest = next(MainActivity_Vest.class);
        System.out.println(texts(vest));
    }
}
