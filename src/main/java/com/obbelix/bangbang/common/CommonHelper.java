package com.obbelix.bangbang.common;

/**
 * Holds the callback type that a camera session's result is handed on with.
 */
public class CommonHelper {

    /** Told of a camera session's result; the session's handler decides what it hears. */
    public interface Callback {
    }
}
