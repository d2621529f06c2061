package com.testin.agent;

/**
 * Stand-in for the Testin crash-report SDK, which no registry serves: crash reports go nowhere,
 * so the user info they would carry is dropped.
 */
public class TestinAgent {

    public static void setUserInfo(String info) {
    }
}
