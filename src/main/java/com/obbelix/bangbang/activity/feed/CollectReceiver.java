/*
 * Reloads the collection list for the subject held in the shared static
 * FeedCollectFragment.currentType whenever the registered broadcast arrives. A fragment that is
 * not added to its activity ignores the broadcast.
 */
package com.obbelix.bangbang.activity.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A changed or newly uploaded collect reloads the collection list's subject.
 */
class CollectReceiver extends BroadcastReceiver {

    private final FeedCollectFragment fragment;

    CollectReceiver(FeedCollectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.isAdded()) {
            fragment.loadCollects(FeedCollectFragment.currentType);
        }
    }
}
