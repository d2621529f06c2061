package com.yolanda.nohttp.rest;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp): hears how a request of a queue goes.
 * Called on the main thread; what is the number the request was queued with.
 */
public interface e<T> {

    void onStart(int what);

    void onSucceed(int what, l<T> response);

    void onFailed(int what, l<T> response);

    void onFinish(int what);
}
