package com.obbelix.comm.web.core;

import com.yolanda.nohttp.b.DownloadListener;

/**
 * Hears how a download of ObbelixDownLoader goes, on the main thread.
 */
public abstract class ObbelixDownloadListener implements DownloadListener {

    private String url;
    private long total;

    public void setUrl(String url) {
        this.url = url;
    }

    public abstract void onStart();

    /** progress is the percentage done of total bytes (0 when the size is not known). */
    public abstract void onProgress(int progress, long total);

    public abstract void onDownloadError(String errorInfo);

    public abstract void onFinish(String filePath);

    public abstract void onCancel();

    @Override
    public void onStart(int what, boolean isResume, long beforeLength, long allCount) {
        total = allCount;
        onStart();
    }

    @Override
    public void onProgress(int what, int progress, long fileCount) {
        onProgress(progress, total);
    }

    @Override
    public void onDownloadError(int what, Exception exception) {
        onDownloadError(url + ": " + exception);
    }

    @Override
    public void onFinish(int what, String filePath) {
        onFinish(filePath);
    }

    @Override
    public void onCancel(int what) {
        onCancel();
    }
}
