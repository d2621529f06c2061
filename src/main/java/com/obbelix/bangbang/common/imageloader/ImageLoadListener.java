package com.obbelix.bangbang.common.imageloader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Hears how an image that the app's image loader fetches comes in.
 */
public interface ImageLoadListener extends ImageLoadingListener {
}
