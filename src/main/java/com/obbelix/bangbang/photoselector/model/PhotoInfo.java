package com.obbelix.bangbang.photoselector.model;

import android.widget.ImageView;

/**
 * The inherited writeToParcel does not write imageView, so the reference is lost when the object
 * is parceled.
 */
public class PhotoInfo extends PhotoBean {

    private ImageView imageView;

    /**
     * Gets image view.
     *
     * @return the image view
     */
    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Sets image view.
     *
     * @param imageView the image view
     */
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
}
