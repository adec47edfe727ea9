/*
 * Binds each share-post picture into a square cell of a fixed size and loads its image by URL
 * through the holder. Its list is set later through setDatas rather than in the constructor.
 */
package com.wellanex.howard.adapter;

import android.content.Context;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.ShareOrderInfo;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.UiUtils;

/**
 * 晒单 展示图片的Adapter类
 */
public class ShareOrderPictureAdapter extends CommonAdapter<ShareOrderInfo.ReturnInfoBean.SorListBean> {
    private int itemHeight;
    public ShareOrderPictureAdapter(Context context, int layoutId) {
        super(context, layoutId);
        // Screen width minus 90dp, split three ways by integer division; for example, a
        // 1080px-wide screen where 90dp is 270px gives (1080 − 270) / 3 = 270px per cell.
        itemHeight=(DensityUtils.getScreenW(context)-UiUtils.dip2px(90))/3;
    }

    @Override
    public void convert(ViewHolder holder, ShareOrderInfo.ReturnInfoBean.SorListBean sorListBean) {
        holder.getView(R.id.pic_img).getLayoutParams().width=itemHeight;
        holder.getView(R.id.pic_img).getLayoutParams().height=itemHeight;
        holder.setImageUrl(R.id.pic_img,sorListBean.getShareImg());
    }
}
