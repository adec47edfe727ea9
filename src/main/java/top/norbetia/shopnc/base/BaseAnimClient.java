/*
 * One shared instance plays 300 ms fade-out or fade-in animations on a view. It only animates: the
 * view's visibility is untouched, and with no fillAfter set the view's own alpha shows again once
 * the fade ends.
 */
package top.norbetia.shopnc.base;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 渐隐渐显动画
 */
public class BaseAnimClient {

    private static final BaseAnimClient INSTANCE = new BaseAnimClient();
    private static final long DURATION = 300;

    public static BaseAnimClient get() {
        return INSTANCE;
    }

    public void goneAlpha(View view) {
        alpha(view, 1f, 0f);
    }

    public void showAlpha(View view) {
        alpha(view, 0f, 1f);
    }

    private void alpha(View view, float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
