package com.obbelix.bangbang.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Knows where the QR code scanner's framing square lies on the screen: centred, five eighths of
 * the shorter side of the screen wide, a little above the middle.
 */
public class CameraManager {
    private final Context context;
    private Rect framingRect;

    public CameraManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            if (width <= 0 || height <= 0) {
                return null;
            }
            int side = Math.min(width, height) * 5 / 8;
            int left = (width - side) / 2;
            int top = (height - side) * 2 / 5;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }
}
