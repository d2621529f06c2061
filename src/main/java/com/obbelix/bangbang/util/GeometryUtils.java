package com.obbelix.bangbang.util;

/**
 * Plane geometry for touch handling.
 */
public class GeometryUtils {

    /** Distance between (x1, y1) and (x2, y2). */
    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
