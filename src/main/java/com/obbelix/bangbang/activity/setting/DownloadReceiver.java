/*
 * Matches each download broadcast to a theme by comparing its EXTRA_URL with the task id that
 * ThemeButtonListener set to the theme's address. A DOWNLOADING broadcast moves the progress ring
 * of every row tagged with that theme. A STOPED one clears the task id, toasts on failure and
 * calls loadThemes to work out the statuses and rows again.
 */
package com.obbelix.bangbang.activity.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obbelix.bangbang.R;
import com.obbelix.bangbang.model.Theme;
import com.obbelix.bangbang.utils.DownloadHandler;
import com.obbelix.bangbang.views.CircleProgressBar;
import com.obbelix.util.ToastUtil;

/**
 * Follows the theme downloads of SettingThemeActivity: progress goes to the row of the theme
 * whose download it is; when one stops, the themes' states are worked out again.
 */
class DownloadReceiver extends BroadcastReceiver {

    private final SettingThemeActivity activity;

    DownloadReceiver(SettingThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra(DownloadHandler.EXTRA_URL);
        // Broadcasts that arrive before the theme list has loaded, or that carry no URL, are
        // dropped.
        if (activity.themes == null || url == null) {
            return;
        }
        for (Theme theme : activity.themes) {
            if (!url.equals(theme.getDownloadTaskId())) {
                continue;
            }
            if (DownloadHandler.ACTION_DOWNLOADING.equals(intent.getAction())) {
                for (View item : activity.themeViews) {
                    // Rows are found by identity, so the row's tag must be the very same Theme
                    // object that is held in activity.themes.
                    if (item.getTag() == theme) {
                        ((CircleProgressBar) item.findViewById(R.id.skin_theme_item_progressbar))
                                .setProgress(intent.getIntExtra(DownloadHandler.EXTRA_PROGRESS, 0));
                    }
                }
            } else if (DownloadHandler.ACTION_STOPED.equals(intent.getAction())) {
                // With the id cleared, later broadcasts for this URL no longer match this theme.
                theme.setDownloadTaskId(null);
                if (!intent.getBooleanExtra(DownloadHandler.EXTRA_SUCCESS, false)) {
                    ToastUtil.showToast(context, "主题下载失败");
                }
                activity.loadThemes(activity.themes, true);
            }
        }
    }
}
