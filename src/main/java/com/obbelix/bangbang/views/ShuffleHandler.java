package com.obbelix.bangbang.views;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Steps ShuffleView one frame per message; after the last frame (height / 2 + 50) it stops the
 * view and tells the callback.
 */
class ShuffleHandler extends Handler {
    private final ShuffleView view;

    ShuffleHandler(ShuffleView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        int frames = view.getHeight() / 2 + 50;
        view.frame++;
        view.progress = view.frame * 1.0f / frames;
        if (view.frame >= frames) {
            view.stop();
            if (view.listener != null) {
                view.listener.onShuffleFinished();
            }
        } else {
            view.invalidate();
        }
    }
}
