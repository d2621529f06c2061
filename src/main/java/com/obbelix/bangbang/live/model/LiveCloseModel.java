package com.obbelix.bangbang.live.model;

/**
 * Why a session was closed from outside the screen (signed in elsewhere, server gone, connection
 * lost for good).
 */
public class LiveCloseModel {
    private final String message;

    public LiveCloseModel(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
