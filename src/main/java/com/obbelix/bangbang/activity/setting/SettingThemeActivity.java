/*
 * Lists the online skin themes as cards split across two columns, and lets the user download,
 * update or apply each one. onCreate registers a download-progress receiver and sends the
 * theme-list request, whose response goes to a callback that holds this activity. loadThemes runs
 * a background task; updateThemeStatuses gives each theme a status from its local version and the
 * current skin. buildThemeViews inflates one card per theme and styles it with the drawables and
 * colors that applySkin captured from the active skin. applySkin also rebuilds the cards, so a
 * skin change restyles them.
 */
package com.obbelix.bangbang.activity.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbelix.comm.StringUtils;
import com.obbelix.util.TaskRunner;
import com.obbelix.bangbang.R;
import com.obbelix.bangbang.activity.BaseActivity3;
import com.obbelix.bangbang.skin.ConfigStore;
import com.obbelix.bangbang.skin.SkinManager;
import com.obbelix.bangbang.common.AccountUtil;
import com.obbelix.bangbang.common.PrefsUtil;
import com.obbelix.bangbang.common.StatisticsUtil;
import com.obbelix.bangbang.api.ApiUrls;
import com.obbelix.bangbang.net.ApiRequest;
import com.obbelix.bangbang.net.RequestManager;
import com.obbelix.bangbang.model.Theme;
import com.obbelix.bangbang.model.ThemeListBean;
import com.obbelix.bangbang.views.BeatLoadingView;
import com.obbelix.bangbang.views.CircleProgressBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 皮肤主题Activity
 * <p/>
 * 显示在线皮肤列表
 */
