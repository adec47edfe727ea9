/*
 * Generic callback that hands the clicked list item of type T to the listener.
 */
package com.wellanex.howard.callback;

/**
 * 描述：列表中条目的点击事件
 */

public interface ListItemClickListener<T> {

    void onItemClick(T t);

}
