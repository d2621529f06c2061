/*
 * Runs activity.updateThemeStatuses on the given list in the background, passing checkUpdate
 * through. On the main thread it then stores the result as activity.themes, hides the loading view
 * and builds the rows.
 */
package com.obbelix.bangbang.activity.setting;

import android.view.View;

import com.obbelix.bangbang.model.Theme;
import com.obbelix.util.TaskRunner;

import java.util.List;

/**
 * Works out off the main thread which themes SettingThemeActivity has downloaded, applied or can
 * update, then shows their rows.
 */
class ThemeLoadTask extends TaskRunner<List<Theme>, Void, List<Theme>> {

    private final SettingThemeActivity activity;
    private final boolean checkUpdate;

    ThemeLoadTask(SettingThemeActivity activity, boolean checkUpdate) {
        this.activity = activity;
        this.checkUpdate = checkUpdate;
    }

    @Override
    protected List<Theme> doInBackground(List<Theme>... params) {
        // Only the first list passed to execute is used.
        return activity.updateThemeStatuses(params[0], checkUpdate);
    }

    @Override
    protected void onPostExecute(List<Theme> themes) {
        // A cancelled task or a finishing page leaves both the views and activity.themes
        // untouched.
        if (isCancelled() || activity.isPageFinishing()) {
            return;
        }
        activity.themes = themes;
        activity.loadingView.setVisibility(View.GONE);
        activity.buildThemeViews(themes);
    }
}
