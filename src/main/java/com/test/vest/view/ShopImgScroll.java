/*
 * Specialises BaseImgScroll for plain String items, using each string itself as the image URL, and
 * gives pages a click listener that does nothing.
 */
package com.test.vest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.wellanex.howard.view.myviewpager.BaseImgScroll;

public class ShopImgScroll extends BaseImgScroll<String> {
	public ShopImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public MyPagerAdapter createPagerAdapter() {
		return new MyPagerAdapter() {
			
			@Override
			public String getUrl(String e) {
				return e;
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
