/*
 * Tracks one live session picture upload. The task id joins UploadService's shared activeTaskIds
 * before the request and leaves it on either outcome. The outcome goes out as a broadcast that
 * carries the task id and the live order id, with the server's image address on success or the
 * local image path on failure.
 */
package com.obbelix.bangbang.service;

import android.content.Intent;

import com.obbelix.bangbang.comm.model.LiveImgUploadResult;
import com.obbelix.bangbang.http.ObbelixRequestListener;
import com.obbelix.bangbang.model.UploadImageTask;

/**
 * Hears the upload of a picture added to a live session and tells the session its address, or
 * that it failed.
 */
class LiveImageUploadListener extends ObbelixRequestListener {
    private final UploadService service;
    private final UploadImageTask task;
    private final String orderId;

    LiveImageUploadListener(UploadService service, UploadImageTask task, String orderId) {
        this.service = service;
        this.task = task;
        this.orderId = orderId;
    }

    @Override
    public void onPreExecute() {
        UploadService.activeTaskIds.add(task.getTaskId());
    }

    @Override
    public void onSuccess(Object result) {
        UploadService.activeTaskIds.remove(task.getTaskId());
        LiveImgUploadResult upload = (LiveImgUploadResult) result;
        // A null result, or one that the server marks unsuccessful, takes the failure path and
        // passes along the server's message when there is one, so the success broadcast only goes
        // out with a result the server accepted.
        if (upload == null || !upload.isSuccess()) {
            onFailure(upload == null ? null : upload.getMsg());
            return;
        }
        Intent intent = new Intent("com.obbelix.bangbang.broadcast.live_add_image_upload_success");
        intent.putExtra("upload_task_id", task.getTaskId());
        intent.putExtra("liveOrderId", orderId);
        intent.putExtra("img_url", upload.getImgUrl());
        service.sendBroadcast(intent);
    }

    @Override
    public void onFailure(String failureCase) {
        UploadService.activeTaskIds.remove(task.getTaskId());
        Intent intent = new Intent("com.obbelix.bangbang.broadcast.live_add_image_upload_faile");
        intent.putExtra("upload_task_id", task.getTaskId());
        intent.putExtra("liveOrderId", orderId);
        // On failure img_url holds the task's local file path, not a server address.
        intent.putExtra("img_url", task.getImagePath());
        service.sendBroadcast(intent);
    }
}
