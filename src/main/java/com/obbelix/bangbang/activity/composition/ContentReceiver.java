/*
 * Any broadcast sends message 2 to the fragment's handler. The handler rereads both clip lists
 * from ClipManager when it runs, not inside onReceive.
 */
package com.obbelix.bangbang.activity.composition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The clips changed elsewhere: ClipsListFragment reads them again.
 */
class ContentReceiver extends BroadcastReceiver {
    private final ClipsListFragment fragment;

    ContentReceiver(ClipsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.handler.sendEmptyMessage(2);
    }
}
