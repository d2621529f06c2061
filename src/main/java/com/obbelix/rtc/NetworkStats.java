package com.obbelix.rtc;

import com.obbelix.bangbang.live.DrawEvent;

import java.util.LinkedList;

/**
 * One pen stroke of a call, as the engine reports it: type 0 draws a line from the start to the
 * end point on its page, type 1 only moves the pen. The engine gives points in thousandths of the
 * board's width and height; scale() turns them into the board's pixels once. Strokes are pooled:
 * the board recycles each one once it is drawn.
 */
public class NetworkStats {
    /** Board units across the width and the height. */
    public static final int BOARD_UNITS = 1000;
    private static final int POOL_SIZE = 256;
    private static final LinkedList<NetworkStats> pool = new LinkedList<NetworkStats>();

    public int page;
    public int type;
    public int color;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    private boolean scaled;

    private NetworkStats() {
    }

    /**
     * The engine's pen point: a pressed point of a pen (penType 0) continues the line from the
     * last one, as DrawEvent reads it.
     */
    public static NetworkStats of(int penType, int x, int y, int pressure, int tilt, int angle) {
        NetworkStats s;
        synchronized (pool) {
            s = pool.isEmpty() ? new NetworkStats() : pool.removeFirst();
        }
        DrawEvent e = DrawEvent.create(penType, x, y, pressure, tilt, angle);
        s.page = e.page;
        s.type = e.type;
        s.color = e.color;
        s.startX = (int) e.startX;
        s.startY = (int) e.startY;
        s.endX = (int) e.endX;
        s.endY = (int) e.endY;
        s.scaled = false;
        e.recycle();
        return s;
    }

    public boolean isScaled() {
        return scaled;
    }

    /** Turns board units into pixels of a board width by height. */
    public void scale(int width, int height) {
        startX = startX * width / BOARD_UNITS;
        endX = endX * width / BOARD_UNITS;
        startY = startY * height / BOARD_UNITS;
        endY = endY * height / BOARD_UNITS;
        scaled = true;
    }

    public void recycle() {
        synchronized (pool) {
            if (pool.size() < POOL_SIZE) {
                pool.add(this);
            }
        }
    }
}
