/*
 * Dex class loader for one plugin that keeps its parent loader and native library path; class
 * lookup and loading pass straight through to DexClassLoader unchanged.
 */
package com.obbelix.pluginbase.core;

import dalvik.system.DexClassLoader;

/**
 * 插件类加载器
 */
public class PluginClassLoader extends DexClassLoader {

    /**
     * Holds the libraryPath given to the constructor, for callers that need the plugin's native
     * library directory.
     */
    public final String nativeLibraryDir;
    private ClassLoader parentLoader = null;

    public PluginClassLoader(String dexPath, String optimizedDirectory,
                             String libraryPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, libraryPath, parent);
        parentLoader = parent;
        nativeLibraryDir = libraryPath;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        return super.findClass(name);
    }


    @Override
    protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {

        return super.loadClass(className, resolve);
    }
}
