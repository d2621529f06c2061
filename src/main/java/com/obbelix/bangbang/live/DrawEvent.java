package com.obbelix.bangbang.live;

import java.util.LinkedList;

/**
 * One segment of the teacher's pen on the board, in board coordinates: type 0 draws a line from
 * the start to the end point on its page, type 1 only moves the pen. While the pen presses, each
 * point continues the line from the last one. Events are pooled: the board recycles each one once
 * it is drawn.
 */
public class DrawEvent {
    public static final int TYPE_DRAW = 0;
    public static final int TYPE_MOVE = 1;
    private static final int PEN_COLOR = 0xFF000000;
    private static final int POOL_SIZE = 512;
    private static final LinkedList<DrawEvent> pool = new LinkedList<DrawEvent>();
    private static float lastX;
    private static float lastY;
    private static boolean pressed;

    public int page;
    public int type;
    public int color;
    public float startX;
    public float startY;
    public float endX;
    public float endY;

    private DrawEvent() {
    }

    /**
     * A pressed point of a pen (penType 0) draws; a point without pressure, or of another pen
     * type, moves the pen. Tilt and angle do not change the line.
     */
    public static DrawEvent create(int penType, int x, int y, int pressure, int tilt, int angle) {
        DrawEvent e;
        synchronized (pool) {
            e = pool.isEmpty() ? new DrawEvent() : pool.removeFirst();
        }
        boolean draw = penType == TYPE_DRAW && pressure > 0;
        e.type = draw ? TYPE_DRAW : TYPE_MOVE;
        e.page = 0;
        e.color = PEN_COLOR;
        e.startX = draw && pressed ? lastX : x;
        e.startY = draw && pressed ? lastY : y;
        e.endX = x;
        e.endY = y;
        lastX = x;
        lastY = y;
        pressed = draw;
        return e;
    }

    public void recycle() {
        synchronized (pool) {
            if (pool.size() < POOL_SIZE) {
                pool.add(this);
            }
        }
    }
}
