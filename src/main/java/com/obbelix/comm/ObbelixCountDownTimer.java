package com.obbelix.comm;

import android.os.CountDownTimer;

/**
 * A countdown that calls onTick every interval and onFinish at the end, on the creating
 * thread's looper.
 */
public abstract class ObbelixCountDownTimer extends CountDownTimer {

    public ObbelixCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
