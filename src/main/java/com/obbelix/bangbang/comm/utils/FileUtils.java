package com.obbelix.bangbang.comm.utils;

import android.content.Context;

/**
 * PhotoPathUtils under the name the live page uses.
 */
public class FileUtils {

    public static String createCameraPhotoPath(Context context) {
        return PhotoPathUtils.createPhotoPath(context);
    }
}
