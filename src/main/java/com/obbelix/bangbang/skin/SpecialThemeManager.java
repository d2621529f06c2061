/*
 * Picks a time-limited special skin theme from a server list that is cached as JSON in settings,
 * and applies or removes it through SkinResourceManager. fetchSpecialThemes requests the list. On
 * a successful reply it stores the list with saveSpecialThemes, and syncSpecialThemes then applies
 * the first theme whose window contains the current time and starts downloads for themes newer
 * than the locally recorded version. getCurrentTheme reads the cached JSON back, so
 * applySpecialTheme only sees what an earlier fetch saved. The static themeApplied flag is set
 * once applySpecialTheme finds an active theme, and it is never cleared here.
 */
package com.obbelix.bangbang.skin;

import android.content.Context;

import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.bangbang.config2.ClientConfig;
import com.obbelix.bangbang.skin.model.SpecialThemeList;
import com.obbelix.bangbang.web.ObbelixRequest;
import com.obbelix.comm.BBLog;
import com.obbelix.comm.DateUtil;
import com.obbelix.comm.json.JSONToBeanHandler;
import com.obbelix.comm.web.ObbelixDownLoader;
import com.obbelix.comm.web.ObbelixWebLoader;
import com.obbelix.comm.web.core.ObbelixDownloadListener;
import com.obbelix.comm.web.core.ObbelixResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class SpecialThemeManager {

    /**
     * Process-wide flag. Only applySpecialTheme sets it, always to true, and nothing in this class
     * resets it.
     */
    private static boolean themeApplied = false;

    /**
     * Returns the first cached theme whose start and end times bracket the current time, inclusive
     * at both ends. Returns null when nothing is cached, the JSON fails to parse, the list is null
     * or no window matches.
     */
    public static SpecialThemeList.SpecialTheme getCurrentTheme() {
        String specialInfoJson = ObbelixSetting.getSpecialThemeInfo();
        if (specialInfoJson == null)
            return null;
        SpecialThemeList specialInfo = null;
        try {
            specialInfo = JSONToBeanHandler.fromJsonString(specialInfoJson, SpecialThemeList.class);
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        }
        if (specialInfo == null || specialInfo.getList() == null)
            return null;
        // The clock value is divided by 1000 before it is compared with the theme times. For
        // example, 5000999 becomes 5000, which lies inside a theme spanning 4000 to 6000 and also
        // matches a theme that ends exactly at 5000.
        long time = DateUtil.getCurObbelixTime() / 1000;
        // List order settles overlaps: when two windows both contain the current time, the earlier
        // entry is returned.
        for (SpecialThemeList.SpecialTheme theme : specialInfo.getList()) {
            if (theme != null && theme.getStartTime() <= time && theme.getEndTime() >= time) {
                return theme;
            }
        }
        return null;
    }

    /**
     * Sends a request with an empty parameter map to the URL that ClientConfig builds for key
     * comm_10004. onStart, onFinish and onExcepetion are empty, so a failed request leaves the
     * cached list as it was.
     */
    public static void fetchSpecialThemes(final Context context) {
        final HashMap<String, String> params = new HashMap<String, String>();
        ObbelixWebLoader.startHttpLoader(new ObbelixRequest(ClientConfig.getFullUrl("comm_10004"), params, new ObbelixResponse() {
            public void handleList(SpecialThemeList listBean) {
                // Only a parsed reply that reports success replaces the cache. The cache is
                // written before syncing, so later getCurrentTheme calls read the same list that
                // was just synced.
                if (listBean != null && listBean.isSuccess()) {
                    saveSpecialThemes(listBean);
                    syncSpecialThemes(context, listBean, null);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(Object listBean) {
                // The cast expects the loader to hand back a SpecialThemeList for this request;
                // any other type throws ClassCastException here.
                handleList((SpecialThemeList) listBean);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onExcepetion(String result) {

            }
        }));
    }

    /**
     * Has three outcomes based on the cached list. An active theme is applied unless it is already
     * the applied id. With no active theme, a theme that is still applied is reverted to the
     * default. With no theme at all, the listener is only told to fall back.
     */
    public static void applySpecialTheme(Context context, SkinResourceManager.ThemeListener listener) {
        SpecialThemeList.SpecialTheme currentTheme = getCurrentTheme();
        SkinResourceManager skinManager = SkinResourceManager.getInstance(context);
        if (currentTheme != null) {
            themeApplied = true;
            // Null-safe id comparison, with resetTheme always run before applyTheme on a switch.
            // When the ids are equal nothing is called, so the listener gets no callback from this
            // branch.
            if (skinManager.getAppliedId() == null || !skinManager.getAppliedId().equals(currentTheme.getId())) {
                skinManager.resetTheme();
                skinManager.applyTheme(currentTheme.getId(), listener);
            }
        } else if (skinManager.getAppliedId() != null) {
            skinManager.revertToDefault(listener);
        } else if (listener != null) {
            listener.onFallback();
        }
    }

    /**
     * Serializes the list back to JSON and stores it. A serialization failure is logged and leaves
     * the earlier stored value untouched.
     */
    public static void saveSpecialThemes(SpecialThemeList listBean) {
        String info = null;
        try {
            info = JSONToBeanHandler.toJsonString(listBean);
        } catch (Exception e) {
            BBLog.w("obbelix", e);
        }
        if (info != null) {
            ObbelixSetting.saveSpecialThemeInfo(info);
        }
    }

    /**
     * Resets the skin manager and applies the first active theme without a listener. It then
     * queues a download for each theme whose version is above the one the skin manager reports for
     * its id, and finally records every listed id.
     */
    private static void syncSpecialThemes(Context context, SpecialThemeList listBean, SkinResourceManager.ThemeListener listener) {
        if (listBean != null && listBean.getList() != null) {
            final ArrayList<String> ids = new ArrayList<String>();
            boolean applied = false;
            final long time = DateUtil.getCurObbelixTime() / 1000;
            SkinResourceManager skinManager = SkinResourceManager.getInstance(context);
            // The reset happens once before the loop, even when no theme in the list turns out to
            // be active.
            skinManager.resetTheme();
            for (SpecialThemeList.SpecialTheme theme : listBean.getList()) {
                BBLog.e("SpecialSkin", theme.getId() + "," + "curTime:" + time + "," + theme.getStartTime() + "-" + theme.getEndTime());
                if (!applied && theme != null && theme.getStartTime() <= time && theme.getEndTime() >= time) {
                    skinManager.applyTheme(theme.getId(), null);
                    applied = true;
                }
                // For example, a theme at version 3 whose applied version is 2 is downloaded to
                // the path getThemePath builds from its id and version 3. At version 2 it is
                // skipped.
                if (theme != null && theme.getVersion() > skinManager.getAppliedVersion(theme.getId())) {
                    String savePath = skinManager.getThemePath(theme.getId(), theme.getVersion());
                    // Every download callback is empty, so nothing here reacts to progress, errors
                    // or completion.
                    ObbelixDownLoader.download(theme.getAddress(), savePath, true, new ObbelixDownloadListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(int progress, long total) {

                        }

                        @Override
                        public void onDownloadError(String errorInfo) {
                        }

                        @Override
                        public void onFinish(String filePath) {

                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    BBLog.e("SpecialSkin", "download " + theme.getId());
                }
                ids.add(theme.getId());
            }
            // Passes the ids of all themes in the fetched list, active or not, in list order.
            skinManager.saveAppliedIds(ids);
        }
    }

    /**
     * True once applySpecialTheme has found an active theme during this process.
     */
    public static boolean isThemeApplied() {
        return themeApplied;
    }
}
