/*
 * Opens SettingThemeThumbActivity when the picture in a theme row is tapped, passing the theme's
 * screenshot URLs in the "thumbnail_url_strings" extra.
 */
package com.obbelix.bangbang.activity.setting;

import android.content.Intent;
import android.view.View;

import com.obbelix.bangbang.model.Theme;

/**
 * A tap on a theme's picture in SettingThemeActivity shows the theme's screenshots.
 */
class ThemeIconListener implements View.OnClickListener {

    private final SettingThemeActivity activity;
    private final Theme theme;

    ThemeIconListener(SettingThemeActivity activity, Theme theme) {
        this.activity = activity;
        this.theme = theme;
    }

    @Override
    public void onClick(View v) {
        // A theme whose screenshot array is null or empty ignores the tap, so no empty viewer
        // opens.
        if (theme.getThumbnails() == null || theme.getThumbnails().length == 0) {
            return;
        }
        Intent intent = new Intent(activity, SettingThemeThumbActivity.class);
        intent.putExtra("thumbnail_url_strings", theme.getThumbnails());
        activity.startActivity(intent);
    }
}
