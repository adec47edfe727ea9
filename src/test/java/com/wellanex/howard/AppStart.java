package com.wellanex.howard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README: mvn -q test -Dtest=AppStart): both stand-ins run, LauncherActivity opens as the
 * launcher intent would, and each screen the app then starts is opened and printed with its visible
 * texts. On the first-run guide it swipes to the last page and taps 去首页, as a user would.
 * -Dhome.flag=N makes the stand-in answer the version call without homeFlag "Y" (the shell variant).
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        backend.data.getJSONObject("version").put("homeFlag", System.getProperty("home.flag", "Y"));
        Activity screen = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        print(screen);
        for (int i = 0; i < 5; i++) {
            Intent intent = null;
            for (int wait = 0; wait < 20 && intent == null; wait++) {
                idle();
                runServices();
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Thread.sleep(50);
            }
            if (intent == null) {
                break;
            }
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            for (int wait = 0; wait < 20; wait++) { // let the screen's requests come back
                idle();
                Thread.sleep(50);
            }
            print(screen);
            if (screen instanceof UserGuideActivity) {
                ViewPager pager = screen.findViewById(R.id.pager);
                for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                    pager.setCurrentItem(page);
                }
                screen.findViewById(R.id.tv_to_main).performClick();
            }
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        System.out.println("   " + texts(screen));
    }
}
