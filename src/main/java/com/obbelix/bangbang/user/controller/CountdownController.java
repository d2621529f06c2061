package com.obbelix.bangbang.user.controller;

import android.os.CountDownTimer;
import android.os.SystemClock;

/**
 * One app-wide countdown for resending a verify code. It outlives the page that started it: a page
 * opened later attaches itself as listener and reads the time left.
 */
public class CountdownController {

    public interface CountdownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private static CountdownController instance;

    private CountDownTimer timer;
    private long endTime;
    private CountdownListener listener;

    public static synchronized CountdownController getInstance() {
        if (instance == null) {
            instance = new CountdownController();
        }
        return instance;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /** Time left in milliseconds, 0 when no countdown runs. */
    public long getRemainingTime() {
        return Math.max(0, endTime - SystemClock.elapsedRealtime());
    }

    /** Starts over, ticking every second on the calling (main) thread. */
    public void start(long millis) {
        if (timer != null) {
            timer.cancel();
        }
        endTime = SystemClock.elapsedRealtime() + millis;
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                endTime = 0;
                timer = null;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }
}
