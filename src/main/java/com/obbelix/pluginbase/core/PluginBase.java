package com.obbelix.pluginbase.core;

/**
 * The entry of a plugin: the values that it maps to keys, such as its pages.
 */
public interface PluginBase {

    String getMappingValue(String key);
}
