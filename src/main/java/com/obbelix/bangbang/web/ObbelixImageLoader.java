package com.obbelix.bangbang.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;

/**
 * The app's image loading on Universal Image Loader: images by URL into views or listeners,
 * with a memory and a disk cache; the disk cache also keeps bitmaps under keys of the app.
 */
public class ObbelixImageLoader {

    private static ObbelixImageLoader instance;

    private final ImageLoader imageLoader;
    private final DisplayImageOptions cachedOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    private ObbelixImageLoader(Context context) {
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static synchronized ObbelixImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ObbelixImageLoader(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void displayImage(String url, ImageView view) {
        imageLoader.displayImage(url, view, cachedOptions);
    }

    /** Shows defaultImage while loading, and when the URL is empty or fails. */
    public void displayImage(String url, ImageView view, int defaultImage) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(cachedOptions)
                .showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage).build();
        imageLoader.displayImage(url, view, options);
    }

    public void displayImageListener(String url, ImageView view, ObbelixImageLoadingListener listener) {
        imageLoader.displayImage(url, view, cachedOptions, listener);
    }

    public void loadImage(String url, ObbelixImageLoadingListener listener) {
        imageLoader.loadImage(url, cachedOptions, listener);
    }

    /** Decodes the image for a width x height target. */
    public void loadImage(String url, int width, int height, ObbelixImageLoadingListener listener) {
        imageLoader.loadImage(url, new ImageSize(width, height), cachedOptions, listener);
    }

    /** The bitmap kept on disk under key, or null. */
    public Bitmap getDiskCache(String key) {
        File file = imageLoader.getDiskCache().get(key);
        return file != null && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public boolean saveBitmapToDiskCache(String key, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try {
            return imageLoader.getDiskCache().save(key, bitmap);
        } catch (IOException e) {
            return false;
        }
    }

    public void clearMemoryCache() {
        imageLoader.clearMemoryCache();
    }

    /**
     * Hears how an image loads, on the main thread; override the steps of interest.
     */
    public abstract static class ObbelixImageLoadingListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            onLoadingFailed(imageUri, view);
        }

        public void onLoadingFailed(String imageUri, View view) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }
}
