/*
 * Shows a swipeable series of full-screen guide images and, on the last page, a row of buttons
 * that lead on to the main, register or login screen. initData collects the image resource ids and
 * the screen size. initWidget wires the pager, the indicator and a page listener to those ids, and
 * the inner adapter loads each image as a screen-sized bitmap on demand and frees it when its page
 * is destroyed. Every exit goes through jumpToNext, which stores the first-open flags, forwards
 * the target link and finishes this screen.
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

public class UserGuideActivity extends BaseActivity {
	private HackyViewPager pager; // 轮播图
	private CirclePageIndicator indicator;// 页码指示
	private LinearLayout user_layout; // 隐藏布局
	private TextView tv_to_main; // 去首页
	private TextView tv_register; // 注册
	private TextView tv_login; // 登录
	/**
	 * Link handed in with the launching intent; onNewIntent refreshes it, and jumpToNext passes it
	 * on unchanged to whichever screen it opens.
	 */
	private String targetUrl; // 目标链接
	/**
	 * Index of the page the pager last reported; it stays 0 until a page change is reported.
	 */
	private int selposition;// 当前选中页数
	/**
	 * Drawable ids in page order; only guide images that exist in the package are added, so the
	 * size can be anything from 0 to 4.
	 */
	private List<Integer> resoursImage = new ArrayList<>(); // 引导页图片
	private ImagePagerAdapter adapter; // 当前适配器
	/**
	 * One Intent is reused for every exit, so extras added in widgetClick travel with it into
	 * jumpToNext.
	 */
	private Intent intent; // 意图
	private PreferenceUtils mPreferenceUils;
	private LoginInfo loginInfo; // 登录信息
	private int SCREEN_WIDTH;
	private int SCREEN_HEIGHT;

	@Override
	public void setRootView() {
		setContentView(R.layout.app_activity_user_guide);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		pager = (HackyViewPager) findViewById(R.id.pager); // 轮播图
		indicator = (CirclePageIndicator) findViewById(R.id.indicator); // 页码指示
		user_layout = (LinearLayout) findViewById(R.id.user_layout); // 隐藏布局
		tv_to_main = (TextView) findViewById(R.id.tv_to_main); // 去首页
		tv_register = (TextView) findViewById(R.id.tv_register); // 注册
		tv_login = (TextView) findViewById(R.id.tv_login); // 登陆

		tv_to_main.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_login.setOnClickListener(this);

	}

	@Override
	public void initData() {
		intent = new Intent();
		mPreferenceUils = new PreferenceUtils(this); // 本地存储工具类
		Resources resources = getResources();
		// getIdentifier returns 0 for a name with no resource, so the checks below drop missing
		// pages and keep the rest in order; with page_3 absent the list holds page_1, page_2 and
		// page_4, and page_4 becomes the last page.
		int drawable_1 = resources.getIdentifier("page_1", "drawable", getPackageName());
		int drawable_2 = resources.getIdentifier("page_2", "drawable", getPackageName());
		int drawable_3 = resources.getIdentifier("page_3", "drawable", getPackageName());
		int drawable_4 = resources.getIdentifier("page_4", "drawable", getPackageName());
		if (drawable_1 > 0) {
			resoursImage.add(drawable_1);
		}
		if (drawable_2 > 0) {
			resoursImage.add(drawable_2);
		}
		if (drawable_3 > 0) {
			resoursImage.add(drawable_3);
		}
		if (drawable_4 > 0) {
			resoursImage.add(drawable_4);
		}
		// The adapter uses the screen size as the target size when it samples each guide bitmap.
		SCREEN_WIDTH = DensityUtils.getScreenW2(this);
		SCREEN_HEIGHT = DensityUtils.getScreenH2(this);
		targetUrl = getIntent().getStringExtra("targetUrl");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A relaunch of this existing screen replaces the link, so the newest one is the one
		// forwarded.
		targetUrl = intent.getStringExtra("targetUrl");
	}

	@Override
	public void initWidget() {
		initView();
		// The adapter reads resoursImage, so initData must have filled it before this call.
		pager.setAdapter(adapter = new ImagePagerAdapter(this));
		pager.setCurrentItem(0);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				selposition = position;
				// With four images the buttons appear only at position 3 and hide again when the
				// user swipes back.
				if (position == resoursImage.size() - 1) {
					user_layout.setVisibility(View.VISIBLE);
				} else {
					user_layout.setVisibility(View.GONE);
				}
			}
		});

		// With one page or none, no page change ever reaches the listener, so the buttons are
		// shown at once; the indicator, which would have nothing to switch between, is hidden.
		if (resoursImage.size() <= 1) {
			user_layout.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.GONE);
		}
	}

	/**
	 * 检查是否已登录
	 */
	public boolean checkLogin() {
		// Any stored login object counts as logged in; the object is also kept in loginInfo.
		loginInfo = (LoginInfo) mPreferenceUils.readObject(Constant.ShareConstant.LOGIN_KEY);
		if (null != loginInfo) {
			return true;
		}
		return false;
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {

		case R.id.tv_to_main:
			// Acts only while the selected page is the last one, or when there are no pages,
			// matching when user_layout is shown.
			if (selposition >= resoursImage.size() - 1) { // 最后一页
				jumpToNext(MainActivity.class);
			}
			break;
		case R.id.tv_register:
			// Tells the register screen that it was opened from the guide.
			intent.putExtra("registerType", RegisterActivity.APP_USER_GUIDE_REGISTER);
			jumpToNext(RegisterActivity.class);
			break;
		case R.id.tv_login:
			// A stored login skips the login screen and goes straight to the main screen.
			if (checkLogin()) {
				jumpToNext(MainActivity.class);
			} else {
				intent.putExtra("loginType", LoginActivity.APP_USER_GUIDE_LOGIN);
				jumpToNext(LoginActivity.class);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 跳转到下一页
	 *
	 * @param cls
	 */
	private void jumpToNext(Class<?> cls) {
		// The first-open flag is keyed by app version, so for version V the key is "V_first_open";
		// a later version starts with a fresh key.
		String version = BaseApplication.getApplication().getAppVersion();
		mPreferenceUils.write(version + "_first_open", false);
		mPreferenceUils.write("_first_show", true);
		intent.setClass(this, cls);
		intent.putExtra("targetUrl", targetUrl);
		// finish removes the guide from the back stack, so pressing back on the next screen does
		// not return here.
		startActivity(intent);
		finish();
	}

	/**
	 *
	 * 轮播适配器
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * A view is created once per position and kept after its page is destroyed, so index i
		 * always holds the view for page i.
		 */
		private ArrayList<ImageView> mImages = new ArrayList<>(); // 页面显示View
		/**
		 * Bitmaps per position; after release a slot is null or recycled, and the next
		 * instantiateItem for that page reloads it.
		 */
		private SparseArray<Bitmap> mBitmaps = new SparseArray<>(); // 页面对应的bitmap缓存

		private LayoutInflater inflater = getLayoutInflater(); // 加载器

		private ImagePagerAdapter(Context context) {
			super();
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
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Only one view is created per call, so this relies on positions first being requested
			// in ascending order from 0, as happens when the pager starts at item 0.
			if (mImages.size() <= position) {
				ImageView image_view = new ImageView(BaseApplication.getApplication()); // 创建view
				image_view.setScaleType(ImageView.ScaleType.FIT_XY); // 适应屏幕
				mImages.add(image_view); // 添加到当前页面
			}
			// Decodes a bitmap sampled toward the screen size only when the slot is empty or
			// recycled, so revisiting a page whose bitmap is still cached costs no decode.
			if (null == mBitmaps.get(position) || mBitmaps.get(position).isRecycled()) {
				Bitmap bitmap = BitmapManager.getSampleBitmap(getApplicationContext(), resoursImage.get(position),
						SCREEN_WIDTH, SCREEN_HEIGHT); // 计算缩略图
				mBitmaps.put(position, bitmap); // 添加到map 缓存起来，防止重复横
			}
			mImages.get(position).setImageBitmap(mBitmaps.get(position));
			view.addView(mImages.get(position)); // 添加到adapter中
			// The view itself is the page's key object, which is why isViewFromObject compares by
			// identity.
			return mImages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ImageView) object).setTag(R.id.imgview_cancel, true);
			// Frees the page's bitmap before its view is removed; the view stays in mImages for
			// reuse.
			releaseTargetBitmap(position); // 销毁这一页
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * 清除当前bitmap
		 *
		 * @param position
		 */
		public void releaseTargetBitmap(int position) {
			if (null != mBitmaps.get(position) && !mBitmaps.get(position).isRecycled()) {
				// Detaching the bitmap from the view means the view no longer draws it, and
				// nulling the slot makes instantiateItem load a fresh one.
				mImages.get(position).setImageBitmap(null);
				mBitmaps.get(position).isRecycled();
				OLog.d(getClass().getSimpleName(), "releaseTargetBitmap:" + mBitmaps.get(position).toString());
				mBitmaps.put(position, null);
			}
		}

		/**
		 * 清除imageview中的缓存图
		 *
		 * @param imageView
		 */
		public void releaseImageViewResouce(ImageView imageView) {
			// Works from whatever bitmap the view currently draws, not from the cache, so it also
			// frees images set elsewhere.
			if (imageView == null)
				return;
			Drawable drawable = imageView.getDrawable();
			if (null != drawable && drawable instanceof BitmapDrawable) {
				BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
				Bitmap bmp = bmpDrawable.getBitmap();
				if (null != bmp && !bmp.isRecycled()) {
					imageView.setImageBitmap(null);
					bmp.recycle();
					OLog.d(getClass().getSimpleName(), "releaseImageViewResouce:" + bmp.toString());
				}
			}
			System.gc();
		}

		/**
		 * 清除所有缓存图片
		 */
		public void recyAllResours() {

			// Walks positions by index, so view i is paired with bitmap i; both collections are
			// then emptied, and the adapter rebuilds them from scratch if used again.
			if (!mImages.isEmpty()) {
				for (int i = 0; i < mImages.size(); i++) {

					mImages.get(i).setImageBitmap(null);
					Bitmap bmp = mBitmaps.get(i);
					if (null != bmp && !bmp.isRecycled()) {
						bmp.recycle();
						OLog.d(getClass().getSimpleName(), "recyAllResours:" + bmp.toString());
					}
				}
				mImages.clear();
				mBitmaps.clear();
			}
			System.gc();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees every cached guide bitmap once the screen is gone.
		adapter.recyAllResours();
	}

	@Override
	public String getPageTitle() {
		return "欢迎页";
	}
}
