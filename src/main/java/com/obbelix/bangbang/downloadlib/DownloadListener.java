package com.obbelix.bangbang.downloadlib;

/**
 * Hears, on the main thread, the download whose key setDownloadKey gives it.
 */
public abstract class DownloadListener {

    /** length is the full size (0 if not known), current the bytes already there. */
    protected abstract void onStart(String key, long length, long current);

    protected abstract void onFinished();

    protected abstract void onFailure(int error, String errorMessage);

    public void setDownloadKey(String key) {
        DownloadManager.setListener(key, this);
    }
}
