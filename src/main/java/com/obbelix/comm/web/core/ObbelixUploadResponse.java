/*
 * Adds upload progress, error and cancel callbacks from interface n to ObbelixResponse, again
 * dropping the what code.
 */
package com.obbelix.comm.web.core;

import com.yolanda.nohttp.n;

public abstract class ObbelixUploadResponse<T> extends ObbelixResponse<T> implements n {

    @Override
    public void onProgress(int what, int progress) {
        onProgress(progress);
    }

    public abstract void onProgress(int progress);

    @Override
    public void onError(int what, Exception exception) {
        // The exception is discarded, so subclasses receive a null description here.
        onExcepetion(null);
    }

    /**
     * cancel.
     */
    public abstract void onCancle();

    @Override
    public void onCancel(int what) {
        onCancle();
    }
}
