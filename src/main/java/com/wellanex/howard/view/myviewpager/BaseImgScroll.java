/*
 * An auto-scrolling image carousel built on ViewPager. start() binds a list of items, builds one
 * indicator dot per item and sets the adapter. For more than one item with a nonzero interval, it
 * also starts a timer that advances one page per interval. Looping is simulated by reporting
 * mTotalCount pages, mapping each page position to an item with position % size, and starting near
 * the middle so swipes work in both directions. Subclasses supply a click listener and an adapter
 * that only maps an item to its image URL; both are created by field initializers while the base
 * constructor runs.
 */
package com.wellanex.howard.view.myviewpager;

import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.wellanex.howard.R;
import com.wellanex.howard.bitmap.BitmapManager;

import java.util.List;

public abstract class BaseImgScroll<T> extends ViewPager {
    protected Context mContext;
    private FixedSpeedScroller mScroller;
    /**
     * Delay in milliseconds between automatic page advances; 0 turns auto-scroll off.
     */
    private int mScrollTime = 7000;
    private List<T> entitys;
    private int oldIndex = 0;// 上一个图片的下标，默认是零
    private int curIndex = 0;// 当前图片
    /**
     * True while the timer should run. mRunnable checks it and stops re-posting once it is false.
     */
    private boolean isSlide;
    /**
     * Page count reported to the pager when there are two or more items. Call setTotalCount before
     * start() so the starting page is computed from the new value.
     */
    private int mTotalCount = 60;
    private boolean isAttached = false;

    public void setTotalCount(int totalCount) {
        this.mTotalCount = totalCount;
    }

