package com.obbelix.pluginbase.manager;

import android.content.Context;

import java.io.File;

/**
 * Where plugins keep their files: one folder per plugin under the plugin root of the app, and one
 * databases folder for them all.
 */
public class PluginDirectories {

    public static String getPluginRoot(Context context) {
        return context.getApplicationContext().getDir("plugin", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getFilesDir(Context context, String pluginName) {
        return makeDir(new File(new File(getPluginRoot(context), pluginName), "files"));
    }

    /**
     * The folder of the database with this name.
     */
    public static String getDatabaseDir(Context context, String name) {
        return makeDir(new File(getPluginRoot(context), "databases"));
    }

    private static String makeDir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
