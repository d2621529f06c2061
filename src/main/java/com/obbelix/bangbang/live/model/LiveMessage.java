package com.obbelix.bangbang.live.model;

import android.graphics.drawable.Drawable;

/**
 * What the session screen's message view shows: a top title, a picture and a bottom title.
 */
public class LiveMessage {
    private final String topTitle;
    private final Drawable centerImage;
    private final String bottomTitle;

    public LiveMessage(String topTitle, Drawable centerImage, String bottomTitle) {
        this.topTitle = topTitle;
        this.centerImage = centerImage;
        this.bottomTitle = bottomTitle;
    }

    public String getTopTitle() {
        return topTitle;
    }

    public Drawable getCenterImage() {
        return centerImage;
    }

    public String getBottomTitle() {
        return bottomTitle;
    }
}
