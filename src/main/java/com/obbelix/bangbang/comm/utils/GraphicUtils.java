package com.obbelix.bangbang.comm.utils;

import com.obbelix.bangbang.util.GeometryUtils;

/**
 * GeometryUtils' distance under the name the image overlays use.
 */
public class GraphicUtils {

    public static float dst(float x1, float y1, float x2, float y2) {
        return GeometryUtils.distance(x1, y1, x2, y2);
    }
}
