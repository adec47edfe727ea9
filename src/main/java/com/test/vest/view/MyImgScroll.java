/*
 * A ViewPager carousel over AdCarouselBean entries that fakes endless looping: with more than one
 * entry the adapter reports Integer.MAX_VALUE pages and maps each position to an entry by modulo.
 * start() must run before pages are built, because the adapter reads entitys. A Handler re-posts a
 * Runnable that advances one page every mScrollTime milliseconds; touches pause it and lifting the
 * finger resumes it. A page-change listener keeps indicator dots in ovalLayout in step, and a
 * tapped page opens the login screen or a web view of the ad link, depending on the stored login.
 */
package com.test.vest.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.home.AdCarouselBean;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.myviewpager.FixedSpeedScroller;

import java.util.List;

public class MyImgScroll extends ViewPager {
	Context mContext;
	/**
	 * Delay in milliseconds between automatic advances; start() overwrites it, and 0 turns
	 * auto-scroll off.
	 */
	int mScrollTime = 7000;
	/**
	 * oldIndex and curIndex are real indexes into entitys, not pager positions, so they can pick
	 * the matching indicator dot.
	 */
	int oldIndex = 0;
	int curIndex = 0;
	List<AdCarouselBean> entitys;
	/**
	 * While false the Runnable stops re-posting itself, which ends the auto-scroll chain.
	 */
	private boolean isSlide;
	private boolean isAttached = false;
	private Handler mHandler = new Handler();
	/**
	 * With mScrollTime 7000 this moves one page and re-posts itself every 7 seconds, until isSlide
	 * is cleared.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			if (isSlide) {
				int currentItem = getCurrentItem();
				currentItem++;
				setCurrentItem(currentItem);
				mHandler.postDelayed(this, mScrollTime);
			}
		}
	};
	private FixedSpeedScroller mScroller;

	private MyClickListen listen = new MyClickListen();

	private MyPagerAdapter adapter;
	private PreferenceUtils preferenceUtils;
	/**
	 * Quintic ease-out (t-1)^5+1: at t=0 it gives 0, at t=0.5 it gives 1-0.03125=0.96875, and at
	 * t=1 it gives 1, so most of the movement happens early.
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferenceUtils = new PreferenceUtils(context);
		adapter = new MyPagerAdapter();
	}

	public void start(Context mContext, List<AdCarouselBean> entitys, int scrollTime, final LinearLayout ovalLayout, int ovalLayoutId, final int ovalLayoutItemId, final int ovalLayoutItemFocused, final int ovalLayoutItemNormal) {

		// mContext has to be set before setOvalLayout, which inflates the dots through it.
		this.mContext = mContext;
		this.entitys = entitys;
		this.mScrollTime = scrollTime;
		// Cancels any auto-scroll left over from an earlier start() call before the new settings
		// apply.
		stopTimer();
		setOvalLayout(ovalLayout, ovalLayoutId, ovalLayoutItemId, ovalLayoutItemFocused, ovalLayoutItemNormal);
		setAdapter(adapter);
		if (mScrollTime != 0 && entitys.size() > 1) {
			// The scroller is only created when auto-scroll is on, with at least two entries and a
			// non-zero delay.
			mScroller = new FixedSpeedScroller(mContext, sInterpolator);
			mScroller.setDuration(this, 1000);
			startTimer();
		}
		if (this.entitys.size() > 1) {
			// start near the middle of the virtual range, aligned to the first item
			setCurrentItem(1073741823 - 1073741823 % this.entitys.size());
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Any touch action other than UP pauses auto-scroll, and UP resumes it if enabled.
		if (ev.getAction() != MotionEvent.ACTION_UP) {
			stopTimer();
		} else {
			startTimer();
		}
		return super.onTouchEvent(ev);
	}

	private void setOvalLayout(final LinearLayout ovalLayout, int ovalLayoutId, final int ovalLayoutItemId, final int ovalLayoutItemFocused, final int ovalLayoutItemNormal) {
		if (ovalLayout == null)
			return;
		// Dots are rebuilt from scratch, one inflated item per entry, and only when there are at
		// least two entries; the first dot starts focused.
		ovalLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (entitys.size() > 1) {
			for (int i = 0; i < entitys.size(); i++) {
				ovalLayout.addView(inflater.inflate(ovalLayoutId, null));
			}
			ovalLayout.getChildAt(0).findViewById(ovalLayoutItemId).setBackgroundResource(ovalLayoutItemFocused);
		}
		this.addOnPageChangeListener(new OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int position) {
				try {
					if (ovalLayout != null) {
						// Maps the virtual position back to an entry; for example, position
						// 1073741821 with 4 entries gives index 1.
						curIndex = position % entitys.size();
						ovalLayout.getChildAt(oldIndex).findViewById(ovalLayoutItemId).setBackgroundResource(ovalLayoutItemNormal);
						ovalLayout.getChildAt(curIndex).findViewById(ovalLayoutItemId).setBackgroundResource(ovalLayoutItemFocused);
						oldIndex = curIndex;
					}
				} catch (Exception e) {
					Log.d("TAG", "ovalLayout is error!!!");
				}
			}

		});
	}

	public int getCurIndex() {
		return curIndex;
	}

	public void stopTimer() {
		isSlide = false;
		// A null token removes every pending callback and message on this Handler, not only
		// mRunnable.
		mHandler.removeCallbacksAndMessages(null);
	}

	public void startTimer() {
		// Only when start() enabled auto-scroll: scroll time not 0 and more than one entry.
		if (mScrollTime == 0 || entitys == null || entitys.size() < 2) {
			return;
		}
		if (!isSlide) {
			stopTimer();
		}
		isSlide = true;
		mHandler.postDelayed(mRunnable, mScrollTime);
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// An empty list gives 0 pages and one entry gives 1 page, so only two or more entries
			// get the endless range.
			if (entitys.size() == 1) {
				return entitys.size();
			}
			if (entitys.size() == 0) {
				return 0;
			}
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The bean stored in the view's tag is what MyClickListen reads back on a tap.
			AdCarouselBean entity = entitys.get(position % entitys.size());
			ImageView view = new ImageView(mContext);
			view.setOnClickListener(listen);
			view.setTag(R.id.selected_view, entity);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			int imgviewWidth = 0;
			int imgviewHeight = 0;
			if (getLayoutParams() != null) {
				// These are raw layout-param values, which can be the negative MATCH_PARENT or
				// WRAP_CONTENT constants rather than pixel sizes.
				imgviewWidth = getLayoutParams().width;
				imgviewHeight = getLayoutParams().height;
			}
			// Pages built while the pager is detached are added without any image.
			if (isAttached) {
				if (entitys.size() == 1) {
					// A single entry shows a bundled drawable instead of loading its ad URL.
					view.setImageResource(R.drawable.home_ad_img_vest);
				} else {
					BitmapManager.get().display(view, entity.getAdUrl(), imgviewWidth, imgviewHeight);
				}
			}
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView view = (ImageView) object;
			// The view is tagged with imgview_cancel and its bitmap cleared before it is removed
			// from the pager.
			view.setTag(R.id.imgview_cancel, true);
			view.setImageBitmap(null);
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	class MyClickListen implements OnClickListener {

		@Override
		public void onClick(View view) {
			AdCarouselBean entity = (AdCarouselBean) view.getTag(R.id.selected_view);
			// A null stored login sends the user to LoginActivity; otherwise WebViewActivity opens
			// with the tapped ad's href as the "url" extra.
			LoginInfo loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
			Intent intent = new Intent();
			if (loginInfo == null) {
				intent.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			} else {
				intent.setClass(mContext, WebViewActivity.class);
				intent.putExtra("url", entity.getAdHref());
				mContext.startActivity(intent);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttached = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAttached = false;
	}
}
