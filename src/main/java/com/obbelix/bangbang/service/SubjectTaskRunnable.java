/*
 * Loads the stored question kept under the task's id, sets the chosen subject and saves it back
 * under that same id. A missing question or a null subject leaves the store untouched, and no
 * broadcast is sent.
 */
package com.obbelix.bangbang.service;

import com.obbelix.bangbang.db.dao.FeedDetailDao;
import com.obbelix.bangbang.model.FeedDetail;
import com.obbelix.bangbang.model.UploadImageTask;

/**
 * Gives the kept question of the task the subject that the user chose for it.
 */
class SubjectTaskRunnable implements Runnable {
    private final UploadImageTask task;
    private final String subject;

    SubjectTaskRunnable(UploadService service, UploadImageTask task, String subject) {
        this.task = task;
        this.subject = subject;
    }

    @Override
    public void run() {
        // The question is keyed by the task id here, not by a separate feed id.
        FeedDetail detail = FeedDetailDao.getInstance().getFeedDetail(task.getTaskId());
        if (detail != null && subject != null) {
            detail.setSubject(subject);
            FeedDetailDao.getInstance().updateFeedDetail(task.getTaskId(), detail);
        }
    }
}
