/*
 * Pages through up to four guide images and, from the last page, sends the user to the main,
 * register or login screen. initData collects the ids of the drawables page_11 to page_44 that
 * exist, and ImagePagerAdapter decodes each page's bitmap at screen size when the pager needs it
 * and drops it when the page is destroyed. The page listener records selposition and shows
 * user_layout only on the last page; with one image or none the layout is shown at once and the
 * indicator hidden. jumpToNext marks this version's first open as done, forwards targetUrl and
 * finishes.
 */
package com.wellanex.howard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.RegisterActivity;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.CirclePageIndicator;
import com.wellanex.howard.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class NewUserGuideActivity extends BaseActivity {


    private HackyViewPager pager;
    private CirclePageIndicator indicator;

    private int SCREEN_WIDTH;
    private int SCREEN_HEIGHT;

    private ImagePagerAdapter adapter;
    /**
     * Index of the last selected page; it stays 0 until a page change is reported.
     */
    private int selposition;

    /**
     * One Intent is shared by every jump, so extras such as registerType or loginType put on it
     * before jumpToNext reach the started activity.
     */
    private Intent intent;
    private PreferenceUtils mPreferenceUils;
    /**
     * Ids of the guide drawables that exist, in page order; the pager count and the last-page
     * index both come from its size.
     */
    private List<Integer> resoursImage = new ArrayList<>();

    private LinearLayout user_layout;
    private TextView tv_to_main;
    private TextView tv_register;
    private TextView tv_login;
    private LoginInfo loginInfo;

    private String targetUrl;

    @Override
    public void setRootView() {
        setContentView(R.layout.app_activity_user_guide);
    }

    private void initView(){
        pager = (HackyViewPager) findViewById(R.id.pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        user_layout = (LinearLayout) findViewById(R.id.user_layout);
        tv_to_main = (TextView) findViewById(R.id.tv_to_main);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_login = (TextView) findViewById(R.id.tv_login);
       tv_to_main.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_login.setOnClickListener(this);
    }

    @Override
    public void initData() {
        intent = new Intent();
        mPreferenceUils = new PreferenceUtils(this);
        Resources resources = getResources();
        int drawableId1 = resources.getIdentifier("page_11", "drawable",getPackageName());
        int drawableId2 = resources.getIdentifier("page_22", "drawable",getPackageName());
        int drawableId3 = resources.getIdentifier("page_33", "drawable",getPackageName());
        int drawableId4 = resources.getIdentifier("page_44", "drawable",getPackageName());

        // getIdentifier returns 0 for a missing drawable. If only page_11 and page_22 exist, the
        // list holds two ids and the last page is index 1.
        if(drawableId1 > 0)
            resoursImage.add(drawableId1);
        if(drawableId2 > 0)
            resoursImage.add(drawableId2);
        if(drawableId3 > 0)
            resoursImage.add(drawableId3);
        if(drawableId4 > 0)
            resoursImage.add(drawableId4);
        SCREEN_WIDTH = DensityUtils.getScreenW2(this);
        SCREEN_HEIGHT = DensityUtils.getScreenH2(this);
        targetUrl = getIntent().getStringExtra("targetUrl");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates targetUrl when an existing instance receives a new intent, so the next jump
        // forwards the newer value.
        targetUrl = intent.getStringExtra("targetUrl");
    }

    @Override
    public void initWidget() {
        initView();
        pager.setAdapter(adapter = new ImagePagerAdapter(this));
        pager.setCurrentItem(0);
        indicator.setViewPager(pager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                selposition = position;
                // With four images, only position 3 shows the buttons; paging back to 2 hides them
                // again.
                if(position == (resoursImage.size() - 1)){
                    user_layout.setVisibility(android.view.View.VISIBLE);
                }else{
                    user_layout.setVisibility(android.view.View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // With one page no later page can be selected, so the buttons are shown here; with none,
        // size minus one is -1 and no page would ever match.
        if(resoursImage.size()<= 1){
            user_layout.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.GONE);
        }
    }

    public boolean checkLogin(){
        // Reads the saved login again on every call, so a login stored after this screen opened is
        // still found.
        loginInfo = (LoginInfo) mPreferenceUils.readObject(Constant.ShareConstant.LOGIN_KEY);
        return loginInfo != null;
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.tv_to_main:
                // Continuing to the main screen works only from the last page. With no images,
                // size minus one is -1 while selposition is 0, so nothing happens.
                if (selposition == (resoursImage.size() - 1))
                    jumpToNext(MainActivity.class);
                break;
            case R.id.tv_register:
                intent.putExtra("registerType", RegisterActivity.APP_USER_GUIDE_REGISTER);
                jumpToNext(RegisterActivity.class);
                break;
            case R.id.tv_login:
                if(checkLogin()){
                    jumpToNext(MainActivity.class);
                }else{
                    intent.putExtra("loginType",LoginActivity.APP_USER_GUIDE_LOGIN);
                    jumpToNext(LoginActivity.class);
                }
                break;
        }
    }

    private void jumpToNext(Class<?> cls){
        String curAppVersion = BaseApplication.getApplication().getAppVersion();
        // Writing false under the current version name makes LauncherActivity skip the guide on
        // its next launch until the version name changes; "_first_show" is set true at the same
        // time.
        mPreferenceUils.write(curAppVersion+"_first_open",false);
        mPreferenceUils.write("_first_show",true);
        intent.setClass(this, cls);
        intent.putExtra("targetUrl",targetUrl);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is assigned in initWidget, and recyAllResours recycles every bitmap it still
        // holds.
        adapter.recyAllResours();
    }

    @Override
    public String getPageTitle() {
        return "欢迎页";
    }

    /**
     * Keeps one ImageView per position in mImages and that position's decoded bitmap in mBitmaps,
     * both indexed by page position.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private ArrayList<ImageView> mImages = new ArrayList<ImageView>();
        private SparseArray<Bitmap> mBitmaps = new SparseArray<Bitmap>();

        private ImagePagerAdapter(Context context) {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return resoursImage.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view is created the first time a position is reached and reused whenever the page
            // is created again.
            if (mImages.size() <= position) {
                ImageView imageView = new ImageView(BaseApplication.getApplication());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mImages.add(imageView);
            }
            // The bitmap is decoded again when the entry is null, meaning it was never loaded or
            // was dropped by destroyItem, or when it has been recycled.
            if (mBitmaps.get(position) == null||mBitmaps.get(position).isRecycled()) {
                Bitmap sampleBitmap = BitmapManager.getSampleBitmap(getApplicationContext(),resoursImage.get(position), SCREEN_WIDTH, SCREEN_HEIGHT);
                mBitmaps.put(position, sampleBitmap);
            }
            mImages.get(position).setImageBitmap(mBitmaps.get(position));
            container.addView(mImages.get(position));
            return mImages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ImageView)object).setTag(R.id.imgview_cancel,true);
            // The view is tagged as cancelled, and releasing the cached bitmap makes
            // instantiateItem decode it again if the user pages back.
            releaseTargetBitmap(position);
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {

        }

        /**
         * Returns early when there is no bitmap or it is already recycled; otherwise it detaches
         * the image from the view and sets the cache entry to null.
         */
        public void releaseTargetBitmap(int position) {
            if (mBitmaps.get(position) == null || mBitmaps.get(position).isRecycled())
                return;
            mImages.get(position).setImageBitmap(null);
            mBitmaps.get(position).isRecycled();
            OLog.d(getClass().getSimpleName(),"releaseTargetBitmap:"+mBitmaps.get(position).toString());
            mBitmaps.put(position ,null);

        }

        /**
         * Recycles the bitmap an ImageView shows only when its drawable is a BitmapDrawable and
         * the bitmap is not already recycled, detaching it from the view first.
         */
        public void releaseImageViewResouce(ImageView imageView){
            if(imageView == null) return;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if(bitmap != null && !bitmap.isRecycled()){
                    imageView.setImageBitmap(null);
                    bitmap.recycle();
                    OLog.d(getClass().getSimpleName(),"releaseImageViewResouce:"+bitmap.toString());
                }
            }
            System.gc();
        }


        /**
         * Detaches each view's image and recycles any cached bitmap that is not yet recycled, then
         * empties both collections; nothing is done when no view was ever created.
         */
        public void recyAllResours(){
            if(!mImages.isEmpty()){
                for(int i = 0;i< mImages.size();i++){
                    mImages.get(i).setImageBitmap(null);
                    Bitmap bitmap = mBitmaps.get(i);
                    if(bitmap != null && !bitmap.isRecycled()){
                        bitmap.recycle();
                        OLog.d(getClass().getSimpleName(),"recyAllResours:"+bitmap.toString());
                    }
                }
                mImages.clear();
                mBitmaps.clear();
            }
            System.gc();
        }


    }
}
