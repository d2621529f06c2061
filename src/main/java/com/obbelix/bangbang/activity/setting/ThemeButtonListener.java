/*
 * Acts on a theme row's button according to the theme's current ThemeStatus. For NONE or UPDATE it
 * marks the theme DOWNLOADING, turns the row into a disabled progress view and starts the
 * download. For DOWNLOADED it saves the theme id as the app skin, reloads SkinManager, reskins the
 * screen and rebuilds the rows. Any other state does nothing.
 */
package com.obbelix.bangbang.activity.setting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.model.Theme;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.utils.DownloadHandler;
import com.obbelix.bangbang.views.CircleProgressBar;

import java.io.File;
import java.util.List;

/**
 * The button of a theme row in SettingThemeActivity: a theme not downloaded, or with a newer
 * version, is downloaded into the skin folder (files/skin/&lt;id&gt;/&lt;version&gt;.skin) that
 * SkinManager reads; a downloaded one becomes the app's skin.
 */
class ThemeButtonListener implements View.OnClickListener {

    private final SettingThemeActivity activity;
    private final Theme theme;
    private final CircleProgressBar progress;
    private final View maskView;
    private final Button opt;
    private final List<Theme> themes;

    ThemeButtonListener(SettingThemeActivity activity, Theme theme, CircleProgressBar progress,
                        View maskView, Button opt, TextView status, List<Theme> themes) {
        this.activity = activity;
        this.theme = theme;
        this.progress = progress;
        this.maskView = maskView;
        this.opt = opt;
        this.themes = themes;
    }

    @Override
    public void onClick(View v) {
        Theme.ThemeStatus state = theme.getThemeStatus();
        if (state == Theme.ThemeStatus.NONE || state == Theme.ThemeStatus.UPDATE) {
            File dir = new File(activity.getFilesDir(), "skin/" + theme.getId());
            // mkdirs also creates a missing skin parent folder, and it does nothing when the
            // folder already exists.
            dir.mkdirs();
            theme.setThemeStatus(Theme.ThemeStatus.DOWNLOADING);
            // DownloadReceiver matches broadcasts to this theme by comparing their EXTRA_URL with
            // this id.
            theme.setDownloadTaskId(theme.getAddress());
            opt.setText("取消");
            opt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            opt.setEnabled(false);
            maskView.setVisibility(View.VISIBLE);
            progress.setProgress(0);
            progress.setVisibility(View.VISIBLE);
            // The file is named after the version; for example, version 3 of theme 12 goes to
            // skin/12/3.skin under the app's files folder, so an update lands beside the older
            // file.
            DownloadHandler.download(theme.getAddress(),
                    new File(dir, theme.getVersion() + ".skin").getPath(), false);
        } else if (state == Theme.ThemeStatus.DOWNLOADED) {
            ObbelixSetting.saveAppSkinTheme(theme.getId());
            SkinManager.getInstance(activity.getApplicationContext()).reload();
            activity.applySkin();
            // Rebuilding the rows lets the newly applied theme show its new state.
            activity.loadThemes(themes, true);
        }
    }
}