    public BaseImgScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 先快后慢的缓出插值器
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        // Computes (t-1)^5+1: t=0 gives 0, t=0.5 gives about 0.97 and t=1 gives 1, so nearly all
        // the movement happens in the first half.
        public float getInterpolation(float t) {

            t -= 1.0f;

            return t * t * t * t * t + 1.0f; // 初始变化率最快，然后逐渐减速
        }
    };

    public void start(
            Context context,
            List<T> entitys,
            int time,
            final LinearLayout ovalLayout, // 圆点布局
            final int ovalItemLayoutId, // 圆点中的layout文件
            final int ovalLayoutItemId, // 圆点文件中的imageView的id
            final int activityImageViewId, // 选中圆点的背景
            final int activityImageViewBgId // 未选中圆点的背景
    ) {
        this.mContext = context;
        this.entitys = entitys;
        this.mScrollTime = time;
        // Clears any timer left from an earlier start() before the new list and interval take
        // effect.
        stopTimer();
        setOvalLayout(ovalLayout, ovalItemLayoutId, ovalLayoutItemId,
                activityImageViewId, activityImageViewBgId);

        setAdapter(adapter);

        if (time != 0 && entitys.size() > 1) {
            // 设置翻页滚动时长
            mScroller = new FixedSpeedScroller(context, sInterpolator);
            mScroller.setDuration(this, 1000);

            startTimer();
        }

        // 初始设置的当前页
        if (this.entitys.size() > 1) {
            // Starts at the middle page rounded down to a multiple of the item count, so the first
            // item is shown. With 60 pages and 4 items: 30 - 30 % 4 = 28, and 28 % 4 = 0.
            setCurrentItem(mTotalCount / 2 - mTotalCount / 2 % this.entitys.size());
        }

    }

    private Handler mHandler = new Handler();

    // 定时切换到下一页
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (isSlide) {
                // Advances one page past whatever is current, including a page the user swiped to,
                // then re-posts itself for the next interval.
                setCurrentItem(getCurrentItem() + 1);
                mHandler.postDelayed(this, mScrollTime);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch except ACTION_UP pauses auto-scroll. Lifting the finger restarts it if enabled.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            stopTimer();
        } else {
            startTimer();
        }

        return super.onTouchEvent(event);

    }

    private void setOvalLayout(final LinearLayout ovalLayout,
                               final int ovalItemLayoutId, final int ovalLayoutItemId,
                               final int activityImageViewId, final int activityImageViewBgId) {
        if (ovalLayout != null) {
            // The dots are rebuilt on each start() so their count matches the current list.
            ovalLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // A single item gets no dots.
            if (entitys.size() > 1) {
                // 有多少张图片，就有多少个圆点
                for (int i = 0; i < entitys.size(); i++) {
                    ovalLayout
                            .addView(inflater.inflate(ovalItemLayoutId, null));
                }
                // 初始第一个圆点为选中状态
                ovalLayout.getChildAt(0).findViewById(ovalLayoutItemId)
                        .setBackgroundResource(activityImageViewId);
            }

            // 当滑动图片时，圆点背景随着改变
            this.addOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int arg0) {
                    try {
                        if (ovalLayout != null) {
                            // Maps the looping page position to an item index; for example, page
                            // 29 with 4 items selects dot 1.
                            curIndex = arg0 % entitys.size();
                            ovalLayout.getChildAt(oldIndex)
                                    .findViewById(ovalLayoutItemId)
                                    .setBackgroundResource(activityImageViewBgId);
                            ovalLayout.getChildAt(curIndex)
                                    .findViewById(ovalLayoutItemId)
                                    .setBackgroundResource(activityImageViewId);
                            oldIndex = curIndex;
                        }
                    } catch (Exception e) {
                        Log.d("TAG", "ovalLayout is error!!!");
                    }
                }
            });
        }
    }

    public abstract OnClickListener createListener();

    public abstract MyPagerAdapter createPagerAdapter();

    public int getCurIndex() {
        return curIndex;
    }

    /**
     * Field initializers run inside the base constructor, before any subclass field or constructor
     * body. createListener and createPagerAdapter therefore must not use subclass state when they
     * are called; reading it later inside callbacks is fine.
     */
    private final OnClickListener listener = createListener();

    // 对图片进行设置
    private final MyPagerAdapter adapter = createPagerAdapter();

    public void stopTimer() {
        isSlide = false;
        // Removes every pending callback and message on this handler, not only mRunnable.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * When not already running, clears pending callbacks before posting, so only one advance is
     * queued. Does nothing unless start() enabled auto-scrolling (a nonzero interval and more than
     * one item).
     */
    public void startTimer() {
        // Uses the same conditions start() checks, so a touch on a one-item or non-scrolling
        // carousel never starts the timer.
        if (mScrollTime == 0 || entitys == null || entitys.size() < 2) {
            return;
        }
        if (!isSlide) {
            stopTimer();
        }
        isSlide = true;
        mHandler.postDelayed(mRunnable, mScrollTime);
    }


    public abstract class MyPagerAdapter extends PagerAdapter {

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // A single item is shown as one non-looping page and an empty list gives no pages; two
            // or more items report mTotalCount.
            if (entitys.size() == 1) {
                return entitys.size();
            } else if (entitys.size() == 0) {
                return 0;
            }
            return mTotalCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView img = (ImageView) object;
            img.setTag(R.id.imgview_cancel, true);
            // Glide.clear cancels any pending load for this view before its bitmap is dropped and
            // the view is removed.
            Glide.clear(img);
            img.setImageBitmap(null);
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        public abstract String getUrl(T t);

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //无限轮播的时候,实体图片总是比图片数量更多,求余表示真正在显示的图片
            T t = entitys.get(position % entitys.size());
            ImageView img = new ImageView(mContext);
            // Stores the item on the view under selected_view, so the click listener can read it
            // back from the tapped view.
            img.setTag(R.id.selected_view, t);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setOnClickListener(listener);
            int width = 0;
            int height = 0;
            // Passes the pager's own layout width and height to the loader, or 0 and 0 when it has
            // no layout params. These can be negative constants such as MATCH_PARENT.
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                width = params.width;
                height = params.height;
            }
            // Images are requested only while the pager is attached to a window; pages created
            // while detached stay empty.
            if (isAttached) {
                BitmapManager.get().display(img, getUrl(t), width, height);
            }
            container.addView(img, 0);
            return img;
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
