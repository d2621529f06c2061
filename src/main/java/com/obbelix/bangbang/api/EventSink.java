package com.obbelix.bangbang.api;

/**
 * Receives the login that a user page submits.
 */
public interface EventSink {

    void login(String userName, String password, boolean isFirstBuyCoin);
}
