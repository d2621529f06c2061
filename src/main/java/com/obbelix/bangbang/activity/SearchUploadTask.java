package com.obbelix.bangbang.activity;

import android.content.Intent;

import com.obbelix.bangbang.activity.feed.FeedSearchActivity;

/**
 * Searches the photos that another app hands to CommonInvokerActivity: each one is queued for
 * upload as a search, the search page opens on the last one and the invoker closes.
 */
public class SearchUploadTask {
    private final CommonInvokerActivity activity;

    public SearchUploadTask(CommonInvokerActivity activity) {
        this.activity = activity;
    }

    public void upload(String[] imagePaths) {
        String feedId = null;
        for (String imagePath : imagePaths) {
            feedId = activity.submitUpload(imagePath);
        }
        if (feedId != null) {
            Intent intent = new Intent(activity, FeedSearchActivity.class);
            intent.putExtra("feed_id", feedId);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
