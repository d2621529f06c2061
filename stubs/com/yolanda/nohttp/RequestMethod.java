package com.yolanda.nohttp;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp): the HTTP method of a request.
 */
public enum RequestMethod {
    GET,
    POST
}
