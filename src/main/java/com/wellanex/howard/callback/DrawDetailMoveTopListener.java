/*
 * Single callback receiving an int visibility; AllTypeFragment applies it to its back-to-top
 * button.
 */
package com.wellanex.howard.callback;

/**
 * 描述：抽奖详情返回顶部监听
 */

public interface DrawDetailMoveTopListener {
    void isVisible(int visibility);
}
