/*
 * Posts tasks, from any thread, to one handler on the main looper, where each runs after its
 * delay.
 */
package com.obbelix.bangbang.activity.live;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
class ObbelixHandler {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ObbelixHandler() {
    }

    static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }
}
