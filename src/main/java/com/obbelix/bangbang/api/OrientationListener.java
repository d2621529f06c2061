package com.obbelix.bangbang.api;

import android.content.Context;

/**
 * OrientationHelper under the name the rotating camera page uses.
 */
public class OrientationListener extends OrientationHelper {

    public interface OnRotateListener extends OrientationHelper.Callback {
    }

    public OrientationListener(Context context, int rate) {
        super(context, rate);
    }

    public void setOnRotateListener(OnRotateListener listener) {
        setCallback(listener);
    }
}
