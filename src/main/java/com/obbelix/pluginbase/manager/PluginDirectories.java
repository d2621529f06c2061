package com.obbelix.pluginbase.manager;

import android.content.Context;

import java.io.File;

/**
 * Where plugins keep their files: one folder per plugin under the plugin root of the app, with its
 * files and databases folders.
 */
public class PluginDirectories {

    public static String getPluginRoot(Context context) {
        return context.getApplicationContext().getDir("plugin", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getFilesDir(Context context, String pluginName) {
        return makeDir(new File(new File(getPluginRoot(context), pluginName), "files"));
    }

    public static String getDatabaseDir(Context context, String pluginName) {
        return makeDir(new File(new File(getPluginRoot(context), pluginName), "databases"));
    }

    private static String makeDir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
