/*
 * Caches the child views of one inflated list row. The row is inflated once and the holder is
 * stored in its tag; later calls with the same recycled view take the holder back out and update
 * its position. getView finds each child once and keeps it in a SparseArray. The chainable setters
 * build on getView, so an adapter can bind a whole row in one expression.
 */
package com.wellanex.howard.adapter.uitis;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.bitmap.BitmapManager;

/**
 * 通用 ViewHolder: 缓存一行中的控件
 */
public class ViewHolder {

    /**
     * Maps a view id to the child found for it, so a found child is reused without another
     * findViewById.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mPosition = position;
        // Inflated with the parent for layout params but not attached, since the list view adds
        // the row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get() reads this tag back when the same row view is recycled.
        mConvertView.setTag(this);
    }

    /** convertView 为空时新建, 否则复用并更新位置 */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // The cast relies on every recycled view having come from this class with its tag set in
        // the constructor.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // An id that is not found is cached as null and searched again on the next call.
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    /** 加载网络或本地图片 */
    public ViewHolder setImageUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        BitmapManager.get().display(view, url);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    /** colorResId 为颜色资源id */
    public ViewHolder setBackgroundColor(int viewId, int colorResId, Context context) {
        // Resolves the resource id to a colour value first, because setBackgroundColor takes a
        // colour, not an id.
        getView(viewId).setBackgroundColor(context.getResources().getColor(colorResId));
        return this;
    }
}
