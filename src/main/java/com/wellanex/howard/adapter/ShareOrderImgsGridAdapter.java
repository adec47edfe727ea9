/*
 * Shows the pictures picked for a share post in a grid. Each cell is sized from the BitmapParam
 * dimensions and has a delete icon tagged with its item. An item with an empty thumbnail path is
 * drawn as the add-picture slot with no delete icon. Other items load their thumbnail, and if that
 * fails MyBitmapCallBack loads the item's full local picture at the same size.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.ShareOrderImgsItem;
import com.wellanex.howard.bitmap.BitmapCallBack;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.bitmap.BitmapParam;
import com.wellanex.howard.utils.StringUtils;

import java.util.List;

/**
 * 晒单pop中显示选中的图片的适配器
 */
public class ShareOrderImgsGridAdapter extends CommonAdapter<ShareOrderImgsItem> {

	private Context mCOntext;
	private List<ShareOrderImgsItem> mDatas;
	private BitmapParam param=null;
	/**
	 * Shared by every cell's delete icon; the item is found from the icon's selected_view tag.
	 */
	private View.OnClickListener deleteCliclListener;
	public void setDeleteCliclListener(View.OnClickListener deleteCliclListener) {
		this.deleteCliclListener = deleteCliclListener;
	}
	/**
	 * Returns the same list object given to the constructor, which is also the list passed to the
	 * base adapter.
	 */
	public List<ShareOrderImgsItem> getmDataList() {
		return mDatas;
	}

	public ShareOrderImgsGridAdapter(Context context, List<ShareOrderImgsItem> mDatas, BitmapParam bitmapParam, int layoutId)
	{
		super(context,mDatas,layoutId);
		this.mCOntext=context;
		this.mDatas=mDatas;
		this.param=bitmapParam;
	}
	@Override
	public void convert(ViewHolder holder, final ShareOrderImgsItem item) {
		// The cell takes the target decode size in pixels as its width and height.
		holder.getConvertView().getLayoutParams().width=param.getDesWidth();
		holder.getConvertView().getLayoutParams().height=param.getDesHeight();
		ImageView img=(ImageView) holder.getView(R.id.grid_item_img);
		ImageView imagecancel=(ImageView) holder.getView(R.id.grid_item_delete);
		// Set before the visibility is chosen, so even the hidden delete icon on the add slot
		// carries its item.
		imagecancel.setTag(R.id.selected_view,item);
		imagecancel.setOnClickListener(deleteCliclListener);

		// A default picture is set first so a recycled cell does not show the previous bitmap
		// while the new one loads.
		img.setImageResource(R.drawable.cs_pub_default_pic);
		// When the thumbnail path counts as empty by StringUtils.isNullWithTrim, the cell acts as
		// the add-picture button and cannot be deleted.
		if (StringUtils.isNullWithTrim(item.getLocalthbPic()))
		{
			img.setImageResource(R.drawable.cs_forum_publish_post_addpic);
			imagecancel.setVisibility(View.GONE);

		}else{
			imagecancel.setVisibility(View.VISIBLE);
			if (param != null) {
				BitmapManager.get().display(img,item.getLocalthbPic(),param.getDesWidth(), param.getDesHeight(), new MyBitmapCallBack(item.getLocalPic(),img,param));
			} else {
				BitmapManager.get().display(img,item.getLocalthbPic(),new MyBitmapCallBack(item.getLocalPic(),img,param));
			}
		}

	}

	/**
	 * Fallback for a failed thumbnail load: it displays the url it was given, which convert sets
	 * to the item's local picture path, not the thumbnail.
	 */
	class MyBitmapCallBack extends BitmapCallBack {

		private String url;

		private ImageView imgView;

		private BitmapParam param;

		public MyBitmapCallBack(String url, ImageView imgView,
								BitmapParam param) {
			this.url = url;
			this.imgView = imgView;
			this.param = param;
		}

		@Override
		public void onFailure(Exception e) {
			super.onFailure(e);
			// Falls back to 0 by 0 when no BitmapParam was given.
			int width = 0;
			int height = 0;
			if (param != null) {
				width = param.getDesWidth();
				height = param.getDesHeight();
			}
			// Passes a null callback, so a failure of this second load does not trigger another
			// retry.
			BitmapManager.get().display(imgView, url, width, height, null);
		}

	}
}
