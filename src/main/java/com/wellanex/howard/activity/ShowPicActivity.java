/*
 * Lists the device's photo albums (image buckets from AlbumHelper) so the user can pick one,
 * showing each album's name, count and first image as a cover. The cover bitmaps load through a
 * BitmapCache, and a callback applies each one only if its row still shows the same image. Tapping
 * a row opens SelectPicActivity for that bucket. An OK result from it is passed straight back to
 * this screen's caller, and the screen closes. On destroy the visible rows drop their bitmaps and
 * the cache is cleared.
 */
package com.wellanex.howard.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.bean.ImageBucket;
import com.wellanex.howard.bitmap.BitmapCache;
import com.wellanex.howard.cache.AlbumHelper;
import com.wellanex.howard.utils.OLog;

import java.io.Serializable;
import java.util.List;

public class ShowPicActivity extends BaseActivity {

	public static final String EXTRA_IMAGEBUCKET = "ImageBucket";
	/**
	 * Static, so it is reachable without an instance of this activity; it is replaced with a fresh
	 * decode each time initData runs.
	 */
	public static Bitmap bimap;

	private TextView center_title_tv;
	private ImageView image_back;
	private BitmapCache cache;

	private ListView mListView;
	private List<ImageBucket> dataList;
	private AlbumHelper helper;

	@Override
	public void setRootView() {
		setContentView(R.layout.mine_show_pic_activity);
	}

	@Override
	public void initData() {
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.cs_pub_default_pic);
		cache = new BitmapCache();
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// The same list backs the adapter and the click handler, so a clicked row's position is
		// directly an index into it; initView needs this filled first.
		dataList = helper.getImagesBucketList(false);
	}

	@Override
	public void initWidget() {
		initView();
	}

	private void initView() {
		mListView = findViewById(R.id.publish_listview);
		image_back = findViewById(R.id.image_back);
		center_title_tv = findViewById(R.id.center_title_tv);
		center_title_tv.setText("选择相册");
		image_back.setOnClickListener(this);
		PicAdapter ad = new PicAdapter(this, dataList, R.layout.show_pics_item);
		mListView.setAdapter(ad);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(ShowPicActivity.this, SelectPicActivity.class);
				// The bucket is cast to Serializable for the extra, so ImageBucket must implement
				// it or the cast throws ClassCastException.
				intent.putExtra(ShowPicActivity.EXTRA_IMAGEBUCKET,(Serializable) dataList.get(position));
				// Uses the requestCode field (1001), the value onActivityResult checks for.
				startActivityForResult(intent, requestCode);
			}
		});

	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
			case R.id.image_back:
				finish();
				break;
		}
	}

	int requestCode = 1001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The parameter shadows the field, hence this.requestCode; only an OK result from
		// SelectPicActivity is forwarded with its data, while a cancel leaves the user on the
		// album list.
		if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recyle();
	}

	/**
	 * Runs from onDestroy; the try/catch keeps a failure here, such as a row without a pic view,
	 * from stopping the cache clear or the gc request.
	 */
	private void recyle() {
		try {
			// Only rows currently attached to the ListView are reached; rows outside getChildCount
			// are not touched.
			for (int i = 0; i < mListView.getChildCount(); i++) {
				ImageView imageView = mListView.getChildAt(i).findViewById(R.id.pic);
				imageView.setImageBitmap(null);
			}
			cache.getImageCache().clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * ListView reuses row views, so a load that finishes late may belong to an earlier bucket; the
	 * first extra parameter is taken as the image path and must equal the tag convert set on the
	 * view, otherwise the bitmap is only logged and dropped.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					OLog.e(ShowPicActivity.class.getSimpleName(),
							"callback, bmp not match");
				}
			} else {
				OLog.e(ShowPicActivity.class.getSimpleName(),
						"callback, bmp null");
			}
		}
	};

	class PicAdapter extends CommonAdapter<ImageBucket> {

		public PicAdapter(Context context, List<ImageBucket> mDatas,int layoutId) {
			super(context, mDatas, layoutId);
		}

		@Override
		public void convert(ViewHolder viewHolder, ImageBucket item) {
			TextView textView = viewHolder.getView(R.id.txt);
			ImageView itemView = viewHolder.getView(R.id.pic);
			// The string resource gets the bucket name and the count turned into a string by
			// concatenation.
			textView.setText(getResources().getString(R.string.public_select_pic,item.bucketName, "" + item.count));

			String thumbPath = null;
			String sourcePath = null;
			if (item.imageList != null && item.imageList.size() > 0) {
				thumbPath = item.imageList.get(0).thumbnailPath;
				sourcePath = item.imageList.get(0).imagePath;
				itemView.setTag(sourcePath);
				cache.displayBmp(itemView, thumbPath, sourcePath, callback);
			} else {
				itemView.setImageDrawable(getResources().getDrawable(R.drawable.cs_pub_default_pic));
			}
		}
	}

	@Override
	public String getPageTitle() {
		return null;
	}
}
