package com.obbelix.bangbang.data.manager;

import com.obbelix.bangbang.model.UploadImageTask;

/**
 * Queues a photo of a question; see {@link UploadManager}.
 */
public class UploadTaskManager {
    private static final UploadTaskManager instance = new UploadTaskManager();

    public static UploadTaskManager getInstance() {
        return instance;
    }

    public void addTask(UploadImageTask task) {
        UploadManager.getInstance().addTask(task);
    }
}
