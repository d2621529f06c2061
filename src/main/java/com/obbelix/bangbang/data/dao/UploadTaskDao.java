package com.obbelix.bangbang.data.dao;

import com.obbelix.bangbang.data.BeanCopier;
import com.obbelix.bangbang.db.UploadTaskDBHelper;
import com.obbelix.bangbang.model.UploadImageTask;

/**
 * The photo uploads that wait for an answer, kept by {@link UploadTaskDBHelper}, as the search
 * screen reads them.
 */
public class UploadTaskDao {
    private static final UploadTaskDao instance = new UploadTaskDao();

    public static UploadTaskDao getInstance() {
        return instance;
    }

    /** The upload of the task id; null when it has finished or never was. */
    public UploadImageTask getTask(String taskId) {
        return BeanCopier.copy(UploadTaskDBHelper.getInstance().find(taskId), UploadImageTask.class);
    }
}
