/*
 * Shows a business detail image at its original aspect ratio. setBusinessImageDetail clears
 * Glide's caches, sets the RatioLayout ratio from the picture width and height strings, and loads
 * the portrait URL through BitmapManager. onDestroy cancels the Glide request and recycles the
 * displayed bitmap.
 */
package com.wellanex.howard.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.bean.flow.FlowHandleInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.view.RatioLayout;

public class BusinessDetailFragment extends BaseFragment {

    private RatioLayout ratio_layout;
    private ImageView image_business_detail;

    @Override
    protected View initView() {
        View inflate = View.inflate(getActivity(), R.layout.mine_business_detail_fragment, null);
        ratio_layout = inflate.findViewById(R.id.ratio_layout);
        image_business_detail = inflate.findViewById(R.id.image_business_detail);
        return inflate;
    }

    /**
     * Needs initView to have run first, since it uses ratio_layout and image_business_detail.
     */
    public void setBusinessImageDetail(FlowHandleInfo flowHandleInfo) {
        // Glide requires the disk cache to be cleared off the main thread, so that runs on a new
        // thread; the memory cache is cleared on the calling thread.
        new Thread() {
            @Override
            public void run() {
                Glide.get(getActivity()).clearDiskCache();//清除硬盘缓存，不具有返回值
            }
        }.start();
        Glide.get(getActivity()).clearMemory();//清除内存缓存


        float picWidth = Float.parseFloat(flowHandleInfo.getPictureWidth());
        float picHeight = Float.parseFloat(flowHandleInfo.getPictureHeight());
        // Width over height; for example 750 and 1000 give 0.75. Float.parseFloat throws on null
        // or non-numeric strings.
        float v = picWidth / picHeight;
        ratio_layout.setRatio(v);
        BitmapManager.get().display(image_business_detail, flowHandleInfo.getPortraitUrl());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (image_business_detail != null) {
            Glide.clear(image_business_detail);
            Drawable drawable = image_business_detail.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // Only a bitmap that is still live gets recycled, so a second recycle is avoided.
                if (bitmap != null && !bitmap.isRecycled()){
                    image_business_detail = null;
                    bitmap.recycle();
                }
            }
        }
        System.gc();
    }

    @Override
    public String getPageTitle() {
        return "业务详情";
    }
}
