package com.yolanda.nohttp.error;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp). The host name of the URL could not be resolved.
 */
public class UnKnownHostError extends Exception {

    public UnKnownHostError(String message, Throwable cause) {
        super(message, cause);
    }
}
