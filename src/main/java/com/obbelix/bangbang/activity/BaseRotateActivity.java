package com.obbelix.bangbang.activity;

import com.obbelix.bangbang.api.OrientationHelper;

/**
 * BaseActivity that follows the rotation of the device while it is shown, for pages fixed in one
 * orientation that turn their controls instead.
 */
public class BaseRotateActivity extends BaseActivity implements OrientationHelper.Callback {
    private OrientationHelper orientationHelper;

    @Override
    protected void onResume() {
        super.onResume();
        if (orientationHelper == null) {
            orientationHelper = new OrientationHelper(this, 3);
            orientationHelper.setCallback(this);
        }
        if (orientationHelper.canDetectOrientation()) {
            orientationHelper.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (orientationHelper != null) {
            orientationHelper.disable();
        }
    }

    /**
     * The device turned from one rotation to another; true when the page turned with it.
     */
    @Override
    public boolean onOrientationChanged(int orientation, int rotation) {
        return false;
    }
}
