/*
 * Per-plugin record of its loader, PluginBase instance, library directory, resources, theme and
 * context.
 */
package com.obbelix.pluginbase.core;

import android.content.res.Resources;

/**
 * 插件信息
 */
public class PluginInfo {
    public String name;
    public ClassLoader loader;
    public PluginBase pluginBase;
    public String libDir;
    public Resources resources;
    public Resources.Theme theme;
    public PluginContext context;

}
