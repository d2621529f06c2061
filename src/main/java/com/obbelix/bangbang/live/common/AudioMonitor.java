/*
 * Shows each session tip as a toast on the main thread, and for a lasting connection tip it arms a
 * close timer. Any new tip cancels a pending timer first, so the session closes only when the
 * reconnecting tip stays the last one for the whole limit. release clears all posted work, the
 * timer and the listener.
 */
package com.obbelix.bangbang.live.common;

import android.os.Handler;
import android.os.Looper;

import com.obbelix.bangbang.live.model.LiveCloseModel;
import com.obbelix.bangbang.live.model.ToastTipModel;
import com.obbelix.comm.ObbelixApplication;
import com.obbelix.comm.ToastUtils;

/**
 * Shows the session's tips. A connection tip that stays (negative duration, "reconnecting") is
 * watched: when no other tip follows within RECONNECT_LIMIT_MS, the session is closed through the
 * listener.
 */
public class AudioMonitor implements LiveTipListener {
    /**
     * 60 000 ms, one minute.
     */
    static final long RECONNECT_LIMIT_MS = 60 * 1000;

    public interface Listener {
        void onLiveClose(LiveCloseModel closeModel);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    Listener listener;
    private Runnable closeTask;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onTip(final ToastTipModel tip, final long duration) {
        // Tips may arrive on any thread; posting them keeps closeTask read and written only on the
        // main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showTip(tip, duration);
            }
        });
    }

    final void showTip(final ToastTipModel tip, long duration) {
        // Cancelling here is what lets any following tip, such as a "connected" tip, stop the
        // close.
        if (closeTask != null) {
            handler.removeCallbacks(closeTask);
            closeTask = null;
        }
        ToastUtils.showToast(ObbelixApplication.getInstance(), tip.getMsg());
        // A connection tip with duration -1 arms the timer; the same tip with 3000, or a volume
        // tip, does not.
        if (tip.getType() == ToastTipModel.TYPE_CONNECTION && duration < 0) {
            closeTask = new Runnable() {
                @Override
                public void run() {
                    // Cleared first, so a later tip does not try to remove a task that has already
                    // run.
                    closeTask = null;
                    if (listener != null) {
                        listener.onLiveClose(new LiveCloseModel(tip.getMsg()));
                    }
                }
            };
            handler.postDelayed(closeTask, RECONNECT_LIMIT_MS);
        }
    }

    public void release() {
        // A null token removes every pending tip and the close timer together.
        handler.removeCallbacksAndMessages(null);
        closeTask = null;
        listener = null;
    }
}
