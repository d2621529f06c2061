package com.obbelix.bangbang.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.obbelix.bangbang.http.JsonParser;
import com.obbelix.bangbang.model.UploadImageTask;
import com.obbelix.comm.ObbelixApplication;

import java.util.Map;
import java.util.UUID;

/**
 * The app's Volley queue, its image loading (with a memory cache of bitmaps), and the hand-over
 * of image upload tasks to UploadService.
 */
public class RequestManager {

    /** Bounds (in pixels, 0 for none) that images are decoded within. */
    public static final int DEFAULT_IMAGE = 0;
    public static final int DEFAULT_OPTIONS = 0;
    public static final int DEFAULT_IMAGE_OPTIONS = 0;
    public static final int DEFAULT_IMAGE_SIZE = 0;
    public static final int DEFAULT_POLICY = 0;
    public static final int IMAGE_OPTIONS = 0;

    private static RequestManager instance;

    private final Context context;
    private final RequestQueue requestQueue;
    private BitmapCache bitmapCache;
    private ImageLoader imageLoader;

    private RequestManager(Context context) {
        this.context = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(this.context);
        init();
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public static RequestManager getInstance() {
        return getInstance(ObbelixApplication.getInstance());
    }

    public static RequestManager with(Context context) {
        return getInstance(context);
    }

    /** Sets up the image loader and its cache, if not done yet. */
    public synchronized void init() {
        if (imageLoader == null) {
            bitmapCache = new BitmapCache();
            imageLoader = new ImageLoader(requestQueue, bitmapCache);
        }
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }

    public <T> Request<T> addRequest(Request<T> request) {
        return add(request);
    }

    /** Cancels every queued or running request; their listeners hear nothing more. */
    public void cancelAll() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public void loadImage(ImageView view, String url) {
        loadImage(view, url, 0, 0, DEFAULT_OPTIONS);
    }

    public void display(ImageView view, String url) {
        loadImage(view, url);
    }

    public void loadImage(ImageView view, String url, int maxSize) {
        loadImage(view, url, 0, 0, maxSize);
    }

    /** Shows defaultImage while loading and errorImage if it fails (0 for none). */
    public void loadImage(ImageView view, String url, int defaultImage, int errorImage) {
        loadImage(view, url, defaultImage, errorImage, DEFAULT_OPTIONS);
    }

    public void loadImage(ImageView view, String url, int defaultImage, int errorImage, int maxSize) {
        loadImage(url, ImageLoader.getImageListener(view, defaultImage, errorImage), maxSize);
    }

    public void loadImage(String url, ImageLoader.ImageListener listener, int maxSize) {
        // A typed question has no picture, so no address: the view keeps what it shows.
        if (url == null || url.length() == 0) {
            return;
        }
        imageLoader.get(url, listener, maxSize, maxSize);
    }

    public void loadBitmap(String url, ImageLoader.ImageListener listener, int maxSize) {
        loadImage(url, listener, maxSize);
    }

    public Bitmap getBitmap(String url) {
        return bitmapCache.getBitmap(url);
    }

    public void putBitmap(Bitmap bitmap, String url) {
        bitmapCache.putBitmap(url, bitmap);
    }

    /** A new id for an upload task. */
    public static String generateToken() {
        return UUID.randomUUID().toString();
    }

    /** An upload of imagePath for uid with params, reported to url when stored. */
    public static UploadImageTask buildRequest(String token, String uid, String imagePath, String url,
            Map<String, String> params) {
        return new UploadImageTask(uid, token, imagePath, url, null, params);
    }

    /** Hands the task to UploadService. */
    public static void sendRequest(UploadImageTask task) {
        Context context = ObbelixApplication.getInstance();
        Intent intent = new Intent().setClassName(context, "com.obbelix.bangbang.service.UploadService");
        intent.putExtra("com.obbelix.bangbang.upload.extra_upload",
                JsonParser.getInstance().toJson(task));
        intent.putExtra("_type", 1);
        context.startService(intent);
    }

    /** Bitmaps kept in memory, up to an eighth of the heap. */
    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapCache() {
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
