package com.obbelix.bangbang.data.manager;

import com.obbelix.bangbang.common.ImageUploadManager;
import com.obbelix.bangbang.data.BeanCopier;
import com.obbelix.bangbang.db.UploadTaskDBHelper;
import com.obbelix.bangbang.model.UploadImageTask;
import com.obbelix.comm.ObbelixApplication;

/**
 * Queues a photo of a question: the task is kept until its upload has answered, and the upload
 * starts at once; {@link ImageUploadManager} does it.
 */
public class UploadManager {
    private static final UploadManager instance = new UploadManager();

    public static UploadManager getInstance() {
        return instance;
    }

    public void addTask(UploadImageTask task) {
        com.obbelix.bangbang.comm.model.UploadImageTask queued =
                BeanCopier.copy(task, com.obbelix.bangbang.comm.model.UploadImageTask.class);
        UploadTaskDBHelper.getInstance().save(queued);
        ImageUploadManager.uploadSearchImage(ObbelixApplication.getInstance(), queued);
    }
}
