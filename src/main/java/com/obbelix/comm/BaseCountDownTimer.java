package com.obbelix.comm;

/**
 * ObbelixCountDownTimer under the name the live views use.
 */
public abstract class BaseCountDownTimer extends ObbelixCountDownTimer {

    public BaseCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
