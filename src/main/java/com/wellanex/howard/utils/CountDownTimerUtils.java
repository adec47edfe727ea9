/*
 * Counts down on a TextView, disabling clicks and showing the remaining seconds on each tick, then
 * restores the verification-code prompt and clickability when done; timing comes from
 * CountDownTimer once start() is called.
 */
package com.wellanex.howard.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 描述：验证码倒计时工具  构造方法传入控件
 */
public class CountDownTimerUtils  extends CountDownTimer{

    private TextView mTextView; //按钮控件

    /**
     * 验证码倒计时构造方法
     * @param textView TextView
     * @param millisInFuture millisInFuture
     * @param countDownInterval countDownInterval
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false); //设置不可点击
        // Integer division truncates, so 59999 ms shows "59秒".
        mTextView.setText(millisUntilFinished / 1000 + "秒"); //设置倒计时时间
    }

    @Override
    public void onFinish() {
        mTextView.setText("获取验证码");
        mTextView.setClickable(true); //重新获得点击
    }
}
