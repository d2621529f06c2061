package com.obbelix.comm;

import android.os.CountDownTimer;

/**
 * Countdown in fixed ticks on the main thread; callers get onTick and onFinish.
 */
public abstract class ObbelixCountDownTimer extends CountDownTimer {

    public ObbelixCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
