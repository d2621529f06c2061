package com.obbelix.bangbang.service;

import com.obbelix.bangbang.http.ObbelixRequestListener;
import com.obbelix.comm.BBLog;

/**
 * Hears the report that an upload starts; the upload goes on whatever it answers.
 */
class ReportUploadListener extends ObbelixRequestListener {
    private final UploadService service;

    ReportUploadListener(UploadService service) {
        this.service = service;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onFailure(String failureCase) {
        BBLog.w(service.getClass().getSimpleName(), "upload report failed: " + failureCase);
    }
}
