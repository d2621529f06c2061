package com.obbelix.bangbang.comm.utils;

import android.content.Context;

/**
 * Where the system camera is to write a new picture (CacheStoreUtil.getCameraPicPath).
 */
public class PhotoPathUtils {

    public static String createPhotoPath(Context context) {
        return CacheStoreUtil.getCameraPicPath(context);
    }
}
