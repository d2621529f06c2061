package com.obbelix.bangbang.activity.feed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The knowledge point list's subject changes: 10 restores the saved subject when the list is
 * built, 2 switches to the one the user picked; both carry the subject in obj.
 */
class TestCenterHandler extends Handler {

    private final TestCenterFragment fragment;

    TestCenterHandler(TestCenterFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if ((msg.what == 10 || msg.what == 2) && msg.obj instanceof Integer) {
            TestCenterFragment.currentGroup = (Integer) msg.obj;
            fragment.loadData(TestCenterFragment.currentGroup, msg.what == 10);
        }
    }
}
