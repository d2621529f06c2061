package com.obbelix.pluginbase.manager;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Reads what a plugin package says of itself: the package info of a plugin's apk under the plugin
 * root (&lt;root&gt;/&lt;name&gt;/apk/base-1.apk), and a signature as text.
 */
public class PluginPackageUtil {

    /**
     * The package info of the plugin's apk with the given PackageManager flags, or null when the
     * plugin has no apk or it can't be read.
     */
    public static PackageInfo getPackageInfo(Context context, String pluginName, int flags) {
        File apk = new File(PluginDirectories.getPluginRoot(context), pluginName + "/apk/base-1.apk");
        if (!apk.isFile()) {
            return null;
        }
        return context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), flags);
    }

    /** The signature bytes as lower-case hex, two digits a byte. */
    public static String getSignatureString(byte[] signature) {
        StringBuilder text = new StringBuilder(signature.length * 2);
        for (byte b : signature) {
            text.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return text.toString();
    }
}
