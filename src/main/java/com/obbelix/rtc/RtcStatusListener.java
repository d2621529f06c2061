package com.obbelix.rtc;

/**
 * The board that takes the teacher's pen strokes from a call.
 */
public interface RtcStatusListener {

    /**
     * Takes one stroke; the board recycles it once drawn. Returns 0.
     */
    int addPenStroke(NetworkStats stroke);
}
