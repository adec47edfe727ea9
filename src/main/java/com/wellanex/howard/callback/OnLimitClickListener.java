/*
 * Click listener that forwards a click to onLimitClick only when at least 2000 ms have passed
 * since the last accepted click.
 */
package com.wellanex.howard.callback;

import android.view.View;

public abstract class OnLimitClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 2000;
    /**
     * Static, so the window is shared by every instance: an accepted click on one view suppresses
     * clicks on all others for 2000 ms.
     */
    private static long lastClickTime;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onLimitClick(v);
        }
    }

    public abstract void onLimitClick(View view);
}
