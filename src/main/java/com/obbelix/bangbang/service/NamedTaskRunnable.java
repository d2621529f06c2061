/*
 * Looks up the kept question by feedId in FeedDetailDao, replaces its text with the user's content
 * and writes it back, then broadcasts feed_search_success with the task id and feed id. When
 * feedId is null or no stored question has that id, nothing is changed and nothing is broadcast.
 */
package com.obbelix.bangbang.service;

import android.content.Intent;

import com.obbelix.bangbang.db.dao.FeedDetailDao;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.bangbang.model.UploadImageTask;

/**
 * Gives a kept question the text that the user wrote for it.
 */
class NamedTaskRunnable implements Runnable {
    private final UploadService service;
    private final UploadImageTask task;
    private final String content;
    private final String feedId;

    NamedTaskRunnable(UploadService service, UploadImageTask task, String content, String feedId) {
        this.service = service;
        this.task = task;
        this.content = content;
        this.feedId = feedId;
    }

    @Override
    public void run() {
        FeedDetail detail = feedId == null ? null : FeedDetailDao.getInstance().getFeedDetail(feedId);
        if (detail != null) {
            detail.setText(content);
            FeedDetailDao.getInstance().updateFeedDetail(feedId, detail);
            // The broadcast goes out only after the update, so a receiver that reads the store
            // sees the new text.
            Intent intent = new Intent("com.obbelix.bangbang.broadcast.feed_search_success");
            intent.putExtra("upload_task_id", task.getTaskId());
            intent.putExtra("feed_id", feedId);
            service.sendBroadcast(intent);
        }
    }
}
