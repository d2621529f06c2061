/*
 * Holds at most one special theme as a resource package laid over the user's skin. The applied
 * theme id is kept in shared preferences, so the single instance reloads it when it is first
 * created. applyTheme loads the newest downloaded package for an id and stores the id only after
 * that works, while resetTheme clears both memory and preferences. Colour and drawable lookups try
 * the theme package first and, if asked, fall back to SkinManager, which tries the skin and then
 * the app.
 */
package com.obbelix.bangbang.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.List;

/**
 * The special (time-limited) theme that SpecialThemeManager chooses. Its packages are downloaded
 * to files/theme/&lt;id&gt;/&lt;version&gt;.skin; the applied one lays its resources over the
 * user's skin (SkinManager).
 */
public class SkinResourceManager {
    private static final String PREFS = "special_theme";
    private static final String KEY_APPLIED_ID = "applied_id";
    private static final String DIR = "theme";

    private static SkinResourceManager instance;

    private final Context context;
    private Resources themeResources;
    private String themePackage;
    private String themeId;

    public static abstract class ThemeListener {
        public abstract void onApplied();

        public abstract void onFailed();

        /** No special theme is in force and none was before. */
        public void onFallback() {
        }
    }

    private SkinResourceManager(Context context) {
        this.context = context;
        // If the stored package can no longer be loaded, the fields stay null and lookups behave
        // as if no theme were applied, though the id stays in preferences.
        String applied = getAppliedId();
        if (applied != null) {
            load(applied);
        }
    }

    public static synchronized SkinResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new SkinResourceManager(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getAppliedId() {
        return prefs().getString(KEY_APPLIED_ID, null);
    }

    /**
     * Uses the highest downloaded version of the id; with nothing downloaded that version is -1,
     * for which no file is found, so loading fails. The fields change only on success, so a failed
     * load keeps whatever theme was already in force.
     */
    private boolean load(String id) {
        Resources[] res = new Resources[1];
        String pkg = SkinManager.loadPackage(context,
                SkinManager.getSkinFile(context, DIR, id, getAppliedVersion(id)), res);
        if (pkg == null) {
            return false;
        }
        themeResources = res[0];
        themePackage = pkg;
        themeId = id;
        return true;
    }

    /** Applies the newest downloaded package of the theme; fails when none is downloaded yet. */
    public void applyTheme(String id, ThemeListener listener) {
        if (load(id)) {
            // The id is stored only after the package has loaded, so the next start reloads a
            // theme that has worked; commit writes before the listener runs.
            prefs().edit().putString(KEY_APPLIED_ID, id).commit();
            if (listener != null) {
                listener.onApplied();
            }
        } else if (listener != null) {
            listener.onFailed();
        }
    }

    /** Takes the applied theme off. */
    public void resetTheme() {
        themeResources = null;
        themePackage = null;
        themeId = null;
        prefs().edit().remove(KEY_APPLIED_ID).commit();
    }

    public void revertToDefault(ThemeListener listener) {
        resetTheme();
        if (listener != null) {
            // Reports onApplied rather than onFallback once the theme has been taken off.
            listener.onApplied();
        }
    }

    public int getAppliedVersion(String id) {
        return SkinManager.getLocalVersion(context, DIR, id);
    }

    public String getThemePath(String id, int version) {
        File file = SkinManager.getSkinFile(context, DIR, id, version);
        // Creates the files/theme/<id>/ folder so that a download can write straight to the
        // returned path.
        file.getParentFile().mkdirs();
        return file.getPath();
    }

    /** Keeps the downloaded packages of the listed themes and deletes the others. */
    public void saveAppliedIds(List<String> ids) {
        File[] dirs = new File(context.getFilesDir(), DIR).listFiles();
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            // The theme in force is kept even when ids does not list it. For example, ids [a] with
            // theme b applied and folders a, b and c deletes only c's files and folder.
            if (!ids.contains(dir.getName()) && !dir.getName().equals(themeId)) {
                File[] files = dir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    files[i].delete();
                }
                dir.delete();
            }
        }
    }

    public String getCurrentSkinName() {
        // Gives an empty string rather than null, so with no theme SkinManager.getCurrentThemeName
        // yields for example "default/".
        return themeId != null ? themeId : "";
    }

    private int findInTheme(String name, String type) {
        return themeResources != null && name != null
                ? themeResources.getIdentifier(name, type, themePackage) : 0;
    }

    /** The theme's colour; where the theme has none, the skin's if fallback is set, else 0. */
    public int getColor(String name, boolean fallback) {
        int id = findInTheme(name, "color");
        if (id != 0) {
            return themeResources.getColor(id);
        }
        return fallback ? SkinManager.getInstance(context).getColor(name) : 0;
    }

    public Drawable getDrawable(String name, boolean fallback) {
        int id = findInTheme(name, "drawable");
        if (id == 0) {
            id = findInTheme(name, "mipmap");
        }
        if (id != 0) {
            return themeResources.getDrawable(id);
        }
        return fallback ? SkinManager.getInstance(context).getDrawable(name) : null;
    }
}
