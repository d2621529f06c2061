package com.obbelix.bangbang.net;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obbelix.bangbang.web.ObbelixImageLoader;

/**
 * Image loading under the name some screens use; the work is ObbelixImageLoader's.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final Context context;
    private ObbelixImageLoader loader;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /** Sets up the loader, if not done yet. */
    public synchronized void init() {
        if (loader == null) {
            loader = ObbelixImageLoader.getInstance(context);
        }
    }

    private ObbelixImageLoader loader() {
        init();
        return loader;
    }

    public void displayImage(String url, ImageView view) {
        loader().displayImage(url, view);
    }

    public void displayImage(String url, ImageView view, int defaultImage) {
        loader().displayImage(url, view, defaultImage);
    }

    /** Also shows a local picture by its path, as the profile passes its picked one. */
    public void display(String url, ImageView view, int defaultImage) {
        displayImage(url != null && url.startsWith("/") ? "file://" + url : url, view, defaultImage);
    }

    public void loadImage(String url, ImageLoadingListener listener) {
        loader().getImageLoader().loadImage(url, listener);
    }
}
