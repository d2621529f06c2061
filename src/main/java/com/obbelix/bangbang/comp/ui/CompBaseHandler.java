/*
 * Runs CompBaseFragment's messages on the looper it is given. Only what 2001 acts on, showing a
 * toast that the system camera failed to open.
 */
package com.obbelix.bangbang.comp.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obbelix.bangbang.R;
import com.obbelix.comm.ToastUtils;

/**
 * CompBaseFragment's messages on the UI thread: 2001, the camera could not be started.
 */
class CompBaseHandler extends Handler {
    private final CompBaseFragment fragment;

    CompBaseHandler(CompBaseFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // No toast is shown once the fragment has lost its activity, because the toast needs that
        // context. Other message codes are ignored.
        if (msg.what == 2001 && fragment.getActivity() != null) {
            ToastUtils.showToast(fragment.getActivity(), R.string.tips_open_syscamera_faile);
        }
    }
}
