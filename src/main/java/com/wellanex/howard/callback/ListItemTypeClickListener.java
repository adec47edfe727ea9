/*
 * Generic callback that hands a clicked item and an int type to the listener.
 */
package com.wellanex.howard.callback;

/**
 * 描述：列表中条目的点击事件
 */

public interface ListItemTypeClickListener<T> {

    void onItemClick(T t, int type);

}
