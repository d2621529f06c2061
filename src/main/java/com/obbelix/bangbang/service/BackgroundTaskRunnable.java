package com.obbelix.bangbang.service;

import com.obbelix.bangbang.model.UploadImageTask;

/**
 * A task with no address to upload to: its picture is kept in the cache under the task's id.
 */
class BackgroundTaskRunnable implements Runnable {
    private final UploadImageTask task;

    BackgroundTaskRunnable(UploadService service, UploadImageTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.getImagePath() != null) {
            UploadService.moveToStorage(task.getImagePath(), task.getTaskId());
        }
    }
}
