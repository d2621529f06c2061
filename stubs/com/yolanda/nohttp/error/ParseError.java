package com.yolanda.nohttp.error;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp). The response body could not be turned into the request's result.
 */
public class ParseError extends Exception {

    public ParseError(String message, Throwable cause) {
        super(message, cause);
    }
}
