package com.obbelix.bangbang;

/**
 * The attribute array (res/values/core.xml) that the home tab bar reads by index.
 */
public class Attrs {

    public static class Styleable {
        public static final int[] MainTabBar = R.styleable.MainTabBar;
    }
}
