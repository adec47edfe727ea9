/*
 * Single callback that receives an int visibility value for a menu.
 */
package com.wellanex.howard.callback;

/**
 * 描述：抽奖详情菜单显示隐藏监听
 */

public interface DrawDetailMenuShowListener {
    void isVisible(int visibility);
}
