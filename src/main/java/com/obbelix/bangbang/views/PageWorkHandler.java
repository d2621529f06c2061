package com.obbelix.bangbang.views;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Works for one board page on the worker looper: message 1 (show loading) decodes its bitmap
 * again, message 2 (hide loading) writes it to its file and drops it.
 */
class PageWorkHandler extends Handler {
    private final ScreenDrawView.PageHolder holder;

    PageWorkHandler(ScreenDrawView.PageHolder holder, Looper looper) {
        super(looper);
        this.holder = holder;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            holder.loadBitmap();
        } else if (msg.what == 2) {
            holder.evictBitmap();
        }
    }
}
