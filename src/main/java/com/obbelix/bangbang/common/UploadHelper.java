package com.obbelix.bangbang.common;

import com.obbelix.bangbang.data.BeanCopier;
import com.obbelix.bangbang.model.UploadImageTask;
import com.obbelix.comm.ObbelixApplication;

/**
 * Uploads a kept photo of a question again; {@link ImageUploadManager} searches with it and
 * reports the answer.
 */
public class UploadHelper {

    public static void upload(UploadImageTask task) {
        ImageUploadManager.uploadSearchImage(ObbelixApplication.getInstance(),
                BeanCopier.copy(task, com.obbelix.bangbang.comm.model.UploadImageTask.class));
    }
}
