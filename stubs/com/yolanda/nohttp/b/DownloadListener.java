package com.yolanda.nohttp.b;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp): hears how a download goes. Called on
 * the main thread; what is the number the download was queued with.
 */
public interface DownloadListener {

    void onDownloadError(int what, Exception exception);

    /** isResume: a partial file is continued from beforeLength; allCount is the full size or 0. */
    void onStart(int what, boolean isResume, long beforeLength, long allCount);

    /** progress is the percentage done, fileCount the bytes on disk so far. */
    void onProgress(int what, int progress, long fileCount);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
