package com.obbelix.bangbang.zxing.camera;

import android.content.SharedPreferences;

/**
 * Enumerates settings of the preference controlling the front light.
 */
public enum FrontLightMode {

    /**
     * Always on.
     */
    ON,
    /**
     * On only when ambient light is low.
     */
    AUTO,
    /**
     * Always off.
     */
    OFF;

    private static FrontLightMode fromName(String name) {
        // A null name maps to OFF; any other name must match a constant exactly, or valueOf
        // throws.
        return name == null ? OFF : valueOf(name);
    }

    public static FrontLightMode readPref(SharedPreferences sharedPrefs) {
        return FrontLightMode.fromName(null);
    }

}
