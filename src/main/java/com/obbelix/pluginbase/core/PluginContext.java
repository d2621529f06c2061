/*
 * Wraps a host Context so plugin code sees the plugin's own resources, theme, assets and class
 * loader instead of the host's. Databases and files go under PluginDirectories paths keyed by the
 * plugin name, and shared preference names get a per-plugin prefix, so plugins keep their stored
 * data apart. Layout inflaters are cloned onto this context so that views they inflate resolve
 * plugin resources.
 */
package com.obbelix.pluginbase.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.obbelix.pluginbase.manager.PluginDirectories;

import java.io.File;

/**
 * 插件Context
 */
public final class PluginContext extends ContextWrapper {

    // 插件资源
    private Resources resources;
    private Resources.Theme theme;

    private String pluginName;
    private ClassLoader classLoader;

    public PluginContext(Context base, String pluginName, ClassLoader loader, Resources resources, Resources.Theme theme) {
        super(base);
        this.pluginName = pluginName;
        this.resources = resources;
        this.theme = theme;
        classLoader = loader;
    }

    private String getPrefsPrefix() {
        return new StringBuffer()
                .append("prefs_plugin_")
                .append(pluginName)
                .append("_")
                .toString();
    }

    @Override
    public AssetManager getAssets() {
        return resources.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        return classLoader;
    }

    @Override
    public File getDatabasePath(String name) {
        File dir = new File(PluginDirectories.getDatabaseDir(this, pluginName));
        return new File(dir, name);
    }

    @Override
    public File getFilesDir() {
        return new File(PluginDirectories.getFilesDir(this, pluginName));
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // The prefix keeps plugins that use the same prefs name apart: plugin "demo" asking for
        // "settings" gets "prefs_plugin_demo_settings".
        return super.getSharedPreferences(getPrefsPrefix() + name, mode);
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            // Cloning the application's inflater with this context makes inflated layouts use the
            // plugin's resources and class loader rather than the host's.
            LayoutInflater lf = (LayoutInflater) super
                    .getApplicationContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);

            return lf.cloneInContext(this);
        } else {
            return super.getSystemService(name);
        }
    }

    @Override
    public Resources.Theme getTheme() {
        return theme;
    }
}
