package com.yolanda.nohttp.error;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp). The server answered with an HTTP error status.
 */
public class ServerError extends Exception {

    public ServerError(String message, Throwable cause) {
        super(message, cause);
    }
}
