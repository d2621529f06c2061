/*
 * Plain holder for one plugin's display data. DeveloperSummaryFragment fills it field by field
 * through the setters, and PluginListAdapter reads it back.
 */
package com.obbelix.bangbang.setting.model;

/**
 * 插件信息模型
 */

public class PluginInfo2 {
    private String packageName, name;
    /**
     * Both version numbers start at -1. That value stays visible in the list when the plugin's
     * package info or metadata could not be read.
     */
    private int versionCode = -1, minVersionOfMainApp = -1;
    private boolean loaded;
    /**
     * Stays null when no signature was found.
     */
    private String signature;

    public String getName() {
        return name;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setMinVersionOfMainApp(int minVersionOfMainApp) {
        this.minVersionOfMainApp = minVersionOfMainApp;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getMinVersionOfMainApp() {
        return minVersionOfMainApp;
    }

    public String getSignature() {
        return signature;
    }
}
