package com.obbelix.bangbang.service;

import android.content.Intent;

import com.obbelix.bangbang.http.ObbelixRequestListener;
import com.obbelix.bangbang.model.FeedSearchResult;
import com.obbelix.bangbang.model.UploadImageTask;

/**
 * Hears the upload of a question's photo: the task counts as uploading until the search answers,
 * whose result the service stores; a failed upload is broadcast.
 */
class FeedSearchListener extends ObbelixRequestListener {
    private final UploadService service;
    private final UploadImageTask task;

    FeedSearchListener(UploadService service, UploadImageTask task) {
        this.service = service;
        this.task = task;
    }

    @Override
    public void onPreExecute() {
        UploadService.activeTaskIds.add(task.getTaskId());
    }

    @Override
    public void onSuccess(Object result) {
        UploadService.activeTaskIds.remove(task.getTaskId());
        service.onFeedSearchResult(task.getTaskId(), (FeedSearchResult) result);
    }

    @Override
    public void onFailure(String failureCase) {
        UploadService.activeTaskIds.remove(task.getTaskId());
        Intent intent = new Intent("com.obbelix.bangbang.broadcast.feed_upload_faile");
        intent.putExtra("upload_task_id", task.getTaskId());
        intent.putExtra("upload_error_msg", failureCase);
        service.sendBroadcast(intent);
    }
}
