package com.obbelix.bangbang.skin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obbelix.bangbang.comm.utils.ObbelixSetting;
import com.obbelix.comm.BBLog;

import java.io.File;

/**
 * The skin the user has chosen (ObbelixSetting.getAppSkinTheme). The default skin is the app's
 * own resources; another skin is a downloaded resource package under files/skin/&lt;id&gt;/
 * &lt;version&gt;.skin. Resources are looked up by entry name, in the skin first and then in the app.
 */
public class SkinManager {
    public static final String DEFAULT_SKIN = "default";

    private static SkinManager instance;

    private final Context context;
    private String skinName = DEFAULT_SKIN;
    private int skinVersion = -1;
    private Resources skinResources;
    private String skinPackage;

    private SkinManager(Context context) {
        this.context = context;
        reload();
    }

    public static synchronized SkinManager getInstance(Context context) {
        if (instance == null) {
            instance = new SkinManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Reads the chosen skin again and loads its package; a missing package gives the default. */
    public synchronized void reload() {
        String name = ObbelixSetting.getAppSkinTheme();
        skinName = TextUtils.isEmpty(name) ? DEFAULT_SKIN : name;
        skinVersion = getLocalVersion(skinName);
        skinResources = null;
        skinPackage = null;
        if (skinVersion >= 0) {
            Resources[] res = new Resources[1];
            skinPackage = loadPackage(context, getSkinFile(context, "skin", skinName, skinVersion), res);
            skinResources = res[0];
        }
        if (skinResources == null) {
            skinName = DEFAULT_SKIN;
            skinVersion = -1;
        }
    }

    /**
     * Loads a resource package file; returns its package name and puts its Resources in out[0],
     * or returns null.
     */
    static String loadPackage(Context context, File file, Resources[] out) {
        if (!file.isFile()) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            info.applicationInfo.sourceDir = file.getPath();
            info.applicationInfo.publicSourceDir = file.getPath();
            out[0] = pm.getResourcesForApplication(info.applicationInfo);
            return info.packageName;
        } catch (Exception e) {
            BBLog.w("skin", e);
            return null;
        }
    }

    static File getSkinFile(Context context, String dir, String id, int version) {
        return new File(new File(new File(context.getFilesDir(), dir), id), version + ".skin");
    }

    /** The highest version of a skin package in files/&lt;dir&gt;/&lt;id&gt;, or -1. */
    static int getLocalVersion(Context context, String dir, String id) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        String[] names = new File(new File(context.getFilesDir(), dir), id).list();
        int version = -1;
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(".skin")) {
                    try {
                        version = Math.max(version,
                                Integer.parseInt(name.substring(0, name.length() - 5)));
                    } catch (NumberFormatException e) {
                        // not a skin package
                    }
                }
            }
        }
        return version;
    }

    public int getLocalVersion(String skinId) {
        return getLocalVersion(context, "skin", skinId);
    }

    public String getSkinName() {
        return skinName;
    }

    public String getCurrentSkin() {
        return skinName;
    }

    public String getCurrentSkinName() {
        return skinName;
    }

    public String getThemeId() {
        return skinName;
    }

    /** The skin and the special theme together: it changes whenever either changes. */
    public String getCurrentThemeName() {
        return skinName + "/" + SkinResourceManager.getInstance(context).getCurrentSkinName();
    }

    public String getVersion() {
        return skinName + "_" + skinVersion + "/"
                + SkinResourceManager.getInstance(context).getCurrentSkinName();
    }

    public Resources getResources() {
        return skinResources != null ? skinResources : context.getResources();
    }

    /** The id of an entry in getResources(), or 0. */
    public int getResourceId(String name, String type) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        if (skinResources != null) {
            return skinResources.getIdentifier(name, type, skinPackage);
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Finds an entry first in res (package pkg) and then in the app. Returns the Resources that
     * hold it and puts the id in id[0], or returns null.
     */
    static Resources find(Context context, Resources res, String pkg, String name, String[] types,
                          int[] id) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (int i = 0; res != null && i < types.length; i++) {
            id[0] = res.getIdentifier(name, types[i], pkg);
            if (id[0] != 0) {
                return res;
            }
        }
        for (String type : types) {
            id[0] = context.getResources().getIdentifier(name, type, context.getPackageName());
            if (id[0] != 0) {
                return context.getResources();
            }
        }
        return null;
    }

    static final String[] COLOR = {"color"};
    static final String[] XML = {"xml"};
    static final String[] DRAWABLE = {"drawable", "mipmap", "color"};

    static int color(Context context, Resources res, String pkg, String name) {
        int[] id = new int[1];
        Resources found = find(context, res, pkg, name, COLOR, id);
        return found != null ? found.getColor(id[0]) : 0;
    }

    static ColorStateList colorStateList(Context context, Resources res, String pkg, String name) {
        int[] id = new int[1];
        Resources found = find(context, res, pkg, name, COLOR, id);
        return found != null ? found.getColorStateList(id[0]) : null;
    }

    static Drawable drawable(Context context, Resources res, String pkg, String name) {
        int[] id = new int[1];
        Resources found = find(context, res, pkg, name, DRAWABLE, id);
        if (found == null) {
            return null;
        }
        if ("color".equals(found.getResourceTypeName(id[0]))) {
            return new ColorDrawable(found.getColor(id[0]));
        }
        return found.getDrawable(id[0]);
    }

    /** The skin's XML resource of that name, else the app's; or null. */
    XmlResourceParser getXml(String name) {
        int[] id = new int[1];
        Resources found = find(context, skinResources, skinPackage, name, XML, id);
        return found != null ? found.getXml(id[0]) : null;
    }

    public int getColor(String name) {
        return color(context, skinResources, skinPackage, name);
    }

    public int getColorValue(String name) {
        return getColor(name);
    }

    public ColorStateList getColorStateList(String name) {
        return colorStateList(context, skinResources, skinPackage, name);
    }

    public Drawable getDrawable(String name) {
        return drawable(context, skinResources, skinPackage, name);
    }

    public Drawable getImage(String name) {
        return getDrawable(name);
    }

    /** A drawable's constant state, so that each user can make its own copy; or null. */
    public Drawable.ConstantState getDrawableState(String name) {
        Drawable drawable = getDrawable(name);
        return drawable != null ? drawable.getConstantState() : null;
    }

    public Drawable.ConstantState getConstantState(String name) {
        return getDrawableState(name);
    }

    /** From the app's own resources, whatever the skin. */
    public int getDefaultColor(String name) {
        return color(context, null, null, name);
    }

    public Drawable getDefaultDrawable(String name) {
        return drawable(context, null, null, name);
    }

    /** From the special theme in force; where it has none, from the skin if fallback is set. */
    public int getThemeColor(String name, boolean fallback) {
        return SkinResourceManager.getInstance(context).getColor(name, fallback);
    }

    public Drawable getThemeDrawable(String name, boolean fallback) {
        return SkinResourceManager.getInstance(context).getDrawable(name, fallback);
    }

    public int getSpecialColor(String name, boolean fallback) {
        return getThemeColor(name, fallback);
    }

    public Drawable getSpecialDrawable(String name, boolean fallback) {
        return getThemeDrawable(name, fallback);
    }
}
