package com.obbelix.bangbang.common;

/**
 * The preference tables under the name that some screens use: the same store as {@link PrefsMgr}.
 */
public class PrefsUtil extends PrefsMgr {
}
