package com.obbelix.bangbang.live;

/**
 * The board that a live session plays into: it starts and stops with the session, takes the
 * teacher's pen events and tells the engine its size.
 */
public interface AudioConfig {

    void start();

    void stop();

    int getPlayState();

    /**
     * Takes one pen event; returns 0.
     */
    int onEvent(DrawEvent e);

    int getBoardWidth();

    int getBoardHeight();
}
