/*
 * Receives the result of a Volley image request for one URL and hands the bitmap to the search
 * activity's showImage. On error it hands over a bitmap decoded from a drawable resource instead.
 * Both paths skip the call once the activity is finishing.
 */
package com.obbelix.bangbang.activity.feed;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obbelix.bangbang.R;
import com.obbelix.util.BitmapUtils;

/**
 * The question's photo from the server, shown on top; a photo that fails to load shows the empty
 * picture.
 */
class ImageLoadCallback implements ImageLoader.ImageListener {

    private final FeedSearchActivity activity;
    private final String imgUrl;

    ImageLoadCallback(FeedSearchActivity activity, String imgUrl) {
        this.activity = activity;
        this.imgUrl = imgUrl;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Bitmap bitmap = response.getBitmap();
        // Volley can call this at once with a null bitmap before the load ends, so the null check
        // waits for the real result. The URL match drops results that belong to any other request.
        if (bitmap != null && imgUrl.equals(response.getRequestUrl()) && !activity.isFinishing()) {
            activity.showImage(bitmap);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!activity.isFinishing()) {
            activity.showImage(BitmapUtils.decodeResource(activity.getApplicationContext(),
                    R.drawable.respage_img_empty));
        }
    }
}
