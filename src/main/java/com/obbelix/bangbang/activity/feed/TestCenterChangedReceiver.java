/*
 * On any broadcast it receives, reloads the knowledge point list for the group in the static
 * TestCenterFragment.currentGroup, passing false, as a user's switch of subject does.
 */
package com.obbelix.bangbang.activity.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A knowledge point collected or removed elsewhere reloads the list's subject.
 */
class TestCenterChangedReceiver extends BroadcastReceiver {

    private final TestCenterFragment fragment;

    TestCenterChangedReceiver(TestCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skips the reload once the fragment is no longer added to its activity.
        if (fragment.isAdded()) {
            fragment.loadData(TestCenterFragment.currentGroup, false);
        }
    }
}
