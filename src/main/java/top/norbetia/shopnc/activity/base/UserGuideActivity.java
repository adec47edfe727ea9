/*
 * Runs a swipeable welcome guide and then sends the user on to the browser, registration, login or
 * main screen. initData collects up to two drawable ids found by name, records the screen size and
 * the targetUrl extra, then calls initWidget to attach the pager and indicator. The inner adapter
 * makes one ImageView per page and decodes a sampled bitmap for it, drops that bitmap when the
 * page is destroyed and recycles all of them in onDestroy. The button row appears only on the last
 * page. Each exit path writes the version-keyed first-open preferences and finishes the guide.
 */
package top.norbetia.shopnc.activity.base;

import android.annotation.SuppressLint;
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

import com.wellanex.howard.activity.MainActivity;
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

import top.norbetia.shopnc.R;
import top.norbetia.shopnc.base.BaseActivity;

@SuppressLint("Registered")
public class UserGuideActivity extends BaseActivity implements View.OnClickListener {

    // 图片列表
    private List<Integer> resoursImage = new ArrayList<Integer>();

    //PageView
    private HackyViewPager pager;
    //指示器
    private CirclePageIndicator indicator;
    // 屏幕高度
    private int SCREEN_HEIGHT;
    // 屏幕宽度
    private int SCREEN_WIDTH;
    //最后一页的按钮区域
    private LinearLayout user_layout;

    //TextView
    private TextView tv_to_main, tv_register, tv_login;

    //adapter
    private ImagePagerAdapter adapter;

    //跳转用的Intent
    private Intent intent;
    //偏好存储工具
    private PreferenceUtils mPreferenceUils;

    //登陆信息对象
    private LoginInfo loginInfo;

    private String targetUrl;
    /**
     * Index of the page last reported by the page-change listener; it stays 0 until a selection is
     * reported.
     */
    private int selposition;

    public void setRootView() {
        setContentView(R.layout.app_activity_user_guide);
    }

    public String getPageTitle() {
        return "欢迎页";
    }

    @Override
    public void initView() {
        // The layout must be set before the findViewById calls below, or they would all return
        // null.
        setRootView();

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
        Resources res = getResources();
        // getIdentifier returns 0 when no drawable has that name, which is why only positive ids
        // are added below.
        int id1 = res.getIdentifier("page_11111", "drawable", this.getPackageName());
        int id2 = res.getIdentifier("page_22222", "drawable", this.getPackageName());
        if (id1 > 0) {
            resoursImage.add(id1);
        }
        if (id2 > 0) {
            resoursImage.add(id2);
        }
        // These sizes are the target dimensions the adapter passes to the bitmap sampler.
        SCREEN_WIDTH = DensityUtils.getScreenW2(this);
        SCREEN_HEIGHT = DensityUtils.getScreenH2(this);

        // May be null; jumpToNext forwards it as is.
        targetUrl = getIntent().getStringExtra("targetUrl");//跳转页面
        // initWidget uses pager, indicator and user_layout, so initView must already have run.
        initWidget();
    }

