/*
 * Describes a page as a name key, a class name and a params string, set through the constructor
 * and changeable later through setters.
 */
package com.obbelix.pluginbase.corepage.core;

import java.io.Serializable;

/**
 * 页面基本信息
 */
public class CorePage implements Serializable {

    /**
     * 页面的Key
     */
    private String name;
    /**
     * 页面的类名
     */
    private String clazz;
    /**
     * 页面的参数
     */
    private String params;

    public CorePage(String name, String clazz, String params) {
        this.name = name;
        this.clazz = clazz;
        this.params = params;
    }

    public String getClazz() {
        return clazz;
    }

    public String getName() {
        return name;
    }

    public String getParams() {
        return params;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // Uses the labels Page, mName, mClazz and mParams and quotes every value, so name "home",
        // clazz "a.Home" and null params print as Page{mName='home', mClazz='a.Home',
        // mParams='null'}.
        return "Page{" +
                "mName='" + name + '\'' +
                ", mClazz='" + clazz + '\'' +
                ", mParams='" + params + '\'' +
                '}';
    }
}