public class SettingThemeActivity extends BaseActivity3 implements
        View.OnClickListener {

    public static final String TAG = SettingThemeActivity.class.getSimpleName();

    /**
     * Kept as ConstantState so buildThemeViews can give every card its own Drawable through
     * newDrawable(). Each stays null until applySkin finds its attribute; while null, cards keep
     * their layout backgrounds.
     */
    private Drawable.ConstantState itemBackgroundState;
    private Drawable.ConstantState buttonBackgroundState;
    private Drawable.ConstantState newTipBackgroundState;
    /**
     * These colors stay 0 (fully transparent) until applySkin sets them, yet buildThemeViews
     * always applies them.
     */
    private int buttonTextColor;
    private int titleTextColor;
    private int hintTextColor;
    private int gridItemBackgroundColor;

    /**
     * Package-private; applySkin rebuilds the cards from this list.
     */
    List<Theme> themes;

    BeatLoadingView loadingView;

    /**
     * Maps a theme name to the "(size)" label shown on its download button. Themes with the same
     * name share one entry, and the later one wins.
     */
    Map<String, String> themeLabels = new HashMap<String, String>();
    LinearLayout firstColumn;
    private LinearLayout secondColumn;
    /**
     * Holds at most one running load; loadThemes cancels the old task before it replaces it.
     */
    private TaskRunner<List<Theme>, Void, List<Theme>> loadTask = null;
    /**
     * Reused across builds and cleared at the start of each one, so it holds only the cards from
     * the latest build.
     */
    Vector<View> themeViews = new Vector<View>();

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for the download stopped and downloading broadcasts so the cards can follow
        // download progress.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbelix.bangbang.broadcast.download.stoped");
        filter.addAction("com.obbelix.bangbang.broadcast.download.downloading");
        registerReceiver(downloadReceiver, filter);
        setContentView(R.layout.activity_setting_theme);
        firstColumn = (LinearLayout) findViewById(R.id.skin_setting_theme_linearlayout1);
        secondColumn = (LinearLayout) findViewById(R.id.skin_setting_theme_linearlayout2);
        loadingView = (BeatLoadingView) findViewById(R.id.skin_settting_theme_loading);
        // Asynchronous; the cards appear only once the response reaches ThemeListCallback.
        loadThemeList();
        // Clears the settings tab red-dot flag, then broadcasts so the tab bar redraws without the
        // dot.
        AccountUtil.setTabRedPoint(false);
        sendBroadcast(new Intent("com.obbelix.bangbang.broadcast.setting_tabbar_red_point"));
        StatisticsUtil.onEvent(this, "100157", null);
        SkinManager.getInstance(getApplicationContext()).reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }

    /**
     * Synchronized so two builds can't interleave on the shared themeViews. With a null or empty
     * list nothing is rebuilt, and the previous cards are returned unchanged.
     */
    synchronized List<View> buildThemeViews(List<Theme> themes) {
        if (themes != null && themes.size() > 0 && themeViews != null) {
            // Columns may have been hidden; show both again before filling them.
            if (firstColumn.getVisibility() == View.GONE
                    || secondColumn.getVisibility() == View.GONE) {
                firstColumn.setVisibility(View.VISIBLE);
                secondColumn.setVisibility(View.VISIBLE);
            }
            themeViews.clear();
            for (final Theme theme : themes) {
                // Inflated with no parent, so the card gets layout params only when it is added to
                // a column.
                View item = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.view_setting_theme_item2, null);
                ImageView icon = (ImageView) item.findViewById(R.id.skin_theme_item_icon);
                TextView title = (TextView) item.findViewById(R.id.skin_theme_item_title);
                LinearLayout gridLayout = (LinearLayout) item
                        .findViewById(R.id.skin_setting_theme_gridview_layout);
                final Button opt = (Button) item.findViewById(R.id.skin_theme_item_opt);
                final TextView status = (TextView) item.findViewById(R.id.skin_theme_item_status);
                CircleProgressBar progress = (CircleProgressBar) item
                        .findViewById(R.id.skin_theme_item_progressbar);
                View maskView = item.findViewById(R.id.theme_download_mask);
                ImageView newTip = (ImageView) item.findViewById(R.id.skin_theme_tip_new);

                // The tag lets other code find the Theme behind a card.
                item.setTag(theme);
                title.setText(theme.getName());
                themeLabels.put(theme.getName(), "(" + theme.getSize() + ")");
                // newDrawable() gives each card a separate drawable, so state changes on one card
                // don't show on another.
                if (itemBackgroundState != null) {
                    item.setBackgroundDrawable(itemBackgroundState.newDrawable());
                }
                if (buttonBackgroundState != null) {
                    opt.setBackgroundDrawable(buttonBackgroundState.newDrawable());
                }
                if (newTipBackgroundState != null) {
                    newTip.setBackgroundDrawable(newTipBackgroundState.newDrawable());
                }
                opt.setTextColor(buttonTextColor);
                title.setTextColor(titleTextColor);
                status.setTextColor(hintTextColor);
                gridLayout.setBackgroundColor(gridItemBackgroundColor);

                RequestManager.getInstance(getApplicationContext())
                        .loadImage(icon, theme.getIcon(), RequestManager.DEFAULT_IMAGE);
                // 都未下载，显示下载图标，可下载
                if (Theme.ThemeStatus.NONE.compareTo(theme.getThemeStatus()) == 0) {
                    opt.setVisibility(View.VISIBLE);
                    opt.setText(themeLabels.get(theme.getName()));
                    opt.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.skin_setting_skindownload_icn), null, null, null);
                    opt.setEnabled(true);
                    status.setVisibility(View.GONE);
                    maskView.setVisibility(View.GONE);
                } else if (Theme.ThemeStatus.DOWNLOADING.compareTo(theme.getThemeStatus()) == 0) {
                    opt.setVisibility(View.VISIBLE);
                    opt.setText("取消");
                    opt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    opt.setEnabled(false);
                    status.setVisibility(View.GONE);
                } else if (Theme.ThemeStatus.UPDATE.compareTo(theme.getThemeStatus()) == 0) {
                    opt.setVisibility(View.VISIBLE);
                    opt.setText("更新");
                    opt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    opt.setEnabled(true);
                    PrefsUtil.putBoolean("user_prefs", theme.getId(), true);
                    status.setVisibility(View.GONE);
                    if (SkinManager.getInstance(getApplicationContext()).getCurrentSkinName()
                            .equals(theme.getId())) {
                        item.setSelected(true);
                        loadThumbnails(theme.getThumbnails());
                    }
                } else if (Theme.ThemeStatus.DOWNLOADED.compareTo(theme.getThemeStatus()) == 0) {
                    opt.setVisibility(View.VISIBLE);
                    opt.setText("使用");
                    opt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    opt.setEnabled(true);
                    status.setVisibility(View.GONE);
                    PrefsUtil.putBoolean("user_prefs", theme.getId(), true);
                } else if (Theme.ThemeStatus.APPLYED.compareTo(theme.getThemeStatus()) == 0) {
                    opt.setVisibility(View.GONE);
                    status.setVisibility(View.VISIBLE);
                    PrefsUtil.putBoolean("user_prefs", theme.getId(), true);
                    item.setSelected(true);
                    loadThumbnails(theme.getThumbnails());
                }
                // The "new" mark shows only the first time a non-default theme is built without
                // its pref flag, and the flag is then set. Because UPDATE, DOWNLOADED and APPLYED
                // set the flag earlier in this loop, the mark can appear only for NONE or
                // DOWNLOADING themes.
                if (!PrefsUtil.getBoolean("user_prefs", theme.getId(), false)
                        && !"default".equals(theme.getId())) {
                    newTip.setVisibility(View.VISIBLE);
                    PrefsUtil.putBoolean("user_prefs", theme.getId(), true);
                } else {
                    newTip.setVisibility(View.GONE);
                }
                // 列表点击
                opt.setOnClickListener(new ThemeButtonListener(this, theme, progress, maskView, opt, status, themes));

                // 点击事件
                icon.setOnClickListener(new ThemeIconListener(this, theme));
                themeViews.add(item);

            }
            addViewsToColumns(themeViews);
        }
        return themeViews;
    }

    /**
     * Status rules. The "default" theme is APPLYED when it is the current skin, or when the
     * current skin has no local version (-1); otherwise it is DOWNLOADED. For any other theme, no
     * local copy gives NONE. A local version at or above the server version gives APPLYED or
     * DOWNLOADED, but only when updateStatus is true; in every other case it is UPDATE. Example:
     * local 3, server 2, not current gives DOWNLOADED with true but UPDATE with false.
     */
    List<Theme> updateThemeStatuses(List<Theme> themes, boolean updateStatus) {
        String currentThemeName = SkinManager.getInstance(getApplicationContext())
                .getCurrentSkinName();
        for (Theme theme : themes) {
            if ("default".equals(theme.getId())) {
                theme.setThemeStatus(Theme.ThemeStatus.DOWNLOADED);
                if (currentThemeName.equals(theme.getId())) {
                    theme.setThemeStatus(Theme.ThemeStatus.APPLYED);
                    continue;
                }
                if (SkinManager.getInstance(getApplicationContext()).getLocalVersion(currentThemeName) == -1) {
                    theme.setThemeStatus(Theme.ThemeStatus.APPLYED);
                }
                continue;
            }
            int localVersion = SkinManager.getInstance(getApplicationContext()).getLocalVersion(theme.getId());
            // 未下载
            if (localVersion == -1) {
                theme.setThemeStatus(Theme.ThemeStatus.NONE);
                continue;
            }
            // 本地已下载  最新版本
            if (localVersion >= theme.getVersion() && updateStatus) {
                // 使用了
                if (StringUtils.isNotEmpty(currentThemeName) && currentThemeName.equals(theme.getId())) {
                    theme.setThemeStatus(Theme.ThemeStatus.APPLYED);
                    continue;
                }
                // 未使用
                theme.setThemeStatus(Theme.ThemeStatus.DOWNLOADED);
                continue;
            }
            // 本地版本低于最新版本
            theme.setThemeStatus(Theme.ThemeStatus.UPDATE);
        }

        return themes;
    }

    /**
     * Sends an empty parameter map to API "1000082". The loading view's click calls this again to
     * retry.
     */
    private void loadThemeList() {
        Map<String, String> params = new HashMap<String, String>();
        ApiRequest request = new ApiRequest(ApiUrls.getUrl("1000082"), params,
                ThemeListBean.class, new ThemeListCallback(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);

    }

    /**
     * Only the first two URLs are used, loaded into the two fixed thumbnail views of the activity
     * layout; any further URLs are skipped.
     */
    private void loadThumbnails(String[] thumbnails) {
        if (thumbnails != null && thumbnails.length > 0) {
            for (int i = 0; i < thumbnails.length; i++) {
                ImageView imageView = null;
                if (i == 0) {
                    imageView = (ImageView) findViewById(R.id.theme_thumbnail_1);
                } else if (i == 1) {
                    imageView = (ImageView) findViewById(R.id.theme_thumbnail_2);
                }
                if (imageView != null)
                    RequestManager.getInstance(getApplicationContext())
                            .loadImage(imageView, thumbnails[i],
                                    RequestManager.DEFAULT_IMAGE);
            }
        }
    }

    /**
     * Even indexes go to the first column and odd ones to the second: 5 cards become 0, 2, 4 on
     * the left and 1, 3 on the right. Both columns are emptied first, so repeated calls don't
     * duplicate cards.
     */
    private void addViewsToColumns(List<View> views) {
        if (firstColumn == null || secondColumn == null)
            return;
        firstColumn.removeAllViews();
        secondColumn.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            if (i % 2 == 0) {
                firstColumn.addView(views.get(i));
            } else {
                secondColumn.addView(views.get(i));
            }
        }
    }

    /**
     * Cancels any unfinished task, then starts a fresh one with checkUpdate; only the newest
     * call's task keeps running.
     */
    final void loadThemes(final List<Theme> themes, final boolean checkUpdate) {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = null;
        loadTask = new ThemeLoadTask(this, checkUpdate);
        loadTask.execute(themes);
    }

    @Override
    public void finish() {
        // Always reports RESULT_OK to the caller, however the screen is closed.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    /**
     * Returns true only when the base skin applies and attributes exist. Each known attribute name
     * updates one stored drawable state or color; unknown names are ignored.
     */
    @Override
    public boolean applySkin() {
        if (super.applySkin()) {
            List<ConfigStore.SkinAttr> attrs = getSkinAttrs();
            if (attrs != null) {
                SkinManager skinManager = SkinManager.getInstance(getApplicationContext());
                for (ConfigStore.SkinAttr attr : attrs) {
                    if ("itemSelector".equals(attr.name)) {
                        Drawable drawable = skinManager.getDrawable(attr.refId);
                        if (drawable != null) {
                            itemBackgroundState = drawable.getConstantState();
                        }
                    } else if ("btnBg".equals(attr.name)) {
                        Drawable drawable = skinManager.getDrawable(attr.refId);
                        if (drawable != null) {
                            buttonBackgroundState = drawable.getConstantState();
                        }
                    } else if ("titleText".equals(attr.name)) {
                        titleTextColor = skinManager.getColor(attr.refId);
                    } else if ("hitText".equals(attr.name)) {
                        hintTextColor = skinManager.getColor(attr.refId);
                    } else if ("btnTextColor".equals(attr.name)) {
                        buttonTextColor = skinManager.getColor(attr.refId);
                    } else if ("gridViewItemBg".equals(attr.name)) {
                        gridItemBackgroundColor = skinManager.getColor(attr.refId);
                    } else if ("themeNewTip".equals(attr.name)) {
                        Drawable drawable = skinManager.getDrawable(attr.refId);
                        if (drawable != null) {
                            newTipBackgroundState = drawable.getConstantState();
                        }
                    }
                }
                // Rebuilds the cards so the existing ones take on the newly captured styling.
                addViewsToColumns(buildThemeViews(themes));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skin_settting_theme_loading:
                loadThemeList();
                break;
        }
    }

}
