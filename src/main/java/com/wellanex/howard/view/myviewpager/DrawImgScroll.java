/*
 * A carousel whose items are image URL strings used as they are; tapping a page does nothing.
 */
package com.wellanex.howard.view.myviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DrawImgScroll extends BaseImgScroll<String> {

    public DrawImgScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public MyPagerAdapter createPagerAdapter() {
        return new MyPagerAdapter() {
            @Override
            public String getUrl(String s) {
                // The item itself is the URL.
                return s;
            }
        };
    }

    @Override
    public OnClickListener createListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

}
