package com.obbelix.bangbang.history.model;

import com.obbelix.bangbang.model.ImageArg;

/**
 * Asks the history page to show a row's image full screen.
 */
public class ShowImageEvent {
    private final ImageArg imageArg;

    public ShowImageEvent(ImageArg imageArg) {
        this.imageArg = imageArg;
    }

    public ImageArg getImageArg() {
        return imageArg;
    }
}
