package com.yolanda.nohttp.error;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp). The connection or the read timed out.
 */
public class TimeoutError extends Exception {

    public TimeoutError(String message, Throwable cause) {
        super(message, cause);
    }
}
