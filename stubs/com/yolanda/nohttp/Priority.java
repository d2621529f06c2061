package com.yolanda.nohttp;

/**
 * Part of the NoHttp stand-in (stubs/com/yolanda/nohttp): a queue runs waiting requests of a
 * higher priority first; LOW ones wait behind DEFAULT ones.
 */
public enum Priority {
    DEFAULT,
    LOW
}
