/*
 * Looks up a mapping value from a named plugin and runs tasks on one lazily created background
 * thread shared by all callers.
 */
package com.obbelix.pluginbase.async;

import com.obbelix.pluginbase.core.PluginInfo;
import com.obbelix.pluginbase.manager.PluginManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PluginHelper {

    /**
     * Volatile so a thread that skips the lock in getExecutor still sees a fully built executor.
     */
    private static volatile Executor executor;

    /**
     * Returns null when no plugin is registered under pluginName or when the lookup throws.
     */
    public static String getPluginMappingValue(String pluginName, String mappingKey){

        try {
            PluginInfo pluginInfo = PluginManager.getPluginInfo(pluginName);
            if (pluginInfo != null) {
                return pluginInfo.pluginBase.getMappingValue(mappingKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    private static final Executor getExecutor() {
        if (executor != null) {
            return executor;
        } else {
            synchronized (PluginHelper.class) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }

            return executor;
        }
    }

    /**
     * Tasks run one at a time, in submission order, on that single thread.
     */
    public static void execute2(Runnable r) {
        getExecutor().execute(r);
    }
}
