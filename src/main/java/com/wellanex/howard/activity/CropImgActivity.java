/*
 * Lets the user crop the image file named in the intent and returns the path of the saved crop to
 * the caller. initData reads the path, and initView decodes a downsampled bitmap into the
 * CropImageView. The save button crops and writes the file on a background thread, then hands back
 * to the UI thread. There it either sets RESULT_OK with the path under RESULT_DATA_FILEPATH, or
 * shows a toast and finishes.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.utils.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImgActivity extends BaseActivity {

	/**
	 * The caller must put the source image path under this key; if it is missing, filePath stays
	 * null.
	 */
	public static final String IMG_FILEPATH = "IMG_FILEPATH";

	/**
	 * Key of the result extra that holds the saved file's path.
	 */
	public static final String RESULT_DATA_FILEPATH = "RESULT_DATA_FILEPATH";

	public Uri source;

	private TextView center_title_tv;
	private TextView right_title_tv;
	private ImageView image_back;

	private CropImageView cropImageView;

	private String filePath;

	@Override
	public void setRootView() {
		setContentView(R.layout.cropimg_activity);
	}

	@Override
	public void initData() {
		super.initData();
		Intent intent = getIntent();
		filePath = intent.getStringExtra(IMG_FILEPATH);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		initView();
	}

	@Override
	public String getPageTitle() {
		return center_title_tv.getText().toString();
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
			case R.id.right_title_tv:
				// Cropping and compressing run off the UI thread; only setResult, finish and the
				// toast are posted back with runOnUiThread.
				new Thread(){
					@Override
					public void run() {
						try {
							// 处理图片
							final Bitmap bitmap = cropImageView.getCroppedBitmap();
							// The name is the current time in milliseconds plus .png, and that
							// suffix is also what makes writeBitmapToFile pick PNG.
							String fileName = System.currentTimeMillis() + ".png";
							final StringBuffer path = new StringBuffer();
							// 写入到文件中
							path.append(Constant.CACHE_PATH + fileName);
							// A false return, from a null crop or a failed compress, becomes an
							// exception so it takes the same failure path as I/O errors.
							if (!writeBitmapToFile(bitmap, Constant.CACHE_PATH + fileName, 100)) {
								throw new IOException("write bitmap failed");
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 返回图片路径
									Intent intent = new Intent();
									intent.putExtra(RESULT_DATA_FILEPATH, path.toString());
									setResult(RESULT_OK, intent);
									finish();
								}
							});
						}catch (Exception e){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showToast(CropImgActivity.this, "剪切失败");
									finish();
								}
							});
						}

					}
				}.start();

				break;
			case R.id.image_back:
				finish();
				break;
		}
	}

	/**
	 * Returns false for a null bitmap before any file is opened; otherwise the stream is closed in
	 * finally, even if compress throws.
	 */
	private boolean writeBitmapToFile(Bitmap bitmap, String filename, int quality) throws IOException, FileNotFoundException {
		if (bitmap == null) {
			return false;
		}

		boolean result = false;
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(filename), 8 * 1024);
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			// The format comes from the name after the last '/', upper-cased: "/cache/123.png"
			// becomes "123.PNG", which is written as PNG, and any other name as JPEG.
			String temp = filename.substring(filename.lastIndexOf("/") + 1).toUpperCase();
			if (temp.contains("PNG")) {
				format = Bitmap.CompressFormat.PNG;
			}

			// The quality argument only matters for JPEG; PNG is lossless and ignores it.
			result = bitmap.compress(format, quality, os);
		}finally {
			if (os != null) {
				os.close();
			}
		}
		return result;
	}

	private void initView() {
		center_title_tv = (TextView) findViewById(R.id.center_title_tv);
		right_title_tv = (TextView) findViewById(R.id.right_title_tv);
		image_back = (ImageView) findViewById(R.id.image_back);
		right_title_tv.setOnClickListener(this);
		image_back.setOnClickListener(this);
		center_title_tv.setText("图片剪裁");
		right_title_tv.setText("保存");
		right_title_tv.setVisibility(View.VISIBLE);
		cropImageView = (CropImageView) findViewById(R.id.cropview);
		cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
		cropImageView.setGuideShowMode(CropImageView.ShowMode.NOT_SHOW);
		cropImageView.setHandleSizeInDp(5);
		cropImageView.setTouchPaddingInDp(20);

		//manage oom
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads outWidth and outHeight without allocating pixels; the second
		// pass decodes with the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = caculateInSampleSize(options, 720, 1280);
		options.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		cropImageView.setImageBitmap(bitmap);
	}

	/**
	 * Returns 1 when the image fits inside reqWidth x reqHeight, and otherwise the larger of the
	 * two rounded ratios. For example, 2160x3840 gives ratios 3.0 and 3.0, so 3, while 1000x1000
	 * gives 1.39 and 0.78, which round to 1 and 1, so 1.
	 */
	private int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 获取图片原始的宽和高
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;

		if (width > reqWidth || height > reqHeight) {
			// 计算原始大小和需要大小的宽和高的比例
			float NowWidthRatio = width * 1.0f / reqWidth;
			float NowHeightRatio = height * 1.0f / reqHeight;

			// 这里选择最大的比例进行图片的压缩
			inSampleSize = Math.max(Math.round(NowWidthRatio), Math.round(NowHeightRatio));
		}
		return inSampleSize;
	}

}
