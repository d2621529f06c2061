package com.yolanda.nohttp;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp): hears how the files of a multipart
 * request are sent. Called on the main thread.
 */
public interface n {

    /** progress is the percentage (0-100) of the file bytes sent so far. */
    void onProgress(int what, int progress);

    /** A file of the request could not be read; the request is not sent. */
    void onError(int what, Exception exception);

    /** The request was cancelled before its answer was handed on. */
    void onCancel(int what);
}
