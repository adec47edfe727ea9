/*
 * Lists user share posts in a RecyclerView: avatar, nickname, time, the draw period with product
 * name, the text, and a nested grid of the post's pictures. Each holder owns its own
 * ShareOrderPictureAdapter, which is given the row's picture list on every bind. Tapping a picture
 * builds an array of the post's image URLs and opens ShowImageActivity at the tapped index. The
 * adapter keeps a reference to the holder created most recently, and reloadBitmapResours clears
 * the images in that holder's grid only.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.ShowImageActivity;
import com.wellanex.howard.bean.ShareOrderInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.view.CircleImageView;
import com.wellanex.howard.view.IGridView;

import java.util.List;

/**
 * 晒单列表的Adapter类
 */
public class ShareOrderAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ShareOrderInfo.ReturnInfoBean> datas;
    /**
     * Overwritten by each onCreateViewHolder call, so it always points to the most recently
     * created holder only.
     */
    public ShareOrderListViewHolder shareOrderListViewHolder;

    public ShareOrderAdapter(Context context, List<ShareOrderInfo.ReturnInfoBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.share_order_list_item, null);
        shareOrderListViewHolder = new ShareOrderListViewHolder(view);
        return shareOrderListViewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareOrderListViewHolder viewHolder = (ShareOrderListViewHolder) holder;
        BitmapManager.get().display(viewHolder.img_user, datas.get(position).getUserImg());
        viewHolder.tv_nike_name.setText(datas.get(position).getNiceName());
        viewHolder.tv_time.setText(datas.get(position).getCreateDate());
        // The period number is wrapped in fixed text and followed directly by the product name.
        viewHolder.tv_show_name.setText("第" + datas.get(position).getShowName() + "期" + datas.get(position).getCommodityName());
        viewHolder.tv_content.setText(datas.get(position).getShareDesc());
        // The picture adapter is given the new list and then set on the grid again, which makes
        // the grid rebuild its cells for this row.
        viewHolder.picAdapter.setDatas(datas.get(position).getSorList());
        viewHolder.pic_gridview.setAdapter(viewHolder.picAdapter);
        // The item-click listener is set only when the post has pictures; each listener holds the
        // bean of the row it was bound for.
        if (datas.get(position).getSorList().size()>0){
            viewHolder.pic_gridview.setOnItemClickListener(new PicLookClickListener(datas.get(position)));
        }
    }

    /**
     * Fills one array with the share image URL of each picture, in list order. It passes the array
     * as "imageUrls" and the tapped index as "image_position", so the viewer can open on the
     * picture that was tapped.
     */
    private void toPicture(int position, List<ShareOrderInfo.ReturnInfoBean.SorListBean> imageList) {
        Intent intent = new Intent(context, ShowImageActivity.class);
        String[] imageUrls = new String[imageList.size()];
        String[] bigImageUrls = new String[imageList.size()];
        for (int i = 0; i < imageList.size(); i++) {
            imageUrls[i] = imageList.get(i).getShareImg();
            bigImageUrls[i] = imageList.get(i).getShareImg();
        }
        intent.putExtra("imageUrls", imageUrls);
        intent.putExtra("image_position", position);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return null == datas ? 0 : datas.size();
    }

    class ShareOrderListViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView img_user;
        private TextView tv_nike_name;
        private TextView tv_time;
        private TextView tv_show_name;
        private TextView tv_content;
        public IGridView pic_gridview;
        private ShareOrderPictureAdapter picAdapter;

        public ShareOrderListViewHolder(View itemView) {
            super(itemView);
            img_user = (CircleImageView) itemView.findViewById(R.id.img_user);
            tv_nike_name = (TextView) itemView.findViewById(R.id.tv_nike_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_show_name = (TextView) itemView.findViewById(R.id.tv_show_name);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            pic_gridview = (IGridView) itemView.findViewById(R.id.pic_gridview);
            // Created once per holder so picture cells of different rows never share an adapter;
            // the cell size is fixed when it is created.
            picAdapter=new ShareOrderPictureAdapter(context,R.layout.share_order_picture_item);
            pic_gridview.setAdapter(picAdapter);
        }
    }

    /**
     * Captures the bean instead of reading datas by adapter position, so a click always opens the
     * pictures of the post whose grid was tapped.
     */
    public class PicLookClickListener implements AdapterView.OnItemClickListener
    {
        private  ShareOrderInfo.ReturnInfoBean bean;
        public  PicLookClickListener( ShareOrderInfo.ReturnInfoBean  bean)
        {
            this.bean = bean;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            toPicture(position,bean.getSorList());

        }
    }
    /**
     * Walks the children of the last created holder's grid and, for each one that has an image
     * view, clears its tag under imgview_cancel and its bitmap. Rows in other holders are not
     * touched.
     */
    public void reloadBitmapResours() {
        if (shareOrderListViewHolder != null) {
            if (shareOrderListViewHolder.pic_gridview != null) {
                for (int i = 0; i < shareOrderListViewHolder.pic_gridview.getChildCount(); i++) {
                    ImageView img = (ImageView) shareOrderListViewHolder.pic_gridview.getChildAt(i).findViewById(R.id.pic_img);
                    if (img!= null) {
                        img.setTag(R.id.imgview_cancel, null);
                        img.setImageBitmap(null);
                    }

                }

            }

        }

    }
}
