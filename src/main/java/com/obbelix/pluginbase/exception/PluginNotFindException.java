package com.obbelix.pluginbase.exception;

/**
 * The named plugin is not loaded.
 */
public class PluginNotFindException extends Exception {

    public PluginNotFindException(String pluginName) {
        super("plugin not loaded: " + pluginName);
    }
}
