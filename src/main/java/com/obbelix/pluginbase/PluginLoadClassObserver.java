package com.obbelix.pluginbase;

/**
 * Follows PluginManager.getPluginClass: the load starts, progresses in percent, and ends with the
 * loaded class or the reason it failed. Called on the main thread.
 */
public interface PluginLoadClassObserver {

    void onLoadStart();

    void onLoadProgress(int progress);

    void onLoadClassSuccess(Class<?> clazz);

    void onLoadFailed(String error);
}
