/*
 * Keeps one PluginInfo per plugin name, built on the first request from the application context
 * and then cached for good. Lookups and the build share the class lock, while the observer list
 * has a lock of its own. getPluginClass puts the observer on that list, then posts the load and
 * the class lookup to the main thread. A callback reaches the observer only while it is still on
 * the list. getPluginContext throws for a name until loadPlugin has run for it.
 */
package com.obbelix.pluginbase.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obbelix.pluginbase.PluginLoadClassObserver;
import com.obbelix.pluginbase.core.PluginContext;
import com.obbelix.pluginbase.core.PluginInfo;
import com.obbelix.pluginbase.exception.PluginNotFindException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the plugins of the app. They are built into the app, so a plugin loads with the class
 * loader, resources and theme of the app, and keeps its own files and preferences through its
 * PluginContext.
 */
public class PluginManager {
    /**
     * Every read and write goes through a static synchronized method, so the class lock guards
     * this map.
     */
    private static final Map<String, PluginInfo> plugins = new HashMap<String, PluginInfo>();
    /**
     * Guarded by its own monitor, not by the class lock. An observer added twice stays registered
     * until it is removed twice, since List.remove drops only one entry.
     */
    private static final List<PluginLoadClassObserver> observers = new ArrayList<PluginLoadClassObserver>();

    public static synchronized PluginInfo getPluginInfo(String pluginName) {
        return plugins.get(pluginName);
    }

    public static synchronized boolean isPluginLoad(String pluginName) {
        return plugins.containsKey(pluginName);
    }

    /**
     * getPluginInfo has no loading side, so this throws until a getPluginClass task has loaded the
     * name.
     */
    public static PluginContext getPluginContext(String pluginName) throws PluginNotFindException {
        PluginInfo info = getPluginInfo(pluginName);
        if (info == null) {
            throw new PluginNotFindException(pluginName);
        }
        return info.context;
    }

    /**
     * Loads the plugin if it isn't yet, then the class from it. The observer hears of it on the
     * main thread until it is unregistered.
     */
    public static void getPluginClass(final Context context, final String pluginName, final String className,
                                      final PluginLoadClassObserver observer) {
        // Registers before posting, so the task finds the observer. Unregistering before the task
        // runs makes it return with no callback at all.
        synchronized (observers) {
            observers.add(observer);
        }
        // post only queues the task, even when called on the main thread, so loadPlugin and
        // loadClass always run on the main thread, after this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered(observer)) {
                    return;
                }
                observer.onLoadStart();
                PluginInfo info = loadPlugin(context, pluginName);
                // Each callback checks again, because an earlier callback may unregister the
                // observer. Progress is reported once, at 100, with no steps in between.
                if (isRegistered(observer)) {
                    observer.onLoadProgress(100);
                }
                try {
                    // This is the app's own class loader, so any class in the app resolves,
                    // whatever the plugin name.
                    Class<?> clazz = info.loader.loadClass(className);
                    if (isRegistered(observer)) {
                        observer.onLoadClassSuccess(clazz);
                    }
                } catch (ClassNotFoundException e) {
                    if (isRegistered(observer)) {
                        observer.onLoadFailed(className);
                    }
                }
            }
        });
    }

    public static void unregisterPluginLoadClassObserve(PluginLoadClassObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    private static boolean isRegistered(PluginLoadClassObserver observer) {
        synchronized (observers) {
            return observers.contains(observer);
        }
    }

    private static synchronized PluginInfo loadPlugin(Context context, String pluginName) {
        PluginInfo info = plugins.get(pluginName);
        if (info == null) {
            Context app = context.getApplicationContext();
            info = new PluginInfo();
            info.name = pluginName;
            // Every plugin gets the same loader, resources and theme. Only the PluginContext
            // differs per name.
            info.loader = PluginManager.class.getClassLoader();
            info.libDir = app.getApplicationInfo().nativeLibraryDir;
            info.resources = app.getResources();
            info.theme = app.getTheme();
            info.context = new PluginContext(app, pluginName, info.loader, info.resources, info.theme);
            // Nothing in this class removes an entry, so a plugin stays loaded for the life of the
            // process.
            plugins.put(pluginName, info);
        }
        return info;
    }
}
