package com.obbelix.bangbang.activity.main;

import com.obbelix.bangbang.skin.SkinResourceManager;

/**
 * Hears whether the special theme in force changed when the home tab opens; the main screen then
 * reloads its tab bar values for it.
 */
class HomeDataListener extends SkinResourceManager.ThemeListener {

    private final ObbelixMainActivity activity;

    HomeDataListener(ObbelixMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onApplied() {
        if (!activity.isFinishing()) {
            activity.applySkin();
        }
    }

    @Override
    public void onFailed() {
    }
}
