package com.yolanda.nohttp.error;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp). The request has no URL, or one that can't be parsed.
 */
public class URLError extends Exception {

    public URLError(String message, Throwable cause) {
        super(message, cause);
    }
}