    @Override
    public void initEven() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //跳轉數據由新的intent獲取
        targetUrl = intent.getStringExtra("targetUrl");
    }

    public void initWidget() {
        //------設置viewpager----
        adapter = new ImagePagerAdapter(this);

        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selposition = position;
                // With two images the last index is 1: selecting page 1 shows the buttons and
                // going back to 0 hides them. With an empty list the target is -1 and never
                // matches.
                if (position == resoursImage.size() - 1) {//到達最後一頁
                    user_layout.setVisibility(View.VISIBLE);
                } else {
                    user_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // With zero or one image no page change can reveal the buttons, so they are shown at once
        // and the indicator is hidden.
        if (resoursImage.size() <= 1) {
            user_layout.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.GONE);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Both collections are indexed by page position; a bitmap entry becomes null after its
         * page is released.
         */
        private ArrayList<ImageView> mImages = new ArrayList<ImageView>();
        private SparseArray<Bitmap> mBitmaps = new SparseArray<Bitmap>();
        private LayoutInflater inflater = getLayoutInflater();

        private ImagePagerAdapter(Context context) {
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

            // Adds one view when the position reaches the list size, so the first requests must
            // come in ascending order for index and position to match.
            if (mImages.size() <= position) {
                ImageView imageView = new ImageView(BaseApplication.getApplication());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mImages.add(imageView);
            }

            // Decodes again when the entry is missing, was set to null by releaseTargetBitmap, or
            // holds a recycled bitmap.
            if (mBitmaps.get(position) == null || mBitmaps.get(position).isRecycled()) {
                //加载图片
                Bitmap bitmap = BitmapManager.getSampleBitmap(getApplicationContext(), resoursImage.get(position), SCREEN_WIDTH, SCREEN_HEIGHT);
                mBitmaps.put(position, bitmap);
            }
            mImages.get(position).setImageBitmap(mBitmaps.get(position));

            // The ImageView itself is the key object, which isViewFromObject checks by identity.
            container.addView(mImages.get(position));
            return mImages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ((ImageView) object).setTag(R.id.imgview_cancel, true);
            // Clears the bitmap and nulls its entry, so coming back to this page decodes the image
            // again in instantiateItem.
            releaseTargetBitmap(position);
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }


        /**
         * Acts only when the entry holds a live bitmap. It detaches it from the view and stores
         * null so the slot reads as empty.
         */
        public void releaseTargetBitmap(int index) {

            if (mBitmaps.get(index) != null && !mBitmaps.get(index).isRecycled()) {
                //释放图片指针：image.setImageBitmap(null);
                mImages.get(index).setImageBitmap(null);
                mBitmaps.get(index).isRecycled();
                OLog.d(getClass().getSimpleName(), "releaseTargetBitmap:" + mBitmaps.get(index).toString());

                mBitmaps.put(index, null);
            }
        }

        /**
         * Recycles the bitmap behind the view's BitmapDrawable after detaching it. A null view or
         * a drawable of another type leaves everything as is.
         */
        public void releaseImageViewResouce(ImageView imageView) {
            if (imageView == null)
                return;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    imageView.setImageBitmap(null);
                    bitmap.recycle();
                    OLog.d(getClass().getSimpleName(), "releaseImageViewResouce:" + bitmap.toString());
                }
            }
            System.gc();
        }

        /**
         * Walks indices 0 to mImages.size()-1, detaching and recycling each live bitmap, then
         * empties both collections so the adapter holds no images.
         */
        public void recyAllResours() {

            if (!mImages.isEmpty()) {
                // 释放所有手动加载图片
                for (int i = 0; i < mImages.size(); i++) {
                    //释放图片指针
                    mImages.get(i).setImageBitmap(null);
                    //释放图片资源
                    Bitmap bitmap = mBitmaps.get(i);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        OLog.d(getClass().getSimpleName(), "recyAllResours:" + bitmap.toString());
                    }
                }
                //清空对应列表
                mImages.clear();
                mBitmaps.clear();
            }
            System.gc();
        }
    }

    /**
     * Treats any stored object under LOGIN_KEY as logged in, and keeps it in loginInfo as a side
     * effect.
     */
    public boolean checkLogin() {
        loginInfo = (LoginInfo) mPreferenceUils.readObject(Constant.ShareConstant.LOGIN_KEY);
        return (loginInfo != null);
    }

    /**
     * Uses the shared intent field, so extras that onClick puts in just before the call, such as
     * registerType or loginType, go along with targetUrl. finish() removes the guide from the back
     * stack.
     */
    private void jumpToNext(Class<?> cls) {
        String version = BaseApplication.getApplication().getAppVersion();
        mPreferenceUils.write(version + "_first_open", false);
        mPreferenceUils.write("_first_show", true);
        intent.setClass(UserGuideActivity.this, cls);
        intent.putExtra("targetUrl", targetUrl);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_to_main) {
            // Taps on this button do nothing unless the last page is selected. This path builds
            // its own Intent, so targetUrl is not forwarded, but it writes the same two
            // preferences as jumpToNext.
            if (selposition == resoursImage.size() - 1) {
                Intent intent = new Intent(UserGuideActivity.this, YulegouBrowserActivity.class);
                intent.putExtra("url", "http://203.0.113.10?sources=华为1");
                String version = BaseApplication.getApplication().getAppVersion();
                mPreferenceUils.write(version + "_first_open", false);
                mPreferenceUils.write("_first_show", true);
                startActivity(intent);
                finish();
            }
        } else if (id == R.id.tv_register) {
            intent.putExtra("registerType", 18);
            jumpToNext(com.wellanex.howard.activity.RegisterActivity.class);
        } else if (id == R.id.tv_login) {
            // A stored login goes straight to the main screen; otherwise the login screen opens
            // with its loginType extra.
            if (checkLogin()) {
                jumpToNext(MainActivity.class);
            } else {
                intent.putExtra("loginType", 35);
                jumpToNext(com.wellanex.howard.activity.LoginActivity.class);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles every decoded guide bitmap once the activity is torn down.
        adapter.recyAllResours();
    }

}
