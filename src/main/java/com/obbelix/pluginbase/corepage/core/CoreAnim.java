/*
 * Names the page transition animations: none, present, slide, fade and zoom.
 */
package com.obbelix.pluginbase.corepage.core;

public enum CoreAnim {

    /**
     * 代表不动画
     */
    none,
    /**
     * 代表present（新页面从底向顶盖上来）
     */
    present,
    /**
     * 代表slide（新老页面两边互相滑动）
     */
    slide,
    /**
     * 代表fade
     */
    fade,
    /**
     * 代表zoom
     */
    zoom;
}
