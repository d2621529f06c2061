package com.obbelix.bangbang.api;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Turns the device's orientation into the angle that a page fixed in one orientation turns its
 * controls by (0, 90, 180 or -90 degrees) and tells the callback when that angle changes.
 */
public class OrientationHelper extends OrientationEventListener {

    public interface Callback {
        /** The controls' angle goes from one value to another; true when the page turned. */
        boolean onOrientationChanged(int orientation, int rotation);
    }

    private Callback callback;
    private int rotation = 0;

    public OrientationHelper(Context context, int rate) {
        super(context, rate);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getRotation() {
        return rotation;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        int quarter = ((orientation + 45) / 90) % 4;
        int newRotation = quarter == 0 ? 0 : quarter == 1 ? -90 : quarter == 2 ? 180 : 90;
        if (newRotation != rotation && callback != null
                && callback.onOrientationChanged(rotation, newRotation)) {
            rotation = newRotation;
        }
    }
}
