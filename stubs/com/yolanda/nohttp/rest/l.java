package com.yolanda.nohttp.rest;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp): the outcome of a request, its parsed
 * result or the exception that stopped it.
 */
public class l<T> {

    private final T result;
    private final Exception exception;

    public l(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** The parsed result. */
    public T b() {
        return result;
    }

    /** The exception that stopped the request, or null. */
    public Exception c() {
        return exception;
    }
}
