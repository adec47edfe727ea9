/*
 * Shows a full-screen, swipeable pager of images taken from a URL array in the intent, starting at
 * a given index, with a "current / total" counter. ImagePagerAdapter inflates one page per URL,
 * shows a shared placeholder bitmap and loads the image through BitmapManager.display640, toggling
 * a spinner. Pages that leave the pager are cleared. mPosition tracks the selected page through
 * onPageSelected and state restore, and the save button uses it to write that URL's image under
 * the cache path. onDestroy recycles the placeholder and blanks the pages still attached.
 */
package com.wellanex.howard.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bitmap.BitmapCallBack;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.view.HackyViewPager;
import com.wellanex.howard.view.photoview.PhotoView;

/**
 * 查看和放大用户上传的图片
 */
public class ShowImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Intent extra keys: a String array of image URLs and the start index.
     */
    public static final String IMAGEURLS = "imageUrls";
    public static final String IMAGE_POSITION = "image_position";
    private static final String STATE_POSITION = "STATE_POSITION";
    private String[] mImageUrls;
    private int mPosition;
    private HackyViewPager pager;
    private TextView pictureAdd;
    private TextView pictureCount;
    private ImageView show_cacel_img;
    private TextView save_picture_btn;
    private Bitmap defaultLoadBitmap;

    @Override
    public void setRootView() {
        setContentView(R.layout.share_order_show_image);
    }

    @Override
    public void initData() {
        super.initData();
        Bundle extras = getIntent().getExtras();
        // The URL array must be present, because its length and elements are used without a check.
        mImageUrls = extras.getStringArray(IMAGEURLS);
        // The start index defaults to 0 when the extra is absent.
        mPosition = extras.getInt(IMAGE_POSITION, 0);
        // A single decoded placeholder is shared by every page and recycled in onDestroy.
        defaultLoadBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cs_pub_default_pic);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        pager = (HackyViewPager) findViewById(R.id.pager);
        pictureAdd = (TextView) findViewById(R.id.pictureAdd);
        pictureCount = (TextView) findViewById(R.id.pictureCount);
        show_cacel_img = (ImageView) findViewById(R.id.show_cacel_img);
        save_picture_btn = (TextView) findViewById(R.id.save_picture_btn);
        show_cacel_img.setOnClickListener(this);
        save_picture_btn.setOnClickListener(this);
        pager.setAdapter(new ImagePagerAdapter(mImageUrls, this));
        // The listener is added only after this jump, so the counter for the start page is set by
        // hand two lines below.
        pager.setCurrentItem(mPosition);
        pictureCount.setText(mImageUrls.length + "");
        // The counter is 1-based: with 5 URLs opened at index 0 it reads 1 of 5.
        pictureAdd.setText(String.valueOf(mPosition + 1));
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.show_cacel_img:
                finish();
                System.gc();
                break;
            case R.id.save_picture_btn:
                // The file name comes from the current time in milliseconds, so each save gets a
                // new file in the cache directory.
                String filePath = Constant.CACHE_PATH + System.currentTimeMillis() + ".jpg";
                // Saves the image at the currently selected index, not always the one the screen
                // opened on.
                BitmapManager.get().saveImage(this, mImageUrls[mPosition], filePath);
                break;
            default:
                break;
        }

    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pager's live index so that onRestoreInstanceState can return to it.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to 0 if the key was not saved.
            mPosition = savedInstanceState.getInt(STATE_POSITION);
            pager.setCurrentItem(mPosition);
            pictureAdd.setText(String.valueOf(mPosition + 1));
        }
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps mPosition in step with the pager for the save button and for state saving.
        this.mPosition = position;
        pictureAdd.setText(String.valueOf(position + 1));
    }

    private class ImagePagerAdapter extends PagerAdapter {

        private String[] images;
        private LayoutInflater inflater;

        ImagePagerAdapter(String[] images, Context context) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            ImageView imgv = (ImageView) view.findViewById(R.id.image);
            // Sets the same cancel tag that onDestroy sets before the image is removed.
            imgv.setTag(R.id.imgview_cancel, true);
            // Cancels any Glide request on this view and releases its resource before the page is
            // dropped.
            Glide.clear(imgv);
            imgv.setImageBitmap(null);
            ((ViewPager) container).removeView(view);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching, so the page is added to the pager by hand at index 0
            // below.
            View imageLayout = inflater.inflate(R.layout.csl_show_image_item, view, false);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // The placeholder stays visible until display640 delivers the real image.
            imageView.setImageBitmap(defaultLoadBitmap);
            BitmapManager.get().display640(imageView, images[position], new BitmapCallBack() {
                @Override
                public void onDoHttp() {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish() {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    spinner.setVisibility(View.GONE);
                }
            });
            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the inflated view itself, so matching is by equality with that
            // view.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returns no saved state, and restoreState above does nothing, so page contents are
            // rebuilt after a restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycled once, then set to null so that the check will not recycle it again.
        if (defaultLoadBitmap != null && !defaultLoadBitmap.isRecycled()) {
            defaultLoadBitmap.recycle();
            defaultLoadBitmap = null;
        }
        // 释放各页显示的图片
        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i);
            ImageView imgv = (ImageView) view.findViewById(R.id.image);
            if (null != imgv) {
                imgv.setTag(R.id.imgview_cancel, true);
                imgv.setImageBitmap(null);
            }
        }
    }



}
