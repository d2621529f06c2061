package com.obbelix.bangbang.activity.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the stored searches in the list: a deleted search reloads the list, any other change
 * updates or adds its row.
 */
class ListReceiver extends BroadcastReceiver {

    private final FeedListFragment fragment;

    ListReceiver(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!fragment.isAdded()) {
            return;
        }
        if ("com.obbelix.bangbang.broadcast.feed_delete".equals(intent.getAction())) {
            fragment.refreshList();
            return;
        }
        String fid = intent.getStringExtra("upload_new_id");
        if (fid == null) {
            fid = intent.getStringExtra("feed_id");
        }
        if (fid == null) {
            fid = intent.getStringExtra("upload_task_id");
        }
        fragment.updateFeed(fid);
    }
}
