// Stand-in for the vendor's CPU helper: reads the ABIs that the system reports.
package com.au.util;

import android.os.Build;

import java.util.Arrays;

public class CpuUtil {

    /** True when the device runs armeabi-v7a code. */
    public static boolean isArmV7() {
        return Arrays.asList(Build.SUPPORTED_ABIS).contains("armeabi-v7a");
    }
}
