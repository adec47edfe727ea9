/*
 * Supplies one overlay view for the guideview library: layer_frends is inflated anew on each
 * getView call and shifted +40dp horizontally and -18dp vertically, in pixels, with fixed anchor
 * and fit-position codes.
 */
package com.wellanex.howard.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.blog.www.guideview.Component;
import com.wellanex.howard.R;
import com.wellanex.howard.utils.UiUtils;

public class SimpleComponent implements Component {


    @Override
    public View getView(LayoutInflater inflater) {
        // No parent is passed, so the layout root's layout_ attributes are not applied.
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.layer_frends, null);
        return ll;
    }

    @Override
    public int getXOffset() {
        return UiUtils.dip2px(40);
    }

    @Override
    public int getYOffset() {
        return -UiUtils.dip2px(18);
    }

    @Override
    public int getAnchor() {
        return 2;
    }

    @Override
    public int getFitPosition() {
        return 32;
    }

}
