/*
 * Handles three broadcasts for the search result screen. A delete closes the screen when its
 * feed_id matches activity.feedId. Search-success and upload-failure broadcasts count only when
 * upload_task_id equals activity.uploadFeedId, the upload this screen is waiting on.
 */
package com.obbelix.bangbang.activity.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.db.dao.FeedDetailDao;
import com.obbelix.bangbang.model.FeedDetail;

/**
 * What happens to the photo on screen elsewhere: its search has answered (the stored feed is
 * shown), its upload failed (the button offers to upload again), or it was deleted (the screen
 * closes).
 */
class FeedActionReceiver extends BroadcastReceiver {

    private final FeedSearchActivity activity;

    FeedActionReceiver(FeedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String taskId = intent.getStringExtra("upload_task_id");
        // A delete is matched by feed id and needs no upload task id, so it is checked before the
        // task filter.
        if ("com.obbelix.bangbang.broadcast.feed_delete".equals(action)) {
            if (activity.feedId != null && activity.feedId.equals(intent.getStringExtra("feed_id"))) {
                activity.finish();
            }
        } else if (taskId == null || !taskId.equals(activity.uploadFeedId)) {
            return;
        } else if ("com.obbelix.bangbang.broadcast.feed_search_success".equals(action)) {
            // Lookup order: upload_new_id, then feed_id, then the task id itself. For example,
            // with no upload_new_id and a feed_id of "f1", f1 is looked up, and the task id is
            // tried if that finds nothing.
            String fid = intent.getStringExtra("upload_new_id");
            if (fid == null) {
                fid = intent.getStringExtra("feed_id");
            }
            FeedDetail detail = FeedDetailDao.getInstance().getFeedDetail(fid == null ? taskId : fid);
            if (detail == null) {
                detail = FeedDetailDao.getInstance().getFeedDetail(taskId);
            }
            if (detail != null) {
                // Clearing uploadFeedId makes later broadcasts for this task fall through. feedId
                // takes the stored fid, so a later delete of that feed closes the screen.
                activity.uploadFeedId = null;
                activity.feedId = detail.getFid();
                activity.showDetail(detail, true);
            }
        } else if ("com.obbelix.bangbang.broadcast.feed_upload_faile".equals(action)) {
            if (activity.loadingView != null) {
                activity.loadingView.hide();
            }
            activity.setTitleText(activity.getString(R.string.feed_upload_fail));
            // Hides the live area and the research icon, and shows the research row, now offering
            // to upload again, together with the bottom bar.
            activity.liveLayout.setVisibility(View.GONE);
            activity.researchIcon.setVisibility(View.GONE);
            activity.researchText.setText(R.string.feed_reset_to_upload);
            activity.researchLayout.setVisibility(View.VISIBLE);
            activity.bottomLayout.setVisibility(View.VISIBLE);
        }
    }
}
