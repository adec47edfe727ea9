/*
 * Shows the pictures of one ImageBucket, passed in the launching Intent, as a grid, and lets the
 * user pick pictures up to Constant.TakePhotoImages.SELECTED_IMAGS in total. Picks made on this
 * screen are held in curListStr and curthbListStr and are appended to the shared Bimp.selpic and
 * Bimp.selthbpic lists only when the right title is tapped, which also returns RESULT_OK.
 * Deselecting goes through noSel, which also removes the path from the Bimp lists at once.
 * Thumbnails load lazily: the scroll listener records the visible range, and showItemPic asks
 * BitmapCache to load it when scrolling stops or on the first layout. The callback applies each
 * bitmap only if the view's tag still matches the item.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.ImageBucket;
import com.wellanex.howard.bean.SelpicImageItem;
import com.wellanex.howard.bitmap.BitmapCache;
import com.wellanex.howard.utils.Bimp;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.StringUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPicActivity extends BaseActivity{
    private ImageView image_back;
    private TextView center_title_tv;
    private TextView right_title_tv;
    private GridView mGridView;
    /**
     * Counts pictures already in Bimp.selpic plus picks made here, and every limit check compares
     * against it.
     */
    private int selectTotal=0;
    /**
     * Paths picked on this screen and not yet merged into Bimp; curthbListStr holds their
     * thumbnail paths in the same order.
     */
    private List<String> curListStr=new ArrayList<String>();
    private List<String> curthbListStr=new ArrayList<String>();
    private List<SelpicImageItem> dataList;
    private BitmapCache cache;
    private ImageBucket imageBucket;
    /**
     * The first onScroll with visible items starts loading, because no idle scroll-state change
     * arrives until the user actually scrolls.
     */
    private boolean firstGetview=true;
    /**
     * start_index and end_index form a half-open range of visible positions; showItemPic advances
     * start_index, so a second call before the next onScroll loads nothing.
     */
    private int start_index;
    private int end_index;
    @Override
    public void setRootView() {
        setContentView(R.layout.mie_select_pic_activity);
    }

    @Override
    public void initData() {
        cache = new BitmapCache();
        // Starts from earlier selections so the limit covers the whole set. For example, with 3
        // already chosen and a limit of 9, only 6 more can be picked here.
        selectTotal+=Bimp.selpic.size();
        // Must be present, because initView reads its bucketName and imageList without a null
        // check.
        imageBucket = (ImageBucket) getIntent().getSerializableExtra("ImageBucket");
    }

    @Override
    public void initWidget() {
        initView();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        mGridView = (GridView) findViewById(R.id.gridview);
        center_title_tv.setText(imageBucket.bucketName);
        right_title_tv.setVisibility(View.VISIBLE);
        // Fills the title resource with the current count and the limit.
        right_title_tv.setText(getResources().getString(R.string.forum_public_select_pic_title,""+selectTotal,""+ Constant.TakePhotoImages.SELECTED_IMAGS));
        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this path merges the picks; the back button in widgetClick finishes without
                // adding them or setting a result.
                Bimp.selpic.addAll(curListStr);
                Bimp.selthbpic.addAll(curthbListStr);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        dataList = imageBucket.imageList;
        mGridView.setAdapter(new PhototAdapter(this,dataList,R.layout.select_pics_item));
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                OLog.d(SelectPicActivity.this.getClass().getSimpleName(), "onScrollStateChanged"+scrollState);
                if (scrollState ==  SCROLL_STATE_IDLE) {
                    showItemPic();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                OLog.d(SelectPicActivity.this.getClass().getSimpleName(), "onScroll"+firstVisibleItem+","+visibleItemCount+","+totalItemCount);
                start_index = firstVisibleItem;
                end_index = firstVisibleItem + visibleItemCount;
                // Example: on first layout onScroll(0, 12, 40) sets the range [0,12) and loads it
                // once; later loads wait for SCROLL_STATE_IDLE.
                if(firstGetview && visibleItemCount > 0){
                    firstGetview = false;
                    showItemPic();
                }
            }
        });
    }
    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
        }
    }
    @Override
    public String getPageTitle() {
        return null;
    }
    class PhototAdapter extends CommonAdapter<SelpicImageItem>{
        public PhototAdapter(Context context, List<SelpicImageItem> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(final ViewHolder holder, final SelpicImageItem imageItem) {
            final TextView item_image_grid_text = holder.getView(R.id.item_image_grid_text);
            final ImageView image = holder.getView(R.id.image);
            final ImageView isselected = holder.getView(R.id.isselected);
            image.setTag(R.id.selected_view,imageItem.imagePath);
            // Grid cells are recycled, so the placeholder hides the previous item's bitmap until
            // showItemPic loads this one. The plain tag is what findViewWithTag and the callback
            // match on.
            image.setImageResource(R.drawable.cs_pub_default_pic);
            image.setTag(imageItem.imagePath);

            // The flag is recomputed from both lists on every bind, so a recycled cell shows both
            // committed and pending picks correctly.
            if (Bimp.selpic.contains(imageItem.imagePath) || curListStr.contains(imageItem.imagePath)) {
                imageItem.isSelected = true;
            }else{
                imageItem.isSelected = false;
            }

            if(imageItem.isSelected){
                isselected.setImageResource(R.drawable.cs_icon_data_select);
                item_image_grid_text.setBackgroundResource(R.drawable.csss_bgd_relatly_line);
            }else{
                isselected.setImageBitmap(null);
                item_image_grid_text.setBackgroundColor(Color.TRANSPARENT);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = imageItem.getImagePath();
                    String thbpath = imageItem.getThumbnailPath();
                    // A blank thumbnail path falls back to the full image path, and that is the
                    // value stored and later removed.
                    thbpath = StringUtils.isNullWithTrim(thbpath) ? path : thbpath;
                    boolean isExist = false;
                    // Clicks on pictures whose file is missing or is not a regular file are
                    // ignored, so selection never changes for them.
                    if (!StringUtils.isEmpty(path)) {
                        File temfile = new File(path);
                        isExist = temfile.exists() && temfile.isFile()? true : false;
                    }
                    if(false == isExist){
                        return;
                    }
                  // Below the limit the click toggles the picture. Example: with a limit of 9 and
                  // 8 selected, selecting makes 9, and the next click on an unselected picture
                  // shows the toast instead.
                  if(selectTotal < Constant.TakePhotoImages.SELECTED_IMAGS){
                      imageItem.isSelected = !imageItem.isSelected;
                      if(imageItem.isSelected){
                          isselected.setImageResource(R.drawable.cs_icon_data_select);
                          item_image_grid_text.setBackgroundResource(R.drawable.csss_bgd_relatly_line);
                          selectTotal+=1;
                          curListStr.add(path);
                          curthbListStr.add(thbpath);
                          right_title_tv.setText(getResources().getString(R.string.forum_public_select_pic_title, "" + selectTotal, "" + Constant.TakePhotoImages.SELECTED_IMAGS));
                      }else{
                          if(false == imageItem.isSelected){
                              noSel(holder,path,thbpath);
                          }
                      }
                  }else if(selectTotal >= Constant.TakePhotoImages.SELECTED_IMAGS){
                      if(imageItem.isSelected){
                          imageItem.isSelected = !imageItem.isSelected;
                          noSel(holder,path,thbpath);
                      }else{
                          ToastUtil.showToast(SelectPicActivity.this,"最多只能选择"+ Constant.TakePhotoImages.SELECTED_IMAGS+"张");
                      }
                  }
                }
            });
        }
    }
    private void showItemPic(){
        // Positions map straight to dataList indices, and each visible cell is found by the path
        // tag set in convert.
        for (; start_index<end_index; start_index++) {
            SelpicImageItem item = dataList.get(start_index);
            ImageView imageView = (ImageView) mGridView.findViewWithTag(item.imagePath);
            cache.displayBmp(imageView, item.thumbnailPath, item.imagePath,callback);
        }
    }
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            // Skips results with no view or a failed decode.
            if (imageView == null|| bitmap == null) {
                OLog.e(SelectPicActivity.class.getSimpleName(), "callback, bmp null");
                return;
            }
            String tempPath = (String) params[0];
            // The cell may have been rebound to another item while loading, so a late bitmap is
            // dropped unless the tag still equals the requested path.
            if (tempPath!= null && tempPath.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            } else {
                OLog.e(SelectPicActivity.class.getSimpleName(), "callback, bmp not match");
            }
        }
    };

    /**
     * Clears the mark and decrements the count. It removes the first matching path from both the
     * pending lists and the shared Bimp lists, so unselecting a picture committed on an earlier
     * visit takes effect without confirming.
     */
    private void noSel(ViewHolder holder, String path, String thbpath){
        holder.setImageBitmap(R.id.isselected,null);
        holder.getView(R.id.item_image_grid_text).setBackgroundColor(Color.TRANSPARENT);
        selectTotal-=1;
        curListStr.remove(path);
        curthbListStr.remove(thbpath);
        Bimp.selpic.remove(path);
        Bimp.selthbpic.remove(thbpath);
        right_title_tv.setText(getResources().getString(R.string.forum_public_select_pic_title, "" + selectTotal, "" + Constant.TakePhotoImages.SELECTED_IMAGS));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyle();
    }

    /**
     * Drops the bitmaps held by the visible cells and clears the BitmapCache map. Any exception is
     * only printed, and a garbage collection is requested afterwards.
     */
    private void recyle(){
        try{
            int childCount = mGridView.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View itemView = mGridView.getChildAt(i);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
                imageView.setImageBitmap(null);
            }
            cache.getImageCache().clear();
        }catch (Exception e){
            e.printStackTrace();
        }
        System.gc();
    }
}
