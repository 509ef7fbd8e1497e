/*
 * Runs a 60-step countdown on a verification-code button by posting itself to a Handler again
 * after each one-second tick. While it counts, the button can't be clicked; when the count reaches
 * zero it resets to 60 and makes the button clickable again.
 */
package com.obmemex.sdklibrary.widget;

import android.os.Handler;
import android.widget.TextView;

/**
 * "获取验证码"按钮的60秒倒计时，结束后恢复可点击
 */
public class VerifyCodeCountDown implements Runnable {
    private final Handler mHandler = new Handler();
    private final TextView mButton;
    private int mCountDownNumber = 60;

    public VerifyCodeCountDown(TextView button) {
        mButton = button;
    }

    public void start() {
        mHandler.postDelayed(this, 0);
    }

    public void stop() {
        // The count isn't reset here, so a later start continues from where it stopped.
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (mCountDownNumber > 0) {
            mButton.setClickable(false);
            mButton.setText(mCountDownNumber + "S后可重新发送");
            mCountDownNumber--;
            mHandler.postDelayed(this, 1000);
        } else {
            //倒计时结束，重置以便下次发送
            mCountDownNumber = 60;
            mButton.setClickable(true);
            mButton.setText("获取验证码");
        }
    }
}
