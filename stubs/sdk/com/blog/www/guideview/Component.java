// Stand-in for the guideview library (com.blog.www.guideview, not served by any registry): a view
// shown on the guide overlay next to the highlighted target.
package com.blog.www.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
    View getView(LayoutInflater inflater);

    /** Side of the target: 1 left, 2 top, 3 right, 4 bottom, 5 over it. */
    int getAnchor();

    /** Alignment along that side: 16 start, 32 center, 48 end. */
    int getFitPosition();

    /** Offset in pixels. */
    int getXOffset();

    /** Offset in pixels. */
    int getYOffset();
}
