/*
 * Adapts ContentObserver to a plain callback. Each change notification is forwarded to the one
 * listener set, on the constructor's handler when one is given, and is ignored while no listener
 * is set.
 */
package com.obbelix.bangbang.login.util;

import android.database.ContentObserver;
import android.os.Handler;

public class ContentChangeObserver extends ContentObserver {
    private OnChangeListener listener;

    public ContentChangeObserver(Handler handler) {
        super(handler);
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (listener != null) {
            listener.onChanged();
        }
    }

    public interface OnChangeListener {
        void onChanged();
    }
}
