package com.obbelix.bangbang.activity.feed;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Shows a collect page's question picture once it has loaded; a failed load shows the empty
 * picture.
 */
class ContentImageCallback implements ImageLoader.ImageListener {

    private final FeedCollectDetailActivity.FeedDetailFragment page;

    ContentImageCallback(FeedCollectDetailActivity.FeedDetailFragment page, String url) {
        this.page = page;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        if (response.getBitmap() != null) {
            page.showImage(response.getBitmap());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        page.showImage(null);
    }
}
