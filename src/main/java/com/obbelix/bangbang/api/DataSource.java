package com.obbelix.bangbang.api;

/**
 * What the login and register pages ask of the screen that holds them.
 */
public interface DataSource {

    /** Switches between the login page and the register page. */
    void switchPage();
}
