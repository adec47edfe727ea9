/*
 * Holds a dialog's content view, either inflated from a layout or supplied directly, and finds
 * child views by id. Found views are cached as weak references, so repeated lookups of the same id
 * skip findViewById while the view is still alive.
 */
package com.wellanex.howard.dialog;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

class DialogViewHelper {
    private View mContentView = null;

    /**
     * Weak references keep the cache from holding views alive; an entry whose view was collected
     * is looked up again.
     */
    private SparseArray<WeakReference<View>> mViews;

    public DialogViewHelper() {
        this.mViews = new SparseArray<>();
    }

    public DialogViewHelper(Context context, int layoutResId) {
        this();
        // Inflated with a null parent, so the root's layout attributes are not applied against a
        // parent.
        mContentView = LayoutInflater.from(context).inflate(layoutResId, null);
    }

    public void setContentView(View view) {
        mContentView = view;
    }

    /**
     * 设置文本
     */
    public void setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * 设置点击事件
     */
    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int viewId) {
        View view = null;
        WeakReference<View> value = mViews.get(viewId);
        if (value != null) {
            view = value.get();
        }
        if (view == null) {
            // A content view must exist by now; a miss is not cached and is searched for again on
            // the next call.
            view = mContentView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, new WeakReference<>(view));
            }
        }

        // Unchecked cast: if T does not match the real view class, the caller gets a
        // ClassCastException.
        return (T) view;
    }

    /**
     * 获取Contentview
     */
    public View getContentView() {
        return mContentView;
    }


}
